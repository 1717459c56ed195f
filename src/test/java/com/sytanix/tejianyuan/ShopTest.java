/*
 * Robolectric tests for the shop screens: the cart, order confirmation, payment, and the order
 * list with its search. Each test first seeds server.data, mainly its Carts and Orders arrays,
 * then opens a screen as the app does, from MainActivity's Me tab. Each follow-up screen is built
 * from the Intent the previous screen started. Tests drive views by performClick or by calling
 * listeners directly, then check both the shown texts and the server's data.
 */
package com.sytanix.tejianyuan;

import static com.sytanix.tejianyuan.Harness.next;
import static com.sytanix.tejianyuan.Harness.server;
import static com.sytanix.tejianyuan.Harness.texts;
import static com.sytanix.tejianyuan.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sytanix.tejianyuan.activity.EnsureOrderActivity;
import com.sytanix.tejianyuan.activity.MyOrderActivity;
import com.sytanix.tejianyuan.activity.MyShoppingCardActivity;
import com.sytanix.tejianyuan.activity.PayForOrderActivity;
import com.sytanix.tejianyuan.activity.SearchOrderActivity;
import com.sytanix.tejianyuan.bean.CourseInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    @Before
    public void setUp() throws Exception {
        Harness.startServer();
        Harness.login("zhangsan");
    }

    @After
    public void tearDown() throws Exception {
        Harness.awaitRequests(true);
    }

    /** Opens a screen from the Me tab, as the app does. */
    static <T extends Activity> T fromMe(int buttonId, Class<T> cls) throws Exception {
        // The Me tab is selected and settled before buttonId is tapped. The target screen is built
        // from the Intent MainActivity actually started, so it gets the same extras the app would
        // pass.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_me).performClick();
        Harness.settle();
        main.findViewById(buttonId).performClick();
        return Robolectric.buildActivity(cls, shadowOf(main).getNextStartedActivity()).setup().get();
    }


    /** zhangsan's cart: course 102 (30 元, in data.json) and 104 (99 元). */
    static MyShoppingCardActivity cart() throws Exception {
        // The row is added before the screen opens, so the first load already returns two rows:
        // 102 from the data at index 0 and 104 at index 1. The tests rely on that order when they
        // tap rows.
        server.data.getAsJsonArray("Carts").add(new JsonParser().parse("{Id:2,UserAccount:'zhangsan',ProductId:'104',ProductType:'1'}"));
        MyShoppingCardActivity cart = fromMe(R.id.ll_shopping_car, MyShoppingCardActivity.class);
        // Waiting for 104's title means both rows are loaded before any test taps them.
        waitFor(() -> texts(cart).contains("执业药师考前辅导"));
        return cart;
    }

    static View row(ListView list, int i, int id) {
        // i counts attached child views, not adapter positions; with only two cart rows both are
        // laid out, so child i is row i.
        return list.getChildAt(i).findViewById(id);
    }

    static JsonObject addOrder(String id, String status, boolean invoice, String product) {
        // The order has one item with count 1. OrderTime takes its seconds from the id's last two
        // characters, so an id ending in 02 gets 10:00:02 on a fixed day, and ids with higher
        // endings get later times.
        JsonObject o = new JsonParser().parse("{OrderId:'" + id + "',UserAccount:'zhangsan',OrderTime:'2026-12-01 10:00:" + id.substring(12)
                + "',Status:'" + status + "',Invoice:" + invoice + ",Items:[{ProductId:'" + product + "',ProductType:'1',Count:'1'}]}").getAsJsonObject();
        server.data.getAsJsonArray("Orders").add(o);
        return o;
    }

    static JsonObject lastOrder() {
        JsonArray orders = server.data.getAsJsonArray("Orders");
        // After ordering through the app, this is the order the app's request created; otherwise
        // it is the last one addOrder appended.
        return orders.get(orders.size() - 1).getAsJsonObject();
    }

    @Test
    public void cartListsSelectsAllAndGoesToOrdering() throws Exception {
        MyShoppingCardActivity cart = cart();
        ListView list = cart.findViewById(R.id.lv_shopping);
        // Row 1 is course 104, so ticking it alone gives 99.0 元; select all then adds 102's 30 元,
        // giving 129.0 元.
        row(list, 1, R.id.checkbox).performClick();
        assertTrue(texts(cart).contains("99.0 元"));
        cart.findViewById(R.id.box_select_all).performClick();
        assertTrue(texts(cart).contains("129.0 元"));
        cart.findViewById(R.id.tv_balance).performClick();
        EnsureOrderActivity ensure = next(cart, EnsureOrderActivity.class);
        assertTrue(texts(ensure).contains("合理用药指导") && texts(ensure).contains("129.0"));
    }

    @Test
    public void selectAllOffThenOneTickOrdersThatItem() throws Exception {
        MyShoppingCardActivity cart = cart();
        // Two taps on select all check every row and then clear them, so the single tick on row 0
        // leaves only course 102 (合理用药指导) chosen.
        cart.findViewById(R.id.box_select_all).performClick();
        cart.findViewById(R.id.box_select_all).performClick();
        row(cart.findViewById(R.id.lv_shopping), 0, R.id.checkbox).performClick();
        cart.findViewById(R.id.tv_balance).performClick();
        EnsureOrderActivity ensure = next(cart, EnsureOrderActivity.class);
        assertTrue(texts(ensure).contains("合理用药指导"));
        assertFalse(texts(ensure).contains("执业药师考前辅导"));
    }

    @Test
    public void checkedCartRowsStayCheckedWhenTheListIsRedrawn() throws Exception {
        MyShoppingCardActivity cart = cart();
        ListView list = cart.findViewById(R.id.lv_shopping);
        row(list, 1, R.id.checkbox).performClick();
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        // Idling the main looper lets the ListView rebuild its rows after notifyDataSetChanged, so
        // the check reads views bound again from the adapter rather than the one that was clicked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((CheckBox) row(list, 1, R.id.checkbox)).isChecked());
        // Select all checks both rows, then tapping row 0 unchecks 102. After another redraw, row
        // 0 must stay unchecked and the total must be 104's 99.0 元 alone.
        cart.findViewById(R.id.box_select_all).performClick();
        row(list, 0, R.id.checkbox).performClick();
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((CheckBox) row(list, 0, R.id.checkbox)).isChecked());
        assertTrue(texts(cart).contains("99.0 元"));
    }

    @Test
    public void cartDeletesTheChosenItem() throws Exception {
        MyShoppingCardActivity cart = cart();
        row(cart.findViewById(R.id.lv_shopping), 1, R.id.checkbox).performClick();
        // With 104 ticked, tv_edit removes it; the test waits until the server's Carts holds a
        // single row, which must be 102.
        cart.findViewById(R.id.tv_edit).performClick();
        waitFor(() -> server.data.getAsJsonArray("Carts").size() == 1);
        Harness.settle();
        assertEquals("102", server.data.getAsJsonArray("Carts").get(0).getAsJsonObject().get("ProductId").getAsString());
        assertTrue(texts(cart).contains("合理用药指导"));
        assertFalse(texts(cart).contains("执业药师考前辅导"));
        row(cart.findViewById(R.id.lv_shopping), 0, R.id.checkbox).performClick();
        // With one row left, ticking it checks every row, so the select-all box shows checked too.
        assertTrue(((CheckBox) cart.findViewById(R.id.box_select_all)).isChecked());
    }

    @Test
    public void orderFromCartIsCreatedWithItemsAndTotal() throws Exception {
        MyShoppingCardActivity cart = cart();
        cart.findViewById(R.id.box_select_all).performClick();
        cart.findViewById(R.id.tv_balance).performClick();
        EnsureOrderActivity ensure = next(cart, EnsureOrderActivity.class);
        ensure.findViewById(R.id.ensure_tv_balance).performClick();
        // peek leaves the started Intent in place so next() can still take it. The wait is needed
        // because the pay screen starts only after the order request has been answered.
        waitFor(() -> shadowOf(ensure).peekNextStartedActivity() != null);
        PayForOrderActivity pay = next(ensure, PayForOrderActivity.class);
        JsonObject order = lastOrder();
        // Select all put both cart rows into the order, so it holds two items with status Unpaid
        // and the server cart is empty. The pay screen shows this order's id and 30 + 99 = 129.0.
        assertEquals(2, order.getAsJsonArray("Items").size());
        assertEquals("Unpaid", order.get("Status").getAsString());
        assertEquals(0, server.data.getAsJsonArray("Carts").size());
        assertTrue(texts(pay).contains("订单号：" + order.get("OrderId").getAsString()));
        assertTrue(texts(pay).contains("金额：￥129.0"));
    }

    @Test
    public void refusedOrderFromCartOpensNoPayScreen() throws Exception {
        // An existing unpaid order already holds course 104, so ordering 104 again must end in the
        // refusal toast and start no pay screen.
        addOrder("20261201000002", "Unpaid", false, "104");
        MyShoppingCardActivity cart = cart();
        row(cart.findViewById(R.id.lv_shopping), 1, R.id.checkbox).performClick();
        cart.findViewById(R.id.tv_balance).performClick();
        EnsureOrderActivity ensure = next(cart, EnsureOrderActivity.class);
        ensure.findViewById(R.id.ensure_tv_balance).performClick();
        waitFor(() -> "执业药师考前辅导已在待支付订单中".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(ensure).getNextStartedActivity());
    }

    @Test
    public void orderFromCourseIsCreatedThenPayingWithoutWeChatLeavesItUnpaid() throws Exception {
        ArrayList<CourseInfo> courses = new ArrayList<>();
        // The course is built straight from the server's Courses entry with Gson and passed in the
        // courseInfos extra, so EnsureOrderActivity opens with one course and no cart involved.
        courses.add(new Gson().fromJson(server.find("Courses", "CourseId", "104"), CourseInfo.class));
        Intent intent = new Intent(RuntimeEnvironment.application, EnsureOrderActivity.class).putExtra("courseInfos", courses);
        EnsureOrderActivity ensure = Robolectric.buildActivity(EnsureOrderActivity.class, intent).setup().get();
        assertTrue(texts(ensure).contains("99.0"));
        ensure.findViewById(R.id.ensure_tv_balance).performClick();
        waitFor(() -> shadowOf(ensure).peekNextStartedActivity() != null);
        PayForOrderActivity pay = next(ensure, PayForOrderActivity.class);
        JsonObject order = lastOrder();
        assertEquals("104", order.getAsJsonArray("Items").get(0).getAsJsonObject().get("ProductId").getAsString());
        assertTrue(texts(pay).contains("金额：￥99.0") && texts(pay).contains("执业药师考前辅导"));
        // The WeChat pay attempt must end in the toast and leave the order at Unpaid.
        pay.findViewById(R.id.pay_wechatBtn).performClick();
        waitFor(() -> "未安装微信或微信无法支付，订单未支付".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Unpaid", order.get("Status").getAsString());
    }

    static View orderRow(MyOrderActivity orders, int i, int id) {
        RecyclerView rec = orders.findViewById(R.id.my_order_Rec);
        // findViewHolderForAdapterPosition gives null for a position with no laid-out holder, so
        // callers wait or scroll first.
        return rec.findViewHolderForAdapterPosition(i).itemView.findViewById(id);
    }

    @Test
    public void myOrdersListPayAndCancel() throws Exception {
        // Order 2 is paid (course 102, 30.0) and order 3 is unpaid (104). Row 0 holds order 3, so
        // its pay button opens order …03 at 99.0 and its cancel button sets it to Cancel.
        addOrder("20261201000002", "Paid", false, "102");
        addOrder("20261201000003", "Unpaid", false, "104");
        MyOrderActivity orders = fromMe(R.id.ll_my_order, MyOrderActivity.class);
        waitFor(() -> texts(orders).contains("订单状态：待付款"));
        assertTrue(texts(orders).contains("订单状态：已付款") && texts(orders).contains("30.0"));
        orderRow(orders, 0, R.id.order_item_pay_order).performClick();
        PayForOrderActivity pay = next(orders, PayForOrderActivity.class);
        assertTrue(texts(pay).contains("订单号：20261201000003") && texts(pay).contains("金额：￥99.0"));
        orderRow(orders, 0, R.id.order_item_cancel).performClick();
        waitFor(() -> texts(orders).contains("订单状态：取消订单"));
        assertEquals("Cancel", lastOrder().get("Status").getAsString());
        // Once that order is cancelled, no order is unpaid, so no row offers 去付款.
        assertFalse(texts(orders).contains("去付款"));
    }

    @Test
    public void searchFiltersOrdersByStatusAndInvoice() throws Exception {
        // A search at status position 1 and invoice position 0 must keep order 1 (Unpaid, invoice,
        // 104). It must drop order 2 (no invoice, 102) and order 3 (Cancel, 105).
        addOrder("20261201000001", "Unpaid", true, "104");
        addOrder("20261201000002", "Unpaid", false, "102");
        addOrder("20261201000003", "Cancel", true, "105");
        MyOrderActivity orders = fromMe(R.id.ll_my_order, MyOrderActivity.class);
        waitFor(() -> texts(orders).contains("药学专业知识精讲"));
        search(orders, 1, 0);
        waitFor(() -> !texts(orders).contains("药学专业知识精讲"));
        assertTrue(texts(orders).contains("执业药师考前辅导"));
        assertFalse(texts(orders).contains("合理用药指导"));
    }

    @Test
    public void searchedOrdersKeepTheirFilterOnLoadMore() throws Exception {
        addOrder("20261201000001", "Unpaid", false, "102");
        // Orders 2 to 22 are paid; order 2 carries course 105 and the rest carry 101. Orders 1 and
        // 23 are unpaid, so the search must hide both and still bring in 105 once the next page
        // loads.
        for (int i = 2; i <= 22; i++) addOrder(String.format("202612010000%02d", i), "Paid", false, i == 2 ? "105" : "101");
        addOrder("20261201000023", "Unpaid", false, "104");
        MyOrderActivity orders = fromMe(R.id.ll_my_order, MyOrderActivity.class);
        waitFor(() -> texts(orders).contains("执业药师考前辅导"));
        search(orders, 0, 1);
        waitFor(() -> !texts(orders).contains("执业药师考前辅导"));
        RecyclerView rec = orders.findViewById(R.id.my_order_Rec);
        // Scrolling near the end and idling two seconds makes the list ask for its next page. The
        // final checks, 22 items and no unpaid row, show that page was fetched with the same
        // search.
        rec.smoothScrollToPosition(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> texts(orders).contains("药学专业知识精讲"));
        assertEquals(22, rec.getAdapter().getItemCount());
        assertFalse(texts(orders).contains("待付款"));
    }

    @Test
    public void anOrderPageThatFailedLoadsWhenScrolledAgain() throws Exception {
        // The test waits until all 21 paid orders are shown and clears the spinner.
        // CoursesTest.failThenLoadNextPage then drives the next-page load, with 22 passed as the
        // count.
        for (int i = 1; i <= 21; i++) addOrder(String.format("202612010000%02d", i), "Paid", false, "101");
        MyOrderActivity orders = fromMe(R.id.ll_my_order, MyOrderActivity.class);
        RecyclerView rec = orders.findViewById(R.id.my_order_Rec);
        waitFor(() -> rec.getAdapter().getItemCount() == 21);
        ((SwipeRefreshLayout) orders.findViewById(R.id.order_refresh_layout)).setRefreshing(false);
        CoursesTest.failThenLoadNextPage(rec, 22);
    }

    /** Searches the order list through SearchOrderActivity by the status and invoice at these list positions. */
    static void search(MyOrderActivity orders, int status, int invoice) {
        // ivSearch starts SearchOrderActivity for a result. Its Intent is kept so the search
        // screen can be built from it and the answer returned against the same request.
        orders.findViewById(R.id.ivSearch).performClick();
        Intent asked = shadowOf(orders).getNextStartedActivityForResult().intent;
        SearchOrderActivity search = Robolectric.buildActivity(SearchOrderActivity.class, asked).setup().get();
        // Each panel is opened before its ListView is clicked; performItemClick passes no view,
        // the given position and id 0.
        search.findViewById(R.id.course_status).performClick();
        ((ListView) search.findViewById(R.id.lv_screen)).performItemClick(null, status, 0);
        search.findViewById(R.id.ll_isInvoice).performClick();
        ((ListView) search.findViewById(R.id.lv_screen2)).performItemClick(null, invoice, 0);
        search.findViewById(R.id.searchBtn).performClick();
        // The search screen's result Intent is handed to the order list with RESULT_OK; the list
        // applies the chosen filters from it, as the search tests check.
        shadowOf(orders).receiveResult(asked, Activity.RESULT_OK, shadowOf(search).getResultIntent());
    }

    @Test
    public void myOrdersPageThenCancelAndRefreshReloadFirstPage() throws Exception {
        // Padding by hand gives ids …01 to …21. Order 1 carries 104 and the others carry 101, so
        // 104's title appears only after the list pages on.
        for (int i = 1; i <= 21; i++) addOrder("202612010000" + (i < 10 ? "0" + i : "" + i), "Unpaid", false, i == 1 ? "104" : "101");
        MyOrderActivity orders = fromMe(R.id.ll_my_order, MyOrderActivity.class);
        RecyclerView rec = orders.findViewById(R.id.my_order_Rec);
        waitFor(() -> texts(orders).contains("医疗安全与法律法规"));
        // setup() attaches the window after the first answer landed; on a device the spinner starts first and that answer stops it
        ((SwipeRefreshLayout) orders.findViewById(R.id.order_refresh_layout)).setRefreshing(false);
        rec.smoothScrollToPosition(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> texts(orders).contains("执业药师考前辅导"));
        rec.scrollToPosition(0);
        Harness.settle();
        orderRow(orders, 0, R.id.order_item_cancel).performClick();
        waitFor(() -> texts(orders).contains("订单状态：取消订单"));
        // The new order is added after the cancel, so only a fresh first-page load can show it.
        // Its id ends in 22, giving 10:00:22, later than all 21 others.
        addOrder("20261209000022", "Unpaid", false, "102");
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(orders.findViewById(R.id.order_refresh_layout), "mListener")).onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> texts(orders).contains("合理用药指导"));
    }
}
