package com.sytanix.tejianyuan.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.hintview.ColorPointHintView;
import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.activity.BookListActivity;
import com.sytanix.tejianyuan.activity.CourseActivity;
import com.sytanix.tejianyuan.activity.ExamTrainingActivity;
import com.sytanix.tejianyuan.activity.InternaPxActivity;
import com.sytanix.tejianyuan.activity.LoginActivity;
import com.sytanix.tejianyuan.activity.MessageActivity;
import com.sytanix.tejianyuan.activity.NoticeListActivity;
import com.sytanix.tejianyuan.activity.PlayH5Activity;
import com.sytanix.tejianyuan.activity.PlayHistoryActivity;
import com.sytanix.tejianyuan.activity.PlayVideoActivity;
import com.sytanix.tejianyuan.activity.PxActivity;
import com.sytanix.tejianyuan.activity.ReviewTitleActivity;
import com.sytanix.tejianyuan.activity.SchooltimeActivity;
import com.sytanix.tejianyuan.adapter.HomeCourseAdapter;
import com.sytanix.tejianyuan.adapter.HomeItemAdapter;
import com.sytanix.tejianyuan.adapter.RollPagerAdapter;
import com.sytanix.tejianyuan.bean.CourseInfo;
import com.sytanix.tejianyuan.bean.HomeFlg;
import com.sytanix.tejianyuan.bean.User;
import com.sytanix.tejianyuan.bean.link;
import com.sytanix.tejianyuan.utils.DialogShowUtils;
import com.sytanix.tejianyuan.utils.DlgAnimatorUtil;
import com.sytanix.tejianyuan.utils.LogUtils;
import com.sytanix.tejianyuan.utils.ToastUtil;
import com.sytanix.tejianyuan.widget.BadgeView_bcw;
import com.sytanix.tejianyuan.widget.NoScrollGridView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment{

    private View view;
    /**
     * 轮播图
     */

    private RollPagerView mRollViewPager;
    List<Integer> lunboImage = new ArrayList<>();

    RollPagerAdapter  rollPagerAdapter;
    private HomeCourseAdapter homeCourseAdapter,homeexamCourseAdapter;
    NoScrollGridView  courseGv,exam_courseGv;
    HomeItemAdapter homeItemAdapter;
    /**
     * 存放回调回来的数据
     */
    List<CourseInfo> courseInfoList;
    /**
     * 考证培训课程数据
     */
    List<CourseInfo> examCourseInfoList;

    private static final int LOGIN_REDIRECT_INSIDE = 3000;
    /**
     * 登录者的信息
     */
    private ImageButton  persionBtn,home_history,home_mail;
    private BadgeView_bcw badgeView;

    AlertDialog showLoginInfoDlg;

    private SwipeRefreshLayout swipeRefreshlayout;
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            loadDatas();
            LogUtils.e("HomeFragment","onHiddenChanged+hidden = false");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(view==null){
            view =inflater.inflate(R.layout.fragment_home, container, false);
        }
        initViews();
        loadDatas();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.e("HomeFragment","onResume");
    }

    private void initListener() {


        persionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (User.getInstance().isLogin()){
                    loginInfoDialog();
                    return;
                }
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(intent, LOGIN_REDIRECT_INSIDE);
            }
        });
        home_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (User.getInstance().isLogin()){
                    Intent intent = new Intent(getActivity(), PlayHistoryActivity.class);
                    startActivity(intent);
                    return;
                }
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(intent, LOGIN_REDIRECT_INSIDE);
            }
        });
        home_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (User.getInstance().isLogin()){
                    Intent intent = new Intent(getActivity(),MessageActivity.class);
                    startActivity(intent);
                    return;
                }
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(intent, LOGIN_REDIRECT_INSIDE);
            }
        });

        swipeRefreshlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getRoll();
                        getRecommand();
                        getexam_couse();
                        GetMessageUnreadCount();
                    }
                }, 500);
            }
        });
    }

    /**
     * 登录者信息dialog
     */
    public   void loginInfoDialog(){
        if (showLoginInfoDlg==null){
            showLoginInfoDlg = new AlertDialog.Builder(getActivity()).create();
        }
        showLoginInfoDlg.setCancelable(false);
        showLoginInfoDlg.show();

        final Window window = showLoginInfoDlg.getWindow();
        //设置背景动画
        DlgAnimatorUtil.showDialogAnimator(500,window.getDecorView());
        window.setContentView(R.layout.layout_login_dlg);

        RelativeLayout cancelDlgRat = (RelativeLayout) window.findViewById(R.id.cancelDlgRat);
        TextView dlgUserNameTv = (TextView) window.findViewById(R.id.dlgUserNameTv);
        TextView userScoreTv = (TextView) window.findViewById(R.id.dlgUserScoreTv);
        dlgUserNameTv.setText(User.getInstance().getUserName());

        String  usertotalScores = User.getInstance().getTotalCredit().contains(".") ? User.getInstance().getTotalCredit():User.getInstance().getTotalCredit().trim()+".0" ;
        userScoreTv.setText("已经获学时"+ usertotalScores+"分,排名第"+ User.getInstance().getScoreRank()+"名");

        LogUtils.e("userScoreTv",User.getInstance().getTotalCredit());
        cancelDlgRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DlgAnimatorUtil.cancelDialogAnimator(500,window.getDecorView(),showLoginInfoDlg);
            }
        });

    }



    public void initViews(){

        swipeRefreshlayout = (SwipeRefreshLayout) view.findViewById(R.id.home_Swiperlt);
        swipeRefreshlayout.setColorSchemeColors(Color.RED);
        swipeRefreshlayout.setRefreshing(true);

        home_history = (ImageButton) view.findViewById(R.id.home_historyBtn);
        persionBtn = (ImageButton) view.findViewById(R.id.main_persionBtn) ;
        home_mail = (ImageButton) view.findViewById(R.id.home_mail);
        badgeView=  (BadgeView_bcw) view.findViewById(R.id.home_badgeview);
        badgeView.setTextColor(Color.RED);


        RecyclerView recyclerView =(RecyclerView) view.findViewById(R.id.id_recyclerview_horizontal);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        // 指定 recyclerView 问横向排列
        gridLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 0, false));
        final List<HomeFlg> mDatas = new ArrayList<>() ;
        mDatas.add(new HomeFlg(R.mipmap.home_my_course,"继续教育"));
        mDatas.add(new HomeFlg(R.mipmap.home_information,"内部培训"));
        mDatas.add(new HomeFlg(R.mipmap.home_topic,"考证培训"));
        mDatas.add(new HomeFlg(R.mipmap.home_notice,"通知公告"));
        mDatas.add(new HomeFlg(R.mipmap.home_classgarden,"考证办班"));
        mDatas.add(new HomeFlg(R.mipmap.home_ebook,"电子书"));
        mDatas.add(new HomeFlg(R.mipmap.time_commit,"学时申报"));
        mDatas.add(new HomeFlg(R.mipmap.home_more,"职称评审"));

        homeItemAdapter = new HomeItemAdapter(getActivity(), mDatas);
        recyclerView.setAdapter(homeItemAdapter);


        //继续教育 作为首页展示
        courseGv = (NoScrollGridView) view.findViewById(R.id.courseGv);
        // 网格不获取焦点
        courseGv.setFocusable(false);

        //考证培训
        exam_courseGv = (NoScrollGridView) view.findViewById(R.id.exam_courseGv);
        exam_courseGv.setFocusable(false);
        //轮播图
        mRollViewPager = (RollPagerView) view.findViewById(R.id.roll_view_pager);
        //设置切换动画时长
        mRollViewPager.setAnimationDurtion(500);
        lunboImage.add(R.mipmap.banner);
        lunboImage.add(R.mipmap.banner);
        lunboImage.add(R.mipmap.banner);

        //设置圆点指示器颜色
        mRollViewPager.setHintView(new ColorPointHintView(getActivity(), Color.RED, Color.WHITE));


        //点击继续教育课程，进入播放界面，需要先登录

        courseGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (User.getInstance().isLogin()) {
                    toplayVideo(courseInfoList.get(position));
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });

        //点击考证课程，进入播放界面，需要先登录

        exam_courseGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (User.getInstance().isLogin()) {
                    toplayVideo(examCourseInfoList.get(position));
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });

        homeItemAdapter.setHomeItemClickListener(new HomeItemAdapter.HomeItemClickListener() {
            @Override
            public void setHomeItemClick(int pos) {
                switch (pos){
                    case 0:
                      if(User.getInstance().isLogin()){
                        Intent intent = new Intent(getActivity(), CourseActivity.class);
                        startActivity(intent);
                       }else {
                          Intent intent = new Intent(getActivity(), LoginActivity.class);
                          startActivityForResult(intent, LOGIN_REDIRECT_INSIDE);
                        }
                        break;
                    case 1:
                        Log.e("abcd",User.getInstance().isInner()+"    00   "+User.getInstance().isLogin());
                        if(User.getInstance().isInner()){
                            if(User.getInstance().isLogin()){
                                Intent intent = new Intent(getActivity(), InternaPxActivity.class);
                                startActivity(intent);
                            }else {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivityForResult(intent, LOGIN_REDIRECT_INSIDE);
                            }
                        }else {
                            ToastUtil.showToast("该栏目只对内部人员开放");
                        }
                        break;
                    case 2:
                        if(User.getInstance().isLogin()){
                            Intent intent = new Intent(getActivity(), ExamTrainingActivity.class);
                            startActivity(intent);
                        }else {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivityForResult(intent, LOGIN_REDIRECT_INSIDE);
                        }

                        break;
                    case 3:
                        Intent intent = new Intent(getActivity(), NoticeListActivity.class);
                            startActivity(intent);
                        break;
                    case 4:
                        if(User.getInstance().isLogin()){
                            Intent pxIntent = new Intent(getActivity(), PxActivity.class);
                            startActivity(pxIntent);
                        }else {
                            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                            startActivityForResult(loginIntent, LOGIN_REDIRECT_INSIDE);
                        }
                        break;
                    case 5:
                        Intent bookintent = new Intent(getActivity(), BookListActivity.class);
                        startActivity(bookintent);
                        break;

                    case 6:
                        Intent clockintent = new Intent(getActivity(), SchooltimeActivity.class);
                        startActivity(clockintent);
                        break;

                    case 7:
                        if(User.getInstance().isLogin()) {
                            if(User.getInstance().getExpertType().equals("Expert")){
                                Intent moreintent = new Intent(getActivity(), ReviewTitleActivity.class);
                                startActivity(moreintent);
                            }else {
                                ToastUtil.showToast("该功能只对专家开放");
                            }
                        }else {
                            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                            startActivityForResult(loginIntent, LOGIN_REDIRECT_INSIDE);
                        }

                        break;

                }

            }
        });
    }

    private void toplayVideo(CourseInfo courseInfo) {

        String courseType = courseInfo.getCourseType();
        if ("Mp4".equals(courseType) || "JYAicc".equals(courseType)) {
            Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
            intent.putExtra("CourseId", courseInfo.getCourseId());
            startActivity(intent);
        }
        if ("h5".equals(courseType)) {
            Intent intent = new Intent(getActivity(), PlayH5Activity.class);
            if(courseInfo.getOnlineUrl().contains("http")){
                intent.putExtra("url", courseInfo.getOnlineUrl());
            }else {
                intent.putExtra("url", "https://learning.example/" +courseInfo.getOnlineUrl());
            }

            intent.putExtra("CourseId", courseInfo.getCourseId());
            startActivity(intent);
        }
    }



    /**
     * 网络获取数据,从RollpagerAdapter，继续教育，考证培训，
     *
     */

    public void loadDatas() {
        getRoll();
        getRecommand();
        getexam_couse();
        GetMessageUnreadCount();
    }
    /**
     * 获取轮播图 数据
     */

    public void getRoll(){
        Map<String,String> params = new HashMap<>();
        params.put("Page", "1");
        params.put("Rows", "10");

        Map<String ,String > headers = new HashMap<>();
        headers.put("ASPXAUTH",User.getInstance().getSign()+"");

        OkHttpUtil.Builder()
                .build( this).doPostAsync(HttpInfo.Builder().setUrl("https://learning.example/api/mobile/getlink?")
                        .addHeads(headers)
                        .addParams(params)
                        .build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                LogUtils.e("getRoll",info.getRetDetail());
                JSONObject jsonObject = new JSONObject(info.getRetDetail());
                String type = jsonObject.optString("Type");
                if("401".equals(type)){
                    DialogShowUtils.showLoginOutDialog(getActivity());
                    return;
                }
                List<link> links = JsonUitl.stringToList(jsonObject.getJSONArray("Data").toString(), link.class);
                if(links != null){
                    setRollPagerAdapter(links);
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                LogUtils.e("getRoll",info.getRetDetail());
            }
        });
    }

    /**
     * 继续教育，首页推荐数据
     */
    public void getRecommand(){
        Map<String,String> params = new HashMap<>();
        params.put("ChannelCode", "Continue");
        params.put("Page", "1");
        params.put("Rows", "4");
        params.put("Sort","CreateDate");
        params.put("Order","desc");

        Map<String ,String > headers = new HashMap<>();
        headers.put("ASPXAUTH",User.getInstance().getSign()+"");

        OkHttpUtil.Builder()
                .build( this).doPostAsync(HttpInfo.Builder().setUrl("https://learning.example/api/mobile/GetCourseInfoList?")
                        .addHeads(headers)
                        .addParams(params)
                        .build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                if (swipeRefreshlayout.isRefreshing()){
                    swipeRefreshlayout.setRefreshing(false);
                }

                JSONObject jsonObject = new JSONObject(info.getRetDetail());
                String type = jsonObject.optString("Type");
                if("401".equals(type)){
                    DialogShowUtils.showLoginOutDialog(getActivity());
                    return;
                }
                JSONObject object = jsonObject.getJSONObject("Data");
                JSONArray jsonArray = object.getJSONArray("List");
                courseInfoList = JsonUitl.stringToList(jsonArray.toString(), CourseInfo.class);
                if(courseInfoList != null){
                    Log.i("abcd","获取继续教育课程推荐"+courseInfoList.size());
                    setHomeCourseAdapter(courseInfoList);
                }

            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                if (swipeRefreshlayout.isRefreshing()){
                    swipeRefreshlayout.setRefreshing(false);
                }
                LogUtils.e("getRecommand",info.getRetDetail());
                Toast.makeText(getActivity(),info.getRetDetail(),Toast.LENGTH_SHORT).show();
            }
        });
    }



    public void getexam_couse(){

        Map<String,String> params = new HashMap<>();
        params.put("ChannelCode", "Training");
        params.put("Page", "1");
        params.put("Rows", "4");
        params.put("Sort","CreateDate");
        params.put("Order","desc");

        Map<String ,String > headers = new HashMap<>();
        headers.put("ASPXAUTH",User.getInstance().getSign()+"");

        OkHttpUtil.Builder()
                .build( this).doPostAsync(HttpInfo.Builder().setUrl("https://learning.example/api/mobile/GetCourseInfoList?")
                        .addHeads(headers)
                        .addParams(params)
                        .build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                if (swipeRefreshlayout.isRefreshing()){
                    swipeRefreshlayout.setRefreshing(false);
                }

                JSONObject jsonObject = new JSONObject(info.getRetDetail());
                String type = jsonObject.optString("Type");
                if("401".equals(type)){
                    DialogShowUtils.showLoginOutDialog(getActivity());
                    return;
                }
                JSONObject object = jsonObject.getJSONObject("Data");
                JSONArray jsonArray = object.getJSONArray("List");
                examCourseInfoList = JsonUitl.stringToList(jsonArray.toString(), CourseInfo.class);
                if(examCourseInfoList != null){
                    Log.i("abcd","获取继续教育课程推荐"+examCourseInfoList.size());
                    setHomeexam_CourseAdapter(examCourseInfoList);
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                if (swipeRefreshlayout.isRefreshing()){
                    swipeRefreshlayout.setRefreshing(false);
                }
                LogUtils.e("getRecommand",info.getRetDetail());
                Toast.makeText(getActivity(),info.getRetDetail(),Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取未读消息
     */
    private void GetMessageUnreadCount() {
        Map<String, String> headers = new HashMap<>();
        headers.put("ASPXAUTH", User.getInstance().getSign() + "");
        OkHttpUtil.Builder()
                .build(this).doPostAsync(HttpInfo.Builder().setUrl("https://learning.example/api/mobile/GetMessageUnreadCount?")
                        .addHeads(headers)
                        .build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                if (swipeRefreshlayout.isRefreshing()) {
                    swipeRefreshlayout.setRefreshing(false);
                }
                int count = new JSONObject(info.getRetDetail()).optInt("Data");
                badgeView.setText("" + count);
                badgeView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                if (swipeRefreshlayout.isRefreshing()) {
                    swipeRefreshlayout.setRefreshing(false);
                }
                LogUtils.e("GetMessageUnreadCount", info.getRetDetail());

            }
        });
    }

    /**
     * 填充轮播图适配器
     */

    public void setRollPagerAdapter(List<link> viewlinks){
        if(null==rollPagerAdapter){
            rollPagerAdapter= new RollPagerAdapter(getActivity(),viewlinks);
            mRollViewPager.setAdapter(rollPagerAdapter);
        }else {
            rollPagerAdapter.changeRollAdapterData(viewlinks);
        }
    }
    /**
     * 填充推荐课程适配器
     */
    public void setHomeCourseAdapter(List<CourseInfo> courses){
        if(null==homeCourseAdapter){
            homeCourseAdapter= new HomeCourseAdapter(getActivity(),courses);
            courseGv.setAdapter(homeCourseAdapter);
        }
        homeCourseAdapter.changeDataAdapter(courses);
    }
    /**
     * 填充考证培训课程适配器
     */
    public void setHomeexam_CourseAdapter(List<CourseInfo> courses){
        if(null==homeexamCourseAdapter){
            homeexamCourseAdapter= new HomeCourseAdapter(getActivity(),courses);
            exam_courseGv.setAdapter(homeexamCourseAdapter);
        }
        homeexamCourseAdapter.changeDataAdapter(courses);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (resultCode){
            case Activity.RESULT_OK:
                break;
        }
    }

    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        //列数
        private int spanCount;
        //每一个item的间距
        private int spacing;
        //是否包含边
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        /**
         * 描绘Item的内容,这个方法是绘制在Item的内容之前，所以内容会被覆盖
         */
        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

            Paint paint=new Paint();
            paint.setStrokeWidth(0);//线的宽度
            paint.setColor(parent.getContext().getResources().getColor(R.color.gray4));

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = parent.getChildAt(i);
                float x = view.getX();
                float y = view.getY();
                int width = view.getWidth();
                int height = view.getHeight();
                c.drawLine(x, y, x, y+height, paint);// 左
                c.drawLine(x+width, y, x+width, y+height, paint);// 右
                c.drawLine(x, y, x+width, y, paint);// 上
                c.drawLine(x, y+height, x+width, y+height, paint);// 下
            }
            super.onDraw(c, parent, state);
        }

        /**
         * Item的偏移
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            //获取view 在adapter中的位置。
            int position = parent.getChildAdapterPosition(view);
            //一个column
            int column = position % spanCount;
            if (includeEdge) {
                //spacing - column * spacing / spanCount : 左边缘值
                //(column + 1) * spacing / spanCount : 右边缘值
                //left 和  right 为了平分spacing
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                if (position < spanCount) {
                    // top edge
                    outRect.top = spacing;
                }
                //item bottom
                outRect.bottom = spacing;
            } else {
                //column * spacing / spanCount: 左边缘值
                //spacing - (column + 1) * spacing / spanCount : 右边缘值
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }


}
