/*
 * Runs downloads through a singleton that owns a FIFO wait queue and starts a new thread for each
 * active file. download() either starts a file or queues it as waiting, and pause() cancels or
 * dequeues it. Each transfer ends by posting finished() to the main thread, which saves the
 * result, checks whether the whole course is done and pulls the next waiting files through
 * startNext. All of these change the one DownFileInfo object held in MyApplication.downMap, so
 * refreshed views see live values. A task is matched by object identity, so a stale task that
 * finishes late is ignored.
 */
package com.sytanix.tejianyuan.downmanager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.sytanix.tejianyuan.MyApplication;
import com.sytanix.tejianyuan.activity.DownNodeActivity;
import com.sytanix.tejianyuan.adapter.DownNodeAdapter;
import com.sytanix.tejianyuan.adapter.Down_SwipeAdapter;
import com.sytanix.tejianyuan.db.DownCourseIndoDao;
import com.sytanix.tejianyuan.db.DownFileDao;
import com.sytanix.tejianyuan.db.DownFinishCourseDao;
import com.sytanix.tejianyuan.utils.LogUtils;

import org.xutils.common.Callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Downloads course files over HTTP, at most MAX_RUNNING at a time, the others waiting in order.
 * Running files are in MyApplication.downloadInfoMap, every known file in MyApplication.downMap.
 * All state changes happen on the main thread; the transfer runs on its own thread.
 */
public class DownManager {
    /**
     * downloadInfoMap.size() is compared against this limit before every start.
     */
    private static final int MAX_RUNNING = 2;
    private static DownManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DownFileDao downFileDao = new DownFileDao();
    /**
     * Insertion order is the order in which waiting files start as slots free up.
     */
    private final LinkedHashMap<String, DownFileInfo> waitMap = new LinkedHashMap<>();
    private DownNodeAdapter downNodeAdapter;
    private Down_SwipeAdapter downCourseAdapter;

    /**
     * Fills free slots from the head of the queue, removing each file before starting it, then
     * refreshes the views once. Example: with one file running and three waiting, only the first
     * waiting file starts.
     */
    private final Runnable startNext = new Runnable() {
        @Override
        public void run() {
            Iterator<DownFileInfo> iterator = waitMap.values().iterator();
            while (iterator.hasNext() && MyApplication.downloadInfoMap.size() < MAX_RUNNING) {
                DownFileInfo info = iterator.next();
                iterator.remove();
                start(info);
            }
            refresh();
        }
    };

    private DownManager() {
        // Files recorded before a restart are known again, paused or finished.
        for (DownFileInfo info : downFileDao.findAll()) {
            // Entries already present are kept, since they may be live objects whose state is
            // newer than the stored rows.
            if (!MyApplication.downMap.containsKey(info.getKey())) {
                MyApplication.downMap.put(info.getKey(), info);
            }
        }
    }

    public static synchronized DownManager getInstance() {
        if (instance == null) {
            instance = new DownManager();
        }
        return instance;
    }

    public void setAdapter(DownNodeAdapter adapter) {
        downNodeAdapter = adapter;
    }

    public void setDownCourseAdapter(Down_SwipeAdapter adapter) {
        downCourseAdapter = adapter;
    }

    /**
     * Works on the object already known for the key when there is one, dropping the caller's copy
     * so that views keep seeing a single instance.
     */
    public void download(DownFileInfo info) {
        String key = info.getKey();
        DownFileInfo known = MyApplication.downMap.get(key);
        if (known != null) {
            info = known;
        }
        // Finished, running and queued files are ignored, so repeated taps do nothing.
        if (info.getState() == 4 || MyApplication.downloadInfoMap.containsKey(key) || waitMap.containsKey(key)) {
            return;
        }
        MyApplication.downMap.put(key, info);
        if (MyApplication.downloadInfoMap.size() < MAX_RUNNING) {
            start(info);
        } else {
            info.setState(3);
            waitMap.put(key, info);
        }
        // Saved after the state is set, so the row holds 1 or 3.
        downFileDao.saveDownFileInfo(info);
        refresh();
    }

    public void pause(DownFileInfo info) {
        String key = info.getKey();
        DownFileInfo known = MyApplication.downMap.get(key);
        if (known != null) {
            info = known;
        }
        // Removing the task from downloadInfoMap before cancelling means finished() later finds no
        // entry and returns early, keeping the paused state set here.
        Callback.Cancelable task = MyApplication.downloadInfoMap.remove(key);
        if (task != null) {
            task.cancel();
        }
        waitMap.remove(key);
        // A finished file keeps 4; any other file becomes 2, including one that was only waiting.
        if (info.getState() != 4) {
            info.setState(2);
        }
        downFileDao.saveDownFileInfo(info);
        // Posted, so that pausing several files at once does not start the next waiting one in between.
        handler.removeCallbacks(startNext);
        handler.post(startNext);
    }

    /**
     * The state is set and the task registered before the thread starts, so the slot is counted at
     * once.
     */
    private void start(DownFileInfo info) {
        info.setState(1);
        DownTask task = new DownTask(info);
        MyApplication.downloadInfoMap.put(info.getKey(), task);
        new Thread(task).start();
    }

    /**
     * Notifies both adapters if set and tells every open DownNodeActivity to update its start-all
     * control.
     */
    private void refresh() {
        if (downNodeAdapter != null) {
            downNodeAdapter.notifyDataSetChanged();
        }
        if (downCourseAdapter != null) {
            downCourseAdapter.notifyDataSetChanged();
        }
        for (Activity activity : MyApplication.activityList) {
            if (activity instanceof DownNodeActivity) {
                ((DownNodeActivity) activity).updateAllStart("");
            }
        }
    }

    private void finished(DownTask task, boolean ok) {
        DownFileInfo info = task.info;
        // Only the task currently registered for the key may finish it; a paused task, or one
        // replaced by a later start, is ignored.
        if (MyApplication.downloadInfoMap.get(info.getKey()) != task) {
            return;
        }
        MyApplication.downloadInfoMap.remove(info.getKey());
        // A task cancelled from outside (logging out) ends paused, and so do the waiting ones.
        ok = ok && !task.isCancelled();
        // Success gives state 4 and forces progress to 100, since the percent stays 0 when the
        // server sent no length.
        info.setState(ok ? 4 : 2);
        if (ok) {
            info.setProgress(100);
        }
        downFileDao.saveDownFileInfo(info);
        if (ok) {
            checkCourseFinished(info);
        }
        // A cancel from outside halts the whole queue: every waiting file becomes paused instead
        // of starting.
        if (task.isCancelled()) {
            for (DownFileInfo waiting : waitMap.values()) {
                waiting.setState(2);
                downFileDao.saveDownFileInfo(waiting);
            }
            waitMap.clear();
            refresh();
        } else {
            startNext.run();
        }
    }

    private void checkCourseFinished(DownFileInfo info) {
        // The course id is read back from the database because the in-memory object may not carry
        // one; a file row without an id ends the check.
        DownFileInfo saved = downFileDao.findDownFileInfo(info.getKey());
        String courseId = saved == null ? null : saved.getCourseId();
        List<DownFileInfo> files = courseId == null ? null : new DownCourseIndoDao().findCourseInfoList(courseId);
        if (files == null) {
            return;
        }
        // Any file not in state 4 leaves the course unfinished; the states come from query(), so
        // live map entries are counted.
        for (DownFileInfo file : files) {
            if (file.getState() != 4) {
                return;
            }
        }
        new DownFinishCourseDao().addFinishCourse(courseId);
        for (Activity activity : MyApplication.activityList) {
            if (activity instanceof DownNodeActivity) {
                ((DownNodeActivity) activity).hideAllStartLayout();
            }
        }
    }

    private class DownTask implements Runnable, Callback.Cancelable {
        final DownFileInfo info;
        /**
         * volatile because cancel() runs on the main thread while run() reads the flag on the
         * worker thread.
         */
        private volatile boolean cancelled;

        DownTask(DownFileInfo info) {
            this.info = info;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void run() {
            boolean ok = false;
            HttpURLConnection conn = null;
            InputStream in = null;
            OutputStream out = null;
            try {
                File file = new File(info.getPath());
                file.getParentFile().mkdirs();
                // Bytes already on disk from an earlier attempt are resumed with a Range request.
                long done = file.exists() ? file.length() : 0;
                conn = (HttpURLConnection) new URL(info.getUrl()).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                if (done > 0) {
                    conn.setRequestProperty("Range", "bytes=" + done + "-");
                }
                int code = conn.getResponseCode();
                if (code == 416) {
                    // The part on disk is already the whole file.
                    ok = true;
                } else {
                    if (code >= 400) {
                        throw new IOException("HTTP " + code);
                    }
                    // Any status other than 206 means the server ignored the range and is sending
                    // the whole file, so counting restarts and the file is overwritten.
                    if (code != HttpURLConnection.HTTP_PARTIAL) {
                        done = 0;
                    }
                    long length = conn.getContentLengthLong();
                    // Content-Length covers only the remaining part, so the bytes already held are
                    // added to it; the total is -1 when the length is unknown. Example: 300 bytes
                    // on disk plus 700 sent gives 1000.
                    final long total = length < 0 ? -1 : done + length;
                    in = conn.getInputStream();
                    out = new FileOutputStream(file, done > 0);
                    byte[] buffer = new byte[8192];
                    int n;
                    int lastPercent = -1;
                    // The cancel flag is checked between reads, so a pause stops the loop after
                    // the current buffer.
                    while (!cancelled && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        // Example: 250 of 1000 bytes gives 25; with no known total the percent
                        // stays 0.
                        final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        // Posts only when the whole percent changes, which keeps main-thread
                        // updates to about a hundred per file.
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            final long size = done;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    info.setTotalSize(total);
                                    info.setDownSize(size);
                                    info.setProgress(percent);
                                    refresh();
                                }
                            });
                        }
                    }
                    // A stream that stops because of a cancel counts as a failure.
                    ok = !cancelled;
                }
            } catch (IOException e) {
                // Network and file errors leave ok false, so the file ends paused and its partial
                // bytes stay on disk for a later resume.
                LogUtils.e("DownManager", info.getUrl() + " " + e);
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    LogUtils.e("DownManager", e.toString());
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // The outcome is handed to the main thread, where finished() decides the state.
            final boolean success = ok;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finished(DownTask.this, success);
                }
            });
        }
    }
}
