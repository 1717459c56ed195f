/*
 * Forwards course-detail loading to CoursePresenter and records play progress in two steps: first
 * into the optional local DAOs, then as a form post to the server through one shared async helper.
 * Both upload paths turn the millisecond position into whole seconds before sending. The async
 * post logs every reply and opens the sign-out dialog when the reply's Type is "401".
 * CheckLoginStatus instead makes a blocking call on a static OkHttpClient that every instance
 * shares, and returns the result to its caller.
 */
package com.sytanix.tejianyuan.present;

import android.content.Context;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.sytanix.tejianyuan.ChnnelCallBack;
import com.sytanix.tejianyuan.UrlConfigs;
import com.sytanix.tejianyuan.bean.NodeBean;
import com.sytanix.tejianyuan.bean.User;
import com.sytanix.tejianyuan.db.NodeSaveDao;
import com.sytanix.tejianyuan.db.NstdcProgressDao;
import com.sytanix.tejianyuan.utils.DialogShowUtils;
import com.sytanix.tejianyuan.utils.LogUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Course detail and study progress of the play screen: keeps the play position locally and
 * reports it to the server.
 */
public class PlayVideoPresenter {
    /**
     * One client for all instances, so repeated status checks reuse its connection pool instead of
     * building a new one each time.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private final Context context;
    private final ChnnelCallBack.CourseDetailCallBack callBack;
    /**
     * Both DAOs stay null when the two-argument constructor is used; the upload methods then skip
     * local saving and only post.
     */
    private NstdcProgressDao nstdcProgressDao;
    private NodeSaveDao nodeSaveDao;

    public PlayVideoPresenter(Context context, ChnnelCallBack.CourseDetailCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    public PlayVideoPresenter(Context context, ChnnelCallBack.CourseDetailCallBack callBack,
                              NstdcProgressDao nstdcProgressDao, NodeSaveDao nodeSaveDao) {
        this(context, callBack);
        this.nstdcProgressDao = nstdcProgressDao;
        this.nodeSaveDao = nodeSaveDao;
    }

    public void GetCourseDetail(String courseId) {
        CoursePresenter.getCourseDetail(context, courseId, callBack);
    }

    /** Single video: time is the position as HHmmss, position in ms. */
    public void uploadTimeNode(String time, String courseId, int position) {
        if (nstdcProgressDao != null) {
            nstdcProgressDao.saveProgress(courseId, position);
        }
        Map<String, String> params = new HashMap<>();
        params.put("CourseId", courseId);
        params.put("Time", time);
        // Integer division drops the remainder, so a position of 65432 ms is sent as "65".
        params.put("LastLocation", "" + position / 1000);
        post(UrlConfigs.UploadTimeNode, params);
    }

    /** One node of a course: its position in ms and its status ("C" when played to the end). */
    public void postUserStudyData(String courseId, NodeBean node, int position, int nodePosition) {
        if (nodeSaveDao != null) {
            nodeSaveDao.savePosition(courseId, nodePosition);
        }
        Map<String, String> params = new HashMap<>();
        params.put("CourseId", courseId);
        params.put("NodeId", node.getNodeId());
        // Also whole seconds: 1999 ms is sent as "1". The local store gets nodePosition, not this
        // value.
        params.put("Time", "" + position / 1000);
        params.put("Status", node.getStatus());
        post(UrlConfigs.SYNCUSERSTUDYDATA, params);
    }

    /**
     * No result reaches the presenter's callback, so callers learn nothing of success or failure;
     * only a log line is written.
     */
    private void post(final String url, Map<String, String> params) {
        OkHttpUtil.Builder().build(context).doPostAsync(HttpInfo.Builder().setUrl(url)
                .addHeads(CoursePresenter.heads()).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                LogUtils.e(url, info.getRetDetail());
                // The reply must be a JSON object, or the JSONObject constructor throws inside
                // onSuccess. Any other Type, or none, is ignored.
                if ("401".equals(new JSONObject(info.getRetDetail()).optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(context);
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                LogUtils.e(url, info.getRetDetail());
            }
        });
    }

    /**
     * Blocking, for a worker thread. "offline" when the session is no longer valid (signed in
     * elsewhere, or unknown), else the server's state; null when the server cannot be reached.
     */
    public String CheckLoginStatus() {
        // Because of the string concatenation, a null sign is sent as the text "null". The form
        // body is empty.
        Request request = new Request.Builder().url(UrlConfigs.CheckLoginStatus)
                .header("ASPXAUTH", "" + User.getInstance().getSign())
                .post(new FormBody.Builder().build()).build();
        // try-with-resources closes the response and its body on every path. A network error or a
        // non-JSON body lands in the catch and yields null.
        try (Response response = client.newCall(request).execute()) {
            JSONObject jsonObject = new JSONObject(response.body().string());
            if ("401".equals(jsonObject.optString("Type"))) {
                return "offline";
            }
            // An absent Data field gives an empty string rather than null, so null still means
            // only that the call itself failed.
            return jsonObject.optString("Data");
        } catch (Exception e) {
            LogUtils.e("CheckLoginStatus", e.toString());
            return null;
        }
    }
}
