/*
 * Robolectric tests that drive the exam screens end to end against the StubServer's data. Each
 * test starts a fresh server and logs in as "zhangsan", builds each screen from the intent the
 * previous screen started, and clicks views located by their text. It then checks both what the
 * screen shows and what the server stored in its UserExams array. The static helpers find a view
 * by exact text, reach a question's page through its title's parent, type into a blank's first
 * option, and press a button on the latest dialog. After a click, waitFor or Harness.settle runs
 * the main looper so the resulting work happens. tearDown cancels and waits for outstanding
 * requests so a late answer cannot reach the next test.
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
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sytanix.tejianyuan.activity.ExamResultActivity;
import com.sytanix.tejianyuan.activity.ExamTrainingActivity;
import com.sytanix.tejianyuan.activity.MyClassExamActivity;
import com.sytanix.tejianyuan.activity.MyExamActivity;
import com.sytanix.tejianyuan.activity.NewExamContentActivity;
import com.sytanix.tejianyuan.activity.NewExamResultActivity;

import exam.ExamContentActivity;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ExamsTest {
    @Before
    public void setUp() throws Exception {
        // The server must be started before login: startServer resets User, and the login request
        // has to reach this test's server.
        Harness.startServer();
        Harness.login("zhangsan");
    }

    @After
    public void tearDown() throws Exception {
        // cancel=true drops calls still running (for example a timer's submit), then waits up to
        // 15 s for the dispatcher to drain.
        Harness.awaitRequests(true);
    }

    /** The view under root showing exactly this text. */
    static View find(View root, String text) {
        // Depth-first search in tree order. The root is tested before its children, and the first
        // exact (whole-text) match wins. Null comes back when nothing matches, and page, type and
        // clickRow dereference the result unchecked, so a missing text fails with
        // NullPointerException.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }

    static View find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    /** The page of the question titled title. */
    static View page(Activity a, String title) {
        // Relies on the title TextView being a direct child of its question page. Later
        // findViewById calls on that parent then reach this question's own exam_item_next or
        // exam_item_options rather than the first such view in the window.
        return (View) find(a, title).getParent();
    }

    /**
     * Sets the text of child 0 of the page's exam_item_options group. For fill-in and essay
     * questions that child is cast to EditText, so on any other question type this throws
     * ClassCastException.
     */
    static void type(Activity a, String title, String text) {
        ((EditText) ((ViewGroup) page(a, title).findViewById(R.id.exam_item_options)).getChildAt(0)).setText(text);
    }

    static void clickRow(Activity a, ListView lv, String text) throws Exception {
        // Rows appear only after the server's list arrives, so the wait must come before the
        // lookup.
        waitFor(() -> find(a, text) != null);
        View row = (View) find(a, text).getParent();
        // The row is the matching text's parent. getPositionForView turns it into an adapter
        // position, so the ListView's item listener fires as it would for a real tap.
        lv.performItemClick(row, lv.getPositionForView(row), 0);
    }

    static void confirm(int id) throws Exception {
        // Acts on the most recently shown dialog, so it must follow the click that opened it. The
        // settle afterwards lets requests started by the button deliver their answers.
        Dialog d = ShadowDialog.getLatestDialog();
        d.getWindow().findViewById(id).performClick();
        Harness.settle();
    }

    static JsonObject attempt() {
        // Index 0 is the attempt just submitted only because callers first wait for
        // UserExams.size() == 1; the array starts empty for each test.
        return Harness.server.data.getAsJsonArray("UserExams").get(0).getAsJsonObject();
    }

    /** The exam list of a class, opened as PxDetailActivity opens it, and the exam it starts. */
    static Intent classExam(int training, String title) throws Exception {
        // The training id goes in as an int extra named "training"; the tests use 303 and 301.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MyClassExamActivity.class).putExtra("training", training);
        MyClassExamActivity list = Robolectric.buildActivity(MyClassExamActivity.class, i).setup().get();
        clickRow(list, (ListView) list.findViewById(R.id.myexam_lv), title);
        // Returns the started intent without building it, so the caller chooses the activity class
        // (ExamContentActivity) to run it with.
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    public void myExamsListsExamsAndOpensOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_me).performClick();
        // The tab's content must settle before myExamLat can be clicked.
        Harness.settle();
        main.findViewById(R.id.myExamLat).performClick();
        MyExamActivity list = Robolectric.buildActivity(MyExamActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        clickRow(list, (ListView) list.findViewById(R.id.myexam_lv), "医疗安全结业考试");
        // Opening an exam leaves the list in place, so other exams such as "执业药师模拟测试" are still
        // shown.
        assertTrue(texts(list).contains("执业药师模拟测试"));
        NewExamContentActivity exam = Robolectric.buildActivity(NewExamContentActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // The first question's text appears only once the started exam has loaded its paper.
        waitFor(() -> texts(exam).contains("病历资料应当保存多少年以上？"));
    }

    @Test
    public void newExamAnswersEachTypeSubmitsAndShowsScoredResult() throws Exception {
        // This screen takes "ExamId" as a String extra; exam 201 is timed with five questions.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NewExamContentActivity.class).putExtra("ExamId", "201");
        NewExamContentActivity exam = Robolectric.buildActivity(NewExamContentActivity.class, i).setup().get();
        // The clock's first value, "29:59", is the signal that the paper has loaded and the
        // controls can be used.
        waitFor(() -> texts(exam).contains("29:59"));
        TextView total = exam.findViewById(R.id.tv_exam_total);
        View next = exam.findViewById(R.id.btn_exam_next);
        find(exam, "A. 正确").performClick();
        next.performClick();
        find(exam, "C. 30年").performClick();
        next.performClick();
        find(exam, "A. 知情权").performClick();
        // Question 3 is multiple choice, so A and C are both kept. That yields the stored "AC"
        // checked below.
        find(exam, "C. 选择权").performClick();
        exam.findViewById(R.id.btn_exam_previous).performClick();
        // Previous moves back one question, from 3 to "2 / 5"; the two next clicks that follow go
        // to question 4, the essay.
        assertEquals("2 / 5", total.getText().toString());
        next.performClick();
        next.performClick();
        type(exam, "请谈谈你对医患沟通的看法。", "多倾听");
        next.performClick();
        type(exam, "医务人员应当遵守____和诊疗规范。", "法律法规");
        // On the last question the next button's label becomes "交卷", and a click on it opens the
        // submit dialog instead of moving on.
        assertEquals("交卷", ((TextView) next).getText().toString());
        next.performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("是否确认提交考试"));
        confirm(R.id.btn_confim);
        waitFor(() -> Harness.server.data.getAsJsonArray("UserExams").size() == 1);
        assertEquals("60", attempt().get("Score").getAsString());
        // Answers are keyed by question number as a string, and a multiple-choice answer is its
        // letters joined in order.
        assertEquals("AC", attempt().getAsJsonObject("Answers").get("3").getAsString());
        waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您的得分：60分，恭喜您通过考试"));
        // btn_detail on the score dialog starts NewExamResultActivity with the intent built below.
        confirm(R.id.btn_detail);
        NewExamResultActivity result = Robolectric.buildActivity(NewExamResultActivity.class, shadowOf(exam).getNextStartedActivity()).setup().get();
        waitFor(() -> texts(result).contains("答案：A，您的选项：A，您的得分：20;"));
        // The summary agrees with the stored attempt: 3 right out of 5 questions, 60 of 100
        // points.
        assertTrue(texts(result).contains("题目 (共5题；共100分；答对3题，得分60分；）"));
        assertTrue(texts(result).contains("总分：100；合格：60；您的得分：60"));
    }

    @Test
    public void answerCardMovesToAQuestionAndAnUnfinishedPaperIsStored() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NewExamContentActivity.class).putExtra("ExamId", "201");
        NewExamContentActivity exam = Robolectric.buildActivity(NewExamContentActivity.class, i).setup().get();
        waitFor(() -> texts(exam).contains("29:59"));
        find(exam, "A. 正确").performClick();
        // ll_exam_pull opens the answer card as a PopupWindow, which Robolectric reports as the
        // application's latest popup.
        exam.findViewById(R.id.ll_exam_pull).performClick();
        PopupWindow card = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Harness.settle();
        GridView grid = card.getContentView().findViewById(R.id.gv_eaxm_select);
        // The card lists one cell per question, numbered 1 to 5.
        assertEquals("1\n2\n3\n4\n5", texts(grid));
        // Clicking cell index 4 jumps to question 5 and must also dismiss the card.
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        assertEquals("5 / 5", ((TextView) exam.findViewById(R.id.tv_exam_total)).getText().toString());
        assertFalse(card.isShowing());
        exam.findViewById(R.id.btn_exam_next).performClick();
        // Questions 2 to 5 are unanswered, so the submit dialog uses the "试卷未做完" wording.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("试卷未做完，是否确认提交考试"));
        confirm(R.id.btn_confim);
        waitFor(() -> Harness.server.data.getAsJsonArray("UserExams").size() == 1);
        assertEquals("A", attempt().getAsJsonObject("Answers").get("1").getAsString());
        // An unanswered question is still sent, with an empty string rather than a missing key.
        assertEquals("", attempt().getAsJsonObject("Answers").get("3").getAsString());
    }

    @Test
    public void newExamResultHidesRightAnswersWhenTheExamDoesNot() throws Exception {
        // Seeds a finished attempt straight into the server data. JsonParser.parse reads
        // leniently, so the unquoted keys and single quotes are accepted.
        Harness.server.data.getAsJsonArray("UserExams").add(new JsonParser().parse("{DetailId:'1',UserAccount:'zhangsan',ExamId:'202',Score:'50',"
                + "Answers:{'6':'A','7':'A'},Scores:{'6':'50','7':'0'}}"));
        // The result screen takes lower-case "examId" and "detailId", unlike the content screen's
        // "ExamId".
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NewExamResultActivity.class).putExtra("examId", "202").putExtra("detailId", "1");
        NewExamResultActivity result = Robolectric.buildActivity(NewExamResultActivity.class, i).setup().get();
        waitFor(() -> texts(result).contains("处方的有效期一般为："));
        assertTrue(texts(result).contains("总分：100；合格：60；您的得分：50"));
        // Exam 202 does not reveal answers, so no "答案：" line may appear, even though per-question
        // scores are present.
        assertFalse(texts(result).contains("答案："));
    }

    @Test
    public void untimedExamDoesNotSubmitItselfAfterAPause() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NewExamContentActivity.class).putExtra("ExamId", "203");
        ActivityController<NewExamContentActivity> c = Robolectric.buildActivity(NewExamContentActivity.class, i).setup();
        waitFor(() -> texts(c.get()).contains("接触患者前应当洗手。"));
        // A pause and resume is where a countdown could be restarted. Three seconds of looper time
        // afterwards would let a wrongly started timer reach zero and submit.
        c.pause().resume();
        Harness.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Harness.settle();
        assertEquals("无限制", ((TextView) c.get().findViewById(R.id.tv_exam_timeLimit)).getText().toString());
        // Nothing may have been posted, and the clock label must still read "无限制".
        assertEquals(0, Harness.server.data.getAsJsonArray("UserExams").size());
    }

    @Test
    public void classExamsListAndExamTakenOfEachTypeIsScored() throws Exception {
        // Class exams run in ExamContentActivity, started with the intent the class exam list
        // sent.
        ExamContentActivity exam = Robolectric.buildActivity(ExamContentActivity.class, classExam(303, "医疗安全结业考试")).setup().get();
        waitFor(() -> find(exam, "B. 错误") != null);
        find(exam, "B. 错误").performClick();
        // Each question page has its own exam_item_next, so it is reached through page() for the
        // question just answered.
        page(exam, "医疗事故处理应当坚持公开、公平、公正的原则。").findViewById(R.id.exam_item_next).performClick();
        find(exam, "C. 30年").performClick();
        // Three options are ticked on the multiple-choice question. Question 4 is skipped, which
        // is why the dialog below says the paper is unfinished.
        for (String s : new String[]{"A. 知情权", "B. 隐私权", "C. 选择权"}) find(exam, s).performClick();
        type(exam, "医务人员应当遵守____和诊疗规范。", "法律法规");
        page(exam, "医务人员应当遵守____和诊疗规范。").findViewById(R.id.exam_item_next).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("试卷未做完，是否确认提交考试"));
        confirm(R.id.btn_confim);
        // After submitting, the screen starts the result activity once the server answers, so the
        // wait is on that intent rather than on the data.
        waitFor(() -> shadowOf(exam).peekNextStartedActivity() != null);
        assertEquals("60", attempt().get("Score").getAsString());
        ExamResultActivity result = Robolectric.buildActivity(ExamResultActivity.class, shadowOf(exam).getNextStartedActivity()).setup().get();
        // ExamResultActivity formats the score as a float ("60.0") and lists total, right and
        // wrong counts: 5 = 3 + 2.
        assertTrue(texts(result).contains("您的得分:  60.0分\n题目总数：\n5道\n答对题数：\n3道\n答错题数：\n2道"));
    }

    @Test
    public void classExamAnswerTickedThenClearedCountsAsUnanswered() throws Exception {
        ExamContentActivity exam = Robolectric.buildActivity(ExamContentActivity.class, classExam(301, "手卫生随堂测验")).setup().get();
        waitFor(() -> find(exam, "A. 正确") != null);
        find(exam, "A. 正确").performClick();
        // A second click on the same option unticks it. The question then counts as unanswered,
        // and the next dialog uses the unfinished wording.
        find(exam, "A. 正确").performClick();
        page(exam, "接触患者前应当洗手。").findViewById(R.id.exam_item_next).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("试卷未做完，是否确认提交考试"));
    }

    @Test
    public void examResultRetryCountsTheAttemptAndKeepsTheRow() throws Exception {
        ExamContentActivity exam = Robolectric.buildActivity(ExamContentActivity.class, classExam(301, "手卫生随堂测验")).setup().get();
        waitFor(() -> find(exam, "A. 正确") != null);
        View page = page(exam, "接触患者前应当洗手。");
        // The question carries one image, shown as the single child of exam_item_images.
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.exam_item_images)).getChildCount());
        find(exam, "A. 正确").performClick();
        page.findViewById(R.id.exam_item_next).performClick();
        confirm(R.id.btn_confim);
        waitFor(() -> shadowOf(exam).peekNextStartedActivity() != null);
        ExamResultActivity result = Robolectric.buildActivity(ExamResultActivity.class, shadowOf(exam).getNextStartedActivity()).setup().get();
        assertTrue(texts(result).contains("恭喜您!"));
        result.findViewById(R.id.returnExamRat).performClick();
        // The retry dialog reports 0 chances left, yet confirming still starts the exam again, as
        // the intent below shows.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("当前考试剩余0次考试机会，是否继续考试？"));
        confirm(R.id.btn_confim);
        Intent retry = shadowOf(result).getNextStartedActivity();
        // The default of -1 tells a missing "index" extra apart from a real index of 1.
        assertEquals(1, retry.getIntExtra("index", -1));
        ExamContentActivity again = Robolectric.buildActivity(ExamContentActivity.class, retry).setup().get();
        waitFor(() -> find(again, "A. 正确") != null);
    }

    /**
     * Back opens the quit dialog and stops the clock; a pause and resume meanwhile, then 取消: the clock runs on.
     * The dialog opened again and closed with the back key: the clock runs on too.
     */
    static void quitDialogCancelledAfterPause(ActivityController<? extends Activity> c, int back, int clock) throws Exception {
        // The clock and back button ids are parameters because the two exam screens use different
        // ids for them.
        TextView time = c.get().findViewById(clock);
        // A "29:" prefix means the paper has loaded and the countdown is running.
        waitFor(() -> time.getText().toString().startsWith("29:"));
        c.get().findViewById(back).performClick();
        Harness.settle();
        // The pause and resume happen while the quit dialog is open, the case where the stopped
        // clock could be left stopped.
        c.pause().resume();
        confirm(R.id.btn_cancel);
        String shown = time.getText().toString();
        // The text must change after 取消, proving the clock was restarted despite the pause in
        // between.
        waitFor(() -> !shown.equals(time.getText().toString()));
        c.get().findViewById(back).performClick();
        Harness.settle();
        // Snapshot taken while the reopened dialog is showing; the back key then closes the
        // dialog, and the text must move away from this value.
        String stopped = time.getText().toString();
        ShadowDialog.getLatestDialog().onBackPressed();
        waitFor(() -> !stopped.equals(time.getText().toString()));
    }

    @Test
    public void timedExamClockRunsOnAfterQuitDialogIsCancelled() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NewExamContentActivity.class).putExtra("ExamId", "201");
        quitDialogCancelledAfterPause(Robolectric.buildActivity(NewExamContentActivity.class, i).setup(), R.id.rv_exam_BackRat, R.id.tv_exam_timeLimit);
        // The same sequence is run on both exam screens: the new-style exam 201 and the class exam
        // from training 303.
        quitDialogCancelledAfterPause(Robolectric.buildActivity(ExamContentActivity.class, classExam(303, "医疗安全结业考试")).setup(), R.id.examBackRat, R.id.timeLimitTv);
    }

    @Test
    public void examResultWithoutAResultGoesBack() throws Exception {
        // Built with no intent extras, so there is no result to show; the back button must still
        // finish the screen.
        ExamResultActivity result = Robolectric.buildActivity(ExamResultActivity.class).setup().get();
        result.findViewById(R.id.examBackRat).performClick();
        assertTrue(result.isFinishing());
    }

    /** Ten more training courses (twelve in all), and the training screen showing page 1 of them. */
    static RecyclerView trainingPageOne() throws Exception {
        // Server lists are mutable, so the courses added here exist only until the next
        // startServer.
        JsonArray courses = Harness.server.list("Courses");
        for (int n = 0; n < 10; n++) {
            // Copies course index 3 ten times with CourseIds "900" to "909". Each needs a distinct
            // id, and deepCopy keeps the seed entry itself unchanged.
            JsonObject c = courses.get(3).getAsJsonObject().deepCopy();
            c.addProperty("CourseId", "90" + n);
            courses.add(c);
        }
        ExamTrainingActivity a = Robolectric.buildActivity(ExamTrainingActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.courseFragment_rcyView);
        // 11 is the adapter count once page 1 of this data has loaded; later pages raise it to 13.
        waitFor(() -> rv.getAdapter().getItemCount() == 11);
        return rv;
    }

    @Test
    public void trainingPageThatFailedToLoadIsAskedForAgain() throws Exception {
        // Expects 13 items once the failed page has been requested again.
        CoursesTest.failThenLoadNextPage(trainingPageOne(), 13);
    }

    @Test
    public void trainingPageAnsweredAfterASecondLoadMoreIsKept() throws Exception {
        RecyclerView rv = trainingPageOne();
        // The handler map is a private static field of StubServer, so the handlers replaced here
        // persist across tests until restored in finally.
        Map<String, StubServer.Handler> api = ReflectionHelpers.getStaticField(StubServer.class, "API");
        StubServer.Handler list = api.get("mobile/getcourseinfolist");
        CountDownLatch secondDrag = new CountDownLatch(1);
        // A slow network: page 2 is answered only after the second drag's page 3.
        api.put("mobile/getcourseinfolist", (p, u, s) -> {
            // The server answers one request at a time; waiting on it lets page 3 in meanwhile.
            while ("2".equals(p.get("Page")) && secondDrag.getCount() > 0) s.wait(20);
            // Any page other than 2, or page 2 once the latch is released, goes to the original
            // handler unchanged.
            return list.handle(p, u, s);
        });
        try {
            int toasts = ShadowToast.shownToastCount();
            // The first scroll asks for page 2, which is held. The second asks again while that
            // request is still pending.
            CoursesTest.scrollToEnd(rv);
            CoursesTest.scrollToEnd(rv);
            // A new toast shows that the second drag's request was answered before page 2 was
            // released.
            waitFor(() -> ShadowToast.shownToastCount() > toasts);
            secondDrag.countDown();
            // With page 2 released, the list must keep it and reach 13 items rather than dropping
            // the late answer.
            waitFor(() -> rv.getAdapter().getItemCount() == 13);
        } finally {
            // Releasing the latch and restoring the original handler in finally keeps a failed
            // test from leaving the server blocked or the wrapper in the static map.
            secondDrag.countDown();
            api.put("mobile/getcourseinfolist", list);
        }
    }
}
