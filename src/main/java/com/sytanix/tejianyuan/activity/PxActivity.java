/*
 * Shows training classes as one ViewPager page per course type, with a drop-down panel for picking
 * either the course type or the sign-up status. initViews requests the type list, and its success
 * callback fills trainClasslist, titles and fragments in the same order before setFragmentAdapter
 * installs the pager adapter. Swiping a page, picking a type or picking a status posts a Pxevent
 * on the EventBus with a type id and a status value, and opening or closing the panel posts a
 * Screenevent. Refreshes at start and on pull-down reach whatever listener was registered through
 * setPxRefresh after a 500 ms delay. The picked entries are stored in MyApplication so a reopened
 * panel can mark them again.
 */
package com.sytanix.tejianyuan.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.tejianyuan.MyApplication;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.adapter.ScreenAdapter;
import com.sytanix.tejianyuan.bean.FilterEntity;
import com.sytanix.tejianyuan.bean.TrainClass;
import com.sytanix.tejianyuan.bean.User;
import com.sytanix.tejianyuan.event.Pxevent;
import com.sytanix.tejianyuan.event.Screenevent;
import com.sytanix.tejianyuan.fragment.PxFragment;
import com.sytanix.tejianyuan.utils.DialogShowUtils;
import com.sytanix.tejianyuan.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PxActivity extends BaseActivity {

    TabLayout tabLat;

    ViewPager viewPager;
    SwipeRefreshLayout refreshLayout;
    /**
     * One PxFragment per entry of trainClasslist, so index i here, in titles and in trainClasslist
     * always refers to the same course type.
     */
    List<Fragment> fragments = new ArrayList<>();

    View viewMaskBg;//半透明的背景
    ListView lv_screen;
    ListView lv_course;
    ScreenAdapter screenAdapter;
    LinearLayout screenLst;
    LinearLayout llContentListView;
    private LinearLayout course_type;
    /**
     * True while the drop-down panel is open; show uses it to turn a second tap into a close.
     */
    boolean isShow = false;
    RelativeLayout backRat;
    /**
     * Height of the drop-down panel, measured after layout in show and reused by hide to slide the
     * panel back up by the same distance. It stays 0 until the panel has been laid out once.
     */
    private int panelHeight;
    /**
     * Tab and option labels, filled in the same order as trainClasslist, so position 0 is the
     * synthetic "all" entry.
     */
    private List<String> titles = new ArrayList<>();
    /**
     * Null until the type list request succeeds; after that, entry 0 is always the synthetic entry
     * with type id -1.
     */
    List<TrainClass> trainClasslist;

    /**
     * Set from the "isFromMe" intent extra; when true, the status filter is limited to "Join" and
     * "UnAudit" and the events posted on page changes carry "Join".
     */
    private boolean isFromMe;

    private ImageView noDataIv;
    /**
     * Index of the page on screen, kept in step by onPageSelected and by a course type click; the
     * status filter uses it to look up the type id to send.
     */
    int selectCourseType;
    /**
     * pullIv is the arrow beside the status option and pullIv2 the one beside the course type
     * option; they turn up when their list opens.
     */
    ImageView pullIv;
    ImageView pullIv2;
    RelativeLayout searchRat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_px);
        initViews();
        // Only the exact string "true" sets the flag; a missing extra or any other value leaves it
        // false.
        if ("true".equals(getIntent().getStringExtra("isFromMe"))) {
            isFromMe = true;
        }
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Takes this activity out of the application's shared activity list so the list no longer
        // refers to a destroyed screen.
        MyApplication.activityList.remove(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Shows the spinner at once; the listener receives refreshLayout with the page-1 request
        // so it can stop the spinner when its load completes.
        refreshLayout.setRefreshing(true);
        Handler handler = new Handler();
        // The 500 ms delay gives the fragments time to register through setPxRefresh; if none has
        // registered by then, the refresh is skipped and nothing here stops the spinner.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pxRefreshListener != null) {
                    pxRefreshListener.onPxRefresh(1, refreshLayout);
                }
            }
        }, 500);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears only the course type choice, so the next course type panel marks the first
        // option; the status choice (the "2" entry) survives leaving the screen.
        MyApplication.getInstance().setPxSelectFilterEntity(null);
    }

    public void initListener() {
        //返回键
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //课程类型选项
        course_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // false selects the course type list; show closes the panel instead if it is
                // already open.
                show(false);
            }
        });
        //课程状态选项
        screenLst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show(true);
            }
        });
        searchRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PxActivity.this, SearchActivity.class);
                // The search screen reads this extra to know it is searching training classes.
                intent.putExtra("SRARCH_TYPE", "px");
                startActivity(intent);
            }
        });
        viewMaskBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the dimmed background outside the panel closes it.
                hide(true);
            }
        });
        initPullRefresh();

    }

    public void initPullRefresh() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Handler handler = new Handler();
                // Like onStart, a pull-down always asks for page 1 after 500 ms, so a refresh
                // restarts the listing from its first page.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pxRefreshListener != null) {
                            pxRefreshListener.onPxRefresh(1, refreshLayout);
                        }
                    }
                }, 500);

            }
        });
    }


    /**
     * Callback a page implements to reload its data; page is the page number to load and
     * refreshLayout lets it end the spinner.
     */
    public interface PxRefreshListener {
        void onPxRefresh(int page, SwipeRefreshLayout refreshLayout);
    }

    /**
     * Only one listener is held; each call to setPxRefresh replaces the previous one.
     */
    PxRefreshListener pxRefreshListener;

    public void setPxRefresh(PxRefreshListener pxRefreshListener) {
        this.pxRefreshListener = pxRefreshListener;
    }

    public void initViews() {
        searchRat = (RelativeLayout) findViewById(R.id.searchRat);
        pullIv2 = (ImageView) findViewById(R.id.pullIv2);
        course_type = (LinearLayout) findViewById(R.id.course_type);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pxSrLat);
        refreshLayout.setColorSchemeColors(Color.RED);
        refreshLayout.setRefreshing(true);
        viewMaskBg = findViewById(R.id.view_mask_bg);
        viewMaskBg.setVisibility(View.GONE);
        lv_screen = (ListView) findViewById(R.id.lv_screen);
        lv_course = (ListView) findViewById(R.id.lv_course);
        screenLst = (LinearLayout) findViewById(R.id.screenLst);
        llContentListView = (LinearLayout) findViewById(R.id.ll_content_list_view);
        llContentListView.setVisibility(View.GONE);
        pullIv = (ImageView) findViewById(R.id.pullIv);
        backRat = (RelativeLayout) findViewById(R.id.backRat);
        viewPager = (ViewPager) findViewById(R.id.pxVp);
        noDataIv = (ImageView) findViewById(R.id.px_noDataIv);
        getTrainClassList();

    }

    public void setFragmentAdapter() {
        Log.e("abcd", "ddddddddddddddddddddddddddddddddddddd");
        // getItem and getPageTitle read fragments and titles by the same position, which holds
        // because getTrainClassList adds exactly one fragment per title.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        };
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the status filter pointed at the page now showing, so a later status pick
                // sends this page's type id.
                selectCourseType = position;
                // The page position doubles as an index into trainClasslist, since one fragment
                // was created per entry in the same order. Swiping posts an empty status value ("Join"
                // for my classes), so the status filter is not carried to the new page.
                EventBus.getDefault().post(new Pxevent(trainClasslist.get(position).getTypeId(), isFromMe ? "Join" : ""));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Announces the first page (type id -1) once the adapter is set, because onPageSelected
        // does not fire for the page shown at start.
        if (isFromMe) {
            EventBus.getDefault().post(new Pxevent(trainClasslist.get(0).getTypeId(), "Join"));
        } else {
            EventBus.getDefault().post(new Pxevent(trainClasslist.get(0).getTypeId(),""));
        }
        Log.i("abcd","setFragmentAdapter发送出去的");
    }

    public void getTrainClassList() {
        Map<String, String> map = new HashMap<String, String>();
        // The user's sign is sent as the ASPXAUTH header; the + "" turns it into a String for the
        // header map.
        map.put("ASPXAUTH", User.getInstance().getSign() + "");
        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder().addHeads(map).setUrl("https://learning.example/api/mobile/GetTrainingTypeList?").build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws Exception {
                        // The spinner is stopped at once and again after 500 ms, so it ends up
                        // hidden even if another refresh turned it on in between.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.setRefreshing(false);

                            }
                        }, 500);
                        refreshLayout.setRefreshing(false);
                        String sr = info.getRetDetail();
                        LogUtils.e("getTrainClassList", sr);
                        JSONObject jsonData = new JSONObject(sr);
                        String type = jsonData.optString("Type");
                        // A "Type" of "401" means the session is no longer accepted; the logout
                        // dialog is shown and no tabs are built.
                        if ("401".equals(type)) {
                            DialogShowUtils.showLoginOutDialog(PxActivity.this);
                            return;
                        }
                        JSONObject jsonObject = jsonData.getJSONObject("Data");
                        JSONArray jsonArray = jsonObject.getJSONArray("TrainClassList");
                        // A synthetic first entry with type id -1 and the label 全部 ("all") is
                        // placed ahead of the server's types; with 3 types returned the list holds
                        // 4 entries and the pager gets 4 pages.
                        trainClasslist = new ArrayList<>();
                        TrainClass trainClass = new TrainClass();
                        trainClass.setTypeId(-1);
                        trainClass.setTypeName("全部");
                        trainClasslist.add(trainClass);
                        trainClasslist.addAll(JsonUitl.stringToList(jsonArray.toString(), TrainClass.class));
                        if (trainClasslist != null) {
                            for (TrainClass trainType : trainClasslist) {
                                titles.add(trainType.getTypeName());
                            }
                            // getTrainClassList runs once, from initViews, so titles and fragments
                            // are filled once and stay the same length.
                            for (int i = 0; i < titles.size(); i++) {
                                fragments.add(new PxFragment());
                            }

                            // The adapter can only be installed now, because the page count comes
                            // from the list that was just built.
                            setFragmentAdapter();
                            noDataIv.setVisibility(View.GONE);
                        } else {
                            noDataIv.setVisibility(View.VISIBLE);
                        }


                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.setRefreshing(false);

                            }
                        }, 500);
                        // On a failed request no pages are built and the empty-state image is
                        // shown in their place.
                        noDataIv.setVisibility(View.VISIBLE);
                    }
                }

        );
    }

    public void setScreenAdapter() {
        List<FilterEntity> filterEntities = new ArrayList<FilterEntity>();
        // Outside the "isFromMe" mode four options are offered: "" (default, no status filter),
        // "UnJoin", "Join" and "UnAudit"; inside it only the last two, so position 0 is "Join".
        if (!isFromMe) {
            filterEntities.add(new FilterEntity(R.mipmap.normal, "默认", ""));
            filterEntities.add(new FilterEntity(R.mipmap.red_face, "未报名", "UnJoin"));
        }
        filterEntities.add(new FilterEntity(R.mipmap.green_face, "已报名", "Join"));
        filterEntities.add(new FilterEntity(R.mipmap.shenhezhong, "审核中", "UnAudit"));
        screenAdapter = new ScreenAdapter(PxActivity.this, filterEntities);
        lv_screen.setAdapter(screenAdapter);
        lv_screen.setVisibility(View.VISIBLE);
        lv_course.setVisibility(View.GONE);
        // Marks the status last chosen in this session if there is one, otherwise the first
        // option; both branches then install the same click handling.
        if (MyApplication.getInstance().getPxSelectFilterEntity2() != null) {
            screenAdapter.setSelectedEntity2(MyApplication.getInstance().getPxSelectFilterEntity2());
            lv_screen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The choice is stored in MyApplication first so the next call to
                    // setScreenAdapter marks it again.
                    MyApplication.getInstance().setPxSelectFilterEntity2(screenAdapter.getItem(position));
                    screenAdapter.setSelectedEntity2(screenAdapter.getItem(position));

                    hide(true);
                    // The spinner shows for 500 ms only as feedback; the reload itself is left to
                    // whoever receives the Pxevent.
                    refreshLayout.setRefreshing(true);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);

                        }
                    }, 500);
                    Log.i("abcd","setScreenAdapter的if发送出去的");
                    // The status is paired with the course type at selectCourseType, the page shown.
                    if (trainClasslist != null) {
                        EventBus.getDefault().post(new Pxevent(trainClasslist.get(selectCourseType).getTypeId(), screenAdapter.getItem(position).getValue()));
                    }
                }
            });
        }else {
            // With no stored choice the first option is marked, which is "" normally and "Join" in
            // the "isFromMe" mode.
            screenAdapter.setSelectedEntity2(screenAdapter.getItem(0));
            lv_screen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    MyApplication.getInstance().setPxSelectFilterEntity2(screenAdapter.getItem(position));
                    screenAdapter.setSelectedEntity2(screenAdapter.getItem(position));

                    hide(true);
                    refreshLayout.setRefreshing(true);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);

                        }
                    }, 500);
                    Log.i("abcd","setScreenAdapter的else发送出去的");
                    if (trainClasslist != null) {
                        EventBus.getDefault().post(new Pxevent(trainClasslist.get(selectCourseType).getTypeId(), screenAdapter.getItem(position).getValue()));
                    }
                }
            });
        }
    }

    /**
     * The options come from titles, so a list position matches both the trainClasslist index and
     * the ViewPager page. Each option's value is "", so the event posted on click carries an empty
     * status ("Join" for my classes).
     */
    public void setCourseTypeAdapter() {
        List<FilterEntity> filterEntities = new ArrayList<FilterEntity>();
        for (String s : titles) {
            filterEntities.add(new FilterEntity(0, s, ""));
        }
        screenAdapter = new ScreenAdapter(PxActivity.this, filterEntities);
        lv_course.setAdapter(screenAdapter);
        lv_course.setVisibility(View.VISIBLE);
        lv_screen.setVisibility(View.GONE);
        // A stored course type choice takes priority; otherwise the first option (the "all" entry)
        // is marked when any titles exist.
        if (MyApplication.getInstance().getPxSelectFilterEntity() != null) {
            screenAdapter.setSelectedEntity(MyApplication.getInstance().getPxSelectFilterEntity());
        } else if (!titles.isEmpty()) {
            screenAdapter.setSelectedEntity(screenAdapter.getItem(0));
        }
        lv_course.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Updated before the page switch so the status filter sends the type id of the
                // chosen type.
                selectCourseType = position;
                MyApplication.getInstance().setPxSelectFilterEntity(screenAdapter.getItem(position));
                screenAdapter.setSelectedEntity(screenAdapter.getItem(position));
                hide(true);
                refreshLayout.setRefreshing(true);
                // When the position differs from the current page, the pager reports the change to
                // onPageSelected, which updates selectCourseType and posts a Pxevent of its own.
                viewPager.setCurrentItem(position);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);

                    }
                }, 500);

                // Example: picking the third option posts
                // Pxevent(trainClasslist.get(2).getTypeId(), "") normally, or with "Join" in the
                // "isFromMe" mode.
                EventBus.getDefault().post(new Pxevent(trainClasslist.get(position).getTypeId(), isFromMe ? "Join" : screenAdapter.getItem(position).getValue()));
            }
        });
    }

    /**
     * listview显示动画
     *
     * @param type true代表状态选择，false代表课程选择
     */
    public void show(boolean type) {
        // A tap while the panel is open only closes it, so each option works as a toggle.
        if (isShow) {
            hide(type);
            return;
        }
        if (type) {
            llContentListView.setVisibility(View.VISIBLE);
            viewMaskBg.setVisibility(View.VISIBLE);
            // The height is 0 until the panel has been laid out, so the slide-in waits for the
            // next layout pass, reads the real height and then removes the listener so it runs
            // once per show.
            llContentListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                                                                  @Override
                                                                                  public void onGlobalLayout() {
                                                                                      // 动画过程第一次调用这个事件时获取panelHeight值
                                                                                      llContentListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                                                                      panelHeight = llContentListView.getHeight();
                                                                                      //踩坑：此处Y轴为从-panelHeight到0，所以一开始llContentListView是隐藏的
                                                                                      ObjectAnimator.ofFloat(llContentListView, "translationY", -panelHeight, 0f).setDuration(200).start();
                                                                                  }
                                                                              }

            );

            rotateArrowUpAnimation(pullIv);
            // The list is rebuilt each time the panel opens, so the stored choice is marked again.
            setScreenAdapter();
            isShow = true;
            // Tells other components that the panel of this screen is now open.
            EventBus.getDefault().post(new Screenevent("PxActivity", true));
        } else {
            llContentListView.setVisibility(View.VISIBLE);
            viewMaskBg.setVisibility(View.VISIBLE);
            llContentListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                                                                  @Override
                                                                                  public void onGlobalLayout() {
                                                                                      // 动画过程第一次调用这个事件时获取panelHeight值
                                                                                      llContentListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                                                                      panelHeight = llContentListView.getHeight();
                                                                                      //踩坑：此处Y轴为从-panelHeight到0，所以一开始llContentListView是隐藏的
                                                                                      ObjectAnimator.ofFloat(llContentListView, "translationY", -panelHeight, 0f).setDuration(200).start();
                                                                                  }
                                                                              }

            );

            rotateArrowUpAnimation(pullIv2);
            setCourseTypeAdapter();
            isShow = true;
            EventBus.getDefault().post(new Screenevent("PxActivity", true));
        }
    }


    public void hide(boolean type) {
        // Both branches turn both arrows down, clear isShow, hide the mask and post the closed
        // Screenevent; they differ only in which list they hide. The panel stays VISIBLE and is
        // moved off screen by panelHeight.
        if (type) {
            rotateArrowDownAnimation(pullIv2);
            isShow = false;
            viewMaskBg.setVisibility(View.GONE);
            EventBus.getDefault().post(new Screenevent("PxActivity", false));
            rotateArrowDownAnimation(pullIv);
            lv_screen.setVisibility(View.GONE);
            // Slides the panel up by the height measured in the last show; with panelHeight still
            // 0 the panel would not move.
            ObjectAnimator.ofFloat(llContentListView, "translationY", 0, -panelHeight).setDuration(200).start();

        } else {
            rotateArrowDownAnimation(pullIv);
            isShow = false;
            viewMaskBg.setVisibility(View.GONE);
            lv_course.setVisibility(View.GONE);
            EventBus.getDefault().post(new Screenevent("PxActivity", false));
            rotateArrowDownAnimation(pullIv2);
            ObjectAnimator.ofFloat(llContentListView, "translationY", 0, -panelHeight).setDuration(200).start();
        }
    }



    /**
     * 箭头向上和向下动画
     *
     * @param view
     */
    public static void rotateArrowUpAnimation(ImageView view) {
        if (view == null)
            return;
        // Turns the arrow 180 degrees around its own centre over 200 ms so it points the other
        // way.
        RotateAnimation rotate = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(200);
        rotate.setFillAfter(true); // 动画结束后保持旋转后的状态
        view.startAnimation(rotate);
    }

    public static void rotateArrowDownAnimation(ImageView view) {
        if (view == null)
            return;
        // Runs from 180 back to 0, so an arrow that was never turned up still jumps to 180 and
        // turns back, ending in the same resting position.
        RotateAnimation rotate = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(200);
        rotate.setFillAfter(true); // 动画结束后保持旋转后的状态
        view.startAnimation(rotate);
    }
}
