/*
 * Loads the first page of special-study courses, up to 10 rows, and shows them in a ListView, with
 * a back button that behaves like the system back key. One POST request is sent from onCreate, and
 * the response is parsed with Gson into a new adapter.
 */
package com.sytanix.tejianyuan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.adapter.SpecialCourseAdapter;
import com.sytanix.tejianyuan.bean.SpecialCourseInfo;
import com.sytanix.tejianyuan.bean.User;
import com.sytanix.tejianyuan.utils.DialogShowUtils;
import com.sytanix.tejianyuan.utils.LogUtils;
import com.sytanix.tejianyuan.utils.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialCourseActivity extends BaseActivity {
    private ListView mCourseListView;
    private ArrayList<SpecialCourseInfo> courseList;
    private SpecialCourseAdapter mAdapter;
    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_course);
        mCourseListView = (ListView)findViewById(R.id.special_course_list);
        back = (ImageView)findViewById(R.id.download_back);
        getSpecialCourse();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    public void getSpecialCourse() {
        Map<String,String> parms = new HashMap<>();
        parms.put("Page", "1");
        parms.put("Rows", "10");
        Map<String,String> heads = new HashMap<>();
        heads.put("ASPXAUTH", ""+ User.getInstance().getSign());
        OkHttpUtil.Builder()
                .build(this)
                .doPostAsync(HttpInfo.Builder()
                        .setUrl("https://el.example/api/mobile/StudySpecial")
                        .addHeads(heads)
                        .addParams(parms)
                        .build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        LogUtils.e("getRoll",info.getRetDetail());
                        JSONObject jsonObject = new JSONObject(info.getRetDetail());
                      // Type "401" opens the logged-out dialog and stops before any message or
                      // list handling.
                      String type =  jsonObject.optString("Type");
                        if("401".equals(type)){
                            DialogShowUtils.showLoginOutDialog(SpecialCourseActivity.this);
                            return ;
                        }

                        // Any non-empty server Message is shown as a toast, whether or not the
                        // request succeeded.
                        String message = jsonObject.optString("Message");
                        if (!TextUtils.isEmpty(message)){
                            ToastUtil.showToast(jsonObject.optString("Message"));
                        }

                        Gson gson = new Gson();
                        // The list is rebuilt on every response, but it reaches the screen only
                        // when IsSuccess is "true".
                        courseList = new ArrayList<>();
                        // IsSuccess is compared as a string; a missing key gives "" and leaves the
                        // ListView unchanged.
                        if(jsonObject.optString("IsSuccess").equals("true")){
                            JSONArray jsonArray = jsonObject.getJSONArray("Data");
                            for(int i = 0;i<jsonArray.length();i++){
                                SpecialCourseInfo specialCourseInfo = gson.fromJson(jsonArray.get(i).toString(),SpecialCourseInfo.class);
                                courseList.add(specialCourseInfo);
                            }
                            // A new adapter is created for each successful response rather than
                            // updating an existing one.
                            mAdapter = new SpecialCourseAdapter(courseList,SpecialCourseActivity.this);
                            mCourseListView.setAdapter(mAdapter);
                        }

                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        // A request failure is shown with the response detail after a fixed
                        // prefix.
                        ToastUtil.showToast("解析失败:"+info.getRetDetail());
                    }

                });
    }

}
