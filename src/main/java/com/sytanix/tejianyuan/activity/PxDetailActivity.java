/*
 * Shows the detail screen for one training class passed in through the "pxb_info" intent extra,
 * and runs its enrolment and QR-code attendance flow. loadDatas fills the text views from that
 * record and derives status from its status string, then fires two asynchronous POSTs: one loads
 * today's sign records into the list adapter, the other returns flags that decide whether the
 * enrol button and sign-in panels are shown and attaches their click handlers. Scanning sign-in
 * runs as a chain: location permission, a one-shot AMap fix stored in latitude, longitude and
 * address, camera permission, the scanner activity for a result, then onActivityResult matches the
 * scanned code against the class id and posts the sign-in with the stored coordinates. The shared
 * status field gates which actions each handler allows and is changed by the enrol and cancel
 * responses.
 */
package com.sytanix.tejianyuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.tejianyuan.MyApplication;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.adapter.SignItemAdapter;
import com.sytanix.tejianyuan.bean.HttpResult;
import com.sytanix.tejianyuan.bean.PxbInfo;
import com.sytanix.tejianyuan.bean.Pxdetali;
import com.sytanix.tejianyuan.bean.SignData;
import com.sytanix.tejianyuan.bean.SignInfo;
import com.sytanix.tejianyuan.bean.User;
import com.sytanix.tejianyuan.utils.BaseUtils;
import com.sytanix.tejianyuan.utils.DialogShowUtils;
import com.sytanix.tejianyuan.utils.LogUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PxDetailActivity extends BaseActivity {
    //定位
    public AMapLocationClient mLocationClient = null;
    /**
     * Options rebuilt by initLocation for every request: battery-saving mode, a single fix, the
     * latest fix preferred, and a reverse-geocoded address.
     */
    public AMapLocationClientOption mLocationOption = null;
    private MyAMapLocationListener mAMapLocationListener;
    /**
     * Set true by a successful fix and reset to false straight after goToScanner; the scanner
     * click handler also clears it before asking for location.
     */
    private boolean finishLocation;
    /**
     * Request code handed to startActivityForResult when the QR scanner is opened.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;
    /**
     * Overlay shown while a fix is pending; the listener hides it on any non-null result, whether
     * the fix succeeded or failed.
     */
    private RelativeLayout progress;
    Button signBtn;
    TextView pxObjTv,descriptionTv,pxTimeTv,pxPlanTv,pxDateTv,title,pxAddressTv;
    /**
     * Class record from the launching intent; its id keys every request and is compared with the
     * scanned code.
     */
    PxbInfo pxbInfo;
    RelativeLayout backRat,scannerRat;
    ListView signLv;
    LinearLayout signDetailLat;
    SignItemAdapter signItemAdapter;
    /**
     * Today's sign records, replaced by each list response; TrainIn only updates the entry at
     * index 0.
     */
    List<SignData> signDataList;
    private LinearLayout examListLayout;
    private LinearLayout ll_couse_list;
    int status=0;//0未报名，1已报名,2报名审核中
    /**
     * Coordinates of the last successful fix; they stay 0.0 until one arrives and are sent both to
     * the sign-in request and to SignDetailActivity.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    /**
     * Time of the last fix, formatted by the listener as "yyyy-MM-dd HH:mm:ss".
     */
    private String time = "";
    /**
     * Reverse-geocoded address of the last fix; null until a fix succeeds, and sent as the
     * Position parameter.
     */
    private String address;
    /**
     * Views must be bound before listeners are attached and before loadDatas writes into them and
     * starts requests, so the three calls keep this order. The activity joins the app-wide list
     * here and leaves it in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pxdetail);
        MyApplication.activityList.add(this);
        initViews();
        initListener();
        loadDatas();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("sx","onResume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //销毁定位客户端，同时销毁本地定位服务。
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }

        MyApplication.activityList.remove(this);
    }

    /**
     * Shows the overlay and starts a one-shot fix; any earlier client is destroyed first, so only
     * one listener is live. The result arrives later in MyAMapLocationListener, not in this
     * method.
     */
    private void initLocation() {
        progress.setVisibility(View.VISIBLE);
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        mLocationClient = new AMapLocationClient(getApplicationContext());

        mAMapLocationListener = new MyAMapLocationListener();
        mLocationClient.setLocationListener(mAMapLocationListener);
        mLocationOption = new AMapLocationClientOption();

        // With once-location set, the client delivers one result and stops, so each scan tap
        // produces a single callback into the listener.
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        mLocationOption.setOnceLocation(true);
        mLocationOption.setOnceLocationLatest(true);
        mLocationOption.setNeedAddress(true);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }

    /**
     * On a zero error code it stores coordinates, address and time, then moves on to goToScanner;
     * on any other code it only logs, so the chain ends there and the user has to tap the scanner
     * again.
     */
    class MyAMapLocationListener implements AMapLocationListener{

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                progress.setVisibility(View.GONE);
                if (aMapLocation.getErrorCode() == 0) {
                    //可在其中解析amapLocation获取相应内容。
                    //定位成功回调信息，设置相关消息
                    aMapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                    latitude = aMapLocation.getLatitude();//获取纬度
                    longitude = aMapLocation.getLongitude();//获取经度
                    aMapLocation.getAccuracy();//获取精度信息
                    address = aMapLocation.getAddress();
                    // getTime is epoch milliseconds; this formats them in the device's default
                    // time zone.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//定位时间
                    Date date = new Date(aMapLocation.getTime());
                    time = df.format(date);
                    LogUtils.e("高德经纬度信息：",aMapLocation.getLatitude()+"-->"+aMapLocation.getLongitude());
                    LogUtils.e("高德经纬度信息：","address-->"+address);

                    // The flag is set and consumed here, so each successful fix opens the scanner
                    // once.
                    finishLocation = true;
                    if (finishLocation){
                        goToScanner();
                        finishLocation = false;
                    }

                } else {
                    //定位失败
                    Log.e("AmapError","location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                }
            }
        }
    }

    /**
     * Binds every view field; initListener and loadDatas both dereference these, so this must run
     * first.
     */
    public void initViews(){
        progress = findViewById(R.id.progress);
        examListLayout = findViewById(R.id.ll_exam_list);
        ll_couse_list = findViewById(R.id.ll_couse_list);
        scannerRat = findViewById(R.id.scannerRat);
        signBtn = findViewById(R.id.signBtn);
        pxObjTv = findViewById(R.id.px_ObjTv);
        descriptionTv = findViewById(R.id.px_descriptionTv);
        pxTimeTv = findViewById(R.id.pxTimeTv);
        pxPlanTv = findViewById(R.id.px_PlanTv);
        pxDateTv = findViewById(R.id.px_DateTv);
        title = findViewById(R.id.title);
        pxAddressTv = findViewById(R.id.px_AddressTv);
        backRat = findViewById(R.id.backRat);
        signLv = findViewById(R.id.signLv);
        signDetailLat = findViewById(R.id.signDetailLat);
        signLv.setFocusable(false); //scrollview不抢焦点
        signLv.setClickable(false);
    }

    /**
     * Attaches only the handlers that do not depend on server flags; the sign panel, scanner and
     * enrol button get their handlers later in GetTrainingDetail, once the detail flags arrive.
     */
    public void initListener(){
    // A row tap is refused while status is 0 (not enrolled); otherwise SignDetailActivity opens
    // with the class and the last coordinates, which are still 0.0 if no fix has been taken.
    signLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if(status==0){
                showToast("请先报名");
            }else{
                Intent intent = new Intent(PxDetailActivity.this,SignDetailActivity.class);
                intent.putExtra("PxbInfo",pxbInfo);
                intent.putExtra("longitude",longitude);
                intent.putExtra("latitude",latitude);
                intent.putExtra("address",address);
                startActivity(intent);
            }
        }
    });
        // The exam and course handlers read pxbInfo.getId(), so they rely on loadDatas having
        // found the intent extra.
        examListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(PxDetailActivity.this, MyClassExamActivity.class);
                intent.putExtra("training",pxbInfo.getId());
                startActivity(intent);
            }
        });
        ll_couse_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(PxDetailActivity.this, PxCourseActivity.class);
                intent.putExtra("trainid",pxbInfo.getId());
                intent.putExtra("trainname",pxbInfo.getTeacher());
                LogUtils.i("abcd",""+pxbInfo.getTeacher());
                startActivity(intent);
            }
        });

    backRat.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    });
    }
    /**
     * If the "pxb_info" extra is missing, nothing is shown and no request is sent. Status mapping:
     * "Join" gives 1 with the cancel label, "UnJoin" gives 0 with the enrol label, and any other
     * string gives 2 (under review), also with the cancel label.
     */
    public void loadDatas(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
    pxbInfo = (PxbInfo) getIntent().getSerializableExtra("pxb_info");
        if(pxbInfo!=null){
           if(pxbInfo.getStatus().equals("Join")) {
               status = 1;
               signBtn.setText("取消报名");
           }else if(pxbInfo.getStatus().equals("UnJoin")) {
               status = 0;
               signBtn.setText("报名");
           }else {
               signBtn.setText("取消报名");
               status=2;
           }
            // Both requests run asynchronously, and either may finish first; the list and the
            // flag-driven panels update independently.
            getPxSignList(pxbInfo.getId());
            GetTrainingDetail(pxbInfo.getId());
            descriptionTv.setText(pxbInfo.getDescription());
            pxAddressTv.setText(pxbInfo.getAddress());
            pxPlanTv.setText(pxbInfo.getTeachingPlan());
            pxObjTv.setText(pxbInfo.getTrainingObject()+"");
            title.setText(pxbInfo.getName()+"");
            // Start and end are expected as "yyyy-MM-dd HH:mm:ss" and shown as "yyyy.MM.dd -
            // yyyy.MM.dd"; if either fails to parse, the date line is left as laid out and only a
            // stack trace is printed.
            try {
                Date startDate = getDateWithDateString(pxbInfo.getStartDate());
                Date endDate = getDateWithDateString(pxbInfo.getEndDate());
                pxDateTv.setText(sdf.format(startDate)+" - "+sdf.format(endDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Enrols by posting the class Id with the session token in the ASPXAUTH header. Response Type
     * 401 opens the logged-out dialog, 0 only shows the server message, and 1 shows it and
     * switches the button to cancel. onFailure does nothing, so the button keeps its state.
     */
    public void sign(String id) {
        Map<String, String> paramers=new HashMap<>();
        paramers.put("Id", id);
        Map<String, String> heads=new HashMap<>();
        heads.put("ASPXAUTH",""+ User.getInstance().getSign());
        OkHttpUtil.getDefault(this).doAsync(HttpInfo.Builder()
                        .addHeads(heads)
                .setUrl("https://api.example/api/mobile/UpdateTrainingStudentup?")
                .addParams(paramers)
                .setRequestType(1)
                .build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException,Exception {
                HttpResult result = JsonUitl.stringToObject(info.getRetDetail(),HttpResult.class);
                if(401==result.getType()){
                    DialogShowUtils.showLoginOutDialog(PxDetailActivity.this);
                    return;
                }
                if(result.getType()==0){
                    showToast(result.getMessage());
                }else if(result.getType()==1){
                    showToast(result.getMessage());
                    // A successful enrol moves to 2 rather than 1, so a non-admin user is refused
                    // scanner sign-in until the class is reloaded with status "Join".
                    status = 2;
                    signBtn.setText("取消报名");
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {

            }
        });
    }
    /**
     * Mirrors sign against the cancel endpoint: the same 401 and Type 0 handling, and on Type 1
     * status returns to 0 with the enrol label.
     */
    public void cancelSign(String id) {
        Map<String, String> paramers=new HashMap<>();
        paramers.put("Id", id);
        Map<String, String> heads=new HashMap<>();
        heads.put("ASPXAUTH",""+ User.getInstance().getSign());
        OkHttpUtil.getDefault(this).doAsync(HttpInfo.Builder()
                        .addHeads(heads)
                .setUrl("https://api.example/api/mobile/UpdateTrainingStudentdown?")
                .addParams(paramers)
                .setRequestType(1)
                .build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException,Exception {
                HttpResult result = JsonUitl.stringToObject(info.getRetDetail(),HttpResult.class);
                if (401 == result.getType()) {
                    DialogShowUtils.showLoginOutDialog(PxDetailActivity.this);
                    return;
                }
                if(result.getType()==0){
                    showToast(result.getMessage());
                }else if(result.getType()==1){
                    showToast(result.getMessage());
                    status = 0;
                    signBtn.setText("报名");
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {

            }
        });
    }

    /**
     * Type is read as a string here, so "401" opens the logged-out dialog. For each of SignInFlag
     * and SignUpFlag, "true" shows the related views and attaches their handlers and "false" hides
     * them; any other value leaves visibility as laid out and attaches nothing.
     */
    public void GetTrainingDetail(int id) {
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");
        Map<String, String> paramers = new HashMap<>();
        paramers.put("Id", id + "");
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.
                Builder().setUrl("https://api.example/api/mobile/GetTrainingDetail?")
                .addHeads(heads)
                .addParams(paramers).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                final String objString = info.getRetDetail();
                JSONObject jsonObject = new JSONObject(objString);
                LogUtils.e("GetTrainingDetail", objString);
                String type = jsonObject.optString("Type");
                if ("401".equals(type)) {
                    DialogShowUtils.showLoginOutDialog(PxDetailActivity.this);
                    return;
                }
                // getJSONObject throws if Data is missing or is not an object, which ends the
                // callback before any view is changed.
                JSONObject dataObj = jsonObject.getJSONObject("Data");
                Pxdetali data = JsonUitl.stringToObject(dataObj.toString(), Pxdetali.class);
                if (data != null) {
                    if ("false".equals(data.getSignInFlag())) {
                        signDetailLat.setVisibility(View.GONE);
                        scannerRat.setVisibility(View.GONE);

                    } else if ("true".equals(data.getSignInFlag())) {
                        signDetailLat.setVisibility(View.VISIBLE);
                        scannerRat.setVisibility(View.VISIBLE);
                        // The sign panel uses the same rule as a list row tap: refused at status
                        // 0, otherwise opens SignDetailActivity with the current coordinates.
                        signDetailLat.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (status == 0) {
                                    showToast("请先报名");
                                } else {
                                    Intent intent = new Intent(PxDetailActivity.this, SignDetailActivity.class);
                                    intent.putExtra("PxbInfo", pxbInfo);
                                    intent.putExtra("longitude",longitude);
                                    intent.putExtra("latitude",latitude);
                                    intent.putExtra("address",address);
                                    startActivity(intent);
                                }
                            }
                        });
                        scannerRat.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The "classadmin" role skips the enrolment check and can always
                                // start a scan; other users need status 1, while status 2 gets the
                                // under-review message and 0 the enrol-first message.
                                if (User.getInstance().getRoles().equals("classadmin")) {
                                    finishLocation=false;
                                    checkLoationPer();
                                } else {
                                    if (status == 2) {
                                        showToast("当前培训班报名审核中，暂不能签到或签退");
                                    } else if (status == 0) {
                                        showToast("请先报名");
                                    } else {

                                        finishLocation=false;
                                        checkLoationPer();
                                    }
                                }

                            }
                        });
                    }
                    if ("false".equals(data.getSignUpFlag())) {
                        signBtn.setVisibility(View.GONE);
                    } else if ("true".equals(data.getSignUpFlag())) {
                        signBtn.setVisibility(View.VISIBLE);
                        // Status 0 enrols; 1 and 2 both cancel, so a pending application can be
                        // withdrawn the same way as a confirmed one.
                        signBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (status == 0) {
                                    sign(pxbInfo.getId() + "");
                                } else if (status == 1) {
                                    cancelSign(pxbInfo.getId() + "");
                                } else {
                                    cancelSign(pxbInfo.getId() + "");
                                }
                            }
                        });
                    }

                }

            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                Log.e("getPxList", info.getRetDetail());
            }
        });
    }
    /**
     * Asks for coarse and fine location; on grant the fix starts, and on denial only a message is
     * shown and the sign-in chain stops.
     */
    private void checkLoationPer() {
        XXPermissions.with(this)
                .permission(Permission.ACCESS_COARSE_LOCATION)
                .permission(Permission.ACCESS_FINE_LOCATION)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        initLocation();
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        showToast("你已拒绝定位权限，无法使用签到功能，如需开启，请前往手机设置界面打开定位权限");

                    }
                });
    }
    /**
     * TodayFlag "true" asks for today's records of this class. The AM objects are required: a
     * missing one throws and abandons the whole response, leaving the adapter as it was. The PM
     * pair is optional and parsed in its own try block.
     */
    public void getPxSignList(int id) {
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");
        Map<String, String> paramers = new HashMap<>();
        paramers.put("TrainingId", id + "");
        paramers.put("TodayFlag","true");
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.
                Builder().setUrl("https://api.example/api/mobile/GetClassUserSignList?")
                .addHeads(heads)
                .addParams(paramers).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                final String objString = info.getRetDetail();
                LogUtils.e("getPxSignList", objString + "");
                // The fresh list is assigned before the 401 check, so a 401 response leaves
                // signDataList empty and onActivityResult will then post no sign-in.
                signDataList = new ArrayList<>();
                JSONObject jsonObject = new JSONObject(objString);
                String type = jsonObject.optString("Type");
                if ("401".equals(type)) {
                    DialogShowUtils.showLoginOutDialog(PxDetailActivity.this);
                    return;
                }
                JSONArray jsonArray = jsonObject.getJSONArray("Data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    SignData data = new SignData();
                    data.setTrainingId(obj.getInt("TrainingId"));
                    data.setOpenFlag(obj.getBoolean("OpenFlag"));
                    data.setSignInDate(obj.getString("SignInDate"));

                    JSONObject amSignInObj = obj.getJSONObject("AmSignIn");
                    SignInfo amSignInInfo = new SignInfo();
                    amSignInInfo.setBeginTime(amSignInObj.getString("BeginTime"));
                    amSignInInfo.setEndTime(amSignInObj.getString("EndTime"));
                    amSignInInfo.setSignFlag(amSignInObj.getString("SignFlag"));
                    amSignInInfo.setSignTyp(amSignInObj.getString("SignType"));
                    data.setAmSignIn(amSignInInfo);
                    JSONObject amSignOutObj = obj.getJSONObject("AmSignOut");
                    SignInfo amSignOutInfo = new SignInfo();
                    amSignOutInfo.setBeginTime(amSignOutObj.getString("BeginTime"));
                    amSignOutInfo.setEndTime(amSignOutObj.getString("EndTime"));
                    amSignOutInfo.setSignFlag(amSignOutObj.getString("SignFlag"));
                    amSignOutInfo.setSignTyp(amSignOutObj.getString("SignType"));
                    data.setAmSignOut(amSignOutInfo);
                    // Any failure in the PM block replaces both PM entries with empty SignInfo
                    // objects. For example, if PmSignIn parses but PmSignOut is missing, the
                    // parsed PmSignIn is still overwritten with an empty one.
                    try {
                    JSONObject pmSignInObj = obj.getJSONObject("PmSignIn");
                        SignInfo pmSignInInfo = new SignInfo();
                        pmSignInInfo.setBeginTime(pmSignInObj.getString("BeginTime"));
                        pmSignInInfo.setEndTime(pmSignInObj.getString("EndTime"));
                        pmSignInInfo.setSignFlag(pmSignInObj.getString("SignFlag"));
                        pmSignInInfo.setSignTyp(pmSignInObj.getString("SignType"));
                        data.setPmSignIn(pmSignInInfo);
                        JSONObject pmSignOutObj = obj.getJSONObject("PmSignOut");
                        SignInfo pmSignOutInfo = new SignInfo();
                        pmSignOutInfo.setBeginTime(pmSignOutObj.getString("BeginTime"));
                        pmSignOutInfo.setEndTime(pmSignOutObj.getString("EndTime"));
                        pmSignOutInfo.setSignFlag(pmSignOutObj.getString("SignFlag"));
                        pmSignOutInfo.setSignTyp(pmSignOutObj.getString("SignType"));
                        data.setPmSignOut(pmSignOutInfo);
                    } catch (Exception e) {
                        data.setPmSignIn(new SignInfo());
                        data.setPmSignOut(new SignInfo());
                        e.printStackTrace();
                    }

                    signDataList.add(data);
                }
                setDateAdapter(signDataList);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                LogUtils.e("getPxSignList", info.getRetDetail() + "");
            }
        });
    }

    /**
     * Parses the server's "yyyy-MM-dd HH:mm:ss" strings in the default time zone; a string in
     * another format throws ParseException to the caller.
     */
    Date getDateWithDateString(String str) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.parse(str);
    }
    /**
     * The first call creates the adapter and attaches it to the list; later calls reuse it and
     * hand over the new list through changeDataAdapter.
     */
    public void setDateAdapter(List<SignData> list) {
        if (signItemAdapter == null) {
            signItemAdapter = new SignItemAdapter(this, list,false);
            signLv.setAdapter(signItemAdapter);
        }
        signItemAdapter.changeDataAdapter(list);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String result = bundle.getString("result");
            String content = BaseUtils.getFromBase64(result);
            String[] qrContent = content.split(",");
            if (qrContent[0].equals(pxbInfo.getId() + "")) {
                if (signDataList != null && signDataList.size() > 0) {
                    TrainIn(pxbInfo.getId(),longitude,latitude);
                }
            } else {
                showToast("请选择对应培训班的二维码");
            }
        }
    }
    /**
     * Posts SignType "Other", so the server chooses the slot; a Type 1 reply names it in
     * Data.SignType as AMIn, AMOut, PMIn or PMOut. That flag is set to "true" on the first record
     * of today's list, and the list is redrawn.
     */
    public void TrainIn(int id,double longitude,double latitude) {
        Map<String, String> paramers = new HashMap<>();
        paramers.put("TrainingId", id+"");
        paramers.put("SignType", "Other");
        // Coordinates go out as Java double strings, for example "0.0" when no fix has succeeded.
        paramers.put("Longitude", longitude+"");
        paramers.put("Latitude", latitude+"");
        paramers.put("Position",address);

        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH",""+ User.getInstance().getSign());
        OkHttpUtil.getDefault(this).doAsync(HttpInfo.Builder()
                        .addHeads(heads)
                        .setUrl("https://api.example/api/mobile/TrainingSignIn?")
                        .addParams(paramers)
                        .setRequestType(1)
                        .build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        HttpResult result = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                        LogUtils.e("TrainIn", result.getMessage());
                        if (401 == result.getType()) {
                            DialogShowUtils.showLoginOutDialog(PxDetailActivity.this);
                            return;
                        }
                        // Any Type other than 1 or 401 shows the server message and leaves the
                        // list unchanged.
                        if (1 == result.getType()) {
                            JSONObject jsonObject = new JSONObject(info.getRetDetail());
                            JSONObject datObj = jsonObject.getJSONObject("Data");
                            String signType = datObj.getString("SignType");
                            if (signType.equals("AMIn")) {
                                showToast("签到成功");
                                signDataList.get(0).getAmSignIn().setSignFlag("true");
                                signItemAdapter.notifyDataSetChanged();
                            } else if (signType.equals("AMOut")) {
                                showToast("签退成功");
                                signDataList.get(0).getAmSignOut().setSignFlag("true");
                                signItemAdapter.notifyDataSetChanged();
                            } else if (signType.equals("PMIn")) {
                                showToast("签到成功");
                                signDataList.get(0).getPmSignIn().setSignFlag("true");
                                signItemAdapter.notifyDataSetChanged();
                            } else if (signType.equals("PMOut")) {
                                showToast("签退成功");
                                signDataList.get(0).getPmSignOut().setSignFlag("true");
                                signItemAdapter.notifyDataSetChanged();
                            }

                        } else {
                            showToast(result.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        // On transport failure the raw response detail is shown as a toast and
                        // logged.
                        showToast(info.getRetDetail());
                        LogUtils.e("TrainIn", info.getRetDetail());
                    }
                });
    }
    /**
     * Stops any pending fix when the screen leaves the foreground; the client itself is kept until
     * onDestroy or the next initLocation.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mLocationClient!=null)
            mLocationClient.stopLocation();//停止定位
    }
    /**
     * Reached only from a successful fix, so the coordinates are already stored. With camera
     * permission granted it opens the scanner for a result with CLEAR_TOP; on denial it only shows
     * a message.
     */
    private void goToScanner(){

        XXPermissions.with(this)
                .permission(Permission.CAMERA)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        Intent intent = new Intent();
                        intent.setClass( PxDetailActivity.this, ScsnnerQrActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        showToast("你已拒绝相机权限，无法使用签到功能，如需开启，请前往手机设置界面打开相机权限");

                    }
                });

    }
}
