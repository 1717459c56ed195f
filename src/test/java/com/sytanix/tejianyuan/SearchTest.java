/*
 * Checks the search screen reached from each list screen. search opens the list activity, presses
 * its search button, types the keyword and submits. Each test then waits for a matching title and
 * asserts that a non-matching one is absent. setUp starts the server fresh. The course, training
 * class, exam and my-course searches log in first, while information, notice and book searches run
 * without it. Paging is driven with the scroll and pull helpers of InformationTest and the retry
 * helper of CoursesTest.
 */
package com.sytanix.tejianyuan;

import static com.sytanix.tejianyuan.Harness.texts;
import static com.sytanix.tejianyuan.Harness.waitFor;
import static com.sytanix.tejianyuan.Harness.next;
import static com.sytanix.tejianyuan.InformationTest.pull;
import static com.sytanix.tejianyuan.InformationTest.scroll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.JsonParser;

import com.sytanix.tejianyuan.activity.BookListActivity;
import com.sytanix.tejianyuan.activity.CourseActivity;
import com.sytanix.tejianyuan.activity.InformationActivity;
import com.sytanix.tejianyuan.activity.MyCourseActivity;
import com.sytanix.tejianyuan.activity.MyExamActivity;
import com.sytanix.tejianyuan.activity.NoticeListActivity;
import com.sytanix.tejianyuan.activity.PxActivity;
import com.sytanix.tejianyuan.activity.SearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Before
    public void setUp() throws Exception {
        Harness.startServer();
    }

    @After
    public void tearDown() throws Exception {
        Harness.awaitRequests(true);
    }

    /** Opens the search from the screen's search button and searches for the keyword. */
    static SearchActivity search(Class<? extends Activity> from, int button, String keyword) {
        Activity screen = Robolectric.buildActivity(from).setup().get();
        screen.findViewById(button).performClick();
        // next gives the SearchActivity that the button's click led to.
        SearchActivity s = next(screen, SearchActivity.class);
        ((EditText) s.findViewById(R.id.searchContentEt)).setText(keyword);
        // Submits even an empty keyword; the empty-keyword test relies on that.
        s.findViewById(R.id.searchBtn).performClick();
        return s;
    }

    @Test
    public void informationSearch() throws Exception {
        SearchActivity s = search(InformationActivity.class, R.id.searchRat, "义诊");
        // Results arrive asynchronously, so the test waits for the match.
        waitFor(() -> texts(s).contains("城关社区开展义诊活动"));
        // A title that lacks the keyword must not be listed, which shows the keyword filters the
        // results.
        assertFalse(texts(s).contains("全市卫生健康工作会议召开"));
    }

    @Test
    public void courseSearch() throws Exception {
        Harness.login("zhangsan");
        SearchActivity s = search(CourseActivity.class, R.id.courseFragment_search, "药学");
        waitFor(() -> texts(s).contains("药学专业知识精讲"));
        assertFalse(texts(s).contains("合理用药指导"));
    }

    @Test
    public void trainingClassSearch() throws Exception {
        Harness.login("zhangsan");
        SearchActivity s = search(PxActivity.class, R.id.searchRat, "急救");
        waitFor(() -> texts(s).contains("急救技能提升班"));
        assertFalse(texts(s).contains("新入职人员岗前培训班"));
    }

    @Test
    public void noticeSearch() throws Exception {
        SearchActivity s = search(NoticeListActivity.class, R.id.notice_searchRat, "维护");
        waitFor(() -> texts(s).contains("系统维护通知"));
        assertFalse(texts(s).contains("学时申报截止提醒"));
    }

    @Test
    public void examSearch() throws Exception {
        Harness.login("zhangsan");
        SearchActivity s = search(MyExamActivity.class, R.id.myexam_searchRat, "药师");
        waitFor(() -> texts(s).contains("执业药师模拟测试"));
        assertFalse(texts(s).contains("医疗安全结业考试"));
    }

    @Test
    public void bookSearchLoadsNextPageOnlyWhenScrolledToEnd() throws Exception {
        SearchActivity s = search(BookListActivity.class, R.id.searchBookRat, "药物");
        waitFor(() -> texts(s).contains("药物手册"));
        assertFalse(texts(s).contains("临床诊疗指南"));
        // A scroll that stops short of the end must not ask for a page: after settling, no toast
        // has appeared.
        scroll(s.findViewById(R.id.searchRv), false);
        Harness.settle();
        assertNull(ShadowToast.getTextOfLatestToast());
        // Scrolling to the end asks for the next page, and the "all loaded" toast shows there was
        // none.
        scroll(s.findViewById(R.id.searchRv), true);
        waitFor(() -> "数据已加载完毕".equals(ShadowToast.getTextOfLatestToast()));
        // split with limit -1 keeps trailing empty parts, so n occurrences give n + 1 parts. For
        // example "a药物手册b" splits into 2 parts, so it counts 1. The first page must not be
        // appended twice.
        assertEquals(1, texts(s).split("药物手册", -1).length - 1);
    }

    @Test
    public void aMyCourseSearchPageThatFailedLoadsWhenScrolledAgain() throws Exception {
        Harness.login("zhangsan");
        // Eleven extra study rows of course 102 make the results run past the first page: 11 rows
        // show first, and the helper expects 12 once the failed next page is loaded.
        for (int i = 0; i < 11; i++) {
            Harness.server.list("UserCourses").add(new JsonParser().parse("{UserAccount:'zhangsan',CourseId:'102',BrowseScore:'0%',ActiveDate:'2026-11-01 10:00:00'}"));
        }
        SearchActivity s = search(MyCourseActivity.class, R.id.mycourse_searchRat, "合理用药");
        RecyclerView rv = s.findViewById(R.id.searchRv);
        waitFor(() -> rv.getAdapter().getItemCount() == 11);
        CoursesTest.failThenLoadNextPage(rv, 12);
    }

    @Test
    public void emptyKeywordAsksForOneAndRefreshBeforeSearchLists() throws Exception {
        SearchActivity s = search(InformationActivity.class, R.id.searchRat, "");
        // An empty keyword only brings a toast asking for content.
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        ((EditText) s.findViewById(R.id.searchContentEt)).setText("义诊");
        // Pull-to-refresh searches again with the text now typed in.
        pull(s.findViewById(R.id.searchSrlt));
        waitFor(() -> texts(s).contains("城关社区开展义诊活动"));
    }
}
