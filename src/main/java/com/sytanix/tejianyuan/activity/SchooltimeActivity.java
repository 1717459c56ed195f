/*
 * Shows a paged, searchable list of credit-hour declarations fetched from the server, with
 * pull-to-refresh, scroll-to-bottom paging and a button that opens the add screen. The delayed
 * first load, search, pull-to-refresh, load-more and the return from the add screen all end in
 * GetCreditDeclareList. That method posts a name filter and a page number, then hands the parsed
 * list to SchooltimeItemAdapter. The shared field indexPage decides which page is requested, and
 * whether the reply goes to AddHeaderItem (page 1) or AddFooterItem. initViews must run before
 * initListener and loadDatas, because both use the views and adapter it creates.
 */
package com.sytanix.tejianyuan.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.tejianyuan.ChnnelCallBack;
import com.sytanix.tejianyuan.MyApplication;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.adapter.SchooltimeItemAdapter;
import com.sytanix.tejianyuan.bean.CourseChannelBean;
import com.sytanix.tejianyuan.bean.CourseInfo;
import com.sytanix.tejianyuan.bean.SchooTimelInfo;
import com.sytanix.tejianyuan.bean.User;
import com.sytanix.tejianyuan.present.CoursePresenter;
import com.sytanix.tejianyuan.utils.DialogShowUtils;
import com.sytanix.tejianyuan.utils.LogUtils;
import com.sytanix.tejianyuan.utils.ProgressDlgUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchooltimeActivity extends BaseActivity implements ChnnelCallBack.CourseCallBack {
    RecyclerView DeclarationRv;
    RelativeLayout searchBackRat;
    EditText searchContentEt;
    RelativeLayout clearRat;
    Button searchBtn;
    /**
     * Progress dialog created only by search(); it stays null until then, and both request
     * callbacks dismiss it when it is present.
     */
    ProgressDialog pd;
    CoursePresenter mCoursepresent;
    String searchType;
    SwipeRefreshLayout searchSrlt;
    ImageView noDataIv;
    TextView schooladd;
    private View search_View;
    SchooltimeItemAdapter schooltimeItemAdapter;
    /**
     * 1-based page number shared by every load path. Search, refresh and the add-screen result
     * reset it to 1; load-more raises it by one, and a failed request lowers it again.
     */
    private int indexPage = 1;

    private InputMethodManager mInputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school);
        // Registers this screen in the app-wide activity list; onDestroy removes it, so the two
        // calls must stay paired.
        MyApplication.activityList.add(this);
        mCoursepresent = new CoursePresenter(this,this);
        initViews();
        initListener();
        loadDatas();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.activityList.remove(this);
    }

    public void loadDatas() {
        // Fetches page 1 with an empty name filter after a 500 ms delay. The refresh spinner
        // started in initViews stays on until the reply arrives.
        Handler handle = new Handler();
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                GetCreditDeclareList("", indexPage);
            }
        }, 500);

    }

    /**
     * 获取学时列表
     *
     */
    public void GetCreditDeclareList(final String Name, int pageIndex) {
        Map<String, String> header = new HashMap<>();
        // Auth token header. Concatenating with an empty string turns a null sign into the text
        // "null" instead of leaving the header out.
        header.put("ASPXAUTH", User.getInstance().getSign() + "");

        Map<String, String> parms = new HashMap<>();
        parms.put("Name", Name);
        // Each page holds 10 rows; the page number comes from the pageIndex argument.
        parms.put("Rows", "10");
        parms.put("Page", pageIndex + "");

        HttpInfo info = HttpInfo.Builder().setUrl
                ("https://portal.example/api/AppCreditDeclare/GetCreditDeclareList?")
                .addHeads(header)
                .addParams(parms)
                .build();
        // Asynchronous POST whose results arrive in onSuccess or onFailure. Both of them end the
        // progress dialog and the refresh spinner.
        OkHttpUtil.Builder().build(this).doPostAsync(info, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                Log.i("abcd","请求成功，onSuccess");
                if (pd != null) {
                    pd.dismiss();
                }
                searchSrlt.setRefreshing(false);
                String retDetail = info.getRetDetail();
                JSONObject result = new JSONObject(retDetail);
                String type = result.optString("Type");
                LogUtils.e("abc",retDetail);
                // A Type of "401" shows the logged-out dialog and returns before Data is read, so
                // the list is left unchanged.
                if ("401".equals(type)) {
                    DialogShowUtils.showLoginOutDialog(SchooltimeActivity.this);
                    return;
                }

                // getJSONObject and getJSONArray throw if Data or List is missing. That exception
                // leaves onSuccess before the adapter or the empty view is updated.
                JSONObject jsonObject = result.getJSONObject("Data");
                JSONArray jsonArray = jsonObject.getJSONArray("List");
                List<SchooTimelInfo> mList = JsonUitl.stringToList(jsonArray.toString(), SchooTimelInfo.class);
                // Branches on the indexPage field, not on the pageIndex argument. Every caller
                // passes indexPage, so the two match unless indexPage changes while the request is
                // in flight.
                if (indexPage == 1) {
                    schooltimeItemAdapter.AddHeaderItem(mList);
                } else {
                    schooltimeItemAdapter.AddFooterItem(mList);
                    // An empty later page means the end was reached. For example, with 20 rows on
                    // the server, page 3 returns 0 items, so the user is told that loading is
                    // finished.
                    if (mList.size() == 0) {
                        schooltimeItemAdapter.changeMoreStatus(SchooltimeItemAdapter.NO_LOAD_MORE);
                        showToast("数据已加载完毕");
                    }
                }
                // The footer is set back to NO_LOAD_MORE after every reply; the scroll listener
                // switches it to PULLUP_LOAD_MORE only while a next page is being requested.
                schooltimeItemAdapter.changeMoreStatus(SchooltimeItemAdapter.NO_LOAD_MORE);
                // 设置无数据view
                setNoEmptyData(schooltimeItemAdapter);

            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                if (pd != null) {
                    pd.dismiss();
                }
                searchSrlt.setRefreshing(false);
                // Undoes the increment made by loadType, so the next scroll to the bottom asks for
                // the same page again; page 1 is never lowered to 0.
                if (indexPage > 1) {
                    indexPage--;
                }
                schooltimeItemAdapter.changeMoreStatus(SchooltimeItemAdapter.NO_LOAD_MORE);
                setNoEmptyData(schooltimeItemAdapter);
                showToast(info.getRetDetail());
            }
        });
    }

    public void setNoEmptyData(RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter) {
        // A total item count of exactly 1 counts as no data: the placeholder image is shown and
        // the list is hidden. Any other count, including 0, keeps the list visible.
        if (mAdapter.getItemCount() - 1 == 0) {
            noDataIv.setVisibility(View.VISIBLE);
            searchRv.setVisibility(View.GONE);
        } else {
            noDataIv.setVisibility(View.GONE);
            searchRv.setVisibility(View.VISIBLE);
        }

    }

    RecyclerView searchRv;

    public void initViews() {
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        searchSrlt = (SwipeRefreshLayout) findViewById(R.id.searchSrlt);
        searchSrlt.setColorSchemeColors(Color.RED);
        search_View = findViewById(R.id.search_View);
       noDataIv = (ImageView) findViewById(R.id.noDataIv);
        schooladd = (TextView) findViewById(R.id.activity_school_add);
        searchBtn = (Button) findViewById(R.id.searchBtn);
        searchContentEt = (EditText) findViewById(R.id.searchContentEt);
        searchRv = (RecyclerView) findViewById(R.id.searchRv);
        clearRat = (RelativeLayout) findViewById(R.id.clearRat);
        searchBackRat = (RelativeLayout) findViewById(R.id.searchBackRat);

        searchRv.setItemAnimator(new DefaultItemAnimator());
        searchRv.setLayoutManager(new LinearLayoutManager(this));

        schooltimeItemAdapter = new SchooltimeItemAdapter(this);
        // Starts in NO_LOAD_MORE so that no load-more state shows before the first reply.
        schooltimeItemAdapter.changeMoreStatus(SchooltimeItemAdapter.NO_LOAD_MORE);
        searchRv.setAdapter(schooltimeItemAdapter);

        // Posted to the view's queue so the spinner is switched on after the view is attached.
        // While it is on, the scroll listener will not start a load-more.
        searchSrlt.post(new Runnable() {
            @Override
            public void run() {
                searchSrlt.setRefreshing(true);
            }
        });


    }

    public void initListener() {
        initPullRefresh();
        initLoadMoreListener();
        searchContentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the search box empties the list at once and hides the placeholder,
                // without sending a new request.
                if (s.length() == 0) {
                    schooltimeItemAdapter.clearItems();
                    noDataIv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        searchBackRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        schooladd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent=new Intent(SchooltimeActivity.this,AddSchoolTimeActivity.class);
                intent.putExtra("witchPage", "添加页面");
                // Request code 1. onActivityResult checks the result code, not this request code.
                startActivityForResult(intent, 1);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads page 1 with the current search text only when the add screen finished with
        // result code 1; any other result leaves the list as it is.
        if (resultCode == 1) {

            searchSrlt.setRefreshing(true);
            indexPage = 1;
            GetCreditDeclareList(searchContentEt.getText().toString(),indexPage);
        }
    }

    public void search() {
        String searchContent = searchContentEt.getText().toString();
        // Empty text is rejected with a toast, so search() never sends an empty name.
        if (TextUtils.isEmpty(searchContent)) {
            showToast("请输入搜索内容");
            return;
        }

        if (mInputMethodManager.isActive()) {
            mInputMethodManager.hideSoftInputFromWindow(searchContentEt.getWindowToken(), 0);
        }
        indexPage = 1;
        // Shows search_View and a progress dialog; the request callbacks dismiss the dialog.
        search_View.setVisibility(View.VISIBLE);
        pd = ProgressDlgUtil.showPD(this, "正在搜索...");

        GetCreditDeclareList(searchContent, indexPage);
    }


    public void initPullRefresh() {
        searchSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // After 500 ms, restarts from page 1 with whatever is in the search box, so a
                // refresh keeps the current filter.
                Handler handle = new Handler();
                handle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        indexPage = 1;
                        getList(searchContentEt.getText().toString(), indexPage);
                    }
                }, 500);
            }
        });
    }

    /**
     * 加载更多
     */
    private void initLoadMoreListener() {
        searchRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires when scrolling stops with the last adapter position visible and no refresh
                // running. For example, with 11 items and a last visible index of 10, 10 + 1 ==
                // 11, so the next page is fetched.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 ==
                        schooltimeItemAdapter.getItemCount() && !searchSrlt.isRefreshing()) {
                    schooltimeItemAdapter.changeMoreStatus(SchooltimeItemAdapter.PULLUP_LOAD_MORE);
                    loadType(lastVisibleItem, newState, schooltimeItemAdapter);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager mlayoutManager = (LinearLayoutManager) recyclerView
                        .getLayoutManager();
                // Updated on every scroll, so onScrollStateChanged sees the latest position when
                // the scroll settles.
                lastVisibleItem = mlayoutManager.findLastVisibleItemPosition();
            }
        });
    }

    public void loadType(int lastVisibleItem, int newState, RecyclerView.Adapter mAdapter) {
        // Advances the shared page number before fetching; onFailure lowers it again.
        indexPage++;
        getList(searchContentEt.getText().toString(), indexPage);
    }

    public void getList(String content, int pageOn) {
            GetCreditDeclareList(content, pageOn);
    }

    @Override
    public void responseCourseChannelList(List<CourseChannelBean> responseList) {

    }

    @Override
    public void responseCourseInfoList(List<CourseInfo> responseList) {

    }

    @Override
    public void onCourseDetail(CourseInfo mCourseInfo) {

    }
}
