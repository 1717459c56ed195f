/*
 * Lists training courses for one channel in a paged, pull-to-refresh list, next to a left sliding
 * menu that holds a channel tree up to three levels deep. onCreate fetches the channel list
 * through CoursePresenter. Its reply comes back in responseCourseChannelList, which builds the
 * tree in parseData, and tapping a node in onChannelClick switches the channel and reloads page 1.
 * Course pages are posted directly through OkHttpUtil in getCourseList. The shared currentPage
 * field lets refresh, load-more and the async callbacks tell current replies from stale ones.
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

import org.json.JSONObject;

public class ExamTrainingActivity extends Activity implements ChnnelCallBack.CourseCallBack, ChnnelCallBack.TreeViewCallBack {

    private TextView coursefragment_title;
    private RelativeLayout backRat;
    private ImageButton courseFragment_mulu;
    ImageView courseFragment_search;

    private SwipeRefreshLayout swipeRefreshlayout;
    private SwipeRefreshLayout course_leftSrlt;
    private RecyclerView course_recycleview;

    private CourseFragmentAdapter mCourseFragmentAdapter;
    private List<CourseChannelBean> mCourseChannelList;
    private CoursePresenter mCoursepresent;


    /**
     * The page most recently requested. It resets to 1 on refresh, resume or channel change, rises
     * by one per load-more and falls back by one when a load-more fails.
     */
    private int currentPage = 1;
    /**
     * Stays empty until a channel is chosen. getCourseList then falls back to channlId.
     */
    private String mCurrentChannelID = "";
    private String channlId;
    /**
     * treeNode, treeNode1 and treeNode2 are only scratch slots that parseData reuses for each node
     * it builds.
     */
    private TreeNode treeNode;
    private TreeNode treeNode1;
    private TreeNode treeNode2;

    private SlidingMenu mCourseLeftMenu;
    private TreeViewAdapter adapter;
    private TreeView treeView;

    /**
     * coursefragment_leftmenu
     */

    RecyclerView menu_rcyView;
    ImageView noDataIv;
    MainActivity mainActivity;
    int frameLayoutHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_course);

        mCoursepresent = new CoursePresenter(this,this);
        // The channel from the launching intent, used whenever no channel has been picked from the
        // tree.
        channlId = getIntent().getStringExtra("ChannelId");
        initView();
        // Must run before initListener, because initPullRefresh sets a listener on
        // course_leftSrlt, which is only assigned here.
        initSlidingmeau();
        initListener();
        initData();
    }

    private void initView() {

        noDataIv = (ImageView) findViewById(R.id.noDataIv);

        coursefragment_title = (TextView) findViewById(R.id.coursefragment_title);
        coursefragment_title.setText("考证培训");
        backRat = (RelativeLayout) findViewById(R.id.backRat);
        courseFragment_search = (ImageView) findViewById(R.id.courseFragment_search);
        courseFragment_mulu = (ImageButton) findViewById(R.id.courseFragment_mulu);
        course_recycleview = (RecyclerView) findViewById(R.id.courseFragment_rcyView);
        swipeRefreshlayout = (SwipeRefreshLayout) findViewById(R.id.courseFragment_fresh);
        swipeRefreshlayout.setColorSchemeColors(Color.RED);
        course_recycleview.setItemAnimator(new DefaultItemAnimator());
        course_recycleview.setLayoutManager(new LinearLayoutManager(this));
        mCourseFragmentAdapter = new CourseFragmentAdapter(this);
        // Status 2 is the same value set after every finished load, while 0 is set when a
        // load-more starts.
        mCourseFragmentAdapter.changeMoreStatus(2);
        course_recycleview.setAdapter(mCourseFragmentAdapter);

        mainActivity = new MainActivity();
    }

    private void initSlidingmeau() {
        mCourseLeftMenu = (SlidingMenu) findViewById(R.id.course_slidingmenulayout);
        mCourseLeftMenu.setMode(SlidingMenu.LEFT);// 从左边出来的抽屉效果
        mCourseLeftMenu.setShadowWidthRes(R.dimen.shadow_width);//属性阴影的宽度
        mCourseLeftMenu.setShadowDrawable(R.drawable.shadow);//阴影
        //Menu菜单
        mCourseLeftMenu.setMenu(R.layout.coursefragment_leftmenu);

        // Looked up only after setMenu, which inflates the menu layout that holds these views.
        menu_rcyView = (RecyclerView) findViewById(R.id.course_leftrcyView);
        course_leftSrlt = (SwipeRefreshLayout) findViewById(R.id.course_leftSrlt);
        course_leftSrlt.setColorSchemeColors(Color.RED);
    }

    //CourseInfo下拉刷新监听
    public void initPullRefresh() {
        swipeRefreshlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload of page 1 starts 500 ms after the pull. The spinner is cleared by
                // getCourseList's callbacks.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        getCourseList(mCurrentChannelID,currentPage);
                    }
                }, 500);
            }
        });

        //下拉刷新频道列表
        course_leftSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The new channel list arrives in responseCourseChannelList, which stops this
                // spinner and rebuilds the tree.
                mCoursepresent.getCourseChannelList();
            }
        });

        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    //CourseInfo上拉加载更多
    private void initLoadMoreListener() {
        course_recycleview.setOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only when scrolling stops with the adapter's final position visible
                // and no refresh running. With 11 adapter items, lastVisibleItem 10 triggers it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 ==
                        mCourseFragmentAdapter.getItemCount() && !swipeRefreshlayout.isRefreshing()) {//滚动到底部後多增加
                    mCourseFragmentAdapter.changeMoreStatus(0);
                    // Incremented before the request, so the callback can compare the page it
                    // asked for with the page the list has reached since.
                    currentPage++;
                    getCourseList(mCurrentChannelID,currentPage);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast holds because initView installs a LinearLayoutManager.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                //最后一个可见的ITEM
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        //频道文章列表
        LogUtils.e("CourseFragment", "onResume");
        // A non-empty clickId means a course was opened from this list. Only that course is
        // reloaded, through GetCourseDetail and onCourseDetail. Clearing the id makes the next
        // resume reload the whole list.
        if (!"".equals(mCourseFragmentAdapter.clickId)) {
            mCoursepresent.GetCourseDetail(mCourseFragmentAdapter.clickId);
            mCourseFragmentAdapter.clickId = "";
        } else {
            // A bundle handed over through mainActivity can set the channel and title. It is
            // cleared after reading so it applies only once.
            Bundle bundle = mainActivity.getFragmentData();
            if (bundle != null) {
                mCurrentChannelID = bundle.getString("ChannelID");
                String title = bundle.getString("Title");
                if(!TextUtils.isEmpty(title)){
                    coursefragment_title.setText(title);
                }
                LogUtils.e("CourseFragment", "mCurrentChannelID==" + mCurrentChannelID);
                mainActivity.setFragmentData(null);
            }
            // Posted to the view's queue so that the spinner is set once the view is attached, not
            // during onResume itself.
            swipeRefreshlayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshlayout.setRefreshing(true);
                }
            });
            currentPage=1;
            getCourseList(mCurrentChannelID,currentPage);
        }
    }

    private void initListener() {
        initLoadMoreListener();
        initPullRefresh();
        //点击显示SlidingMenu
        courseFragment_mulu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCourseLeftMenu.toggle();
            }
        });

        courseFragment_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ExamTrainingActivity.this, SearchActivity.class);
                intent.putExtra("SRARCH_TYPE","CourseFragment");
                startActivity(intent);

            }
        });

    }

    private void initData() {
        mCourseFragmentAdapter.setCoursePresenter(mCoursepresent);
        mCourseChannelList = new ArrayList<>();
        mCoursepresent.getCourseChannelList();
    }

    @Override
    public void responseCourseChannelList(List<CourseChannelBean> mnewsChannelList) {

        // The spinner stops even when the list is null, and a null list leaves the existing tree
        // as it is.
        if (course_leftSrlt.isRefreshing())
            course_leftSrlt.setRefreshing(false);
        if (mnewsChannelList != null) {
            parseData(mnewsChannelList);
        }
    }

    @Override
    public void responseCourseInfoList(List<CourseInfo> mCourseInfoList) {
        // The presenter's course list is only logged. The displayed list comes from getCourseList
        // instead.
        if (mCourseInfoList != null) {
            LogUtils.e("responseCourseInfoList", mCourseInfoList.size() + "");
        }
    }

    @Override
    public void onCourseDetail(CourseInfo courseInfo) {
        if (courseInfo != null) {
            // Passes the course as a payload, so only the clicked row at clickposition is rebound.
            mCourseFragmentAdapter.notifyItemChanged(mCourseFragmentAdapter.clickposition, courseInfo);
        }
    }

    public interface SetViewListener {
        public void setViewHeight(int height);
    }

    @Override
    public void onChannelClick(TreeNode treeNode) {
        if (treeNode != null) {
            LogUtils.e("onChannelClick", treeNode.getValue() + "--" + treeNode.getChildren()+treeNode.getChannelId());
            // The int channel id is kept as a string, because getCourseList sends it as a form
            // parameter.
            mCurrentChannelID = treeNode.getChannelId() + "";
            currentPage = 1;
            getCourseList(mCurrentChannelID,currentPage);
            coursefragment_title.setText(treeNode.getValue().toString());
            // A leaf closes the menu and shows the spinner. A node with children leaves the menu
            // open for expanding, though its courses still load.
            if (!treeNode.hasChild()) {
                mCourseLeftMenu.toggle();
                swipeRefreshlayout.setRefreshing(true);
            }
        }
    }

    /**
     * Channels with parent 0 become roots. Each level scans the whole list for entries whose
     * parent is the node above. So A(id 1, parent 0) > B(id 5, parent 1) > C(id 9, parent 5) is
     * built, but anything under C, or under a parent not reached this way, is left out.
     */
    private void parseData(List<CourseChannelBean> mCourseChannelList) {
        TreeNode root = TreeNode.root();

        for (int i = 0; i < mCourseChannelList.size(); i++) {
            final CourseChannelBean itemBean = mCourseChannelList.get(i);
            if (itemBean.getParentId() == 0) {
                treeNode = new TreeNode(new String(itemBean.getChannelName()));
                treeNode.setChannelId(itemBean.getChannelId());
                treeNode.setLevel(0);

                for (int j = 0; j < mCourseChannelList.size(); j++) {
                    int id = itemBean.getChannelId();
                    final CourseChannelBean mChannelBean = mCourseChannelList.get(j);
                    if (mChannelBean.getParentId() == id) {
                        treeNode1 = new TreeNode(new String(mChannelBean.getChannelName()));
                        treeNode1.setChannelId(mChannelBean.getChannelId());
                        treeNode1.setLevel(1);
                        for (int k = 0; k < mCourseChannelList.size(); k++) {
                            int childId = mChannelBean.getChannelId();
                            final CourseChannelBean subChannelBean = mCourseChannelList.get(k);
                            if (subChannelBean.getParentId() == childId) {
                                treeNode2 = new TreeNode(new String(subChannelBean.getChannelName()));
                                treeNode2.setLevel(2);
                                treeNode2.setChannelId(subChannelBean.getChannelId());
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

        // Each call builds a new TreeView and adapter over a fresh root, so a refresh replaces the
        // whole tree.
        MyNodeViewFactory factory = new MyNodeViewFactory();
        treeView = new TreeView(root, this, factory);

        // Turns off split touches, so a multi-finger touch goes to one row and not to several at
        // once.
        menu_rcyView.setMotionEventSplittingEnabled(false);
        menu_rcyView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TreeViewAdapter(this, root, factory, this);
        adapter.setTreeView(treeView);
        menu_rcyView.setAdapter(adapter);
    }

    /**
     * @param channelId   返回的课程信息的id
     * @param currentPage 第几页的tag
     */
    public void getCourseList(final String channelId, final int currentPage) {


        Map<String, String> headMap = new HashMap<>();
        // Sends the signed-in user's sign as the ASPXAUTH header.
        headMap.put("ASPXAUTH", "" + User.getInstance().getSign());

        Map<String, String> params = new HashMap<>();
        String cId = channelId;
        if(TextUtils.isEmpty(channelId)){
            // A tapped node always yields a non-empty id, so this fallback applies only before any
            // channel has been chosen.
            cId = channlId;
        }
        params.put("ChannelCode", "Training");
        params.put("ChannelId", cId);
        params.put("Page", currentPage + "");
        // Ten courses per page, newest by CreateDate first.
        params.put("Rows", "10");
        params.put("Sort", "CreateDate");
        params.put("Order", "desc");

        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().addHeads(headMap).setUrl("https://learning.example/api/mobile/GetCourseInfoList?").addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                if (swipeRefreshlayout.isRefreshing()) {
                    swipeRefreshlayout.setRefreshing(false);
                }
                String json = info.getRetDetail();
                JSONObject jsonObject = new JSONObject(json);
                // A Type of "401" shows the logout dialog and returns early. That skips the status
                // reset and the empty check below, and leaves the list as it was.
                if ("401".equals(jsonObject.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(ExamTrainingActivity.this);
                    return;
                } else {
                    JSONObject data = jsonObject.getJSONObject("Data");
                    String listJson = data.getJSONArray("List").toString();
                    List<CourseInfo> mList = JsonUitl.stringToList(listJson, CourseInfo.class);
                    // A page the list has since gone back below (a load-more overtaken by a refresh or
                    // a new channel) is dropped; one followed by another load-more is kept. Page 1 goes
                    // to AddHeaderItem, and later pages go to AddFooterItem.
                    if (ExamTrainingActivity.this.currentPage < currentPage) {
                        return;
                    }
                    if (ExamTrainingActivity.this.currentPage == 1) {
                        swipeRefreshlayout.setRefreshing(false);
                        mCourseFragmentAdapter.AddHeaderItem(mList);
                    } else {
                        mCourseFragmentAdapter.AddFooterItem(mList);
                        // An empty later page marks the end, and this notice is shown each time a
                        // load-more comes back empty.
                        if (mList.size() == 0) {
                            mCourseFragmentAdapter.changeMoreStatus(2);
                            Toast.makeText(ExamTrainingActivity.this, "数据已加载完毕", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                mCourseFragmentAdapter.changeMoreStatus(2);
                // Passes the adapter count less one, so an adapter holding a single item hides the
                // list and shows noDataIv.
                setEmptyNoData(course_recycleview, noDataIv, mCourseFragmentAdapter.getItemCount() - 1);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                if (swipeRefreshlayout.isRefreshing()) {
                    swipeRefreshlayout.setRefreshing(false);
                }
                // Cleared a second time without the check, so the spinner is off on every failure.
                swipeRefreshlayout.setRefreshing(false);
                // A failed load-more gives its page back, so the next scroll asks for it again.
                if (currentPage > 1 && ExamTrainingActivity.this.currentPage == currentPage) {
                    ExamTrainingActivity.this.currentPage--;
                }
                // The toast shows whatever detail the HTTP layer returned for the failure.
                Toast.makeText(ExamTrainingActivity.this, info.getRetDetail(), Toast.LENGTH_SHORT).show();
                setEmptyNoData(course_recycleview, noDataIv, mCourseFragmentAdapter.getItemCount() - 1);
            }

        });
    }

    /**
     * size 0 swaps the list for the no-data image, and any other value, negative included, shows
     * the list.
     */
    public void setEmptyNoData(RecyclerView rcyView, ImageView noDataIv, int size) {
        if (size == 0) {
            rcyView.setVisibility(View.GONE);
            noDataIv.setVisibility(View.VISIBLE);
        } else {
            rcyView.setVisibility(View.VISIBLE);
            noDataIv.setVisibility(View.GONE);
        }
    }

    public CourseFragment.SetViewListener setViewListener;

    public void setViewHeightListener(CourseFragment.SetViewListener listener) {
        this.setViewListener = listener;
    }
}
