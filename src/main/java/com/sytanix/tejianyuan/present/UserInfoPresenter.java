/*
 * Posts a profile request with the shared CoursePresenter headers and hands the parsed
 * UserInfoBean to the callback. A "401" reply opens the sign-out dialog and does not call the
 * callback at all. A reply without a Data object, or a failed request, gives the callback null.
 */
package com.sytanix.tejianyuan.present;

import android.content.Context;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.tejianyuan.ChnnelCallBack;
import com.sytanix.tejianyuan.UrlConfigs;
import com.sytanix.tejianyuan.bean.UserInfoBean;
import com.sytanix.tejianyuan.utils.DialogShowUtils;
import com.sytanix.tejianyuan.utils.LogUtils;

import org.json.JSONObject;

import java.io.IOException;

/**
 * Loads the signed-in user's profile and credits.
 */
public class UserInfoPresenter {
    private final ChnnelCallBack.UserInfoInterface callBack;
    private final Context context;

    public UserInfoPresenter(ChnnelCallBack.UserInfoInterface callBack, Context context) {
        this.callBack = callBack;
        this.context = context;
    }

    public void GetUserInfo() {
        OkHttpUtil.Builder().build(context).doPostAsync(HttpInfo.Builder().setUrl(UrlConfigs.GetUserInfo)
                .addHeads(CoursePresenter.heads()).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                JSONObject jsonObject = new JSONObject(info.getRetDetail());
                if ("401".equals(jsonObject.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(context);
                    return;
                }
                JSONObject data = jsonObject.optJSONObject("Data");
                // Data is turned back into text so JsonUitl can map it onto UserInfoBean.
                callBack.responseUserInfo(data == null ? null : JsonUitl.stringToObject(data.toString(), UserInfoBean.class));
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                LogUtils.e("GetUserInfo", info.getRetDetail());
                // Callers must handle null, since this path and an empty Data both deliver it.
                callBack.responseUserInfo(null);
            }
        });
    }
}
