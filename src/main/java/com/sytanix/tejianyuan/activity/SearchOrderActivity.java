/*
 * Order search-filter screen: the user types a name and may pick an order status and an invoice
 * option from two drop-down panels. The search button returns all three values to the caller as
 * extras with RESULT_OK. show and hide share the isShow field, which holds 0 when no panel is
 * open, or SHOULD_HIDE_STATUS or SHOULD_HIDE_INVOICE for the open panel, so at most one panel is
 * open at a time. Opening a panel rebuilds both option lists through setScreenAdapter, and picking
 * an option stores its value and closes the panel through hide.
 */
package com.sytanix.tejianyuan.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jylib.base.BaseActivity;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.adapter.ScreenAdapter;
import com.sytanix.tejianyuan.bean.FilterEntity;

import java.util.ArrayList;
import java.util.List;

public class SearchOrderActivity extends BaseActivity {
    private EditText searchContentEt;
    private Button searchBtn;
    private RelativeLayout searchBackRat;
    private ListView lv_screen ,lv_screen2;
    private LinearLayout course_status , ll_isInvoice;

    ScreenAdapter statusAdapter , invoiceAdapter;

    /**
     * Arguments to show(): SHOULD_SHOW_STATUS opens the status panel, and any other value opens
     * the invoice panel.
     */
    private static final int SHOULD_SHOW_STATUS = -1;
    private static final int SHOULD_SHOW_INVOICE = -2;
    /**
     * Values stored in isShow for the open panel; they are also passed to hide() and
     * setScreenAdapter().
     */
    private static final int SHOULD_HIDE_STATUS = 1;
    private static final int SHOULD_HIDE_INVOICE= 2;

    /**
     * Heights measured on the first layout after each show; hide slides the panel up by the last
     * measured value.
     */
    private int panelHeight;
    private int panelHeight2;
    int isShow = 0; //状态  0 ,1 ,2

    private ImageView pullIv1 , pullIv2;

    LinearLayout llContentListView, ll_content_list_view2;

    //状态 ，发票开具与否

    private String serchStatus ,serchInvoice;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_order);
        initView();
        initListener();
    }

    private void initView() {
        llContentListView = (LinearLayout) findViewById(R.id.ll_content_list_view);
        llContentListView.setVisibility(View.GONE);
        ll_content_list_view2 = (LinearLayout) findViewById(R.id.ll_content_list_view2);
        ll_content_list_view2.setVisibility(View.GONE);
        searchBtn = (Button) findViewById(R.id.searchBtn);
        searchBackRat = (RelativeLayout) findViewById(R.id.searchBackRat);
        searchContentEt = (EditText) findViewById(R.id.searchContentEt);
        course_status = (LinearLayout) findViewById(R.id.course_status);
        ll_isInvoice = (LinearLayout) findViewById(R.id.ll_isInvoice);
        lv_screen = (ListView) findViewById(R.id.lv_screen);
        lv_screen2 = (ListView) findViewById(R.id.lv_screen2);
        pullIv1 = (ImageView) findViewById(R.id.pullIv1);
        pullIv2 = (ImageView) findViewById(R.id.pullIv2);
    }

    private void initListener() {
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the trimmed name and both filter values to the caller, then closes the
                // screen.
                Intent it = new Intent();
                it.putExtra("serchName",searchContentEt.getText().toString().trim());
                it.putExtra("serchStatus",serchStatus);
                it.putExtra("serchInvoice",serchInvoice);
                setResult(Activity.RESULT_OK,it);
                Log.i("abcd","searchName = "+searchContentEt.getText().toString().trim()
                +"status = "+serchStatus+" invoice = "+serchInvoice);
                finish();
            }
        });
        ll_isInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(SHOULD_SHOW_INVOICE);
            }
        });
        course_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(SHOULD_SHOW_STATUS);
            }
        });
        searchBackRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back leaves without any setResult call in this class, so the caller receives no
                // filter extras.
                onBackPressed();
            }
        });
    }

    /**
     * 显示
     */
    public void show(int where) {

        // If either panel is open, any header click only closes it and returns. For example, with
        // the status panel open, tapping the invoice header closes the status panel and does not
        // open the invoice one.
        if (isShow == SHOULD_HIDE_STATUS){
            hide(SHOULD_HIDE_STATUS);
            return;
        }else if (isShow == SHOULD_HIDE_INVOICE){
            hide(SHOULD_HIDE_INVOICE);
            return;
        }
        if (where == SHOULD_SHOW_STATUS){
            llContentListView.setVisibility(View.VISIBLE);
            // The height is unknown until the now-visible panel has been laid out. So the slide-in
            // from -height to 0 starts in a one-shot layout listener that removes itself.
            llContentListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    llContentListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    panelHeight = llContentListView.getHeight();
                    ObjectAnimator.ofFloat(llContentListView, "translationY", -panelHeight, 0).setDuration(200).start();
                }
            });
            rotateArrowUpAnimation(pullIv1);
            setScreenAdapter(SHOULD_HIDE_STATUS);
            isShow = SHOULD_HIDE_STATUS;
        }else{
            ll_content_list_view2.setVisibility(View.VISIBLE);
            // Same measure-then-slide sequence as the status branch, for the invoice panel and
            // panelHeight2.
            ll_content_list_view2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    ll_content_list_view2.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    panelHeight2 = ll_content_list_view2.getHeight();
                    ObjectAnimator.ofFloat(ll_content_list_view2, "translationY", -panelHeight2, 0).setDuration(200).start();
                }
            });
            rotateArrowUpAnimation(pullIv2);
            setScreenAdapter(SHOULD_HIDE_INVOICE);
            isShow = SHOULD_HIDE_INVOICE;
        }

    }

    /**
     * 隐藏
     */
    public void hide(int where) {
        // Both arrows are animated down and isShow is reset to 0 before the panel slides up. The
        // container stays VISIBLE; it is only moved out of view, and its list is set to GONE.
        if (where == SHOULD_HIDE_STATUS){
            rotateArrowDownAnimation(pullIv2);
            isShow = 0;
            rotateArrowDownAnimation(pullIv1);
            lv_screen.setVisibility(View.GONE);
            ObjectAnimator.ofFloat(llContentListView, "translationY", 0, -panelHeight).setDuration(200).start();
        }else{
            rotateArrowDownAnimation(pullIv1);
            isShow = 0;
            rotateArrowDownAnimation(pullIv2);
            lv_screen2.setVisibility(View.GONE);
            ObjectAnimator.ofFloat(ll_content_list_view2, "translationY", 0, -panelHeight2).setDuration(200).start();
        }

    }
    /**
     * 动画
     *
     * @param iv
     */
    public static void rotateArrowUpAnimation(ImageView iv) {
        if (iv == null) {
            return;
        }
        // Turns the arrow from 0 to 180 degrees about its centre in 200 ms; setFillAfter keeps it
        // turned after the animation ends.
        RotateAnimation rotate = new RotateAnimation(0.0F, 180.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        rotate.setDuration(200);
        rotate.setFillAfter(true);
        iv.startAnimation(rotate);
    }

    /**
     * ** 动画
     *
     * @param iv
     */
    public static void rotateArrowDownAnimation(ImageView iv) {
        if (iv == null) {
            return;
        }
        // Reverse of rotateArrowUpAnimation: turns the arrow from 180 back to 0 degrees.
        RotateAnimation rotate = new RotateAnimation(180.0F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        rotate.setDuration(200);
        rotate.setFillAfter(true);
        iv.startAnimation(rotate);
    }

    /**
     * 设置筛选列表适配器
     * @param top
     */
    public void setScreenAdapter(int top){
        // Both lists and both adapters are rebuilt on every call. Only the list named by top is
        // made visible, but the other list also gets a fresh adapter.
        final List<FilterEntity> filterEntityList = new ArrayList<>();
        final List<FilterEntity> filterEntityList2= new ArrayList<>();
//        添加状态筛选
        final FilterEntity tradeSuccess = new FilterEntity(R.mipmap.green_face, "交易成功", "1");

        // Each FilterEntity pairs an icon and a label with the value stored as serchStatus: "1",
        // "0", "-2" or "-3" in the order added.
        final FilterEntity awaitingPayment = new FilterEntity(R.mipmap.shenhezhong, "等待付款", "0");

        final FilterEntity tradeClosed = new FilterEntity(R.mipmap.shenhezhong, "交易关闭", "-2");

        final FilterEntity refundSuccess = new FilterEntity(R.mipmap.shenhezhong, "退款成功", "-3");

        filterEntityList.add(tradeSuccess);
        filterEntityList.add(awaitingPayment);
        filterEntityList.add(tradeClosed);
        filterEntityList.add(refundSuccess);

        statusAdapter = new ScreenAdapter(SearchOrderActivity.this, filterEntityList);
        // Invoice options store "true" or "false" as serchInvoice.
        final FilterEntity kaiHaoPiao = new FilterEntity(R.mipmap.green_face, "开发票", "true");
        FilterEntity buKaiHaoPiao = new FilterEntity(R.mipmap.green_face, "不开发票", "false");
        filterEntityList2.add(kaiHaoPiao);
        filterEntityList2.add(buKaiHaoPiao);
        invoiceAdapter = new ScreenAdapter(SearchOrderActivity.this, filterEntityList2);

        lv_screen.setAdapter(statusAdapter);
        lv_screen2.setAdapter(invoiceAdapter);

        if (top == SHOULD_HIDE_STATUS){
            lv_screen.setVisibility(View.VISIBLE);
        }else{
            lv_screen2.setVisibility(View.VISIBLE);
        }

        lv_screen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the list captured by this listener, which is the same list
                // given to statusAdapter. Picking an option also closes the panel.
                serchStatus = filterEntityList.get(position).getValue();
                hide(SHOULD_HIDE_STATUS);
            }
        });
        lv_screen2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                serchInvoice = filterEntityList2.get(position).getValue();
                hide(SHOULD_HIDE_INVOICE);
            }
        });
    }
}
