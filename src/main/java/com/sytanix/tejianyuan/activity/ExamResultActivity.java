/*
 * Shows the outcome of a finished exam and lets the user either retake it or go back. onCreate
 * registers the activity in MyApplication.activityList, which onDestroy undoes. It then binds the
 * views, fills them from the intent extras and wires the two buttons, in that order, because
 * loadDats writes into views that initViews looks up. Retaking opens ExamContentActivity with the
 * same exam info and index. Going back posts an ExamResult event on the default EventBus and then
 * finishes.
 */
package com.sytanix.tejianyuan.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jylib.base.BaseActivity;
import com.sytanix.tejianyuan.MyApplication;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.bean.ExamListInfo;
import com.sytanix.tejianyuan.bean.ExamResultInfo;
import com.sytanix.tejianyuan.event.ExamResult;
import com.sytanix.tejianyuan.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import exam.ExamContentActivity;

public class ExamResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_result);
        MyApplication.activityList.add(this);
        initViews();
        // Must follow initViews, since every text and image it sets belongs to a view found there.
        loadDats();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.activityList.remove(this);
    }

    ImageView statusIv;
    TextView statusTv, resultScoreTv, useTimeTv;
    TextView totalNumTv, rightNumTv, errorNumTv;
    RelativeLayout returnExamRat, examBackRat;

    ExamListInfo examListInfo;
    ExamResultInfo resultInfo;
    AlertDialog showDlg;

    /**
     * Taken from the "index" extra and handed on unchanged, both to ExamContentActivity on a
     * retake and to the ExamResult event.
     */
    int index;

    /**
     * Reads the three extras. Without a result extra the views keep their layout defaults. The
     * wrong count is derived rather than read: 10 total and 7 right show 3.
     */
    public void loadDats() {
        resultInfo = (ExamResultInfo) getIntent().getSerializableExtra("EXAM_RESULT");
        examListInfo = (ExamListInfo) getIntent().getSerializableExtra("examinfo");
        index = getIntent().getIntExtra("index",0);
        if (resultInfo != null) {
            resultScoreTv.setText("您的得分:  " + resultInfo.getScore() + "分");
            totalNumTv.setText(resultInfo.getTotalCount() + "道");
            rightNumTv.setText(resultInfo.getRightCount() + "道");
            errorNumTv.setText((resultInfo.getTotalCount() - resultInfo.getRightCount()) + "道");
            if (resultInfo.isPassFlag()) {
                statusTv.setText("恭喜您!");
                statusIv.setImageResource(R.mipmap.pass);
            } else {
                statusTv.setText("很遗憾!");
                statusIv.setImageResource(R.mipmap.nopass);
            }
        }
    }

    public void initViews() {
        statusIv = (ImageView) findViewById(R.id.statusIv);
        statusTv = (TextView) findViewById(R.id.statusTv);
        resultScoreTv = (TextView) findViewById(R.id.resultScoreTv);
        useTimeTv = (TextView) findViewById(R.id.useTimeTv);
        totalNumTv = (TextView) findViewById(R.id.totalNumTv);
        rightNumTv = (TextView) findViewById(R.id.rightNumTv);
        errorNumTv = (TextView) findViewById(R.id.errorNumTv);
        examBackRat = (RelativeLayout) findViewById(R.id.examBackRat);
        returnExamRat = (RelativeLayout) findViewById(R.id.returnExamRat);
    }

    public void initListener() {
        returnExamRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both counts arrive as numeric strings, are parsed as doubles and truncated after
                // subtracting. A limit of "3" with "1" attempt used gives 2.
                int times = (int) (Double.parseDouble(examListInfo.getTriesLimit()) - Double.parseDouble(examListInfo.getLattemptNumber()));
                if (times == 0) {
                    ToastUtil.showToast("考试次数已用完");
                } else {
                    // The message shows one fewer than times, counting the retake about to start.
                    // With 2 left it reads 1.
                    showDialog("考试提醒", "当前考试剩余" + (times - 1) + "次考试机会，是否继续考试？",examListInfo);
                }
            }
        });

        examBackRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outcome is reported only when there is a result extra, as loadDats shows it
                // only then. The event carries the "index" extra, which is 0 when absent.
                if (resultInfo != null) {
                    EventBus.getDefault().post(new ExamResult(index,examListInfo.getExamId(),resultInfo.isPassFlag(),resultInfo.getScore(),examListInfo.getLattemptNumber()));
                }
                finish();
            }
        });
    }

    /**
     * The examListInfo parameter and the local showDlg hide the fields of the same names, so the
     * showDlg field is not touched here.
     */
    public void showDialog(String title, String strMsg,final ExamListInfo examListInfo) {
        final AlertDialog showDlg = new android.app.AlertDialog.Builder(this).create();
        showDlg.setCanceledOnTouchOutside(true);
        // The custom layout is set on the window only after show(), once the dialog has built its
        // default content, which it then replaces.
        showDlg.show();
        Window win = showDlg.getWindow();
        win.setContentView(R.layout.dialog_exitapp);
        TextView tv = (TextView) win.findViewById(R.id.dialog_content);
        tv.setText(strMsg);
        Button cancel = (Button) win.findViewById(R.id.btn_cancel);
        Button confim = (Button) win.findViewById(R.id.btn_confim);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDlg.dismiss();
            }
        });

        confim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showDlg.dismiss();
                Intent intent = new Intent(ExamResultActivity.this, ExamContentActivity.class);
                intent.putExtra("examinfo", examListInfo);
                intent.putExtra("index", index);
                startActivity(intent);
                // Finishing keeps this result screen off the back stack once the retake has
                // started.
                ExamResultActivity.this.finish();
            }
        });
    }
}
