/*
 * Changes the password. The submit button checks the three trimmed fields, then setUserPassword
 * posts the old and new passwords with the stored sign in the ASPXAUTH header. The reply's Type
 * decides the outcome: 401 opens the logout dialog, 1 shows success and closes the screen, and
 * anything else shows the server's Message.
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
 * 修改密码
 */
public class ModifyPasswordactivity extends BaseActivity {
    EditText oldEt, newEt, confirmEt;
    Button submitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifypassword);
        oldEt = (EditText) findViewById(R.id.modifypwd_oldEt);
        newEt = (EditText) findViewById(R.id.modifypwd_newEt);
        confirmEt = (EditText) findViewById(R.id.modifypwd_confirmEt);
        submitBtn = (Button) findViewById(R.id.modifypwd_submitBtn);
        findViewById(R.id.modifypwd_backRat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPw = oldEt.getText().toString().trim();
                String newPw = newEt.getText().toString().trim();
                // Old and new passwords must be non-empty after trimming; the confirmation is not
                // checked for emptiness on its own, because an empty confirmation already fails
                // the equality test below.
                if (TextUtils.isEmpty(oldPw) || TextUtils.isEmpty(newPw)) {
                    ToastUtil.showToast("请输入密码");
                    return;
                }
                // The comparison is on trimmed text, so "abc" and "abc " match; the confirmation
                // value is only compared, never sent.
                if (!newPw.equals(confirmEt.getText().toString().trim())) {
                    ToastUtil.showToast("两次输入的密码不一致");
                    return;
                }
                setUserPassword(oldPw, newPw);
            }
        });
    }

    public void setUserPassword(String oldPw, String newPw) {
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");
        Map<String, String> params = new HashMap<>();
        params.put("OldPassWord", oldPw);
        params.put("NewPassWord", newPw);
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl(UrlConfigs.SetUserPassword).addHeads(heads).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                LogUtils.e("setUserPassword", info.getRetDetail());
                JSONObject json = new JSONObject(info.getRetDetail());
                // The 401 check comes first so an expired session shows the logout dialog instead
                // of reaching the generic Message branch.
                if ("401".equals(json.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(ModifyPasswordactivity.this);
                    return;
                }
                // optString turns a numeric 1 into "1", so either form from the server counts as
                // success.
                if ("1".equals(json.optString("Type"))) {
                    ToastUtil.showToast("密码修改成功");
                    finish();
                } else {
                    // Any Type other than 1 or 401 keeps the screen open so the user can correct
                    // the input and submit again.
                    ToastUtil.showToast(json.optString("Message"));
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                ToastUtil.showToast(info.getRetDetail());
            }
        });
    }
}
