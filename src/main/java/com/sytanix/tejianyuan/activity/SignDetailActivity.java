/*
 * Shows a training class's daily sign-in and sign-out records and lets the user sign in or out by
 * scanning a class QR code. getPxSignList fetches rows 20 per page into SignDetailItemAdapter.
 * Page 1 replaces the list and is kept in signDataList, scrolling to the bottom appends the next
 * page, and pull-to-refresh goes back to page 1. The refresh, load-more and failure paths all read
 * and change the shared currentPage field. When a scanned code matches the class id, TrainIn posts
 * the current coordinates and address and, on success, marks the matching half-day flag on the
 * first row; the coordinates come from the launching intent or from a one-shot location fix
 * started in onResume.
 */
package com.sytanix.tejianyuan.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.tejianyuan.MyApplication;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.adapter.SignDetailItemAdapter;
import com.sytanix.tejianyuan.bean.HttpResult;
import com.sytanix.tejianyuan.bean.PxbInfo;
import com.sytanix.tejianyuan.bean.SignData;
import com.sytanix.tejianyuan.bean.SignInfo;
import com.sytanix.tejianyuan.bean.User;
import com.sytanix.tejianyuan.utils.BaseUtils;
import com.sytanix.tejianyuan.utils.DialogShowUtils;
import com.sytanix.tejianyuan.utils.GpsUtil;
import com.sytanix.tejianyuan.utils.LogUtils;
import com.sytanix.tejianyuan.utils.ToastUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * describe：签到签退Activity
 */
public class SignDetailActivity extends BaseActivity {

    //签到签退RecyclerView
    RecyclerView signRv;

    //签到签退SwipeRefreshLayout
    SwipeRefreshLayout signSrlt;

    //扫描二维码
    RelativeLayout scannerRat;

    //返回上页
    RelativeLayout backRat;

    /**
     * Page number last requested. Load-more increments it before the request, refresh sets it to
     * 1, and a failed request for a page above 1 steps it back so the same page is requested again
     * next time.
     */
    private int currentPage = 1;//当前页码数

    SignDetailItemAdapter signDetailItemAdapter;

    LinearLayoutManager mLinearLayoutManager;

    private static final int SCANNIN_GREQUEST_CODE = 1;

    /**
     * Holds only the rows from the latest page-1 response, because it is assigned only on page 1.
     * TrainIn's success handler updates element 0 of this list, and onActivityResult signs in only
     * when it is non-empty.
     */
    List<SignData> signDataList;//签到签退数据集合

    PxbInfo pxbInfo;//班级信息

    private ImageView sign_nodata;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signdetail);
        MyApplication.activityList.add(this);
        // Coordinates and address from the intent are the starting values; they stay 0 and null
        // when the extras are absent, and a later location fix overwrites them.
        pxbInfo = (PxbInfo)getIntent().getSerializableExtra("PxbInfo");
        longitude = getIntent().getDoubleExtra("longitude",0);
        latitude = getIntent().getDoubleExtra("latitude",0);
        address = getIntent().getStringExtra("address");
        initViews();
        initListener();
        LogUtils.e("SignDetatlActivity",longitude+"-latitude-"+latitude);
        // initViews has already scheduled a page-1 request 500 ms from now, so this request runs
        // in addition to that one.
        if(pxbInfo!=null){
            currentPage = 1;
            getPxSignList(pxbInfo.getId(),currentPage);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops a location request still in progress when the screen leaves the foreground;
        // onResume starts a new one if the address is still empty.
        if(mLocationClient!=null){
            mLocationClient.stopLocation();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mLocationClient!=null) {
            mLocationClient.onDestroy();
        }
        MyApplication.activityList.remove(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When GPS is off, only the dialog is shown and no location is requested until a later
        // resume finds GPS on.
        if(!GpsUtil.isGPSOpen()){//没有打开GPS的情况下，打开GPS
            GpsUtil.showGPsDialog(this);
        }else{//GPS打开的情况
            // A location fix is requested only while no address is known, so an address passed in
            // the intent skips it.
            if(TextUtils.isEmpty(address)){//地址为空时，获取当前地址信息
                initLocation();
            }
        }

    }

    /**
     * describe:获取班级签到签退列表
     */
    public void getPxSignList(int pxId,final int currentPage){
        // The ASPXAUTH header carries the current user's sign value and authenticates both server
        // calls in this class.
        Map<String,String> heads = new HashMap<>();
        heads.put("ASPXAUTH", ""+User.getInstance().getSign());
        Map<String,String> parms = new HashMap<>();
        parms.put("TrainingId",""+pxId);
        parms.put("Page",""+currentPage);
        parms.put("Order","desc");
        // Order and Rows are fixed, so page N holds rows 20*(N-1)+1 to 20*N in descending order.
        parms.put("Rows","20");
        OkHttpUtil.Builder()
                .build(this)
                .doPostAsync(HttpInfo.Builder()
                        .setUrl("https://el.example/api/mobile/GetClassUserSignList?")
                        .addHeads(heads)
                        .addParams(parms)
                        .build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        // Ends the spinner started by initViews or by a pull gesture, whichever
                        // triggered this response.
                        if(signSrlt.isRefreshing()){//下拉刷新，停止刷新
                            signSrlt.setRefreshing(false);
                        }
                        // Hides the load-more indicator whatever the outcome; the scroll listener
                        // sets it to PULLUP_LOAD_MORE again on the next bottom reach.
                        signDetailItemAdapter.changeMoreStatus(SignDetailItemAdapter.NO_LOAD_MORE);
                        LogUtils.e("getPxSignList",info.getRetDetail());
                        List<SignData> signDataList = new ArrayList<SignData>();
                        JSONObject jsonObject = new JSONObject(info.getRetDetail());
                        String type = jsonObject.optString("Type");
                        // A "401" Type opens the logged-out dialog and returns before the list or
                        // the empty-state view is touched.
                        if("401".equals(type)){//如果是登录超时的情况
                            DialogShowUtils.showLoginOutDialog(SignDetailActivity.this);
                            return ;
                        }
                        // getJSONArray and the getXxx calls below throw when a key is missing or
                        // has the wrong type, which ends parsing of this response before any row
                        // is added.
                        JSONArray jsonArray = jsonObject.getJSONArray("Data");
                        for(int i =0 ; i<jsonArray.length();i++){
                            JSONObject item = jsonArray.getJSONObject(i);
                            SignData signData = new SignData();
                            signData.setTrainingId(item.getInt("TrainingId"));
                            signData.setOpenFlag(item.getBoolean("OpenFlag"));//是否开启签到
                            signData.setSignInDate(item.getString("SignInDate"));
                            // The morning records are required for each item; a missing AmSignIn
                            // or AmSignOut throws and abandons the whole page.
                            JSONObject amSignIn = item.getJSONObject("AmSignIn");

                            SignInfo amSignInI = new SignInfo();
                            amSignInI.setBeginTime(amSignIn.getString("BeginTime"));
                            amSignInI.setEndTime(amSignIn.getString("EndTime"));
                            amSignInI.setSignFlag(amSignIn.getString("SignFlag"));
                            amSignInI.setSignTyp(amSignIn.getString("SignType"));
                            signData.setAmSignIn(amSignInI);

                            JSONObject amSignOut = item.getJSONObject("AmSignOut");
                            SignInfo amSignOutI = new SignInfo();
                            amSignOutI.setBeginTime(amSignOut.getString("BeginTime"));
                            amSignOutI.setEndTime(amSignOut.getString("EndTime"));
                            amSignOutI.setSignFlag(amSignOut.getString("SignFlag"));
                            amSignOutI.setSignTyp(amSignOut.getString("SignType"));
                            signData.setAmSignOut(amSignOutI);

                            // The afternoon records are optional. If either one is missing or
                            // incomplete, the catch below replaces both with empty SignInfo
                            // objects, even when PmSignIn itself parsed.
                            try{
                                JSONObject pmSignIn = item.getJSONObject("PmSignIn");
                                SignInfo pmSignInI = new SignInfo();
                                pmSignInI.setBeginTime(pmSignIn.getString("BeginTime"));
                                pmSignInI.setEndTime(pmSignIn.getString("EndTime"));
                                pmSignInI.setSignFlag(pmSignIn.getString("SignFlag"));
                                pmSignInI.setSignTyp(pmSignIn.getString("SignType"));
                                signData.setPmSignIn(pmSignInI);

                                JSONObject pmSignOut = item.getJSONObject("PmSignOut");
                                SignInfo pmSignOutI = new SignInfo();
                                pmSignOutI.setBeginTime(pmSignOut.getString("BeginTime"));
                                pmSignOutI.setEndTime(pmSignOut.getString("EndTime"));
                                pmSignOutI.setSignFlag(pmSignOut.getString("SignFlag"));
                                pmSignOutI.setSignTyp(pmSignOut.getString("SignType"));
                                signData.setPmSignOut(pmSignOutI);
                            }catch (Exception e){
                                signData.setPmSignIn(new SignInfo());
                                signData.setPmSignOut(new SignInfo());
                                e.printStackTrace();
                            }
                            signDataList.add(signData);
                        }

                        // The branch reads the activity field, not the shadowing parameter. After
                        // a pull-to-refresh has reset the field to 1, a slow page-2 response would
                        // therefore replace the list instead of appending.
                        if (SignDetailActivity.this.currentPage == 1) {
                            SignDetailActivity.this.signDataList = signDataList;
                            signDetailItemAdapter.AddHeaderItem(signDataList);
                        } else {
                            signDetailItemAdapter.AddFooterItem(signDataList);
                            if (jsonArray.length() == 0) {
                                Log.e("上拉加载3","3333");
                                signDetailItemAdapter.changeMoreStatus(SignDetailItemAdapter.NO_LOAD_MORE);
                                ToastUtil.showToast("数据已加载完毕");
                            }

                        }
                        // Passes the adapter count minus one, so an adapter holding a single item
                        // counts as empty and the placeholder image is shown.
                        setEmptyNoData(signRv, sign_nodata, signDetailItemAdapter.getItemCount() - 1);

                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        if(signSrlt.isRefreshing()){
                            signSrlt.setRefreshing(false);
                        }
                        // Uses the final parameter, the page this request was for. For example, a
                        // failed page-3 load moves the field from 3 back to 2, so the next scroll
                        // to the bottom asks for page 3 again.
                        if (currentPage > 1) {
                            SignDetailActivity.this.currentPage--;
                        }
                        signDetailItemAdapter.changeMoreStatus(SignDetailItemAdapter.NO_LOAD_MORE);
                        LogUtils.e("getPxSignList",info.getRetDetail());
                        //空数据布局控制
                        setEmptyNoData(signRv, sign_nodata, signDetailItemAdapter.getItemCount() - 1);
                    }
                });

    }

    /**
     * describe:空数据布局
     *      rv_information:RecyclerView
     *       imageView:空数据提示图片
     *       size:数据条数
     */
    public void setEmptyNoData(RecyclerView rv_information, ImageView imageView, int size) {
        // Only exactly 0 shows the placeholder; any other value, negative included, shows the
        // list.
        if (size == 0) {
            rv_information.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        } else {
            rv_information.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * describe:初始化相关控件
     */
    public void initViews(){
        scannerRat = (RelativeLayout)findViewById(R.id.scannerRat);
        sign_nodata = (ImageView)findViewById(R.id.sign_nodata);
        signSrlt = (SwipeRefreshLayout)findViewById(R.id.signSrlt);
        signSrlt.setColorSchemeColors(Color.RED);
        signRv = (RecyclerView)findViewById(R.id.signRv);
        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        signRv.setItemAnimator(new DefaultItemAnimator());
        signRv.setLayoutManager(mLinearLayoutManager);
        // The adapter is built with the application context and starts with its load-more
        // indicator hidden.
        signDetailItemAdapter = new SignDetailItemAdapter(getApplicationContext());
        signRv.setAdapter(signDetailItemAdapter);
        signDetailItemAdapter.changeMoreStatus(SignDetailItemAdapter.NO_LOAD_MORE);
        // Shows the refresh spinner at once; the first response in getPxSignList clears it.
        signSrlt.setRefreshing(true);
        backRat = (RelativeLayout)findViewById(R.id.backRat);
        // Schedules a page-1 load on the main thread 500 ms later. It calls pxbInfo.getId()
        // without the null check that onCreate performs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getPxSignList(pxbInfo.getId(),currentPage);
            }
        }, 500);
    }

    /**
     * describe:设置相关监听
     */
    public void initListener(){

        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignDetailActivity.this.finish();
            }
        });

        scannerRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A "classadmin" role may scan regardless of class status; other users may scan
                // only when the class status is "Join".
                if(User.getInstance().getRoles().equals("classadmin")){
                    Intent intent = new Intent();
                    intent.setClass(SignDetailActivity.this,ScsnnerQrActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent,SCANNIN_GREQUEST_CODE);
                }else{
                    // "UnJoin" asks the user to register first; any other status is treated as
                    // registration still under review.
                    if(pxbInfo.getStatus().equals("Join")){
                        Intent intent = new Intent();
                        intent.setClass(SignDetailActivity.this,ScsnnerQrActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent,SCANNIN_GREQUEST_CODE);
                    }else if(pxbInfo.getStatus().equals("UnJoin")){
                        showToast("请先报名");
                    }else{
                        showToast("当前培训班报名审核中，暂不能签到或签退");
                    }
                }
            }
        });
        initPullRefresh();
        initLoadMoreListener();
    }

    /**
     * describe:下拉刷新
     */
    public void initPullRefresh(){
        signSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                // After a 500 ms delay the page is reset to 1, so the response goes through the
                // page-1 branch and replaces the list and signDataList.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        getPxSignList(pxbInfo.getId(),currentPage);
                    }
                }, 500);
            }
        });
    }

    /**
     * describe:上拉加载
     */
    private void initLoadMoreListener() {
        signRv.setOnScrollListener(new RecyclerView.OnScrollListener() {

            // Updated on every scroll event so that the idle-state check sees the latest position.
            int lastVisibleItem;//最后可见项的position

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);


                // Fires when scrolling stops with the last item on screen. For example, with 21
                // adapter items at positions 0 to 20, a last visible position of 20 gives 20 + 1
                // == 21, and the next page is requested.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == signDetailItemAdapter.getItemCount()) {
                    if (!signSrlt.isRefreshing()) {
                        //当界面处于空闲状态，且最后可见item的position + 1 == 总的item数
                        //且当前不是下拉刷新状态，则更改加载状态为加载中，执行刷新
                        signDetailItemAdapter.changeMoreStatus(SignDetailItemAdapter.PULLUP_LOAD_MORE);
                        // The page is advanced before the request; onFailure steps it back if the
                        // request fails.
                        currentPage += 1;
                        getPxSignList(pxbInfo.getId(),currentPage);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any result returned with RESULT_OK is read as a
        // scan.
        if(resultCode == RESULT_OK){
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            // The "result" extra is Base64-decoded, and the first comma-separated field must equal
            // the class id. For example, content beginning "57," matches a class whose id is 57.
            String qrContent = BaseUtils.getFromBase64(scanResult);//扫描结果从base64转码
            if(qrContent.split(",")[0].equals(""+pxbInfo.getId())){
                // With a matching code but no loaded page-1 rows, nothing happens and no message
                // is shown, because TrainIn's success handler updates element 0 of this list.
                if(signDataList!=null&&signDataList.size()>0){
                    TrainIn(pxbInfo.getId());
                }
            }else {
                showToast("请选择对应培训班的二维码");
            }
        }
    }

    /**
     * describe:签到签退
     */
    public void TrainIn(int pxId){

        Map<String,String> params = new HashMap<>();
        params.put("TrainingId",""+ pxId);
        // Sends whatever location values are current: a finished location fix, otherwise the
        // intent values, otherwise 0 and a null Position.
        params.put("SignType","Other");
        params.put("Longitude",""+longitude);
        params.put("Latitude",""+latitude);
        params.put("Position",address);
        Map<String,String> header = new HashMap<>();
        header.put("ASPXAUTH",""+ User.getInstance().getSign());

        OkHttpUtil.getDefault(this)
                .doAsync(HttpInfo.Builder()
                        .addHeads(header)
                        .setUrl("https://el.example/api/mobile/TrainingSignIn?")
                        .addParams(params)
                        .setRequestType(1)
                        .build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        HttpResult httpResulte = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                        LogUtils.e("TrainIn",info.getRetDetail());
                        // A Type of 401 opens the logged-out dialog and skips every other branch.
                        if (401 == httpResulte.getType()){
                            DialogShowUtils.showLoginOutDialog(SignDetailActivity.this);
                            return;
                        }
                        // On Type 1 the server's Data.SignType says which slot was recorded. Only
                        // that slot on the first row of the page-1 list is marked "true" locally,
                        // with no reload; an unknown SignType shows nothing.
                        if(httpResulte.getType()==1){
                            JSONObject jsonObject = new JSONObject(info.getRetDetail());
                            JSONObject data =  jsonObject.getJSONObject("Data");
                            String  signType = data.getString("SignType");
                            if(signType.equals("AMIn")){
                                showToast("签到成功");
                                signDataList.get(0).getAmSignIn().setSignFlag("true");
                                signDetailItemAdapter.notifyDataSetChanged();
                            }else if(signType.equals("AMOut")){
                                showToast("签退成功");
                                signDataList.get(0).getAmSignOut().setSignFlag("true");
                                signDetailItemAdapter.notifyDataSetChanged();
                            }else if(signType.equals("PMIn")){
                                showToast("签到成功");
                                signDataList.get(0).getPmSignIn().setSignFlag("true");
                                signDetailItemAdapter.notifyDataSetChanged();
                            }else if(signType.equals("PMOut")){
                                showToast("签退成功");
                                signDataList.get(0).getPmSignOut().setSignFlag("true");
                                signDetailItemAdapter.notifyDataSetChanged();
                            }

                        }else{
                            // Any other Type shows the server's Message text.
                            showToast(httpResulte.getMessage());
                        }
                    }
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        showToast(info.getRetDetail());
                        LogUtils.e("TrainIn",info.getRetDetail());
                    }
                });
    }

    private  MyAMapLocationListener mAMapLocationListener;
    //声明mLocationClient对象
    public AMapLocationClient mLocationClient = null;
    //声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Start at 0 and are overwritten by the intent extras in onCreate and by a successful location
     * fix.
     */
    private  double latitude=0;//纬度
    private  double longitude=0;//经度
    private String address;
    //初始化定位
    private void initLocation() {
        // Each call creates a new client and listener, stored in the shared fields that onPause
        // and onDestroy act on.
        mLocationClient = new AMapLocationClient(getApplicationContext());
        mAMapLocationListener = new MyAMapLocationListener();
        mLocationClient.setLocationListener(mAMapLocationListener);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        // Battery-saving mode with address lookup on, so the result also fills address for the
        // Position parameter.
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置只定位一次
        mLocationOption.setOnceLocation(true);
        // Requests a single fix, taking the latest result rather than waiting for more.
        mLocationOption.setOnceLocationLatest(true);
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }
    class MyAMapLocationListener implements AMapLocationListener {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                // Error code 0 marks a successful fix. Only then are latitude, longitude and
                // address overwritten; any other code is just logged and the previous values stay.
                if (amapLocation.getErrorCode() == 0) {
                    //定位成功回调信息，设置相关消息
                    amapLocation.getLocationType();//获取当前定位结果来源
                    latitude = amapLocation.getLatitude();//获取纬度
                    longitude = amapLocation.getLongitude();//获取经度
                    amapLocation.getAccuracy();//获取精度信息
                    address = amapLocation.getAddress();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//定位时间
                    LogUtils.e("高德经纬度信息：", amapLocation.getLatitude() + "-->" + amapLocation.getLongitude());
                    LogUtils.e("高德经纬度信息：", "address-->" + address);

                } else {
                    //显示错误信息ErrCode是错误码，errInfo是错误信息
                    Log.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
            }
        }
    }
}
