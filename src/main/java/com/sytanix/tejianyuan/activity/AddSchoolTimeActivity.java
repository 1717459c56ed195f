/*
 * Drives a form for declaring study-hour credit records to a remote service. The witchPage intent
 * extra picks one of two modes: "添加页面" starts a blank declaration, and "item点击" loads an existing
 * record by id so it can be viewed, edited or deleted. Option lists come from the
 * GetCreditDeclareCrateInfo endpoint, which is fetched once for the type wheel picker and once for
 * the sliding category panel. The panel's choice is stored in examFinishType, which decides the
 * field labels shown and whether UserInfo, typeStudyInfo or typeactivityInfo validates the form
 * before the add or update request is sent. Each image attachment is picked, checked against a 5
 * MB limit and uploaded; every successful upload adds a server-side name to fileNameList, and each
 * submit joins that list with colons into the File field.
 */
package com.sytanix.tejianyuan.activity;

import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.ProgressCallback;
import com.jylib.util.JsonUitl;
import com.sytanix.tejianyuan.MyApplication;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.adapter.ScreenAdapter;
import com.sytanix.tejianyuan.bean.AddSchooltimeInfo;
import com.sytanix.tejianyuan.bean.FilterEntity;
import com.sytanix.tejianyuan.bean.GetCreditDeclareCrateInfo;
import com.sytanix.tejianyuan.bean.HttpResult;
import com.sytanix.tejianyuan.bean.SchooTimelInfo;
import com.sytanix.tejianyuan.bean.SimpleResult;
import com.sytanix.tejianyuan.bean.User;
import com.sytanix.tejianyuan.utils.DialogShowUtils;
import com.sytanix.tejianyuan.utils.FileUtil;
import com.sytanix.tejianyuan.utils.LogUtils;
import com.sytanix.tejianyuan.utils.PickerUtil;
import com.sytanix.tejianyuan.utils.ToastUtil;
import com.lvfq.pickerview.TimePickerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the type, date, attachment, year and detail-type views through one switch in
 * onClick; the back row, the category row and the mask get their own listeners in initListener.
 */
public class AddSchoolTimeActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Together with format, this is set once in initView to a year-month-day picker with
     * "yyyy-MM-dd" text, and all three date fields reuse it.
     */
    TimePickerView.Type type = null;

    String format = "";
    private RelativeLayout meet_starttime,meet_stoptime;
    private TextView begindate_addschooltime,endtime_addschooltime,credit_starttime;
    private Button fileAdd;

    /**
     * Replaced by the server list in CreditDeclareCrateInfo. The type picker indexes this list
     * with positions taken from Degree_list, so the two must stay in step, one entry for each
     * name.
     */
    List<AddSchooltimeInfo.TypeBean> typeBeen =new ArrayList<>();
    int degreeCode = -1;
    private EditText organiers_addschooltime,content_addschooltime,remark_addschooltime,name_addschooltime,IdCard_addschooltime,
            Examination_addschooltime,score_addschooltime,credit_addschooltime;
    TextView type_addschooltime;
    private TextView year_addschooltime,DetailType_addschooltime;
    private TextView type_addschool,add_school_one,add_school_two,add_school_three,add_school_four,add_school_five,add_school_six,add_school_eight;
    RelativeLayout screenLat,backRat;
    /**
     * Holds the last position chosen in the type wheel, as a string, and stays "0" until a pick is
     * made.
     */
    String selectType = "0";
    List<Fragment> fragments = new ArrayList<>();

    ScreenAdapter screenAdapter;
    /**
     * Each entry pairs a category display name (key) with its server value as a string (value).
     * getTrainClassList rebuilds it, the panel adapter shows it, and the validators use it to map
     * the shown category label back to a value.
     */
    List<FilterEntity> filterList = new ArrayList<>();
    List<GetCreditDeclareCrateInfo> getCreditDeclareCrateInfoList;
    private boolean isEdit;//是否处于可编辑状态
    /**
     * Starts at 0, which none of the branches in the modify handler match, so tapping modify does
     * nothing until GetCreditDeclareInfo has stored the record's status here.
     */
    private int canEditStatus;//当前状态，可编辑为“2”，已审核为“1”，未通过审核为“3”
    private String itemId;

    ListView lv_screen;
    LinearLayout submitLayout;//提交控件
    LinearLayout modifyLayout;//修改，删除控件
    ImageView pullIv;

    LinearLayout ll_content_list_view;
    View view_mask_bg;
    /**
     * True while the category panel is slid down; show() reads it to decide whether a tap on the
     * category row opens or closes the panel.
     */
    boolean isShow;
    /**
     * Measured in show()'s layout listener once the panel is visible. hide() slides the panel up
     * by this amount, so before the first measurement it is 0 and the slide has no distance.
     */
    private int panelHeight; // 高度

    private RelativeLayout add_school_four_Re,add_school_five_Re,add_school_six_Re;//根据不同类型改变控件状态
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Must be supplied by the starting intent. Only "添加页面" and "item点击" are acted on, and a
     * missing extra makes the equals calls in initView throw.
     */
    private String witchPage;
    private LinearLayout fileLayout;

    /**
     * Server-side names of attachments, in upload or load order. Submits join them with ":"; for
     * example ["a.jpg", "b.png"] is sent as "a.jpg:b.png".
     */
    private ArrayList<String> fileNameList;
    /**
     * Name sent with the most recent upload. The handler reads it when an upload result arrives,
     * so it describes whichever upload was started last.
     */
    private String upLoadFileName;

    private String Choiceyear,ChoiceDetail;//记录从列表选择的年份和类型
    List<String> Detail = new ArrayList<>();//类型列表
    List<String> yearr = new ArrayList<>();//年份列表
    /**
     * Set by the type wheel picker; getCreditDeclareUpdate sends its id when it is set and
     * otherwise sends the text "选择".
     */
    private AddSchooltimeInfo.TypeBean myTypeBean = null;

    /**
     * Display names for the type wheel picker. Empty names are skipped when the list is filled,
     * and the picker relies on the cast to ArrayList, which holds because the field is created as
     * one.
     */
    private List<String> Degree_list = new ArrayList<>();


    /**
     * Created while the activity is being constructed, so it is bound to the main thread's looper.
     * The upload callback posts its result here with what = 1, which lets this code build views
     * safely.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    SimpleResult info = (SimpleResult) msg.obj;

                // The result is null when the upload response JSON could not be mapped; then
                // nothing is shown and no row is added.
                if (info != null) {

                    ToastUtil.showToast(info.getMessage());
                    // The server message is always toasted. Only Type 1 counts as success, and any
                    // other type stops before the name is recorded.
                    if (info.getType() != 1) {
                        break;
                    }
                    // Recording the name before building the row makes the next submit include it,
                    // and the row's delete button removes it again by matching its text.
                    fileNameList.add(upLoadFileName);
                    final RelativeLayout view = (RelativeLayout) LayoutInflater.from(AddSchoolTimeActivity.this).inflate(R.layout.file_layout, null);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
                    final TextView fileName = (TextView) view.findViewById(R.id.meeting_file_name);


                    TextView delete = (TextView) view.findViewById(R.id.btn_delete_file); //删除文件
                    delete.setOnClickListener(deleteFile(view, fileName));
                    fileName.setText(upLoadFileName);
                    fileLayout.addView(view, params);
                }
                break;

            }
        }
    };
    RelativeLayout icon_back;
    private List<String> titles = new ArrayList<>();

    /**
     * Turns the arrow from 0 to 180 degrees about its own center in 200 ms. Because of
     * setFillAfter the arrow stays flipped after the animation ends, and rotateArrowDownAnimation
     * undoes the flip.
     */
    public static void rotateArrowUpAnimation(ImageView view) {
        if (view == null)
            return;

        RotateAnimation animation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }
    /**
     * Mirror of rotateArrowUpAnimation, running from 180 back to 0 so a flipped arrow returns to
     * its resting position; a null view is ignored.
     */
    public static void rotateArrowDownAnimation(ImageView view) {
        if (view == null)
            return;

        RotateAnimation animation = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addschooltime_type);
        // Registers the activity in the application-wide list; onDestroy removes it, so the two
        // calls must stay paired.
        MyApplication.activityList.add(this);
        // Fixed choices for the year wheel, newest first; a pick copies the chosen string straight
        // into year_addschooltime.
        yearr.add("2018");
        yearr.add("2017");
        yearr.add("2016");
        yearr.add("2015");
        yearr.add("2014");

        Detail.add("一般公需");
        Detail.add("行业公需");
        Detail.add("专业技术需求");

        // Must exist before initView runs: in item mode initView calls changeTextStatus(false),
        // which iterates this list.
        fileNameList = new ArrayList<>();

        // initView sets up the mode and starts the record and option requests; initListener then
        // starts the category request and wires the panel, so all three calls are in flight
        // together.
        initView();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.activityList.remove(this);
    }


    private void initView() {
        type = TimePickerView.Type.YEAR_MONTH_DAY;
        format = "yyyy-MM-dd";
        Button submitBT =  (Button) findViewById(R.id.submitBT);
        Button modifyBT = (Button) findViewById(R.id.modifyBT);
        Button deleteBT = (Button) findViewById(R.id.deleteBT);

        submitLayout = (LinearLayout) findViewById(R.id.submitLayout);
        modifyLayout = (LinearLayout) findViewById(R.id.modifyLayout);

        // The spinner is switched on at once and stays on until a load callback clears it. Swiping
        // is disabled, so the user cannot start a refresh by pulling.
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.message_swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(android.graphics.Color.RED);
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setEnabled(false);
        fileAdd = (Button) findViewById(R.id.file_addschooltime);
        fileLayout = (LinearLayout) findViewById(R.id.file_layout);

        name_addschooltime = (EditText) findViewById(R.id.name_addschooltime);
        IdCard_addschooltime = (EditText) findViewById(R.id.IdCard_addschooltime);
        Examination_addschooltime = (EditText) findViewById(R.id.Examination_addschooltime);
        score_addschooltime = (EditText) findViewById(R.id.score_addschooltime);
        credit_addschooltime = (EditText) findViewById(R.id.credit_addschooltime);
        begindate_addschooltime = (TextView) findViewById(R.id.begindate_addschooltime);
        meet_starttime = (RelativeLayout) findViewById(R.id.meet_starttime);
        meet_stoptime = (RelativeLayout) findViewById(R.id.meet_stoptime);
        organiers_addschooltime = (EditText) findViewById(R.id.organiers_addschooltime);
        type_addschooltime = (TextView) findViewById(R.id.type_addschooltime);
        type_addschooltime.setOnClickListener(this);
        year_addschooltime = (TextView) findViewById(R.id.year_addschooltime);
        DetailType_addschooltime = (TextView) findViewById(R.id.DetailType_addschooltime);
        DetailType_addschooltime.setOnClickListener(this);
        // Taps on the detail-type text are blocked; the surrounding meet_stoptime row opens the
        // detail-type picker instead.
        DetailType_addschooltime.setEnabled(false);
        DetailType_addschooltime.setFocusable(false);
        DetailType_addschooltime.setClickable(false);
        begindate_addschooltime.setOnClickListener(this);
        meet_starttime.setOnClickListener(this);
        meet_stoptime.setOnClickListener(this);
        fileAdd.setOnClickListener(this);
        content_addschooltime = (EditText) findViewById(R.id.content_addschooltime);
        remark_addschooltime = (EditText) findViewById(R.id.remark_addschooltime);


        screenLat = (RelativeLayout) findViewById(R.id.screenLst);
        backRat =  (RelativeLayout) findViewById(R.id.backRat);
        view_mask_bg = findViewById(R.id.view_mask_bg);
        view_mask_bg.setVisibility(View.GONE);
        pullIv = (ImageView) findViewById(R.id.pullIv);
        ll_content_list_view = (LinearLayout) findViewById(R.id.ll_content_list_view);
        ll_content_list_view.setVisibility(View.GONE);
        lv_screen = (ListView) findViewById(R.id.lv_screen);

        credit_starttime = (TextView) findViewById(R.id.credit_starttime);
        credit_starttime.setOnClickListener(this);
        endtime_addschooltime = (TextView) findViewById(R.id.endtime_addschooltime);
        endtime_addschooltime.setOnClickListener(this);


        type_addschool = (TextView) findViewById(R.id.type_addschool);
        add_school_one = (TextView) findViewById(R.id.add_school_one);
        add_school_two = (TextView) findViewById(R.id.add_school_two);
        add_school_three = (TextView) findViewById(R.id.add_school_three);
        add_school_four = (TextView) findViewById(R.id.add_school_four);
        add_school_five = (TextView) findViewById(R.id.add_school_five);
        add_school_six = (TextView) findViewById(R.id.add_school_six);
        add_school_eight = (TextView) findViewById(R.id.add_school_eight);

        add_school_four_Re =  (RelativeLayout) findViewById(R.id.add_school_four_Re);
        add_school_five_Re =  (RelativeLayout) findViewById(R.id.add_school_five_Re);
        add_school_six_Re =  (RelativeLayout) findViewById(R.id.add_school_six_Re);

        //取得从哪一个页面传过来的数据
        witchPage = getIntent().getStringExtra("witchPage");
        Log.e("witchPage",witchPage);

        // Add mode shows only the submit bar and loads the user's name, id card and type options
        // for a new declaration.
        if (witchPage.equals("添加页面")){
            submitLayout.setVisibility(View.VISIBLE);
            modifyLayout.setVisibility(View.GONE);
            // Name and id card are filled from the server in CreditDeclareCrateInfo, so they are
            // read-only here.
            name_addschooltime.setFocusable(false);
            IdCard_addschooltime.setFocusable(false);

            CreditDeclareCrateInfo();
            if (submitBT != null){
                Log.e("abcd", "dddddddddd"+examFinishType+"");
                // examFinishType is read when the button is tapped, not when the listener is set,
                // so a category picked later in the panel is honoured.
                submitBT.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dispatch rule: "1" is the exam form, "2" the training form, and any
                        // other value, including null when no category was picked, goes to the
                        // activity form, which will report a missing category if it still cannot
                        // resolve one.
                        if ("1".equals(examFinishType)) {
                            Log.e("abcd", "ffffffffff"+examFinishType+"");
                            UserInfo();
                        } else if ("2".equals(examFinishType)) {
                            Log.e("abcd", "sssssssss"+examFinishType+"");
                            typeStudyInfo();
                        } else {
                            Log.e("abcd", "saaaaaaaaaa"+examFinishType+"");
                            typeactivityInfo();
                        }
                    }
                });
            }

        }else if(witchPage.equals("item点击")){
            // Item mode needs the record id extra; it is appended with +"" wherever it is sent, so
            // a missing id goes out as the text "null".
            itemId = getIntent().getStringExtra("id");
            LogUtils.e("abcId",""+itemId);
            submitLayout.setVisibility(View.GONE);
            modifyLayout.setVisibility(View.VISIBLE);

            // Locks the year and detail-type rows, because the loaded record fixes them.
            meet_starttime.setClickable(false);
            meet_starttime.setEnabled(false);
            meet_starttime.setEnabled(false);
            meet_stoptime.setClickable(false);
            meet_stoptime.setEnabled(false);
            // setEnabled(false) is what keeps the category panel shut: initListener later calls
            // setOnClickListener on this view, which makes it clickable again, but a disabled view
            // does not deliver clicks.
            screenLat.setClickable(false);
            screenLat.setEnabled(false);

            // The attachment button stays hidden until editing is unlocked; changeTextStatus(true)
            // shows it.
            fileAdd.setVisibility(View.GONE);//默认隐藏
            changeTextStatus(false);
            // Two-step button. The first tap checks canEditStatus and, only for status 2, unlocks
            // the fields and relabels the button. Later taps submit through the same category
            // dispatch as add mode, and the update request is chosen because witchPage is
            // "item点击".
            modifyBT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Status 1 and 3 only toast a refusal; isEdit stays false, so every later tap
                    // repeats this check.
                    if (isEdit == false) {
                        if (canEditStatus == 2) {
                            changeTextStatus(true);
                            isEdit = !isEdit;
                            modifyBT.setText("提交");
                        } else if (canEditStatus == 1) {
                            ToastUtil.showToast("当前申报已审核，不可编辑");
                        } else if (canEditStatus == 3) {
                            ToastUtil.showToast("当前申报未通过审核，不可编辑");
                        }
                    } else {//处于可编辑状态，提交修改
                        if (isEdit == true) {

                        // Hiding the attachment button before submitting stops new uploads from
                        // starting while the update is being sent.
                        fileAdd.setVisibility(View.GONE);
                            //更新数据事件
                            if ("1".equals(examFinishType)) {
                                Log.e("abcd", "ffffffffff"+examFinishType+"");
                                UserInfo();
                            } else if ("2".equals(examFinishType)) {
                                Log.e("abcd", "sssssssss"+examFinishType+"");
                                typeStudyInfo();
                            } else {
                                Log.e("abcd", "saaaaaaaaaa"+examFinishType+"");
                                typeactivityInfo();
                            }
                        }

                    }
                }
            });
            // Both requests run asynchronously, and either response may arrive first. The record
            // load sets canEditStatus, examFinishType and the attachment list, while the options
            // load fills the type picker and name fields.
            GetCreditDeclareInfo(itemId);
            CreditDeclareCrateInfo();

            // Deletion is sent right away with the loaded id; a successful response closes the
            // screen with result 1.
            if(modifyBT != null && modifyBT != null){
                deleteBT.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        CreditDeclareDeleteInfo(itemId);

                    }
                });
            }
        }

    }
    /**
     * Starts the category options request for both modes and wires the back row, the category row
     * toggle and the mask, where a tap on the mask closes the panel.
     */
    public void initListener() {
        getTrainClassList();
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public  void onClick(View v) {
               finish();
            }
        });
        screenLat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show();
            }
        });
        view_mask_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

    }

    /**
     * 填写申报界面 获取学员学时申报信息
     */

    public void CreditDeclareCrateInfo(){
        // The session sign goes in the ASPXAUTH header; the +"" turns a null sign into the text
        // "null" rather than leaving the header value null.
        Map<String,String> headers = new HashMap<>();
        headers.put("ASPXAUTH", User.getInstance().getSign()+"");

        final HttpInfo info = HttpInfo.Builder().setUrl("https://app.example/api/AppCreditDeclare/GetCreditDeclareCrateInfo?").addHeads(headers).build();
        OkHttpUtil.Builder().build(this).doPostAsync(info, new com.jylib.callback.Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                // The spinner is cleared after a 500 ms delay rather than at once, so it stays
                // visible briefly even on fast responses.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        swipeRefreshLayout.setEnabled(false);
                    }
                }, 500);

                String result = info.getRetDetail();
                LogUtils.e("abc--GetCreditDeclareCrateInfo", result);
                JSONObject object = new JSONObject(result);
                // A session-expired reply carries Type 401. optString reads it as "401" whether
                // the server sends a number or a string, and the login dialog replaces any further
                // parsing.
                if ("401".equals(object.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(AddSchoolTimeActivity.this);
                    return;
                }
                // getJSONObject and getJSONArray throw when Data or its Type array is missing, so
                // the rest of this callback is skipped on such a reply.
                JSONObject data = object.getJSONObject("Data");

                /**
                 * 获取填写申报Type对象下的id和name 集合的数组
                 */
                JSONArray typeArray = data.getJSONArray("Type");
                // The same Data object is parsed twice: once whole for the user fields, and once
                // through its Type array for the picker entries.
                AddSchooltimeInfo schooltimeInfo = JsonUitl.stringToObject(data.toString(), AddSchooltimeInfo.class);
                typeBeen = JsonUitl.stringToList(typeArray.toString(), AddSchooltimeInfo.TypeBean.class);

                // Example: names ["A", "", "B"] give Degree_list ["A", "B"]. This list is appended
                // to and never cleared, so each successful load adds another copy of the names.
                for (int i = 0;i< typeBeen.size();i++){
                    String name = typeBeen.get(i).getName();
                    if (!TextUtils.isEmpty(name)){
                        Degree_list.add(name);
                    }
                }

                /**
                 * 这是对editText的赋值状态
                 */
                if (null != schooltimeInfo) {
                    // Name and id card come from the server here, which is why add mode made these
                    // fields non-focusable.
                    name_addschooltime.setText(schooltimeInfo.getUserName());
                    IdCard_addschooltime.setText(schooltimeInfo.getUserIdCard());
                    // Takes the value of the first type entry; an empty Type list makes get(0)
                    // throw.
                    degreeCode = schooltimeInfo.getType().get(0).getValue();
                    type_addschooltime.setText("选择");
                }
            }

            // Failures are ignored, so the spinner keeps running and the type picker stays empty.
            @Override
            public void onFailure(HttpInfo info) throws IOException {
            }
        });
    }

    /**
     * Validates and submits the exam-type form. It first maps the shown category label back to its
     * value through filterList (the last matching key wins, and no match leaves examFinishType
     * unchanged), then checks the fields in screen order and toasts and returns at the first empty
     * one; remark is optional.
     */
    private void UserInfo() {
        String year = year_addschooltime.getText().toString();//年份
        String detailType = DetailType_addschooltime.getText().toString();

        /**
         * 根据选择的类别名称获得对应的值
         */
        for (FilterEntity entity:filterList) {
            if (entity.getKey().equals(type_addschool.getText().toString())){
                examFinishType = entity.getValue();
            }
        }

        String name = name_addschooltime.getText().toString();//姓名
        String idcard = IdCard_addschooltime.getText().toString();//身份证号
        String kemu = Examination_addschooltime.getText().toString();//考试科目
        String score = score_addschooltime.getText().toString();//分数
        String credit = credit_addschooltime.getText().toString();//学时
        String time = begindate_addschooltime.getText().toString();//获得时间
        String organiers = organiers_addschooltime.getText().toString();//考试实施机构
        String content = content_addschooltime.getText().toString();//内容
        String remark = remark_addschooltime.getText().toString();//备注

        if (TextUtils.isEmpty(year)) {
            ToastUtil.showToast("请选择年份");
            return;
        }
        LogUtils.e("abcd","年份输入的是："+year);
        if (TextUtils.isEmpty(detailType)) {
            ToastUtil.showToast("请输入类型");
            return;
        }

        if (TextUtils.isEmpty(examFinishType)) {
            ToastUtil.showToast("请选择考试类别");
            return;
        }

        if (TextUtils.isEmpty(kemu)) {
            ToastUtil.showToast("请输入考试科目");
            return;
        }
        if (TextUtils.isEmpty(score)) {
            ToastUtil.showToast("请输入考试分数");
            return;
        }
        if (TextUtils.isEmpty(credit)) {
            ToastUtil.showToast("请输入获得学时");
            return;
        }
        if (TextUtils.isEmpty(time)) {
            ToastUtil.showToast("请输入获得时间");
            return;
        }
        if (TextUtils.isEmpty(organiers)) {
            ToastUtil.showToast("请输入考试实施机构");
            return;
        }
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast("请输入内容");
            return;
        }
        // The two requests order their parameters differently. For add, the acquired date goes in
        // the yearTime slot (sent as CreateDate) and BeginDate is sent empty. For update, the same
        // date is the last argument (also sent as CreateDate), and the seventh slot, sent as
        // BeginDate, is empty.
        if (witchPage.equals("添加页面")) {
            getCreditDeclareAddInfo(name,idcard,kemu,score,credit,"",organiers,examFinishType,content,remark,time,"",detailType,year);
        }else if (witchPage.equals("item点击")){
            getCreditDeclareUpdateInfo(itemId+"",name,idcard,kemu,score,credit,"",organiers,examFinishType,content,remark,year,detailType,"",time);
        }
    }

    /**
     * Validates and submits the training-type form. Unlike the exam form, it requires the study
     * start and end dates instead of the acquired date, using the same label-to-value lookup and
     * the same stop-at-first-empty rule.
     */
    private void typeStudyInfo() {
        String year = year_addschooltime.getText().toString();//年份
        String detailType = DetailType_addschooltime.getText().toString();

        /**
         * 根据选择的类别名称获得对应的值
         */
        for (FilterEntity entity:filterList) {
            if (entity.getKey().equals(type_addschool.getText().toString())){
                examFinishType = entity.getValue();
            }
        }


        String name = name_addschooltime.getText().toString();//姓名
        String idcard = IdCard_addschooltime.getText().toString();//身份证号
        String kemu = Examination_addschooltime.getText().toString();//培训班名称
        String score = score_addschooltime.getText().toString();//分数
        String credit = credit_addschooltime.getText().toString();//学时
        String time = begindate_addschooltime.getText().toString();//获得时间
        String Crediestartime = credit_starttime.getText().toString();//学习时间，开始时间
        String Crediendtime = endtime_addschooltime.getText().toString();//学习时间，结束时间
        String organiers = organiers_addschooltime.getText().toString();//培训机构
        String content = content_addschooltime.getText().toString();//内容
        String remark = remark_addschooltime.getText().toString();//备注

        if (TextUtils.isEmpty(year)) {
            ToastUtil.showToast("请选择年份");
            return;
        }
        if (TextUtils.isEmpty(detailType)) {
            ToastUtil.showToast("请输入类型");
            return;
        }

        if (TextUtils.isEmpty(examFinishType)) {
            ToastUtil.showToast("请选择考试类别");
            return;
        }

        if (TextUtils.isEmpty(kemu)) {
            ToastUtil.showToast("请输入培训班名称");
            return;
        }
        if (TextUtils.isEmpty(score)) {
            ToastUtil.showToast("请输入分数");
            return;
        }
        if (TextUtils.isEmpty(credit)) {
            ToastUtil.showToast("请输入获得学时");
            return;
        }
        if (TextUtils.isEmpty(Crediestartime)) {
            ToastUtil.showToast("请输入开始时间");
            return;
        }
        if (TextUtils.isEmpty(Crediendtime)) {
            ToastUtil.showToast("请输入结束时间");
            return;
        }
        if (TextUtils.isEmpty(organiers)) {
            ToastUtil.showToast("请输入培训机构");
            return;
        }
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast("请输入内容");
            return;
        }
        if (witchPage.equals("添加页面")) {
            // Training add: the start date goes out as BeginDate and the end date as EndDate,
            // while CreateDate is sent empty because no acquired date is collected here.
            getCreditDeclareAddInfo(name,idcard,kemu,score,credit,Crediestartime,organiers,examFinishType,content,remark,"",Crediendtime,detailType,year);
        }else if (witchPage.equals("item点击")){
            // Training update: the start date fills the seventh slot (BeginDate) and the end date
            // the EndDate slot, with CreateDate sent empty.
            getCreditDeclareUpdateInfo(itemId+"",name,idcard,kemu,score,credit,Crediestartime,organiers,examFinishType,content,remark,year,detailType,Crediendtime,"");
        }
    }

    /**
     * Validates and submits the activity-type form, used for every category value other than "1"
     * and "2". It asks for a day count in the score field and requires the acquired date, and it
     * also reads the start and end dates.
     */
    private void typeactivityInfo() {

        String year = year_addschooltime.getText().toString();//年份
        String detailType = DetailType_addschooltime.getText().toString();

        /**
         * 根据选择的类别名称获得对应的值
         */
        for (FilterEntity entity:filterList) {
            if (entity.getKey().equals(type_addschool.getText().toString())){
                examFinishType = entity.getValue();
            }
        }


        String name = name_addschooltime.getText().toString();//姓名
        String idcard = IdCard_addschooltime.getText().toString();//身份证号
        String kemu = Examination_addschooltime.getText().toString();//活动名称
        String score = score_addschooltime.getText().toString();//时长 天数
        String credit = credit_addschooltime.getText().toString();//学时
        String time = begindate_addschooltime.getText().toString();//获取时间
        String Creditstarttime = credit_starttime.getText().toString();//开始时间
        String Creditendtime = endtime_addschooltime.getText().toString();//结束时间
        String organiers = organiers_addschooltime.getText().toString();//组织单位
        String content = content_addschooltime.getText().toString();//内容
        String remark = remark_addschooltime.getText().toString();//备注

        if (TextUtils.isEmpty(year)) {
            ToastUtil.showToast("请选择年份");
            return;
        }

        if (TextUtils.isEmpty(detailType)) {
            ToastUtil.showToast("请输入类型");
            return;
        }
        if (TextUtils.isEmpty(examFinishType)) {
            ToastUtil.showToast("请选择考试类别");
            return;
        }
        if (TextUtils.isEmpty(kemu)) {
            ToastUtil.showToast("请输入活动名称");
            return;
        }
        if (TextUtils.isEmpty(score)) {
            ToastUtil.showToast("请输入活动天数");
            return;
        }
        if (TextUtils.isEmpty(credit)) {
            ToastUtil.showToast("请输入获得学时");
            return;
        }
        if (TextUtils.isEmpty(time)) {
            ToastUtil.showToast("请输入获得时间");
            return;
        }
        if (TextUtils.isEmpty(organiers)) {
            ToastUtil.showToast("请输入组织单位");
            return;
        }
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast("请输入内容");
            return;
        }
        if (witchPage.equals("添加页面")) {
            // Activity add: BeginDate and EndDate are sent empty, and the acquired date becomes
            // CreateDate.
            getCreditDeclareAddInfo(name,idcard,kemu,score,credit,"",organiers,examFinishType,content,remark,time,"",detailType,year);
        }else if (witchPage.equals("item点击")){
            // Activity update: BeginDate is sent empty, the end date fills EndDate and the
            // acquired date fills CreateDate.
            getCreditDeclareUpdateInfo(itemId+"",name,idcard,kemu,score,credit,"",organiers,examFinishType,content,remark,year,detailType,Creditendtime,time);
        }
    }

    /**
     * 改变文本输入框的状态
     *
     * @param boo 可编辑为true、不可编辑为false
     */
    private void changeTextStatus(boolean boo) {
        // Name and id card are only ever locked here, never unlocked, so they stay read-only in
        // edit mode as well.
        if (!boo){
            name_addschooltime.setFocusable(boo);
            name_addschooltime.setFocusableInTouchMode(boo);
            name_addschooltime.requestFocus();
            IdCard_addschooltime.setFocusable(boo);
            IdCard_addschooltime.setFocusableInTouchMode(boo);
            IdCard_addschooltime.requestFocus();
        }


        // requestFocus calls on views that cannot take focus do nothing. With boo true the last
        // one that takes effect is content_addschooltime, so focus ends there and remark does not
        // get it.
        Examination_addschooltime.setFocusable(boo);
        Examination_addschooltime.setFocusableInTouchMode(boo);
        Examination_addschooltime.requestFocus();
        score_addschooltime.setFocusable(boo);
        score_addschooltime.setFocusableInTouchMode(boo);
        score_addschooltime.requestFocus();
        credit_addschooltime.setFocusable(boo);
        credit_addschooltime.setFocusableInTouchMode(boo);
        credit_addschooltime.requestFocus();
        begindate_addschooltime.setFocusable(boo);
        begindate_addschooltime.setFocusableInTouchMode(boo);
        begindate_addschooltime.requestFocus();


        endtime_addschooltime.setFocusable(boo);
        endtime_addschooltime.setFocusableInTouchMode(boo);
        endtime_addschooltime.requestFocus();

        credit_starttime.setFocusable(boo);
        credit_starttime.setFocusableInTouchMode(boo);
        credit_starttime.requestFocus();

        organiers_addschooltime.setFocusable(boo);
        organiers_addschooltime.setFocusableInTouchMode(boo);
        organiers_addschooltime.requestFocus();
        type_addschooltime.setFocusable(boo);
        type_addschooltime.setClickable(boo);
        // Keeps a visible placeholder on the type label so an empty label never hides the tap
        // target.
        if(TextUtils.isEmpty(type_addschooltime.getText().toString())){
            type_addschooltime.setText("选择");
        }


        content_addschooltime.setFocusable(boo);
        content_addschooltime.setFocusableInTouchMode(boo);
        content_addschooltime.requestFocus();
        remark_addschooltime.setFocusable(boo);
        if (boo == true){
            fileAdd.setVisibility(View.VISIBLE);
        }else{
            fileAdd.setVisibility(View.GONE);
        }
        remark_addschooltime.setFocusableInTouchMode(boo);
        // Rebuilds every attachment row from fileNameList, each with a working delete button. When
        // editing is unlocked, this replaces the rows GetCreditDeclareInfo added with delete
        // hidden. Clearing the layout first keeps rows from being duplicated.
        fileLayout.removeAllViews();
        for (int i = 0; i < fileNameList.size(); i++) {
            final RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.file_layout, null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
            TextView fileName = (TextView) view.findViewById(R.id.meeting_file_name);
            TextView delete = (TextView) view.findViewById(R.id.btn_delete_file); //删除文件
            delete.setOnClickListener(deleteFile(view, fileName));
            fileName.setText(fileNameList.get(i));
            fileLayout.addView(view, params);
        }
    }

    /**
     * 删除文件：从文件列表和界面中移除
     */
    private View.OnClickListener deleteFile(final View view, final TextView fileName) {
        // The listener matches list entries by the text shown in its row, so every list entry with
        // that name is dropped along with the row.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < fileNameList.size(); i++) {
                    if (fileNameList.get(i).equals(fileName.getText().toString())) {
                        fileNameList.remove(i);
                    }
                }
                fileLayout.removeView(view);
            }
        };
    }

    /**
     * 修改学时申报信息
     */
    private void getCreditDeclareUpdate() {

        // Builds an update directly from the current fields without the category dispatch. Unlike
        // the three form methods, it requires a remark and does not check the year or detail type.
        String year = year_addschooltime.getText().toString();//年份
        String detailType = DetailType_addschooltime.getText().toString();

        /**
         * 根据选择的类别名称获得对应的值
         */
        for (FilterEntity entity:filterList) {
            if (entity.getKey().equals(type_addschool.getText().toString())){
                examFinishType = entity.getValue();
            }
        }
        String name = name_addschooltime.getText().toString();
        String idcard = IdCard_addschooltime.getText().toString();
        String kemu = Examination_addschooltime.getText().toString();
        String score = score_addschooltime.getText().toString();
        String credit = credit_addschooltime.getText().toString();
        String time = begindate_addschooltime.getText().toString();
        String organiers = organiers_addschooltime.getText().toString();
        // typename is never empty here: it is either "选择" or the chosen bean's id. The update
        // request fills Type from examFinishType rather than from this argument.
        String typename = "选择";
        if (myTypeBean != null) {
            typename = String.valueOf(myTypeBean.getId());
        }
        String content = content_addschooltime.getText().toString();
        String remark = remark_addschooltime.getText().toString();
        if (TextUtils.isEmpty(kemu)) {
            ToastUtil.showToast("请输入考试科目");
            return;
        }
        if (TextUtils.isEmpty(score)) {
            ToastUtil.showToast("请输入考试分数");
            return;
        }
        if (TextUtils.isEmpty(credit)) {
            ToastUtil.showToast("请输入获得学时");
            return;
        }
        if (TextUtils.isEmpty(time)) {
            ToastUtil.showToast("请输入获得时间");
            return;
        }
        if (TextUtils.isEmpty(organiers)) {
            ToastUtil.showToast("请输入考试实施机构");
            return;
        }
        if (TextUtils.isEmpty(typename)) {
            ToastUtil.showToast("请输入考试类别");
            return;
        }
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast("请输入内容");
            return;
        }
        if (TextUtils.isEmpty(remark)) {
            ToastUtil.showToast("请输入备注");
            return;
        }
        // Arguments are positional: the acquired date fills the BeginDate slot, "0" fills EndDate
        // and the credit text fills CreateDate.
        getCreditDeclareUpdateInfo(itemId+"",name,idcard,kemu,score,credit,time,organiers,typename,content,remark,year,detailType,"0",credit);
    }

    /**
     * 修改申报信息接口提交参数
     *
     */
    public void getCreditDeclareUpdateInfo(String id, String name, String idcard, String kemu,
                                           String score,String credit,String time,String organiers,String typename,
                                           String content,String remark,String Year,String DetailType,String Crediendtime,String Crediestartime) {

        // Sends an edited record as a JSON body. The name parameter is not sent: UserName comes
        // from the logged-in user, and Type comes from the examFinishType field rather than the
        // typename parameter.
        Map<String,String> headers = new HashMap<>();
        headers.put("ASPXAUTH", User.getInstance().getSign()+"");

        Map<String, String> formParams = new HashMap<>();
        formParams.put("UserIdCard", idcard);
        formParams.put("Score", score);
        formParams.put("Credit", credit);
        formParams.put("BeginDate", time);
        formParams.put("Organizers", organiers);
        formParams.put("Type", examFinishType);//类别ID
        formParams.put("UserName",User.getInstance().getUserName());//登录用户名
        formParams.put("Content", content);
        formParams.put("Remark", remark);
        // Id ties the update to the loaded record; it comes from the "id" intent extra.
        formParams.put("Id", id);
        formParams.put("CreateDate", Crediestartime);//开始时间
        formParams.put("EndDate", Crediendtime);//结束时间
        formParams.put("Name", kemu);//考试科目
        formParams.put("DetailType", DetailType);//类别
        formParams.put("Year", Year);//年份

        // Joins attachment names with ":" and no trailing separator; one file ["a.jpg"] gives
        // "a.jpg", and an empty list sends "".
        String file = "";
        if (fileNameList != null && fileNameList.size() > 0){
            for (int i = 0;i < fileNameList.size();i++){
                if (i < fileNameList.size()-1){
                    file = new StringBuffer(file).append(fileNameList.get(i)).append(":").toString();
                } else {
                    file = new StringBuffer(file).append(fileNameList.get(i)).toString();

                }
            }
        }


        formParams.put("File", file);
        // The form map goes out as one JSON object through addParamJson, not as form-encoded
        // fields.
        String json = new Gson().toJson(formParams);
        Log.i("abcd", "请求的参数为" + json);

        LogUtils.e("abcremark", remark);
        final HttpInfo info = HttpInfo.Builder().setUrl("https://app.example/api/AppCreditDeclare/CreditDeclareUpdate?").addHeads(headers).addParamJson(json).build();
        OkHttpUtil.Builder().build(this).doPostAsync(info, new com.jylib.callback.Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                LogUtils.e("abc--getCreditDeclareUpdateInfo", info.getRetDetail());
                HttpResult httpResult = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                // Type 401 opens the login dialog. Type 1 sets result 1 and closes the screen so
                // the caller can refresh. Any other type toasts the server message when there is
                // one.
                if (401 == httpResult.getType()) {
                    DialogShowUtils.showLoginOutDialog(AddSchoolTimeActivity.this);
                    return;
                }

                if (httpResult.getType() == 1) {
                    showToast("修改成功");
                    setResult(1);
                    finish();
                } else {
                    if (httpResult.getMessage() != null) {
                        String resultMessage = httpResult.getMessage();
                        Toast.makeText(AddSchoolTimeActivity.this,resultMessage, Toast.LENGTH_SHORT).show();
                    }


                }


            }

            // The failure is only logged; the screen stays open with the edited values so the user
            // can try again.
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                LogUtils.e("getCreditDeclareUpdateInfo", info.getRetDetail());
            }
        });

    }

    /**
     * 获取学员学时申报信息
     */

    public void GetCreditDeclareInfo(String id){
        // Loads one declaration by Id and fills the form for viewing. The fields stay locked until
        // the modify button unlocks them, and only when the loaded status is 2.
        Map<String,String> headers = new HashMap<>();
        headers.put("ASPXAUTH", User.getInstance().getSign()+"");
        Map<String,String> map = new HashMap<>();
        map.put("Id",""+id);

        final HttpInfo info = HttpInfo.Builder().setUrl("https://app.example/api/AppCreditDeclare/GetCreditDeclare?").addHeads(headers).addParams(map).build();
        OkHttpUtil.Builder().build(this).doPostAsync(info, new com.jylib.callback.Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                // Same delayed spinner clear as the options load, so whichever response comes
                // first ends the spinner.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        swipeRefreshLayout.setEnabled(false);
                    }
                }, 500);
                String result = info.getRetDetail();
                LogUtils.e("abc--GetCreditDeclareCrateInfo", result);
                // The 401 check comes before Data is read, because an expired session reply need
                // not carry Data.
                JSONObject object = new JSONObject(result);
                if ("401".equals(object.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(AddSchoolTimeActivity.this);
                    return;
                }
                JSONObject data = object.getJSONObject("Data");
                SchooTimelInfo schooltimeInfo = JsonUitl.stringToObject(data.toString(), SchooTimelInfo.class);

                /**
                 * 这是对editText的赋值状态
                 */
                if (null != schooltimeInfo) {

                    // 根据type对控件状态值进行改变
                    String JudgeType = schooltimeInfo.getType();

                    // The record's type picks the layout: "1" shows the exam rows, "2" the
                    // training rows with start and end dates, and anything else the activity rows.
                    // These are the same three layouts the category panel switches between.
                    if ("1".equals(JudgeType)) {
                        add_school_four_Re.setVisibility(View.GONE);
                        add_school_six_Re.setVisibility(View.GONE);
                        add_school_five_Re.setVisibility(View.VISIBLE);
                        add_school_one.setText("考试科目:");
                        add_school_two.setText("考试分数:");
                        add_school_eight.setText("考试实施机构:");
                    } else if ("2".equals(JudgeType)) {
                        add_school_four_Re.setVisibility(View.VISIBLE);
                        add_school_six_Re.setVisibility(View.VISIBLE);
                        add_school_five_Re.setVisibility(View.GONE);
                        add_school_one.setText("培训班名称:");
                        add_school_two.setText("分数:");
                        add_school_four.setText("开始时间:");
                        add_school_eight.setText("培训结构:");
                    }else {
                        add_school_four_Re.setVisibility(View.GONE);
                        add_school_six_Re.setVisibility(View.GONE);
                        add_school_five_Re.setVisibility(View.VISIBLE);
                        add_school_one.setText("活动名称:");
                        add_school_two.setText("参加天数:");
                        add_school_four.setText("获得时间:");
                        add_school_eight.setText("组织单位:");
                    }


                        // Numeric and date getters are appended to "" so they become text, and a
                        // missing value shows as "null".
                        name_addschooltime.setText(schooltimeInfo.getUserName());
                        IdCard_addschooltime.setText(schooltimeInfo.getUserIdCard()+"");
                        Examination_addschooltime.setText(schooltimeInfo.getName());
                        score_addschooltime.setText(schooltimeInfo.getScore()+"");
                    LogUtils.e("abc",schooltimeInfo.getScore()+"");
                        credit_addschooltime.setText(schooltimeInfo.getCredit()+"");
                        begindate_addschooltime.setText(schooltimeInfo.getBeginDate()+"");
                        // Both the acquired-date field and the training start field are filled
                        // from the record's BeginDate.
                        credit_starttime.setText(schooltimeInfo.getBeginDate()+"");
                        endtime_addschooltime.setText(schooltimeInfo.getEndDate()+"");
                        organiers_addschooltime.setText(schooltimeInfo.getOrganizers()+"");
                        type_addschooltime.setText(schooltimeInfo.getName()+"");
                        content_addschooltime.setText(schooltimeInfo.getContent()+"");
                        remark_addschooltime.setText(schooltimeInfo.getRemark()+"");
                        // Read by the modify button: 2 allows editing, 1 and 3 refuse with a
                        // toast.
                        canEditStatus = schooltimeInfo.getStatus();

                        /**
                         * 点击item 刚进入页面 回显所选择的文件，并不让其删除
                         */

                        String file = schooltimeInfo.getFile();
                        // Example: "a.jpg:b.png" gives two rows. Each name is also added to
                        // fileNameList, so an update resends the loaded files unless they are
                        // removed after editing is unlocked.
                        if(!TextUtils.isEmpty(file)){
                        String[] path = file.split(":");

                        for (int i = 0; i < path.length; i++) {
                            final RelativeLayout view = (RelativeLayout) LayoutInflater.from(AddSchoolTimeActivity.this).inflate(R.layout.file_layout, null);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
                            TextView fileName = (TextView) view.findViewById(R.id.meeting_file_name);
                            TextView delete = (TextView) view.findViewById(R.id.btn_delete_file); //删除文件
                            // Loaded files start without a delete button; changeTextStatus(true)
                            // rebuilds the rows with delete enabled.
                            delete.setVisibility(View.GONE);//回显不让其删除
                            fileName.setText(path[i]);
                            fileNameList.add(path[i]);
                            fileLayout.addView(view, params);
                        }
                        }
                        /**
                         * 回显到年份
                         */
                        year_addschooltime.setText(schooltimeInfo.getYear()+"");
                        LogUtils.e("abcd","设置展示"+schooltimeInfo.getYear()+"");
                        // Year, detail type and category are locked after loading, so an edit
                        // keeps the record's original classification.
                        year_addschooltime.setEnabled(false);
                        year_addschooltime.setClickable(false);

                        /**
                         * 回显到类型
                         */
                    DetailType_addschooltime.setText(schooltimeInfo.getDetailType()+"");
                    DetailType_addschooltime.setEnabled(false);
                    DetailType_addschooltime.setClickable(false);
                    /**
                     * 回显到考试类别（字符串形式）
                     */
                    examFinishType = schooltimeInfo.getType();
                    // examFinishType has just been set from the record's type, so the submit
                    // dispatch and the Type field follow the loaded record without the panel.
                    type_addschool.setText(schooltimeInfo.getTypeName()+"");
                    type_addschool.setEnabled(false);
                    type_addschool.setClickable(false);

                        // parseInt requires the record's type to be numeric text; a non-numeric
                        // value or a missing one ("null") throws NumberFormatException here.
                        degreeCode = Integer.parseInt(schooltimeInfo.getType()+"");
                        // 根据情况，显示不同学时类型标签
                        if (TextUtils.isEmpty(schooltimeInfo.getType()+"")){
                            type_addschooltime.setText("选择");
                        }else {
                            type_addschooltime.setText(schooltimeInfo.getName()+"");
                        }
                    }
                }

            @Override
            public void onFailure(HttpInfo info) throws IOException {

            }
        });
    }

    /**
     * 删除学时申报接口
     */
    public void CreditDeclareDeleteInfo(String id){
        // Deletes the record by Id as soon as it is called; the delete button's listener is the
        // only caller and shows no confirmation.
        Map<String,String> headers = new HashMap<>();
        headers.put("ASPXAUTH", User.getInstance().getSign()+"");
        Map<String,String> map = new HashMap<>();
        map.put("Id",""+id);

        final HttpInfo info = HttpInfo.Builder().setUrl("https://app.example/api/AppCreditDeclare/CreditDeclareDelete?").addHeads(headers).addParams(map).build();
        OkHttpUtil.Builder().build(this).doPostAsync(info, new com.jylib.callback.Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                // Same result rules as update: 401 opens login, 1 toasts, sets result 1 and
                // finishes, and anything else toasts the server message.
                HttpResult httpResult = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                if (401 == httpResult.getType()) {
                    DialogShowUtils.showLoginOutDialog(AddSchoolTimeActivity.this);
                    return;
                }

                if (httpResult.getType() == 1) {
                    showToast("删除成功");
                    setResult(1);
                    finish();
                } else {
                    if (httpResult.getMessage() != null) {
                        String resultMessage = httpResult.getMessage();
                        Toast.makeText(AddSchoolTimeActivity.this,resultMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {

            }
        });
    }

    /**
     * 申报参数提交回调
     */

    public void getCreditDeclareAddInfo(String name,//姓名
                                        String idcard,//身份证号码
                                        String kemu,//考试科目
                                        String score,//考试分数
                                        String credit,//获得学时
                                        String crediestartime,
                                        String organiers,//考试实施机构
                                        String Type,//考试类别
                                        String content,//内容
                                        String remark,//备注
                                        String yearTime,
                                        String creditendtime,
                                        String detailType,
                                        String year)
    {
        // Sends a new declaration as a JSON body, with attachment names joined exactly as in the
        // update request.
        Map<String,String> headers = new HashMap<>();
        headers.put("ASPXAUTH", User.getInstance().getSign()+"");

        Map<String,String> map = new HashMap<>();

        map.put("Name", name);//姓名
        map.put("UserIdCard", idcard);//身份证号
        map.put("Name", kemu);//考试科目
        map.put("Score", score);//考试分数
        map.put("Credit", credit);//获得学时
        // Date slots as the three form methods fill them: the training start goes to BeginDate,
        // the acquired date to CreateDate and the training end to EndDate. Slots a form does not
        // use are sent as "".
        map.put("BeginDate", crediestartime);//开始时间
        map.put("Organizers", organiers);//考试实施机构
        map.put("Type", Type);//考试类别
        map.put("Content", content);//内容
        map.put("Remark", remark);//备注
        map.put("CreateDate", yearTime);//获得时间
        map.put("EndDate", creditendtime);//结束时间
        map.put("DetailType", detailType);//类型
        map.put("Year",year);//年份
        String file = "";
        if (fileNameList != null && fileNameList.size() > 0){
            for (int i = 0;i < fileNameList.size();i++){
                if (i < fileNameList.size()-1){
                    file = new StringBuffer(file).append(fileNameList.get(i)).append(":").toString();
                } else {
                    file = new StringBuffer(file).append(fileNameList.get(i)).toString();

                }
            }
        }

        map.put("File", file);

        // Gson serialises the String map to a flat JSON object, so every value, numbers included,
        // is sent as a JSON string.
        String json = new Gson().toJson(map);
        Log.i("abcd", "请求的参数为" + json);

        final HttpInfo info = HttpInfo.Builder().setUrl("https://app.example/api/AppCreditDeclare/CreditDeclareAdd?").addHeads(headers).addParamJson(json).build();
        OkHttpUtil.Builder().build(this).doPostAsync(info, new com.jylib.callback.Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                LogUtils.e("abc--CreditDeclareAdd",info.getRetDetail());
                HttpResult httpResult = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                if (401 == httpResult.getType()) {
                    DialogShowUtils.showLoginOutDialog(AddSchoolTimeActivity.this);
                    return;
                }

                // Type 1 means the declaration was stored; result 1 tells the caller to refresh
                // before this screen closes.
                if (httpResult.getType() == 1) {
                    showToast("申报成功");
                    setResult(1);
                    finish();
                } else {
                    if (httpResult.getMessage() != null) {
                        String resultMessage = httpResult.getMessage();
                        Toast.makeText(AddSchoolTimeActivity.this,resultMessage, Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                LogUtils.e("getCreditDeclareAddInfo", info.getRetDetail());

            }
        });

    }

    /**
     * Fetches the same options endpoint as CreditDeclareCrateInfo, but turns the Type array into
     * FilterEntity pairs for the category panel.
     */
    public void getTrainClassList() {
        Map<String, String> headresq = new HashMap<>();
        headresq.put("ASPXAUTH", "" + User.getInstance().getSign());
        final HttpInfo info = HttpInfo.Builder().addHeads(headresq).setUrl("https://app.example/api/AppCreditDeclare/GetCreditDeclareCrateInfo?").build();
        OkHttpUtil.Builder().build(this).doPostAsync(info, new com.jylib.callback.Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);

                    }
                }, 500);
                // Clears the spinner at once, and the delayed post clears it again 500 ms later;
                // both calls are harmless when it is already stopped.
                swipeRefreshLayout.setRefreshing(false);

                String result = info.getRetDetail();
                LogUtils.e("getTrainClassList", result);
                JSONObject jsonObject = new JSONObject(result);
                if ("401".equals(jsonObject.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(AddSchoolTimeActivity.this);
                    return;
                }
                JSONObject object = jsonObject.getJSONObject("Data");
                JSONArray typeArray = object.getJSONArray("Type");
                // A fresh list replaces the old one, so repeated loads never stack duplicates.
                // Adapters built earlier keep the old list until setScreenAdapter is called again.
                filterList = new ArrayList<>();
                getCreditDeclareCrateInfoList = new ArrayList<>();
                getCreditDeclareCrateInfoList.addAll(JsonUitl.stringToList(typeArray.toString(), GetCreditDeclareCrateInfo.class));
                // Example: an entry with name "X" and value 2 becomes key "X", value "2". The
                // validators compare these string values with "1" and "2".
                for (GetCreditDeclareCrateInfo crateInfo :getCreditDeclareCrateInfoList) {
                    FilterEntity entity = new FilterEntity();
                    entity.setKey(crateInfo.getName());
                    entity.setValue(crateInfo.getValue()+"");
                    filterList.add(entity);
                }
                setScreenAdapter(filterList);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {

            }
        });
    }
    /**
     * Slides the panel up by the measured height over 200 ms and removes the mask. The panel's
     * visibility is left VISIBLE, so show() only needs to slide it back in.
     */
    public void hide() {
        isShow = false;
        view_mask_bg.setVisibility(View.GONE);
        rotateArrowDownAnimation(pullIv);
        ObjectAnimator outAnimator = ObjectAnimator.ofFloat(ll_content_list_view, "translationY", 0,
                -panelHeight);
        outAnimator.setDuration(200);
        outAnimator.start();
    }

    /**
     * Category value as text: "1" exam, "2" training, anything else activity. The panel click, the
     * record load and the validators' label lookup set it; the submit dispatch and the Type
     * request field read it. It starts as null.
     */
    String examFinishType;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.type_addschooltime:
                hideSoftInput();
                // The wheel shows Degree_list, and the chosen position indexes typeBeen directly,
                // which relies on both lists holding the same entries in the same order. Before
                // the options load, the wheel has nothing to show.
                PickerUtil.alertBottomWheelOption(AddSchoolTimeActivity.this, (ArrayList<String>) Degree_list, new PickerUtil.OnWheelViewClick() {
                    @Override
                    public void onClick(View view, int postion) {
                        selectType = String.valueOf(postion);
                        myTypeBean = typeBeen.get(postion);
                        type_addschooltime.setText(myTypeBean.getName());
                    }
                });
                break;
            // Each date field opens the shared picker with its current text as the starting value
            // and overwrites that text with the picked "yyyy-MM-dd" date.
            case R.id.begindate_addschooltime:
                PickerUtil.alertTimerPicker(AddSchoolTimeActivity.this, type,
                        format, begindate_addschooltime.getText().toString(), new PickerUtil.TimerPickerCallBack() {
                            @Override
                            public void onTimeSelect(String time) {
                                begindate_addschooltime.setText(time);
                            }
                        });
                break;
            case R.id.credit_starttime:
                PickerUtil.alertTimerPicker(AddSchoolTimeActivity.this, type,
                        format, credit_starttime.getText().toString(), new PickerUtil.TimerPickerCallBack() {
                            @Override
                            public void onTimeSelect(String time) {
                                credit_starttime.setText(time);
                            }
                        });
                break;
            case R.id.endtime_addschooltime:
                PickerUtil.alertTimerPicker(AddSchoolTimeActivity.this, type,
                        format, endtime_addschooltime.getText().toString(), new PickerUtil.TimerPickerCallBack() {
                            @Override
                            public void onTimeSelect(String time) {
                                endtime_addschooltime.setText(time);
                            }
                        });
                break;
            // Opens the image chooser; the picked file comes back through onActivityResult with
            // request code 4.
            case R.id.file_addschooltime:
                selectFile();
                break;
            // Hides the keyboard so it does not cover the wheel, then writes the chosen year as
            // text and switches the field to the picked-value color.
            case R.id.meet_starttime:        //choice year
                hideSoftInput();
                PickerUtil.alertBottomWheelOption(AddSchoolTimeActivity.this, (ArrayList<String>) yearr, new PickerUtil.OnWheelViewClick() {
                    @Override
                    public void onClick(View view, int postion) {
                        Choiceyear = yearr.get(postion);
                        Log.e("abcd","选中 年份"+Choiceyear);
                        year_addschooltime.setText(Choiceyear);
                        year_addschooltime.setTextColor(Color.parseColor("#666666"));
                    }
                });
                break;
            // Same flow for detail type: one of three fixed strings is written into
            // DetailType_addschooltime, which submits read as the DetailType field.
            case R.id.meet_stoptime:        //choice Type
                hideSoftInput();
                PickerUtil.alertBottomWheelOption(AddSchoolTimeActivity.this, (ArrayList<String>) Detail, new PickerUtil.OnWheelViewClick() {
                    @Override
                    public void onClick(View view, int postion) {
                        ChoiceDetail = Detail.get(postion);
                        Log.e("abcd","选中 类型"+ChoiceDetail);
                        DetailType_addschooltime.setText(ChoiceDetail);
                        DetailType_addschooltime.setTextColor(Color.parseColor("#666666"));
                    }
                });

                break;
        }
    }
    /**
     * Builds a new adapter on every call. The highlighted entry comes from the application-wide
     * stored filter when one exists, otherwise from the first item, otherwise none.
     */
    public void setScreenAdapter(List data) {
        screenAdapter = new ScreenAdapter(this, data);
        if (MyApplication.getInstance().getExamSelectFilterEntity() != null) {
            screenAdapter.setSelectedEntity(MyApplication.getInstance().getExamSelectFilterEntity());
        } else if (!screenAdapter.isEmpty()) {
            screenAdapter.setSelectedEntity(screenAdapter.getItem(0));
        }
        lv_screen.setAdapter(screenAdapter);

        lv_screen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The choice is stored application-wide, so later panels and other screens that
                // read the stored filter start with it selected.
                MyApplication.getInstance().setExamSelectFilterEntity(screenAdapter.getItem(position));
                screenAdapter.setSelectedEntity(screenAdapter.getItem(position));
                // Sets the category before closing the panel and relabelling, so a submit made
                // right after the pick already uses the new value.
                examFinishType = screenAdapter.getItem(position).getValue();
                hide();
                type_addschool.setText(screenAdapter.getItem(position).getKey());
                swipeRefreshLayout.setRefreshing(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 500);
                Log.e("abcd","点击类型++++++++"+examFinishType);
                // Same three layouts as in GetCreditDeclareInfo; for example, value "2" shows the
                // start and end date rows and hides the acquired-date row.
                if (examFinishType.equals("1")) {
                    add_school_four_Re.setVisibility(View.GONE);
                    add_school_six_Re.setVisibility(View.GONE);
                    add_school_five_Re.setVisibility(View.VISIBLE);
                    add_school_one.setText("考试科目:");
                    add_school_two.setText("考试分数:");
                    add_school_eight.setText("考试实施机构:");
                }else if (examFinishType.equals("2")) {
                    add_school_four_Re.setVisibility(View.VISIBLE);
                    add_school_six_Re.setVisibility(View.VISIBLE);
                    add_school_five_Re.setVisibility(View.GONE);
                    add_school_one.setText("培训班名称:");
                    add_school_two.setText("分数:");
                    add_school_four.setText("开始时间:");
                    add_school_eight.setText("培训结构:");
                }else{
                    add_school_four_Re.setVisibility(View.GONE);
                    add_school_six_Re.setVisibility(View.GONE);
                    add_school_five_Re.setVisibility(View.VISIBLE);
                    add_school_one.setText("活动名称:");
                    add_school_two.setText("参加天数:");
                    add_school_four.setText("获得时间:");
                    add_school_eight.setText("组织单位:");
                }
            }
        });

    }
    /**
     * Toggles the panel. When opening, it makes the panel and mask visible, then waits for layout
     * to learn the panel's height before sliding it down.
     */
    public void show() {
        if (isShow) {
            hide();
        } else {
            ll_content_list_view.setVisibility(View.VISIBLE);
            view_mask_bg.setVisibility(View.VISIBLE);

            ll_content_list_view.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        public void onGlobalLayout() {
                            // The listener removes itself on its first call, so each open measures
                            // and animates once instead of on every later layout pass.
                            ll_content_list_view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            // The height can only be read after layout; for example, a 300-pixel
                            // panel animates translationY from -300 to 0 over 200 ms.
                            panelHeight = ll_content_list_view.getHeight();
                            ObjectAnimator inAnimator = ObjectAnimator.ofFloat(ll_content_list_view, "translationY", -panelHeight, 0);
                            inAnimator.setDuration(200);
                            inAnimator.start();
                        }
                    });

            rotateArrowUpAnimation(pullIv);
            // Rebuilds the adapter from the latest filterList, so categories that arrived after an
            // earlier open appear.
            setScreenAdapter(filterList);

            isShow = true;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for request code 4 with RESULT_OK and a data URI are handled; a cancelled
        // pick returns without any message.
        if (resultCode == RESULT_OK && requestCode == 4) {
            if (data != null && resultCode == RESULT_OK) {
                if (data.getData() == null){
                    return;
                }
                if (FileUtil.isSdcardExist()) {
                    String path = FileUtil.getPath(this, data.getData());
                    File file = new File(path);

                    // The limit is 5 × 1024 × 1024 = 5,242,880 bytes. A 6,000,000-byte file is
                    // refused, and the toast appends its byte length.
                    if (file.length() <= 1024 * 1024 * 5) {
                        uploadFile(file, "FileUser", true, 2);
                    } else {
                        ToastUtil.showToast("暂不支持上传5M以上文件" + file.length());
                    }
                } else {
                    ToastUtil.showToast("SD卡不可用,请检查");

                }
            }
        }
    }
    /**
     * Hides the keyboard when the input method is active, using the focused view's window token,
     * so the wheel pickers are not covered.
     */
    private void hideSoftInput() {

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        }
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    /**
     * Uploads one file as a single chunk under a time-stamped name, and hands the parsed reply to
     * the handler, which records the name and adds a row.
     */
    public void uploadFile(File file, String fileType, boolean isNew, final int fileSource) {

        String name = file.getName();

        // ext() returns the text after the last dot of the full path, or null when there is none.
        final String fileExtension = ext(file.getAbsolutePath());

        Map<String, String> params = new HashMap<>();
        Map<String, String> headers = new HashMap<>();

        long time = System.currentTimeMillis();
        headers.put("ASPXAUTH", "" + User.getInstance().getSign());

        params.put("FileType", fileType);
        params.put("FileCode", "" + time);
        // Example: a time of 1000 and the file "a.jpg" give "cre-1000a.jpg". The same string is
        // kept in upLoadFileName, so the recorded name matches what the server was told.
        params.put("FileName", "cre-" + time + name);
        upLoadFileName = "cre-" + time + name;
        Log.i("abcd", "code = " + System.currentTimeMillis() + "name = " + System.currentTimeMillis() + name);
        params.put("FileExtension", fileExtension);
        // chunk 0 of chunks 1 marks the whole file as a single part.
        params.put("chunk", "0");
        params.put("chunks", "1");
        HttpInfo info = HttpInfo.Builder().addParams(params)
                .setUrl("https://app.example/api//appfile/uploadattachment")
                .addHeads(headers)
                .addUploadFile("", file.getAbsolutePath(), new ProgressCallback() {
                    @Override
                    public void onResponseSync(String tag, HttpInfo info) {
                        Log.e("fileExtension",fileExtension+"    "+info.getRetDetail());

                        // A reply that is not valid JSON is only logged, so no message reaches the
                        // handler and the file is not added to the list.
                        try {
                            JSONObject object = new JSONObject(info.getRetDetail());
                            SimpleResult result = new Gson().fromJson(object.toString(),SimpleResult.class);
                            Message message = new Message();
                            message.what = 1;
                            message.obj = result;
                            handler.sendMessage(message);
                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }

                    @Override
                    public void onProgressMain(int percent, long total, long lenght, boolean done) {
                        Log.e("上传进度",""+percent);
                    }
                }).build();
        // Starts the asynchronous upload; progress is only logged, and the result comes back
        // through onResponseSync.
        OkHttpUtil.getDefault(this).doUploadFileAsync(info);
    }
    /**
     * Example: "/x/photo.jpg" gives "jpg", and "/x/photo" gives null.
     */
    public static String ext(String path) {
        int i = path.lastIndexOf(".");
        if (i == -1) {
            return null;
        }
        return path.substring(i + 1);
    }

    public void selectFile() {
        // Picks from images in external media storage, wrapped in a chooser. Request code 4 must
        // match the check in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        try {
            startActivityForResult(Intent.createChooser(intent, "选择文件上传"), 4);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "请安装一个文件管理器.", Toast.LENGTH_SHORT).show();
        }
    }
}
