/*
 * Exercises the credit declaration screens and the expert vote screen against the Harness test
 * server, with external storage marked mounted. Helpers build zhangsan's declaration list with
 * extra server records, pick dates and attach files through the add screen's chooser, and read
 * back what the server stored. The list starts the add or edit screen for a result; tests build
 * that screen from the recorded intent, act on it, then hand its result code back so the list
 * reloads. The vote tests read each expert's answers from the server's Votes records.
 */
package com.sytanix.tejianyuan;

import static com.sytanix.tejianyuan.Harness.texts;
import static com.sytanix.tejianyuan.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.sytanix.tejianyuan.activity.AddSchoolTimeActivity;
import com.sytanix.tejianyuan.activity.ReviewTitleActivity;
import com.sytanix.tejianyuan.activity.SchooltimeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeclarationsTest {
    @Before
    public void setUp() throws Exception {
        Harness.startServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() throws Exception {
        Harness.awaitRequests(true);
    }

    /** zhangsan's list with n more (older) declarations than the data has, its first page shown. */
    static SchooltimeActivity list(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            // Each copy of declaration 1 gets id 10 + i and its own content, so the search for
            // 旧申报10 later matches only the copy with i = 10.
            JsonObject d = Harness.server.find("CreditDeclares", "Id", "1").deepCopy();
            d.addProperty("Id", 10 + i);
            d.addProperty("Content", "旧申报" + i);
            d.addProperty("CreateDate", "2025-01-01 10:00:0" + i);
            Harness.server.list("CreditDeclares").add(d);
        }
        // Grid tile 6 opens the declaration list for zhangsan through TrainingTest.
        SchooltimeActivity list = TrainingTest.fromHome("zhangsan", 6, SchooltimeActivity.class);
        // 600 ms of looper time runs the list's delayed first load; the title of declaration 1
        // then marks the first page as shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> texts(list).contains("急救技能培训"));
        return list;
    }

    static int rows(Activity a) {
        // One less than the adapter count; the tests take that one item as not a declaration, so
        // 10 rows means 11 items.
        return ((RecyclerView) a.findViewById(R.id.searchRv)).getAdapter().getItemCount() - 1;
    }

    /** Scrolls the list to its last row and lets it come to rest there. */
    static void end(RecyclerView rv) throws Exception {
        // Jumping to the last item and idling 200 ms lays it out before InformationTest.scroll
        // moves the list.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        InformationTest.scroll(rv, true);
    }

    static void date(Activity a, int id, int day) {
        a.findViewById(id).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 4 is the fifth month, since DatePickerDialog counts months from zero; the positive
        // button then hands the date to the screen's listener.
        d.updateDate(2026, 4, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Picks a small file from the app's files dir through the screen's file chooser and waits for its upload. */
    static void attach(AddSchoolTimeActivity a, String name) throws Exception {
        choose(a, name);
        waitFor(() -> texts(a).contains(name));
    }

    static void choose(AddSchoolTimeActivity a, String name) throws Exception {
        File f = new File(a.getFilesDir(), name);
        // The file's content is its own name, so each file is small and never empty.
        try (FileOutputStream o = new FileOutputStream(f)) { o.write(name.getBytes()); }
        a.findViewById(R.id.file_addschooltime).performClick();
        // The chooser is started for a result; answering with RESULT_OK and the file's URI
        // delivers the pick as the chooser would.
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    /** A field of the last declaration the server holds. */
    static String str(String key) {
        com.google.gson.JsonArray all = Harness.server.list("CreditDeclares");
        // The last entry is the one a submit just added; with list(0) the data holds only
        // declaration 1, so it is also the one an edit changed.
        return all.get(all.size() - 1).getAsJsonObject().get(key).getAsString();
    }

    @Test
    public void declarationListPagesAndRefreshes() throws Exception {
        SchooltimeActivity list = list(11);
        // With 11 extra records the first page shows 10 rows and the next page brings the total to
        // 12.
        assertEquals(10, rows(list));
        end(list.findViewById(R.id.searchRv));
        waitFor(() -> rows(list) == 12);
        // Pulling to refresh drops back to page one.
        InformationTest.pull(list.findViewById(R.id.searchSrlt));
        waitFor(() -> rows(list) == 10);
        ((EditText) list.findViewById(R.id.searchContentEt)).setText("旧申报10");
        list.findViewById(R.id.searchBtn).performClick();
        waitFor(() -> rows(list) == 1);
        list.findViewById(R.id.activity_school_add).performClick();
        // Result code 1 with no data makes the list reload; once refreshing stops the search is
        // still applied, so one row remains.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, 1, null);
        SwipeRefreshLayout s = list.findViewById(R.id.searchSrlt);
        waitFor(() -> !s.isRefreshing());
        assertEquals(1, rows(list));
    }

    /** The category list fails, then an upload is refused: the form still submits and lists no refused file. */
    @Test
    public void addScreenCopesWithFailedRequests() throws Exception {
        SchooltimeActivity list = list(0);
        list.findViewById(R.id.activity_school_add).performClick();
        Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
        // Clearing the cached category filter makes the add screen request the categories, and
        // that request fails offline.
        MyApplication.getInstance().setExamSelectFilterEntity(null);
        Harness.online(false);
        AddSchoolTimeActivity add = Robolectric.buildActivity(AddSchoolTimeActivity.class, started).setup().get();
        Harness.settle();
        add.findViewById(R.id.submitBT).performClick();
        // Submitting without a year is refused with a toast.
        assertEquals("请选择年份", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.screenLst).performClick();
        // With the server as proxy and its tokens cleared, the upload comes back as an expired
        // login.
        Harness.server.useAsProxy();
        Harness.server.tokens.clear();
        choose(add, "d.png");
        waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // A refused upload adds no file name to the form.
        assertFalse(texts(add).contains("d.png"));
    }

    @Test
    public void editedExamDeclarationKeepsItsDatesAsAdded() throws Exception {
        JsonObject d = Harness.server.find("CreditDeclares", "Id", "1");
        // Type 1 makes it an exam declaration; Status 2 is what lets it be edited, as
        // auditedDeclarationCannotBeEdited shows with the data's own status.
        d.addProperty("Type", 1);
        d.addProperty("TypeName", "考试");
        d.addProperty("Status", 2);
        d.addProperty("Score", "80");
        SchooltimeActivity list = list(0);
        ((RecyclerView) list.findViewById(R.id.searchRv)).findViewHolderForAdapterPosition(0).itemView.performClick();
        AddSchoolTimeActivity edit = Harness.next(list, AddSchoolTimeActivity.class);
        waitFor(() -> texts(edit).contains("省级急救培训"));
        // The first tap on modify makes the form editable, the second saves it.
        edit.findViewById(R.id.modifyBT).performClick();
        edit.findViewById(R.id.modifyBT).performClick();
        waitFor(edit::isFinishing);
        // The begin date is kept as stored and the end date is saved empty, so the joined string
        // ends with the space between them.
        assertEquals("2026-06-01 ", str("BeginDate") + " " + str("EndDate"));
    }

    @Test
    public void addTrainingDeclarationWithDatesAndAttachments() throws Exception {
        SchooltimeActivity list = list(11);
        end(list.findViewById(R.id.searchRv));
        waitFor(() -> rows(list) == 12);
        list.findViewById(R.id.activity_school_add).performClick();
        Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
        AddSchoolTimeActivity add = Robolectric.buildActivity(AddSchoolTimeActivity.class, started).setup().get();
        ListView types = add.findViewById(R.id.lv_screen);
        // The user's id number and the category list come from two requests; both must be in
        // before the form is filled.
        waitFor(() -> texts(add).contains("110101199001011234") && types.getAdapter() != null); // both answers in
        add.findViewById(R.id.screenLst).performClick();
        // Category item 1 is saved as TypeName 培训, as asserted below.
        TrainingTest.pick(types, 1);
        add.findViewById(R.id.meet_starttime).performClick();
        // Items 0 and 2 of the start and stop dialogs; the saved Year is checked below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        add.findViewById(R.id.meet_stoptime).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Days 10 and 12 become BeginDate and EndDate.
        date(add, R.id.credit_starttime, 10);
        date(add, R.id.endtime_addschooltime, 12);
        int[] ids = {R.id.Examination_addschooltime, R.id.score_addschooltime, R.id.credit_addschooltime, R.id.organiers_addschooltime, R.id.content_addschooltime};
        String[] values = {"院感培训班", "90", "4", "市医院", "院感防控培训"};
        for (int i = 0; i < ids.length; i++) ((EditText) add.findViewById(ids[i])).setText(values[i]);
        attach(add, "a.png");
        attach(add, "b.png");
        ((View) add.findViewById(R.id.file_layout)).findViewById(R.id.btn_delete_file).performClick();
        add.findViewById(R.id.submitBT).performClick();
        waitFor(add::isFinishing);
        assertEquals("申报成功", ShadowToast.getTextOfLatestToast());
        assertEquals("院感培训班 培训 2018 2026-05-10 2026-05-12 4", str("Name") + " " + str("TypeName") + " " + str("Year") + " "
                + str("BeginDate") + " " + str("EndDate") + " " + str("Credit"));
        // The stored name is cre-, digits, then the picked file's name.
        assertTrue(str("File"), str("File").matches("cre-\\d+b\\.png"));
        assertEquals(2, Harness.server.list("UserFiles").size());
        // Passing the add screen's result code back reloads page one, where the new declaration is
        // numbered first.
        shadowOf(list).receiveResult(started, shadowOf(add).getResultCode(), null);
        waitFor(() -> rows(list) == 10);
        ((RecyclerView) list.findViewById(R.id.searchRv)).scrollToPosition(0);
        waitFor(() -> texts(list).contains("1.\n院感防控培训"));
    }

    @Test
    public void openEditAndDeleteDeclaration() throws Exception {
        JsonObject d = Harness.server.find("CreditDeclares", "Id", "1");
        d.addProperty("Status", 2);
        d.addProperty("Score", "80");
        d.addProperty("File", "cre-1old.png");
        SchooltimeActivity list = list(0);
        RecyclerView rv = list.findViewById(R.id.searchRv);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping a row starts the edit screen for a result; the same intent is reused below to
        // reopen it for the delete.
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        AddSchoolTimeActivity edit = Robolectric.buildActivity(AddSchoolTimeActivity.class, open).setup().get();
        // The stored dates and the old file must both show, so the edits below change loaded data.
        waitFor(() -> texts(edit).contains("开始时间:\n2026-06-01\n结束时间:\n2026-06-03") && texts(edit).contains("cre-1old.png"));
        edit.findViewById(R.id.modifyBT).performClick();
        ((View) edit.findViewById(R.id.file_layout)).findViewById(R.id.btn_delete_file).performClick();
        ((EditText) edit.findViewById(R.id.content_addschooltime)).setText("急救复训");
        // Only the start day changes; the end date stays as stored.
        date(edit, R.id.credit_starttime, 2);
        attach(edit, "c.png");
        edit.findViewById(R.id.modifyBT).performClick();
        waitFor(edit::isFinishing);
        assertEquals("急救复训 2026-05-02 2026-06-03", str("Content") + " " + str("BeginDate") + " " + str("EndDate"));
        // Only the newly attached c.png remains as the file.
        assertTrue(str("File"), str("File").matches("cre-\\d+c\\.png"));
        shadowOf(list).receiveResult(open, shadowOf(edit).getResultCode(), null);
        waitFor(() -> texts(list).contains("急救复训"));

        // Reopened with the same intent, the screen loads the edited record.
        AddSchoolTimeActivity del = Robolectric.buildActivity(AddSchoolTimeActivity.class, open).setup().get();
        waitFor(() -> texts(del).contains("急救复训"));
        del.findViewById(R.id.deleteBT).performClick();
        waitFor(del::isFinishing);
        // The data holds only this declaration, so the server list ends empty.
        assertEquals(0, Harness.server.list("CreditDeclares").size());
        shadowOf(list).receiveResult(open, shadowOf(del).getResultCode(), null);
        waitFor(() -> !texts(list).contains("急救复训"));
    }

    @Test
    public void auditedDeclarationCannotBeEdited() throws Exception {
        // Declaration 1 keeps the data's own status here, so modify shows a toast and the button
        // keeps its label.
        SchooltimeActivity list = list(0);
        ((RecyclerView) list.findViewById(R.id.searchRv)).findViewHolderForAdapterPosition(0).itemView.performClick();
        AddSchoolTimeActivity edit = Harness.next(list, AddSchoolTimeActivity.class);
        waitFor(() -> texts(edit).contains("省级急救培训"));
        edit.findViewById(R.id.modifyBT).performClick();
        assertEquals("当前申报已审核，不可编辑", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(edit).contains("修改"));
    }

    static void vote(ReviewTitleActivity r, int answer) {
        ListView lv = r.findViewById(R.id.lv_review);
        // getView builds a fresh row for position 0 from the adapter rather than using the one on
        // screen; its button opens the answer dialog, and btn_enter submits the chosen answers.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn_review_title).performClick();
        ShadowDialog.getLatestDialog().findViewById(answer).performClick();
        r.findViewById(R.id.btn_enter).performClick();
    }

    static String result(int id) {
        // Votes are kept per declaration under Results, keyed by expert account; null means lisi
        // has no answer there.
        JsonObject v = Harness.server.find("Votes", "DeclarationId", "" + id).getAsJsonObject("Results");
        return v.has("lisi") ? v.get("lisi").getAsString() : null;
    }

    @Test
    public void expertVotesAndTheServerKeepsThem() throws Exception {
        // Grid tile 7 opens the review screen for lisi.
        ReviewTitleActivity r = TrainingTest.fromHome("lisi", 7, ReviewTitleActivity.class);
        waitFor(() -> texts(r).contains("1、赵六\n86.5分\n投票"));
        r.findViewById(R.id.btn_enter).performClick();
        // Submitting with no answer chosen is refused with a toast.
        assertEquals("提交数据为空", ShadowToast.getTextOfLatestToast());
        vote(r, R.id.btn_dialog_agree);
        // Agree is stored as "1" for declaration 1; quit is stored as "3" for declaration 2
        // further down.
        waitFor(() -> "1".equals(result(1)));
        Harness.settle();
        assertTrue(texts(r).contains("赵六\n86.5分\n赞同"));
        // The senior engineer button switches to another group, whose first entry already shows an
        // answer.
        r.findViewById(R.id.btn_senior_engineer).performClick();
        waitFor(() -> texts(r).contains("1、钱七\n91分\n赞同"));
        vote(r, R.id.btn_dialog_quit);
        waitFor(() -> "3".equals(result(2)));
        // The toast counts the answers sent, here one.
        assertEquals("提交成功共1条", ShadowToast.getTextOfLatestToast());
    }
}
