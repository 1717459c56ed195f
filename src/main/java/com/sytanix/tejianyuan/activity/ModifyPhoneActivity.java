/*
 * Changes the account's mobile number in two requests. The code button validates the number and
 * asks the server to send a text code, and the submit button sends the number together with the
 * typed code. Both go through post, which adds the ASPXAUTH sign header and uses isSendMsg to
 * decide what a successful reply does: start a 60-second countdown on the code button, or report
 * success and close. The client does not require the code request to come before submit; the
 * server's Type decides.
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
import com.sytanix.tejianyuan.utils.CountDownTimerUtils;
import com.sytanix.tejianyuan.utils.DialogShowUtils;
import com.sytanix.tejianyuan.utils.LogUtils;
import com.sytanix.tejianyuan.utils.ToastUtil;
import com.sytanix.tejianyuan.utils.Validator;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改手机号：先发送验证码，再提交新号码
 */
public class ModifyPhoneActivity extends BaseActivity {
    EditText phoneEt, codeEt;
    Button codeBtn, submitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifyphone);
        phoneEt = (EditText) findViewById(R.id.modifyphone_phoneEt);
        codeEt = (EditText) findViewById(R.id.modifyphone_codeEt);
        codeBtn = (Button) findViewById(R.id.modifyphone_codeBtn);
        submitBtn = (Button) findViewById(R.id.modifyphone_submitBtn);
        findViewById(R.id.modifyphone_backRat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        codeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEt.getText().toString().trim();
                // Validator.isMobile must accept the trimmed text before any request is made;
                // submit repeats the check because the field can be edited after the code was
                // sent.
                if (!Validator.isMobile(phone)) {
                    ToastUtil.showToast("手机号格式不正确");
                    return;
                }
                Map<String, String> params = new HashMap<>();
                // The send-code request names the field MobileNo, while the update request uses
                // Mobile and SmgCode.
                params.put("MobileNo", phone);
                post(UrlConfigs.SendMsg, params, true);
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEt.getText().toString().trim();
                String code = codeEt.getText().toString().trim();
                if (!Validator.isMobile(phone)) {
                    ToastUtil.showToast("手机号格式不正确");
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.showToast("请输入验证码");
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("Mobile", phone);
                params.put("SmgCode", code);
                post(UrlConfigs.UpdateMobile, params, false);
            }
        });
    }

    /**
     * isSendMsg is final because the callback reads it to pick the success branch; url and params
     * are passed through unchanged.
     */
    public void post(String url, Map<String, String> params, final boolean isSendMsg) {
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl(url).addHeads(heads).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                LogUtils.e("modifyPhone", info.getRetDetail());
                JSONObject json = new JSONObject(info.getRetDetail());
                if ("401".equals(json.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(ModifyPhoneActivity.this);
                    return;
                }
                // Any Type other than 1 shows the server message in either mode, so a failed send
                // starts no countdown and a failed update keeps the screen open.
                if (!"1".equals(json.optString("Type"))) {
                    ToastUtil.showToast(json.optString("Message"));
                } else if (isSendMsg) {
                    ToastUtil.showToast("短信已发送");
                    // The timer is built with a 60000 ms total and a 1000 ms tick (60 one-second
                    // steps) and is attached to codeBtn; a new one is created on every successful
                    // send.
                    new CountDownTimerUtils(codeBtn, 60000, 1000).start();
                } else {
                    ToastUtil.showToast("手机号修改成功");
                    finish();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                ToastUtil.showToast(info.getRetDetail());
            }
        });
    }
}
