/*
 * Shared engine for paged RecyclerView lists. It owns the item list mDatas and reserves the last
 * position for a footer. It sends view creation and binding either to the footer holder or to the
 * subclass's createItemHolder and bindItem. Callers replace the list with AddHeaderItem, append a
 * page with AddFooterItem and change the footer text with changeMoreStatus, and each of these
 * calls refreshes the whole list.
 */
package com.sytanix.tejianyuan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytanix.tejianyuan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged list: the item rows plus one footer row (load_more_footview_layout) showing the load-more state.
 * Subclasses make the item holder and bind an item.
 */
public abstract class FooterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Item rows use the subclass layout, and the footer uses load_more_footview_layout.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    Context mContext;
    LayoutInflater mInflater;
    List<T> mDatas = new ArrayList<>();
    /**
     * Footer state read by FooterViewHolder.bind; it starts at 0, which shows the pull-up prompt.
     */
    private int mLoadMoreStatus = 0;
    private final int mItemLayout;

    FooterAdapter(Context context, int itemLayout) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mItemLayout = itemLayout;
    }

    /**
     * Receives a freshly inflated mItemLayout view. It must not return a FooterViewHolder, because
     * onBindViewHolder tells rows apart by holder class.
     */
    abstract RecyclerView.ViewHolder createItemHolder(View v);

    /**
     * position indexes mDatas and is always below mDatas.size().
     */
    abstract void bindItem(RecyclerView.ViewHolder holder, T item, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            return createItemHolder(mInflater.inflate(mItemLayout, parent, false));
        }
        return new FooterViewHolder(mInflater.inflate(R.layout.load_more_footview_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Tests the holder class rather than the view type; both point to the footer only at the
        // last position.
        if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).bind(mLoadMoreStatus);
        } else {
            bindItem(holder, mDatas.get(position), position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 items, getItemCount is 4, so position 3 is the footer and positions 0 to 2 are
        // items. With no items, position 0 is the footer.
        return position + 1 == getItemCount() ? TYPE_FOOTER : TYPE_ITEM;
    }

    /**
     * Replaces every item, as when the first page is loaded again.
     */
    public void AddHeaderItem(List<T> items) {
        mDatas.clear();
        mDatas.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Appends a loaded page after the existing items without filtering duplicates.
     */
    public void AddFooterItem(List<T> items) {
        mDatas.addAll(items);
        notifyDataSetChanged();
    }

    public void clearItems() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * 0 上拉加载更多, 1 正加载更多, 2 加载完成(隐藏)
     */
    public void changeMoreStatus(int status) {
        // A value other than 0, 1 or 2 leaves the footer views as they were last drawn.
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One more than the data, so the footer keeps a slot even while hidden.
        return mDatas.size() + 1;
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView mTvLoadText;
        LinearLayout mLoadLayout;

        FooterViewHolder(View v) {
            super(v);
            mTvLoadText = (TextView) v.findViewById(R.id.tvLoadText);
            mLoadLayout = (LinearLayout) v.findViewById(R.id.loadLayout);
        }

        void bind(int status) {
            if (status == 0) {
                mLoadLayout.setVisibility(View.VISIBLE);
                mTvLoadText.setText("上拉加载更多...");
            } else if (status == 1) {
                mLoadLayout.setVisibility(View.VISIBLE);
                mTvLoadText.setText("正加载更多...");
            } else if (status == 2) {
                // GONE hides the load layout, but the footer row itself still occupies the last
                // position.
                mLoadLayout.setVisibility(View.GONE);
            }
        }
    }
}
