/*
 * Shows a list of items to review for one of two categories, lets the user set a result on each
 * item through the adapter, and submits those results. The two tab buttons set requestType to "1"
 * or "2", show the refresh spinner and call getRoll, which posts that value and builds a new
 * ReviewTitleAdapter from the reply's Data. setVote reads the results back from the current
 * mAdapter, so it depends on an earlier successful getRoll. After a successful submit it reloads
 * the same category. Each callback turns the spinner off first, and a Type of 401 shows the
 * login-out dialog.
 */
package com.sytanix.tejianyuan.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.adapter.ReviewTitleAdapter;
import com.sytanix.tejianyuan.bean.ReviewTitleInfo;
import com.sytanix.tejianyuan.bean.SetReviewInfo;
import com.sytanix.tejianyuan.bean.User;
import com.sytanix.tejianyuan.utils.DialogShowUtils;
import com.sytanix.tejianyuan.utils.LogUtils;
import com.sytanix.tejianyuan.utils.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
审议题目界面
 */
public class ReviewTitleActivity extends BaseActivity {
    private ListView mReviewListView;
    private ImageView backImg;
    private Button btn_engineer, btn_senior_engineer;
    private Button enter;
    private ReviewTitleAdapter mAdapter;
    private ArrayList<ReviewTitleInfo> mDatas;
    private SwipeRefreshLayout review_infoSrlt;
    /**
     * Holds the selected tab: "1" after btn_engineer, "2" after btn_senior_engineer. setVote
     * reuses it to reload the category the user is viewing.
     */
    private String requestType = "1";
    private ImageView emptyImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_title);
        review_infoSrlt = (SwipeRefreshLayout) findViewById(R.id.review_infoSrlt);
        // 设置下拉刷新进度条的颜色
        review_infoSrlt.setColorSchemeColors(Color.RED);

        enter = (Button) findViewById(R.id.btn_enter);

        btn_engineer = (Button) findViewById(R.id.btn_engineer);
        // btn_engineer starts out selected to match the initial requestType "1" and the
        // getRoll("1") call at the end of onCreate.
        btn_engineer.setSelected(true);
        btn_senior_engineer = (Button) findViewById(R.id.btn_senior_engineer);
        emptyImg = (ImageView) findViewById(R.id.emptyImg);

        backImg = (ImageView) findViewById(R.id.download_back);
        mReviewListView = (ListView) findViewById(R.id.lv_review);
        // emptyImg is shown in place of the list while it has no adapter or no rows.
        mReviewListView.setEmptyView(emptyImg);
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVote();
            }
        });
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btn_engineer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setRefreshing is posted to the view's queue so it runs after the current layout
                // pass, where the spinner can actually be drawn.
                review_infoSrlt.post(new Runnable() {
                    @Override
                    public void run() {
                        review_infoSrlt.setRefreshing(true);
                    }
                });
                requestType = "1";
                btn_engineer.setSelected(true);
                btn_senior_engineer.setSelected(false);
                getRoll(requestType);
            }
        });
        btn_senior_engineer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                review_infoSrlt.post(new Runnable() {
                    @Override
                    public void run() {
                        review_infoSrlt.setRefreshing(true);
                    }
                });
                requestType = "2";
                btn_engineer.setSelected(false);
                btn_senior_engineer.setSelected(true);
                getRoll(requestType);
            }
        });
        // The spinner is started the same way for the first load, and the getRoll callbacks stop
        // it.
        review_infoSrlt.post(new Runnable() {
            @Override
            public void run() {
                review_infoSrlt.setRefreshing(true);
            }
        });
        getRoll("1");
    }

    public void setVote() {// 上传本地数据，前提将数据转换成json格式的数据才可
        ArrayList<SetReviewInfo> list = new ArrayList<>();
        JSONArray datas = null;
        try {
            Gson gson = new Gson();
            List<ReviewTitleInfo.ListBean> listBeanList = mAdapter.getReviewInfo().getList();
            for (ReviewTitleInfo.ListBean listBean : listBeanList) {
                // A result of 0 is treated as not rated and is left out. For example, items with
                // results 0, 1 and 2 produce two entries.
                if (listBean.getResult() != 0) {
                    SetReviewInfo setReviewInfo = new SetReviewInfo();
                    // Both the declaration id and the result are sent as strings.
                    setReviewInfo.setDeclarationId(String.valueOf(listBean.getDeclarationId()));
                    setReviewInfo.setType(String.valueOf(listBean.getResult()));
                    list.add(setReviewInfo);
                }
            }
            // datas stays null when nothing was rated, and the check further down then stops with
            // the empty-submission toast instead of sending a request.
            if (list.size() > 0) {
                String json = gson.toJson(list);
                datas = new JSONArray(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast("解析数据错误");
            return;
        }

        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());

        if (datas == null) {
            ToastUtil.showToast("提交数据为空");
            return;
        }
        OkHttpUtil.Builder()
                .build(this)
                .doPostAsync(
                        HttpInfo.Builder()
                                .setUrl("https://el.example/api/AppDeclare/SetVote")
                                .addHeads(heads)
                                .addParamJson(datas.toString())
                                .build(),
                        new Callback() {
                            @Override
                            public void onSuccess(HttpInfo info) throws Exception {
                                if (review_infoSrlt.isRefreshing()) {
                                    review_infoSrlt.setRefreshing(false);
                                }
                                JSONObject jsonObject = new JSONObject(info.getRetDetail());
                                String type = jsonObject.optString("Type");
                                if ("401".equals(type)) {
                                    DialogShowUtils.showLoginOutDialog(ReviewTitleActivity.this);
                                    return;
                                }
                                // Type is compared as "1" regardless of case. Replies with other
                                // types, apart from 401, produce no message.
                                if (jsonObject.optString("Type").equalsIgnoreCase("1")) {
                                    ToastUtil.showToast("提交成功" + jsonObject.optString("Message"));
                                    // Reloading the current category builds a new adapter from the
                                    // server's data, which replaces the results the user just set.
                                    getRoll(requestType);
                                }
                            }

                            @Override
                            public void onFailure(HttpInfo info) throws IOException {
                                if (review_infoSrlt.isRefreshing()) {
                                    review_infoSrlt.setRefreshing(false);
                                }
                                ToastUtil.showToast("解析失败：" + info.getRetDetail());
                            }
                        });
    }


    //获取评审列表
    public void getRoll(String declarationName) {
        Map<String, String> params = new HashMap<>();
        // The category value from requestType is sent under the declarationName key.
        params.put("declarationName", declarationName);
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());
        OkHttpUtil.Builder()
                .build(this)
                .doPostAsync(
                        HttpInfo.Builder()
                                .setUrl("https://el.example/api/AppDeclare/GetVoteList")
                                .addHeads(heads)
                                .addParams(params)
                                .build(),
                        new Callback() {
                            @Override
                            public void onSuccess(HttpInfo info) throws Exception {
                                if (review_infoSrlt.isRefreshing()) {
                                    review_infoSrlt.setRefreshing(false);
                                }
                                JSONObject jsonObject = new JSONObject(info.getRetDetail());
                                String type = jsonObject.optString("Type");
                                if ("401".equals(type)) {
                                    DialogShowUtils.showLoginOutDialog(ReviewTitleActivity.this);
                                    return;
                                }

                                // IsSuccess is read as text, so a JSON boolean true matches
                                // "true". Anything else shows the server's Message.
                                if (jsonObject.optString("IsSuccess").equals("true")) {
                                    Gson gson = new Gson();
                                    mDatas = new ArrayList<>();
                                    JSONObject jobject = jsonObject.getJSONObject("Data");
                                    ReviewTitleInfo reviewTitleInfo = gson.fromJson(jobject.toString(), ReviewTitleInfo.class);
                                    if (reviewTitleInfo != null) {// 非空判断，清除可能出现的空指针问题
                                        // Each successful load replaces the adapter, and setVote
                                        // reads its results from this latest adapter.
                                        mAdapter = new ReviewTitleAdapter(reviewTitleInfo, ReviewTitleActivity.this);
                                        mReviewListView.setAdapter(mAdapter);
                                    }
                                } else {
                                    ToastUtil.showToast(jsonObject.optString("Message"));
                                }
                            }

                            @Override
                            public void onFailure(HttpInfo info) throws IOException {
                                if (review_infoSrlt.isRefreshing()) {
                                    review_infoSrlt.setRefreshing(false);
                                }
                                // The raw failure detail is both logged and shown to the user.
                                LogUtils.e("getRoll", info.getRetDetail());
                                ToastUtil.showToast("解析失败：" + info.getRetDetail());
                            }
                        });
    }
}
