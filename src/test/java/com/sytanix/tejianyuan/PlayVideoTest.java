/*
 * Drives the video player screen under Robolectric against the server that Harness starts,
 * checking playback, node switching, trial limits, session loss and comments. In setUp the test
 * user is logged in and the connection is set to Wi-Fi. Each test then opens the player for a
 * course id through open and polls with waitFor, because server answers arrive asynchronously.
 * Assertions read the VideoView's path through its shadow and the user's study row through study,
 * which holds the server's lock as its handlers do. dialogsOf keeps only one activity's dialogs,
 * because players left by earlier tests may still show theirs.
 */
package com.sytanix.tejianyuan;

import static com.sytanix.tejianyuan.CoursesTest.waitText;
import static com.sytanix.tejianyuan.Harness.texts;
import static com.sytanix.tejianyuan.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.VideoView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sytanix.tejianyuan.activity.EnsureOrderActivity;
import com.sytanix.tejianyuan.activity.LoginActivity;
import com.sytanix.tejianyuan.activity.PlayVideoActivity;
import com.sytanix.tejianyuan.bean.User;
import com.sytanix.tejianyuan.widget.MyRatingBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoTest {
    @Before
    public void setUp() throws Exception {
        Harness.startServer();
        Harness.login("zhangsan");
        // Wi-Fi is the default, so only the mobile-data test meets the playback warning.
        wifi(true);
    }

    @After
    public void tearDown() throws Exception {
        Harness.awaitRequests(true);
    }

    /**
     * Replaces the shadow ConnectivityManager's active network with a connected one, of type Wi-Fi
     * when on is true and mobile otherwise.
     */
    static void wifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Puts the course id under the extra CourseId and runs create through resume with setup(). The
     * controller is returned so tests can later pause, resume or destroy the activity.
     */
    static ActivityController<PlayVideoActivity> open(String courseId) {
        return Robolectric.buildActivity(PlayVideoActivity.class, new Intent().putExtra("CourseId", courseId)).setup();
    }

    static VideoView video(PlayVideoActivity a) {
        return a.findViewById(R.id.vcv_video);
    }

    /**
     * Null until the player sets a video, which is why tests wait for a non-null path before
     * acting on playback.
     */
    static String path(PlayVideoActivity a) {
        return shadowOf(video(a)).getVideoPath();
    }

    /** zhangsan's study row of the course on the server, or null. */
    static JsonObject study(String courseId) {
        synchronized (Harness.server) { // the server's handlers change its data under this lock
            // Returns the first matching row of the live list, so repeated calls see what the
            // server has changed since.
            for (JsonElement e : Harness.server.list("UserCourses")) {
                JsonObject o = e.getAsJsonObject();
                if ("zhangsan".equals(o.get("UserAccount").getAsString()) && courseId.equals(o.get("CourseId").getAsString())) return o;
            }
        }
        return null;
    }

    @Test
    public void onMobileDataTheCoursePlaysOnlyAfterTheWarning() throws Exception {
        // Set before open, because the player checks the network while it is being set up.
        wifi(false);
        PlayVideoActivity a = open("101").get();
        waitFor(() -> dialogOf(a) != null);
        AlertDialog warn = dialogOf(a);
        assertEquals("目前网络状态为:数据流量，是否继续播放视频?", shadowOf(warn).getMessage().toString());
        // While the warning is up no video is set, so playback can only start from its positive
        // button.
        assertNull(path(a));
        warn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "https://video-course.example/course/101/index.mp4".equals(path(a)));
        waitText(a, "医疗安全与法律法规", "讲师: 陈教授", "2.0分", "45分钟", "50%", "1人学过");
        // Unlike the unbought course 104 below, this course shows the download button.
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_download).getVisibility());
    }

    @Test
    public void choosingANodePlaysItAndReportsTheTimeOfTheNodeLeft() throws Exception {
        // Course 105 has nodes, and its first node's file (1051) is what plays on opening.
        PlayVideoActivity a = open("105").get();
        waitFor(() -> "https://video-course.example/course/105/1051.mp4".equals(path(a)));
        a.findViewById(R.id.nodeview_column).performClick();
        waitText(a, "第一讲 药理学", "第二讲 药剂学");
        // 90000 ms, which the server must record as "90" for node 1051, so the left node's time is
        // reported in seconds.
        video(a).seekTo(90000);
        ListView nodes = a.findViewById(R.id.node_list);
        // Position 1 is the second node, so its file 1052 replaces 1051 at once, with no wait.
        nodes.performItemClick(nodes.getChildAt(1), 1, 1);
        assertEquals("https://video-course.example/course/105/1052.mp4", path(a));
        // Wait for the left node's own report: another request (a player left by an earlier test too) may make NodeTime first.
        waitFor(() -> study("105") != null && study("105").has("NodeTime") && study("105").getAsJsonObject("NodeTime").has("1051"));
        assertEquals("90", study("105").getAsJsonObject("NodeTime").get("1051").getAsString());
    }

    @Test
    public void finishingANodeMarksItDoneOnTheServerAndOffersTheNext() throws Exception {
        PlayVideoActivity a = open("105").get();
        waitFor(() -> path(a) != null);
        // The shadow VideoView does not play, so the completion listener is called directly, with
        // no MediaPlayer.
        shadowOf(video(a)).getOnCompletionListener().onCompletion(null);
        // The newest dialog of this player is the one offering the next node.
        AlertDialog next = dialogOf(a);
        next.findViewById(R.id.btn_confim).performClick();
        assertEquals("https://video-course.example/course/105/1052.mp4", path(a));
        // With two nodes, finishing one of them gives a browse score of 1/2, that is "50%".
        waitFor(() -> study("105") != null && "50%".equals(study("105").get("BrowseScore").getAsString()));
        assertEquals("C", study("105").getAsJsonObject("NodeStatus").get("1051").getAsString());
    }

    @Test
    public void watchingAVideoToTheEndCompletesTheCourseAndItsCredit() throws Exception {
        PlayVideoActivity a = open("101").get();
        waitFor(() -> path(a) != null);
        // 45 × 60 × 1000 = 2,700,000 ms, the 45 minutes the course lists, so the position is at
        // the end when completion fires.
        video(a).seekTo(45 * 60 * 1000);
        shadowOf(video(a)).getOnCompletionListener().onCompletion(null);
        waitText(a, "100%");
        waitFor(() -> "100%".equals(study("101").get("BrowseScore").getAsString()));
        // Completing the course also adds its credit to the user's record on the server.
        assertEquals("10", Harness.server.find("Users", "UserAccount", "zhangsan").get("RequiredCredit").getAsString());
    }

    @Test
    public void buyingAPaidCourseOpensTheOrder() throws Exception {
        PlayVideoActivity a = open("104").get();
        waitText(a, "执业药师考前辅导", "立即购买");
        a.findViewById(R.id.btn_buy).performClick();
        // Reads the intent the click started, without running the started activity.
        Intent order = shadowOf(a).getNextStartedActivity();
        assertEquals(EnsureOrderActivity.class.getName(), order.getComponent().getClassName());
        // The order screen gets a list of CourseInfo under courseInfos, and its first item is this
        // course.
        assertEquals("104", ((List<com.sytanix.tejianyuan.bean.CourseInfo>) order.getSerializableExtra("courseInfos")).get(0).getCourseId());
    }

    @Test
    public void theTrialOfAnUnboughtCourseHoldsAfterReturningAndOffersNoDownload() throws Exception {
        ActivityController<PlayVideoActivity> c = open("104");
        PlayVideoActivity a = c.get();
        waitFor(() -> path(a) != null);
        assertEquals(View.GONE, a.findViewById(R.id.btn_download).getVisibility());
        // 125 seconds lies past what the trial allows, so the player shows the trial-over dialog.
        video(a).seekTo(125000);
        waitFor(() -> dialogOf(a) != null);
        assertEquals("试看时间已结束，请购买视频", shadowOf(dialogOf(a)).getMessage().toString());
        // Leaving and returning must not lift the trial block: afterwards the play button still
        // does not start the video.
        c.pause().resume();
        a.findViewById(R.id.vcv_play).performClick();
        assertFalse(video(a).isPlaying());
    }

    @Test
    public void theFirstNodeResumesWithoutThePauseTimeOfAnotherCourse() throws Exception {
        ActivityController<PlayVideoActivity> mp4 = open("101");
        waitFor(() -> path(mp4.get()) != null);
        // Leaves course 101 paused at 600000 ms and destroys it, so a pause time from that course
        // has been saved.
        video(mp4.get()).seekTo(600000);
        mp4.pause().stop().destroy();
        ActivityController<PlayVideoActivity> c = open("105");
        waitFor(() -> "https://video-course.example/course/105/1051.mp4".equals(path(c.get())));
        // Pausing and resuming runs the player's resume path; a position of 0 shows that 101's
        // pause time was not applied to 105.
        video(c.get()).pause();
        c.pause().resume();
        assertEquals(0, video(c.get()).getCurrentPosition());
    }

    /** The dialogs shown on the screen a, oldest first (a player of an earlier test may still show its own). */
    static List<AlertDialog> dialogsOf(Activity a) {
        // Walks each shown dialog's context down through ContextWrapper base contexts until it
        // reaches a or a non-wrapper, and matches by identity.
        List<AlertDialog> own = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (c != a && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
            if (c == a && d instanceof AlertDialog) own.add((AlertDialog) d);
        }
        return own;
    }

    static AlertDialog dialogOf(Activity a) {
        List<AlertDialog> own = dialogsOf(a);
        // Newest own dialog, or null when this activity has none.
        return own.isEmpty() ? null : own.get(own.size() - 1);
    }

    @Test
    public void aSessionEndedElsewhereLogsOutToLogin() throws Exception {
        // Emptying the server's tokens ends the session that login created.
        Harness.server.tokens.clear();
        PlayVideoActivity a = open("101").get();
        // The session check pauses the player and shows its dialog; the 401 answers show theirs too.
        waitFor(() -> !ReflectionHelpers.<Boolean>getField(a, "Activity_Survive"));
        // Several dialogs may be up at once, and each is confirmed so the logout goes through.
        for (AlertDialog d : dialogsOf(a)) d.findViewById(R.id.btn_confim).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The logout must clear the login state and finish the player.
        assertTrue(!User.getInstance().isLogin() && a.isFinishing());
    }

    @Test
    public void theLoginCheckGoesOnAfterThePlayerWasPaused() throws Exception {
        ActivityController<PlayVideoActivity> c = open("101");
        waitFor(() -> path(c.get()) != null);
        // Tokens are cleared while paused, so the check has to run again on resume and stop the
        // video.
        c.pause();
        Harness.server.tokens.clear();
        c.resume();
        waitFor(() -> shadowOf(video(c.get())).getCurrentVideoState() == ShadowVideoView.STOP);
    }

    @Test
    public void commentsAreListedAddedWithStarsAndDeleted() throws Exception {
        PlayVideoActivity a = open("101").get();
        a.findViewById(R.id.comment_column).performClick();
        RecyclerView rv = a.findViewById(R.id.evaluate_rv);
        // Three comments are on the server for this course.
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        // Scrolls so the third row is laid out before waitText searches the screen's texts.
        rv.scrollToPosition(2);
        waitText(a, "讲得很清楚");
        ((EditText) a.findViewById(R.id.pvcc_content)).setText("案例很实用");
        ((MyRatingBar) a.findViewById(R.id.pvcc_star)).setRating(4);
        a.findViewById(R.id.pvcc_submit).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 4);
        rv.scrollToPosition(3);
        waitText(a, "案例很实用");
        // The star rating set on MyRatingBar is stored as the comment's Score.
        assertEquals(4, Harness.server.find("CourseComments", "Content", "案例很实用").get("Score").getAsInt());
        // Climbs from the text view to the row that is a direct child of the RecyclerView, and
        // long-presses that row.
        View row = CoursesTest.find(a.getWindow().getDecorView(), "案例很实用");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performLongClick();
        // Confirming the dialog deletes the comment on the server and from the list.
        dialogOf(a).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !texts(a).contains("案例很实用"));
        assertNull(Harness.server.find("CourseComments", "Content", "案例很实用"));
    }
}
