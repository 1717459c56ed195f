/*
 * Shows notices ten per page, with pull-to-refresh and load-more on scroll. Both paths call
 * getNoticeList with a page number: page 1 goes to the adapter's AddHeaderItem, later pages to
 * AddFooterItem, and currentPage records the last page that loaded. The adapter's load status is
 * set to PULLUP_LOAD_MORE while more is loading and back to NO_LOAD_MORE when any reply arrives,
 * and both callbacks stop the refresh spinner. The search view opens SearchActivity with the
 * notice type.
 */
package com.sytanix.tejianyuan.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.UrlConfigs;
import com.sytanix.tejianyuan.adapter.NoticeItemAdapter;
import com.sytanix.tejianyuan.bean.Notice;
import com.sytanix.tejianyuan.bean.User;
import com.sytanix.tejianyuan.utils.DialogShowUtils;
import com.sytanix.tejianyuan.utils.LogUtils;
import com.sytanix.tejianyuan.utils.ToastUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 通知公告列表：下拉刷新、上拉加载，点击由 NoticeItemAdapter 打开公告详情
 */
public class NoticeListActivity extends BaseActivity {
    SwipeRefreshLayout noticeSrlt;
    RecyclerView noticeRv;
    TextView emptyTv;
    NoticeItemAdapter noticeItemAdapter;
    LinearLayoutManager layoutManager;
    /**
     * Only advanced on a successful reply, so a failed load-more asks for the same next page the
     * next time.
     */
    int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noticelist);
        noticeSrlt = (SwipeRefreshLayout) findViewById(R.id.notice_srlt);
        noticeRv = (RecyclerView) findViewById(R.id.notice_rv);
        emptyTv = (TextView) findViewById(R.id.notice_emptyTv);
        findViewById(R.id.notice_backRat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.notice_searchRat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NoticeListActivity.this, SearchActivity.class).putExtra("SRARCH_TYPE", "notice"));
            }
        });
        noticeSrlt.setColorSchemeColors(Color.RED);
        layoutManager = new LinearLayoutManager(this);
        noticeRv.setLayoutManager(layoutManager);
        noticeItemAdapter = new NoticeItemAdapter(this);
        // The load status starts idle, before the first request.
        noticeItemAdapter.changeMoreStatus(NoticeItemAdapter.NO_LOAD_MORE);
        noticeRv.setAdapter(noticeItemAdapter);
        noticeSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getNoticeList(1);
            }
        });
        noticeRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Loads more only when scrolling has stopped, no refresh is running, and the last
                // visible row is the adapter's last item. For example, 10 notices plus one extra
                // adapter row give a count of 11, so last position 10 plus 1 equals 11 and page
                // currentPage + 1 is requested.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !noticeSrlt.isRefreshing()
                        && layoutManager.findLastVisibleItemPosition() + 1 == noticeItemAdapter.getItemCount()) {
                    noticeItemAdapter.changeMoreStatus(NoticeItemAdapter.PULLUP_LOAD_MORE);
                    getNoticeList(currentPage + 1);
                }
            }
        });
        // Shows the spinner for the first load; setting it directly does not fire onRefresh, so
        // the load is started explicitly on the next line.
        noticeSrlt.setRefreshing(true);
        getNoticeList(1);
    }

    /**
     * page is final because the callback stores it in currentPage and uses it to choose between
     * the header and footer insert.
     */
    public void getNoticeList(final int page) {
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");
        Map<String, String> params = new HashMap<>();
        params.put("Keyword", "");
        params.put("page", page + "");
        params.put("Rows", "10");
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl(UrlConfigs.GET_NOTICE_LIST).addHeads(heads).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                noticeSrlt.setRefreshing(false);
                LogUtils.e("getNoticeList", info.getRetDetail());
                JSONObject json = new JSONObject(info.getRetDetail());
                if ("401".equals(json.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(NoticeListActivity.this);
                    return;
                }
                List<Notice> list = JsonUitl.stringToList(json.getJSONObject("Data").getJSONArray("List").toString(), Notice.class);
                currentPage = page;
                if (page == 1) {
                    noticeItemAdapter.AddHeaderItem(list);
                } else {
                    noticeItemAdapter.AddFooterItem(list);
                    // An empty later page means the end has been reached; currentPage still moves
                    // to that page, so the next scroll asks for the page after it.
                    if (list.size() == 0) {
                        ToastUtil.showToast("数据已加载完毕");
                    }
                }
                noticeItemAdapter.changeMoreStatus(NoticeItemAdapter.NO_LOAD_MORE);
                // The adapter count minus one being zero means no notices are loaded, since one
                // adapter row is not a notice.
                emptyTv.setVisibility(noticeItemAdapter.getItemCount() - 1 == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                noticeSrlt.setRefreshing(false);
                noticeItemAdapter.changeMoreStatus(NoticeItemAdapter.NO_LOAD_MORE);
                ToastUtil.showToast(info.getRetDetail());
            }
        });
    }
}
