/*
 * Loads a ranking list from the learning server and shows it in a RecyclerView, or an empty-state
 * image when nothing is shown. onCreateView inflates and binds the views, and onActivityCreated
 * then starts the single POST request. The response's Data.List array is turned into RankInfo
 * objects and handed to the adapter. After that, the visibility of the list and the image is set
 * from the adapter's item count. A reply whose Type is "401" opens the logout dialog and leaves
 * the list unchanged.
 */
package com.sytanix.tejianyuan.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.adapter.RankItemAdapter;
import com.sytanix.tejianyuan.bean.RankInfo;
import com.sytanix.tejianyuan.bean.User;
import com.sytanix.tejianyuan.utils.DialogShowUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GroupRankFragment extends Fragment {
    RecyclerView rankRv;
    RankItemAdapter rankItemAdapter;
    private ImageView noDataIv;
    private TextView tv_stu,tv_score;
    private View view;
    /**
     * Sent unchanged as the RankType request parameter.
     */
    String rankType = "3";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls and reused, but initViews still runs each time
        // and builds a fresh adapter.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_rank, container, false);
        }
        initViews();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts only after the activity exists, because the request's callbacks use
        // getActivity().
        loadDatas();

    }

    public void initViews() {
        noDataIv= (ImageView) view. findViewById(R.id.Rank_noDataIv);
        rankRv=view.findViewById(R.id.rankRv);
        rankRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rankItemAdapter=new RankItemAdapter(getActivity());
        rankRv.setAdapter(rankItemAdapter);
        tv_stu= view.findViewById(R.id.tv_stu);
        tv_score = view.findViewById(R.id.tv_score);
        tv_stu.setText("单位");
        tv_score.setText("学时");
    }



    public void loadDatas() {
        getRankList();
    }

    public void getRankList() {
        Map<String, String> heads = new HashMap<>();
        // String concatenation turns a null sign into the text "null" rather than throwing.
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap<>();
        params.put("RankType", rankType);
        params.put("TotalCount", "20");
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl("https://learning.example/api/mobile/GetRankInfoList?").addHeads(heads).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                String retDetail = info.getRetDetail();
                JSONObject jsonObject=new JSONObject(retDetail);
                Log.e("getRankList",info.getRetDetail());
                // optString returns an empty string when Type is absent, so only an explicit "401"
                // takes this branch.
                if("401".equals(jsonObject.optString("Type"))){
                    DialogShowUtils.showLoginOutDialog(getActivity());
                    return;
                }
                // getJSONObject and getJSONArray throw if Data or List is missing, so the
                // exception leaves onSuccess and the empty-state update below is skipped.
                String list=jsonObject.getJSONObject("Data").getJSONArray("List").toString();
                List<RankInfo>rankInfoList= JsonUitl.stringToList(list,RankInfo.class);
                Log.e("getRankList",rankInfoList.size()+"===");
                rankItemAdapter.AddHeaderItem(rankInfoList);
                setEmptyNoData(rankRv, noDataIv,rankItemAdapter.getItemCount());

            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                Log.e("getRankList",info.getRetDetail());
                // The adapter is left as it was, so after a failure the list stays visible if it
                // already held rows.
                setEmptyNoData(rankRv, noDataIv,rankItemAdapter.getItemCount());

            }
        });
    }


    /**
     * Only a size of exactly 0 shows the image; any other value, negative included, shows the
     * list.
     */
    public void setEmptyNoData(RecyclerView recyclerView, ImageView noDataIv, int size) {
        if (size == 0) {
            recyclerView.setVisibility(View.GONE);
            noDataIv.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noDataIv.setVisibility(View.GONE);
        }
    }
}
