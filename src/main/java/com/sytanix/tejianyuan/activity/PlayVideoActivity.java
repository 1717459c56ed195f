/*
 * Plays one course, either a single Mp4 video or a JYAicc course split into nodes shown in a list,
 * and prefers a downloaded local file over a remote address. onCreate reads the course from the
 * intent, builds the views, starts a Timer with a five-minute reminder task and calls initdata.
 * When online, initdata asks the presenter for course details and playback waits for
 * onCourseDetail, which leads to playVideo; offline it plays the cached course only if a node
 * position came with the intent. Playback positions go to several DAOs and a SharedPreferences
 * file on pause and on node switches, and are read back when playback starts or resumes. A thread
 * polls login status every 30 seconds, and for unbought courses a trial task stops playback after
 * two minutes.
 */
package com.sytanix.tejianyuan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.GTServiceManager;
import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.sytanix.tejianyuan.AppConstants;
import com.sytanix.tejianyuan.ChnnelCallBack;
import com.sytanix.tejianyuan.MyApplication;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.adapter.NodeItemAdapter;
import com.sytanix.tejianyuan.bean.CourseInfo;
import com.sytanix.tejianyuan.bean.NodeBean;
import com.sytanix.tejianyuan.bean.User;
import com.sytanix.tejianyuan.db.DownCourseIndoDao;
import com.sytanix.tejianyuan.db.DownFileDao;
import com.sytanix.tejianyuan.db.DownFinishCourseDao;
import com.sytanix.tejianyuan.db.NodeProgressDao;
import com.sytanix.tejianyuan.db.NodeSaveDao;
import com.sytanix.tejianyuan.db.NstdcProgressDao;
import com.sytanix.tejianyuan.downmanager.DownFileInfo;
import com.sytanix.tejianyuan.downmanager.DownManager;
import com.sytanix.tejianyuan.ijkplayer.VideoControlView;
import com.sytanix.tejianyuan.present.PlayVideoCommentController;
import com.sytanix.tejianyuan.present.PlayVideoPresenter;
import com.sytanix.tejianyuan.utils.DialogShowUtils;
import com.sytanix.tejianyuan.utils.Filehelper;
import com.sytanix.tejianyuan.utils.LogUtils;
import com.sytanix.tejianyuan.utils.NetworkStatus;
import com.sytanix.tejianyuan.utils.ToastUtil;
import com.sytanix.tejianyuan.widget.MyRatingBar;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Serves as its own click listener for the three tab headers and the shop and download buttons,
 * and as the course-detail callback that initdata hands to the presenter.
 */
public class PlayVideoActivity extends Activity implements View.OnClickListener, ChnnelCallBack.CourseDetailCallBack {
    private VideoControlView videoControlView;
    private LinearLayout detail_column;
    private LinearLayout nodeview_column;
    private LinearLayout comment_column;
    private TextView detail_column_tx;
    private TextView nodeview_column_tx;
    private TextView comment_column_tx;
    private TextView courseName;
    private MyRatingBar course_ratingBar;
    private TextView course_score;
    private TextView course_count;
    private TextView teacher;
    private TextView course_classify;
    private TextView course_credit;
    private TextView course_duration;
    private TextView course_progress;
    private TextView course_description;
    private TextView comment_evalute;
    private Button addShoppingCard;
    private Button buyCourse;
    private LinearLayout menu;
    private DownCourseIndoDao downCourseIndoDao;
    private DownFinishCourseDao downFinishDao;
    private LinearLayout layout_detail;
    private LinearLayout layout_nodelv;
    private LinearLayout layout_evaluate;
    private ImageView cursor1;
    private ImageView cursor2;
    private ImageView cursor3;

    private NstdcProgressDao nstdcProgressDao;
    private NodeProgressDao nodeProgressDao;
    private NodeSaveDao nodeSaveDao;

    private DownFileDao downFileDao;
    private DownFinishCourseDao downFinishCourseDao;
    private ListView node_listview;
    private NodeItemAdapter nodeItemAdapter;
    private PlayVideoPresenter playVideoPresenter;
    private String intentCourseId;
    /**
     * Refreshed from the finished-downloads DAO in every onResume; courseDown returns early with a
     * toast while it is true.
     */
    private boolean finishCourse;
    /**
     * One Timer runs both the five-minute reminder and the trial check. It is cancelled and set to
     * null when an Mp4 course completes and in onDestroy.
     */
    private Timer timer;

    /**
     * Held as a field so the button listener created with it can dismiss it.
     */
    AlertDialog reminderDialog;

    /**
     * The message code mP4TimerTask sends to videoHandler; it is the only case videoHandler
     * handles.
     */
    private final int MP4_VIDEO_REMINDE = 2000;
    /**
     * True while the next-node dialog is open; onResume skips seeking and restarting playback
     * while it is set, so the video does not resume behind the dialog.
     */
    boolean nextDialogShow = false;

    /**
     * The reminder task that is currently scheduled. Each restart cancels it and builds a new one,
     * because a cancelled TimerTask cannot be scheduled again.
     */
    private mP4TimerTask mP4TimerTask;
    private String uriHead = "https://video-course.example/";
    /**
     * Null until it is read from the intent, unless a CourseId extra creates a bare one;
     * onCourseDetail replaces it with the full detail from the server.
     */
    private CourseInfo info = null;
    /**
     * Starts as a bean with no node id, so the list's item-click handler ignores taps until
     * playVideo has picked a node.
     */
    private NodeBean node = new NodeBean();
    /**
     * Set by playVideo just before its own click on the list, so the handler plays a node even
     * when it is already the current one; the handler clears it again.
     */
    private boolean auto = false;
    /**
     * Portrait height of the player, measured once on the first switch to landscape and given back
     * to setNormalScreen on return to portrait.
     */
    private int hight = 0;
    /**
     * Index of the playing node in the adapter, or -1 when there is none; Mp4 courses keep -1.
     */
    private int nodePosition = -1;
    /**
     * The NODEPOSITION extra. Any value other than -1 lets initdata play cached info offline, lets
     * courseDown skip its network check, and makes onPause write the node list back to the
     * download record.
     */
    private int intentPosition = -1;
    private List<NodeBean> nodeList = new ArrayList<NodeBean>();
    private boolean showComment = false;

    /**
     * Writes to the VIDEO_PLAY_TIME file under keys built as PAUSE_TIME + course id + "_" +
     * nodePosition, each holding a position in milliseconds.
     */
    SharedPreferences.Editor editor;
    SharedPreferences preference;

    /**
     * Created in playVideo only for InOrder, InShoppingCart and NoBuy courses, and scheduled on
     * the shared timer every five seconds.
     */
    private TryToSeeTask mTryToSeeTask;

    /**
     * Built with the no-argument constructor while onCreate runs on the main thread, so reminder
     * messages from the Timer thread are handled on the UI thread.
     */
    private Handler videoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MP4_VIDEO_REMINDE:
                    // The reminder acts only while the video is playing; if it is paused at the
                    // tick, nothing happens and the repeating task simply fires again five minutes
                    // later.
                    if (videoControlView.videoView.isPlaying()) {
                        // Pausing through the control view's own button keeps its play and pause
                        // icons in step with the video.
                        videoControlView.videoPauseBtn.performClick();
                        // The repeating task is cancelled so that no second reminder fires while
                        // this dialog is waiting.
                        if (mP4TimerTask != null) {
                            mP4TimerTask.cancel();
                            mP4TimerTask = null;
                            LogUtils.e("handleMessage", "mP4TimerTask清空" + mP4TimerTask);

                        }
                        // Not cancelable, so the user must press the button, which both resumes
                        // playback and restarts the reminder.
                        reminderDialog = new AlertDialog.Builder(PlayVideoActivity.this).create();
                        reminderDialog.setCancelable(false);
                        reminderDialog.show();
                        Window window = reminderDialog.getWindow();
                        window.setContentView(R.layout.dialog_playnextnode);
                        Button button = (Button) window.findViewById(R.id.btn_confim);
                        TextView textView = (TextView) window.findViewById(R.id.dialog_content);
                        textView.setText("继续播放");
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                reminderDialog.dismiss();
                                videoControlView.videoPlayImg.performClick();
                                // A new task is needed because the old one was cancelled; 300 *
                                // 1000 = 300000 ms, so the first reminder comes five minutes after
                                // resuming and then every five minutes.
                                mP4TimerTask = new mP4TimerTask();
                                timer.schedule(mP4TimerTask, 300 * 1000, 300 * 1000);
                                LogUtils.e("handleMessage", "继续播放__计时器重开");
                            }
                        });
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for the whole life of this window so that long videos do not let it
        // dim.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮
        setContentView(R.layout.activity_play_video);
        // Registered in an app-wide activity list; onDestroy removes it again.
        MyApplication.activityList.add(this);
        // The info extra can be absent. When a CourseId extra is given, a CourseInfo holding only
        // that id is created if needed, because initview reads info.getCourseId() straight away.
        info = (CourseInfo) getIntent().getSerializableExtra("info");
        intentPosition = getIntent().getIntExtra("NODEPOSITION", -1);
        intentCourseId = getIntent().getStringExtra("CourseId");
        if (!TextUtils.isEmpty(intentCourseId)) {
            if (info == null) {
                info = new CourseInfo();
            }
            info.setCourseId(intentCourseId);
        }

        // Must run before initdata, which sets an adapter and listener on the list view found
        // here.
        initview();
        //定时器

        timer = new Timer();
        mP4TimerTask = new mP4TimerTask();
        // First reminder after 300000 ms (five minutes), then one every five minutes.
        timer.schedule(mP4TimerTask, 300 * 1000, 300 * 1000);
        // After the timer: offline, initdata plays a downloaded node at once.
        initdata();
    }


    /**
     * Binds every view, wires the click handlers and opens the preferences file. The comment
     * controller it creates reads info's course id, so info must be non-null by now.
     */
    private void initview() {
        videoControlView = (VideoControlView) findViewById(R.id.common_videoView);
        detail_column = (LinearLayout) findViewById(R.id.detail_column);
        nodeview_column = (LinearLayout) findViewById(R.id.nodeview_column);
        comment_column = (LinearLayout) findViewById(R.id.comment_column);
        comment_column_tx = (TextView) findViewById(R.id.comment_column_tx);
        nodeview_column_tx = (TextView) findViewById(R.id.nodeview_column_tx);
        detail_column_tx = (TextView) findViewById(R.id.detail_column_tx);
        cursor1 = (ImageView) findViewById(R.id.cursor1);
        cursor2 = (ImageView) findViewById(R.id.cursor2);
        cursor3 = (ImageView) findViewById(R.id.cursor3);
        layout_detail = (LinearLayout) findViewById(R.id.layout_detail);
        layout_nodelv = (LinearLayout) findViewById(R.id.layout_nodelv);
        layout_evaluate = (LinearLayout) findViewById(R.id.layout_evaluate);
        courseName = (TextView) findViewById(R.id.courseName);
        course_ratingBar = (MyRatingBar) findViewById(R.id.course_RatingBar);
        course_score = (TextView) findViewById(R.id.course_score);
        course_count = (TextView) findViewById(R.id.course_count);
        teacher = (TextView) findViewById(R.id.teacher);
        course_classify = (TextView) findViewById(R.id.Course_classify);
        course_credit = (TextView) findViewById(R.id.course_credit);
        course_duration = (TextView) findViewById(R.id.Course_Duration);
        course_progress = (TextView) findViewById(R.id.course_progress);
        course_description = (TextView) findViewById(R.id.course_description);
        addShoppingCard = (Button) findViewById(R.id.btn_shopping_cart);
        buyCourse = (Button) findViewById(R.id.btn_buy);
        node_listview = (ListView) findViewById(R.id.node_list);
        new PlayVideoCommentController(this, findViewById(R.id.layout_evaluate), info.getCourseId());
        detail_column.setOnClickListener(this);
        nodeview_column.setOnClickListener(this);
        comment_column.setOnClickListener(this);
        addShoppingCard.setOnClickListener(this);
        buyCourse.setOnClickListener(this);
        findViewById(R.id.btn_download).setOnClickListener(this);
        preference = getSharedPreferences("VIDEO_PLAY_TIME", MODE_PRIVATE);
        editor = preference.edit();
    }

    /**
     * Creates the DAOs, presenter and node adapter, sets how taps on a node play it and what
     * happens when a video completes, starts the login check, and then either requests course
     * details or plays cached info.
     */
    private void initdata() {
        downCourseIndoDao = new DownCourseIndoDao();
        downFinishDao = new DownFinishCourseDao();
        nstdcProgressDao = new NstdcProgressDao();
        nodeProgressDao = new NodeProgressDao();
        nodeSaveDao = new NodeSaveDao();
        downFileDao = new DownFileDao();
        downFinishCourseDao = new DownFinishCourseDao();
        // The activity goes in as both context and CourseDetailCallBack, so the presenter's detail
        // result comes back through onCourseDetail.
        playVideoPresenter = new PlayVideoPresenter(this, this, nstdcProgressDao, nodeSaveDao);
        nodeItemAdapter = new NodeItemAdapter(this);
        node_listview.setAdapter(nodeItemAdapter);
        node_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A course that is ordered, in the cart or not bought cannot switch nodes; only
                // the node playVideo starts during the trial plays.
                if (info.getShopStatus().equalsIgnoreCase("InOrder") || info.getShopStatus().equalsIgnoreCase("InShoppingCart") || info.getShopStatus().equalsIgnoreCase("NoBuy")) {
                    return;
                }
                // The buffering spinner is shown before the checks below, so it stays visible even
                // when a tap returns early.
                videoControlView.progressBar.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(node.getNodeId())) {
                    return;
                }
                // Tapping the node that is already playing is refused with a toast unless the
                // click comes from playVideo, which sets auto.
                if (node.getNodeId().equals(nodeItemAdapter.getItem(position).getNodeId()) && !auto) {
                    ToastUtil.showToast("该课程已经在播放了！");
                    return;
                }
                auto = false;
                // When leaving a node, its position is saved on a background thread using the old
                // node, before the field is replaced below.
                if (!node.getNodeId().equals(nodeItemAdapter.getItem(position).getNodeId())) {
                    LogUtils.e("nodeid", node.getNodeId() + "--get" + nodeItemAdapter.getItem(position).getNodeId());
                    int currentPosition = videoControlView.videoView.getCurrentPosition();
                    new NodeSave_UploadThread(info.getCourseId(), node, currentPosition).start();
                }
                // Position, selection and node are updated before playNextNode, which reads node's
                // id to build the local path and look up saved progress.
                nodePosition = position;
                nodeItemAdapter.selected(position);
                node = nodeItemAdapter.getItem(position);
                playNextNode(info.getCourseName(), node);
                // Hands the control view the course, presenter and this node so that its own time
                // reports go to the right node.
                videoControlView.setUpdateSigleTime(info, playVideoPresenter, info.getCourseType(), node.getNodeName(), node.getNodeId(), node);
            }
        });
        // The completion listener is set before any video starts, so the first video to finish is
        // already handled.
        init_node_video();

        //检测登录状态
        if (NetworkStatus.getNetWorkStatus(this) > 0 && User.getInstance().getUserName() != null) {
            (loginThread = new CheckLoginThread(this)).start();
        }
        // Online, playback waits for onCourseDetail; offline, only an intent that carried a node
        // position can play from the cached course.
        if (NetworkStatus.getNetWorkStatus(this) > 0) {
            playVideoPresenter.GetCourseDetail(intentCourseId);

        } else {
            if (intentPosition != -1) {
                playVideo(info);
            } else {
                ToastUtil.showToast("网络连接失败.");
            }
        }
    }

    /**
     * Restarts the reminder, opens the node's video from local storage or the network, and seeks
     * to where the node should resume.
     */
    private void playNextNode(String courseName, NodeBean nodeBean) {

        // Cancel and reschedule so that the five-minute reminder counts from the start of this
        // node.
        if (mP4TimerTask != null) {
            mP4TimerTask.cancel();
            mP4TimerTask = null;
        }

        mP4TimerTask = new mP4TimerTask();
        timer.schedule(mP4TimerTask, 300 * 1000, 300 * 1000);
        LogUtils.e("init_node_video", "playNextNode_计时器重开");

        String ext = Filehelper.getInstance().getExtensionName(nodeBean.getMp4());
        // The downloaded file path is downrootPath + course name + "/" + node id + "." +
        // extension; for course A, node n1 and an mp4 extension that gives downrootPath +
        // "A/n1.mp4".
        String path = AppConstants.downrootPath + courseName + "/" + nodeBean.getNodeId() + "." + ext;
        if (Filehelper.getInstance().fileIsExists(path)) {
            videoControlView.start(path);
        } else {
            // A video address that already contains http is used as it is; anything else is
            // treated as relative and prefixed with uriHead.
            if (nodeBean.getMp4().contains("http")) {
                videoControlView.start(nodeBean.getMp4());
            } else {
                videoControlView.start(uriHead + nodeBean.getMp4());
            }
        }
        // Status C marks a completed node: it starts from 0 with free seeking. Otherwise seeking
        // is locked and playback resumes at the later of the server time (seconds to ms) and local
        // progress; time "90" and local 120000 seek to 120000.
        if (nodeBean.getStatus().equals("C")) {
            videoControlView.seekTo(0);
            videoControlView.videoSeekBar.setEnabled(true);
        } else {
            videoControlView.videoSeekBar.setEnabled(false);
            int progress;
            if (nodeBean.getTime() == null || nodeBean.getTime().equals("")) {
                progress = 0;
            } else {
                progress = Integer.parseInt(nodeBean.getTime()) * 1000;
            }
            int nodeProgress = nodeProgressDao.findNodeProgress(info.getCourseId(), nodeBean.getNodeId());
            int seekTime = (nodeProgress > progress) ? nodeProgress : progress;
            videoControlView.seekTo(seekTime);
            Log.e("node进度", "nodeProgress ? seekTime" + nodeProgress + "=" + progress + "progress" + seekTime);

        }
    }

    /**
     * 章节点播放完毕的回调
     */
    public void init_node_video() {
        videoControlView.setVideoCompelteListener(new ChnnelCallBack.VideoCompelteInterface() {
            @Override
            public void VideoCompelteListener() {
                // Unbought courses get no completion handling at all.
                if (info.getShopStatus().equalsIgnoreCase("InOrder") || info.getShopStatus().equalsIgnoreCase("InShoppingCart") || info.getShopStatus().equalsIgnoreCase("NoBuy")) {
                    return;
                }
                // For node courses the finished node is marked C in the list, the reminder stops,
                // and a dialog offers the next node.
                if ("JYAicc".equals(info.getCourseType())) {
                    if (node != null) {
                        node.setStatus("C");
                        nodeItemAdapter.notifyDataSetChanged();
                    }
                    // Set before the dialog appears so that an onResume while it is open does not
                    // restart playback underneath it.
                    nextDialogShow = true;

                    if (mP4TimerTask != null) {
                        mP4TimerTask.cancel();
                        mP4TimerTask = null;
                    }
                    final AlertDialog alertDialog = new AlertDialog.Builder(PlayVideoActivity.this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                    Window window = alertDialog.getWindow();
                    window.setContentView(R.layout.dialog_playnextnode);
                    Button button = (Button) window.findViewById(R.id.btn_confim);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                            nextDialogShow = false;
                            // Advances only when a node is selected and it is not the last one; at
                            // the last node the button just closes the dialog.
                            if ((nodePosition != -1) && (nodePosition + 1 < nodeItemAdapter.getCount())) {
                                nodePosition++;
                                videoControlView.progressBar.setVisibility(View.VISIBLE);
                                Toast.makeText(PlayVideoActivity.this, "正在准备下一个章节", Toast.LENGTH_SHORT).show();
                                // Goes through the list's click handler so the usual save, select
                                // and playNextNode path runs for the next node, which restarts the
                                // reminder too.
                                node_listview.performItemClick(node_listview.getChildAt(nodePosition), nodePosition, node_listview.getItemIdAtPosition(nodePosition));
                                videoControlView.startPlayVideo();
                            }
                        }
                    });
                }
                // When a single Mp4 course ends it shows 100%, unlocks seeking, uploads the final
                // position as HHmmss, and stops the Timer and its reminder for good.
                if ("Mp4".equals(info.getCourseType())) {
                    course_progress.setText("100%");
                    videoControlView.videoSeekBar.setEnabled(true);
                    int currentPosition = videoControlView.videoView.getCurrentPosition();
                    String time = getVideoTime(currentPosition);
                    if (!(info.getShopStatus().equalsIgnoreCase("InOrder") || info.getShopStatus().equalsIgnoreCase("InShoppingCart") || info.getShopStatus().equalsIgnoreCase("NoBuy"))) {
                        playVideoPresenter.uploadTimeNode(time, info.getCourseId(), currentPosition);

                    }
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                        timer = null;
                    }
                    if (mP4TimerTask != null) {
                        mP4TimerTask.cancel();
                        mP4TimerTask = null;
                    }
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Each tab case colours one header with the primary colour, shows its layout and
            // cursor, and hides the other two.
            case R.id.detail_column:
                showComment = false;
                detail_column_tx.setTextColor(getResources().getColor(R.color.colorPrimary));
                comment_column_tx.setTextColor(getResources().getColor(R.color.black));
                nodeview_column_tx.setTextColor(getResources().getColor(R.color.black));
                layout_detail.setVisibility(View.VISIBLE);
                layout_nodelv.setVisibility(View.GONE);
                layout_evaluate.setVisibility(View.GONE);
                cursor1.setVisibility(View.VISIBLE);
                cursor2.setVisibility(View.GONE);
                cursor3.setVisibility(View.GONE);
                break;
            case R.id.nodeview_column:
                showComment = false;
                nodeview_column_tx.setTextColor(getResources().getColor(R.color.colorPrimary));
                comment_column_tx.setTextColor(getResources().getColor(R.color.black));
                detail_column_tx.setTextColor(getResources().getColor(R.color.black));
                layout_nodelv.setVisibility(View.VISIBLE);
                layout_detail.setVisibility(View.GONE);
                layout_evaluate.setVisibility(View.GONE);
                cursor1.setVisibility(View.GONE);
                cursor3.setVisibility(View.GONE);
                cursor2.setVisibility(View.VISIBLE);
                break;
            case R.id.comment_column:
                showComment = true;
                comment_column_tx.setTextColor(getResources().getColor(R.color.colorPrimary));
                nodeview_column_tx.setTextColor(getResources().getColor(R.color.black));
                detail_column_tx.setTextColor(getResources().getColor(R.color.black));
                layout_evaluate.setVisibility(View.VISIBLE);
                layout_detail.setVisibility(View.GONE);
                layout_nodelv.setVisibility(View.GONE);
                cursor1.setVisibility(View.GONE);
                cursor3.setVisibility(View.VISIBLE);
                cursor2.setVisibility(View.GONE);
                break;
            case R.id.btn_download:
                courseDown();
                break;
            case R.id.btn_shopping_cart:
                showEnsureDialog();
                break;
            case R.id.btn_buy:
                // The buy button sends a one-item list holding this course to EnsureOrderActivity
                // as a Serializable extra.
                Intent intent = new Intent(this, EnsureOrderActivity.class);
                List<CourseInfo> courseInfos = new ArrayList();
                courseInfos.add(this.info);
                intent.putExtra("courseInfos", (Serializable) courseInfos);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    /**
     * 播放视频
     *
     * @param info
     */
    public void playVideo(CourseInfo info) {
        // The average score must be a numeric string, because Float.parseFloat throws on null or
        // on any other text.
        float score = Float.parseFloat(info.getAvgScore());
        course_score.setText(info.getAvgScore() + "分");
        course_ratingBar.setStar(score);
        course_count.setText(info.getUserCount() + "人学过");
        course_classify.setText(info.getChannelName());
        course_description.setText(info.getDescription());
        // The shop status sets the buttons and the trial. Free/HasBuy shows neither shop button,
        // only download, and has no trial. InOrder/InShoppingCart shows only buy, and NoBuy shows
        // both; these two get the two-minute trial.
        if (info.getShopStatus().equalsIgnoreCase("Free") || info.getShopStatus().equalsIgnoreCase("HasBuy")) {
            findViewById(R.id.btn_download).setVisibility(View.VISIBLE);
            addShoppingCard.setVisibility(View.GONE);
            buyCourse.setVisibility(View.GONE);
        } else if (info.getShopStatus().equalsIgnoreCase("InOrder")
                || info.getShopStatus().equalsIgnoreCase("InShoppingCart")) {
            addShoppingCard.setVisibility(View.GONE);
            buyCourse.setVisibility(View.VISIBLE);
            mTryToSeeTask = new TryToSeeTask();
        } else if (info.getShopStatus().equalsIgnoreCase("NoBuy")) {
            addShoppingCard.setVisibility(View.VISIBLE);
            buyCourse.setVisibility(View.VISIBLE);
            mTryToSeeTask = new TryToSeeTask();
        }
        courseName.setText(info.getCourseName());
        teacher.setText("讲师: " + info.getTeacherName());
        // Credit is always shown with a decimal part: "3" becomes "3.0分", while "2.5" stays
        // "2.5分".
        if (info.getCredit().contains(".")) {
            course_credit.setText(info.getCredit() + "分");
        } else {
            course_credit.setText(info.getCredit() + ".0分");
        }

        course_duration.setText(info.getDuration() + "分钟");
        course_progress.setText(info.getBrowseScore());
        videoControlView.videoControl_title.setText(info.getCourseName());
        if ("Mp4".equals(info.getCourseType())) {
            nodeview_column.setVisibility(View.GONE);
            String ext = Filehelper.getInstance().getExtensionName(info.getOnlineUrl());
            // The downloaded single video lives at downrootPath + course name + "/" + course name
            // + "." + extension.
            String mp4 = AppConstants.downrootPath + info.getCourseName() + "/" + info.getCourseName() + "." + ext;
            if (Filehelper.getInstance().fileIsExists(mp4)) {
                videoControlView.start(mp4);
            } else {
                if (info.getOnlineUrl().startsWith("http")) {
                    videoControlView.start(info.getOnlineUrl());
                } else {
                    videoControlView.start(uriHead + info.getOnlineUrl());

                }
            }
            // Resumes at the later of local progress (ms) and the server's last location (seconds
            // x 1000); last location "30" with local 45000 seeks to 45000, and with neither the
            // seek is 0 because 0 beats -1.
            int progress = nstdcProgressDao.findProgress(info.getCourseId());
            int seekTime = 0;
            if (TextUtils.isEmpty(info.getLastLocation()) || "".equals(info.getLastLocation())) {
                seekTime = 0;
            } else {
                seekTime = Integer.parseInt(info.getLastLocation()) * 1000;
            }

            seekTime = (seekTime > progress) ? seekTime : progress;
            Log.e("单视频续播", "progress" + progress + "--mp4Location" + seekTime);
            videoControlView.videoView.seekTo(seekTime);
            // Seeking is unlocked only when the browse score text contains 100, meaning the course
            // has been watched through.
            if (info.getBrowseScore() != null && info.getBrowseScore().contains("100")) {
                videoControlView.videoSeekBar.setEnabled(true);
            } else {
                videoControlView.videoSeekBar.setEnabled(false);
            }
            // For single videos the control view gets the course name and id in place of a node,
            // and a null node.
            videoControlView.setUpdateSigleTime(info, playVideoPresenter, info.getCourseType(), info.getCourseName(), info.getCourseId() + "", null);
        } else if ("JYAicc".equals(info.getCourseType())) {
            // Offline, the node list comes from the cached info, and the position comes from the
            // intent or the DAO's saved position; with neither, nodePosition stays -1.
            if (NetworkStatus.getNetWorkStatus(this) < 0) {
                nodeList = info.getNodeList();
                nodeItemAdapter.setData(nodeList);
                if (intentPosition != -1) {
                    node = nodeList.get(intentPosition);
                    nodePosition = intentPosition;
                } else {
                    int position = nodeSaveDao.findPosition(info.getCourseId());
                    if (position != -1) {
                        node = nodeList.get(position);
                        nodePosition = position;
                    }
                }
            } else {
                // Online without an intent position, it picks the node whose id equals the
                // server's last node id, or the first node when that id is null; if no node
                // matches, node and nodePosition are left as they were.
                if (intentPosition == -1) {
                    for (int i = 0; i < nodeList.size(); i++) {
                        if (info.getLastNodeId() == null) {
                            node = nodeList.get(0);
                            nodePosition = 0;
                            break;
                        }
                        if (info.getLastNodeId().equals(nodeList.get(i).getNodeId())) {
                            node = nodeList.get(i);
                            nodePosition = i;
                            break;
                        }
                    }
                } else {
                    node = nodeList.get(intentPosition);
                    nodePosition = intentPosition;
                }
                LogUtils.e("onCourseDetail", node.toString() + "nodePosition" + nodePosition);
            }
            // auto makes the click below go through even when the chosen node is already the
            // current one.
            auto = true;
            node_listview.performItemClick(node_listview.getChildAt(nodePosition), nodePosition, node_listview.getItemIdAtPosition(nodePosition));
        } else {
            ToastUtil.showToast("视频类型不正确");
        }

        // The trial check runs at once and then every five seconds on the shared timer.
        if (mTryToSeeTask != null) {
            timer.schedule(mTryToSeeTask, 0, 5 * 1000);
        }
    }

    //已经看到的时间
    private String getVideoTime(int pauseTime) {
        // Subtracting the default zone's raw offset lets the zone-bound formatter print elapsed
        // time; 3725000 ms prints "01:02:05" and returns "010205".
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        int time = pauseTime - TimeZone.getDefault().getRawOffset();
        String hms = formatter.format(time);
        String uptime = hms.replace(":", "").replace(" ", "");
        LogUtils.e("uptime", "ms==" + pauseTime + " hms==" + hms + "uptime==" + uptime);
        return uptime;
    }

    /**
     * 继续播放
     */
    @Override
    protected void onResume() {
        super.onResume();
        // onPause ends the login check; it starts again when the screen comes back.
        if (!Activity_Survive && loginThread != null) {
            Activity_Survive = true;
            (loginThread = new CheckLoginThread(this)).start();
        }
        // Reloaded each time so that courseDown sees downloads that finished while this screen was
        // away.
        finishCourse = downFinishCourseDao.findFinishCourse(info.getCourseId());

        // Skipped while the next-node dialog is open, so playback stays paused until the user
        // picks the next node.
        if (nextDialogShow == false) {
            if ("Mp4".equals(info.getCourseType())) {
                int progress = nstdcProgressDao.findProgress(info.getCourseId());
                // The DAO returns -1 when nothing is stored, and that is read as 0.
                progress = (progress == -1) ? 0 : progress;
                videoControlView.seekTo(progress);
            } else if ("JYAicc".equals(info.getCourseType()) && node != null) {

                if (node.getNodeId() != null) {

                    int nodeProgress = nodeProgressDao.findNodeProgress(info.getCourseId(), node.getNodeId());
                    nodeProgress = (nodeProgress == -1) ? 0 : nodeProgress;
                    videoControlView.seekTo(nodeProgress);
                }
            }

            // For the node at position 0, the PAUSE_TIME this course's node saved in onPause
            // overrides the stored progress. Mp4 courses keep nodePosition at -1 and skip this.
            if (nodePosition == 0) {
                int pause_time = preference.getInt("PAUSE_TIME" + info.getCourseId() + "_" + nodePosition, 0);
                Log.e("restart_play_time", pause_time + "    ");
                videoControlView.seekTo(pause_time);
            }

            // Shows the buffering indicators and starts playback again through both the video view
            // and the control view.
            videoControlView.progressBar.setVisibility(View.VISIBLE);
            videoControlView.buffer_speed.setVisibility(View.VISIBLE);
            videoControlView.videoView.start();
            videoControlView.startPlayVideo();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag ends the login poll loop; onResume starts a new thread.
        Activity_Survive = false;
        if (info == null) {
            return;
        }
        // The position is read before the pause or stop below, because stopping playback resets
        // it.
        int currentPosition = videoControlView.videoView.getCurrentPosition();
        if (videoControlView.videoView.isPlaying()) {
            // PAUSE_TIME is saved only when the video was playing; a paused or idle video is
            // stopped instead.
            editor.putInt("PAUSE_TIME" + info.getCourseId() + "_" + nodePosition, currentPosition);
            editor.commit();
            videoControlView.videoView.pause();
        } else {
            videoControlView.videoView.stopPlayback();
        }
        // Guests save nothing more, and unbought courses save no progress.
        if (TextUtils.isEmpty(User.getInstance().getUserName())) {
            return;
        }
        if (info.getShopStatus().equalsIgnoreCase("InOrder") || info.getShopStatus().equalsIgnoreCase("InShoppingCart") || info.getShopStatus().equalsIgnoreCase("NoBuy")) {
            return;
        }
        // For node courses the local record is overwritten with the current position, not the
        // larger of the two as in NodeSave_UploadThread, and then posted to the server.
        if (nodeItemAdapter.getNodeList() != null && nodeItemAdapter.getNodeList().size() > 0) {
            int nodeProgress = nodeProgressDao.findNodeProgress(info.getCourseId(), node.getNodeId());
            if (nodeProgress != -1) {
                nodeProgressDao.updateNodeProgress(info.getCourseId(), node.getNodeId(), currentPosition);
            } else {
                nodeProgressDao.addNodeProgress(User.getInstance().getUserName(), info.getCourseId(), node.getNodeId(), currentPosition);
            }
            playVideoPresenter.postUserStudyData(info.getCourseId(), node, currentPosition, nodePosition);
        }
        if ("Mp4".equals(info.getCourseType())) {
            if (info.getShopStatus().equalsIgnoreCase("InOrder") || info.getShopStatus().equalsIgnoreCase("InShoppingCart") || info.getShopStatus().equalsIgnoreCase("NoBuy")) {
                return;
            }
            String time = getVideoTime(currentPosition);
            if (!(info.getShopStatus().equalsIgnoreCase("InOrder") || info.getShopStatus().equalsIgnoreCase("InShoppingCart") || info.getShopStatus().equalsIgnoreCase("NoBuy"))) {
                playVideoPresenter.uploadTimeNode(time, info.getCourseId(), currentPosition);
            }
        }
        // A node course opened with a node position writes the adapter's node list, with the C
        // statuses set during this visit, back into its download record for later offline use.
        if (intentPosition != -1 && "JYAicc".equals(info.getCourseType())) {
            info.setNodeList(nodeItemAdapter.getNodeList());
            downCourseIndoDao.updateDownCoureseInfo(info.getCourseId(), info);
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the login poll before the timer and reminder are torn down.
        Activity_Survive = false;
        videoControlView.videoView.stopPlayback();
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (mP4TimerTask != null) {
            mP4TimerTask.cancel();
            mP4TimerTask = null;
        }


        MyApplication.activityList.remove(this);
    }

    /**
     * Landscape saves the portrait height once, before fullscreen enlarges the view, then goes
     * fullscreen; portrait leaves fullscreen and restores that height.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (hight == 0) {
                hight = videoControlView.getMeasuredHeight();
            }
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            videoControlView.setFullScreen();
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            videoControlView.setNormalScreen(hight);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in landscape only rotates to portrait; in portrait it finishes the activity. The
        // key is reported as not handled either way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Configuration mConfiguration = this.getResources().getConfiguration();
            int ori = mConfiguration.orientation;
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
                //结束当前activity
                finish();
            }
            return false;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    //下载
    private void courseDown() {
        // Even node courses need a non-empty online URL before anything downloads.
        if (info == null || info.getOnlineUrl() == null || info.getOnlineUrl().equals("")) {
            ToastUtil.showToast("下载链接异常");
            return;
        }
        // Without an intent node position, a download needs a working connection.
        if (intentPosition == -1) {
            if (NetworkStatus.getNetWorkStatus(this) < 0) {
                ToastUtil.showToast("网络连接失败.");
                return;
            }
        }

        if (finishCourse) {
            ToastUtil.showToast("已经下载完成!");
            return;
        }
        if ("Mp4".equals(info.getCourseType())) {
            String ext = Filehelper.getInstance().getExtensionName(info.getOnlineUrl());
            String videoUrl = info.getOnlineUrl().startsWith("http") ? info.getOnlineUrl() : "https://video-course.example/" + info.getOnlineUrl();
            // With no stored course record, a new download starts and the course is saved with its
            // file list; otherwise the existing download is toggled.
            if (downCourseIndoDao.findCourseInfo(info.getCourseId()) == null) {

                List<DownFileInfo> downFileInfos = new ArrayList<>();
                DownFileInfo downFileInfo = new DownFileInfo(info.getCourseName(), null, videoUrl);
                downFileInfo.setState(2);
                DownManager.getInstance().download(downFileInfo);
                info.setExtensionName(ext);
                downFileInfos.add(downFileInfo);
                ToastUtil.showToast("正在下载.....");
                downCourseIndoDao.insertDownCoureseInfo(User.getInstance().getUserName(), info.getCourseId(), info, downFileInfos);
            } else {
                ToastUtil.showToast("继续下载");
                // The record is looked up by the course name twice over, the same key
                // getDownlaodProgress uses in downMap for single videos.
                DownFileInfo down = downFileDao.findDownFileInfo(info.getCourseName() + info.getCourseName());
                if (down != null) {
                    // State 1 pauses the download; any other state starts it again.
                    if (down.getState() != 1) {
                        DownManager.getInstance().download(down);
                    } else {
                        DownManager.getInstance().pause(down);
                    }
                } else {
                    DownFileInfo downFileInfo = new DownFileInfo(info.getCourseName(), null, videoUrl);
                    downFileInfo.setState(2);
                    DownManager.getInstance().download(downFileInfo);
                }
            }
        } else if ("JYAicc".equals(info.getCourseType())) {
            // Every node is queued each time, but the course record is inserted only when none
            // exists; the extension of the first node is stored for the whole course.
            info.setNodeList(nodeList);
            if (nodeList.size() <= 0) {
                return;
            }
            String ext = Filehelper.getInstance().getExtensionName(nodeList.get(0).getMp4());
            info.setExtensionName(ext);
            ToastUtil.showToast("继续下载.....");
            List<DownFileInfo> downFileInfos = new ArrayList<>();
            for (int i = 0; i < nodeList.size(); i++) {
                NodeBean nodeBean = nodeList.get(i);
                String mp4 = nodeBean.getMp4().startsWith("http") ? nodeBean.getMp4() : "https://video-course.example/" + nodeBean.getMp4();
                DownFileInfo userDownItemInfo = new DownFileInfo(info.getCourseName(), nodeBean, mp4);
                userDownItemInfo.setState(2);
                downFileInfos.add(userDownItemInfo);
                DownManager.getInstance().download(userDownItemInfo);
            }
            if (downCourseIndoDao.findCourseInfo(info.getCourseId()) == null) {
                downCourseIndoDao.insertDownCoureseInfo(User.getInstance().getUserName(), info.getCourseId(), info, downFileInfos);
            }
        } else {
            ToastUtil.showToast("视频类型不正确");
        }
    }

    /**
     * 获取课程详情
     */

    @Override
    public void onCourseDetail(CourseInfo courseInfo) {
        // Replaces info with the server copy and loads node courses into the adapter before
        // playing anything.
        if (courseInfo != null) {
            info = courseInfo;
            if ("JYAicc".equals(courseInfo.getCourseType())) {
                nodeList = courseInfo.getNodeList();
                nodeItemAdapter.setData(nodeList);
            }
            // On any connected status other than 2, the user is asked before playback starts;
            // status 2 plays at once.
            if ((NetworkStatus.getNetWorkStatus(this) > 0) && (NetworkStatus.getNetWorkStatus(this) != 2)) {

                NoWifiAlert(this);
            } else {
                playVideo(courseInfo);
            }
        } else {
            ToastUtil.showToast("获取课程信息失败");
        }
    }

    public void NoWifiAlert(Context con) {
        new AlertDialog.Builder(con).setTitle("警告").setIcon(android.R.drawable.ic_dialog_alert).setMessage("目前网络状态为:数据流量，是否继续播放视频?").setCancelable(false).setPositiveButton("继续播放", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Plays the info field, which onCourseDetail has already replaced with the server
                // copy.
                playVideo(info);
                dialog.dismiss();
            }
        }).setNegativeButton("暂不播放", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).show();

    }

    public void showDialog() {
        // Playback stops before the dialog. Its button cancels every download in the app map,
        // resets the user, opens LoginActivity and finishes this screen.
        videoControlView.videoView.stopPlayback();
        AlertDialog alertDialog = new AlertDialog.Builder(PlayVideoActivity.this).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_401);
        Button button = (Button) window.findViewById(R.id.btn_confim);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                for (org.xutils.common.Callback.Cancelable downLoadInfo : MyApplication.downloadInfoMap.values()) {
                    if (downLoadInfo != null) {
                        downLoadInfo.cancel();
                    }
                }
                Intent intent = new Intent(PlayVideoActivity.this, LoginActivity.class);
                User.getInstance().reset();
                startActivity(intent);
                finish();
            }
        });
    }

    //获取下载进度
    private int getDownlaodProgress() {
        // A single video reports the progress of its downMap entry, or 0. A node course averages
        // over all of its files, with missing entries counting 0; two of three files at 50 and 100
        // give (50 + 100) / 3 = 50.
        int progress = 0;
        float personalProgress = 0;
        if ("Mp4".equals(info.getCourseType())) {
            DownFileInfo downFileInfo = MyApplication.downMap.get(info.getCourseName() + info.getCourseName());
            if (downFileInfo != null) {
                progress = (int) downFileInfo.getProgress();
            } else {
                progress = 0;
            }
        } else if ("JYAicc".equals(info.getCourseType())) {
            List<DownFileInfo> list = downCourseIndoDao.findCourseInfoList(info.getCourseId());
            for (int i = 0; i < list.size(); i++) {
                DownFileInfo downFileInfo = list.get(i);
                DownFileInfo down = MyApplication.downMap.get(downFileInfo.getCourseName() + downFileInfo.getDownName());
                if (down != null) {
                    personalProgress = personalProgress + down.getProgress() * 1f / list.size();
                }
            }
            progress = (int) personalProgress;
            LogUtils.e("多视频进度", personalProgress + "");
        }
        return progress;
    }


    //下载状态
    private int getDownLoadStatus() {
        // Returns 2 by default. Single video: its downMap state, or 0 when absent. Node course: 0
        // if any file is absent, 1 as soon as a file with state 1 appears, 4 only when every file
        // is 4, else 2; states 4, 4, 2 sum to 8, not 12, so the result is 2.
        int downState = 2;
        if ("Mp4".equals(info.getCourseType())) {
            DownFileInfo downFileInfo = MyApplication.downMap.get(info.getCourseName() + info.getCourseName());
            if (downFileInfo != null) {
                downState = downFileInfo.getState();
            } else {
                downState = 0;
            }
        } else if ("JYAicc".equals(info.getCourseType())) {
            List<DownFileInfo> list = downCourseIndoDao.findCourseInfoList(info.getCourseId());
            if (list != null) {

                int sum = 0;
                for (int i = 0; i < list.size(); i++) {
                    DownFileInfo downFileInfo = list.get(i);
                    DownFileInfo down = MyApplication.downMap.get(downFileInfo.getCourseName() + downFileInfo.getDownName());
                    if (down == null) {
                        return 0;
                    }
                    int downStatus = down.getState();
                    if (downStatus == 1) {
                        return 1;
                    } else if (downStatus == 4) {
                        sum = sum + 4;
                    }
                }
                // The sum != 0 check makes an empty list report 2 rather than 4.
                if (sum != 0 && sum == list.size() * 4) {
                    downState = 4;
                } else {
                    downState = 2;
                }
            } else {//按本地文件数判断是否已下完
                // With no stored file list, the course counts as complete when the number of files
                // with the video's extension in its folder equals the node count.
                if (nodeList.size() == 0) {
                    return 0;
                }
                String courseDownloadPath = AppConstants.downrootPath + "/" + info.getCourseName();
                String ext = Filehelper.getInstance().getExtensionName(info.getOnlineUrl());
                if (Filehelper.getInstance().GetMp4Num(courseDownloadPath, ext) == nodeList.size()) {
                    downState = 4;
                } else {
                    downState = 2;
                }
            }

        }
        return downState;
    }

    //弹出添加到购物车显示
    public void showEnsureDialog() {
        // Reuses the clear-cache dialog layout with new title, text and button labels; only the
        // confirm button sends the cart request.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_clearcache);
        TextView title = (TextView) window.findViewById(R.id.dialog_title);
        TextView content = (TextView) window.findViewById(R.id.dialog_text);
        title.setText("温馨提示");
        title.setTextSize(14);
        content.setText("是否添加到购物车");
        Button cancel_btn = (Button) window.findViewById(R.id.btn_cancel);
        Button confim_btn = (Button) window.findViewById(R.id.btn_confim);
        cancel_btn.setText("再看看");
        cancel_btn.setTextColor(getResources().getColor(R.color.text_red));
        confim_btn.setText("添加");
        confim_btn.setTextColor(getResources().getColor(R.color.text_red));
        confim_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                addToShoppingCard();
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    //添加到购物车请求
    private void addToShoppingCard() {
        // Posts the course id as ids, with the user's sign as the ASPXAUTH header, and reports the
        // result by toast.
        Map<String, String> map = new HashMap<>();
        map.put("ids", info.getCourseId());
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");
        OkHttpUtil.Builder().build(PlayVideoActivity.this)
                .doPostAsync(HttpInfo.Builder().setUrl("https://video-course.example/api/AppShop/AddToCart")
                        .addHeads(heads).addParams(map).build(), new Callback() {

                    @Override
                    public void onSuccess(HttpInfo info) throws Exception {
                        // Inside this callback info is the HTTP result, not the course field. Type
                        // 401 opens the login-out dialog; otherwise IsSuccess of true or false
                        // shows the server message, and any other value shows nothing.
                        JSONObject jsonObject = new JSONObject(info.getRetDetail());
                        String errorcode = jsonObject.optString("Type");
                        if ("401".equals(errorcode)) {
                            DialogShowUtils.showLoginOutDialog(PlayVideoActivity.this);
                            return;
                        }
                        String issuccess = jsonObject.optString("IsSuccess");
                        if (issuccess.equalsIgnoreCase("true")) {
                            ToastUtil.showToast(jsonObject.optString("Message"));
                        } else if (issuccess.equalsIgnoreCase("false")) {
                            ToastUtil.showToast(jsonObject.optString("Message"));
                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        ToastUtil.showToast("加入购物车失败 " + info.getRequestType());

                    }
                });
    }

    //保存当前进度到数据库中及上传服务器
    private class NodeSave_UploadThread extends Thread {
        /**
         * Takes the node and position when it is built, because the click handler replaces node
         * right after starting the thread.
         */
        String CourseId;
        NodeBean node;
        int currentPosition;

        public NodeSave_UploadThread(String courseId, NodeBean nodeBean, int currentTime) {
            this.CourseId = courseId;
            this.node = nodeBean;
            this.currentPosition = currentTime;
        }

        @Override
        public void run() {
            int nodeProgress = nodeProgressDao.findNodeProgress(info.getCourseId(), node.getNodeId());
            if (nodeProgress != -1) {
                // Keeps the larger of the stored and the current position, so leaving a node early
                // never lowers its saved progress.
                int nodeCurt = nodeProgress > currentPosition ? nodeProgress : currentPosition;
                nodeProgressDao.updateNodeProgress(info.getCourseId(), node.getNodeId(), nodeCurt);
            } else {
                nodeProgressDao.addNodeProgress(User.getInstance().getUserName(), info.getCourseId(), node.getNodeId(), currentPosition);
            }
            playVideoPresenter.postUserStudyData(CourseId, node, currentPosition, nodePosition);
        }
    }


    //    定时器任务
    class mP4TimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread, so it only posts a message; the pause and the dialog
            // happen in videoHandler on the UI thread.
            videoHandler.sendEmptyMessage(MP4_VIDEO_REMINDE);

        }
    }

    //试看任务
    class TryToSeeTask extends TimerTask {
        @Override
        public void run() {
            boolean[] isShowed = new boolean[]{false};
            int currentPosition = videoControlView.videoView.getCurrentPosition();
            // 2 * 60 * 1000 = 120000 ms, a two-minute trial. Past that, the UI thread shows a
            // notice, saves and pauses through onPause, locks the start button and cancels this
            // task.
            if (currentPosition >= 2 * 60 * 1000) {
                PlayVideoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isShowed[0]) {
                            new AlertDialog.Builder(PlayVideoActivity.this).setTitle("提醒").setIcon(android.R.drawable.ic_dialog_alert).setMessage("试看时间已结束，请购买视频").show();
                        }
                        onPause();
                        videoControlView.setStartCanNotClick();
                        if (mTryToSeeTask != null) {
                            mTryToSeeTask.cancel();
                            mTryToSeeTask = null;
                        }
                    }
                });
            }
        }
    }


    //每30秒检测一次登录状态，账号离线时暂停播放并提示重新登录
    private boolean Activity_Survive = true;
    /**
     * Holds the newest poll thread; an older thread leaves its loop and skips the dialog once this
     * field points elsewhere.
     */
    private CheckLoginThread loginThread;

    class CheckLoginThread extends Thread {
        private Context context;
        private Handler handler;

        public CheckLoginThread(Context context) {
            this.context = context;
            // The Handler takes the looper of the thread that builds it, the UI thread in initdata
            // and onResume, so the final runnable runs there.
            handler = new Handler();
        }

        public void run() {
            // Polls every 30 seconds until the server answers offline, the activity pauses or is
            // destroyed, or a newer thread replaces this one; an interrupt only ends the current
            // sleep.
            while (Activity_Survive && loginThread == this) {
                try {
                    String result = playVideoPresenter.CheckLoginStatus();
                    if (result != null && "offline".equals(result)) {
                        break;
                    }
                    Thread.sleep(30 * 1000);


                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            handler.post(new Runnable() {
                @Override
                public void run() {

                    // Only the current thread, with the activity still alive, meaning it stopped
                    // on an offline answer, pauses playback and shows the login dialog.
                    if (Activity_Survive && loginThread == CheckLoginThread.this) {
                        onPause();
                        showDialog();
                    } else {
                        Log.i("PlayVideoActivity", "one Thread is stoped");
                    }
                }
            });
        }
    }
}
