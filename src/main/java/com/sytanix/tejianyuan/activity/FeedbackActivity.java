/*
 * Sends trimmed, non-empty feedback text to the server, and closes the screen when the reply's
 * Type is 1. The submit button is disabled while the request is in flight and re-enabled by both
 * callbacks. This stops repeated taps from posting the same text twice.
 */
package com.sytanix.tejianyuan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.UrlConfigs;
import com.sytanix.tejianyuan.bean.User;
import com.sytanix.tejianyuan.utils.DialogShowUtils;
import com.sytanix.tejianyuan.utils.LogUtils;
import com.sytanix.tejianyuan.utils.ToastUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {
    EditText contentEt;
    Button submitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        contentEt = (EditText) findViewById(R.id.feedback_contentEt);
        submitBtn = (Button) findViewById(R.id.feedback_submitBtn);
        findViewById(R.id.feedback_backRat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentEt.getText().toString().trim();
                // trim runs first, so input made only of spaces counts as empty and is never sent.
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showToast("请输入反馈内容");
                    return;
                }
                addMessage(content);
            }
        });
    }

    /**
     * Callers must pass non-empty text; the click handler, the only caller here, checks that
     * first.
     */
    public void addMessage(String content) {
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");
        Map<String, String> params = new HashMap<>();
        params.put("Content", content);
        // Disabled before the async post, so a second tap cannot send the same feedback again.
        submitBtn.setEnabled(false);
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl(UrlConfigs.AddMessage).addHeads(heads).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                // Re-enabled before parsing, so a 401 or error reply still leaves the button
                // usable.
                submitBtn.setEnabled(true);
                LogUtils.e("addMessage", info.getRetDetail());
                JSONObject json = new JSONObject(info.getRetDetail());
                // Type 401 opens the logout dialog instead of reporting success or an error.
                if ("401".equals(json.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(FeedbackActivity.this);
                    return;
                }
                if ("1".equals(json.optString("Type"))) {
                    ToastUtil.showToast("提交成功");
                    finish();
                } else {
                    // Any Type other than 1 or 401 shows the server's Message and keeps the typed
                    // text.
                    ToastUtil.showToast(json.optString("Message"));
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // Transport failures also re-enable the button so the user can retry.
                submitBtn.setEnabled(true);
                ToastUtil.showToast(info.getRetDetail());
            }
        });
    }
}
