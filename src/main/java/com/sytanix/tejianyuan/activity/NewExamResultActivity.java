/*
 * Displays the result of one exam attempt. It reads examId and detailId from the launching intent
 * and posts them with the user's sign. From the returned Data object it fills the header texts and
 * builds a MyExamResultAdapter for the question list. initView runs before the request because the
 * response callback writes to those views.
 */
package com.sytanix.tejianyuan.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.adapter.MyExamResultAdapter;
import com.sytanix.tejianyuan.bean.NewExamResultInfo;
import com.sytanix.tejianyuan.bean.User;
import com.sytanix.tejianyuan.utils.DialogShowUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 考试成绩详情
 */

public class NewExamResultActivity extends Activity {

    private TextView tvExamName, tvExamType, tvExamScore, tvExamCount;
    private ListView resultListView;
    private MyExamResultAdapter adapter;
    /**
     * Default to empty strings, but are overwritten in onCreate by the intent extras, which are
     * null when an extra is absent.
     */
    String examId="", detailId="";
    Handler handler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_exam_result);
        initView();

        detailId = getIntent().getStringExtra("detailId");
        examId = getIntent().getStringExtra("examId");

        getExamResultList();
    }

    private void initView() {
        tvExamName = (TextView) findViewById(R.id.tv_result_exam_name);
        tvExamType = (TextView) findViewById(R.id.tv_result_exam_type);
        tvExamScore = (TextView) findViewById(R.id.tv_result_exam_score);
        tvExamCount = (TextView) findViewById(R.id.tv_result_count);

        resultListView = (ListView) findViewById(R.id.lv_exam_result_list);
    }

    /**
     * The public signature with a View parameter is the form that an android:onClick attribute in
     * a layout can call.
     */
    public void back(View view) {
        onBackPressed();
    }

    private void getExamResultList() {
        Map<String, String> params = new HashMap<>();
        Map<String, String> header = new HashMap<String, String>();
        header.put("ASPXAUTH", User.getInstance().getSign());
        params.put("examId", examId);
        params.put("detailId", detailId);
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl("https://learning.example/api/mobile/GetUserExamDetail")
                .addHeads(header).addParams(params)
                .build(), new Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {

            }

            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                JSONObject jsonObject = new JSONObject(info.getRetDetail());
                // A Type of "401" opens the logout dialog and nothing on the screen is filled in.
                if ("401".equals(jsonObject.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(NewExamResultActivity.this);
                    return;
                }
                JSONObject data = jsonObject.getJSONObject("Data");
                Gson gson = new Gson();
                final NewExamResultInfo resultInfo = gson.fromJson(data.toString(), NewExamResultInfo.class);
                // If Gson yields no object, the screen stays blank.
                if (resultInfo == null) {
                    return;
                }

                tvExamName.setText("考试名称：" + resultInfo.getExamName());
                tvExamType.setText("考试类型：" + resultInfo.getExamTypeName());
                // E.g. 20 questions, 100 points, 18 right and a score of 90 produce "题目
                // (共20题；共100分；答对18题，得分90分；）".
                tvExamCount.setText("题目 (共" + resultInfo.getTotalCount() + "题" + "；共" + resultInfo.getTotalScore() + "分；答对" + resultInfo.getRightCount() + "题，得分" + resultInfo.getUserScore() + "分；）");
                String txt = "总分：" + resultInfo.getTotalScore() + "；合格：" + resultInfo.getPassScore() + "；您的得分：" + resultInfo.getUserScore();
                SpannableStringBuilder builder = new SpannableStringBuilder(txt);
                ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                // The span starts right after the five-character label "您的得分：", so only the user's
                // score is red, e.g. "90" in "总分：100；合格：60；您的得分：90".
                builder.setSpan(redSpan, txt.indexOf("您的得分：") + 5, txt.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvExamScore.setText(builder);

                // The handler is bound to the Looper of the thread running this callback, and
                // posting to it runs the adapter setup as a later message on that Looper.
                handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter = new MyExamResultAdapter(resultInfo, NewExamResultActivity.this);
                        resultListView.setAdapter(adapter);
                    }
                });
            }
        });
    }
}
