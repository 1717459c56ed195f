/*
 * Shows one channel's courses as a paged list with pull-to-refresh, plus a sliding left menu that
 * holds a channel tree of up to three levels. At start the presenter fetches the channels, and
 * responseCourseChannelList passes them to parseData, which rebuilds the tree. A tap on a tree
 * node comes back through onChannelClick. The load path is shared: refresh, load-more, channel
 * clicks and onResume all set mCurrentChannelID and currentPage and then call getCourseList.
 * getCourseList posts one page request, and its callback either replaces the list (page 1) or
 * appends to it.
 */
package com.sytanix.tejianyuan.activity;

import android.app.Activity;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.tejianyuan.ChnnelCallBack;
import com.sytanix.tejianyuan.MainActivity;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.adapter.CourseFragmentAdapter;
import com.sytanix.tejianyuan.bean.CourseChannelBean;
import com.sytanix.tejianyuan.bean.CourseInfo;
import com.sytanix.tejianyuan.bean.User;
import com.sytanix.tejianyuan.fragment.CourseFragment;
import com.sytanix.tejianyuan.present.CoursePresenter;
import com.sytanix.tejianyuan.treeview.MyNodeViewFactory;
import com.sytanix.tejianyuan.treeview.TreeNode;
import com.sytanix.tejianyuan.treeview.TreeView;
import com.sytanix.tejianyuan.treeview.TreeViewAdapter;
import com.sytanix.tejianyuan.utils.DialogShowUtils;
import com.sytanix.tejianyuan.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the presenter's result callback and the tree adapter's click callback, since it passes
 * itself as both in onCreate and parseData.
 */
public class CourseActivity extends Activity implements ChnnelCallBack.CourseCallBack, ChnnelCallBack.TreeViewCallBack {

    private SlidingMenu mCourseLeftMenu;
    public CourseFragment.SetViewListener setViewListener;
    int frameLayoutHeight;
    /**
     * Scratch references used only while parseData builds the tree; after a build each holds the
     * last node created at its level.
     */
    private TreeNode treeNode, treeNode1, treeNode2;

    MainActivity mainActivity;// 用来存传过来的数据
    ImageView courseFragment_search, noDataIv;
    private ImageButton courseFragment_mulu;
    private TreeViewAdapter adapter;
    private SwipeRefreshLayout course_leftSrlt;
    private SwipeRefreshLayout swipeRefreshlayout;
    private RecyclerView course_recycleview;
    RecyclerView menu_rcyView;
    private TextView coursefragment_title;
    private TreeView treeView;
    private List<CourseChannelBean> mCourseChannelList;
    private CoursePresenter mCoursepresent;
    private CourseFragmentAdapter mCourseFragmentAdapter;
    /**
     * One-based page number sent as "Page". It is reset to 1 by refresh, channel clicks and
     * onResume, raised by load-more, and lowered again by a failed request while above 1.
     */
    private int currentPage = 1;
    /**
     * Empty means no channel has been chosen yet, so getCourseList falls back to channlId from the
     * Intent.
     */
    private String mCurrentChannelID = "";
    private RelativeLayout backRat;
    private String channlId;//通过Intent传入的频道ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_course);
        mCoursepresent = new CoursePresenter(this, this);
        channlId = getIntent().getStringExtra("ChannelId");
        // The order matters: initView finds the list views, and initSlidingmeau finds
        // course_leftSrlt, before initListener attaches listeners to both; initData needs the
        // adapter made in initView.
        initView();
        initSlidingmeau();
        initListener();
        initData();
    }

    private void initView() {
        noDataIv = (ImageView) findViewById(R.id.noDataIv);
        coursefragment_title = (TextView) findViewById(R.id.coursefragment_title);
        backRat = (RelativeLayout) findViewById(R.id.backRat);
        courseFragment_mulu = (ImageButton) findViewById(R.id.courseFragment_mulu);
        courseFragment_search = (ImageView) findViewById(R.id.courseFragment_search);
        course_recycleview = (RecyclerView) findViewById(R.id.courseFragment_rcyView);
        swipeRefreshlayout = (SwipeRefreshLayout) findViewById(R.id.courseFragment_fresh);
        swipeRefreshlayout.setColorSchemeColors(Color.RED);
        course_recycleview.setItemAnimator(new DefaultItemAnimator());
        course_recycleview.setLayoutManager(new LinearLayoutManager(this));
        mCourseFragmentAdapter = new CourseFragmentAdapter(this);
        // The adapter starts in status 2, the same status every server response leaves it in.
        mCourseFragmentAdapter.changeMoreStatus(2);
        course_recycleview.setAdapter(mCourseFragmentAdapter);
        mainActivity = new MainActivity();
    }

    //初始化SlidingMenu
    private void initSlidingmeau() {
        mCourseLeftMenu = (SlidingMenu) findViewById(R.id.course_slidingmenulayout);
        //设置左滑
        mCourseLeftMenu.setMode(SlidingMenu.LEFT);
        //设置阴影宽度
        mCourseLeftMenu.setShadowWidthRes(R.dimen.shadow_width);
        //设置阴影
        mCourseLeftMenu.setShadowDrawable(R.drawable.shadow);
        // The menu layout is inflated into the SlidingMenu here, so the two findViewById calls
        // below only succeed after setMenu.
        mCourseLeftMenu.setMenu(R.layout.coursefragment_leftmenu);
        menu_rcyView = (RecyclerView) findViewById(R.id.course_leftrcyView);
        course_leftSrlt = (SwipeRefreshLayout) findViewById(R.id.course_leftSrlt);
        course_leftSrlt.setColorSchemeColors(Color.RED);
    }

    /**
     * 初始化控件的点击事件
     */
    private void initListener() {
        initLoadMoreListener();
        initPullRefresh();
        courseFragment_mulu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCourseLeftMenu.toggle();
            }
        });
        courseFragment_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(CourseActivity.this,SearchActivity.class);
                intent.putExtra("SRARCH_TYPE","CourseFragment");
                startActivity(intent);
            }
        });
    }

    /**
     * 刷新监听
     */
    public void initPullRefresh() {
        swipeRefreshlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Waits 500 ms, then reloads page 1 of the current channel; the response stops the
                // spinner.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        getCourseList(mCurrentChannelID, currentPage);
                    }
                }, 500);
            }
        });
        course_leftSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Fetches the channel list again; responseCourseChannelList stops this spinner and
                // rebuilds the whole tree.
                mCoursepresent.getCourseChannelList();
            }
        });
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * 加载更多监听
     */
    private void initLoadMoreListener() {
        course_recycleview.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Kept up to date by onScrolled, so the idle check below sees the last position
            // reached.
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page only when scrolling stops with the adapter's last position
                // on screen and no pull refresh running. For example, with getItemCount() of 11,
                // stopping with position 10 visible gives 10 + 1 == 11, so status 0 is set and the
                // next page is requested.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == mCourseFragmentAdapter.getItemCount()
                        && !swipeRefreshlayout.isRefreshing()) {
                    mCourseFragmentAdapter.changeMoreStatus(0);
                    currentPage++;
                    getCourseList(mCurrentChannelID, currentPage);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager())
                        .findLastVisibleItemPosition();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.e("CourseFragment", "onResume");
        // A non-empty clickId means a course row was opened. Returning reloads only that course,
        // and onCourseDetail redraws its row; clearing the id makes the next resume do a full
        // page-1 reload.
        if (!"".equals(mCourseFragmentAdapter.clickId)) {
            mCoursepresent.GetCourseDetail(mCourseFragmentAdapter.clickId);
            mCourseFragmentAdapter.clickId = "";
        } else {
            // The channel and title handed over through the MainActivity instance are applied
            // once, then cleared so a later resume does not apply them again.
            Bundle bundle = mainActivity.getFragmentData();
            if (bundle != null) {
                //频道ID
                mCurrentChannelID = bundle.getString("ChannelID");
                //title
                String title = bundle.getString("Title");
                if (!TextUtils.isEmpty(title)) {
                    coursefragment_title.setText(title);
                }
                LogUtils.e("CourseFragment", "mCurrentChannelID==" + mCurrentChannelID);
                mainActivity.setFragmentData(null);
            }

            // Posted so the spinner is set after the layout has been attached; it stays on until
            // getCourseList's callback stops it.
            swipeRefreshlayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshlayout.setRefreshing(true);
                }
            });
            currentPage = 1;
            getCourseList(mCurrentChannelID, currentPage);
        }
    }

    private void initData() {
        mCourseFragmentAdapter.setCoursePresenter(mCoursepresent);
        mCourseChannelList = new ArrayList<>();
        mCoursepresent.getCourseChannelList();
    }

    @Override
    public void responseCourseChannelList(List<CourseChannelBean> mCourseChannelList) {
        // The spinner is stopped whether or not data came back; a null list leaves the existing
        // tree in place.
        if (course_leftSrlt.isRefreshing()) {
            course_leftSrlt.setRefreshing(false);
        }
        if (mCourseChannelList != null) {
            parseData(mCourseChannelList);
        }
    }

    @Override
    public void responseCourseInfoList(List<CourseInfo> mCourseInfoList) {
        // Only logs the size; the visible course list is filled by getCourseList's callback, not
        // here.
        if (mCourseInfoList != null) {
            LogUtils.e("responseCourseInfoList", mCourseInfoList.size() + "");
        }
    }

    @Override
    public void onCourseDetail(CourseInfo course) {
        if (course != null) {
            // Passes the fresh course as a payload so only the row at clickposition is rebound.
            mCourseFragmentAdapter.notifyItemChanged(mCourseFragmentAdapter.clickposition, course);
        }
    }

    @Override
    public void onChannelClick(TreeNode node) {
        if (node != null) {
            LogUtils.e("onChannelClick", node.getValue() + "--" + node.getChildren() + node.getChannelId());
            // The channel id is turned into a string because getCourseList sends it as a request
            // parameter.
            mCurrentChannelID = node.getChannelId() + "";
            currentPage = 1;
            getCourseList(mCurrentChannelID, currentPage);
            coursefragment_title.setText(node.getValue().toString());
            // Every click reloads the list, but only a leaf closes the menu and shows the spinner;
            // a node with children leaves the menu open.
            if (!node.hasChild()) {
                mCourseLeftMenu.toggle();
                swipeRefreshlayout.setRefreshing(true);
            }
        }
    }

    // 解析数据
    private void parseData(List<CourseChannelBean> mCourseInfoList) {
        // Top-level channels are those with parentId 0. A channel whose parentId equals a top
        // channel's id becomes level 1, and one whose parentId equals a level-1 id becomes level
        // 2. Deeper channels are not added. For example, A(id 5, parent 0), B(id 7, parent 5) and
        // C(id 9, parent 7) give root→A→B→C. Each level rescans the whole list, so children keep
        // the list's order.
        TreeNode root = TreeNode.root();
        for (int index = 0; index < mCourseInfoList.size(); index++) {
            CourseChannelBean courseChannelBean = mCourseInfoList.get(index);
            if (courseChannelBean.getParentId() == 0) {
                treeNode = new TreeNode(new String(courseChannelBean.getChannelName()));
                treeNode.setChannelId(courseChannelBean.getChannelId());
                treeNode.setLevel(0);
                for (int i = 0; i < mCourseInfoList.size(); i++) {

                    int id = courseChannelBean.getChannelId();
                    CourseChannelBean courseChannelBean1 = mCourseInfoList.get(i);
                    if (courseChannelBean1.getParentId() == id) {
                        treeNode1 = new TreeNode(new String(courseChannelBean1.getChannelName()));
                        treeNode1.setChannelId(courseChannelBean1.getChannelId());
                        treeNode1.setLevel(1);
                        for (int j = 0; j < mCourseInfoList.size(); j++) {
                            int id2 = courseChannelBean1.getChannelId();
                            CourseChannelBean courseChannelBean2 = mCourseInfoList.get(j);
                            if (courseChannelBean2.getParentId() == id2) {
                                treeNode2 = new TreeNode(new String(courseChannelBean2.getChannelName()));
                                treeNode2.setLevel(2);
                                treeNode2.setChannelId(courseChannelBean2.getChannelId());
                                treeNode1.addChild(treeNode2);
                            }
                        }
                        treeNode.addChild(treeNode1);
                    }
                }
                root.addChild(treeNode);
                Log.e("root", treeNode.getValue().toString());
            }
        }
        // A new TreeView and adapter replace the menu's content on every build; passing this as
        // the callback routes clicks to onChannelClick.
        MyNodeViewFactory myNodeViewFactory = new MyNodeViewFactory();
        treeView = new TreeView(root, this, myNodeViewFactory);
        // Stops the menu list from splitting one multi-touch gesture across several rows.
        menu_rcyView.setMotionEventSplittingEnabled(false);
        menu_rcyView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TreeViewAdapter(this, root, myNodeViewFactory, this);
        adapter.setTreeView(treeView);
        menu_rcyView.setAdapter(adapter);
    }

    public void getCourseList(String channelId, int currentPage) {

        Map headers = new HashMap();
        // The session sign is sent under the header "ASPXAUTH"; the + "" turns a null sign into
        // the string "null" rather than a null value.
        headers.put("ASPXAUTH", User.getInstance().getSign() + "");
        Map params = new HashMap();

        // With no chosen channel, the id from the Intent is used; it can itself be null if the
        // extra was absent.
        if (TextUtils.isEmpty(channelId)) {
            channelId = channlId;
        }
        params.put("ChannelCode", "Continue");
        params.put("ChannelId", channelId);
        params.put("Page", currentPage + "");
        // Always asks for 10 rows per page, newest CreateDate first, in the "Continue" channel
        // code.
        params.put("Rows", "10");
        params.put("Sort", "CreateDate");
        params.put("Order", "desc");
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().addHeads(headers).setUrl("https://el.portal.example/api/mobile/GetCourseInfoList?").addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                if (swipeRefreshlayout.isRefreshing()) {
                    swipeRefreshlayout.setRefreshing(false);
                }
                String retDetail = info.getRetDetail();
                JSONObject jsonObject = new JSONObject(retDetail);
                String type = jsonObject.optString("Type");
                // A Type of "401" shows the login dialog and returns early, so the load status and
                // the empty-view check below are skipped.
                if ("401".equals(type)) {
                    //登录失效，弹出登录dialog
                    DialogShowUtils.showLoginOutDialog(CourseActivity.this);
                    return;
                } else {
                    JSONObject jsonobj = jsonObject.getJSONObject("Data");
                    JSONArray jsonArray = jsonobj.getJSONArray("List");
                    List<CourseInfo> courseInfoList = JsonUitl.stringToList(jsonArray.toString(), CourseInfo.class);
                    // The page sent is checked, not the field, so a later page that lands after a
                    // pull refresh is added at the end and does not replace the list.
                    if (currentPage == 1) {
                        CourseActivity.this.swipeRefreshlayout.setRefreshing(false);
                        CourseActivity.this.mCourseFragmentAdapter.AddHeaderItem(courseInfoList);
                    } else {
                        CourseActivity.this.mCourseFragmentAdapter.AddFooterItem(courseInfoList);
                        // A later page that comes back empty marks the end: status 2 and a "no
                        // more data" toast.
                        if (courseInfoList.size() == 0) {
                            CourseActivity.this.mCourseFragmentAdapter.changeMoreStatus(2);
                            Toast.makeText(CourseActivity.this, "数据已加载完毕", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                mCourseFragmentAdapter.changeMoreStatus(2);
                // One is taken off the adapter count before the empty check. For example, a count
                // of 1 gives size 0, so the list is hidden and noDataIv is shown.
                setEmptyNoData(course_recycleview, noDataIv, mCourseFragmentAdapter.getItemCount() - 1);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                if (swipeRefreshlayout.isRefreshing()) {
                    swipeRefreshlayout.setRefreshing(false);
                }
                swipeRefreshlayout.setRefreshing(false);
                // The failed page is asked for again at the next load-more.
                if (CourseActivity.this.currentPage > 1) {
                    CourseActivity.this.currentPage--;
                }
                String retDetail = info.getRetDetail();
                Toast.makeText(CourseActivity.this, retDetail, Toast.LENGTH_SHORT).show();
                setEmptyNoData(course_recycleview, noDataIv, mCourseFragmentAdapter.getItemCount() - 1);
            }
        });

    }

    /**
     * Only a size of exactly 0 shows the image; any other value, negative included, shows the
     * list.
     */
    public void setEmptyNoData(RecyclerView recyclerView, ImageView imageView, int size) {
        if (size == 0) {
            recyclerView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        }
    }

    public void setViewHeightListener(CourseFragment.SetViewListener setViewListener) {
        this.setViewListener = setViewListener;
    }

    public interface SetViewListener {
        void setViewHeight(int height);
    }
}
