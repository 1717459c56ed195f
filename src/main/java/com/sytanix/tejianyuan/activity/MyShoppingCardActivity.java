/*
 * Shows the user's shopping cart as a list backed by MyOrderListAdapter and lets the user select
 * items, delete the selected ones or send them to checkout. getShoppingData loads one page of the
 * cart into shoppingData and allPrice, then setOrderListAdapter creates or refreshes the adapter
 * in the mode held by showType. The select-all box, the adapter's checkbox callback and
 * delFromShoppingCard all read and reset the adapter's selection, showType and the selected-price
 * label. The adapter only exists after the first successful load, so the delete and select-all
 * handlers return early until then.
 */
package com.sytanix.tejianyuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.adapter.MyOrderListAdapter;
import com.sytanix.tejianyuan.bean.ShoppingCardInfo;
import com.sytanix.tejianyuan.bean.User;
import com.sytanix.tejianyuan.utils.DialogShowUtils;
import com.sytanix.tejianyuan.utils.ToastUtil;
import com.sytanix.tejianyuan.widget.MyPopItem;
import com.sytanix.tejianyuan.widget.MyPopView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的购物车
 */

public class MyShoppingCardActivity extends BaseActivity {

    private ImageView btnBack;

    private ListView shoppingList;

    private ImageView emptyImg;

    private TextView editCard;

    private TextView balance;

    private MyOrderListAdapter mAdapter;

    /**
     * Running total of every loaded cart item's price: it is raised in getShoppingData and lowered
     * once per deleted item, and the checkbox callback compares it with the selected total to
     * decide whether select-all shows as checked.
     */
    private float allPrice;  //购物车中全部商品价格

    private CheckBox selectAll;  //全选框

    private TextView tv_goodsPrice;   //所选商品价格

    /**
     * Null until the first load succeeds; this same list is handed to the adapter and later shrunk
     * in place when a delete succeeds.
     */
    private ArrayList<ShoppingCardInfo> shoppingData;

    /**
     * Holds one of the adapter's DATA_TYPE constants; the select-all box toggles it between
     * DATA_TYPE_SHOPPING and DATA_TYPE_SELECT_ALL, while loading or deleting sets it back to
     * DATA_TYPE_SHOPPING.
     */
    private int showType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_card);
        btnBack=findViewById(R.id.download_back);
        shoppingList=findViewById(R.id.lv_shopping);
        emptyImg=findViewById(R.id.emptyImg);
        editCard=findViewById(R.id.tv_edit);
        balance=findViewById(R.id.tv_balance);
        selectAll=findViewById(R.id.box_select_all);
        tv_goodsPrice=findViewById(R.id.goods_price);

        // The empty image stands in whenever the list has no rows, including the time before the
        // first response arrives.
        shoppingList.setEmptyView(emptyImg);

        // The request is asynchronous, so the listeners below are registered before any cart data
        // exists.
        getShoppingData();

        /**
         * 删除所选商品
         */

        editCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing can be deleted before the adapter exists or while no item is selected.
                if(mAdapter==null||mAdapter.getSelectShoppingData().size()==0){
                    return;
                }

                if(mAdapter!=null){
                    ArrayList<ShoppingCardInfo> arrayList=mAdapter.getSelectShoppingData();
                    // Sends one delete request per selected item; each success callback removes
                    // its own item, clears the selection and rebuilds the list, so with three
                    // items selected the list is refreshed three times as the responses arrive.
                    for (int i=0;i<arrayList.size();i++){
                        int id=arrayList.get(i).getId();
                        delFromShoppingCard(id,arrayList.get(i));
                    }
                }
            }
        });


        /**
         * 购物车列表条目长按点击事件
         */
        shoppingList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The first child of the content frame is the activity's root layout and serves as
                // the popup's parent; the anchor is the row's horizontal centre at its top edge,
                // e.g. a row at x 0 that is 720 px wide gives x 360.
                View content = getWindow().findViewById(android.R.id.content);
                ViewGroup mContentView = (ViewGroup) content;
                mContentView = (ViewGroup) mContentView.getChildAt(0);
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                int x = location[0];
                int y = location[1];
                MyPopView.Builder moreBuilder = new MyPopView.Builder(MyShoppingCardActivity.this, mContentView, x + view.getWidth()/2, y);
                MyPopItem item1 = new MyPopItem("删除");
                moreBuilder.addItem(item1)
                        .setOnItemClickListener(new MyPopView.OnItemClickListener() {
                            @Override
                            public void onItemClick(String title, int number) {

                            }

                            @Override
                            public void dismiss() {

                            }
                        }).create();
                // Returning true consumes the long press so it is not also handled as an ordinary
                // item click.
                return true;
            }
        });


        /**
         * 全选框点击事件
         */
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double selectedPrice=0;
                // With nothing in the cart the box is forced back to unchecked.
                if(shoppingData==null||shoppingData.size()==0){
                    selectAll.setChecked(false);
                    return;
                }
                // From the plain mode, the adapter is rebuilt in select-all mode and its selection
                // is then summed, e.g. items at 10 and 5.5 show "15.5 元".
                if(showType==MyOrderListAdapter.DATA_TYPE_SHOPPING){
                    showType=MyOrderListAdapter.DATA_TYPE_SELECT_ALL;
                    setOrderListAdapter(shoppingData,showType);
                    ArrayList<ShoppingCardInfo> mSelectData=mAdapter.getSelectShoppingData();
                    if(mSelectData==null){
                        return;
                    }
                    for(ShoppingCardInfo goodsData:mSelectData){
                        selectedPrice+=goodsData.getPrice();
                    }
                    selectAll.setChecked(true);
                    tv_goodsPrice.setText(String.valueOf(selectedPrice)+" 元");
                }else if(showType==MyOrderListAdapter.DATA_TYPE_SHOPPING_EDIT||showType==MyOrderListAdapter.DATA_TYPE_SELECT_ALL){
                    showType=MyOrderListAdapter.DATA_TYPE_SHOPPING;
                    mAdapter.clearSelectData();
                    setOrderListAdapter(shoppingData,showType);
                    tv_goodsPrice.setText("0 元");
                    selectAll.setChecked(false);
                }
            }
        });


        /**
         * 返回按钮点击事件
         */
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        /**
         * 结算按钮点击事件
         */
        balance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // shoppingData is checked before mAdapter is used; a non-empty shoppingData means
                // the adapter was already created in the same load callback.
                if (shoppingData==null||shoppingData.size()==0||mAdapter.getSelectShoppingData()==null||mAdapter.getSelectShoppingData().size()==0){
                    ToastUtil.showToast("所选商品为空");
                    return;
                }
                Intent intent=new Intent(MyShoppingCardActivity.this,EnsureOrderActivity.class);
                intent.putExtra("selectData",mAdapter.getSelectShoppingData());
                startActivity(intent);
                // Finishing here means returning from EnsureOrderActivity does not land back on
                // this cart screen.
                finish();
            }
        });

    }


    /**
     * 获取购物车数据
     */
    private void getShoppingData() {
        Map<String,String> header = new HashMap<>();
        // The string concatenation means a null sign is sent as the text "null".
        header.put("ASPXAUTH",""+User.getInstance().getSign());
        Map<String,String> params = new HashMap<>();
        // Only the first page of 20 rows is requested, so later items in the cart are not loaded.
        params.put("Page","1");
        params.put("Rows","20");
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl("https://learning.example/api/AppShop/GetMyShoppingCart")
                .addHeads(header).addParams(params).build(), new Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {

            }

            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                JSONObject result = new JSONObject(info.getRetDetail());

                // A Type of "401" opens the logout dialog and leaves the list and totals
                // untouched.
                if("401".equals(result.optString("Type"))){
                    DialogShowUtils.showLoginOutDialog(MyShoppingCardActivity.this);
                    return;
                }
                Gson gson=new Gson();
                // The list is replaced rather than appended to; getJSONObject and getJSONArray
                // throw if Data or ListData is missing, which ends the callback before the adapter
                // is set.
                shoppingData=new ArrayList<>();
                JSONObject data=result.getJSONObject("Data");
                JSONArray jsonArray=data.getJSONArray("ListData");
                for(int i=0;i<jsonArray.length();i++){
                    ShoppingCardInfo shoppingCardInfo=gson.fromJson(jsonArray.get(i).toString(),ShoppingCardInfo.class);
                    shoppingData.add(shoppingCardInfo);
                }
                showType= MyOrderListAdapter.DATA_TYPE_SHOPPING;
                setOrderListAdapter(shoppingData,showType);
                // Prices are added to allPrice's current value, which starts at 0 on the first
                // load.
                for(ShoppingCardInfo cardInfo:shoppingData){
                    allPrice+=cardInfo.getPrice();
                }
            }
        });
    }


    /**
     * 设置购物车页面ListView适配器
     * @param data
     */
    public void setOrderListAdapter(final ArrayList<ShoppingCardInfo> data, int showType){
        // The first call creates and attaches the adapter; later calls reuse it through
        // changeOrderListAdapter, so the ListView keeps the same adapter instance.
        if(mAdapter==null){
            mAdapter=new MyOrderListAdapter(data,showType,MyShoppingCardActivity.this);
            shoppingList.setAdapter(mAdapter);
        }else {
            mAdapter.changeOrderListAdapter(data,showType);
        }
        // The checkbox listener is set again on every call, including each rebuild after
        // select-all or a delete.
        mAdapter.setOnCheckBoxSelect(new MyOrderListAdapter.onCheckBoxSelect() {
            @Override
            public void onChecked() {
                // The select-all box is checked only when the selected total equals allPrice
                // exactly, e.g. items at 3 and 4 with allPrice 7 give checked, and deselecting the
                // 4 gives 3, so it becomes unchecked.
                float selectedPrice=0;
                ArrayList<ShoppingCardInfo> mSelectData=mAdapter.getSelectShoppingData();
                for(ShoppingCardInfo goodsData:mSelectData){
                    selectedPrice+=goodsData.getPrice();
                }
                if(selectedPrice==allPrice){
                    selectAll.setChecked(true);
                }else{
                    selectAll.setChecked(false);
                }
                Log.i("abcd","里面商品数量为"+mSelectData.size());
                tv_goodsPrice.setText(String.valueOf(selectedPrice)+" 元");
            }
        });
    }


    /**
     * 删除商品
     * @param id
     * @param item
     */
    private void delFromShoppingCard(int id, final ShoppingCardInfo item) {
        Map<String,String> header = new HashMap<>();
        header.put("ASPXAUTH",""+User.getInstance().getSign());
        Map<String,String> params = new HashMap<>();
        // The server identifies the item by the Id taken from the cart entry.
        params.put("Id", String.valueOf(id));
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl("https://learning.example/api/AppShop/DelFromCart")
                .addHeads(header).addParams(params).build(), new Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                ToastUtil.showToast("操作失败"+info.getRetCode());
            }

            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                JSONObject result = new JSONObject(info.getRetDetail());
                if("401".equals(result.optString("Type"))){
                    DialogShowUtils.showLoginOutDialog(MyShoppingCardActivity.this);
                    return;
                }
                // optString returns an empty string when IsSuccess is missing, so that case goes
                // to the failure toast.
                if(result.optString("IsSuccess").equalsIgnoreCase("true")){
                    ToastUtil.showToast(result.optString("Message"));
                    // remove(item) matches by equals against the entry taken from the adapter's
                    // selection, and the same entry's price is subtracted from allPrice.
                    shoppingData.remove(item);
                    allPrice -= item.getPrice();
                    showType=MyOrderListAdapter.DATA_TYPE_SHOPPING;
                    // The selection is cleared before the rebuild, so other selected items are
                    // deselected once this delete succeeds.
                    mAdapter.clearSelectData();
                    setOrderListAdapter(shoppingData,showType);
                    selectAll.setChecked(false);
                    tv_goodsPrice.setText("0 元");
                }else {
                    ToastUtil.showToast(result.optString("Message"));
                }
            }
        });
    }




}
