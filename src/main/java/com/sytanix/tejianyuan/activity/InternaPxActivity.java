/*
 * Shows training classes as one pager page per class type, with a drop-down panel for choosing a
 * type or an enrollment status. The flow starts in initViews, which asks the server for the type
 * list; the reply fills trainClasslist, titles and fragments in the same order, and then
 * setFragmentAdapter wires the pager. Paging and taps in either panel post a Pxevent pairing a
 * type id with a status value over the default EventBus. Pull-to-refresh and onStart ask the
 * single PxRefreshListener for page 1. The last chosen type and status are kept on MyApplication,
 * and onStop clears the type choice.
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
import com.sytanix.tejianyuan.fragment.InternalPxFragment;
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

/**
 * Panel state is one shared flag, isShow, so only one of the two drop-down lists is open at a
 * time, and both lists share the same container and mask.
 */
public class InternaPxActivity extends BaseActivity {

    SwipeRefreshLayout refreshLayout;
    /**
     * Holds one InternalPxFragment per title. Index i of fragments, titles and trainClasslist all
     * describe the same class type.
     */
    List<Fragment> fragments=new ArrayList<>();

    /**
     * Null until a non-401 reply is parsed. Index 0 is always the synthetic "all" entry with type
     * id -1, and server types follow it.
     */
    List<TrainClass> trainClasslist;
    View viewMaskBg;
    ListView lv_screen,lv_course;
    LinearLayout llContentListView;
    RelativeLayout backRat,searchRat;
    ScreenAdapter screenAdapter;
    LinearLayout screenLst,course_type;
    /**
     * Measured height of the drop-down container, taken after layout in show(). hide() reuses it
     * to slide the panel back up.
     */
    private int panelHeight ;
    private ImageView noDataIv;
    ViewPager viewPager;
    TabLayout tabLat;
    ImageView pullIv2,pullIv;
    boolean isShow=false;
    /**
     * Pager position, and so the trainClasslist index, of the type currently shown. Status taps
     * read it to build their event.
     */
    int selectCourseType;
    /**
     * Only the last listener passed to setPxRefresh is kept. Each refresh trigger does nothing
     * until one is set.
     */
    PxRefreshListener pxRefreshListener;

    private List<String> titles=new ArrayList<>();
    /**
     * Comes from the "isFromMe" string extra. When true, the status list drops its first two
     * entries and the first event asks for "Join".
     */
    private boolean isFromMe;

    /**
     * Turns the arrow 180 degrees about its own centre in 200 ms. setFillAfter keeps it pointing
     * up after the animation ends.
     */
    public static void rotateArrowUpAnimation(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        RotateAnimation animation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setDuration(200);
        animation.setFillAfter(true);
        imageView.startAnimation(animation);
    }

    /**
     * Mirror of rotateArrowUpAnimation, going from 180 back to 0 so the arrow points down again.
     */
    public static void rotateArrowDownAnimation(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        RotateAnimation animation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setDuration(200);
        animation.setFillAfter(true);
        imageView.startAnimation(animation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_px);

        // initViews also starts the type request, so the request goes out before isFromMe is read
        // from the intent just below.
        initViews();

        if("true".equals(getIntent().getStringExtra("isFromMe"))) {
            isFromMe=true;
        }
        initListener();
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Removes this activity from the application's shared activity list so that list does not
        // keep a destroyed activity.
        MyApplication.activityList.remove(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        //这里弹出动画
        refreshLayout.setRefreshing(true);
        new Handler().postDelayed(new Runnable() {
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
        // Only the type choice is cleared here. The status choice, entity 2, stays on
        // MyApplication and is restored the next time the status list is built.
        MyApplication.getInstance().setPxSelectFilterEntity(null);
        //在手機屏幕锁屏以及停止该activity时情况筛选数据
    }

public void initListener() {
    backRat.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
            //销毁该activity
        }
    });
    // The type header opens or closes the type list (false), and the screen header opens or closes
    // the status list (true).
    course_type.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            show(false);
        }
    });
    screenLst.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            show(true);
        }
    });

    searchRat.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent =new Intent(InternaPxActivity.this,SearchActivity.class);
            // The "SRARCH_TYPE" extra is spelled as it stands, with the value "px".
            intent.putExtra("SRARCH_TYPE","px");
            startActivity(intent);
        }
    });
    // Tapping the dim mask closes whichever panel is open. The true flag only changes the order of
    // the same steps in hide().
    viewMaskBg.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hide(true);
        }
    });
    initPullRefresh();
}

/**
 * A swipe starts the spinner itself. After 500 ms page 1 is requested through the listener, which
 * gets the layout so it can stop the spinner.
 */
public void initPullRefresh() {
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            new Handler().postDelayed(new Runnable() {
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

    public interface PxRefreshListener{
        void onPxRefresh(int page, SwipeRefreshLayout refreshLayout);
    }

    public void setPxRefresh(PxRefreshListener pxRefreshListener) {
        this.pxRefreshListener = pxRefreshListener;
    }



/**
 * Looks up every view, hides the mask and the drop-down container, and shows the spinner until the
 * type request answers.
 */
public void initViews(){
    searchRat=(RelativeLayout) findViewById(R.id.searchRat);
    pullIv2=(ImageView) findViewById(R.id.pullIv2);
    course_type=(LinearLayout)findViewById(R.id.course_type);

    refreshLayout=(SwipeRefreshLayout) findViewById(R.id.pxSrLat);
    refreshLayout.setColorSchemeColors(Color.RED);
    refreshLayout.setRefreshing(true);

    viewMaskBg = findViewById(R.id.view_mask_bg);
    viewMaskBg.setVisibility(View.GONE);

    lv_screen = (ListView) findViewById(R.id.lv_screen);
    lv_course=(ListView) findViewById(R.id.lv_course);

    screenLst = (LinearLayout) findViewById(R.id.screenLst);
    llContentListView=(LinearLayout) findViewById(R.id.ll_content_list_view);
    llContentListView.setVisibility(View.GONE);
    pullIv=(ImageView)findViewById(R.id.pullIv) ;

    backRat=(RelativeLayout) findViewById(R.id.backRat);
    viewPager=(ViewPager) findViewById(R.id.pxVp);
    noDataIv = (ImageView) findViewById(R.id.px_noDataIv);
    // This is the only caller of getTrainClassList, so titles and fragments are filled once for
    // each onCreate.
    getTrainClassList();//得到请求参数,初始化适配器
}

    /**
     * Must run only after trainClasslist, titles and fragments are filled, because the adapter and
     * the first event read them by index.
     */
    public void setFragmentAdapter(){

        // Pages come straight from the fragments list. For example, with 3 server types there are
        // 4 pages, and page 0 is "全部".
        FragmentPagerAdapter fragmentAdapter=new FragmentPagerAdapter(getSupportFragmentManager()){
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
        viewPager.setAdapter(fragmentAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe to a new page records its index and posts that type with an empty
                // status. Any status chosen before is not carried over.
                selectCourseType = position;

                EventBus.getDefault().post(new Pxevent(trainClasslist.get(position).getTypeId(), ""));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The initial event always uses the synthetic "all" type, -1, with status "Join" only when
        // opened with isFromMe.
        if(isFromMe){
            EventBus.getDefault().post(new Pxevent(trainClasslist.get(0).getTypeId(), "Join"));
        }else{
            EventBus.getDefault().post(new Pxevent(trainClasslist.get(0).getTypeId(), ""));
        }
        Log.i("abcd","setFragmentAdapter发送出去的");
    }

    /**
     * Posts asynchronously with the user's sign in an ASPXAUTH header. The "" + concatenation
     * turns a null sign into the text "null".
     */
    public void getTrainClassList(){
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", "" + User.getInstance(  ).getSign());
        OkHttpUtil.Builder().build(this)
                .doPostAsync(
                        HttpInfo.Builder().addHeads(heads)
                                .setUrl("https://training.example/api/mobile/GetTrainingTypeList?")
                                .build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws Exception {
                        // The spinner is stopped at once and again after 500 ms, whatever the
                        // reply holds.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.setRefreshing(false);
                            }
                        }, 500);
                        refreshLayout.setRefreshing(false);
                        String json = info.getRetDetail();
                        LogUtils.e("getTrainClassList", json);
                        JSONObject jsonObject = new JSONObject(json);
                        // On a "401" response only the login-out dialog is shown. trainClasslist
                        // stays unset, and the status handlers below then post no event.
                        if ("401".equals(jsonObject.optString("Type"))){
                            DialogShowUtils.showLoginOutDialog(InternaPxActivity.this);

                        }else {
                            // A reply that is not 401 must carry Data.TrainClassList. Otherwise
                            // getJSONObject or getJSONArray throws from onSuccess.
                            JSONObject dataObject = jsonObject.getJSONObject("Data");
                            JSONArray jsonArray = dataObject.getJSONArray("TrainClassList");

                            // The list is rebuilt with the "all" entry first, so every server type
                            // shifts one place. For example, server type k sits at pager position
                            // k+1.
                            trainClasslist=new ArrayList<TrainClass>();
                            TrainClass trainClassAll = new TrainClass();
                            trainClassAll.setTypeId(-1);
                            trainClassAll.setTypeName("全部");

                            trainClasslist.add(trainClassAll);

                            trainClasslist.addAll(JsonUitl.stringToList(jsonArray.toString(), TrainClass.class));
                            if (trainClasslist != null) {

                                for (TrainClass trainClass : trainClasslist) {
                                    titles.add(trainClass.getTypeName());
                                }
                                // One fragment is made per title, keeping fragments and titles the
                                // same length, which the adapter's getCount and getPageTitle rely
                                // on.
                                for (int i = 0; i < titles.size(); i++) {
                                    fragments.add(new InternalPxFragment(  ));
                                }
                                setFragmentAdapter( );
                                noDataIv.setVisibility(View.GONE);
                            } else {
                                noDataIv.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.setRefreshing(false);
                            }
                        }, 500);
                        // On failure no pager is set up and trainClasslist stays null, so status
                        // taps post nothing.
                        noDataIv.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Builds the status list fresh each time the panel opens, so its values are "", "UnJoin",
     * "Join" and "UnAudit", or only the last two when isFromMe.
     */
    public void setScreenAdapter() {
        List<FilterEntity> screenlist = new ArrayList<FilterEntity>();

        if(!isFromMe) {
            screenlist.add(new FilterEntity(R.mipmap.normal, "默认", ""));
            screenlist.add(new FilterEntity(R.mipmap.red_face, "未报名", "UnJoin"));
        }

        screenlist.add(new FilterEntity(R.mipmap.green_face, "已报名", "Join"));
        screenlist.add(new FilterEntity(R.mipmap.shenhezhong, "审核中", "UnAudit"));

        // screenAdapter is shared with setCourseTypeAdapter. Click handlers read the field when
        // tapped, so they use whichever list was built last.
        screenAdapter = new ScreenAdapter(this, screenlist);
        lv_screen.setAdapter(screenAdapter);
        lv_screen.setVisibility(View.VISIBLE);
        lv_course.setVisibility(View.GONE);

        // A stored status choice is restored. With none stored, item 0 is marked, which is "默认"
        // normally or "已报名" when isFromMe. Both branches handle taps the same way.
        if (MyApplication.getInstance().getPxSelectFilterEntity2() != null) {
            screenAdapter.setSelectedEntity2(MyApplication.getInstance().getPxSelectFilterEntity2());
            lv_screen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tap is saved on MyApplication before the panel closes, so reopening the
                    // list shows it as selected.
                    MyApplication.getInstance().setPxSelectFilterEntity2(screenAdapter.getItem(position));
                    screenAdapter.setSelectedEntity2(screenAdapter.getItem(position));
                    hide(true);
                    // The spinner here is only a 500 ms cue. The reload itself is left to whoever
                    // handles the posted Pxevent.
                    refreshLayout.setRefreshing(true);
                    //重新开始刷新
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);
                        }
                    }, 500);
                    Log.i("abcd","setScreenAdapter的if发送出去的");
                    // The event pairs the type of the page shown, selectCourseType, with the
                    // tapped status value.
                    if (trainClasslist != null) {
                        EventBus.getDefault().post(new Pxevent(trainClasslist.get(selectCourseType).getTypeId(), screenAdapter.getItem(position).getValue()));
                    }
                }
            });
        } else {
            screenAdapter.setSelectedEntity2(screenAdapter.getItem(0));
            lv_screen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    MyApplication.getInstance().setPxSelectFilterEntity2(screenAdapter.getItem(position));
                    screenAdapter.setSelectedEntity2(screenAdapter.getItem(position));
                    hide(true);
                    refreshLayout.setRefreshing(true);
                    new Handler().postDelayed(new Runnable() {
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
     * One entry per title is made with icon 0 and an empty value, so every type tap posts an empty
     * status.
     */
    public void setCourseTypeAdapter() {
        List<FilterEntity> screenlist = new ArrayList<FilterEntity>();
        for (String title : titles){
            screenlist.add(new FilterEntity(0,title,""));

        }
        screenAdapter = new ScreenAdapter(this, screenlist);
        lv_course.setAdapter(screenAdapter);
        lv_course.setVisibility(View.VISIBLE);
        lv_screen.setVisibility(View.GONE);

        // The stored type choice is restored if present. Otherwise the first entry ("全部") is
        // marked, unless there are no titles yet.
        if (MyApplication.getInstance().getPxSelectFilterEntity() != null) {
            screenAdapter.setSelectedEntity(MyApplication.getInstance().getPxSelectFilterEntity());
        } else if (!titles.isEmpty()) {
            screenAdapter.setSelectedEntity(screenAdapter.getItem(0));
        }

        lv_course.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List position equals pager position because both come from titles in the same
                // order.
                selectCourseType  = position;
                MyApplication.getInstance().setPxSelectFilterEntity(screenAdapter.getItem(position));
                screenAdapter.setSelectedEntity(screenAdapter.getItem(position));
                hide(true);
                refreshLayout.setRefreshing(true);
                // Moving the pager to a different page also fires onPageSelected, which posts its
                // own event for that type before the one below.
                viewPager.setCurrentItem(position);

                //重刷新等待请求
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                }, 500);
                EventBus.getDefault().post(new Pxevent(trainClasslist.get(position).getTypeId(), screenAdapter.getItem(position).getValue()));
            }
        });
    }

    /**
     * Acts as a toggle. If a panel is already open, any header tap closes it rather than switching
     * lists.
     */
    public void show(boolean isScreen) {
        if (isShow) {
            hide(isScreen);
        } else {
            if (isScreen) {
                llContentListView.setVisibility(View.VISIBLE);
                viewMaskBg.setVisibility(View.VISIBLE);

                // The height is only known after layout, so it is read in a one-shot global-layout
                // callback that removes itself before use.
                llContentListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        llContentListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        panelHeight = llContentListView.getHeight();
                        // The panel slides from its full height above down to 0. For example, a
                        // 300 px panel starts at -300 and settles in 200 ms.
                        ObjectAnimator.ofFloat(llContentListView, "translationY", -panelHeight, 0).setDuration(200).start();
                    }
                });
                rotateArrowUpAnimation(pullIv);//动画
                //调用筛选列表适配器
                setScreenAdapter();
                isShow = true;
                // Screenevent tells subscribers, by activity name, that a panel is now open.
                // hide() posts the same event with false.
                EventBus.getDefault().post(new Screenevent("InternaPxActivity", true));
            } else {
                // Same as the status branch, but it uses pullIv2 and fills the type list instead.
                llContentListView.setVisibility(View.VISIBLE);
                viewMaskBg.setVisibility(View.VISIBLE);

                llContentListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        llContentListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        panelHeight = llContentListView.getHeight();
                        ObjectAnimator.ofFloat(llContentListView, "translationY", -panelHeight, 0).setDuration(200).start();
                    }
                });
                rotateArrowUpAnimation(pullIv2);//动画
                setCourseTypeAdapter();
                isShow = true;
                EventBus.getDefault().post(new Screenevent("InternaPxActivity", true));
            }
        }
    }

    /**
     * Both branches reset both arrows, clear isShow and the mask, and post the closed event. They
     * differ only in which list they hide.
     */
    public void hide(boolean isScreen) {
        if (isScreen) {
            rotateArrowDownAnimation(pullIv2);//动画
            isShow = false;
            viewMaskBg.setVisibility(View.GONE);
            EventBus.getDefault().post(new Screenevent("InternaPxActivity", false));
            rotateArrowDownAnimation(pullIv);//动画
            lv_screen.setVisibility(View.GONE);
            // The container stays VISIBLE and is moved up by panelHeight. If show() has never
            // measured it, panelHeight is 0 and nothing moves.
            ObjectAnimator.ofFloat(llContentListView, "translationY", 0, -panelHeight).setDuration(200).start();
        } else {
            // Same steps as the branch above, but this one hides lv_course instead of lv_screen.
            rotateArrowDownAnimation(pullIv);
            isShow = false;
            viewMaskBg.setVisibility(View.GONE);
            lv_course.setVisibility(View.GONE);
            EventBus.getDefault().post(new Screenevent("InternaPxActivity", false));
            rotateArrowDownAnimation(pullIv2);//动画
            ObjectAnimator.ofFloat(llContentListView, "translationY", 0, -panelHeight).setDuration(200).start();
        }
    }

}
