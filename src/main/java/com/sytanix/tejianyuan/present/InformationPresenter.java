/*
 * Requests the article channel list with only the shared auth header and hands the parsed
 * channels, or null after a failed request, to the InformationCallBack. A "401" Type shows the
 * logout dialog instead of calling back.
 */
package com.sytanix.tejianyuan.present;

import android.content.Context;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.tejianyuan.ChnnelCallBack;
import com.sytanix.tejianyuan.UrlConfigs;
import com.sytanix.tejianyuan.bean.InformaticaChannelBean;
import com.sytanix.tejianyuan.utils.DialogShowUtils;
import com.sytanix.tejianyuan.utils.LogUtils;

import org.json.JSONObject;

import java.io.IOException;

/**
 * Loads the article channels of the information screen.
 */
public class InformationPresenter {
    private final ChnnelCallBack.InformationCallBack callBack;
    private final Context context;

    public InformationPresenter(ChnnelCallBack.InformationCallBack callBack, Context context) {
        this.callBack = callBack;
        this.context = context;
    }

    public void getInformationChannelList() {
        // No parameters are posted, so the request differs from others only by URL and header.
        OkHttpUtil.Builder().build(context).doPostAsync(HttpInfo.Builder().setUrl(UrlConfigs.Get_ArticleChannelInfo_List)
                .addHeads(CoursePresenter.heads()).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                JSONObject jsonObject = new JSONObject(info.getRetDetail());
                if ("401".equals(jsonObject.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(context);
                    return;
                }
                // Unlike the opt getters used elsewhere, getJSONObject and getJSONArray throw
                // JSONException when Data or List is missing, and the callback is then not reached
                // from this method.
                String list = jsonObject.getJSONObject("Data").getJSONArray("List").toString();
                callBack.responseInformationChannelList(JsonUitl.stringToList(list, InformaticaChannelBean.class));
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                LogUtils.e("getInformationChannelList", info.getRetDetail());
                callBack.responseInformationChannelList(null);
            }
        });
    }
}
