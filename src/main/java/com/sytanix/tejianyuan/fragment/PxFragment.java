/*
 * Shows a paged list of training classes fetched by POST, ten rows per page. Page 1 and later
 * pages reach the adapter through different calls. Reloads come from three sources: Pxevent filter
 * changes over EventBus, the activity's pull-to-refresh callback, and scrolling down to the last
 * row. currentPage, joinStatus and typeId are shared by all three, and a failed load of a later
 * page steps currentPage back. A reply whose Type is 401 shows the logout dialog instead of
 * updating the list.
 */
package com.sytanix.tejianyuan.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.activity.PxActivity;
import com.sytanix.tejianyuan.adapter.PxItemAdapter;
import com.sytanix.tejianyuan.bean.PxbInfo;
import com.sytanix.tejianyuan.bean.User;
import com.sytanix.tejianyuan.event.Pxevent;
import com.sytanix.tejianyuan.event.Screenevent;
import com.sytanix.tejianyuan.utils.DialogShowUtils;
import com.sytanix.tejianyuan.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PxFragment extends Fragment {


    RecyclerView pxRv;
    PxItemAdapter pxItemAdapter;
    ImageView noDataIv;

    String joinStatus;
    int typeId;
    PxActivity pxActivity;
    /**
     * The last page requested; it starts at 1 and is reset to 1 by filter changes and refresh.
     */
    private int currentPage = 1;
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated only once and reused by later onCreateView calls, but
        // initViews still runs each time and builds a fresh adapter.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_px, container, false);
        }
        initViews();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the visible page registers the refresh listener; hidden pages wait for
        // setUserVisibleHint.
        if (getUserVisibleHint()) initListrener();
        // Registered here and unregistered in onDestroyView, so events arrive only while a view
        // exists.
        EventBus.getDefault().register(this);
    }

    // The activity holds one refresh listener: the page shown registers it.
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // pxActivity stays null until initViews has run, so a hint that arrives before the view
        // exists does nothing.
        if (isVisibleToUser && pxActivity != null) initListrener();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread; a new filter restarts from page 1.
     */
    public void onEventMainThread(Pxevent pxevent) {
        typeId = pxevent.getTypeId();
        currentPage = 1;
        joinStatus = pxevent.getStatus();
        getPxList(currentPage, joinStatus, typeId, null);
    }

    public void onEventMainThread(Screenevent screenevent) {
        // Events from other pages are ignored by comparing the sender name.
        if (screenevent.getType().equals("PxActivity")) {
            pxItemAdapter.setIsShowScreen(screenevent.isShow());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void initViews() {
        noDataIv = (ImageView) view.findViewById(R.id.px_noDataIv);
        pxActivity = (PxActivity) getActivity();
        pxRv = (RecyclerView) view.findViewById(R.id.pxRv);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        pxRv.setItemAnimator(new DefaultItemAnimator());
        pxRv.setLayoutManager(manager);
        pxItemAdapter = new PxItemAdapter(getActivity());
        pxRv.setAdapter(pxItemAdapter);
        pxItemAdapter.changeMoreStatus(PxItemAdapter.NO_LOAD_MORE);
    }

    public void initListrener() {
        // Replaces whatever listener the activity held, so the page made visible last handles
        // refresh.
        pxActivity.setPxRefresh(new PxActivity.PxRefreshListener() {
            @Override
            public void onPxRefresh(int typeId, SwipeRefreshLayout swipeRefreshLayout) {
                // 刷新时页数设为1
                currentPage = 1;
                getPxList(currentPage, joinStatus, PxFragment.this.typeId, swipeRefreshLayout);
            }
        });

        //上拉加载更多
        initLoadMoreListener();
    }

    private void initLoadMoreListener() {
        pxRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItem;
            int lastDy;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load-more fires when scrolling stops with the last adapter item visible and the
                // last scroll step moved down more than 5 px. Example: with 11 items and last
                // visible position 10, 10 + 1 == 11, so the next page is requested.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == pxItemAdapter.getItemCount() && lastDy > 5) {
                    pxItemAdapter.changeMoreStatus(PxItemAdapter.PULLUP_LOAD_MORE);
                    // Incremented before the request; onFailure decrements it again so a retry
                    // asks for the same page.
                    currentPage++;
                    getPxList(currentPage, joinStatus, typeId, null);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only the latest delta is kept, so the direction test looks at the final scroll
                // step before idle.
                lastDy = dy;
                lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }
        });
    }

    public void getPxList(final int page, String status, int type, final SwipeRefreshLayout swipeRefreshLayout) {
        final Map<String, String> heads = new HashMap<String, String>();
        // The session token from User goes in an ASPXAUTH header; a null sign is sent as the text
        // "null".
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");
        Map<String, String> map = new HashMap<>();
        // When the stored typeId is -1 the TypeId parameter is sent empty; otherwise the passed
        // type is sent.
        map.put("TypeId", typeId == -1 ? "" : ("" + type));
        map.put("JoinStatus", status);
        map.put("Page", page + "");
        map.put("Rows", "10");
        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder().setUrl("https://training.example/api/mobile/GetTrainingClass?").addHeads(heads).addParams(map).build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws Exception {
                        if (swipeRefreshLayout != null) {
                            // Stops the spinner first, so it stops even if parsing below throws.
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        String json = info.getRetDetail();
                        JSONObject jsonObject = new JSONObject(json);
                        LogUtils.e("getPxList", json);
                        // Type is compared as text, so a numeric 401 and a string "401" both
                        // match.
                        if ("401".equals(jsonObject.optString("Type"))) {
                            DialogShowUtils.showLoginOutDialog(getActivity());
                            return;
                        }
                        // getJSONObject and getJSONArray throw when Data or List is missing, so
                        // such a reply leaves the list unchanged.
                        JSONArray contentJson = jsonObject.getJSONObject("Data").getJSONArray("List");
                        List<PxbInfo> pxList = JsonUitl.stringToList(contentJson.toString(), PxbInfo.class);
                        if (page == 1) {
                            pxItemAdapter.AddHeaderItem(pxList);
                        } else {
                            pxItemAdapter.AddFooterItem(pxList);
                            // An empty later page marks the end of the data and tells the user
                            // that everything is loaded.
                            if (pxList.size() == 0) {
                                pxItemAdapter.changeMoreStatus(PxItemAdapter.NO_LOAD_MORE);
                                Toast.makeText(getActivity(), "数据已加载完毕", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Reset after every page, whether or not the page was empty.
                        pxItemAdapter.changeMoreStatus(PxItemAdapter.NO_LOAD_MORE);
                        // One is subtracted from the item count before the empty check, so an
                        // adapter count of 1 shows the no-data image.
                        setEmptyNoData(pxRv, noDataIv, pxItemAdapter.getItemCount() - 1);
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        Log.e("getPxList", info.getRetDetail());
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        if (page > 1) {
                            // Undoes the increment made by load-more so the same page is asked for
                            // next time; a failed page 1 keeps currentPage at 1.
                            currentPage--;
                        }
                        pxItemAdapter.changeMoreStatus(PxItemAdapter.NO_LOAD_MORE);
                        setEmptyNoData(pxRv, noDataIv, pxItemAdapter.getItemCount() - 1);
                    }
                });
    }

    public void setEmptyNoData(RecyclerView recyclerView,ImageView imageView,int listSize){
        // Exactly zero switches to the image; any other size, including a negative one, shows the
        // list.
        if(listSize==0){
            recyclerView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }else{
            recyclerView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        }
    }
}
