/*
 * Lists the downloadable files of one course, passed in as the "CourseListInfo" extra, and gives
 * one button that starts or pauses all of them through the DownManager singleton. Files come from
 * DownCourseIndoDao by course id. For each file the in-memory entry in MyApplication.downMap,
 * keyed by course name plus file name, is preferred to the stored record. The button's own text is
 * the state it acts on: "全部开始" starts everything and "全部暂停" pauses everything. The activity
 * registers itself in MyApplication.activityList for its lifetime. It also gives its adapter to
 * DownManager, and updateAllStart and hideAllStartLayout redraw the button from later status
 * changes.
 */
package com.sytanix.tejianyuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jylib.base.BaseActivity;
import com.sytanix.tejianyuan.MyApplication;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.adapter.DownNodeAdapter;
import com.sytanix.tejianyuan.bean.CourseInfo;
import com.sytanix.tejianyuan.db.DownCourseIndoDao;
import com.sytanix.tejianyuan.db.DownFileDao;
import com.sytanix.tejianyuan.db.DownFinishCourseDao;
import com.sytanix.tejianyuan.downmanager.DownFileInfo;
import com.sytanix.tejianyuan.downmanager.DownManager;
import com.sytanix.tejianyuan.utils.LogUtils;
import com.sytanix.tejianyuan.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class DownNodeActivity extends BaseActivity {

    private RecyclerView downNoderecycleView;
    private DownNodeAdapter downnodeAdapter;
    private List<DownFileInfo> downList = new ArrayList<>();
    private DownFileDao downFileDao;
    private DownCourseIndoDao downCourseIndoDao;
    private DownFinishCourseDao downFinishCourseDao;
    private CourseInfo downCourseInfo;
    private TextView downnode_allstart;
    private boolean allDown = true;
    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downnode);
        initView();
        // Removed again in onDestroy, so the list holds this activity only while it exists.
        MyApplication.activityList.add(this);
        initdata();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.downnoad_back);
        downNoderecycleView = (RecyclerView) findViewById(R.id.downNode_recycleview);
        downnode_allstart = (TextView) findViewById(R.id.downnode_all);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        downnode_allstart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is flipped before the loop, so a second tap runs the opposite branch.
                // Each file's downMap entry, if present, replaces the stored record before being
                // handed to DownManager.
                if ("全部开始".equals(downnode_allstart.getText().toString())) {//全部开始的点击操作
                    downnode_allstart.setText("全部暂停");
                    for (int i = 0; i < downList.size(); i++) {
                        DownFileInfo downLoadFileInfo = downList.get(i);
                        DownFileInfo downFileInfo = MyApplication.downMap.get(downLoadFileInfo.getCourseName() + downLoadFileInfo.getDownName());
                        if (downFileInfo != null) {
                            downLoadFileInfo = downFileInfo;
                        }
                        DownManager.getInstance().download(downLoadFileInfo);
                    }
                } else if ("全部暂停".equals(downnode_allstart.getText().toString())) {//全部暂停的点击操作
                    downnode_allstart.setText("全部开始");
                    for (int i = 0; i < downList.size(); i++) {
                        DownFileInfo downLoadFileInfo = downList.get(i);
                        DownFileInfo downFileInfo = MyApplication.downMap.get(downLoadFileInfo.getCourseName() + downLoadFileInfo.getDownName());
                        if (downFileInfo != null) {
                            downLoadFileInfo = downFileInfo;
                        }
                        DownManager.getInstance().pause(downLoadFileInfo);
                    }
                }
            }
        });
    }

    private void initdata() {
        downCourseIndoDao = new DownCourseIndoDao();
        downFinishCourseDao = new DownFinishCourseDao();
        downFileDao = new DownFileDao();
        Intent intent = getIntent();
        downCourseInfo = (CourseInfo) intent.getSerializableExtra("CourseListInfo");
        // The course comes from the Intent extra, so this activity expects to be started with
        // "CourseListInfo" set.
        downList = downCourseIndoDao.findCourseInfoList(downCourseInfo.getCourseId());
        int downLoadStatus = getDownLoadStatus(downCourseInfo);
        LogUtils.e("downnode",downLoadStatus+"");
        // A status of 4, which the loop in getDownLoadStatus counts as finished for every file,
        // hides the button.
        if (downLoadStatus==4) {
            downnode_allstart.setVisibility(View.GONE);
        }else {
            downnode_allstart.setVisibility(View.VISIBLE);
        }
        // Only status 1 shows the pause text; every other status shows the start text.
        if (downLoadStatus == 1) {
            downnode_allstart.setText("全部暂停");
            allDown =true;
        } else {
            downnode_allstart.setText("全部开始");
            allDown =false;
        }
        downnodeAdapter = new DownNodeAdapter(this, downCourseInfo, downList,
                downFileDao,downCourseIndoDao);
        downNoderecycleView.setLayoutManager(new LinearLayoutManager(this));
        downNoderecycleView.addItemDecoration(new DividerItemDecoration(this,
                LinearLayoutManager.VERTICAL));
        downNoderecycleView.setAdapter(downnodeAdapter);
        // The adapter is given to DownManager only after it is attached to the list.
        DownManager.getInstance().setAdapter(downnodeAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        MyApplication.activityList.remove(this);
    }

    // 更新全部开始的文本
    public void updateAllStart(String text) {
        // "全部暂停" is applied as given; any other text recomputes the status, so the pause label
        // appears only while that status is 1.
        if ("全部暂停".equals(text)) {
            downnode_allstart.setText("全部暂停");
        } else {
            int downLoadStatus = getDownLoadStatus(downCourseInfo);
            LogUtils.e("updateAllStart", downLoadStatus + "");
            if (downLoadStatus == 1) {
                downnode_allstart.setText("全部暂停");
            } else {
                downnode_allstart.setText("全部开始");
            }
        }
    }

    public void hideAllStartLayout() {
        // The button is hidden once DownFinishCourseDao reports the course as finished, and shown
        // again otherwise.
        boolean finishCourse = downFinishCourseDao.findFinishCourse(downCourseInfo.getCourseId());
        if (finishCourse) {
            downnode_allstart.setVisibility(View.GONE);
        }else {
            downnode_allstart.setVisibility(View.VISIBLE);
        }
    }

    // 根据课程的Type字段判断,调用不同的方法(Type为Mp4的 判断该文件在Map集合里的Status字段即可, Type为JYAicc的
    // 需判断该课程下全部文件 )
    private int getDownLoadStatus(CourseInfo downCourseInfo) {
        // Mp4 returns the state of the downMap entry keyed by the course name repeated twice.
        // JYAicc walks the files in order and returns 0 at the first missing entry and 1 at the
        // first state 1 or 3, so an earlier missing entry wins. For example, states 4,4,4 give a
        // count of 12 = 4×3, so the result is 4, while states 4,4,2 give 8, so the result is 0. An
        // empty list, and any other type, give 0.
        String type = downCourseInfo.getCourseType();
        if ("Mp4".equals(type)) {
            DownFileInfo downFileInfo = MyApplication.downMap.get(
                    downCourseInfo.getCourseName()+downCourseInfo.getCourseName());
            return downFileInfo.getState();
        } else if ("JYAicc".equals(type)) {

            int count = 0;// 已完成文件的累计值(每个计4)
            for (int i = 0; i < downList.size(); i++) {
                DownFileInfo downLoadFileInfo = downList.get(i);
                DownFileInfo downFileInfo = MyApplication.downMap.get(downLoadFileInfo
                        .getCourseName()+downLoadFileInfo.getDownName());
                if (downFileInfo == null) {
                    return 0;
                }
                int downFileInfoStatus = downFileInfo.getState();
                if (downFileInfoStatus==1 || downFileInfoStatus==3) {
                    return 1;
                }
                if (downFileInfoStatus==4) {
                    count += 4;
                }
            }
            if (count == 0) {
                return 0;
            } else if (count == 4 * downList.size()) {
                return 4;
            }
        }
        return 0;
    }

}
