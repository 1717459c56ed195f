/*
 * Runs a keyword search screen. The SRARCH_TYPE intent extra picks one of several list endpoints:
 * notices, articles, courses, books, exams, training classes or the user's own courses. Results
 * show in a single RecyclerView. onCreate attaches the one adapter for that type. search(),
 * pull-to-refresh and scroll-to-bottom all go through the same per-type dispatch into a request
 * method, which posts the keyword and page number with the user's sign as a header. Each callback
 * parses Data.List, hands page 1 to AddHeaderItem and later pages to AddFooterItem, then calls
 * setNoEmptyData to switch between the list and the no-data image. The indexPage field is shared
 * by all three triggers: search and refresh reset it to 1, load-more raises it before requesting,
 * and the failure callbacks step it back.
 */
package com.sytanix.tejianyuan.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.tejianyuan.ChnnelCallBack;
import com.sytanix.tejianyuan.MyApplication;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.adapter.BookSearchItemAdapter;
import com.sytanix.tejianyuan.adapter.CourseFragmentAdapter;
import com.sytanix.tejianyuan.adapter.CourseItemAdapter;
import com.sytanix.tejianyuan.adapter.ExamItemAdapter;
import com.sytanix.tejianyuan.adapter.InfoItemAdapter;
import com.sytanix.tejianyuan.adapter.NoticeItemAdapter;
import com.sytanix.tejianyuan.adapter.PxItemAdapter;
import com.sytanix.tejianyuan.bean.ArticleInfo;
import com.sytanix.tejianyuan.bean.BookInfo;
import com.sytanix.tejianyuan.bean.CourseChannelBean;
import com.sytanix.tejianyuan.bean.CourseInfo;
import com.sytanix.tejianyuan.bean.ExamListInfo;
import com.sytanix.tejianyuan.bean.Notice;
import com.sytanix.tejianyuan.bean.PxbInfo;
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

/**
 * Implementing the course callback interface lets this activity be handed to CoursePresenter as
 * both its context and its callback target.
 */
public class SearchActivity extends BaseActivity  implements ChnnelCallBack.CourseCallBack  {
    ImageView noDataIv;
    private View search_View;
    Button searchBtn;
    EditText searchContentEt;
    RecyclerView searchRv;
    RelativeLayout clearRat;
    RelativeLayout searchBackRat;
    private InputMethodManager mInputMethodManager;
    ProgressDialog pd;
    SwipeRefreshLayout searchSrlt;
    /**
     * Page for the current or next request, starting at 1. Search, refresh, load-more and every
     * failure callback read or change it, so each must keep it matched to the page actually
     * loaded.
     */
    private int indexPage = 1;
    /**
     * Read once from the intent in onCreate and compared in every dispatch below. A value that
     * matches no branch attaches no adapter and sends no request from search, refresh or
     * scrolling.
     */
    String searchType;
    /**
     * Only the adapter for the current searchType is ever created and the others stay null, so
     * every block that touches an adapter first tests the same searchType.
     */
    NoticeItemAdapter noticeItemAdapter;
    InfoItemAdapter infoItemAdapter;
    CourseFragmentAdapter mCourseFragmentAdapter;
    BookSearchItemAdapter bookSearchItemAdapter;
    ExamItemAdapter examItemAdapter;
    PxItemAdapter pxItemAdapter;
    CoursePresenter mCoursepresent;
    CourseItemAdapter courseItemAdapter;
    /**
     * Sub-type for myCourse searches, taken from the search_type extra. Only Continue and Training
     * are acted on, and the empty default matches neither.
     */
    String courseSearchType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Adds this screen to the application-wide activity list; onDestroy removes it, so the two
        // calls must stay paired.
        MyApplication.activityList.add(this);
        // The presenter gets this activity as context and as callback, and is later passed to the
        // CourseFragment adapter.
        mCoursepresent =new CoursePresenter(this,this);
        // initViews must run before initListener because the listeners attach to the views it
        // finds. The listeners read searchType only when they fire, which is after it is set
        // below.
        initViews();
        initListener();
        Intent intent = getIntent();
        // Callers must supply this extra under the key exactly as spelled here, because every
        // branch below calls equals on it directly.
        searchType = intent.getStringExtra("SRARCH_TYPE");
        if (searchType.equals("notice")) {
            noticeItemAdapter = new NoticeItemAdapter(this);
            noticeItemAdapter.changeMoreStatus(NoticeItemAdapter.NO_LOAD_MORE);
            searchRv.setAdapter(noticeItemAdapter);
        }else if (searchType.equals("information")) {
            infoItemAdapter = new InfoItemAdapter(this);
            // Notice and px adapters are given their NO_LOAD_MORE constant, while this one and the
            // course, book, exam and myCourse adapters are given the literal 2. The value goes to
            // changeMoreStatus as is.
            infoItemAdapter.changeMoreStatus(2);
            searchRv.setAdapter( infoItemAdapter);
        }else if (searchType.equals("CourseFragment")) {
            mCourseFragmentAdapter = new CourseFragmentAdapter(this);
            mCourseFragmentAdapter.setCoursePresenter(mCoursepresent);
            mCourseFragmentAdapter.changeMoreStatus(2);
            searchRv.setAdapter( mCourseFragmentAdapter);
        }else if (searchType.equals("bookList")) {
            bookSearchItemAdapter = new BookSearchItemAdapter(this);
            bookSearchItemAdapter.changeMoreStatus(2);
            searchRv.setAdapter(bookSearchItemAdapter);
        }else if (searchType.equals("exam")) {
            examItemAdapter = new ExamItemAdapter(this);
            searchRv.setAdapter(examItemAdapter);
            examItemAdapter.changeMoreStatus(2);
        }else if (searchType.equals("px")) {
            pxItemAdapter = new PxItemAdapter(this);
            searchRv.setAdapter(pxItemAdapter);
            pxItemAdapter.changeMoreStatus(PxItemAdapter.NO_LOAD_MORE);
        }else if (searchType.equals("myCourse")) {
            // My-course searches carry a second extra. Both recognised values build the same
            // CourseItemAdapter and differ only in the ChannelCode sent later.
            courseSearchType = intent.getStringExtra("search_type");
            if ("Continue".equals(courseSearchType)) {
                courseItemAdapter = new CourseItemAdapter(this);
                searchRv.setAdapter(courseItemAdapter);
                courseItemAdapter.changeMoreStatus(2);
            }else if ("Training".equals(courseSearchType)) {
                courseItemAdapter = new CourseItemAdapter(this);
                searchRv.setAdapter(courseItemAdapter);
                courseItemAdapter.changeMoreStatus(2);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must match the add in onCreate so the shared list does not keep a finished activity.
        MyApplication.activityList.remove(this);
    }

    @Override
    public void responseCourseChannelList(List<CourseChannelBean> channelList) {

    }

    @Override
    public void responseCourseInfoList(List<CourseInfo> courseInfoList) {

    }

    @Override
    public void onCourseDetail(CourseInfo courseInfo) {

    }

    /**
     * Requests one page of the course catalogue for the keyword, with ChannelId fixed at 0 and 10
     * rows per page, and feeds the result into mCourseFragmentAdapter.
     */
    public void getCourseList(String keyword, final int indexPage) {
        Map<String, String> headMap = new HashMap<String, String>();
        // The user's sign goes in the ASPXAUTH header. The empty-string prefix turns it into a
        // String for the map, and every request method below builds the same header this way.
        headMap.put("ASPXAUTH", ""+User.getInstance().getSign());
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("ChannelId", "0");
        paramsMap.put("Keyword", keyword);
        paramsMap.put("Page", indexPage+"");
        paramsMap.put("Rows", "10");
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().addHeads(headMap).setUrl("https://portal.example/api/mobile/GetCourseInfoList?").addParams(paramsMap).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info)  throws IOException, Exception{
                // Dismissing the dialog and stopping the spinner before parsing clears both even
                // when the response turns out to be a 401.
                pd.dismiss();
                searchSrlt.setRefreshing(false);
                String detail = info.getRetDetail();
                JSONObject json = new JSONObject(detail);
                String type = json.optString("Type");
                if ("401".equals(type)){
                    //账号登录已经失效
                    DialogShowUtils.showLoginOutDialog(SearchActivity.this);
                    // Returning here leaves the adapter and the no-data image exactly as they were
                    // before this response.
                    return;
                }
                // Data and its List must both exist. org.json's getJSONObject and getJSONArray
                // throw when either is missing, and onSuccess declares that it throws, so the
                // exception leaves this method.
                JSONObject obj = json.getJSONObject("Data");
                JSONArray arr = obj.getJSONArray("List");
                List<CourseInfo> infoList = JsonUitl.stringToList(arr.toString(), CourseInfo.class);
                // Tests the page captured for this request, not the field. A page-1 result from
                // search or refresh goes to AddHeaderItem, any later page goes to AddFooterItem,
                // and an empty later page also shows the all-loaded toast.
                if (indexPage == 1) {
                    mCourseFragmentAdapter.AddHeaderItem(infoList);
                } else {
                    mCourseFragmentAdapter.AddFooterItem(infoList);
                    if (infoList.size()==0){
                        mCourseFragmentAdapter.changeMoreStatus(2);
                        showToast("数据已加载完毕");
                    }
                }
                // Runs for every successful page, page 1 included, after the items have been
                // added.
                mCourseFragmentAdapter.changeMoreStatus(2);
                //显示暂无数据
                setNoEmptyData(mCourseFragmentAdapter);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                pd.dismiss();
                // Steps the shared counter back so the next load-more asks for the same page
                // again. A failed request for page 3 leaves indexPage at 2, and the next scroll to
                // the bottom raises it back to 3. Page 1 is never decremented.
                if (SearchActivity.this.indexPage > 1) {
                    SearchActivity.this.indexPage--;
                }
                // The empty check also runs on failure, so the no-data image matches whatever the
                // adapter still holds.
                setNoEmptyData(mCourseFragmentAdapter);
                mCourseFragmentAdapter.changeMoreStatus(2);
                searchSrlt.setRefreshing(false);
            }
        });
    }

    //获取我的课程列表
    public void getMyCourseRequest (String courseType,String keyword, final int indexPage){
        // courseType becomes ChannelCode; search and getList pass only Continue or Training.
        // Paging uses Page and Rows with 10 rows, and results fill courseItemAdapter with the same
        // page-1 versus later-page split as the course request.
        Map<String,String> map=new HashMap<String,String>();
        map.put("ASPXAUTH", ""+ User.getInstance().getSign());
        Map<String,String> queryMap=new HashMap<String,String>();
        queryMap.put("ChannelCode",courseType+"");
        queryMap.put("Keyword",keyword);
        queryMap.put("Page", indexPage+"");
        queryMap.put("Rows", "10");
        HttpInfo info = HttpInfo.Builder().setUrl("https://portal.example/api/mobile/getusercourseinfolist?")
                .addHeads(map).addParams(queryMap).build();
        OkHttpUtil.Builder().build(this).doPostAsync(info, new Callback() {

            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                pd.dismiss();
                searchSrlt.setRefreshing(false);
                String detail = info.getRetDetail();
                JSONObject json = new JSONObject(detail);
                String type = json.optString("Type");
                if ("401".equals(type)){
                    //账号登录已经失效
                    DialogShowUtils.showLoginOutDialog(SearchActivity.this);
                    return;
                }
                JSONObject obj = json.getJSONObject("Data");
                JSONArray arr = obj.getJSONArray("List");
                List<CourseInfo> infoList = JsonUitl.stringToList(arr.toString(), CourseInfo.class);
                // Same header/footer split as the other requests, keyed on the page number this
                // request was sent with.
                if (indexPage == 1) {
                    courseItemAdapter.AddHeaderItem(infoList);
                } else {
                    courseItemAdapter.AddFooterItem(infoList);
                    if (infoList.size()==0){
                        courseItemAdapter.changeMoreStatus(2);
                        showToast("数据已加载完毕");
                    }
                }
                courseItemAdapter.changeMoreStatus(2);
                //显示暂无数据
                setNoEmptyData(courseItemAdapter);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                pd.dismiss();
                if (SearchActivity.this.indexPage > 1) {
                    SearchActivity.this.indexPage--;
                }
                searchSrlt.setRefreshing(false);
                courseItemAdapter.changeMoreStatus(2);
                setNoEmptyData(courseItemAdapter);
                // The response detail text is shown as the failure toast.
                showToast(info.getRetDetail());
            }
        });

    }


    /**
     * Article search, paged with lowercase page and pageCount rather than Page and Rows. Parameter
     * names differ per endpoint, so each request method keeps its own set.
     */
    public void getInformationList(String keyword, final int indexPage) {
        Map<String, String> headMap = new HashMap<String, String>();
        headMap.put("ASPXAUTH", ""+User.getInstance().getSign());
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("Keyword", keyword);
        paramsMap.put("pageCount", "10");
        paramsMap.put("page", indexPage+"");
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl("https://portal.example/api/mobile/GetArticleInfoList?").addHeads(headMap).addParams(paramsMap).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info)  throws Exception{
                pd.dismiss();
                searchSrlt.setRefreshing(false);
                String detail = info.getRetDetail();
                JSONObject json = new JSONObject(detail);
                String type = json.optString("Type");
                if ("401".equals(type)){
                    //账号登录已经失效
                    DialogShowUtils.showLoginOutDialog(SearchActivity.this);
                    return;
                }
                JSONObject obj = json.getJSONObject("Data");
                JSONArray arr = obj.getJSONArray("List");
                List<ArticleInfo> infoList = JsonUitl.stringToList(arr.toString(), ArticleInfo.class);
                if (indexPage == 1) {
                    infoItemAdapter.AddHeaderItem(infoList);
                } else {
                    infoItemAdapter.AddFooterItem(infoList);
                    // An empty later page shows the all-loaded toast, but the list already on
                    // screen is kept.
                    if (infoList.size()==0){
                        infoItemAdapter.changeMoreStatus(2);
                        showToast("数据已加载完毕");
                    }
                }
                infoItemAdapter.changeMoreStatus(2);
                setNoEmptyData(infoItemAdapter);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException  {
                pd.dismiss();
                if (SearchActivity.this.indexPage > 1) {
                    SearchActivity.this.indexPage--;
                }
                searchSrlt.setRefreshing(false);
                infoItemAdapter.changeMoreStatus(2);
                setNoEmptyData(infoItemAdapter);
                showToast(info.getRetDetail());
            }
        });
    }

    /**
     * Notice search, paged with page and Rows. The notice adapter's more-status is set with its
     * own NO_LOAD_MORE constant at every step.
     */
    public void getNoticeList(String keyword, final int indexPage) {
        Map<String, String> headMap = new HashMap<String, String>();
        headMap.put("ASPXAUTH", ""+User.getInstance().getSign());
        Map<String, String> paramsMap = new HashMap<String, String>(); 
        paramsMap.put("Keyword", keyword);
        paramsMap.put("page", indexPage+"");
        paramsMap.put("Rows", "10");
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl("https://portal.example/api/mobile/GetNoticeInfoList?").addHeads(headMap).addParams(paramsMap).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info)  throws Exception{
                pd.dismiss();
                searchSrlt.setRefreshing(false);
                String detail = info.getRetDetail();
                JSONObject json = new JSONObject(detail);
                String type = json.optString("Type");
                if ("401".equals(type)){
                    //账号登录已经失效
                    DialogShowUtils.showLoginOutDialog(SearchActivity.this);
                    return;
                }
                JSONObject obj = json.getJSONObject("Data");
                JSONArray arr = obj.getJSONArray("List");
                List<Notice> infoList = JsonUitl.stringToList(arr.toString(), Notice.class);
                if (indexPage == 1) {
                    noticeItemAdapter.AddHeaderItem(infoList);
                } else {
                    noticeItemAdapter.AddFooterItem(infoList);
                    if (infoList.size()==0){
                        noticeItemAdapter.changeMoreStatus(NoticeItemAdapter.NO_LOAD_MORE);
                        showToast("数据已加载完毕");
                    }
                }
                // Applied after every successful page, whether or not the page was empty.
                noticeItemAdapter.changeMoreStatus(NoticeItemAdapter.NO_LOAD_MORE);
                setNoEmptyData(noticeItemAdapter);
            }

            @Override
            public void onFailure(HttpInfo info)  throws IOException {
                pd.dismiss();
                if (SearchActivity.this.indexPage > 1) {
                    SearchActivity.this.indexPage--;
                }
                searchSrlt.setRefreshing(false);
                showToast(info.getRetDetail());
                noticeItemAdapter.changeMoreStatus(NoticeItemAdapter.NO_LOAD_MORE);
                setNoEmptyData(noticeItemAdapter);
            }
        });
    }


    /**
     * Chooses between the no-data image and the list from the adapter's item count. Only a count
     * of exactly 1 is treated as empty: with 1 item the image shows and the list is hidden, while
     * 0 or 11 items leave the list visible.
     */
    public void setNoEmptyData(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        //显示暂无数据
        if (adapter.getItemCount() - 1 == 0) {
            noDataIv.setVisibility(View.VISIBLE);
            searchRv.setVisibility(View.GONE);
        } else {
            noDataIv.setVisibility(View.GONE);
            searchRv.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Book search with page and pageCount. The keyword and the raw response are written to the log
     * before parsing.
     */
    public void getBookList(String keyword, final int indexPage) {
        Map<String, String> headMap = new HashMap<String, String>();
        headMap.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("Keyword", keyword);
        paramsMap.put("pageCount", "10");
        paramsMap.put("page", indexPage + "");
        LogUtils.e("eeeeeee", "" + keyword);
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl("https://portal.example/api/mobile/GetBookInfoList?").addHeads(headMap).addParams(paramsMap).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                searchSrlt.setRefreshing(false);
                pd.dismiss();
                String detail = info.getRetDetail();
                LogUtils.e("eeeeeee", detail);
                JSONObject json = new JSONObject(detail);
                String type = json.optString("Type");
                if ("401".equals(type)) {
                    //账号登录已经失效
                    DialogShowUtils.showLoginOutDialog(SearchActivity.this);
                    return;
                }
                JSONObject obj = json.getJSONObject("Data");
                JSONArray arr = obj.getJSONArray("List");
                List<BookInfo> infoList = JsonUitl.stringToList(arr.toString(), BookInfo.class);
                // When the parsed list is null no items are added, but the more-status and the
                // empty check below still run.
                if (infoList != null) {
                    if (indexPage == 1) {
                        bookSearchItemAdapter.AddHeaderItem(infoList);
                    } else {
                        bookSearchItemAdapter.AddFooterItem(infoList);
                        if (infoList.size() == 0) {
                            bookSearchItemAdapter.changeMoreStatus(2);
                            showToast("数据已加载完毕");
                        }
                    }
                }
                // Runs after both the page-1 and later-page branches, and also when the list was
                // null.
                bookSearchItemAdapter.changeMoreStatus(2);
                setNoEmptyData(bookSearchItemAdapter);
            }

            // On failure the no-data image is not updated, so the list stays as it was before the
            // request.
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                pd.dismiss();
                if (SearchActivity.this.indexPage > 1) {
                    SearchActivity.this.indexPage--;
                }
                searchSrlt.setRefreshing(false);
                bookSearchItemAdapter.changeMoreStatus(2);
                showToast(info.getRetDetail());
            }
        });
    }


    /**
     * Finds every view and creates the helper objects the request callbacks and listeners depend
     * on.
     */
    public void initViews() {
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Creating a dialog here means callbacks from a pull-to-refresh, which never shows one,
        // still have an object to dismiss. search() replaces it with the dialog it shows.
        pd = new ProgressDialog(this);
        searchSrlt = (SwipeRefreshLayout) findViewById(R.id.searchSrlt);
        searchSrlt.setColorSchemeColors(Color.RED);
        search_View = findViewById(R.id.search_View);
        noDataIv = (ImageView) findViewById(R.id.noDataIv);
        searchBtn = (Button) findViewById(R.id.searchBtn);
        searchContentEt = (EditText) findViewById(R.id.searchContentEt);
        searchRv = (RecyclerView) findViewById(R.id.searchRv);
        clearRat = (RelativeLayout) findViewById(R.id.clearRat);
        searchBackRat = (RelativeLayout) findViewById(R.id.searchBackRat);
        // A LinearLayoutManager is required, because the scroll listener casts the layout manager
        // to it to find the last visible position.
        searchRv.setLayoutManager(new LinearLayoutManager(this));
    }


    /**
     * Wires the text watcher and the back and search buttons, then the refresh and load-more
     * listeners. It must be called after initViews.
     */
    public void initListener() {
        searchContentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the field clears the current type's adapter and hides the no-data
                // image. Nothing is requested until the user searches again, and the null checks
                // cover adapters never built for this type.
                if (s.length() == 0) {
                    if (searchType.equals("notice")) {
                        if (noticeItemAdapter != null) {
                            noticeItemAdapter.clearItems();
                        }
                    }else if (searchType.equals("information")) {
                        if (infoItemAdapter != null) {
                            infoItemAdapter.clearItems();
                        }
                    }else if (searchType.equals("CourseFragment")) {
                        if (mCourseFragmentAdapter != null) {
                            mCourseFragmentAdapter.clearItems();
                        }
                    }else if (searchType.equals("bookList")) {
                        if (bookSearchItemAdapter != null) {
                            bookSearchItemAdapter.clearItems();
                        }
                    }else if (searchType.equals("exam")) {
                        if (examItemAdapter != null) {
                            examItemAdapter.clearItems();
                        }
                    }else if (searchType.equals("px")) {
                        if (pxItemAdapter != null) {
                            pxItemAdapter.clearItems();
                        }
                    }else if (searchType.equals("myCourse")) {
                        if (courseItemAdapter != null) {
                            if ("Continue".equals(courseSearchType)) {
                                courseItemAdapter.clearItems();
                            }else if ("Training".equals(courseSearchType)) {
                                courseItemAdapter.clearItems();
                            }
                        }
                    }
                    // Only the image is hidden here; the list's visibility is left for the next
                    // setNoEmptyData call to decide.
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
                // The button is the only trigger for search(); the text watcher clears results but
                // never starts a request.
                search();
            }
        });

        initPullRefresh();
        initLoadMoreListener();
    }

    /**
     * Starts a new search from page 1 with the field's text.
     */
    public void search() {
        String searchContent = searchContentEt.getText().toString();
        // Empty text only shows a prompt toast. No dialog appears and the page counter keeps its
        // value.
        if (TextUtils.isEmpty(searchContent)) {
            showToast("请输入搜索内容");
            return;
        }
        // Hides the keyboard only while the input method is active, so the results are not
        // covered.
        if (mInputMethodManager.isActive()) {
            mInputMethodManager.hideSoftInputFromWindow(searchContentEt.getWindowToken(), 0);
        }
        // Resetting before dispatch makes a new search always start at page 1, however far the
        // previous one was paged.
        indexPage = 1;
        // search_View is shown on the first search and is not hidden again anywhere in this class.
        search_View.setVisibility(View.VISIBLE);
        // pd now holds the shown dialog, and every callback dismisses whatever pd holds when it
        // runs.
        pd = ProgressDlgUtil.showPD(this, "正在搜索...");

        // Mirrors getList; the only additions are the reset and the dialog above.
        if (searchType.equals("notice")) {
            getNoticeList(searchContent, indexPage);
        } else if (searchType.equals("information")) {
            getInformationList(searchContent, indexPage);
        }else if (searchType.equals("CourseFragment")) {
            getCourseList(searchContent, indexPage);
        }else if (searchType.equals("bookList")) {
            getBookList(searchContent, indexPage);
        }else if (searchType.equals("exam")) {
            getExamList(searchContent, indexPage);
        }else if (searchType.equals("px")) {
            getPxList(searchContent, indexPage);
        }else if (searchType.equals("myCourse")) {
            //参数 Continue Training
            if ("Continue".equals(courseSearchType)) {
                getMyCourseRequest("Continue",searchContent, indexPage);
            }else if ("Training".equals(courseSearchType)) {
                getMyCourseRequest("Training",searchContent, indexPage);
            }
        }
    }

    /**
     * Exam search with page and pageCount, using the same header/footer split on success. On
     * failure only the dialog, the page counter and the refresh spinner are reset, and the
     * adapter's more-status and the no-data image are left as they were.
     */
    public void getExamList(String keyword, final int indexPage) {
        Map<String, String> headMap = new HashMap<String, String>();
        headMap.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("Keyword", keyword);
        paramsMap.put("pageCount", "10");
        paramsMap.put("page", indexPage + "");
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl("https://portal.example/api/mobile/GetExamList?").addHeads(headMap).addParams(paramsMap).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                pd.dismiss();
                searchSrlt.setRefreshing(false);
                String detail = info.getRetDetail();
                LogUtils.e("getExamList", detail);
                JSONObject json = new JSONObject(detail);
                String type = json.optString("Type");
                if ("401".equals(type)) {
                    //账号登录已经失效
                    DialogShowUtils.showLoginOutDialog(SearchActivity.this);
                    return;
                }
                JSONObject obj = json.getJSONObject("Data");
                JSONArray arr = obj.getJSONArray("List");
                List<ExamListInfo> infoList = JsonUitl.stringToList(arr.toString(), ExamListInfo.class);
                if (indexPage == 1) {
                    examItemAdapter.AddHeaderItem(infoList);
                } else {
                    examItemAdapter.AddFooterItem(infoList);
                    if (infoList.size() == 0) {
                        examItemAdapter.changeMoreStatus(2);
                        showToast("数据已加载完毕");
                    }
                }
                // Unlike most other requests, the success path sets no more-status after adding
                // items; it only runs the empty check.
                setNoEmptyData(examItemAdapter);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                pd.dismiss();
                if (SearchActivity.this.indexPage > 1) {
                    SearchActivity.this.indexPage--;
                }
                searchSrlt.setRefreshing(false);
            }
        });
    }

    /**
     * Training-class search. The keyword is sent as TrainName rather than Keyword, with page and
     * pageCount for paging.
     */
    public void getPxList(String keyword, final int indexPage) {
        Map<String, String> headMap = new HashMap<String, String>();
        headMap.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("TrainName", keyword);
        paramsMap.put("pageCount", "10");
        paramsMap.put("page", indexPage + "");
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl("https://portal.example/api/mobile/GetTrainingClass?").addHeads(headMap).addParams(paramsMap).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                pd.dismiss();
                searchSrlt.setRefreshing(false);
                String detail = info.getRetDetail();
                JSONObject json = new JSONObject(detail);
                String type = json.optString("Type");
                if ("401".equals(type)) {
                    //账号登录已经失效
                    DialogShowUtils.showLoginOutDialog(SearchActivity.this);
                    return;
                }
                JSONObject obj = json.getJSONObject("Data");
                JSONArray arr = obj.getJSONArray("List");
                List<PxbInfo> infoList = JsonUitl.stringToList(arr.toString(), PxbInfo.class);
                if (indexPage == 1) {
                    pxItemAdapter.AddHeaderItem(infoList);
                } else {
                    pxItemAdapter.AddFooterItem(infoList);
                    if (infoList.size() == 0) {
                        pxItemAdapter.changeMoreStatus(PxItemAdapter.NO_LOAD_MORE);
                        showToast("数据已加载完毕");
                    }
                }
                pxItemAdapter.changeMoreStatus(PxItemAdapter.NO_LOAD_MORE);
                setNoEmptyData(pxItemAdapter);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                pd.dismiss();
                if (SearchActivity.this.indexPage > 1) {
                    SearchActivity.this.indexPage--;
                }
                searchSrlt.setRefreshing(false);
                pxItemAdapter.changeMoreStatus(PxItemAdapter.NO_LOAD_MORE);
                setNoEmptyData(pxItemAdapter);
            }
        });
    }

    public void initPullRefresh() {
        //下拉刷新
        searchSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //下拉刷新动画
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs 500 ms after the pull on a Handler made in the refresh callback,
                        // then resets paging to 1 and reloads with the current text. Unlike
                        // search(), it skips the empty-text check and the progress dialog, so an
                        // empty field is sent as an empty keyword.
                        SearchActivity.this.indexPage = 1;
                        getList(SearchActivity.this.searchContentEt.getText().toString(), SearchActivity.this.indexPage);
                    }
                }, 500);
            }
        });


    }

    /**
     * Requests the next page when a scroll comes to rest with the adapter's last position on
     * screen.
     */
    private void initLoadMoreListener() {
        //加载更多
        searchRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated by onScrolled on every scroll and holds 0 until the first one.
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (searchType.equals("notice")) {
                // Example: with 11 items and position 10 last visible, 10 + 1 equals 11, so the
                // next page is requested. No load-more starts while the refresh spinner is
                // showing.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == noticeItemAdapter.getItemCount()) {
                    if (!searchSrlt.isRefreshing()) {
                        // Each branch sets the adapter's more-status before the request. The book
                        // branch skips this step and folds its checks into one condition.
                        noticeItemAdapter.changeMoreStatus(NoticeItemAdapter.PULLUP_LOAD_MORE);
                        loadType(lastVisibleItem, newState, noticeItemAdapter);
                    }
                }
                }else if (searchType.equals("information")){
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == infoItemAdapter.getItemCount()) {
                        if (!searchSrlt.isRefreshing()) {
                            infoItemAdapter.changeMoreStatus(0);
                            loadType(lastVisibleItem, newState, infoItemAdapter);
                        }
                    }
                }else if (searchType.equals("CourseFragment")){
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mCourseFragmentAdapter.getItemCount()) {
                        if (!searchSrlt.isRefreshing()) {
                            mCourseFragmentAdapter.changeMoreStatus(0);
                            loadType(lastVisibleItem, newState, mCourseFragmentAdapter);
                        }
                    }
                }else if (searchType.equals("bookList")) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == bookSearchItemAdapter.getItemCount() && !searchSrlt.isRefreshing()) {
                        loadType(lastVisibleItem, newState, bookSearchItemAdapter);
                    }
                }else if (searchType.equals("exam")) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == examItemAdapter.getItemCount()) {
                        if (!searchSrlt.isRefreshing()) {
                            examItemAdapter.changeMoreStatus(0);
                            loadType(lastVisibleItem, newState, examItemAdapter);
                        }
                    }
                }else if (searchType.equals("px")) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == pxItemAdapter.getItemCount()) {
                        if (!searchSrlt.isRefreshing()) {
                            pxItemAdapter.changeMoreStatus(PxItemAdapter.PULLUP_LOAD_MORE);
                            loadType(lastVisibleItem, newState, pxItemAdapter);
                        }
                    }
                }else if (searchType.equals("myCourse")) {
                    if ("Continue".equals(courseSearchType)) {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == courseItemAdapter.getItemCount()) {
                            if (!searchSrlt.isRefreshing()) {
                                courseItemAdapter.changeMoreStatus(0);
                                loadType(lastVisibleItem, newState, courseItemAdapter);
                            }
                        }
                    }else if ("Training".equals(courseSearchType)) {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == courseItemAdapter.getItemCount()) {
                            if (!searchSrlt.isRefreshing()) {
                                courseItemAdapter.changeMoreStatus(0);
                                loadType(lastVisibleItem, newState, courseItemAdapter);
                            }
                        }
                    }
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // The cast depends on the LinearLayoutManager set in initViews.
                lastVisibleItem = manager.findLastVisibleItemPosition();
            }
        });


    }


    //加载更多类型
    public void loadType(int lastVisibleItem, int newState, RecyclerView.Adapter adapter) {
        // Raises the shared counter before the request. A failed request decrements it again, so
        // the retry asks for the same page.
        indexPage = indexPage + 1;
        // Re-reads the field, so text edited after a search becomes the keyword of the next page
        // request.
        String searchContent = searchContentEt.getText().toString();
        getList(searchContent, indexPage);

    }

    /**
     * Shared dispatch for refresh and load-more. It routes the text and page to the request method
     * for searchType, and for myCourse to getMyCourseRequest with the matching ChannelCode. It
     * neither resets the page nor shows the progress dialog.
     */
    public void getList(String content, int indexPage) {
        if (searchType.equals("notice")) {
            getNoticeList(content, indexPage);
        } else if (searchType.equals("information")) {
            getInformationList(content, indexPage);
        }else if (searchType.equals("CourseFragment")) {
            getCourseList(content, indexPage);
        }else if (searchType.equals("bookList")) {
            getBookList(content, indexPage);
        }else if (searchType.equals("exam")) {
            getExamList(content, indexPage);
        }else if (searchType.equals("px")) {
            getPxList(content, indexPage);
        }else if (searchType.equals("myCourse")) {
            //参数 Continue Training
            if ("Continue".equals(courseSearchType)) {
                getMyCourseRequest("Continue",content, indexPage);
            }else if ("Training".equals(courseSearchType)) {
                getMyCourseRequest("Training",content, indexPage);
            }
        }

    }
}
