/*
 * Shows the home tiles from a list of HomeFlg and forwards taps to one listener set from outside,
 * which receives the tile index and decides what to open. The adapter keeps the caller's list
 * itself. A change to that list appears only after the caller notifies the adapter.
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
import com.sytanix.tejianyuan.bean.HomeFlg;

import java.util.List;

/**
 * The home screen's entry tiles (icon and title). A tap reports the tile's position.
 */
public class HomeItemAdapter extends RecyclerView.Adapter<HomeItemAdapter.ItemViewHolder> {

    Context mContext;
    List<HomeFlg> mDatas;
    /**
     * May stay null, and taps are then ignored.
     */
    HomeItemClickListener homeItemClickListener;

    /**
     * Receives the tapped tile's index in mDatas.
     */
    public interface HomeItemClickListener {
        void setHomeItemClick(int pos);
    }

    public HomeItemAdapter(Context context, List<HomeFlg> datas) {
        mContext = context;
        mDatas = datas;
    }

    public void setHomeItemClickListener(HomeItemClickListener listener) {
        homeItemClickListener = listener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_home_item_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        HomeFlg flg = mDatas.get(position);
        // getImg must be a drawable resource id, since it is passed to setImageResource.
        holder.homeItemIv.setImageResource(flg.getImg());
        holder.homeItemTv.setText(flg.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (homeItemClickListener != null) {
                    // Reads the position when the tap happens instead of capturing it at bind
                    // time, so the index stays right after items move. It can be NO_POSITION (-1)
                    // while the row is being removed.
                    homeItemClickListener.setHomeItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list would throw here, so the constructor needs a real list.
        return mDatas.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView homeItemIv;
        TextView homeItemTv;

        ItemViewHolder(View v) {
            super(v);
            homeItemIv = (ImageView) v.findViewById(R.id.homeItemIv);
            homeItemTv = (TextView) v.findViewById(R.id.homeItemTv);
        }
    }
}
