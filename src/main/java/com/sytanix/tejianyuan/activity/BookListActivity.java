/*
 * Shows a three-column grid of books fetched page by page from the server. getBookList posts the
 * auth header and the page parameters, then parses Data.List into BookInfo objects. It hands page
 * 1 to the adapter's header method and later pages to its footer method. The shared field
 * currentPage goes up when the list is scrolled to its last item and back to 1 on pull-to-refresh.
 * The refresh spinner's state also gates when paging may fire. The activity adds itself to
 * MyApplication.activityList in onCreate and removes itself in onDestroy.
 */
package com.sytanix.tejianyuan.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.tejianyuan.MyApplication;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.adapter.BookItemAdapter;
import com.sytanix.tejianyuan.bean.BookInfo;
import com.sytanix.tejianyuan.bean.User;
import com.sytanix.tejianyuan.utils.DialogShowUtils;
import com.sytanix.tejianyuan.utils.LogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BookListActivity extends BaseActivity {
    RelativeLayout searchBookRat;
    RelativeLayout backRat;
    SwipeRefreshLayout bookSrlt;
    RecyclerView bookRv;
    BookItemAdapter bookItemAdapter;
    /**
     * This is the 1-based page number sent as "page". The scroll listener and the pull-to-refresh
     * handler both change it before calling getBookList.
     */
    int currentPage = 1;
    private ImageView noDataIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list);
        initViews();
        initListener();
        loadDatas();
        initPullRefresh();
        MyApplication.activityList.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.activityList.remove(this);
    }

    public void initViews() {
        noDataIv = findViewById(R.id.booklist_nodataiv);
        bookRv = findViewById(R.id.bookRv);
        searchBookRat = findViewById(R.id.searchBookRat);
        backRat = findViewById(R.id.bookBackRat);
        bookSrlt = findViewById(R.id.bookSrlt);
        bookSrlt.setColorSchemeColors(Color.RED);
        bookRv.setLayoutManager(new GridLayoutManager(this, 3));
        bookItemAdapter = new BookItemAdapter(this);
        bookRv.setAdapter(bookItemAdapter);
        // The spinner stays on for the first load. While it is on, the scroll listener will not
        // request another page, so paging cannot start before the first response arrives.
        bookSrlt.setRefreshing(true);

    }

    public void loadDatas() {
        getBookList();

    }

    /**
     * 获取图书列表
     */
    public void getBookList() {
        Map<String, String> heads = new HashMap<>();
        // Concatenating with "" turns a null sign into the text "null" rather than a null header
        // value.
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");
        Map<String, String> params = new HashMap<>();
        params.put("Keyword", "");
        params.put(" BookTypeCode", "");
        // Each request asks for 10 books.
        params.put("pageCount", "10");
        params.put("page", currentPage + "");
        OkHttpUtil okHttpUtil = OkHttpUtil.Builder().build(this);
        HttpInfo post = HttpInfo.Builder().setUrl("https://lms.example/api/mobile/GetBookInfoList?")
                .addHeads(heads).addParams(params).build();
        okHttpUtil.doPostAsync(post, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                bookSrlt.setRefreshing(false);
                String retDetail = info.getRetDetail();
                LogUtils.e("getBookList", retDetail);
                JSONObject json = new JSONObject(retDetail);
                // A Type of "401" means the account logged in elsewhere. The logout dialog is
                // shown and the list is left untouched.
                if ("401".equals(json.optString("Type"))) {//其他登录
                    DialogShowUtils.showLoginOutDialog(BookListActivity.this);
                    return;
                }
                JSONObject data = json.getJSONObject("Data");
                String listJson = data.getJSONArray("List").toString();
                List<BookInfo> list = JsonUitl.stringToList(listJson, BookInfo.class);
                // The first page goes through AddHeaderItem. Later pages are appended through
                // AddFooterItem, and an empty later page means there is nothing more to load.
                if (currentPage == 1) {
                    bookSrlt.setRefreshing(false);
                    bookItemAdapter.AddHeaderItem(list);
                } else {
                    bookItemAdapter.AddFooterItem(list);
                    if (list.size()==0){
                        bookItemAdapter.changeMoreStatus(2);
                        showToast("数据已加载完毕");
                    }
                }
                // Status 2 is set after every successful response, whichever branch ran above.
                bookItemAdapter.changeMoreStatus(2);
                // The adapter count minus one is passed in, so an adapter count of 1 becomes 0 and
                // shows the no-data image.
                setEmptyNoData(bookRv,noDataIv,bookItemAdapter.getItemCount() -1);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                bookSrlt.setRefreshing(false);
                LogUtils.e("getBookList", info.getRetDetail());
                showToast(info.getRetDetail());
                // The same empty check runs on failure, so a failed first load with nothing in the
                // adapter also shows the no-data image.
                setEmptyNoData(bookRv,noDataIv,bookItemAdapter.getItemCount() -1);

            }
        });

    }

    public void initListener() {
        bookRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The next page is requested only when scrolling has stopped, no load is running,
                // and the last item is visible. For example, with 11 items and last visible
                // position 10, 10 + 1 == 11, so the page advances.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !bookSrlt.isRefreshing() && ((GridLayoutManager) recyclerView
                        .getLayoutManager()).findLastVisibleItemPosition() + 1 == bookItemAdapter.getItemCount()) {
                    currentPage++;
                    getBookList();
                }
            }
        });
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchBookRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BookListActivity.this, SearchActivity.class);
                intent.putExtra("SRARCH_TYPE", "bookList");
                startActivity(intent);
            }
        });
    }

    public void initPullRefresh() {
        bookSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After a 500 ms delay the page resets to 1 and the list is fetched again. During
                // that wait the refreshing flag stays on and blocks scroll paging.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        getBookList();
                    }
                }, 500);
            }
        });
    }

    /**
     * A count of zero hides the list and shows the no-data image. Any other count does the
     * reverse.
     */
    public void setEmptyNoData(RecyclerView recyclerView, ImageView noDataImage, int itemCount) {
        if (itemCount == 0) {
            recyclerView.setVisibility(View.GONE);
            noDataImage.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noDataImage.setVisibility(View.GONE);
        }
    }

}
