/*
 * Drives the course screens under Robolectric against the Harness test server, logged in as
 * zhangsan with the home screen already loaded. Each test opens a screen from the home grid, a tab
 * or directly, acts through its views, then waits on the texts it shows. The static helpers find
 * and click views by their visible text, advance the main looper for delayed work, and scroll
 * lists to their end to load the next page. Other tests reuse them, as DownloadsTest does with
 * later.
 */
package com.sytanix.tejianyuan;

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
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sytanix.tejianyuan.activity.CourseActivity;
import com.sytanix.tejianyuan.activity.ExamTrainingActivity;
import com.sytanix.tejianyuan.activity.PlayH5Activity;
import com.sytanix.tejianyuan.activity.MyCourseActivity;
import com.sytanix.tejianyuan.activity.PlayHistoryActivity;
import com.sytanix.tejianyuan.activity.PlayVideoActivity;
import com.sytanix.tejianyuan.activity.RankingActivity;
import com.sytanix.tejianyuan.activity.SpecialCourseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;


@RunWith(RobolectricTestRunner.class)
public class CoursesTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Harness.startServer();
        Harness.login("zhangsan");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting on a course title makes sure the home lists have their data before any test taps
        // into them.
        waitFor(() -> texts(main).contains("院感防控微课"));
    }

    @After
    public void tearDown() throws Exception {
        Harness.awaitRequests(true);
    }

    /** Waits until the screen shows all the texts; on timeout fails with what it shows. */
    static void waitText(Activity a, String... want) throws InterruptedException {
        try {
            waitFor(() -> java.util.Arrays.stream(want).allMatch(texts(a)::contains));
        } catch (AssertionError e) {
            // Rethrowing with the screen's whole text as the message shows in the failure what was
            // there instead of the wanted texts.
            throw new AssertionError(texts(a));
        }
    }

    /** Runs what the screen posted with a delay. */
    static void later() {
        // One second of looper time runs the runnables the screen posted with delays up to that
        // long, which waiting on the real clock alone does not run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Clicks the nearest clickable view around the visible text. */
    static void click(View root, String text) {
        // find returns the TextView itself, but rows and buttons often take the click on a
        // container, so the loop climbs parents until one has a click listener.
        View v = find(root, text);
        while (v != null && !v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    static View find(View v, String text) {
        // Returns null for GONE and INVISIBLE views alike, so text inside a hidden parent is never
        // matched even when its own visibility is VISIBLE.
        if (v.getVisibility() != View.VISIBLE) return null;
        // The match is on the whole text, not a substring, and the first match in depth-first
        // child order wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** Taps item pos of the home grid and starts the screen it opens. */
    <T extends Activity> T openFromHome(int pos, Class<T> cls) {
        RecyclerView grid = main.findViewById(R.id.id_recyclerview_horizontal);
        // A view holder exists only for positions the grid has laid out, so pos must be on screen.
        grid.findViewHolderForAdapterPosition(pos).itemView.performClick();
        // Robolectric records the started intent instead of starting it; checking its target class
        // makes a wrong tile fail here rather than later.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Building the activity from that intent hands it the extras the real start would.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void courseScreenListsContinueCoursesAndFiltersByChannelTree() throws Exception {
        CourseActivity a = openFromHome(0, CourseActivity.class);
        // Opens the channel tree beside the list; the tree's root and a course from the list must
        // both show.
        a.findViewById(R.id.courseFragment_mulu).performClick();
        waitText(a, "医疗安全与法律法规", "▶ 继续教育");
        // A training-only course must not be in the continuing-education list.
        assertFalse(texts(a).contains("执业药师考前辅导"));
        // Expanding the root node and then picking its child filters the list; settle lets the
        // expansion draw before the child is looked up.
        click(a.getWindow().getDecorView(), "▶ 继续教育");
        Harness.settle();
        click(a.getWindow().getDecorView(), "专业科目");
        // Waiting for a course to leave the list confirms the filter applied before the remaining
        // courses are checked.
        waitFor(() -> !texts(a).contains("医疗安全与法律法规"));
        String t = texts(a);
        assertTrue(t, t.contains("合理用药指导") && t.contains("院感防控微课") && t.contains("专业科目"));
    }

    @Test
    public void examTrainingScreenListsTrainingCourses() throws Exception {
        ExamTrainingActivity a = openFromHome(2, ExamTrainingActivity.class);
        a.findViewById(R.id.courseFragment_mulu).performClick();
        waitText(a, "执业药师考前辅导", "▶ 考证培训");
        // Mirror of the course screen: the training list leaves out the continuing-education
        // course.
        assertFalse(texts(a).contains("医疗安全与法律法规"));
    }

    @Test
    public void tappingACourseOpensItsPlayerByType() throws Exception {
        CourseActivity a = openFromHome(0, CourseActivity.class);
        waitText(a, "院感防控微课");
        click(a.getWindow().getDecorView(), "院感防控微课");
        // The H5 course opens the web player with its page address in the url extra, while course
        // 101 opens the video player with its id in CourseId.
        Intent h5 = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayH5Activity.class.getName(), h5.getComponent().getClassName());
        assertEquals("https://learning.example/course/103/index.html", h5.getStringExtra("url"));
        click(a.getWindow().getDecorView(), "医疗安全与法律法规");
        Intent video = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("101", video.getStringExtra("CourseId"));
    }

    @Test
    public void myCoursesBySegmentAndFinishFilter() throws Exception {
        main.findViewById(R.id.tab_me).performClick();
        Harness.settle();
        main.findViewById(R.id.my_cursor).performClick();
        MyCourseActivity a = Robolectric.buildActivity(MyCourseActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // later runs the list load the screen posts with a delay before its rows are awaited.
        later();
        waitText(a, "医疗安全与法律法规");
        // Item 1 of the finish filter leaves no course to show; item 2 below shows the course
        // again.
        a.findViewById(R.id.screenLst).performClick();
        ((ListView) a.findViewById(R.id.lv_screen)).performItemClick(null, 1, 1);
        later();
        waitFor(() -> a.findViewById(R.id.noDataIv).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.screenLst).performClick();
        ((ListView) a.findViewById(R.id.lv_screen)).performItemClick(null, 2, 2);
        later();
        waitText(a, "医疗安全与法律法规");
        ((ViewGroup) a.findViewById(R.id.segmentControlView)).getChildAt(1).performClick();
        waitFor(() -> a.findViewById(R.id.noDataIv).getVisibility() == View.VISIBLE);
    }

    @Test
    public void specialAlbumsShowTheirCourseCounts() throws Exception {
        SpecialCourseActivity a = Robolectric.buildActivity(SpecialCourseActivity.class).setup().get();
        waitText(a, "医疗安全专题", "执业药师备考专题", "课程数量：2");
    }

    @Test
    public void historyListsStudiedCoursesAndOpensThem() throws Exception {
        main.findViewById(R.id.home_historyBtn).performClick();
        PlayHistoryActivity a = Robolectric.buildActivity(PlayHistoryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitText(a, "医疗安全与法律法规", "进度：50%  陈教授");
        ((ListView) a.findViewById(R.id.history_lv)).performItemClick(null, 0, 0);
        assertEquals("101", shadowOf(a).getNextStartedActivity().getStringExtra("CourseId"));
    }

    @Test
    public void rankingTabsShowStudentsCoursesAndUnits() throws Exception {
        RankingActivity a = Robolectric.buildActivity(RankingActivity.class).setup().get();
        // The first tab shows the student ranking; setCurrentItem switches tabs without a swipe.
        waitText(a, "学员", "李四", "30");
        ViewPager vp = a.findViewById(R.id.rankVp);
        vp.setCurrentItem(1);
        waitText(a, "学习人数", "执业药师考前辅导");
        vp.setCurrentItem(2);
        waitText(a, "单位", "市疾控中心", "城关社区卫生服务中心");
    }

    /** Scrolls to the end with no network (the next page fails), then again with it: that page shows and the list has rows rows. */
    static void failThenLoadNextPage(RecyclerView rv, int rows) throws Exception {
        // Counting toasts first lets the wait notice the new error toast even when earlier ones
        // were shown.
        int toasts = ShadowToast.shownToastCount();
        Harness.online(false);
        scrollToEnd(rv);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        Harness.online(true);
        // The second scroll retries the page that failed; the wait is on the total count the
        // adapter reports after it.
        scrollToEnd(rv);
        waitFor(() -> rv.getAdapter().getItemCount() == rows);
    }

    /** Scrolls from the top to the end of the list, which loads the next page. */
    static void scrollToEnd(RecyclerView rv) {
        // Starting from the top makes the smooth scroll reach the end by moving, even when the
        // list already stood there.
        rv.scrollToPosition(0);
        later();
        rv.smoothScrollToPosition(rv.getAdapter().getItemCount() - 1);
        // Two seconds of looper time let the smooth scroll finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void aCoursePageThatFailedLoadsWhenScrolledAgain() throws Exception {
        // Ten copies of course 101 under new ids make the list longer than its first page.
        for (int i = 0; i < 10; i++) {
            JsonObject c = Harness.server.find("Courses", "CourseId", "101").deepCopy();
            c.addProperty("CourseId", "20" + i);
            Harness.server.list("Courses").add(c);
        }
        CourseActivity a = openFromHome(0, CourseActivity.class);
        RecyclerView rv = a.findViewById(R.id.courseFragment_rcyView);
        // 11 items after page one; once the failed page is retried the count must reach 14.
        waitFor(() -> rv.getAdapter().getItemCount() == 11);
        failThenLoadNextPage(rv, 14);
    }

    @Test
    public void myCoursesRetryAFailedPageAndOnReturnReloadPageOneWithTheirFilter() throws Exception {
        for (int i = 0; i < 10; i++) {
            // Ten more finished records for course 102 make zhangsan's list longer than a page.
            Harness.server.list("UserCourses").add(new JsonParser().parse("{UserAccount:'zhangsan',CourseId:'102',BrowseScore:'100%',ActiveDate:'2026-11-01 10:00:00'}"));
        }
        ActivityController<MyCourseActivity> c = Robolectric.buildActivity(MyCourseActivity.class).setup();
        MyCourseActivity a = c.get();
        RecyclerView rv = a.findViewById(R.id.courseRv);
        later();
        waitFor(() -> rv.getAdapter().getItemCount() == 11);
        failThenLoadNextPage(rv, 12);
        // Leaving and returning reloads from page one, so the 12 items after the retry drop back
        // to 11.
        c.pause().stop().restart().resume();
        later();
        // Waiting for the count to change first, then asserting 11, catches a reload that lands on
        // any other count.
        waitFor(() -> rv.getAdapter().getItemCount() != 12);
        assertEquals(11, rv.getAdapter().getItemCount());
        a.findViewById(R.id.screenLst).performClick();
        ((ListView) a.findViewById(R.id.lv_screen)).performItemClick(null, 2, 2);
        later();
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        c.pause().stop().restart().resume();
        later();
        Harness.settle();
        assertEquals(2, rv.getAdapter().getItemCount());
    }
}
