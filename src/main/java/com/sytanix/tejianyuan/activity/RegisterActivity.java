/*
 * Runs a registration form: it checks the user's input on the device, then posts it to a
 * registration endpoint, and it also requests SMS verification codes and loads grade and group
 * lists. onCreate binds the views in initViews and then calls loadDatas, which starts the grade
 * and group requests and wires up the grade picker and the department chooser. A grade is picked
 * from a wheel over GetGrade_list, and its id is read from DegreeBeenlist at the same position. A
 * department comes back from GroupActivity through onActivityResult into selectedGroupId.
 * checkRegister stops at the first failed check with a toast; otherwise registerRequest sends the
 * form together with selectedLevelId and selectedGroupId, which are still -1 when nothing was
 * chosen.
 */
package com.sytanix.tejianyuan.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.tejianyuan.MyApplication;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.bean.GetDegreeBean;
import com.sytanix.tejianyuan.bean.GroupInfo;
import com.sytanix.tejianyuan.bean.HttpResult;
import com.sytanix.tejianyuan.bean.User;
import com.sytanix.tejianyuan.utils.CountDownTimerUtils;
import com.sytanix.tejianyuan.utils.DialogShowUtils;
import com.sytanix.tejianyuan.utils.LogUtils;
import com.sytanix.tejianyuan.utils.PickerUtil;
import com.sytanix.tejianyuan.utils.ToastUtil;
import com.sytanix.tejianyuan.utils.Validator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户注册界面
 */
public class RegisterActivity extends BaseActivity {

    Button verCodeBtn;
    EditText phoneEt;
    TextView levelTv;
    EditText idEt;
    TextView departTv;
    EditText nameEt;
    EditText reg_DepartmentName;
    EditText confirmPwEt;
    RelativeLayout backRat;
    EditText accountEt;
    EditText userPwEt;
    EditText verificationEt;
    Button regBtn;
    RelativeLayout levelRat;

    private Context context;
    //判断选择部门的值，用于传参
    int selectedGroupId = -1;
    //判断选择登记的值
    int selectedLevelId = -1;
    List<GroupInfo> groupInfoList;
    //存放登记数据
    List<GetDegreeBean> DegreeBeenlist = new ArrayList<>();
    //存放部门数据
    List<GetDegreeBean> GetGroupList = new ArrayList<>();

    //判断登记的返回值，用于穿参
    int levelCode = -1;

    //遍历输出数据
    private List<String> GetGrade_list = new ArrayList<>();
    /**
     * Filled by GetGroupList with the non-empty group names from the server reply, in the order
     * they arrive.
     */
    private List<String> GetGroup_list = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findViewById only resolves ids against
        // the content view that has already been inflated.
        setContentView(R.layout.activity_register);

        // initViews must run first: loadDatas attaches listeners to levelTv and departTv, and
        // those fields are only assigned in initViews.
        initViews();
        loadDatas();
    }

    public void initViews() {

        verCodeBtn = (Button) findViewById(R.id.reg_verCodeBtn);
        phoneEt = (EditText) findViewById(R.id.reg_phoneEt);
        levelTv = (TextView) findViewById(R.id.reg_levelTv);
        idEt = (EditText) findViewById(R.id.reg_idEt);
        departTv = (TextView) findViewById(R.id.reg_departTv);
        nameEt = (EditText) findViewById(R.id.reg_nameEt);
        reg_DepartmentName = (EditText) findViewById(R.id.reg_DepartmentName);
        confirmPwEt = (EditText) findViewById(R.id.reg_confirmPwEt);
        backRat = (RelativeLayout) findViewById(R.id.backRat);
        accountEt = (EditText) findViewById(R.id.reg_accountEt);
        userPwEt = (EditText) findViewById(R.id.reg_userPwEt);
        verificationEt = (EditText) findViewById(R.id.reg_verificationEt);
        regBtn = (Button) findViewById(R.id.reg_Btn);
        levelRat = (RelativeLayout) findViewById(R.id.levelRat);
        // The phone input type makes the keyboard show digits, for both the SMS code and the
        // mobile number.
        verificationEt.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneEt.setInputType(InputType.TYPE_CLASS_PHONE);

        //返回
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //点击注册
        regBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkRegister();
            }
        });
        //获取验证码
        verCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkSmgCode();
            }
        });
    }

    //点击获取验证码，验证手机号不为空再进行后续操作
    public void checkSmgCode() {
        // The empty case is checked before the format check, so a blank field gets its own message
        // and never reaches Validator.
        String mobile = phoneEt.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.showToast("请输入手机号");
            return;
        }
        if (!Validator.isMobile(mobile)) {
            Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        getMySendMsg(mobile);
    }

    //隐藏键盘
    private void hideSoftInput() {
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // hideSoftInputFromWindow needs the window token of the focused view, so nothing is done
        // when no view has focus.
        if (imm.isActive() && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void loadDatas() {
        //请求数据
        GetGradeList();
        //注册登记选择
        levelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                //获取登记Tv，弹出dialog，选择登记
                PickerUtil.alertBottomWheelOption(RegisterActivity.this, (ArrayList<String>) GetGrade_list, new PickerUtil.OnWheelViewClick() {
                    @Override
                    public void onClick(View view, int postion) {
                        //设置输出数据
                        levelTv.setText(GetGrade_list.get(postion));
                        GetDegreeBean getDegreeBean = DegreeBeenlist.get(postion);
                        selectedLevelId = getDegreeBean.getId();
                        // The text colour is changed to mark that the field now holds a real
                        // choice rather than its initial text.
                        levelTv.setTextColor(Color.parseColor("#666666"));
                    }
                });
            }
        });

        // The group request runs in parallel with the grade request; neither waits for the other.
        GetGroupList();

        //部门选择
        departTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared selection map in MyApplication is cleared before GroupActivity opens,
                // so each department pick starts with no previous selection.
                MyApplication.getInstance().selectGroupMap.clear();
                Intent intent = new Intent(RegisterActivity.this, GroupActivity.class);
                startActivityForResult(intent, 1);
            }
        });
    }

    //接收部门选择的返回数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK changes anything; if the user backs out, the earlier department and id
        // are kept. The request code is not checked. A missing groupId extra gives 0.
        if (resultCode == RESULT_OK) {
            String nameStr = data.getStringExtra("groupName");
            int id = data.getIntExtra("groupId", 0);
            departTv.setText(nameStr);
            selectedGroupId = id;
        }
    }

    //发送验证
    public void getMySendMsg(String phoneNum) {
        Map<String, String> heads = new HashMap<>();
        // String concatenation turns the sign into text, so a null sign is sent as the string
        // "null" rather than leaving the header out.
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap<>();
        params.put("MobileNo", phoneNum);
        OkHttpUtil.Builder()
                .build(this)
                .doPostAsync(
                        HttpInfo.Builder()
                                .setUrl("https://el.example/api/mobile/SendMsg?")
                                .addHeads(heads)
                                .addParams(params)
                                .build(),
                        new Callback() {
                            @Override
                            public void onSuccess(HttpInfo info) throws IOException, Exception {
                                HttpResult analysisResult = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);

                                // A Type of 401 means the session has timed out; the login-out
                                // dialog is shown and nothing else is done.
                                if (401 == analysisResult.getType()) {//判断登录时间是否超时
                                    DialogShowUtils.showLoginOutDialog(RegisterActivity.this);
                                    return;
                                }
                                if (analysisResult.getType() == 1) {
                                    showToast("短信已发送");
                                    //启动计时器获取
                                    CountDownTimerUtils mCountDownTimer = new CountDownTimerUtils(verCodeBtn, 60000, 1000);
                                    mCountDownTimer.start();
                                } else if (analysisResult.getMessage() != null) {
                                    String Message = analysisResult.getMessage();
                                    Toast.makeText(RegisterActivity.this, Message, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(HttpInfo info) throws IOException {
                            }
                        });
    }

    //注册
    public void checkRegister() {
        // Every field is trimmed except the verification code, which is sent exactly as typed.
        String account = accountEt.getText().toString().trim();
        String password = userPwEt.getText().toString().trim();
        String pwConfirm = confirmPwEt.getText().toString().trim();
        String name = nameEt.getText().toString().trim();
        String department = reg_DepartmentName.getText().toString().trim();
        String groupStr = departTv.getText().toString().trim();//部门名称（departTv显示）
        String idcard = idEt.getText().toString().trim();//身份证
        String phoneNum = phoneEt.getText().toString().trim();//手机号
        String level = levelTv.getText().toString().trim();//登记
        String veriCode = verificationEt.getText().toString(); //获取输入的验证码

        if (TextUtils.isEmpty(account)) {
            showToast("请输入用户名");
            return;
        } else {
            // After upper-casing, one A–Z range covers both letter cases. For example, "ab1"
            // becomes "AB1" and passes, while "a_b" stops at '_' with the letters-or-digits toast.
            char[] chars = account.toUpperCase().toCharArray();
            for (int i = 0; i < account.length(); i++) {
                if ((chars[i] < '0' || chars[i] > '9') && (chars[i] < 'A' || chars[i] > 'Z')) {
                    showToast("用户名只能是数字或者字母");
                    return;
                }
            }
        }
        if (TextUtils.isEmpty(password)) {
            showToast("请输入密码");
            return;
        } else {
            // The toast describes the rule as 8 to 20 letters and digits; the actual test lives in
            // Validator.isPassWord.
            if (!Validator.isPassWord(password)) {
                showToast("请输入 8到20位 数字加字母组合密码");
                return;
            }
        }
        if (TextUtils.isEmpty(pwConfirm)) {
            showToast("请输入确认密码");
            return;
        } else {
            // The comparison is case-sensitive and made after trimming, so trailing spaces in
            // either field do not cause a mismatch.
            if (!pwConfirm.equals(password)) {
                showToast("两次输入的密码不一致");
                return;
            }
        }
        if (TextUtils.isEmpty(name)) {
            showToast("请输入姓名");
            return;
        }
        if (TextUtils.isEmpty(department)) {
            showToast("请输入单位");
            return;
        }

        // The ID card and the phone number are optional: each is format-checked only when it is
        // non-empty, and a blank value is sent as an empty string.
        if (!TextUtils.isEmpty(idcard) && !Validator.isIDCard(idcard)) {
            Toast.makeText(this, "身份证格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!TextUtils.isEmpty(phoneNum) && !Validator.isMobile(phoneNum)) {
            Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }

        // Grade and department are not required here. If no grade was picked, selectedLevelId is
        // -1 and the string "-1" is sent. The last argument fills isFaceRegister.
        registerRequest(account, password, name, department, idcard, selectedLevelId + "", phoneNum, veriCode, "false");
    }

    //判断结果
    public void registerRequest(String account, String password, String name, String department, String idcard, String levelId, String phoneNum, String veriCode, String faceRegister) {
        // The parameters come from the arguments, except GroupId, which is read from
        // selectedGroupId, and PortalId, which is always "1".
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());

        Map<String, String> params = new HashMap<>();
        params.put("Account", account);
        params.put("PassWord", password);
        params.put("Name", name);
        params.put("DepartmentName", department);
        params.put("GroupId", selectedGroupId + "");
        params.put("IdCard", idcard);
        params.put("Grade", levelId);
        params.put("Mobile", phoneNum);
        params.put("SmgCode", veriCode);
        params.put("PortalId", 1 + "");
        params.put("isFaceRegister", faceRegister);
        OkHttpUtil.Builder()
                .build(this)
                .doPostAsync(
                        HttpInfo.Builder()
                                .setUrl("https://el.example/api/mobile/Register?")
                                .addHeads(heads)
                                .addParams(params).build(), new Callback() {
                            @Override
                            public void onSuccess(HttpInfo info) throws IOException, Exception {
                                HttpResult analysisResult = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);

                                if (401 == analysisResult.getType()) {//判断登录时间是否超时
                                    DialogShowUtils.showLoginOutDialog(RegisterActivity.this);
                                    return;
                                }
                                int type = analysisResult.getType();
                                // Type 1 means the account was created; the toast is shown and the
                                // activity closes, returning to the screen that opened it.
                                if (type == 1) {
                                    showToast("注册成功");
                                    finish();
                                } else {
                                    if (analysisResult.getMessage() != null) {
                                        String Message = analysisResult.getMessage();
                                        Toast.makeText(RegisterActivity.this, Message, Toast.LENGTH_SHORT).show();
                                    }
                                }

                            }

                            @Override
                            public void onFailure(HttpInfo info) throws IOException {

                            }
                        });

    }

    //独立的获取登记list，之后遍历加入
    public void GetGradeList() {
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());
        OkHttpUtil.Builder()
                .build(this)
                .doPostAsync(
                        HttpInfo.Builder()
                                .setUrl("https://el.example/api/mobile/GetGradeList?")
                                .addHeads(heads)
                                .build(),
                        new Callback() {

                            @Override
                            public void onSuccess(HttpInfo info) throws IOException, Exception {
                                //返回数据
                                String result = info.getRetDetail();
                                LogUtils.e("getNodeVieo", result);
                                //解析获取到的数据
                                JSONObject jsonObject = new JSONObject(result);
                                // optString reads Type as text, so a numeric 401 in the JSON still
                                // matches "401".
                                String type = jsonObject.optString("Type");
                                if ("401".equals(type)) {
                                    DialogShowUtils.showLoginOutDialog(RegisterActivity.this);
                                    return;
                                }
                                JSONObject jobject;
                                if (null != jsonObject.getJSONObject("Data")) {
                                    jobject = jsonObject.getJSONObject("Data");
                                    JSONArray groupInfoList = jobject.getJSONArray("GroupInfoList");
                                    // DegreeBeenlist is replaced by the parsed list, and the
                                    // picker names are appended to GetGrade_list, leaving out any
                                    // empty names.
                                    DegreeBeenlist = JsonUitl.stringToList(groupInfoList.toString(), GetDegreeBean.class);

                                    //载入登记信息
                                    for (int i = 0; i < DegreeBeenlist.size(); i++) {

                                        String levelname = DegreeBeenlist.get(i).getName();
                                        if (!TextUtils.isEmpty(levelname)) {
                                            GetGrade_list.add(levelname);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(HttpInfo info) throws IOException {

                            }
                        });


    }

    //独立得到部门
    public void GetGroupList() {//访问网站得到相关数据
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());//身份验证

        Map<String, String> params = new HashMap<>();
        // ParentId is always "1", so only the groups under that parent are requested.
        params.put("ParentId", 1 + "");
        OkHttpUtil.Builder()
                .build(this)
                .doPostAsync(
                        HttpInfo.Builder()
                                .setUrl("https://el.example/api/mobile/GetGroupList?")
                                .addHeads(heads)
                                .addParams(params)
                                .build(),
                        new Callback() {

                            @Override
                            public void onSuccess(HttpInfo info) throws IOException, Exception {
                                String result = info.getRetDetail();
                                //解析，显示
                                JSONObject jsonObject = new JSONObject(result);
                                String type = jsonObject.optString("Type");
                                if ("401".equals(type)) {
                                    DialogShowUtils.showLoginOutDialog(RegisterActivity.this);
                                    return;
                                }
                                JSONObject jobject;
                                if (null != jsonObject.getJSONObject("Data")) {
                                    jobject = jsonObject.getJSONObject("Data");
                                    JSONArray groupInfoList = jobject.getJSONArray("GroupInfoList");
                                    // The group reply is parsed into the same bean type as the
                                    // grades, but the names are read through getUserGroupName
                                    // rather than getName.
                                    GetGroupList = JsonUitl.stringToList(groupInfoList.toString(), GetDegreeBean.class);


                                    for (int j = 0; j < GetGroupList.size(); j++) {
                                        String groupName = GetGroupList.get(j).getUserGroupName();
                                        if (!TextUtils.isEmpty(groupName)) {
                                            GetGroup_list.add(groupName);
                                        }
                                    }
                                }

                            }

                            @Override
                            public void onFailure(HttpInfo info) throws IOException {

                            }
                        });


    }
}
