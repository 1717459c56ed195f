/*
 * Robolectric tests for the training screens: class lists reached from the home grid and from Me,
 * class detail with sign-up and QR sign-in, the sign-in day list, and a class's courses and exams.
 * Each test runs against Harness's server, whose class dates setUp shifts relative to today. Tests
 * seed TrainingClasses, Courses or UserCourses through the objects cls() and server.find return,
 * then drive screens by clicks. They also call listeners read through reflection and idle the main
 * looper so that delayed loads run. Helpers build each next screen from the Intent its caller
 * started and feed the QR scanner's result back.
 */
package com.sytanix.tejianyuan;

import static com.sytanix.tejianyuan.Harness.next;
import static com.sytanix.tejianyuan.Harness.texts;
import static com.sytanix.tejianyuan.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sytanix.tejianyuan.activity.InternaPxActivity;
import com.sytanix.tejianyuan.activity.MyClassExamActivity;
import com.sytanix.tejianyuan.activity.PxActivity;
import com.sytanix.tejianyuan.activity.PxCourseActivity;
import com.sytanix.tejianyuan.activity.PxDetailActivity;
import com.sytanix.tejianyuan.activity.ScsnnerQrActivity;
import com.sytanix.tejianyuan.activity.SearchActivity;
import com.sytanix.tejianyuan.activity.SignDetailActivity;

import java.time.LocalDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class TrainingTest {
    @Before
    public void setUp() throws Exception {
        Harness.startServer();
        // Keep the classes' windows around today: 302 open for sign-up and not begun, 303 running.
        LocalDate today = LocalDate.now();
        // Each value is LocalDate's ISO form plus a time, giving strings shaped like yyyy-MM-dd
        // 23:59:59.
        cls(302).addProperty("SignEndDate", today.plusDays(20) + " 23:59:59");
        cls(302).addProperty("StartDate", today.plusDays(22) + " 08:30:00");
        cls(302).addProperty("EndDate", today.plusDays(22) + " 17:30:00");
        cls(303).addProperty("StartDate", today.minusDays(16) + " 08:00:00");
        cls(303).addProperty("EndDate", today.plusDays(300) + " 17:30:00");
    }

    @After
    public void tearDown() throws Exception {
        Harness.awaitRequests(true);
    }


    /** Logs in and taps tile pos of the home grid (1 内部培训, 4 考证办班). */
    static <T extends Activity> T fromHome(String account, int pos, Class<T> cls) throws Exception {
        // Login comes first, so the home screen built next already belongs to that account.
        Harness.login(account);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.id_recyclerview_horizontal);
        // The tile's holder exists only once the grid has loaded and laid out, so the wait must
        // come before the click.
        waitFor(() -> grid.findViewHolderForAdapterPosition(pos) != null);
        grid.findViewHolderForAdapterPosition(pos).itemView.performClick();
        return next(main, cls);
    }

    /** The class row showing name in the shown page's list. */
    static View row(Activity a, String name) {
        RecyclerView rv = a.findViewById(R.id.pxRv);
        // Only a visible pxRv is searched, so a hidden or missing list yields null; tests use that
        // null to assert a class is not on the current page.
        for (int i = 0; rv != null && rv.getVisibility() == View.VISIBLE && i < rv.getChildCount(); i++) if (texts(rv.getChildAt(i)).contains(name)) return rv.getChildAt(i);
        return null;
    }

    static void pick(ListView lv, int pos) {
        // A row view is made with getView and no recycled view, and pos serves as both position
        // and id for the click.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
    }

    static JsonObject cls(int id) {
        // Ids are matched as strings. The tests edit the returned object to change the class data
        // that the server answers with.
        return Harness.server.find("TrainingClasses", "Id", "" + id);
    }

    /** zhangsan opens the class from the training list (home tile 考证办班). */
    static PxDetailActivity detail(String name) throws Exception {
        PxActivity px = fromHome("zhangsan", 4, PxActivity.class);
        waitFor(() -> row(px, name) != null);
        row(px, name).performClick();
        PxDetailActivity d = next(px, PxDetailActivity.class);
        View scan = d.findViewById(R.id.scannerRat);
        // Waiting for either state covers both kinds of class: 302, not yet begun, has its scan
        // row hidden, while 303's scan row gets a click listener.
        waitFor(() -> scan.hasOnClickListeners() || scan.getVisibility() == View.GONE);
        return d;
    }

    /** The device is at the class's place, permissions granted. */
    static void locate() {
        // Camera is granted along with location because signing in goes through the QR scanner
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(39.9);
        l.setLongitude(116.4);
        // These coordinates are the ones detailSignsInByClassQrAtDevicePlace expects to find
        // stored with the new sign.
        l.setTime(System.currentTimeMillis());
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(l);
    }

    /** Taps the scan row of a, reads code through ScsnnerQrActivity and hands its result back. */
    static void scan(Activity a, String code) throws Exception {
        a.findViewById(R.id.scannerRat).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        ScsnnerQrActivity q = Robolectric.buildActivity(ScsnnerQrActivity.class, i).setup().get();
        ((EditText) q.findViewById(R.id.scanner_resultEt)).setText(Base64.encodeToString(code.getBytes(), Base64.NO_WRAP));
        q.findViewById(R.id.scanner_okBtn).performClick();
        // The scanner's own result code and Intent are delivered to a, as if the scanner had just
        // finished.
        shadowOf(a).receiveResult(i, shadowOf(q).getResultCode(), shadowOf(q).getResultIntent());
    }

    /** Requests fail as with no network (the proxy points to port 1, kept connections closed); server.useAsProxy() undoes it. */
    static void toast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pxListShowsTypesFiltersAndOpensClass() throws Exception {
        PxActivity px = fromHome("zhangsan", 4, PxActivity.class);
        waitFor(() -> row(px, "年度住院医师规范化培训") != null);
        String t = texts(px);
        // Rows show the name with the sign-up count, then the user's status on the next line. For
        // example, 302 with one student and zhangsan not signed up reads 急救技能提升班 (1人报名)\n未报名.
        assertTrue(t, t.contains("岗位培训") && t.contains("急救技能提升班 (1人报名)\n未报名"));
        ViewPager pages = px.findViewById(R.id.pxVp);
        // Pager page 2 drops 301 from the list, and the screening pick at position 2 also drops
        // 302. Back on page 0, 301 shows again and opens its detail.
        pages.setCurrentItem(2, false);
        waitFor(() -> row(px, "新入职人员岗前培训班") == null);
        px.findViewById(R.id.screenLst).performClick();
        pick(px.findViewById(R.id.lv_screen), 2);
        waitFor(() -> row(px, "急救技能提升班") == null);
        assertNull(row(px, "新入职人员岗前培训班"));
        pages.setCurrentItem(0, false);
        waitFor(() -> row(px, "新入职人员岗前培训班") != null);
        row(px, "新入职人员岗前培训班").performClick();
        PxDetailActivity d = next(px, PxDetailActivity.class);
        waitFor(() -> texts(d).contains("新入职人员"));
    }

    /** Ten more classes like 303 (two pages in all); the list of home tile pos shows its first page, scrolled to its end. */
    static <T extends Activity> T twoPages(int pos, Class<T> cls) throws Exception {
        for (int i = 0; i < 10; i++) {
            // Each copy keeps 303's data but takes Id 400 to 409, so the list has enough classes
            // for a second page.
            JsonObject c = cls(303).deepCopy();
            c.addProperty("Id", 400 + i);
            Harness.server.list("TrainingClasses").add(c);
        }
        T px = fromHome("zhangsan", pos, cls);
        waitFor(() -> row(px, "急救技能提升班") != null);
        RecyclerView rv = px.findViewById(R.id.pxRv);
        Harness.awaitRequests(false); // a late first page would lay the list out again
        later();
        // The first page shows 11 rows; scrolling to position 10 puts the last of them on screen
        // before scrolledToEnd asks for more.
        assertEquals(11, rv.getAdapter().getItemCount());
        rv.scrollToPosition(10);
        later();
        return px;
    }

    @Test
    public void pxListPagesAndRefreshesShownPage() throws Exception {
        PxActivity px = twoPages(4, PxActivity.class);
        RecyclerView rv = px.findViewById(R.id.pxRv);
        scrolledToEnd(rv);
        // The second page raises the count from 11 to 14.
        waitFor(() -> rv.getAdapter().getItemCount() == 14);
        // zhangsan's status on 302 is set to Audit on the server before the refresh. The list must
        // drop back to the first page's 11 rows and show 审核中 on 302's row.
        cls(302).getAsJsonObject("Students").addProperty("zhangsan", "Audit");
        ((SwipeRefreshLayout.OnRefreshListener) field(SwipeRefreshLayout.class, px.findViewById(R.id.pxSrLat), "mListener")).onRefresh();
        later();
        rv.scrollToPosition(0);
        waitFor(() -> rv.getAdapter().getItemCount() == 11 && texts(row(px, "急救技能提升班")).contains("审核中"));
    }

    /** The type list fails (no network): both training lists still open their panels and take a status. */
    @Test
    public void pxListsWithoutTypesKeepTheirPanels() throws Exception {
        Harness.login("zhangsan");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.id_recyclerview_horizontal);
        waitFor(() -> grid.findViewHolderForAdapterPosition(4) != null);
        // The grid is loaded and settled while still online, so only the requests of the screens
        // opened afterwards fail.
        Harness.settle();
        Harness.online(false);
        for (int pos : new int[]{4, 1}) {
            grid.findViewHolderForAdapterPosition(pos).itemView.performClick();
            Class<? extends Activity> cls = pos == 4 ? PxActivity.class : InternaPxActivity.class;
            Activity px = next(main, cls);
            Harness.settle();
            // The type panel is opened and shut, then the screening panel takes position 1. There
            // are no asserts; the test passes as long as none of these taps throws.
            px.findViewById(R.id.course_type).performClick();
            px.findViewById(R.id.course_type).performClick();
            px.findViewById(R.id.screenLst).performClick();
            pick(px.findViewById(R.id.lv_screen), 1);
        }
    }

    @Test
    public void internalPxRecoversFromFailedLoads() throws Exception {
        InternaPxActivity px = twoPages(1, InternaPxActivity.class);
        RecyclerView rv = px.findViewById(R.id.pxRv);
        // With the network off, the next-page request fails. useAsProxy restores requests, and a
        // second scroll to the end must then load the page, bringing the count to 14.
        Harness.online(false);
        scrolledToEnd(rv);
        Harness.settle();
        Harness.server.useAsProxy();
        scrolledToEnd(rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 14);
        Harness.online(false);
        // A pull with no network must still end with the spinner stopped.
        SwipeRefreshLayout srl = px.findViewById(R.id.pxSrLat);
        InformationTest.pull(srl);
        waitFor(() -> !srl.isRefreshing());
    }

    @Test
    public void classCoursesStartAgainAtPageOne() throws Exception {
        // Ten copies of course 101, with ids 200 to 209, go into Courses and into 303's CourseIds,
        // giving 303 enough courses for a second page.
        for (int i = 0; i < 10; i++) {
            JsonObject k = Harness.server.find("Courses", "CourseId", "101").deepCopy();
            k.addProperty("CourseId", "" + (200 + i));
            Harness.server.list("Courses").add(k);
            cls(303).getAsJsonArray("CourseIds").add("" + (200 + i));
        }
        Harness.login("zhangsan");
        ActivityController<PxCourseActivity> c = Robolectric.buildActivity(PxCourseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PxCourseActivity.class).putExtra("trainid", 303)).setup();
        RecyclerView rv = c.get().findViewById(R.id.courseRv);
        later();
        waitFor(() -> rv.getAdapter().getItemCount() == 11);
        rv.scrollToPosition(10);
        later();
        scrolledToEnd(rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 12);
        // Stopping and restarting the screen makes it load again. The count leaving 12 shows the
        // reload ran, and 11 shows it began again at page one.
        c.pause().stop().restart().start().resume();
        later();
        waitFor(() -> rv.getAdapter().getItemCount() != 12);
        assertEquals(11, rv.getAdapter().getItemCount());
    }

    @Test
    public void myClassesListJoinedClassesOnEveryTab() throws Exception {
        Harness.login("zhangsan");
        // The Me tab's my_class button opens PxActivity. 302, which zhangsan has not joined, must
        // stay absent on page 0, on page 2 and after a course type pick.
        PxActivity px = ShopTest.fromMe(R.id.my_class, PxActivity.class);
        waitFor(() -> row(px, "年度住院医师规范化培训") != null);
        assertNull(row(px, "急救技能提升班"));
        ((ViewPager) px.findViewById(R.id.pxVp)).setCurrentItem(2, false);
        waitFor(() -> row(px, "年度住院医师规范化培训") == null);
        assertNull(row(px, "急救技能提升班"));
        px.findViewById(R.id.course_type).performClick();
        pick(px.findViewById(R.id.lv_course), 2);
        Harness.settle();
        assertNull(row(px, "急救技能提升班"));
    }

    @Test
    public void internalPxRowsStayShutWhilePanelIsOpen() throws Exception {
        InternaPxActivity px = fromHome("zhangsan", 1, InternaPxActivity.class);
        waitFor(() -> row(px, "急救技能提升班") != null);
        // While the type panel is open, tapping a row must start nothing. Picking a type filters
        // 302 out, and 301's row then opens its detail.
        px.findViewById(R.id.course_type).performClick();
        Harness.settle();
        row(px, "急救技能提升班").performClick();
        assertNull(shadowOf(px).getNextStartedActivity());
        pick(px.findViewById(R.id.lv_course), 1);
        waitFor(() -> row(px, "急救技能提升班") == null);
        row(px, "新入职人员岗前培训班").performClick();
        next(px, PxDetailActivity.class);
    }

    @Test
    public void detailSignsUpAndCancels() throws Exception {
        PxDetailActivity d = detail("急救技能提升班");
        // 302 has not begun, so its scan row is hidden. Its training date shows as yyyy.MM.dd,
        // built here by swapping the dashes in today plus 22 days.
        assertEquals(View.GONE, d.findViewById(R.id.scannerRat).getVisibility());
        Button b = d.findViewById(R.id.signBtn);
        assertTrue(texts(d).contains("临床医护人员") && b.getText().toString().equals("报名"));
        assertTrue(texts(d).contains("培训时间\n" + LocalDate.now().plusDays(22).toString().replace('-', '.')));
        // Signing up sets zhangsan to Audit in 302's Students, and cancelling removes the key; the
        // button text follows each answer.
        b.performClick();
        toast("报名成功，请等待审核");
        assertEquals("取消报名", b.getText().toString());
        assertEquals("Audit", cls(302).getAsJsonObject("Students").get("zhangsan").getAsString());
        b.performClick();
        toast("已取消报名");
        assertEquals("报名", b.getText().toString());
        assertFalse(cls(302).getAsJsonObject("Students").has("zhangsan"));
    }

    @Test
    public void detailSignsInByClassQrAtDevicePlace() throws Exception {
        locate();
        PxDetailActivity d = detail("年度住院医师规范化培训");
        waitFor(() -> texts(d).contains("未签"));
        // 303 began 16 days ago, so cancelling is refused. A QR for 301 is rejected and adds no
        // sign beyond the one already in the data. The code for 303 adds a second sign, which
        // holds the device's 39.9 and 116.4.
        d.findViewById(R.id.signBtn).performClick();
        toast("培训已开始，不能取消报名");
        scan(d, "301,新入职人员岗前培训班");
        toast("请选择对应培训班的二维码");
        assertEquals(1, cls(303).getAsJsonArray("Signs").size());
        scan(d, "303,年度住院医师规范化培训");
        toast("签到成功");
        JsonObject sign = cls(303).getAsJsonArray("Signs").get(1).getAsJsonObject();
        assertEquals("39.9 116.4", sign.get("Latitude").getAsString() + " " + sign.get("Longitude").getAsString());
        assertTrue(texts(d).contains("已签"));
    }

    @Test
    public void signDetailPagesDaysAndMarksTodayAfterPaging() throws Exception {
        // Starting 30 days back gives more days than one page holds: the list shows 21 rows, then
        // 32 after scrolledToEnd.
        cls(303).addProperty("StartDate", LocalDate.now().minusDays(30) + " 08:00:00");
        locate();
        PxDetailActivity d = detail("年度住院医师规范化培训");
        waitFor(() -> texts(d).contains("未签"));
        d.findViewById(R.id.signDetailLat).performClick();
        SignDetailActivity s = next(d, SignDetailActivity.class);
        later();
        RecyclerView rv = s.findViewById(R.id.signRv);
        waitFor(() -> rv.getAdapter().getItemCount() == 21);
        rv.scrollToPosition(20);
        later();
        scrolledToEnd(rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 32);
        rv.scrollToPosition(0);
        later();
        // Here the code is only the class id 303. After signing in, row 0 at the top of the list
        // must show 已签.
        scan(s, "303");
        toast("签到成功");
        waitFor(() -> texts(rv.findViewHolderForAdapterPosition(0).itemView).contains("已签"));
    }

    /** Tells rv's scroll listener the user has scrolled down to its last row. */
    static void scrolledToEnd(RecyclerView rv) throws Exception {
        // The listener is read from RecyclerView's private mScrollListener field. Calling it with
        // dy 10 and then the idle state stands in for a user's scroll ending at the last row.
        RecyclerView.OnScrollListener l = (RecyclerView.OnScrollListener) field(RecyclerView.class, rv, "mScrollListener");
        l.onScrolled(rv, 0, 10);
        l.onScrollStateChanged(rv, RecyclerView.SCROLL_STATE_IDLE);
    }

    /** Runs what the screen posted for later (its delayed loads). */
    static void later() {
        // Running 600 ms of main-looper time lets work posted with shorter delays run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
    }

    static Object field(Class<?> c, Object o, String name) throws Exception {
        // getDeclaredField finds only fields declared by c itself, so callers pass the declaring
        // class (RecyclerView, SwipeRefreshLayout), not the view's own class.
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void detailOpensClassExamsAndCoursesFiltered() throws Exception {
        PxDetailActivity d = detail("年度住院医师规范化培训");
        d.findViewById(R.id.ll_exam_list).performClick();
        MyClassExamActivity e = next(d, MyClassExamActivity.class);
        waitFor(() -> texts(e).contains("执业药师模拟测试"));
        d.findViewById(R.id.ll_couse_list).performClick();
        PxCourseActivity c = next(d, PxCourseActivity.class);
        later();
        // The course list first shows 101's title without 102's; tapping 选修 swaps them.
        waitFor(() -> texts(c).contains("医疗安全与法律法规"));
        assertFalse(texts(c).contains("合理用药指导"));
        CoursesTest.click(c.getWindow().getDecorView(), "选修");
        waitFor(() -> texts(c).contains("合理用药指导") && !texts(c).contains("医疗安全与法律法规"));
        c.findViewById(R.id.screenLst).performClick();
        // Screening position 1 leaves no course, shown by noDataIv. A UserCourses row for 104 is
        // then added before the search for 执业, which must find course 104.
        pick(c.findViewById(R.id.lv_screen), 1);
        later();
        waitFor(() -> c.findViewById(R.id.noDataIv).getVisibility() == View.VISIBLE);
        Harness.server.list("UserCourses").add(new JsonParser().parse("{UserAccount:'zhangsan',CourseId:'104',BrowseScore:'0%'}"));
        c.findViewById(R.id.mycourse_searchRat).performClick();
        SearchActivity s = next(c, SearchActivity.class);
        ((EditText) s.findViewById(R.id.searchContentEt)).setText("执业");
        s.findViewById(R.id.searchBtn).performClick();
        waitFor(() -> texts(s).contains("执业药师考前辅导"));
    }
}
