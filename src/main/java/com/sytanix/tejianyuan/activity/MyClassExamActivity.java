/*
 * Reuses the exam list screen for a training class. It retitles the screen, hides search, points
 * listUrl at the class exam list and adds TrainingId, and its openExam opens ExamContentActivity
 * with the whole item and its position.
 */
package com.sytanix.tejianyuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.UrlConfigs;

import exam.ExamContentActivity;

/**
 * 培训班的考试（作业）：MyExamActivity 的列表，取班级的考试，点击进入考试
 */
public class MyClassExamActivity extends MyExamActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.myexam_titleTv)).setText("班级考试");
        findViewById(R.id.myexam_searchRat).setVisibility(View.GONE);
        // These changes take effect because the base class first loads in onResume, which runs
        // after onCreate returns.
        listUrl = UrlConfigs.GET_CLASS_EXAM_LIST;
        params.put("TrainingId", String.valueOf(getIntent().getExtras().get("training")));
    }

    @Override
    void openExam(int position) {
        Intent intent = new Intent(this, ExamContentActivity.class);
        intent.putExtra("examinfo", examList.get(position));
        intent.putExtra("index", position);
        startActivity(intent);
    }
}
