/*
 * Shows one training class's course list, chosen by the "trainid" extra, in a paged RecyclerView
 * with pull-to-refresh, scroll-to-end loading, a two-position segment control and a drop-down
 * filter panel. Every reload path sets currentPage and then calls getMyCourseRequest, which sends
 * RequiredFlag (from isType), FinishFlag (from examFinishType) and the page. The response callback
 * reads currentPage again to decide whether to hand the list to AddHeaderItem (page 1) or
 * AddFooterItem (later pages). After a course is clicked, onResume asks PlayVideoPresenter for
 * that course, and onCourseDetail refreshes the clicked row with the result.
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

import org.json.JSONObject;

public class PxCourseActivity extends BaseActivity implements ChnnelCallBack.CourseDetailCallBack {
    /**
     * Page number sent with the next request; page 1 is the first page, and the response handler
     * also reads it to choose the header or footer path.
     */
    private int currentPage = 1;
    /**
     * Last position reported by the segment control.
     */
    private int isFinish = 0;
    private RecyclerView courseRv;
    private LinearLayoutManager mLinearLayoutManager;
    private SwipeRefreshLayout myCourseSrlt;
    private CourseItemAdapter courseItemAdapter;
    private SegmentControlView segmentControlView;
    /**
     * Filled in by show() once the panel has been laid out; hide() slides the panel up by this
     * amount, so it is 0 until the panel has been shown once.
     */
    private int panelHeight;    //筛选面板高度
    private RelativeLayout searchRat;//搜索
    private RelativeLayout backRat; //返回
    private ImageView noDataIv;


    private PlayVideoPresenter playVideoPresenter;

    //筛选
    View view_mask_bg;
    ListView lv_screen;
    LinearLayout ll_content_list_view;
    boolean isShow = false;
    ImageView pullIv;
    ScreenAdapter screenAdapter;
    /**
     * FinishFlag request value taken from the chosen filter entry: "", "true" or "false".
     */
    String examFinishType;
    LinearLayout screenLat;

    /**
     * The int extra "trainid" as a string, with 0 when the extra is missing; sent as TrainingId.
     */
    String classcourseId;
    String classteachername;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pxcourse);
        // Registers this activity in the app-wide list; onDestroy removes it again.
        MyApplication.activityList.add(this);
        classcourseId =  String.valueOf(getIntent().getIntExtra("trainid",0));
        classteachername = getIntent().getStringExtra("trainname");
        initView();
        initListener();

        currentPage = 1;
        // The presenter reports course details back through this activity's onCourseDetail.
        playVideoPresenter = new PlayVideoPresenter(this, this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each return to the foreground clears FinishFlag and reloads from page 1, so the list is
        // requested unfiltered even if an entry was picked earlier.
        examFinishType = "";
        currentPage = 1;
        loadDatas();
    }

    @Override
    public void onResume() {
        super.onResume();
        // clickId is compared with "" to tell whether a course row was opened; only then is its
        // detail fetched so the row can be updated on return.
        if (!"".equals(courseItemAdapter.clickId)) {
            playVideoPresenter.GetCourseDetail(courseItemAdapter.clickId);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.activityList.remove(this);
    }


    public void initView() {
        view_mask_bg = findViewById(R.id.view_mask_bg);
        view_mask_bg.setVisibility(View.GONE);
        lv_screen = findViewById(R.id.lv_screen);
        ll_content_list_view = findViewById(R.id.ll_content_list_view);
        ll_content_list_view.setVisibility(View.GONE);
        screenLat = findViewById(R.id.screenLst);
        noDataIv = findViewById(R.id.noDataIv);
        searchRat = findViewById(R.id.mycourse_searchRat);
        backRat = findViewById(R.id.backRat);
        segmentControlView = findViewById(R.id.segmentControlView);

        myCourseSrlt = findViewById(R.id.myCourseSrlt);
        myCourseSrlt.setColorSchemeColors(Color.RED);
        // Posting the call defers it until the layout is attached, so the refresh spinner shows
        // for the first load.
        myCourseSrlt.post(new Runnable() {
            @Override
            public void run() {
                myCourseSrlt.setRefreshing(true);
            }
        });
        courseRv = findViewById(R.id.courseRv);

        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        courseRv.setItemAnimator(new DefaultItemAnimator());
        courseRv.setLayoutManager(mLinearLayoutManager);

        courseItemAdapter = new CourseItemAdapter(this);
        courseRv.setAdapter(courseItemAdapter);
        // Starts the adapter in status 2, the same value every response handler sets after a load;
        // 0 is set only when a further page is requested.
        courseItemAdapter.changeMoreStatus(2);


    }

    /**
     * Fetches the current page after a 500 ms delay, with RequiredFlag "true" when isType is 0 and
     * "false" otherwise.
     */
    public void loadDatas() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isType == 0) {
                    getMyCourseRequest("true", currentPage, 10);
                } else {
                    getMyCourseRequest("false", currentPage, 10);
                }
            }
        }, 500);
    }

    /**
     * 0 for the first segment, 1 for any other; every reload path maps it to RequiredFlag "true"
     * or "false".
     */
    int isType = 0;

    public void initListener() {

        initPullRefresh();
        initLoadMoreListener();

        segmentControlView.setOnSegmentChangedListener(new SegmentControlView.OnSegmentChangedListener() {
            @Override
            public void onSegmentChanged(int position) {
                isFinish = position;
                // A segment change always restarts at page 1 and sends the request at once,
                // without the 500 ms delay the other paths use.
                currentPage = 1;
                myCourseSrlt.setRefreshing(true);
                if (isFinish == 0) {
                    isType = 0;
                    getMyCourseRequest("true", currentPage, 10);
                } else {
                    isType = 1;
                    getMyCourseRequest("false", currentPage, 10);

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
                Intent intent = new Intent(PxCourseActivity.this, SearchActivity.class);
                intent.putExtra("SRARCH_TYPE", "myCourse");
                intent.putExtra("search_type", "Training");
                startActivity(intent);
            }
        });

        screenLat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show();
            }
        });



    }

    public void initPullRefresh() {
        myCourseSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Pull-to-refresh resets to page 1 so the response goes through the header
                        // path.
                        currentPage = 1;
                        if (isType == 0) {
                            getMyCourseRequest("true", currentPage, 10);
                        } else {
                            getMyCourseRequest("false", currentPage, 10);
                        }
                    }
                }, 500);
            }
        });
    }

    private void initLoadMoreListener() {
        //上拉加载
        courseRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated on every scroll in onScrolled and read once scrolling stops.
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only when the list is idle and the last adapter position is visible;
                // for example, with 11 adapter items, lastVisibleItem 10 gives 10 + 1 == 11.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == courseItemAdapter.getItemCount()) {
                    // Skipped while a refresh is running, so a refresh and a next-page load are
                    // not in flight together.
                    if (!myCourseSrlt.isRefreshing()) {
                        //开始上拉加载时,异步请求，更新数据
                        courseItemAdapter.changeMoreStatus(0);
                        // Advanced before the request; onFailure moves it back so the same page is
                        // asked for again on the next scroll.
                        currentPage++;
                        if (isType == 0) {
                            getMyCourseRequest("true", currentPage, 10);
                        } else {
                            getMyCourseRequest("false", currentPage, 10);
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


    public void getMyCourseRequest(String requiredFlag, int page, int pageCount) {
        Map<String, String> headMap = new HashMap<>();
        // The sign is concatenated with "", so a null sign is sent as the text "null".
        headMap.put("ASPXAUTH", User.getInstance().getSign() + "");
        Map<String, String> params = new HashMap<>();
        params.put("RequiredFlag", requiredFlag);
        params.put("TrainingId", classcourseId);
        params.put("page", page + "");
        params.put("pageCount", pageCount + "");
        params.put("FinishFlag", examFinishType);

        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl("https://el.example/api/mobile/GetClassCourseInfoList")
                .addHeads(headMap).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                // The spinner is stopped before parsing, so it also stops when the server answers
                // 401 or the JSON cannot be parsed.
                if (myCourseSrlt.isRefreshing()) {
                    myCourseSrlt.setRefreshing(false);
                }
                String retDetail = info.getRetDetail();
                JSONObject jsonObject = new JSONObject(retDetail);
                // A Type of "401" shows the logout dialog and leaves the list as it is.
                if ("401".equals(jsonObject.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(PxCourseActivity.this);
                    return;
                }

                JSONObject dataObj = jsonObject.getJSONObject("Data");
                List<CourseInfo> courseInfos = JsonUitl.stringToList(dataObj.getJSONArray("List").toString(), CourseInfo.class);
                // Tests the current value of currentPage, not the page argument, so a reset to 1
                // made before this response arrives sends it down the header path.
                if (currentPage == 1) {
                    myCourseSrlt.setRefreshing(false);
                    courseItemAdapter.AddHeaderItem(courseInfos);
                } else {
                    courseItemAdapter.AddFooterItem(courseInfos);
                    // An empty later page means nothing more to load and triggers a toast saying
                    // so.
                    if (courseInfos.size() == 0) {
                        courseItemAdapter.changeMoreStatus(2);
                        showToast("数据已加载完毕");
                    }
                }
                courseItemAdapter.changeMoreStatus(2);
                // Passes the item count minus one, so an adapter holding a single row counts as
                // empty and the no-data image is shown.
                setEmptyNoData(courseRv, noDataIv, courseItemAdapter.getItemCount() - 1);

            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                if (myCourseSrlt.isRefreshing()) {
                    myCourseSrlt.setRefreshing(false);
                }
                myCourseSrlt.setRefreshing(false);
                // Only pages above 1 are rolled back, so a failed first page keeps currentPage at
                // 1.
                if (currentPage > 1) {
                    currentPage--;
                }
                courseItemAdapter.changeMoreStatus(2);
                showToast(info.getRetDetail());
                setEmptyNoData(courseRv, noDataIv, courseItemAdapter.getItemCount() - 1);
            }
        });
    }



    /**
     * Hides the list and shows the image when itemCount is exactly 0; any other value, including a
     * negative one, shows the list.
     */
    public void setEmptyNoData(RecyclerView mRv, ImageView imageView, int itemCount) {
        if (itemCount == 0) {
            mRv.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        } else {
            mRv.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * 更新课程详情里面的状态
     *
     * @param courseInfo
     */
    @Override
    public void onCourseDetail(CourseInfo courseInfo) {
        if (courseInfo != null) {
            // Passes the course as a payload for clickposition, the row the adapter recorded as
            // clicked; a null result is ignored.
            courseItemAdapter.notifyItemChanged(courseItemAdapter.clickposition, courseInfo);
        }
    }


    /**
     * Turns the arrow 180 degrees about its centre in 200 ms; fillAfter keeps the final angle, and
     * rotateArrowDownAnimation turns it back from 180 to 0.
     */
    public static void rotateArrowUpAnimation(final ImageView view) {
        if (view == null) {
            return;
        }
        RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(200);
        rotate.setFillAfter(true);
        view.startAnimation(rotate);
    }

    public static void rotateArrowDownAnimation(final ImageView view) {
        if (view == null) {
            return;
        }
        RotateAnimation rotate = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(200);
        rotate.setFillAfter(true);
        view.startAnimation(rotate);
    }

    /**
     * Rebuilds the filter list each time the panel opens, with the values "", "true" and "false"
     * used as FinishFlag.
     */
    public void setScreenAdapter() {
        List<FilterEntity> filterEntities = new ArrayList<>();
        filterEntities.add(new FilterEntity(R.mipmap.normal, "默认", ""));
        filterEntities.add(new FilterEntity(R.mipmap.green_face, "已完成", "true"));
        filterEntities.add(new FilterEntity(R.mipmap.red_face, "未完成", "false"));
        screenAdapter = new ScreenAdapter(this, filterEntities);
        // The last choice is kept in MyApplication, so it stays marked across openings; otherwise
        // the first entry is marked.
        if (MyApplication.getInstance().getExamSelectFilterEntity() != null) {
            screenAdapter.setSelectedEntity(MyApplication.getInstance().getExamSelectFilterEntity());
        } else {
            screenAdapter.setSelectedEntity(screenAdapter.getItem(0));
        }
        lv_screen.setAdapter(screenAdapter);
        lv_screen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saves the choice app-wide, marks it, takes its value as FinishFlag, closes the
                // panel and reloads page 1 after 500 ms.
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
                            getMyCourseRequest("true", currentPage, 10);
                        } else {
                            getMyCourseRequest("false", currentPage, 10);
                        }
                    }
                }, 500);
            }
        });
    }


    /**
     * Marks the panel closed and slides it up by panelHeight over 200 ms; its visibility is not
     * set back to GONE.
     */
    public void hide() {
        isShow = false;
        view_mask_bg.setVisibility(View.GONE);
        rotateArrowDownAnimation(pullIv);
        courseItemAdapter.setIsShowScreen(false);
        ObjectAnimator.ofFloat(ll_content_list_view,
                "translationY", 0, -panelHeight).setDuration(200).start();
    }

    public void show() {
        // Acts as a toggle, so a second tap on the filter bar closes the panel.
        if (isShow) {
            hide();
            return;
        }

        // The panel has to be VISIBLE to be laid out; its height is only known once the layout
        // listener below fires.
        ll_content_list_view.setVisibility(View.VISIBLE);
        view_mask_bg.setVisibility(View.VISIBLE);
        ll_content_list_view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the height is measured and the
                // slide-in runs once per opening.
                ll_content_list_view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                panelHeight = ll_content_list_view.getHeight();
                // Starts one full panel height above its place and slides down to 0 over 200 ms.
                ObjectAnimator.ofFloat(ll_content_list_view,
                        "translationY", -panelHeight, 0).setDuration(200).start();

            }
        });
        rotateArrowUpAnimation(pullIv);
        setScreenAdapter();
        isShow = true;
        courseItemAdapter.setIsShowScreen(true);
    }
}
