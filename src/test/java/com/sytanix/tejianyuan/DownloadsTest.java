/*
 * Checks course downloads end to end: starting, pausing and resuming them from the video player,
 * listing courses and nodes, playing a finished node from disk with or without a network, deleting
 * courses, and stopping downloads on logout. setUp logs in zhangsan and dismisses the dialog shown
 * at start. player opens a course from a home grid, while downloads and nodes walk from the Me tab
 * to the download list and to the first course's nodes through AccountsTest.open. Downloaded files
 * live under AppConstants.downrootPath in a folder named after the course.
 */
package com.sytanix.tejianyuan;

import static com.sytanix.tejianyuan.AccountsTest.open;
import static com.sytanix.tejianyuan.Harness.texts;
import static com.sytanix.tejianyuan.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.sytanix.tejianyuan.activity.DownNodeActivity;
import com.sytanix.tejianyuan.activity.DownloadActivity;
import com.sytanix.tejianyuan.activity.PlayVideoActivity;
import com.sytanix.tejianyuan.activity.SetActivity;
import com.sytanix.tejianyuan.ijkplayer.VideoControlView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * The course title, also the name of its folder under the download root, used to check the
     * list and the files on disk.
     */
    private static final String AICC = "药学专业知识精讲";
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Harness.startServer();
        Harness.login("zhangsan");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null); // 版本更新提示 at start: 更新 closes it
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confim).performClick();
    }

    @After
    public void tearDown() throws Exception {
        Harness.awaitRequests(true);
    }

    /** Taps course pos of a home grid and waits until its player has the course details. */
    PlayVideoActivity player(int grid, int pos) throws Exception {
        GridView g = main.findViewById(grid);
        // The item must be in the adapter before performItemClick can start its course.
        waitFor(() -> g.getCount() > pos);
        g.performItemClick(null, pos, 0);
        PlayVideoActivity p = Robolectric.buildActivity(PlayVideoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return p;
    }

    View me(int id) throws Exception {
        main.findViewById(R.id.tab_me).performClick();
        // The Me tab's views are looked up only once the tab is shown.
        waitFor(() -> main.findViewById(id) != null);
        return main.findViewById(id);
    }

    DownloadActivity downloads() throws Exception {
        return open(main, me(R.id.me_download), DownloadActivity.class);
    }

    static View row(Activity a, int list, int pos) {
        return ((RecyclerView) a.findViewById(list)).findViewHolderForAdapterPosition(pos).itemView;
    }

    DownNodeActivity nodes() throws Exception {
        DownloadActivity d = downloads();
        return open(d, row(d, R.id.download_rlv, 0), DownNodeActivity.class);
    }

    @Test
    public void downloadedNodeIsListedAndPlaysOnlineAndOffline() throws Exception {
        player(R.id.exam_courseGv, 0).findViewById(R.id.btn_download).performClick();
        DownNodeActivity nodes = nodes();
        waitFor(() -> texts(nodes).contains("第一讲 药理学\n已完成"));
        assertEquals(View.GONE, nodes.findViewById(R.id.downnode_all).getVisibility());
        // Node 1051 is saved as an mp4 named by its node id; the finished file holds 4096 bytes.
        File file = new File(AppConstants.downrootPath + AICC + "/1051.mp4");
        assertEquals(4096, file.length());
        row(nodes, R.id.downNode_recycleview, 0).performClick();
        Intent play = shadowOf(nodes).getNextStartedActivity();
        // Even with wifi on, the player takes the local file for a downloaded node; the wait
        // allows the path to be set after loading.
        PlayVideoTest.wifi(true);
        VideoControlView online = Robolectric.buildActivity(PlayVideoActivity.class, play).setup().get().findViewById(R.id.common_videoView);
        waitFor(() -> file.getPath().equals(shadowOf(online.videoView).getVideoPath()));
        // With no active network the offline player sets the path during setup, so no wait is
        // needed.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PlayVideoActivity offline = Robolectric.buildActivity(PlayVideoActivity.class, play).setup().get();
        VideoControlView video = offline.findViewById(R.id.common_videoView);
        assertEquals(file.getPath(), shadowOf(video.videoView).getVideoPath());
    }

    @Test
    public void secondTapPausesTheDownloadAndStartAllFinishesIt() throws Exception {
        PlayVideoActivity p = player(R.id.courseGv, 2);
        p.findViewById(R.id.btn_download).performClick();
        // The second tap pauses the download the first one started.
        p.findViewById(R.id.btn_download).performClick();
        DownNodeActivity nodes = nodes();
        assertTrue(texts(nodes), texts(nodes).contains("已暂停") && texts(nodes).contains("全部开始"));
        nodes.findViewById(R.id.downnode_all).performClick();
        waitFor(() -> texts(nodes).contains("已完成"));
        // Start-all hides once nothing is left to start.
        assertEquals(View.GONE, nodes.findViewById(R.id.downnode_all).getVisibility());
    }

    @Test
    public void courseIsDeletedOnlyOnConfirm() throws Exception {
        player(R.id.exam_courseGv, 0).findViewById(R.id.btn_download).performClick();
        DownloadActivity d = downloads();
        // A long press asks to delete; cancel, and back on the dialog, both keep the course.
        row(d, R.id.download_rlv, 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        row(d, R.id.download_rlv, 0).performLongClick();
        ShadowDialog.getLatestDialog().onBackPressed(); // closing by back or a touch outside is a cancel too
        CoursesTest.later();
        d.findViewById(R.id.down_edit).performClick();
        d.findViewById(R.id.download_delete).performClick();
        // Delete with nothing checked opens no dialog, so the latest dialog is the one closed
        // before.
        assertFalse("nothing checked, nothing to confirm", ShadowDialog.getLatestDialog().isShowing());
        // Selects all, leaves and re-enters edit mode, selects all again and deletes; confirming
        // must then remove the course from the list and its folder from disk.
        for (int id : new int[]{R.id.download_allselect, R.id.down_edit, R.id.down_edit, R.id.download_allselect, R.id.download_delete}) {
            d.findViewById(id).performClick();
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confim).performClick();
        Harness.settle();
        assertFalse(texts(downloads()).contains(AICC));
        assertFalse(new File(AppConstants.downrootPath + AICC).exists());
    }

    @Test
    public void returningToDownloadsForgetsTheChoiceOfCoursesNoLongerListed() throws Exception {
        player(R.id.exam_courseGv, 0).findViewById(R.id.btn_download).performClick();
        me(R.id.me_download).performClick();
        ActivityController<DownloadActivity> c = Robolectric.buildActivity(DownloadActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        DownloadActivity d = c.get();
        d.findViewById(R.id.down_edit).performClick();
        CoursesTest.later();
        // Checks the listed course while in edit mode.
        row(d, R.id.download_rlv, 0).performClick();
        c.pause();
        Harness.login("lisi"); // another account, with no downloads
        // On resume the list reloads for lisi, who has no downloads, so the checked course is gone
        // and delete must open no dialog.
        c.resume();
        int shown = ShadowDialog.getShownDialogs().size();
        d.findViewById(R.id.download_delete).performClick();
        assertEquals("nothing checked, nothing to confirm", shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void loggingOutStopsRunningAndQueuedDownloads() throws Exception {
        // A copy of node 1 of course 105 becomes a third node, 1053.
        JsonObject third = Harness.server.find("Courses", "CourseId", "105").getAsJsonArray("NodeList").get(1).getAsJsonObject().deepCopy();
        third.addProperty("NodeId", "1053");
        third.addProperty("NodeName", "第三讲 药物分析");
        Harness.server.find("Courses", "CourseId", "105").getAsJsonArray("NodeList").add(third);
        PlayVideoActivity p = player(R.id.exam_courseGv, 0);
        SetActivity set = open(main, me(R.id.fg_set_rat), SetActivity.class);
        // Logs out from settings while the player stays open; the download tap after it asks to
        // confirm.
        set.findViewById(R.id.item_logout).performClick();
        p.findViewById(R.id.btn_download).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confim).performClick();
        Harness.awaitRequests(false); // the logout's answer resets the user: it comes before the new login
        Harness.login("zhangsan");
        DownNodeActivity nodes = nodes();
        // After logging back in, the third node shows paused with start-all offered, and after
        // settling no node is waiting or downloading.
        assertTrue(texts(nodes), texts(nodes).contains("第三讲 药物分析\n已暂停") && texts(nodes).contains("全部开始"));
        Harness.settle();
        assertFalse(texts(nodes), texts(nodes).contains("等待中") || texts(nodes).contains("下载中"));
    }
}
