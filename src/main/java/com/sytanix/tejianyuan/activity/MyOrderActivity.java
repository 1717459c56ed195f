/*
 * Shows the signed-in user's orders as a paged list. getMyOrder posts a page number, a page size
 * of 20 and three filter strings, then passes the parsed orders to the adapter: page 1 goes to
 * AddHeaderItem and later pages go to AddFooterItem. Page 1 is requested on create, on
 * pull-to-refresh, on a "refreshOrderList" broadcast, after SearchOrderActivity returns filters,
 * and after a pick in the filter list. Scrolling to the last row while idle advances currentPage
 * and fetches the next page. All these paths share currentPage and the three filter fields.
 */
package com.sytanix.tejianyuan.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.tejianyuan.MyApplication;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.adapter.MyOrderAdapter;
import com.sytanix.tejianyuan.adapter.ScreenAdapter;
import com.sytanix.tejianyuan.bean.FilterEntity;
import com.sytanix.tejianyuan.bean.OrderInfo;
import com.sytanix.tejianyuan.bean.User;
import com.sytanix.tejianyuan.utils.DialogShowUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyOrderActivity extends BaseActivity {
    private ImageView backImg, searchImg, emptyImg;
    /**
     * One-based page index sent as Page. Load-more increments it before the request, and onFailure
     * steps it back while it is above 1, so after a failed page 3 the next scroll asks for page 3
     * again.
     */
    private int currentPage = 1;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView my_order_Rec;
    private MyOrderAdapter myOrderAdapter;
    private LinearLayoutManager mLinearLayoutManager;

    ListView lv_screen;
    ScreenAdapter screenAdapter;
    LinearLayout ll_content_list_view;
    View view_mask_bg;
    /**
     * Filters from the last search result. Refresh, broadcast and load-more resend them so later
     * pages keep the same query; until a search returns they are empty strings.
     */
    String searchName = "", status = "", InvoiceFlag = "";//列表显示的搜索条件

    //箭头动画2
    public static void rotateArrowUpAnimation(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        RotateAnimation rotateAnimation = new RotateAnimation(
                0f, 180f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        rotateAnimation.setDuration(200);
        rotateAnimation.setFillAfter(true);
        imageView.startAnimation(rotateAnimation);
    }

    //箭头动画2
    public static void rotateArrowDownAnimation(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        RotateAnimation rotateAnimation = new RotateAnimation(
                180f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(200);
        rotateAnimation.setFillAfter(true);
        imageView.startAnimation(rotateAnimation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initListener, because initListener uses refreshLayout and
        // my_order_Rec, which initView looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        initView();
        initListener();
        currentPage = 1;

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initView, which runs once per onCreate.
        unregisterReceiver(mReceiver);
    }

    private void initView() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.order_refresh_layout);
        refreshLayout.setColorSchemeColors(Color.RED);
        // Posted so the spinner is turned on after the layout is attached. It stays on until a
        // getMyOrder callback clears it.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);

            }
        });
        searchImg = findViewById(R.id.ivSearch);

        ll_content_list_view = findViewById(R.id.ll_content_list_view);
        ll_content_list_view.setVisibility(View.GONE);
        view_mask_bg = findViewById(R.id.view_mask_bg);
        view_mask_bg.setVisibility(View.GONE);
        emptyImg = (ImageView) findViewById(R.id.emptyImg);
        backImg = (ImageView) findViewById(R.id.download_back);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        searchImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyOrderActivity.this, SearchOrderActivity.class);
                // Request code 0 is the only one onActivityResult acts on.
                startActivityForResult(intent, 0);
            }
        });
        // Any broadcast with this action reloads page 1 using the current filters, through
        // mReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("refreshOrderList");
        this.registerReceiver(mReceiver, filter);
        my_order_Rec = (RecyclerView) findViewById(R.id.my_order_Rec);
        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        my_order_Rec.setItemAnimator(new DefaultItemAnimator());
        my_order_Rec.setLayoutManager(mLinearLayoutManager);
        myOrderAdapter = new MyOrderAdapter(this);
        my_order_Rec.setAdapter(myOrderAdapter);
        // The list starts without a load-more state; the scroll listener switches it to
        // PULLUP_LOAD_MORE when it fetches another page.
        myOrderAdapter.changeMoreStatus(MyOrderAdapter.NO_LOAD_MORE);
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Resets to page 1 before reloading, so a page-1 result goes to AddHeaderItem rather
            // than being appended.
            currentPage = 1;
            getMyOrder(currentPage, searchName, status, InvoiceFlag);
        }
    };

    private void initListener() {
        // The first load passes empty filters directly; at this point the filter fields are still
        // empty anyway.
        getMyOrder(currentPage, "", "", "");
        initLoadMoreListener();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Waits 500 ms, then reloads page 1 with the stored filters.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        getMyOrder(currentPage, searchName, status, InvoiceFlag);
                    }
                }, 500);
            }
        });
    }

    /**
     * 获取我的订单
     */
    private void getMyOrder(int page, String orderContent, String status, String invoiceFlag) {
        Map<String, String> headMap = new HashMap<>();
        Map<String, String> paramsMap = new HashMap<>();
        // The sign is concatenated with an empty string, so a null sign is sent as the text
        // "null".
        headMap.put("ASPXAUTH", User.getInstance().getSign() + "");
        paramsMap.put("Page", page + "");
        // Page size is fixed at 20 rows per request.
        paramsMap.put("Rows", "20");
        paramsMap.put("OrderContent", orderContent);
        paramsMap.put("Status", status);
        paramsMap.put("InvoiceFlag", invoiceFlag);
        HttpInfo info = HttpInfo.Builder().setUrl("https://shop.example/api/AppShop/GetMyOrder").addHeads(headMap).addParams(paramsMap).build();
        OkHttpUtil.Builder().build(this).doPostAsync(
                info,
                new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws Exception {
                        // The spinner is cleared before parsing, so a 401 reply or a parse
                        // exception still stops it.
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        JSONObject jsonObject = new JSONObject(info.getRetDetail());
                        // A Type of "401" shows the logout dialog and leaves the list as it was.
                        if ("401".equals(jsonObject.optString("Type"))) {
                            DialogShowUtils.showLoginOutDialog(MyOrderActivity.this);
                            return;
                        }
                        // getJSONObject and getJSONArray throw if Data or ListData is missing;
                        // onSuccess declares throws Exception, so that error leaves the method.
                        JSONObject data = jsonObject.getJSONObject("Data");
                        List<OrderInfo> orders = JsonUitl.stringToList(data.getJSONArray("ListData").toString(), OrderInfo.class);
                        // Page 1 goes to AddHeaderItem, and every later page to AddFooterItem.
                        if (page == 1) {
                            refreshLayout.setRefreshing(false);
                            myOrderAdapter.AddHeaderItem(orders);
                        } else {
                            myOrderAdapter.AddFooterItem(orders);
                            // An empty later page is taken as the end of the data, and a toast
                            // says so.
                            if (orders.size() == 0) {
                                myOrderAdapter.changeMoreStatus(MyOrderAdapter.NO_LOAD_MORE);
                                showToast("数据已加载完毕");
                            }
                        }
                        myOrderAdapter.changeMoreStatus(MyOrderAdapter.NO_LOAD_MORE);
                        // The adapter count minus one is passed on, so an adapter reporting 1 row
                        // counts as 0 orders and shows the empty image.
                        setEmptyNoData(my_order_Rec, emptyImg, myOrderAdapter.getItemCount() - 1);
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        refreshLayout.setRefreshing(false);
                        // Undoes the increment made by load-more, so the same page is retried next
                        // time.
                        if (currentPage > 1) {
                            currentPage--;
                        }
                        showToast(info.getRetDetail());
                        setEmptyNoData(my_order_Rec, emptyImg, myOrderAdapter.getItemCount() - 1);
                    }
                }
        );
    }

    /**
     * 设置滑动监听
     */
    private void initLoadMoreListener() {
        // Loads the next page only when scrolling has stopped and the last visible position is the
        // adapter's final position. For example, with 21 rows that position is 20, because 20 + 1
        // == 21.
        my_order_Rec.setOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == myOrderAdapter.getItemCount()) {
                    // Skipped while a refresh is showing, so a page-1 load and a next-page load
                    // are not in flight together.
                    if (!refreshLayout.isRefreshing()) {
                        myOrderAdapter.changeMoreStatus(MyOrderAdapter.PULLUP_LOAD_MORE);
                        currentPage++;
                        getMyOrder(currentPage, searchName, status, InvoiceFlag);//加载更多
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Recorded on every scroll so the idle check in onScrollStateChanged sees the
                // latest position.
                lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }
        });
    }

    /**
     * Only a count of exactly 0 hides the list and shows the image; any other value, including a
     * negative one, shows the list.
     */
    public void setEmptyNoData(RecyclerView recyclerView, ImageView imageView, int count) {
        if (count == 0) {
            recyclerView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on an OK result for request code 0 that carries data. Any extra that is absent
        // makes its filter null.
        if (resultCode == Activity.RESULT_OK && requestCode == 0 && data != null) {
            searchName = data.getStringExtra("serchName");
            status = data.getStringExtra("serchStatus");
            InvoiceFlag = data.getStringExtra("serchInvoice");
            // A new search starts again from page 1 with the returned filters.
            currentPage = 1;
            getMyOrder(currentPage, searchName, status, InvoiceFlag);
        }
    }

    /**
     * Holds the value of the filter entry picked in setScreenAdapter; onStart resets it to empty.
     */
    String examFinishType;

    @Override
    protected void onStart() {
        super.onStart();
        examFinishType = "";
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    /**
     * 创建下拉筛选
     */
    public void setScreenAdapter() {
        lv_screen = findViewById(R.id.lv_screen);
        List<FilterEntity> entities = new ArrayList<>();
        entities.add(new FilterEntity(R.mipmap.normal, "默认", ""));
        entities.add(new FilterEntity(R.mipmap.green_face, "已完成", "true"));
        entities.add(new FilterEntity(R.mipmap.red_face, "未完成", "false"));
        screenAdapter = new ScreenAdapter(this, entities);
        if (MyApplication.getInstance().getExamSelectFilterEntity() != null) {
            screenAdapter.setSelectedEntity(MyApplication.getInstance().getExamSelectFilterEntity());
        } else {
            screenAdapter.setSelectedEntity(screenAdapter.getItem(0));
        }
        lv_screen.setAdapter(screenAdapter);
        lv_screen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pick is stored in the application object so the next setScreenAdapter call
                // restores it.
                MyApplication.getInstance().setExamSelectFilterEntity(screenAdapter.getItem(position));
                screenAdapter.setSelectedEntity(screenAdapter.getItem(position));
                examFinishType = screenAdapter.getItem(position).getValue();
                // Shows the spinner right away; the reload follows after a 500 ms delay.
                refreshLayout.setRefreshing(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        // This reload sends empty search filters rather than the stored ones.
                        getMyOrder(currentPage, "", "", "");
                    }
                }, 500);
            }
        });
    }
}
