/*
 * Shows a ranking list in a RecyclerView, one row per entry in list order. The first three
 * positions show medal images instead of a number, and later rows show their one-based rank as
 * text. Each row also shows the entry's value and name. AddHeaderItem replaces the list and
 * AddFooterItem appends to it, and both trigger a full rebind.
 */
package com.sytanix.tejianyuan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.bean.RankInfo;

import java.util.ArrayList;
import java.util.List;

public class RankItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    LayoutInflater mInflater;
    List<RankInfo> mDatas;


    public RankItemAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mDatas = new ArrayList<>();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.layout_rank_item, parent, false);
        return new ItemViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ItemViewHolder) {
            RankInfo rankInfo = mDatas.get(position);
            ItemViewHolder itemHolder = (ItemViewHolder) holder;

            // Every branch sets the visibility of both the image and the text view, because rows
            // are recycled. A row once used for a medal may later show a number, and the reverse.
            if (position == 0) {
                itemHolder.rangIv.setImageResource(R.mipmap.one);
                itemHolder.rangIv.setVisibility(View.VISIBLE);
                itemHolder.rankTv.setVisibility(View.GONE);
            } else if (position == 1) {
                itemHolder.rangIv.setImageResource(R.mipmap.two);
                itemHolder.rangIv.setVisibility(View.VISIBLE);
                itemHolder.rankTv.setVisibility(View.GONE);
            } else if (position == 2) {
                itemHolder.rangIv.setImageResource(R.mipmap.three);
                itemHolder.rangIv.setVisibility(View.VISIBLE);
                itemHolder.rankTv.setVisibility(View.GONE);
            } else {
                itemHolder.rangIv.setVisibility(View.GONE);
                itemHolder.rankTv.setVisibility(View.VISIBLE);
                // Converts the index to a one-based rank, so position 3 shows "4".
                itemHolder.rankTv.setText((position + 1) + "");
            }

            // Concatenating with "" turns the value into text, so setText always receives a
            // String.
            itemHolder.rankScoreTv.setText(rankInfo.getValue() + "");
            itemHolder.rankNameTv.setText(rankInfo.getName());
        }

    }



    /**
     * Clears first, so this replaces the list, as for a first page or a refresh.
     */
    public void AddHeaderItem(List<RankInfo> datas) {
        mDatas.clear();
        mDatas.addAll(0, datas);
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing entries and rebinds everything, including rows whose medal or
     * number is unchanged.
     */
    public void AddFooterItem(List<RankInfo> datas) {
        mDatas.addAll(mDatas.size(), datas);
        notifyDataSetChanged();
    }


    public class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView rankScoreTv;
        TextView rankNameTv;
        TextView rankTv;
        ImageView rangIv;

        View itemView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            rankNameTv = (TextView) itemView.findViewById(R.id.rankNameTv);
            rangIv = (ImageView) itemView.findViewById(R.id.rankIv);
            rankScoreTv = (TextView) itemView.findViewById(R.id.rankScoreTv);
            rankTv = (TextView) itemView.findViewById(R.id.rankTv);

        }

    }




    @Override
    public int getItemCount() {
        // Exactly one row per entry, with no extra footer row; an empty list shows nothing.
        return mDatas.size();
    }


}
