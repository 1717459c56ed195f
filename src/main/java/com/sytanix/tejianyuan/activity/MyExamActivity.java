/*
 * Lists the user's exams and opens one on tap. onCreate sets up the list and default request
 * params, and onResume calls getExamList, which posts params to listUrl with the ASPXAUTH sign
 * header and replaces examList with Data.List parsed into ExamListInfo objects. listUrl, params,
 * examList and openExam are package-visible, so MyClassExamActivity can change the endpoint, add
 * params and open a different screen while reusing this flow. The search view opens SearchActivity
 * with the exam type.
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
import com.sytanix.tejianyuan.bean.ExamListInfo;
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
 * 我的考试：点击进入考试
 */
public class MyExamActivity extends BaseActivity {
    ListView listView;
    TextView emptyTv;
    /**
     * Replaced wholesale by each successful reply; the adapter and openExam both index into it, so
     * positions match the last loaded list.
     */
    List<ExamListInfo> examList = new ArrayList<>();
    String listUrl = UrlConfigs.GET_EXAM_LIST;
    /**
     * Built in onCreate and reused for every request; a subclass may add keys after super.onCreate
     * because nothing is sent until onResume.
     */
    Map<String, String> params = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myexam);
        listView = (ListView) findViewById(R.id.myexam_lv);
        emptyTv = (TextView) findViewById(R.id.myexam_emptyTv);
        findViewById(R.id.myexam_backRat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.myexam_searchRat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyExamActivity.this, SearchActivity.class).putExtra("SRARCH_TYPE", "exam"));
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openExam(position);
            }
        });
        params.put("Keyword", "");
        params.put("page", "1");
        // One request for page 1 with up to 100 items; no further pages are fetched.
        params.put("pageCount", "100");
    }

    /**
     * The default opener passes only the exam id, as a string. The position is the tapped row,
     * which equals the examList index because getItemId returns the position.
     */
    void openExam(int position) {
        Intent intent = new Intent(this, NewExamContentActivity.class);
        intent.putExtra("ExamId", examList.get(position).getExamId() + "");
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume covers both the first display after onCreate and a refresh
        // when the user comes back from an exam or from search.
        getExamList();
    }

    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return examList.size();
        }

        @Override
        public Object getItem(int position) {
            return examList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            ExamListInfo exam = examList.get(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(exam.getExamTitle());
            ((TextView) convertView.findViewById(android.R.id.text2)).setText("及格分：" + exam.getPassingScore() + "  最高分：" + exam.getHighScore() + "\n" + exam.getStartTime() + " 至 " + exam.getEndTime());
            return convertView;
        }
    };

    public void getExamList() {
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl(listUrl).addHeads(heads).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                LogUtils.e("getExamList", info.getRetDetail());
                JSONObject json = new JSONObject(info.getRetDetail());
                // A 401 opens the logout dialog and leaves the previous list shown.
                if ("401".equals(json.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(MyExamActivity.this);
                    return;
                }
                // Data.List is serialised back to text and parsed by JsonUitl into typed objects;
                // the adapter is notified after the field is swapped so it reads the new list.
                examList = JsonUitl.stringToList(json.getJSONObject("Data").getJSONArray("List").toString(), ExamListInfo.class);
                adapter.notifyDataSetChanged();
                emptyTv.setVisibility(examList.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                ToastUtil.showToast(info.getRetDetail());
            }
        });
    }
}
