/*
 * Robolectric tests of reading books from the book list and from a home banner, against Harness's
 * local server. Each test adds rows to the server's data and opens the screen. It then waits for
 * content, follows the tap into ReadActivity and checks chapter titles and text.
 */
package com.sytanix.tejianyuan;

import static com.sytanix.tejianyuan.Harness.texts;
import static com.sytanix.tejianyuan.Harness.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.jude.rollviewpager.RollPagerView;
import com.sytanix.tejianyuan.activity.BookListActivity;

import book.ui.ReadActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BooksTest {
    @Before
    public void setUp() throws Exception {
        Harness.startServer();
    }

    @After
    public void tearDown() throws Exception {
        Harness.awaitRequests(true);
    }

    @Test
    public void bookListPagesAndABookOpensToItsChapters() throws Exception {
        // Adds ten copies of book 1 with ids 10 to 19, each with its own name and create time, so
        // the list runs past one page.
        for (int i = 0; i < 10; i++) {
            JsonObject b = Harness.server.find("Books", "BookNameId", "1").deepCopy();
            b.addProperty("BookNameId", 10 + i);
            b.addProperty("BookName", "旧书" + i);
            b.addProperty("CreateTime", "2025-01-0" + i + " 00:00:00");
            Harness.server.list("Books").add(b);
        }
        BookListActivity list = TrainingTest.fromHome("zhangsan", 5, BookListActivity.class);
        RecyclerView rv = list.findViewById(R.id.bookRv);
        // The first load shows 11 items; scrolling to the end loads up to 13, and a
        // pull-to-refresh goes back to 11.
        waitFor(() -> rv.getAdapter().getItemCount() == 11);
        DeclarationsTest.end(rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 13);
        InformationTest.pull(list.findViewById(R.id.bookSrlt));
        waitFor(() -> rv.getAdapter().getItemCount() == 11);
        rv.scrollToPosition(1);
        // Lets the scroll settle so the row with the title is laid out before it is clicked by
        // text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        InformationTest.click(rv, "临床诊疗指南");
        ReadActivity read = Harness.next(list, ReadActivity.class);
        waitFor(() -> texts(read).contains("第二章 诊断"));
        ListView chapters = read.findViewById(R.id.read_chapterLv);
        // Builds the view for position 1 and clicks it, opening the second chapter.
        chapters.performItemClick(chapters.getAdapter().getView(1, null, chapters), 1, 1);
        assertTrue(texts(read).contains("诊断应结合病史、体格检查与辅助检查综合判断。"));
        // Back from a chapter returns to the book's chapter list instead of leaving the screen.
        read.onBackPressed();
        assertTrue(texts(read).contains("临床诊疗指南\n第一章 总则"));
    }

    @Test
    public void bannerBookOpensToItsChapters() throws Exception {
        // The new link copies an existing BookList link but points at book 2 by Url, with Type
        // Book.
        JsonObject link = Harness.server.find("Links", "Type", "BookList").deepCopy();
        link.addProperty("Name", "药物手册");
        link.addProperty("Url", "2");
        link.addProperty("Type", "Book");
        link.addProperty("Sort", 8);
        Harness.server.list("Links").add(link);
        MainActivity main = MainActivityTest.start(null);
        ViewPager pager = (ViewPager) ((RollPagerView) main.findViewById(R.id.roll_view_pager)).getChildAt(0);
        // The test expects eight banner pages, with the added link at index 7.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 8);
        ((View) pager.getAdapter().instantiateItem(pager, 7)).performClick();
        ReadActivity read = Harness.next(main, ReadActivity.class);
        waitFor(() -> texts(read).contains("药物手册\n第一章 抗菌药"));
    }
}
