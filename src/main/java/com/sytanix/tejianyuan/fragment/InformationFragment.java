/*
 * Shows a paged article list with pull-to-refresh and load-more on scrolling, plus a sliding left
 * menu that holds a channel tree. InformationPresenter fetches the channels and calls back into
 * responseInformationChannelList, which builds the tree. Tapping a node reaches onChannelClick,
 * which stores the channel id and reloads page 1. Articles are fetched directly by
 * getArticleInfoList, ten rows per page. The shared field currentPage is reset to 1 by a refresh
 * or a channel tap, raised by one at the end of the list, and lowered again when a later page
 * fails.
 */
package com.sytanix.tejianyuan.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.tejianyuan.ChnnelCallBack;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.activity.SearchActivity;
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

public class InformationFragment extends Fragment implements ChnnelCallBack.InformationCallBack ,ChnnelCallBack.TreeViewCallBack{
    SwipeRefreshLayout infoSrlt;
    LinearLayoutManager mLinearLayoutManager;
    InfoItemAdapter infoItemAdapter;
    RecyclerView infoRv;
    RelativeLayout searchRat, backRat;

    private InformationPresenter informationPresenter;
    SwipeRefreshLayout info_leftSrlt;
    private ImageButton info_mulu;
    private SlidingMenu mLeftMenu;
    private TextView info_title;
    private RecyclerView left_rlv;
    private Context mContext;
    ImageView noDataIv;
    /**
     * Scratch fields used only while parseData builds the tree; afterwards they hold the last
     * nodes it created.
     */
    private TreeNode treeNode, childNode, grandchildNode;
    private TreeViewAdapter adapter;
    private TreeView treeView;
    private String intent_title;
    /**
     * Page number of the most recent article request; it starts at 1 and is moved back after a
     * failed later page.
     */
    private int currentPage = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    /**
     * Empty until a channel is tapped, so the first loads send an empty CategoryId.
     */
    private String mCurrentChannelID = "";

    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (view == null) {
            view = inflater.inflate(R.layout.activity_info, container, false);
        }
        initViews();
        if (!TextUtils.isEmpty(intent_title)) {
            info_title.setText(intent_title);
        }
        // The presenter must exist before loadDatas, and initSlidingMeau must run before
        // initListener, which sets listeners on info_leftSrlt and info_mulu found there.
        informationPresenter = new InformationPresenter(this, getActivity());
        initSlidingMeau();
        initListener();
        loadDatas();
        return view;
    }

    private void initSlidingMeau() {
        mLeftMenu = (SlidingMenu) view.findViewById(R.id.info_slidingmenulayout);
        mLeftMenu.setMode(SlidingMenu.LEFT);
        mLeftMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        mLeftMenu.setShadowWidthRes(R.dimen.shadow_width);
        mLeftMenu.setShadowDrawable(R.drawable.shadow);
        // The menu layout is set before the lookups below, which find its views through the
        // fragment's view.
        mLeftMenu.setMenu(R.layout.info_leftmenu);
        left_rlv = (RecyclerView) view.findViewById(R.id.info_leftrcyView);
        info_mulu = (ImageButton) view.findViewById(R.id.info_mulu);
        info_leftSrlt = (SwipeRefreshLayout) view.findViewById(R.id.info_leftSrlt);
        info_leftSrlt.setColorSchemeColors(Color.RED);
    }

    public void initViews() {
        noDataIv = (ImageView) view.findViewById(R.id.noDataIv);
        info_title = (TextView) view.findViewById(R.id.info_title);
        backRat = (RelativeLayout) view.findViewById(R.id.backRat);
        searchRat = (RelativeLayout) view.findViewById(R.id.searchRat);
        infoSrlt = (SwipeRefreshLayout) view.findViewById(R.id.infoSrlt);
        infoRv = (RecyclerView) view.findViewById(R.id.infoRv);
        infoSrlt.setColorSchemeColors(Color.RED);
        backRat.setVisibility(View.GONE);
        // Posted to the view's queue rather than called directly, so the spinner shows for the
        // first load.
        infoSrlt.post(new Runnable() {
            @Override
            public void run() {
                infoSrlt.setRefreshing(true);
            }
        });
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        infoRv.setItemAnimator(new DefaultItemAnimator());
        infoRv.setLayoutManager(mLinearLayoutManager);
        infoItemAdapter = new InfoItemAdapter(getActivity());
        infoRv.setAdapter(infoItemAdapter);
        infoItemAdapter.changeMoreStatus(2);

    }

    public void initListener() {
        initPullRefresh();
        initLoadMoreListener();
        searchRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("SRARCH_TYPE", "information");
                startActivity(intent);
            }
        });
        info_mulu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLeftMenu.toggle();
            }
        });
    }

    public void initPullRefresh() {
        infoSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After a 500 ms delay the page goes back to 1 and the current channel is fetched
                // again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                          getArticleInfoList(currentPage,mCurrentChannelID);
                    }
                }, 500);
            }
        });
        info_leftSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only the channel list is reloaded; the spinner is stopped in
                // responseInformationChannelList.
                informationPresenter.getInformationChannelList();
            }
        });
    }

    private void initLoadMoreListener() {
        infoRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated by onScrolled and read when scrolling stops.
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires when scrolling stops with the last adapter item visible, e.g. 11 items and
                // last visible position 10. It is skipped while the top spinner runs, so a refresh
                // and a next-page request do not overlap.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == infoItemAdapter.getItemCount()) {
                    if (!infoSrlt.isRefreshing()) {
                        infoItemAdapter.changeMoreStatus(0);
                        // Raised before the request; onFailure moves it back if the page fails.
                        currentPage += 1;
                         getArticleInfoList(currentPage,mCurrentChannelID);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }
        });
    }


    public void loadDatas() {
        informationPresenter.getInformationChannelList();
        // The channel request and the article request run separately; the article request waits
        // 500 ms and uses whatever channel id is set by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getArticleInfoList(currentPage,mCurrentChannelID);
            }
        }, 500);
    }

    /**
     * The parameter shadows the field and is final so that both callbacks see the page that was
     * requested, not the field's later value.
     */
    public void getArticleInfoList(final int currentPage, String channelid) {
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap<>();
        params.put("CategoryId", channelid);
        params.put("CategoryCode", "");
        params.put("Keyword", "");
        params.put("page", "" + currentPage);
        params.put("Rows", "10");
        OkHttpUtil.Builder().setCacheType(1).build(this).doPostAsync(HttpInfo.Builder().setUrl("https://learning.example/api/mobile/GetArticleInfoList?").addHeads(heads).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                if (infoSrlt.isRefreshing()) {
                    infoSrlt.setRefreshing(false);
                }
                String retDetail = info.getRetDetail();
                LogUtils.e("getArticleInfoList",retDetail);
                JSONObject jsonObject = new JSONObject(retDetail);
               if ("401".equals(jsonObject.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(getActivity());
                    return;
                }
                String list = jsonObject.getJSONObject("Data").getJSONArray("List").toString();
                List<ArticleInfo> articleInfoArrayList = JsonUitl.stringToList(list, ArticleInfo.class);
                // Page 1 goes through AddHeaderItem, and every later page goes through
                // AddFooterItem.
                if (currentPage == 1) {
                    infoSrlt.setRefreshing(false);
                    infoItemAdapter.AddHeaderItem(articleInfoArrayList);
                } else {
                    infoItemAdapter.AddFooterItem(articleInfoArrayList);
                    // An empty later page tells the user that all data has been loaded.
                    if (articleInfoArrayList.size() == 0) {
                        infoItemAdapter.changeMoreStatus(2);
                        ToastUtil.showToast("数据已加载完毕");
                    }
                }
                // Status 2 is set after every successful response, and status 0 is set only just
                // before a next-page request.
                infoItemAdapter.changeMoreStatus(2);
                // One is taken off the adapter's count before the empty check, so a count of 1
                // already shows the empty image.
                setEmptyNoData(infoRv, noDataIv, infoItemAdapter.getItemCount() - 1);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                if (infoSrlt.isRefreshing()) {
                    infoSrlt.setRefreshing(false);
                }   String retDetail = info.getRetDetail();
                if (currentPage > 1) {
                    // Writes the outer field: if page 3 fails, the field becomes 2, so the next
                    // scroll to the end asks for page 3 again. A failed page 1 leaves the field at
                    // 1.
                    InformationFragment.this.currentPage = currentPage - 1;
                }
                infoItemAdapter.changeMoreStatus(2);
                // The raw response detail is shown to the user as a toast.
                ToastUtil.showToast(retDetail);
                setEmptyNoData(infoRv, noDataIv, infoItemAdapter.getItemCount() - 1);
            }
        });
    }

    public void setEmptyNoData(RecyclerView recyclerView, ImageView noDataIv, int size) {
        if (size == 0) {
            recyclerView.setVisibility(View.GONE);
            noDataIv.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noDataIv.setVisibility(View.GONE);
        }

    }

    @Override
    public void responseInformationList(List<ArticleInfo> articleInfoArrayList) {
    }

    @Override
    public void responseInformationChannelList(List<InformaticaChannelBean> infomationChannelList) {
        if (info_leftSrlt.isRefreshing()) {
            info_leftSrlt.setRefreshing(false);
        }
        // A null list leaves the existing tree and adapter in place.
        if (infomationChannelList != null) {
            parseData(infomationChannelList);
        }
    }

    @Override
    public void onChannelClick(TreeNode treeNode) {
        if (treeNode != null) {
            LogUtils.e("onChannelClick", treeNode.getValue() + "--" + treeNode.getChildren());
            mCurrentChannelID = "" + treeNode.getChannelId();
            currentPage = 1;
            getArticleInfoList(currentPage, mCurrentChannelID);
            info_title.setText(treeNode.getValue().toString());
            if(!treeNode.hasChild()){
                mLeftMenu.toggle();
                infoSrlt.setRefreshing(true);
            }
        }
    }

    // Builds a three-level channel tree (parentId 0 at the top) for the side menu.
    private void parseData(List<InformaticaChannelBean> infomationChannelList) {
        // Each top-level item scans the whole list for its children, and each child scans it again
        // for grandchildren, so the work grows with the cube of the list size. Items deeper than
        // level 2, or whose parent id matches no item, are left out. For example, with A(id 1,
        // parent 0), B(id 2, parent 1), C(id 3, parent 2) and D(id 4, parent 3), the tree is A > B
        // > C and D is dropped.
        TreeNode root = TreeNode.root();
        for (int i = 0; i < infomationChannelList.size(); i++) {
            InformaticaChannelBean informaticaChannelBean = infomationChannelList.get(i);
            if (informaticaChannelBean.getParentId() == 0) {
                treeNode = new TreeNode(new String(informaticaChannelBean.getName()));
                treeNode.setChannelId(informaticaChannelBean.getId());
                treeNode.setLevel(0);
                for (int j = 0; j < infomationChannelList.size(); j++) {
                    int channelId = informaticaChannelBean.getId();
                    InformaticaChannelBean childBean = infomationChannelList.get(j);
                    if (childBean.getParentId() == channelId) {
                        childNode = new TreeNode(new String(childBean.getName()));
                        childNode.setChannelId(childBean.getId());
                        childNode.setLevel(1);
                        for (int k = 0; k < infomationChannelList.size(); k++) {
                            int childId = childBean.getId();
                            InformaticaChannelBean grandchildBean = infomationChannelList.get(k);
                            if (grandchildBean.getParentId() == childId) {
                                grandchildNode = new TreeNode(new String(grandchildBean.getName()));
                                grandchildNode.setLevel(2);
                                grandchildNode.setChannelId(grandchildBean.getId());
                                childNode.addChild(grandchildNode);
                            }
                        }
                        treeNode.addChild(childNode);
                    }
                }
                root.addChild(treeNode);
                Log.e("root", treeNode.getValue().toString());
            }
        }
        MyNodeViewFactory factory = new MyNodeViewFactory();
        // A new TreeView and adapter are built on each call, replacing the tree shown before.
        treeView = new TreeView(root, getActivity(), factory);
        // With splitting off, touches cannot be split between two rows at once.
        left_rlv.setMotionEventSplittingEnabled(false);
        left_rlv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // This fragment is passed in, and it implements the tree-view callback interface.
        adapter = new TreeViewAdapter(getActivity(), root, factory, this);
        adapter.setTreeView(treeView);
        left_rlv.setAdapter(adapter);
    }
}
