/*
 * Wraps a VideoView in a player overlay and reports study progress while it plays. Taps on the
 * play and pause views start and pause the video, releasing the seek bar seeks to a millisecond
 * position, and the full-screen view flips the activity's requested orientation. A one-second
 * ticker, started on prepare and on play and ended when playback halts or the view detaches, moves
 * the seek bar and time label and, every sixtieth tick, passes the position to uploadTime.
 * uploadTime does nothing until setUpdateSigleTime has stored a presenter and course, and
 * setStartCanNotClick locks the TrialVideoView so no later start call plays.
 */
package com.sytanix.tejianyuan.ijkplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.sytanix.tejianyuan.ChnnelCallBack;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.bean.CourseInfo;
import com.sytanix.tejianyuan.bean.NodeBean;
import com.sytanix.tejianyuan.present.PlayVideoPresenter;
import com.sytanix.tejianyuan.utils.ToastUtil;

/**
 * The course player: a VideoView with title, play/pause, seek bar, time and full-screen switch.
 * While a bought or free course plays, its position is reported every minute.
 */
public class VideoControlView extends FrameLayout {
    /**
     * Ticks between uploads; at one tick per second of playback this is one report per minute.
     */
    private static final int UPLOAD_SECONDS = 60;

    public VideoView videoView;
    public View videoPlayImg;
    public View videoPauseBtn;
    public View progressBar;
    public View buffer_speed;
    public SeekBar videoSeekBar;
    public TextView videoControl_title;
    private TextView timeTv;

    private ChnnelCallBack.VideoCompelteInterface compelteListener;
    private CourseInfo info;
    private PlayVideoPresenter presenter;
    private String courseType;
    private String id;
    private NodeBean node;
    /**
     * Ticks counted since the last setUpdateSigleTime; only ticks that find the video playing
     * increment it.
     */
    private int playSeconds;

    /**
     * Ends its own chain the first time it finds the video not playing, without reposting, so a
     * pause, an error or completion stops it until restartTicker runs again.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (!videoView.isPlaying()) {
                return;
            }
            int position = videoView.getCurrentPosition();
            videoSeekBar.setProgress(position);
            timeTv.setText(format(position) + "/" + format(videoView.getDuration()));
            // Pre-increment makes the 60th, 120th and later playing ticks upload: ticks 1 to 59
            // send nothing and tick 60 sends the position.
            if (++playSeconds % UPLOAD_SECONDS == 0) {
                uploadTime(position);
            }
            postDelayed(this, 1000);
        }
    };

    public VideoControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        // Inflating into this view lets the findViewById calls below reach the children; vcv_video
        // must be a TrialVideoView, or the casts in startPlayVideo and setStartCanNotClick throw
        // ClassCastException.
        LayoutInflater.from(context).inflate(R.layout.videocontrolview, this);
        videoView = (VideoView) findViewById(R.id.vcv_video);
        videoPlayImg = findViewById(R.id.vcv_play);
        videoPauseBtn = findViewById(R.id.vcv_pause);
        progressBar = findViewById(R.id.vcv_progress);
        buffer_speed = findViewById(R.id.vcv_buffer);
        videoSeekBar = (SeekBar) findViewById(R.id.vcv_seek);
        videoControl_title = (TextView) findViewById(R.id.vcv_title);
        timeTv = (TextView) findViewById(R.id.vcv_time);
        videoPlayImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startPlayVideo();
            }
        });
        videoPauseBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                videoView.pause();
                showPlaying(false);
            }
        });
        findViewById(R.id.vcv_full).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Orientation can only be requested from an Activity, so in any other context the
                // button does nothing; each tap asks for the opposite of the current orientation.
                if (getContext() instanceof Activity) {
                    boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                    ((Activity) getContext()).setRequestedOrientation(landscape
                            ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        });
        videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek bar's max is the duration in milliseconds, so its progress is directly
                // a seekTo position; seeking happens only on release, not during the drag.
                videoView.seekTo(seekBar.getProgress());
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressBar.setVisibility(GONE);
                buffer_speed.setVisibility(GONE);
                // Milliseconds, the same unit as getCurrentPosition, which the ticker writes into
                // the progress.
                videoSeekBar.setMax(mp.getDuration());
                // Starts time and progress updates for the first playback once the media is ready.
                restartTicker();
            }
        });
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START || what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    int visibility = what == MediaPlayer.MEDIA_INFO_BUFFERING_START ? VISIBLE : GONE;
                    progressBar.setVisibility(visibility);
                    buffer_speed.setVisibility(visibility);
                }
                // Returning false leaves the info event to any default handling.
                return false;
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                progressBar.setVisibility(GONE);
                buffer_speed.setVisibility(GONE);
                showPlaying(false);
                ToastUtil.showToast("视频播放失败");
                // Returning true marks the error handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                showPlaying(false);
                if (compelteListener != null) {
                    compelteListener.VideoCompelteListener();
                }
            }
        });
    }

    /** Plays a local file path or a URL. */
    public void start(String path) {
        // These buffering indicators stay visible until onPrepared or onError hides them.
        progressBar.setVisibility(VISIBLE);
        buffer_speed.setVisibility(VISIBLE);
        videoView.setVideoPath(path);
        startPlayVideo();
    }

    public void seekTo(int position) {
        videoView.seekTo(position);
    }

    public void startPlayVideo() {
        // A locked player ignores play taps without showing the pause button or starting the
        // ticker.
        if (((TrialVideoView) videoView).locked) {
            return;
        }
        videoView.start();
        showPlaying(true);
        // restartTicker drops any pending tick first, so repeated plays never run two chains at
        // once.
        restartTicker();
    }

    /** The course and the node (null for a single video) whose study time is reported. */
    public void setUpdateSigleTime(CourseInfo info, PlayVideoPresenter presenter, String courseType, String name, String id, NodeBean node) {
        this.info = info;
        this.presenter = presenter;
        this.courseType = courseType;
        this.id = id;
        this.node = node;
        // Resetting the count means the first upload for the new course or node comes after a full
        // minute of its own playback.
        playSeconds = 0;
        videoControl_title.setText(name);
    }

    public void setVideoCompelteListener(ChnnelCallBack.VideoCompelteInterface listener) {
        compelteListener = listener;
    }

    public void setFullScreen() {
        // Needs layout params from a parent, which a view only has once it has been added to one.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        setLayoutParams(params);
    }

    public void setNormalScreen(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        setLayoutParams(params);
    }

    /** After the trial: stops playback for good. */
    public void setStartCanNotClick() {
        ((TrialVideoView) videoView).locked = true;
        // The lock is set before this pause, so neither startPlayVideo nor a direct start on the
        // VideoView can resume playback afterwards.
        videoView.pause();
        showPlaying(false);
        videoPlayImg.setEnabled(false);
    }

    private void showPlaying(boolean playing) {
        videoPlayImg.setVisibility(playing ? GONE : VISIBLE);
        videoPauseBtn.setVisibility(playing ? VISIBLE : GONE);
    }

    private void restartTicker() {
        // Removing before posting keeps a single chain even when onPrepared and startPlayVideo
        // both call this.
        removeCallbacks(ticker);
        postDelayed(ticker, 1000);
    }

    private void uploadTime(int position) {
        // Reports only when a presenter and course are set, and never for the shop states InOrder,
        // InShoppingCart or NoBuy; any other status passes.
        if (presenter == null || info == null || info.getShopStatus().equalsIgnoreCase("InOrder")
                || info.getShopStatus().equalsIgnoreCase("InShoppingCart") || info.getShopStatus().equalsIgnoreCase("NoBuy")) {
            return;
        }
        if ("Mp4".equals(courseType)) {
            // Example: position 3725000 ms gives 3725 s and the string "010205", meaning 1 hour, 2
            // minutes, 5 seconds as two-digit fields with no separators.
            int seconds = position / 1000;
            presenter.uploadTimeNode(String.format("%02d%02d%02d", seconds / 3600, seconds / 60 % 60, seconds % 60), id, position);
        } else if (node != null && info.getNodeList() != null) {
            // Other course types report per node, passing the node's index in the course's node
            // list; indexOf yields -1 if the node is not in it.
            presenter.postUserStudyData(info.getCourseId(), node, position, info.getNodeList().indexOf(node));
        }
    }

    private static String format(int ms) {
        // Negative positions clamp to 0, and minutes do not wrap at 60, so 3725000 ms shows as
        // "62:05".
        int seconds = Math.max(ms, 0) / 1000;
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    /** The video surface: once the trial is over it starts no more, whoever asks. */
    public static class TrialVideoView extends VideoView {
        /**
         * Set and read by the outer class, which Java allows for a private field of a nested
         * class.
         */
        private boolean locked;

        public TrialVideoView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void start() {
            // Guarding here, not only behind the play button, blocks every caller of start once
            // locked.
            if (!locked) {
                super.start();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the self-reposting ticker so it no longer runs for a detached view.
        removeCallbacks(ticker);
    }
}
