/*
 * Shows course comments in a RecyclerView between a header slot at position 0 and a load-more
 * footer at the last position. getItemCount returns the comment count plus two, and
 * onBindViewHolder reads comment position - 1, so row 1 shows the first comment. The header row
 * wraps the view given to setHeaderView and is never bound. The footer starts hidden and follows
 * changeMoreStatus. AddHeaderItem and AddFooterItem both write into the list object passed to the
 * constructor.
 */
package com.sytanix.tejianyuan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.bean.CourseCommentBean;
import com.sytanix.tejianyuan.utils.LogUtils;
import com.sytanix.tejianyuan.widget.MyRatingBar;

import java.util.List;

public class PlayVideoCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;  //普通Item View
    private static final int TYPE_FOOTER = 1;  //底部FootView
    /**
     * Position 0 always has this type, whether or not a header view has been set.
     */
    private static final int TYPE_HEADER = 2;
    Context mContext;
    LayoutInflater mInflater;
    List<CourseCommentBean> mDatas;

    public static final int PULLUP_LOAD_MORE = 0;
    public static final int LOADING_MORE = 1;
    public static final int NO_LOAD_MORE = 2;
    private View mHeaderView;

    //默认隐藏加载更多
    private int mLoadMoreStatus = NO_LOAD_MORE;

    /**
     * data must be non-null and mutable, because getItemCount reads its size and the Add methods
     * clear and extend it.
     */
    public PlayVideoCommentAdapter(Context context, List<CourseCommentBean> data) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mDatas = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The unbraced if governs the whole item and footer chain, so those types are built only
        // when the request is not a header with a header view set. A header type with mHeaderView
        // set falls through to the wrapper below; a header type without one reaches return null.
        if (mHeaderView == null || viewType != TYPE_HEADER)
            if (viewType == TYPE_ITEM) {
                View view = mInflater.inflate(R.layout.item_commect, parent, false);
                return new ItemViewHolder(view);
            } else if (viewType == TYPE_FOOTER) {
                View view = mInflater.inflate(R.layout.load_more_footview_layout, parent, false);
                return new FooterViewHolder(view);
            }
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            return new ItemViewHolder(mHeaderView);
        }
        return null;
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    /**
     * Stores the view that onCreateViewHolder wraps for position 0 and signals an insertion at
     * that position.
     */
    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        notifyItemInserted(0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == TYPE_ITEM) {
            if (holder instanceof ItemViewHolder) {
                if (mDatas.size() <= 0) {
                    return;
                }
                // One is subtracted for the header. With 3 comments, positions 1 to 3 show
                // comments 0 to 2 and position 4 is the footer.
                CourseCommentBean bean = mDatas.get(position - 1);
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                if (bean != null) {
                    itemViewHolder.comment_name.setText(bean.getUserName());
                    itemViewHolder.comment_content.setText(bean.getContent());
                    itemViewHolder.comment_date.setText(bean.getPostDate());
                    itemViewHolder.comment_RatingBar.setStar(bean.getScore());
                }
            }
        } else if (getItemViewType(position) == TYPE_HEADER) {
            // The caller supplies the header view whole, so nothing is bound to it.
            return;
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            switch (mLoadMoreStatus) {
                case PULLUP_LOAD_MORE:
                    footerViewHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerViewHolder.mTvLoadText.setText("上拉加载更多...");
                    break;
                case LOADING_MORE:
                    footerViewHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerViewHolder.mTvLoadText.setText("正加载更多...");
                    break;
                case NO_LOAD_MORE:
                    //隐藏加载更多
                    footerViewHolder.mLoadLayout.setVisibility(View.GONE);
                    break;
            }

        }
    }

    @Override
    public int getItemViewType(int position) {
        // The header check runs first. With no comments, position 0 is the header and position 1,
        // the last, is the footer.
        if (position == 0) {
            //第一个View
            return TYPE_HEADER;
        } else if (position + 1 == getItemCount()) {
            //最后一个View
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Replaces every comment with items, in their order, then redraws.
     */
    public void AddHeaderItem(List<CourseCommentBean> items) {
        mDatas.clear();
        mDatas.addAll(0, items);
        notifyDataSetChanged();
    }

    public void AddFooterItem(List<CourseCommentBean> items) {
        mDatas.addAll(mDatas.size(), items);
        notifyDataSetChanged();
    }

    /**
     * 更改加载更多状态
     *
     * @param status 状态值
     */
    public void changeMoreStatus(int status) {
        // Every row is redrawn, not only the footer.
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        LogUtils.e("getItemCount", "" + (mDatas.size() + 2));
        // The two extra slots are the header at 0 and the footer at the end. The count is logged
        // on every call.
        return mDatas.size() + 2;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView comment_name;
        public TextView comment_date;
        public TextView comment_content;
        public ImageView comment_image;
        public MyRatingBar comment_RatingBar;
        View itemView;


        public ItemViewHolder(View v) {
            super(v);
            // A holder that wraps the header view skips the lookups, so all its fields stay null.
            // onBindViewHolder never reads them, because it returns early for position 0.
            if (v == mHeaderView) return;
            itemView = v;
            comment_name = (TextView) itemView.findViewById(R.id.comment_name);
            comment_date = itemView.findViewById(R.id.comment_date);
            comment_content = itemView.findViewById(R.id.comment_content);
            comment_image = itemView.findViewById(R.id.comment_image);
            comment_RatingBar = itemView.findViewById(R.id.comment_RatingBar);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView mTvLoadText;
        ProgressBar mPbLoad;
        LinearLayout mLoadLayout;

        public FooterViewHolder(View itemView) {
            super(itemView);
            mTvLoadText = itemView.findViewById(R.id.tvLoadText);
            mPbLoad = itemView.findViewById(R.id.pbLoad);
            mLoadLayout = itemView.findViewById(R.id.loadLayout);
        }
    }

}
