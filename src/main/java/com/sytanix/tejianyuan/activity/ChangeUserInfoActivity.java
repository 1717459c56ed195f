/*
 * Lets the user edit their name and job title. The name is first prefilled from the cached User,
 * then replaced by the server's values once UserInfoPresenter answers through responseUserInfo.
 * Submitting posts both fields. When the reply's Type is 1, the new name is written back to the
 * cached User and saved, and then the screen closes.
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
import com.sytanix.tejianyuan.ChnnelCallBack;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.UrlConfigs;
import com.sytanix.tejianyuan.bean.User;
import com.sytanix.tejianyuan.bean.UserInfoBean;
import com.sytanix.tejianyuan.present.UserInfoPresenter;
import com.sytanix.tejianyuan.utils.DialogShowUtils;
import com.sytanix.tejianyuan.utils.LogUtils;
import com.sytanix.tejianyuan.utils.ToastUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改个人信息：姓名、职务
 */
public class ChangeUserInfoActivity extends BaseActivity implements ChnnelCallBack.UserInfoInterface {
    EditText nameEt, zwEt;
    Button submitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changeuserinfo);
        nameEt = (EditText) findViewById(R.id.userinfo_nameEt);
        zwEt = (EditText) findViewById(R.id.userinfo_zwEt);
        submitBtn = (Button) findViewById(R.id.userinfo_submitBtn);
        findViewById(R.id.userinfo_backRat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Shows the cached name at once, so the field is not blank while the presenter request is
        // pending.
        nameEt.setText(User.getInstance().getUserName());
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEt.getText().toString().trim();
                // Only the name is required; an empty job title is sent as an empty string.
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showToast("请输入姓名");
                    return;
                }
                updateUserInfo(name, zwEt.getText().toString().trim());
            }
        });
        // Passes the activity twice; it implements UserInfoInterface, whose responseUserInfo fills
        // both fields.
        new UserInfoPresenter(this, this).GetUserInfo();
    }

    @Override
    public void responseUserInfo(UserInfoBean infoBean) {
        // A non-null answer overwrites both fields, even text typed before it arrived; a null
        // answer leaves them unchanged.
        if (infoBean != null) {
            nameEt.setText(infoBean.getUsername());
            zwEt.setText(infoBean.getUserZW());
        }
    }

    /**
     * name is final because the callback stores it into User after success; zw is only sent.
     */
    public void updateUserInfo(final String name, String zw) {
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");
        Map<String, String> params = new HashMap<>();
        params.put("Name", name);
        params.put("UserZW", zw);
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl(UrlConfigs.UpdateUserInfo).addHeads(heads).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                LogUtils.e("updateUserInfo", info.getRetDetail());
                JSONObject json = new JSONObject(info.getRetDetail());
                // Type 401 means the login has lapsed: the logout dialog is shown and handling
                // stops, leaving the local name untouched.
                if ("401".equals(json.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(ChangeUserInfoActivity.this);
                    return;
                }
                // The local name changes only after the server accepts, so a rejected change never
                // reaches the cached User.
                if ("1".equals(json.optString("Type"))) {
                    User.getInstance().setUserName(name);
                    User.getInstance().save();
                    ToastUtil.showToast("修改成功");
                    finish();
                } else {
                    // Any other Type shows the server's Message text and keeps the screen open for
                    // another try.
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
