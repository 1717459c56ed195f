/*
 * Confirms an order before payment. It receives either a list of courses or a list of cart items
 * through the intent, shows them with their summed price, and on the balance tap posts them as one
 * order to the shop's AddOrder endpoint. The response's order id and time, the recomputed total
 * and the last item's name are then passed to PayForOrderActivity, and this screen finishes, once
 * each branch's own checks pass. A response Type of 401 shows the logged-out dialog instead.
 * initView must run before setListener and loadAllData because both use the bound views.
 */
package com.sytanix.tejianyuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.adapter.MyOrderListAdapter;
import com.sytanix.tejianyuan.bean.CourseInfo;
import com.sytanix.tejianyuan.bean.ShoppingCardInfo;
import com.sytanix.tejianyuan.bean.User;
import com.sytanix.tejianyuan.utils.DialogShowUtils;
import com.sytanix.tejianyuan.utils.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建订单页面
 */
public class EnsureOrderActivity extends BaseActivity{
    private ListView orderListView;
    private TextView ensureAllPrice;
    private ImageView btn_back;
    private TextView  ensureBalance;
    private ArrayList<CourseInfo> CourseInfoList;//从课程列表携带过来的课程信息
    private ArrayList<ShoppingCardInfo> shoppingGoodsList;//从购物车编辑携带过来的商品信息
    /**
     * Recomputed from zero on every submit and passed to the payment screen. The total shown on
     * screen is summed separately in loadAllData.
     */
    private double orderPrice;//根据课程列表计算出总金额价格
    /**
     * Each loop pass overwrites this, so it ends up holding the name of the last item in the
     * submitted list.
     */
    private String title;//传到支付页面的订单名称
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ensure_activity);
        CourseInfoList = (ArrayList<CourseInfo>) getIntent().getSerializableExtra("courseInfos");
        shoppingGoodsList = (ArrayList<ShoppingCardInfo>)getIntent().getSerializableExtra("selectData");
        initView();
        setListener();
        // Bound here instead of in initView, but still before loadAllData, which writes the total
        // into it.
        ensureAllPrice = (TextView) findViewById(R.id.ensure_goods_price);
        loadAllData();
    }

    /**
     * 显示订单商品列表及总价
     */
    private void loadAllData() {
        if (CourseInfoList!= null){
            orderListView.setAdapter(new MyOrderListAdapter(CourseInfoList,this));
            // When both extras are present, the cart branch runs second and its adapter and total
            // replace the course ones. For example, courses priced 10.0 and 25.5 show "35.5".
            double allprice = 0;
            for (CourseInfo model : CourseInfoList){
                allprice +=model.getPrice();
            }
            ensureAllPrice.setText(String.valueOf(allprice));
        }
        if (shoppingGoodsList!=null){
            orderListView.setAdapter(new MyOrderListAdapter(shoppingGoodsList,MyOrderListAdapter.DATA_TYPE_SHOPPING_EDIT,this));
            double allprice = 0;
            for (ShoppingCardInfo model : shoppingGoodsList){
                allprice += model.getPrice();
            }
            ensureAllPrice.setText(String.valueOf(allprice));
        }
    }

    /**
     * 监听
     */
    private void setListener() {
        //返回监听
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        //结算按钮,提交订单
        ensureBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> head = new HashMap<>();
                // The user's sign is sent in the ASPXAUTH header. Concatenating "" turns a null
                // sign into the text "null" instead of throwing.
                head.put("ASPXAUTH", User.getInstance().getSign() + "");
                //每次提交重新计算订单总价
                orderPrice = 0;
                //判断是从课程列表进来的还是从购物车编辑进来的
                //先判断是从课程列表进来的
                if (CourseInfoList != null) {
                    //判断是从课程列表进来的话，直接提交课程id到接口
                    //创建一个集合来保存课程信息
                    ArrayList<Map<String,String>> lists=new ArrayList<>();
                    // Each course becomes one line item with ProductType "1" and Count "1", and
                    // its price is added to orderPrice.
                    for (CourseInfo courseInfo:CourseInfoList) {
                        Map<String,String> courseMap=new HashMap<>();
                        courseMap.put("ProductId",courseInfo.getCourseId());
                        courseMap.put("ProductType","1");
                        courseMap.put("Count","1");
                        lists.add(courseMap);
                        orderPrice+=courseInfo.getPrice();
                        //将订单要传到支付页面的名字赋值给成员变量title
                        title = courseInfo.getCourseName();
                        Log.e("abcd","title 1"+ courseInfo.getCourseName());
                    }
                    JSONArray courseJsonArray=null;
                    //将订单类型和商品列表封装为json对象传到接口
                    JSONObject jsonObject=new JSONObject();
                    Gson gson=new Gson();
                    try {
                        // Gson turns the list of maps into a JSON string, which is parsed back
                        // into a JSONArray so that Data is nested as an array and not as a quoted
                        // string. The body takes the shape
                        // {"Type":0,"Data":[{"ProductId":…,"ProductType":"1","Count":"1"}]}. A
                        // JSONException is only printed, and the request is still sent with
                        // whatever fields were set.
                        String courses = gson.toJson(lists);
                        courseJsonArray=new JSONArray(courses);
                        jsonObject.put("Type",0);
                        jsonObject.put("Data",courseJsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    OkHttpUtil.Builder().build(this).
                            doPostAsync(HttpInfo.Builder().setUrl("https://shop.example/api/AppShop/AddOrder").addHeads(head).addParamJson(jsonObject.toString()).build(),
                                    new com.jylib.callback.Callback() {
                                        @Override
                                        public void onSuccess(HttpInfo info) throws Exception {
                                            //下面解析json（在进行payforcourse跳转）
                                            JSONObject jsonObject = new JSONObject(info.getRetDetail());
                                            // A Type of 401 means the session was not accepted.
                                            // The logged-out dialog replaces the normal flow and
                                            // nothing else is read.
                                            if ("401".equals(jsonObject.optString("Type"))) {
                                                DialogShowUtils.showLoginOutDialog(EnsureOrderActivity.this);
                                                return;
                                            }
                                            ToastUtil.showToast(jsonObject.optString("Message"));
                                            String orderId = "";
                                            String orderTime = "";
                                            try{
                                                // IsSuccess is compared as text, so both a JSON true
                                                // and the string "true" match. getJSONObject throws
                                                // when Data is missing or is not an object; the
                                                // catch turns that into a toast and leaves orderId
                                                // empty.
                                                if(jsonObject.optString("IsSuccess").equalsIgnoreCase("true")){ //下单成功
                                                    if(jsonObject.getJSONObject("Data").toString().equalsIgnoreCase("null")){
                                                        ToastUtil.showToast("课程信息异常");
                                                    }
                                                    orderId = jsonObject.getJSONObject("Data").optString("OrderId");
                                                    orderTime=jsonObject.getJSONObject("Data").optString("OrderTime");
                                                }else if(jsonObject.optString("IsSuccess").equalsIgnoreCase("false")){
                                                    showToast(jsonObject.optString("Message"));
                                                }

                                            }catch (Exception e){
                                                e.printStackTrace();
                                                ToastUtil.showToast("课程信息异常");
                                            }

                                            Intent intent = new Intent(EnsureOrderActivity.this, PayForOrderActivity.class);
                                            intent.putExtra("orderId", orderId);
                                            intent.putExtra("orderTime",orderTime);
                                            Log.e("abcd","orderId"+orderId);
                                            Log.e("abcd","orderTime"+orderTime);
                                            intent.putExtra("orderPrice",orderPrice);
                                            intent.putExtra("title",title);
                                            Log.e("abcd","title 2"+title);
                                            // The payment screen opens only when the order id is
                                            // non-empty and the total is non-zero. Otherwise the
                                            // user stays on this screen after the toast.
                                            if(!TextUtils.isEmpty(orderId)&&orderPrice!=0){
                                            startActivity(intent);
                                            finish();}

                                        }

                                        @Override
                                        public void onFailure(HttpInfo info) throws IOException {
                                            ToastUtil.showToast("提交课程失败");
                                        }
                                    });

                } else if (shoppingGoodsList != null) {
                    //如果是从购物车编辑传进来的
                   ArrayList<Map<String,String>> lists =new ArrayList<>();
                    Map<String,String> goodsMaps = null;
                    for (ShoppingCardInfo shoppingCardInfo: shoppingGoodsList) {
                        goodsMaps = new HashMap<>();
                        goodsMaps.put("ProductId",String.valueOf(shoppingCardInfo.getProductId()));
                        goodsMaps.put("ProductType",shoppingCardInfo.getProductType());
                        goodsMaps.put("count","1");
                            lists.add(goodsMaps);
                            orderPrice+= shoppingCardInfo.getPrice();
                        //将订单要传到支付页面的名字赋值给成员变量title
                        title = shoppingCardInfo.getProductName();
                        Log.e("abcd","title 3"+ shoppingCardInfo.getProductName());
                    }
                    JSONArray goodsJsonArray=null;
                    //将订单类型和商品列表封装为json对象传到接口
                    JSONObject jsonobject=new JSONObject();
                    Gson gson =new Gson();
                    try {
                        String goods = gson.toJson(lists);
                        goodsJsonArray = new JSONArray(goods);
                        jsonobject.put("Type",1);
                        jsonobject.put("Data",goodsJsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String jsonToString = jsonobject.toString();
                    // Every backslash is removed from the serialized body before it is posted,
                    // which also strips any escape sequences org.json wrote.
                    String orderJson = jsonToString.replace("\\", "");
                    OkHttpUtil.Builder().build(this).doPostAsync(
                            HttpInfo.Builder().setUrl("https://shop.example/api/AppShop/AddOrder").addHeads(head).addParamJson(orderJson).build(), new com.jylib.callback.Callback() {
                                @Override
                                public void onSuccess(HttpInfo info) throws Exception {
                                    //下面解析json（在进行payforcourse跳转）
                                    JSONObject jsonObject = new JSONObject(info.getRetDetail());
                                    if ("401".equals(jsonObject.optString("Type"))) {
                                        DialogShowUtils.showLoginOutDialog(EnsureOrderActivity.this);
                                        return;
                                    }
                                    String Id="";
                                    String time = "";
                                    // Both outcomes show the server's Message. Only a success
                                    // reads OrderId and OrderTime from the Data object.
                                    if(jsonObject.optString("IsSuccess").equalsIgnoreCase("true")){
                                        showToast(jsonObject.optString("Message"));
                                        JSONObject dataobj = jsonObject.getJSONObject("Data");
                                        Id = dataobj.optString("OrderId");
                                        time=dataobj.optString("OrderTime");
                                    }else if(jsonObject.optString("IsSuccess").equalsIgnoreCase("false")){
                                        showToast(jsonObject.optString("Message"));
                                    }
                                    // Without an order id, whether the server refused the order or
                                    // returned none, nothing opens. Unlike the course branch, this
                                    // branch does not check the total.
                                    if(TextUtils.isEmpty(Id)) return;
                                    Intent intent = new Intent(EnsureOrderActivity.this, PayForOrderActivity.class);
                                    intent.putExtra("orderId", Id);
                                    intent.putExtra("orderPrice",orderPrice);
                                    intent.putExtra("title",title);
                                    Log.e("abcd","title 4"+title);
                                    intent.putExtra("orderTime",time);
                                    Log.e("abcd","OrderTime  2 "+time);
                                    startActivity(intent);
                                    finish();
                                }

                                @Override
                                public void onFailure(HttpInfo info) throws IOException {

                                }
                            }
                    );
                  }
                }
            });
        }




    /**
     * 初始化控件
     */
    private void initView() {
        // Binds the goods list, the balance button and the back image; ensureAllPrice is bound
        // separately in onCreate.
        orderListView = (ListView) findViewById(R.id.ensure_lv_goods);
        ensureBalance = (TextView) findViewById(R.id.ensure_tv_balance);
        btn_back = (ImageView) findViewById(R.id.download_back);

    }
}
