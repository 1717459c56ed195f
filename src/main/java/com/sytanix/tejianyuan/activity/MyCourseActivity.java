/*
 * Shows the signed-in user's course list in two tabs, "Continue" and "Training", with
 * pull-to-refresh, scroll-to-end paging and a drop-down filter for finished or unfinished courses.
 * Every reload goes through getMyCourseRequest with the shared state isType (tab), currentPage and
 * examFinishType (filter value). That method posts to the server and fills courseItemAdapter. The
 * filter choice is stored on MyApplication, so onStart reads it back each time the screen becomes
 * visible and then reloads page 1. When the screen resumes after a course was clicked,
 * PlayVideoPresenter fetches that course's detail, and onCourseDetail refreshes the matching row.
 */
package com.sytanix.tejianyuan.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.carbs.android.segmentcontrolview.library.SegmentControlView;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.tejianyuan.ChnnelCallBack;
import com.sytanix.tejianyuan.MyApplication;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.adapter.CourseItemAdapter;
import com.sytanix.tejianyuan.adapter.ScreenAdapter;
import com.sytanix.tejianyuan.bean.CourseInfo;
import com.sytanix.tejianyuan.bean.FilterEntity;
import com.sytanix.tejianyuan.bean.User;
import com.sytanix.tejianyuan.present.PlayVideoPresenter;
import com.sytanix.tejianyuan.utils.DialogShowUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCourseActivity extends BaseActivity implements ChnnelCallBack.CourseDetailCallBack{
    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerView courseRv;
    private ImageView noDataIv;
    private SegmentControlView segmentControlView;
    private CourseItemAdapter courseItemAdapter;
    private SwipeRefreshLayout myCourseSrlt;
    private int currentPage = 1;
    private RelativeLayout searchRat;
    private RelativeLayout backRat;
    /**
     * Every reload path reads this flag to pick the channel, so it must be set before a request is
     * sent.
     */
    int isType = 0;   //isType 0 是继续学习，1是专题培训

    ListView lv_screen;
    ImageView pullIv;
    LinearLayout ll_content_list_view;
    /**
     * Height of the filter panel, measured on each show() and reused by hide() to slide the panel
     * back up by the same distance.
     */
    private int panelHeight;
    /**
     * Whether the filter panel is open; show() reads it to act as a toggle.
     */
    boolean isShow;
    View view_mask_bg;
    ScreenAdapter screenAdapter;
    /**
     * Filter value sent as FinishFlag: "" for the default entry, "true" or "false" otherwise.
     */
    String examFinishType;
    private PlayVideoPresenter playVideoPresenter;
    LinearLayout screenLat;//筛选


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycourse);
        // Registers this screen in the application-wide activity list; onDestroy removes it again,
        // so the two calls must stay paired.
        MyApplication.activityList.add(this);
        initView();
        initListener();
        currentPage = 1;
        // The activity is both the context and the course-detail callback for the presenter.
        playVideoPresenter = new PlayVideoPresenter(this,this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Picks up the filter chosen earlier, possibly on an earlier visit to this screen, falling
        // back to "" when none was stored.
        examFinishType = MyApplication.getInstance().getExamSelectFilterEntity() != null ? MyApplication.getInstance().getExamSelectFilterEntity().getValue() : "";
        // onStart always restarts from the first page, so returning to the screen reloads the list
        // from the top.
        currentPage = 1;
        loadDatas();
    }
    @Override
    public void onResume() {
        super.onResume();
        // clickId is compared with "", so a row must have been clicked before a detail request is
        // made; the reply arrives in onCourseDetail.
        if(!"".equals(courseItemAdapter.clickId)){
            playVideoPresenter.GetCourseDetail(courseItemAdapter.clickId);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.activityList.remove(this);
    }

    public void initView() {
        view_mask_bg=findViewById(R.id.view_mask_bg);
        view_mask_bg.setVisibility(View.GONE);
        lv_screen= (ListView) findViewById(R.id.lv_screen);
        ll_content_list_view= (LinearLayout) findViewById(R.id.ll_content_list_view);
        ll_content_list_view.setVisibility(View.GONE);
        screenLat = (LinearLayout) findViewById(R.id.screenLst);
        noDataIv = (ImageView) findViewById(R.id.noDataIv);
        searchRat = (RelativeLayout) findViewById(R.id.mycourse_searchRat);
        backRat = (RelativeLayout) findViewById(R.id.backRat);
        segmentControlView = (SegmentControlView) findViewById(R.id.segmentControlView);
        myCourseSrlt = (SwipeRefreshLayout) findViewById(R.id.myCourseSrlt);
        myCourseSrlt.setColorSchemeColors(Color.RED);
        // Posted to the view's queue so the spinner is switched on once the layout is attached.
        myCourseSrlt.post(new Runnable() {
            @Override
            public void run() {
                myCourseSrlt.setRefreshing(true);
            }
        });
        courseRv = (RecyclerView) findViewById(R.id.courseRv);
        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        courseRv.setItemAnimator(new DefaultItemAnimator());
        courseRv.setLayoutManager(mLinearLayoutManager);
        courseItemAdapter = new CourseItemAdapter(this);
        courseRv.setAdapter(courseItemAdapter);
        // Puts the adapter's load-more state at 2, the same state every finished request sets.
        courseItemAdapter.changeMoreStatus(2);
    }

    public void loadDatas() {

        // Waits 500 ms before requesting the current page for the active tab, using a page size of
        // 10.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isType == 0) {
                    getMyCourseRequest("Continue", currentPage, 10,examFinishType);
                } else {
                    getMyCourseRequest("Training", currentPage, 10,examFinishType);
                }
            }
        }, 500);
    }

    public void initListener() {
        initPullRefresh();
        initLoadMoreListener();
        //切换按钮的点击监听
        segmentControlView.setOnSegmentChangedListener(new SegmentControlView.OnSegmentChangedListener() {
            @Override
            public void onSegmentChanged(int index) {
                // A tab switch starts the new tab at page 1 and shows the spinner while that page
                // loads.
                currentPage = 1;
                //切换显示对应的内容
                myCourseSrlt.setRefreshing(true);
                if (index == 0) {
                    isType = 0;
                    getMyCourseRequest("Continue", currentPage, 10,examFinishType);

                } else {
                    isType = 1;
                    getMyCourseRequest("Training", currentPage, 10,examFinishType);

                }

            }
        });
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        searchRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyCourseActivity.this, SearchActivity.class);
                intent.putExtra("SRARCH_TYPE", "myCourse");
                // The search screen receives the active tab's channel name, so the search covers
                // the same tab.
                if (isType == 0) {
                    intent.putExtra("search_type", "Continue");
                } else if (isType == 1) {
                    intent.putExtra("search_type", "Training");
                }
                startActivity(intent);
            }
        });
        screenLat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // show() also acts as a toggle and closes the panel when it is already open.
                show();
            }
        });
    }

    public void initPullRefresh() {
        myCourseSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The request waits 500 ms and resets currentPage inside the delayed task, so a
                // scroll that advanced the page in between is overwritten.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        if (isType == 0) {
                            getMyCourseRequest("Continue", currentPage, 10,examFinishType);
                        } else {
                            getMyCourseRequest("Training", currentPage, 10,examFinishType);

                        }
                    }
                }, 500);
            }
        });
    }

    private void initLoadMoreListener() {
        courseRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Position of the last visible row, updated in onScrolled and read when scrolling
            // stops.
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page only when scrolling has stopped on the last adapter row; for
                // example, with 11 rows and lastVisibleItem 10, 10 + 1 == 11 triggers page 2.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == courseItemAdapter.getItemCount()) {
                    // Skipped while the spinner is running, so paging does not overlap a page-1
                    // reload.
                    if (!myCourseSrlt.isRefreshing()) {
                        courseItemAdapter.changeMoreStatus(0);
                        currentPage++;
                        if(isType == 0){
                            getMyCourseRequest("Continue", currentPage, 10,examFinishType);

                        }else {
                            getMyCourseRequest("Training", currentPage, 10,examFinishType);

                        }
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

    /**
     * @param channel "Continue" 继续学习，"Training" 专题培训
     */
    public void getMyCourseRequest(String channel, int page, int pageCount,String isfinish) {
        Map<String, String> headers = new HashMap<>();
        // The user's sign is sent as the ASPXAUTH header; concatenating with "" turns a null sign
        // into the text "null".
        headers.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap<String, String>();
        params.put("ChannelCode", channel + "");
        params.put("page", "" + page);
        params.put("pageCount", "" + pageCount);
        params.put("FinishFlag", isfinish);   //true 是完成 false 是未完成
        // The callbacks use the page argument, not currentPage, to decide whether the reply
        // replaces or extends the list.
        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder().setUrl("https://learning.example/api/mobile/getusercourseinfolist?")
                        .addHeads(headers).addParams(params)
                        .build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws Exception {
                        if (myCourseSrlt.isRefreshing()) {
                            myCourseSrlt.setRefreshing(false);
                        }
                        String result = info.getRetDetail();
                        JSONObject jsonObject = new JSONObject(result);
                        // A Type of "401" shows the logged-out dialog and leaves the list
                        // untouched.
                        if ("401".equals(jsonObject.optString("Type") + "")) {
                            DialogShowUtils.showLoginOutDialog(MyCourseActivity.this);
                        } else {
                            JSONArray jsonArray = jsonObject.getJSONObject("Data").getJSONArray("List");
                            List<CourseInfo> courseInfos = JsonUitl.stringToList(jsonArray.toString(), CourseInfo.class);
                            // Page 1 goes through AddHeaderItem; later pages go through
                            // AddFooterItem. An empty later page tells the user everything is
                            // loaded.
                            if (page == 1) {
                                myCourseSrlt.setRefreshing(false);
                                courseItemAdapter.AddHeaderItem(courseInfos);
                            } else {
                                courseItemAdapter.AddFooterItem(courseInfos);
                                if (courseInfos.size() == 0) {
                                    courseItemAdapter.changeMoreStatus(2);
                                    showToast("数据已加载完毕");
                                }
                            }
                            courseItemAdapter.changeMoreStatus(2);
                            // Passes the adapter count minus one as the number of course rows
                            // shown.
                            setEmptyNoData(courseRv, noDataIv, courseItemAdapter.getItemCount() - 1);
                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        if (myCourseSrlt.isRefreshing()) {
                            myCourseSrlt.setRefreshing(false);
                        }
                        myCourseSrlt.setRefreshing(false);
                        // Undoes the increment made by the scroll listener, so the next scroll to
                        // the end asks for the same page again; page 1 is never lowered.
                        if (currentPage > 1) {
                            currentPage--;
                        }
                        showToast(info.getRetDetail());
                        // Even on failure, the empty image is updated from the rows already held.
                        setEmptyNoData(courseRv, noDataIv, courseItemAdapter.getItemCount() - 1);
                    }
                }

        );
    }

    /**
     * A count of zero hides the list and shows the empty-data image; any other count, negative
     * included, shows the list.
     */
    public void setEmptyNoData(RecyclerView recyclerViewList, ImageView emptyDataIv, int count) {
        if (0 == count) {
            recyclerViewList.setVisibility(View.GONE);
            emptyDataIv.setVisibility(View.VISIBLE);
        } else {
            recyclerViewList.setVisibility(View.VISIBLE);
            emptyDataIv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCourseDetail(CourseInfo info) {
        if(info!=null){
            // Updates only the row at clickposition, passing the fresh course as the payload; a
            // null detail leaves the row as it was.
            courseItemAdapter.notifyItemChanged(courseItemAdapter.clickposition,info);
        }
    }
    //向上旋转动画
    public static void rotateArrowUpAnimation(ImageView imageView) {
        // A null view is ignored.
        if (imageView == null) {
            return;
        }
        // Turns 0 to 180 degrees about the view's centre over 200 ms, and fillAfter keeps the
        // arrow at its end angle.
        RotateAnimation animation = new RotateAnimation(0.0f, 180.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setDuration(200);
        animation.setFillAfter(true);
        imageView.startAnimation(animation);
    }

    //向下旋转动画
    public static void rotateArrowDownAnimation(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        // Mirror of the up animation, from 180 back to 0 degrees.
        RotateAnimation animation = new RotateAnimation(180.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setDuration(200);
        animation.setFillAfter(true);
        imageView.startAnimation(animation);
    }
    public void setScreenAdapter(){
        // Three fixed entries whose values ("", "true", "false") become examFinishType and then
        // FinishFlag.
        List<FilterEntity> filterEntities= new ArrayList<>();
        filterEntities.add(new FilterEntity(R.mipmap.normal,"默认",""));
        filterEntities.add(new FilterEntity(R.mipmap.green_face,"已完成","true"));
        filterEntities.add(new FilterEntity(R.mipmap.red_face,"未完成","false"));

        screenAdapter= new ScreenAdapter(this,filterEntities);
        // Marks the stored choice as selected when there is one, otherwise the first (default)
        // entry.
        if(MyApplication.getInstance().getExamSelectFilterEntity()!=null){
            screenAdapter.setSelectedEntity(MyApplication.getInstance().getExamSelectFilterEntity());

        }else{
            screenAdapter.setSelectedEntity(screenAdapter.getItem(0));
        }
        lv_screen.setAdapter(screenAdapter);
        lv_screen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the choice on MyApplication so onStart can restore it, closes the panel,
                // then after 500 ms reloads page 1 with the new filter.
                MyApplication.getInstance().setExamSelectFilterEntity(screenAdapter.getItem(position));
                screenAdapter.setSelectedEntity(screenAdapter.getItem(position));
                examFinishType = screenAdapter.getItem(position).getValue();
                hide();
                myCourseSrlt.setRefreshing(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        if (isType == 0) {
                            getMyCourseRequest("Continue", currentPage, 10,examFinishType);
                        } else {
                            getMyCourseRequest("Training", currentPage, 10,examFinishType);

                        }
                    }
                }, 500);

            }
        });

    }
    public void hide() {
        isShow=false;
        view_mask_bg.setVisibility(View.GONE);

        // Reverses the arrow rotation started in show().
        rotateArrowDownAnimation(pullIv);

        courseItemAdapter.setIsShowScreen(false);
        // Slides the panel up by its measured height; its visibility is left unchanged, so it is
        // moved out of sight rather than hidden.
        ObjectAnimator.ofFloat(ll_content_list_view, "translationY", 0, -panelHeight).setDuration(200).start();
    }
    public void show() {
        if(isShow){
            hide();
            return;
        }
        ll_content_list_view.setVisibility(View.VISIBLE);
        view_mask_bg.setVisibility(View.VISIBLE);
        // The panel's height is known only after layout, so a one-shot layout listener measures
        // it, removes itself and then slides the panel down from -panelHeight to 0.
        ll_content_list_view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                ll_content_list_view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                panelHeight = ll_content_list_view.getHeight();
                ObjectAnimator.ofFloat(ll_content_list_view, "translationY", -panelHeight, 0).setDuration(200).start();

            }
        });
        rotateArrowUpAnimation(pullIv);

        // The filter list and its adapter are rebuilt on every opening, so the selection always
        // reflects the stored choice.
        setScreenAdapter();
        isShow=true;
        courseItemAdapter.setIsShowScreen(true);
    }
}
