/*
 * Ranking screen: a ViewPager holding three ranking fragments, with a TabLayout linked to it. The
 * fragment list and the titles list are indexed in parallel, so position 0 of each goes together,
 * and the pager adapter returns fragments and page titles by that index. The activity is added to
 * the app-wide activity list on create and removed on destroy, and the back bar finishes it.
 */
package com.sytanix.tejianyuan.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.jylib.base.BaseActivity;
import com.sytanix.tejianyuan.MyApplication;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.fragment.CourseRankFragment;
import com.sytanix.tejianyuan.fragment.GroupRankFragment;
import com.sytanix.tejianyuan.fragment.StuRankFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜界面
 */

public class RankingActivity extends BaseActivity {
    TabLayout tabLat;
    ViewPager viewPager;
    private ArrayList<Fragment> mFragmentArrayList;
    /**
     * Page titles, read by getPageTitle; the list must stay the same length and order as
     * mFragmentArrayList.
     */
    private List<String> titles = new ArrayList<>();

    RelativeLayout backRat;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);
        MyApplication.activityList.add(this);
        initViews();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.activityList.remove(this);
    }

    public void initViews() {
        tabLat = (TabLayout) findViewById(R.id.flg_tabs);
        backRat = findViewById(R.id.backRat);
        viewPager = (ViewPager) findViewById(R.id.rankVp);
        titles.add("学员排名");
        titles.add("课程排名");
        titles.add("单位排名");
        // These tabs are replaced by setupWithViewPager below, which rebuilds the tabs from the
        // adapter's page titles.
        tabLat.addTab(tabLat.newTab().setText("学员排名"));
        tabLat.addTab(tabLat.newTab().setText("课程排名"));
        tabLat.addTab(tabLat.newTab().setText("单位排名"));

        tabLat.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        //创建适配器
        mFragmentArrayList = new ArrayList<Fragment>();
        StuRankFragment stuRankFragment = new StuRankFragment();
        CourseRankFragment courseRankFragment = new CourseRankFragment();
        GroupRankFragment groupRankFragment = new GroupRankFragment();

        // Order here sets the page order and must match the titles list: students, courses, units.
        mFragmentArrayList.add(stuRankFragment);
        mFragmentArrayList.add(courseRankFragment);
        mFragmentArrayList.add(groupRankFragment);

        FragmentPagerAdapter mPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the same prebuilt instance for each position instead of creating a new
                // fragment.
                return mFragmentArrayList.get(position);
            }

            @Override
            public int getCount() {
                return mFragmentArrayList.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        };

        viewPager.setAdapter(mPagerAdapter);
        // Called after setAdapter; the tab labels then come from getPageTitle and tab taps switch
        // pages.
        tabLat.setupWithViewPager(viewPager);


    }
    public void initListener(){
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
    }
}
