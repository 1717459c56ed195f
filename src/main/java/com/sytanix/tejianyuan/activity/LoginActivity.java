/*
 * Signs a user in. The login button checks that both trimmed fields are non-empty, then login
 * posts the account, password, device MAC and client id, and the callback parses the JSON reply.
 * When the reply's Type is 1, the Data fields are copied into the shared User singleton and saved,
 * RESULT_OK is set and the screen closes. Any other Type shows the server message. The register
 * button only opens RegisterActivity, and the back view finishes the activity.
 */
package com.sytanix.tejianyuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.sytanix.tejianyuan.MyApplication;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.UrlConfigs;
import com.sytanix.tejianyuan.bean.User;
import com.sytanix.tejianyuan.utils.ImeiUtils;
import com.sytanix.tejianyuan.utils.LogUtils;
import com.sytanix.tejianyuan.utils.ToastUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {
    EditText accountEt, passwordEt;
    Button loginBtn, registerBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        accountEt = (EditText) findViewById(R.id.login_accountEt);
        passwordEt = (EditText) findViewById(R.id.login_passwordEt);
        loginBtn = (Button) findViewById(R.id.login_btn);
        registerBtn = (Button) findViewById(R.id.login_registerBtn);
        findViewById(R.id.login_backRat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means input made only of spaces counts as empty, and surrounding spaces
                // are never sent, for the password as well as the account.
                String account = accountEt.getText().toString().trim();
                String password = passwordEt.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    ToastUtil.showToast("请输入用户名");
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.showToast("请输入密码");
                    return;
                }
                login(account, password);
            }
        });
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
    }

    /**
     * account is final because the callback reads it as the fallback for UserAccount; password is
     * only used here to build the request.
     */
    public void login(final String account, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("Account", account);
        params.put("PassWord", password);
        params.put("Mac", ImeiUtils.getAdresseMAC(this));
        params.put("ClientId", MyApplication.ClientId + "");
        // The button stays disabled while the request is pending, so a second tap cannot start
        // another login; both callbacks enable it again as their first step, before any parsing
        // that could throw.
        loginBtn.setEnabled(false);
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl(UrlConfigs.LOGIN).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                loginBtn.setEnabled(true);
                String detail = info.getRetDetail();
                LogUtils.e("login", detail);
                JSONObject json = new JSONObject(detail);
                // optInt returns 0 when Type is missing or not numeric, so such replies take the
                // failure branch: Type 0 or an absent Type shows Message, or the default text when
                // Message is missing.
                if (json.optInt("Type") != 1) {
                    ToastUtil.showToast(json.optString("Message", "登录失败"));
                    return;
                }
                JSONObject data = json.getJSONObject("Data");
                User user = User.getInstance();
                user.setSign(data.optString("Sign"));
                // Missing fields fall back as follows: UserAccount to the typed account,
                // TotalCredit to "0", IsInner to false, and the rest to an empty string.
                user.setUserAccount(data.optString("UserAccount", account));
                user.setUserName(data.optString("UserName"));
                user.setRoles(data.optString("Roles"));
                user.setExpertType(data.optString("ExpertType"));
                user.setInner(data.optBoolean("IsInner"));
                user.setTotalCredit(data.optString("TotalCredit", "0"));
                user.setScoreRank(data.optString("ScoreRank"));
                user.save();
                ToastUtil.showToast("登录成功");
                // RESULT_OK tells a caller that started this screen for a result that the login
                // succeeded.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                loginBtn.setEnabled(true);
                ToastUtil.showToast(info.getRetDetail());
            }
        });
    }
}
