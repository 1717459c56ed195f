/*
 * Lists articles for the current channel, ten rows per request, page by page. A side menu shows a
 * tree of channels, and picking one changes the channel and reloads from page 1. Pull-to-refresh
 * reloads page 1, and scrolling to the last row while idle fetches currentPage + 1; currentPage
 * only advances once that page's reply arrives. The channel list comes from InformationPresenter
 * through responseInformationChannelList and is built into a three-level tree for the menu, whose
 * taps return through onChannelClick.
 */
package com.sytanix.tejianyuan.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.tejianyuan.ChnnelCallBack;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.UrlConfigs;
import com.sytanix.tejianyuan.adapter.InfoItemAdapter;
import com.sytanix.tejianyuan.bean.ArticleInfo;
import com.sytanix.tejianyuan.bean.InformaticaChannelBean;
import com.sytanix.tejianyuan.bean.User;
import com.sytanix.tejianyuan.present.InformationPresenter;
import com.sytanix.tejianyuan.treeview.MyNodeViewFactory;
import com.sytanix.tejianyuan.treeview.TreeNode;
import com.sytanix.tejianyuan.treeview.TreeView;
import com.sytanix.tejianyuan.treeview.TreeViewAdapter;
import com.sytanix.tejianyuan.utils.DialogShowUtils;
import com.sytanix.tejianyuan.utils.LogUtils;
import com.sytanix.tejianyuan.utils.ToastUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 资讯列表（横幅链接打开），与 InformationFragment 同布局同行为：侧滑栏目树、分页、刷新，点击文章由 InfoItemAdapter 打开
 */
public class InformationActivity extends BaseActivity implements ChnnelCallBack.InformationCallBack, ChnnelCallBack.TreeViewCallBack {
    SwipeRefreshLayout infoSrlt, info_leftSrlt;
    LinearLayoutManager mLinearLayoutManager;
    InfoItemAdapter infoItemAdapter;
    RecyclerView infoRv, left_rlv;
    ImageView noDataIv;
    private TextView info_title;
    private SlidingMenu mLeftMenu;
    private InformationPresenter informationPresenter;
    /**
     * Sent as CategoryId; it stays empty unless the intent or a tree tap supplies a value.
     */
    private String mCurrentChannelID = "";
    /**
     * The last page whose reply has been applied; the next load asks for one more.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        noDataIv = (ImageView) findViewById(R.id.noDataIv);
        info_title = (TextView) findViewById(R.id.info_title);
        infoSrlt = (SwipeRefreshLayout) findViewById(R.id.infoSrlt);
        infoRv = (RecyclerView) findViewById(R.id.infoRv);
        infoSrlt.setColorSchemeColors(Color.RED);
        String title = getIntent().getStringExtra("info_title");
        if (!TextUtils.isEmpty(title)) {
            info_title.setText(title);
        }
        // Only a non-null extra replaces the default, so the field never becomes null.
        if (getIntent().getStringExtra("mCurrentChannelID") != null) {
            mCurrentChannelID = getIntent().getStringExtra("mCurrentChannelID");
        }
        mLinearLayoutManager = new LinearLayoutManager(this);
        infoRv.setItemAnimator(new DefaultItemAnimator());
        infoRv.setLayoutManager(mLinearLayoutManager);
        infoItemAdapter = new InfoItemAdapter(this);
        infoRv.setAdapter(infoItemAdapter);
        // Starts the footer in status 2, the same value set after every load ends; 0 is set while
        // a next page is being fetched.
        infoItemAdapter.changeMoreStatus(2);

        mLeftMenu = (SlidingMenu) findViewById(R.id.info_slidingmenulayout);
        mLeftMenu.setMode(SlidingMenu.LEFT);
        mLeftMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        mLeftMenu.setShadowWidthRes(R.dimen.shadow_width);
        mLeftMenu.setShadowDrawable(R.drawable.shadow);
        mLeftMenu.setMenu(R.layout.info_leftmenu);
        left_rlv = (RecyclerView) findViewById(R.id.info_leftrcyView);
        info_leftSrlt = (SwipeRefreshLayout) findViewById(R.id.info_leftSrlt);
        info_leftSrlt.setColorSchemeColors(Color.RED);
        // Listeners are attached only after both refresh layouts and the menu list have been
        // found, because initListener uses them.
        initListener();

        informationPresenter = new InformationPresenter(this, this);
        informationPresenter.getInformationChannelList();
        // Shows the spinner for the first load; the scroll handler checks isRefreshing, so no
        // next-page request starts until this one ends.
        infoSrlt.setRefreshing(true);
        getArticleInfoList(currentPage, mCurrentChannelID);
    }

    private void initListener() {
        findViewById(R.id.backRat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.searchRat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(InformationActivity.this, SearchActivity.class);
                intent.putExtra("SRARCH_TYPE", "information");
                startActivity(intent);
            }
        });
        findViewById(R.id.info_mulu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLeftMenu.toggle();
            }
        });
        infoSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentPage = 1;
                getArticleInfoList(currentPage, mCurrentChannelID);
            }
        });
        info_leftSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                informationPresenter.getInformationChannelList();
            }
        });
        infoRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Fires when scrolling stops with the last adapter row visible; for example, with
                // 11 adapter rows the check passes once row index 10 is on screen.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !infoSrlt.isRefreshing()
                        && mLinearLayoutManager.findLastVisibleItemPosition() + 1 == infoItemAdapter.getItemCount()) {
                    infoItemAdapter.changeMoreStatus(0);
                    // currentPage is not raised here; the success callback sets it to the
                    // requested page, so after a failure the same page number is asked for again.
                    getArticleInfoList(currentPage + 1, mCurrentChannelID);
                }
            }
        });
    }

    /**
     * page is final because the callback stores it in currentPage after a successful parse.
     */
    public void getArticleInfoList(final int page, String channelid) {
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap<>();
        params.put("CategoryId", channelid);
        // Empty code and keyword: this list filters only by CategoryId.
        params.put("CategoryCode", "");
        params.put("Keyword", "");
        params.put("page", "" + page);
        params.put("Rows", "10");
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl(UrlConfigs.GET_ARTICLE_LIST).addHeads(heads).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                // Stops the spinner before parsing, so even a 401 reply ends the refresh state.
                infoSrlt.setRefreshing(false);
                LogUtils.e("getArticleInfoList", info.getRetDetail());
                JSONObject jsonObject = new JSONObject(info.getRetDetail());
                if ("401".equals(jsonObject.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(InformationActivity.this);
                    return;
                }
                String listJson = jsonObject.getJSONObject("Data").getJSONArray("List").toString();
                List<ArticleInfo> articleInfoList = JsonUitl.stringToList(listJson, ArticleInfo.class);
                // Set only after parsing succeeds, so a malformed reply keeps the previous page
                // number.
                currentPage = page;
                // Page 1 goes through AddHeaderItem and later pages through AddFooterItem; an
                // empty later page means nothing more to load and shows a toast.
                if (page == 1) {
                    infoItemAdapter.AddHeaderItem(articleInfoList);
                } else {
                    infoItemAdapter.AddFooterItem(articleInfoList);
                    if (articleInfoList.size() == 0) {
                        ToastUtil.showToast("数据已加载完毕");
                    }
                }
                infoItemAdapter.changeMoreStatus(2);
                // Subtracts one from the adapter count before the empty check; for example, a
                // count of 1 gives 0 and shows the no-data image.
                setEmptyNoData(infoItemAdapter.getItemCount() - 1);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                infoSrlt.setRefreshing(false);
                infoItemAdapter.changeMoreStatus(2);
                ToastUtil.showToast(info.getRetDetail());
                setEmptyNoData(infoItemAdapter.getItemCount() - 1);
            }
        });
    }

    public void setEmptyNoData(int size) {
        // Exactly one of the list and the no-data image is visible.
        infoRv.setVisibility(size == 0 ? View.GONE : View.VISIBLE);
        noDataIv.setVisibility(size == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Left empty; this screen loads its articles itself through getArticleInfoList.
     */
    @Override
    public void responseInformationList(List<ArticleInfo> articleInfoArrayList) {
    }

    @Override
    public void responseInformationChannelList(List<InformaticaChannelBean> channelList) {
        // The left spinner stops even when the list is null, so a failed channel load does not
        // leave it spinning.
        info_leftSrlt.setRefreshing(false);
        if (channelList != null) {
            parseData(channelList);
        }
    }

    @Override
    public void onChannelClick(TreeNode treeNode) {
        // Any node, leaf or parent, switches the channel and reloads page 1; only a leaf also
        // closes the menu and shows the spinner.
        if (treeNode != null) {
            // Stored as a string because it goes straight into the CategoryId parameter.
            mCurrentChannelID = "" + treeNode.getChannelId();
            currentPage = 1;
            getArticleInfoList(currentPage, mCurrentChannelID);
            info_title.setText(treeNode.getValue().toString());
            if (!treeNode.hasChild()) {
                mLeftMenu.toggle();
                infoSrlt.setRefreshing(true);
            }
        }
    }

    // 三级栏目树（顶级 parentId 为 0），与 InformationFragment 相同
    private void parseData(List<InformaticaChannelBean> channelList) {
        // Example: beans A (id 5, parent 0), B (id 7, parent 5) and C (id 9, parent 7) become
        // root, A, B, C; deeper beans, and beans whose parent matches no placed bean, are left
        // out.
        TreeNode root = TreeNode.root();
        for (InformaticaChannelBean bean0 : channelList) {
            if (bean0.getParentId() != 0) {
                continue;
            }
            TreeNode node0 = newNode(bean0, 0);
            for (InformaticaChannelBean bean1 : channelList) {
                if (bean1.getParentId() != bean0.getId()) {
                    continue;
                }
                TreeNode node1 = newNode(bean1, 1);
                for (InformaticaChannelBean bean2 : channelList) {
                    if (bean2.getParentId() == bean1.getId()) {
                        node1.addChild(newNode(bean2, 2));
                    }
                }
                node0.addChild(node1);
            }
            root.addChild(node0);
        }
        // A new TreeView and adapter are built on every channel reply, replacing the previous
        // tree.
        MyNodeViewFactory factory = new MyNodeViewFactory();
        TreeView treeView = new TreeView(root, this, factory);
        left_rlv.setMotionEventSplittingEnabled(false);
        left_rlv.setLayoutManager(new LinearLayoutManager(this));
        // The last argument is this activity, which implements TreeViewCallBack through
        // onChannelClick.
        TreeViewAdapter adapter = new TreeViewAdapter(this, root, factory, this);
        adapter.setTreeView(treeView);
        left_rlv.setAdapter(adapter);
    }

    /**
     * Each node carries the channel id that onChannelClick sends as CategoryId, and its depth,
     * from 0 to 2.
     */
    private TreeNode newNode(InformaticaChannelBean bean, int level) {
        TreeNode node = new TreeNode(bean.getName());
        node.setChannelId(bean.getId());
        node.setLevel(level);
        return node;
    }
}
