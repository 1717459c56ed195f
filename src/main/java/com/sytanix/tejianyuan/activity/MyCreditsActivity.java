/*
 * Shows the signed-in user's study-hour summary: name, group, post, course, declared, total and
 * training credits, and rank. The refresh spinner is switched on in initView and acts as the
 * loading indicator. initData asks UserInfoPresenter for the user info, with this activity as the
 * callback. responseUserInfo stops the spinner and fills the text views.
 */
package com.sytanix.tejianyuan.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jylib.base.BaseActivity;
import com.sytanix.tejianyuan.ChnnelCallBack;
import com.sytanix.tejianyuan.MyApplication;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.bean.UserInfoBean;
import com.sytanix.tejianyuan.present.UserInfoPresenter;

public class MyCreditsActivity extends BaseActivity implements ChnnelCallBack.UserInfoInterface{
    private RelativeLayout backRat;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView titie;
    private TextView  Username_mycredits,Company_mycredits,post_mycredits,course_mycredits,
            send_mycredits,All_mycredits,Train_mycredits,rank_mycredits;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycredits);
        // Registers this screen in the application-wide activity list, removed again in onDestroy.
        MyApplication.activityList.add(this);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.activityList.remove(this);
    }

    private void initView(){
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.message_swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(Color.RED);
        swipeRefreshLayout.setRefreshing(true);
        backRat=(RelativeLayout)findViewById(R.id.icon_back);
        titie = (TextView) findViewById(R.id.titie);
        // Sets the title text to "我的学时".
        titie.setText("我的学时");

        Username_mycredits = (TextView) findViewById(R.id.Username_mycredits);
        Company_mycredits = (TextView) findViewById(R.id.Company_mycredits);
        post_mycredits = (TextView) findViewById(R.id.post_mycredits);
        course_mycredits = (TextView) findViewById(R.id.course_mycredits);
        send_mycredits = (TextView) findViewById(R.id.send_mycredits);
        All_mycredits = (TextView) findViewById(R.id.all_mycredits);
        Train_mycredits = (TextView) findViewById(R.id.train_mycredits);
        rank_mycredits = (TextView) findViewById(R.id.rank_mycredits);

        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    private void initData(){
        // The activity is both the context and the UserInfoInterface that receives the result in
        // responseUserInfo.
        UserInfoPresenter userInfoPresenter = new UserInfoPresenter(this, this);
        userInfoPresenter.GetUserInfo();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Re-enables the swipe layout each time the screen starts; responseUserInfo disables it
        // once data arrives.
        swipeRefreshLayout.setEnabled(true);
    }
    @Override
    public void responseUserInfo(UserInfoBean infoBean) {
        // Disabling and stopping the spinner happens before the null check, so it also ends when
        // no info arrives; the text views then keep their layout contents.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setRefreshing(false);
        if(infoBean!=null){
            Username_mycredits.setText(infoBean.getUsername());
            Company_mycredits.setText(infoBean.getGroupName());
            post_mycredits.setText(infoBean.getUserZW());
            // A credit string without a decimal point gets ".0" appended, so "12" is shown as
            // "12.0" and "12.5" is shown as given.
            if (infoBean.getCourseCredit().contains(".")){
                course_mycredits.setText(infoBean.getCourseCredit());
            }else {
                course_mycredits.setText(infoBean.getCourseCredit()+".0");
            }


            if (infoBean.getDeclareCredit().contains(".")){
                send_mycredits.setText(infoBean.getDeclareCredit());
            }else {
                send_mycredits.setText(infoBean.getDeclareCredit()+".0");
            }

            if (infoBean.getTotalCredit().contains(".")){
                All_mycredits.setText(infoBean.getTotalCredit());
            }else {
                // The total is trimmed before ".0" is appended, so " 30 " becomes "30.0".
                All_mycredits.setText(infoBean.getTotalCredit().trim()+".0");
            }

            // Concatenating with "" converts the training credit to text without adding a decimal
            // part.
            Train_mycredits.setText(infoBean.getTrainningCredit() + "");
            if (infoBean.getTotalCredit().contains(".")){
                rank_mycredits.setText(infoBean.getScoreRank());
            }else {
                rank_mycredits.setText(infoBean.getScoreRank());
            }

        }
    }
}
