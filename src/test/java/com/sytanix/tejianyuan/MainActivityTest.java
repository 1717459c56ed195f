/*
 * Robolectric tests for MainActivity: the home tiles, banner and course grids, the person dialog,
 * the information tab's paging and channel tree, and the me tab's buttons and logout. Each test
 * starts a fresh StubServer and builds MainActivity through start, which logs in first when an
 * account is given. Clicks are checked through started, which takes the next intent the activity
 * sent and reduces it to a simple class name. Several tests click once while logged out to see
 * LoginActivity, then log in and click again on the same screen instance to see the real target.
 */
package com.sytanix.tejianyuan;

import static com.sytanix.tejianyuan.Harness.texts;
import static com.sytanix.tejianyuan.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jude.rollviewpager.RollPagerView;
import com.sytanix.tejianyuan.activity.ArticleDetialActivity;
import com.sytanix.tejianyuan.activity.ExamTrainingActivity;
import com.sytanix.tejianyuan.activity.PlayH5Activity;
import com.sytanix.tejianyuan.activity.PlayVideoActivity;
import com.sytanix.tejianyuan.bean.User;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() throws Exception {
        Harness.startServer();
    }

    @After
    public void tearDown() throws Exception {
        Harness.awaitRequests(true);
    }

    static MainActivity start(String account) throws Exception {
        if (account != null) Harness.login(account);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The class the last click started, or null. */
    static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so each call reports only what the
        // latest click started. Null means nothing was started, which is how a tile that only
        // shows a toast is detected. The regex strips everything up to the last dot:
        // ".activity.LoginActivity" becomes "LoginActivity".
        return i == null ? null : i.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    static void tab(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // One second of looper time lets the tab switch and its fragment's first work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Drags the list to its end, as a user does to see more. */
    static void toBottom(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The short smooth scroll after the jump is what produces scroll events, so the list's
        // load-more listener sees movement at the end.
        list.smoothScrollBy(0, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static String tile(MainActivity main, int pos) throws Exception {
        RecyclerView rv = main.findViewById(R.id.id_recyclerview_horizontal);
        // Tiles sit in a horizontal list, so off-screen ones have no view holder until scrolled
        // into view.
        rv.scrollToPosition(pos);
        waitFor(() -> rv.findViewHolderForAdapterPosition(pos) != null);
        rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
        return started(main);
    }

    @Test
    public void startShowsHomeWithCoursesFromServer() throws Exception {
        MainActivity main = start(null);
        waitFor(() -> texts(main).contains("院感防控微课"));
        assertTrue(texts(main).contains("首页"));
    }

    @Test
    public void tilesOpenTheirScreensForALoggedInUser() throws Exception {
        MainActivity main = start("zhangsan");
        String[] screens = {"CourseActivity", "InternaPxActivity", "ExamTrainingActivity", "NoticeListActivity",
                "PxActivity", "BookListActivity", "SchooltimeActivity", null};
        for (int i = 0; i < 8; i++) assertEquals("tile " + i, screens[i], tile(main, i));
        assertEquals("该功能只对专家开放", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tilesRefuseOrAskForLogin() throws Exception {
        MainActivity main = start(null);
        // Logged out, tiles 0, 2, 4 and 7 send the user to login. Tile 1 starts nothing and shows
        // the internal-staff toast.
        for (int i : new int[]{0, 2, 4, 7}) assertEquals("tile " + i, "LoginActivity", tile(main, i));
        assertEquals(null, tile(main, 1));
        assertEquals("该栏目只对内部人员开放", ShadowToast.getTextOfLatestToast());
        Harness.login("lisi");
        // The same tile 7 opens ReviewTitleActivity for "lisi", so its target depends on the
        // account.
        assertEquals("ReviewTitleActivity", tile(main, 7));
    }

    @Test
    public void bannerPagesOpenTheirTargets() throws Exception {
        MainActivity main = start(null);
        ViewPager pager = (ViewPager) ((RollPagerView) main.findViewById(R.id.roll_view_pager)).getChildAt(0);
        // With the seed data the banner has 7 pages; each is built through instantiateItem and
        // clicked directly.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 7);
        ((View) pager.getAdapter().instantiateItem(pager, 0)).performClick();
        Intent article = shadowOf(main).getNextStartedActivity();
        assertTrue(article.getStringExtra("URL").endsWith("GetArticleDetail?id=1"));
        ((View) pager.getAdapter().instantiateItem(pager, 1)).performClick();
        // Banner page 1 needs a login, so logged out it opens LoginActivity.
        assertEquals("LoginActivity", started(main));
        ((View) pager.getAdapter().instantiateItem(pager, 4)).performClick();
        Activity exams = Robolectric.buildActivity(ExamTrainingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> texts(exams).contains("执业药师考前辅导"));
        assertTrue(texts(exams).contains("考证题库"));
        // Banner page 4 opens the training list filtered to one category, so a course outside it
        // is absent.
        assertFalse(texts(exams).contains("合理用药指导"));
    }

    @Test
    public void courseGridsOpenTheCourseOnceLoggedIn() throws Exception {
        MainActivity main = start(null);
        GridView continued = main.findViewById(R.id.courseGv), training = main.findViewById(R.id.exam_courseGv);
        waitFor(() -> continued.getCount() == 3 && training.getCount() == 2);
        // A null view is enough here; the grid's listener is driven by position 0.
        continued.performItemClick(null, 0, 0);
        assertEquals("LoginActivity", started(main));
        Harness.login("zhangsan");
        continued.performItemClick(null, 0, 0);
        Intent h5 = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayH5Activity.class.getName(), h5.getComponent().getClassName());
        // Course 103 plays as an HTML page, and the training grid's first course, 105, opens the
        // video player.
        assertEquals("https://learning.example/course/103/index.html", h5.getStringExtra("url"));
        training.performItemClick(null, 0, 0);
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("105", video.getStringExtra("CourseId"));
    }

    @Test
    public void personButtonShowsNameCreditAndRankOnceLoggedIn() throws Exception {
        MainActivity main = start(null);
        main.findViewById(R.id.main_persionBtn).performClick();
        assertEquals("LoginActivity", started(main));
        Harness.login("zhangsan");
        main.findViewById(R.id.main_persionBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String shown = texts(dialog.getWindow().getDecorView());
        // The shown text is the assertion message, so a failure prints what the dialog really
        // contained.
        assertTrue(shown, shown.contains("张三") && shown.contains("已经获学时19.5分,排名第2名"));
        dialog.findViewById(R.id.cancelDlgRat).performClick();
        waitFor(() -> !dialog.isShowing());
    }

    @Test
    public void historyAndMailNeedLogin() throws Exception {
        MainActivity main = start(null);
        main.findViewById(R.id.home_historyBtn).performClick();
        assertEquals("LoginActivity", started(main));
        main.findViewById(R.id.home_mail).performClick();
        assertEquals("LoginActivity", started(main));
        Harness.login("zhangsan");
        main.findViewById(R.id.home_historyBtn).performClick();
        assertEquals("PlayHistoryActivity", started(main));
        main.findViewById(R.id.home_mail).performClick();
        assertEquals("MessageActivity", started(main));
    }

    /** The information tab with nine more articles (two pages), its first page shown. */
    static MainActivity twoPagesOfArticles() throws Exception {
        for (int i = 0; i < 9; i++) {
            JsonObject a = Harness.server.find("Articles", "ArticleId", "1").deepCopy();
            // Ids 10 to 18 with distinct titles and creation values, copied from article 1 so
            // every other field stays valid.
            a.addProperty("ArticleId", 10 + i);
            a.addProperty("ArticleTitle", "旧文" + i);
            a.addProperty("ArticleCreateDate", "2026-01-0" + (i + 1));
            Harness.server.data.getAsJsonArray("Articles").add(a);
        }
        MainActivity main = start(null);
        tab(main, R.id.tab_info);
        // 11 items once page 1 has loaded; page 2 brings the count to 13.
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.infoRv)).getAdapter().getItemCount() == 11);
        return main;
    }

    @Test
    public void informationTabListsArticlesPageByPage() throws Exception {
        MainActivity main = twoPagesOfArticles();
        RecyclerView list = main.findViewById(R.id.infoRv);
        assertTrue(texts(main).contains("城关社区开展义诊活动"));
        toBottom(list);
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        toBottom(list);
        waitFor(() -> "数据已加载完毕".equals(ShadowToast.getTextOfLatestToast()));
        // Position 11 holds the article with id 10, one of the added copies, so the click must
        // open that id.
        list.findViewHolderForAdapterPosition(11).itemView.performClick();
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleDetialActivity.class.getName(), article.getComponent().getClassName());
        assertTrue(article.getStringExtra("URL").endsWith("GetArticleDetail?id=10"));
    }

    @Test
    public void informationTabLoadsAFailedPageAgain() throws Exception {
        MainActivity main = twoPagesOfArticles();
        RecyclerView list = main.findViewById(R.id.infoRv);
        JsonArray articles = Harness.server.list("Articles");
        // Replacing the array with a string makes the server answer the next page with a 500. The
        // original array was saved above and is restored below.
        Harness.server.data.addProperty("Articles", "down"); // the next page fails on the server
        toBottom(list);
        waitFor(() -> "服务器异常(500)".equals(ShadowToast.getTextOfLatestToast()));
        // After a failed load the "上拉加载更多" hint must not be shown.
        assertFalse(texts(main).contains("上拉加载更多"));
        Harness.server.data.add("Articles", articles);
        toBottom(list);
        // Reaching 13 shows the failed page was requested again rather than skipped.
        waitFor(() -> list.getAdapter().getItemCount() == 13);
    }

    @Test
    public void channelTreeInSlidingMenuFiltersArticles() throws Exception {
        MainActivity main = start(null);
        tab(main, R.id.tab_info);
        RecyclerView list = main.findViewById(R.id.infoRv);
        // 4 articles without a channel. Choosing "行业资讯" leaves 3, and its child "本地动态" narrows
        // them further.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        main.findViewById(R.id.info_mulu).performClick();
        RecyclerView tree = main.findViewById(R.id.info_leftrcyView);
        waitFor(() -> texts(tree).contains("行业资讯"));
        InformationTest.click(tree, "行业资讯");
        waitFor(() -> texts(tree).contains("本地动态") && list.getAdapter().getItemCount() == 3);
        assertTrue(texts(main).contains("全市卫生健康工作会议召开"));
        InformationTest.click(tree, "本地动态");
        waitFor(() -> !texts(main).contains("全市卫生健康工作会议召开"));
        assertTrue(texts(main).contains("城关社区开展义诊活动"));
        // A sibling channel must not appear among the expanded node's children.
        assertFalse(texts(main).contains("政策法规"));
    }

    @Test
    public void meTabShowsUserNameAndOpensEachScreen() throws Exception {
        MainActivity main = start("zhangsan");
        tab(main, R.id.tab_me);
        waitFor(() -> texts(main).contains("张三"));
        // buttons and screens are parallel arrays: each button at index i must start the screen at
        // index i.
        int[] buttons = {R.id.my_cursor, R.id.my_class, R.id.myExamLat, R.id.ll_my_study_time, R.id.me_ranking, R.id.me_special,
                R.id.time_committing, R.id.ll_shopping_car, R.id.ll_my_order, R.id.me_download, R.id.fg_feedbackLat, R.id.fg_set_rat};
        String[] screens = {"MyCourseActivity", "PxActivity", "MyExamActivity", "MyCreditsActivity", "RankingActivity", "SpecialCourseActivity",
                "SchooltimeActivity", "MyShoppingCardActivity", "MyOrderActivity", "DownloadActivity", "FeedbackActivity", "SetActivity"};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i], started(main));
        }
    }

    @Test
    public void logoutFromMeTabEndsSessionAfterConfirmingAndForgetsTheName() throws Exception {
        Harness.login("zhangsan");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        tab(main, R.id.tab_me);
        waitFor(() -> texts(main).contains("张三"));
        main.findViewById(R.id.outLoginBtn).performClick();
        // Cancelling the logout dialog must leave the session as it was.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(User.getInstance().isLogin());
        main.findViewById(R.id.outLoginBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confim).performClick();
        assertEquals("LoginActivity", started(main));
        // The server's token set empties once the app has sent its logout request.
        waitFor(() -> Harness.server.tokens.isEmpty());
        assertFalse(User.getInstance().isLogin());
        // The pause and resume mimic returning from the login screen, where the me tab must redraw
        // without the name.
        controller.pause().resume(); // back from the login screen
        assertFalse(texts(main).contains("张三"));
    }
}
