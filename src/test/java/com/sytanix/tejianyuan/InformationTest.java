/*
 * Robolectric tests for the article list, channel tree, article viewer, notice list and messages,
 * each against a freshly started StubServer. Only the message test logs in. Screens are reached by
 * clicking and then built through Harness.next, which also checks the started class. The helpers
 * stand in for user gestures the tests cannot perform directly. click taps the nearest clickable
 * ancestor of a visible text. pull fires the SwipeRefreshLayout's listener, and scroll reports
 * scroll states so load-more logic runs. loadedUrl reads the last URL a WebView was asked to load.
 */
package com.sytanix.tejianyuan;

import static com.sytanix.tejianyuan.Harness.next;
import static com.sytanix.tejianyuan.Harness.texts;
import static com.sytanix.tejianyuan.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jude.rollviewpager.RollPagerView;
import com.sytanix.tejianyuan.activity.ArticleDetialActivity;
import com.sytanix.tejianyuan.activity.InformationActivity;
import com.sytanix.tejianyuan.activity.MessageActivity;
import com.sytanix.tejianyuan.activity.NoticeListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InformationTest {
    @Before
    public void setUp() throws Exception {
        Harness.startServer();
    }

    @After
    public void tearDown() throws Exception {
        Harness.awaitRequests(true);
    }

    /** Clicks the clickable view that holds the visible text. */
    static boolean click(View v, String text) {
        // An invisible view is skipped together with its whole subtree, so hidden copies of a text
        // are never clicked.
        if (v.getVisibility() != View.VISIBLE) return false;
        // Matching uses contains, so a partial text works, and the first visible match in tree
        // order is used.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
            return v.performClick();
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (click(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** Builds the activity the screen has just started (checking its class). */

    /** A finger pulling the list down far enough to refresh. */
    static void pull(SwipeRefreshLayout s) throws Exception {
        // mListener is a private field of SwipeRefreshLayout, so reflection is the only way to
        // reach the refresh callback.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        // The spinner is shown before onRefresh, as a real pull would do, so code that later hides
        // it has something to stop.
        s.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(s)).onRefresh();
        // 600 ms of looper time lets the refresh's posted work run before the test waits on its
        // results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** A scroll gesture on the list: it moves (dragging), then, if end, comes to rest at the last row. */
    static void scroll(RecyclerView rv, boolean end) throws Exception {
        // setScrollState is private. Calling it is what makes RecyclerView notify scroll listeners
        // of a state change.
        Method m = RecyclerView.class.getDeclaredMethod("setScrollState", int.class);
        m.setAccessible(true);
        // The list is positioned at its last row first, so a listener that checks for the end sees
        // it.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        m.invoke(rv, RecyclerView.SCROLL_STATE_DRAGGING);
        // With end=false only the drag is reported, so a listener that acts on coming to rest does
        // not fire.
        if (end) m.invoke(rv, RecyclerView.SCROLL_STATE_IDLE);
    }

    static String loadedUrl(ArticleDetialActivity a) {
        View web = a.findViewById(R.id.webView);
        while (!(web instanceof android.webkit.WebView)) web = ((ViewGroup) web).getChildAt(0);
        return shadowOf((android.webkit.WebView) web).getLastLoadedUrl();
    }

    @Test
    public void bannerArticleListShowsChannelArticlesAndOpensOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The ViewPager is the RollPagerView's first child.
        ViewPager pager = (ViewPager) ((RollPagerView) main.findViewById(R.id.roll_view_pager)).getChildAt(0);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 3);
        ((View) pager.getAdapter().instantiateItem(pager, 3)).performClick();
        InformationActivity info = next(main, InformationActivity.class);
        waitFor(() -> texts(info).contains("城关社区开展义诊活动"));
        assertTrue(texts(info).contains("行业资讯\n搜索"));
        // A notice must not appear in the channel's article list.
        assertFalse(texts(info).contains("关于开展2026年度继续教育工作的通知"));
        click(info.getWindow().getDecorView(), "全市卫生健康工作会议召开");
        ArticleDetialActivity detail = next(info, ArticleDetialActivity.class);
        assertTrue(texts(detail).contains("全市卫生健康工作会议召开\n86阅读"));
        assertTrue(loadedUrl(detail).endsWith("/api/mobile/GetArticleDetail?id=2"));
    }

    @Test
    public void articleLinksLoadInThePageAndAFailedDocumentStopsTheSpinner() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetialActivity.class)
                .putExtra("URL", "https://learning.example/api/mobile/GetArticleDetail?id=1").putExtra("Title", "通知");
        ArticleDetialActivity detail = Robolectric.buildActivity(ArticleDetialActivity.class, intent).setup().get();
        android.webkit.WebView web = SettingsTest.systemWebView(detail.findViewById(R.id.webView));
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        // A link to another article returns false, so the WebView loads it in place.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://learning.example/api/mobile/GetArticleDetail?id=2"));
        SwipeRefreshLayout spinner = detail.findViewById(R.id.webSrLat);
        // A file link returns true, and the app fetches it itself. The file is missing, so the
        // fetch fails, hides the spinner and shows "下载失败".
        assertTrue(client.shouldOverrideUrlLoading(web, "https://learning.example/files/missing.pdf"));
        waitFor(() -> !spinner.isRefreshing());
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void channelTreePagingAndRefresh() throws Exception {
        InformationActivity info = Robolectric.buildActivity(InformationActivity.class).setup().get();
        waitFor(() -> texts(info).contains("城关社区开展义诊活动"));
        info.findViewById(R.id.info_mulu).performClick();
        RecyclerView tree = info.findViewById(R.id.info_leftrcyView);
        // The "▶" prefix marks a node whose children are not yet shown. Clicking it expands the
        // node to reveal "本地动态".
        waitFor(() -> texts(tree).contains("▶ 行业资讯"));
        click(tree, "行业资讯");
        waitFor(() -> texts(tree).contains("本地动态"));
        // The settle lets the expanded tree finish laying out before its new row is clicked.
        Harness.settle();
        click(tree, "本地动态");
        // Choosing the sub-channel reloads the list without the parent channel's other article.
        waitFor(() -> !texts(info.findViewById(R.id.infoRv)).contains("全市卫生健康工作会议召开"));
        assertTrue(texts(info).contains("本地动态"));
        assertTrue(texts(info).contains("城关社区开展义诊活动"));
        scroll(info.findViewById(R.id.infoRv), true);
        // Scrolling to the end of a single page yields the "数据已加载完毕" toast, and the rows already
        // shown stay.
        waitFor(() -> "数据已加载完毕".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(texts(info).contains("城关社区开展义诊活动"));
        // A copy of article 3 under a new title is added to the server. Only a refresh can bring
        // it in.
        JsonObject a = Harness.server.find("Articles", "ArticleId", "3").deepCopy();
        a.addProperty("ArticleTitle", "社区健康讲座");
        Harness.server.list("Articles").add(a);
        pull(info.findViewById(R.id.infoSrlt));
        waitFor(() -> texts(info).contains("社区健康讲座"));
    }

    @Test
    public void noticeListPagesAndOpensNotice() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Harness.settle();
        click(main.getWindow().getDecorView(), "通知公告");
        NoticeListActivity list = next(main, NoticeListActivity.class);
        // The rows' texts arrive in order: title, author line, date, then the next notice's title.
        waitFor(() -> texts(list).contains("学时申报截止提醒\n作者: 继教办\n2026.12.15\n系统维护通知"));
        scroll(list.findViewById(R.id.notice_rv), true);
        waitFor(() -> "数据已加载完毕".equals(ShadowToast.getTextOfLatestToast()));
        click(list.getWindow().getDecorView(), "系统维护通知");
        ArticleDetialActivity detail = next(list, ArticleDetialActivity.class);
        assertTrue(texts(detail).contains("公告详情"));
        // Notices open in the article viewer with the notice content URL and the "公告详情" title.
        assertTrue(loadedUrl(detail).endsWith("/api/mobile/GetNoticeInfoContent?id=1"));
    }

    @Test
    public void messagesAndUnreadCountOnHome() throws Exception {
        Harness.login("zhangsan");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView badge = main.findViewById(R.id.home_badgeview);
        // The badge is shown only with a nonzero unread count; "zhangsan" starts with one unread
        // message.
        waitFor(() -> badge.isShown() && "1".equals(badge.getText().toString()));
        main.findViewById(R.id.home_mail).performClick();
        MessageActivity messages = next(main, MessageActivity.class);
        waitFor(() -> texts(messages).contains("欢迎加入\n欢迎使用继续教育平台。"));
        assertTrue(texts(messages).contains("培训报名成功"));
        // A message belonging to another user is not listed.
        assertFalse(texts(messages).contains("评审提醒"));
        pull(main.findViewById(R.id.home_Swiperlt));
        // After the message screen has been opened, refreshing home must hide the badge, since no
        // unread messages remain.
        waitFor(() -> !badge.isShown());
    }
}
