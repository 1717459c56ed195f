/*
 * Fetches course channel lists and course details with asynchronous POSTs and hands the parsed
 * results to the screen's callbacks. Every request carries the header map from heads(), which
 * InformationPresenter and PlayVideoCommentController reuse. A response whose Type is "401" shows
 * the logout dialog and returns without calling back, while transport failures are logged and
 * reported as null. getCourseDetail is static so code in this package can load a course without a
 * CoursePresenter, and GetCourseDetail forwards its result to this presenter's CourseCallBack.
 */
package com.sytanix.tejianyuan.present;

import android.content.Context;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.tejianyuan.ChnnelCallBack;
import com.sytanix.tejianyuan.UrlConfigs;
import com.sytanix.tejianyuan.activity.ExamTrainingActivity;
import com.sytanix.tejianyuan.bean.CourseChannelBean;
import com.sytanix.tejianyuan.bean.CourseInfo;
import com.sytanix.tejianyuan.bean.GetChannelInfoList;
import com.sytanix.tejianyuan.bean.User;
import com.sytanix.tejianyuan.utils.DialogShowUtils;
import com.sytanix.tejianyuan.utils.LogUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the course channels and course details for the course screens.
 */
public class CoursePresenter {
    private final Context context;
    private final ChnnelCallBack.CourseCallBack callBack;

    public CoursePresenter(Context context, ChnnelCallBack.CourseCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    /**
     * Builds a fresh map for each request, with the current user's sign under ASPXAUTH read at
     * call time, so a changed sign applies to the next request.
     */
    static Map<String, String> heads() {
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());
        return heads;
    }

    /** The channels of the exam-training screen's catalogue (Training), else of continuing education. */
    public void getCourseChannelList() {
        Map<String, String> params = new HashMap<>();
        // The hosting screen picks the catalogue: ExamTrainingActivity gets "Training" and any
        // other context gets "Continue".
        params.put("ChannelCode", context instanceof ExamTrainingActivity ? "Training" : "Continue");
        OkHttpUtil.Builder().build(context).doPostAsync(HttpInfo.Builder().setUrl(UrlConfigs.GET_CHANNELINFO_LIST)
                .addHeads(heads()).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                JSONObject jsonObject = new JSONObject(info.getRetDetail());
                // On Type "401" the callback is skipped, so the screen receives no list for this
                // request.
                if ("401".equals(jsonObject.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(context);
                    return;
                }
                GetChannelInfoList result = JsonUitl.stringToObject(info.getRetDetail(), GetChannelInfoList.class);
                // A response without Data yields a null list, the same value a failure passes, so
                // the callback has to accept null.
                List<CourseChannelBean> list = result.getData() == null ? null : result.getData().getList();
                callBack.responseCourseChannelList(list);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                LogUtils.e("getCourseChannelList", info.getRetDetail());
                callBack.responseCourseChannelList(null);
            }
        });
    }

    public void GetCourseDetail(String courseId) {
        // Adapts the shared static loader to this presenter's CourseCallBack.
        getCourseDetail(context, courseId, new ChnnelCallBack.CourseDetailCallBack() {
            @Override
            public void onCourseDetail(CourseInfo info) {
                callBack.onCourseDetail(info);
            }
        });
    }

    /** Posts CourseId and hands the course of Data, or null on failure, to the callback. */
    static void getCourseDetail(final Context context, String courseId, final ChnnelCallBack.CourseDetailCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("CourseId", courseId);
        OkHttpUtil.Builder().build(context).doPostAsync(HttpInfo.Builder().setUrl(UrlConfigs.GetCourseDetail)
                .addHeads(heads()).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                JSONObject jsonObject = new JSONObject(info.getRetDetail());
                if ("401".equals(jsonObject.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(context);
                    return;
                }
                // optJSONObject gives null when Data is missing or not an object, which becomes a
                // null course rather than an exception; the object is serialised back to text so
                // JsonUitl can map it to CourseInfo.
                JSONObject data = jsonObject.optJSONObject("Data");
                callBack.onCourseDetail(data == null ? null : JsonUitl.stringToObject(data.toString(), CourseInfo.class));
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                LogUtils.e("GetCourseDetail", info.getRetDetail());
                callBack.onCourseDetail(null);
            }
        });
    }
}
