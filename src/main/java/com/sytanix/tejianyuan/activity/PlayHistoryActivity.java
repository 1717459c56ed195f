/*
 * Lists the user's course learning history and reopens a course on tap. Each onResume posts one
 * request for the first page of up to 100 records, sending the user's sign in an ASPXAUTH header.
 * The reply's Data.List replaces courseList, and the inner BaseAdapter, which reads the courseList
 * field on every call, is told to redraw. A reply whose Type is "401" shows the logged-out dialog
 * instead. Taps send h5 courses to PlayH5Activity and Mp4 or JYAicc courses to PlayVideoActivity.
 */
package com.sytanix.tejianyuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.UrlConfigs;
import com.sytanix.tejianyuan.bean.CourseInfo;
import com.sytanix.tejianyuan.bean.User;
import com.sytanix.tejianyuan.utils.DialogShowUtils;
import com.sytanix.tejianyuan.utils.LogUtils;
import com.sytanix.tejianyuan.utils.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 学习记录：点击继续学习
 */
public class PlayHistoryActivity extends BaseActivity {
    ListView listView;
    TextView emptyTv;
    /**
     * Starts empty so the adapter, attached in onCreate, has a list to count before the first
     * reply arrives; each successful reply swaps in a new list object.
     */
    List<CourseInfo> courseList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playhistory);
        listView = (ListView) findViewById(R.id.history_lv);
        emptyTv = (TextView) findViewById(R.id.history_emptyTv);
        findViewById(R.id.history_backRat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CourseInfo courseInfo = courseList.get(position);
                String courseType = courseInfo.getCourseType();
                // Only these three course types open a screen; a tap on a row of any other type
                // does nothing.
                if ("h5".equals(courseType)) {
                    Intent intent = new Intent(PlayHistoryActivity.this, PlayH5Activity.class);
                    // An online URL containing "http" is used as is; otherwise it is taken as a
                    // path and appended to a fixed base address, so "course/12.html" becomes that
                    // base followed by course/12.html.
                    intent.putExtra("url", courseInfo.getOnlineUrl().contains("http") ? courseInfo.getOnlineUrl() : "https://learning.example/" + courseInfo.getOnlineUrl());
                    intent.putExtra("CourseId", courseInfo.getCourseId());
                    startActivity(intent);
                } else if ("Mp4".equals(courseType) || "JYAicc".equals(courseType)) {
                    Intent intent = new Intent(PlayHistoryActivity.this, PlayVideoActivity.class);
                    intent.putExtra("CourseId", courseInfo.getCourseId());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume, not only in onCreate, refreshes the progress shown after the
        // user returns from a course.
        getHistoryCourse();
    }

    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return courseList.size();
        }

        @Override
        public Object getItem(int position) {
            return courseList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows use the platform two-line item, with the course name in text1 and the
                // progress and teacher in text2; a recycled convertView is reused without
                // inflating again.
                convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            CourseInfo course = courseList.get(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(course.getCourseName());
            ((TextView) convertView.findViewById(android.R.id.text2)).setText("进度：" + course.getBrowseScore() + "  " + course.getTeacherName());
            return convertView;
        }
    };

    public void getHistoryCourse() {
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        params.put("Rows", "100");
        // The page parameter is fixed at 1, so records past the first 100 are never fetched.
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl(UrlConfigs.GET_HISTORY_COURSE).addHeads(heads).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                LogUtils.e("getHistoryCourse", info.getRetDetail());
                JSONObject json = new JSONObject(info.getRetDetail());
                // A missing Type gives no match, so only an explicit "401" leads to the dialog,
                // and the list then keeps its old contents.
                if ("401".equals(json.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(PlayHistoryActivity.this);
                    return;
                }
                courseList = JsonUitl.stringToList(json.getJSONObject("Data").getJSONArray("List").toString(), CourseInfo.class);
                adapter.notifyDataSetChanged();
                // The empty hint shows exactly when the new list has no rows.
                emptyTv.setVisibility(courseList.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // A failed request only shows its detail as a toast; the list keeps its previous
                // contents.
                ToastUtil.showToast(info.getRetDetail());
            }
        });
    }
}
