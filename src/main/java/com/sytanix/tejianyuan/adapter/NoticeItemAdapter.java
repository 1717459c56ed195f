/*
 * Shows a paged list of notices in a RecyclerView, followed by one footer row whose text reflects
 * the load-more state. getItemCount adds one to the notice count and getItemViewType gives the
 * last position to the footer, so an empty list shows only the footer. AddHeaderItem replaces the
 * whole list, AddFooterItem appends a page, and changeMoreStatus switches the footer state; each
 * of them redraws all rows. Tapping a notice opens ArticleDetialActivity with the notice's content
 * as the URL extra.
 */
package com.sytanix.tejianyuan.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.activity.ArticleDetialActivity;
import com.sytanix.tejianyuan.bean.Notice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoticeItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;  //普通Item View
    private static final int TYPE_FOOTER = 1;  //底部FootView
    Context mContext;
    LayoutInflater mInflater;
    List<Notice> mDatas;

    /**
     * Footer states taken by changeMoreStatus: a prompt to pull up, loading in progress, and
     * nothing more to load, which hides the footer layout.
     */
    public static final int PULLUP_LOAD_MORE = 0;
    public static final int LOADING_MORE = 1;
    public static final int NO_LOAD_MORE = 2;

    //上拉加载更多
    private int mLoadMoreStatus = PULLUP_LOAD_MORE;

    public NoticeItemAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mDatas = new ArrayList<Notice>();
    }

    /**
     * Parses text of the form year-month-day hours:minutes:seconds and throws ParseException when
     * the text does not match. A new SimpleDateFormat is made per call because that class is not
     * thread-safe to share.
     */
    Date getDateWithDateString(String dateTime) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.parse(dateTime);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is picked by the type from getItemViewType; any other type yields null.
        if (viewType == TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.layout_notice_item, parent, false);
            return new ItemViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = mInflater.inflate(R.layout.load_more_footview_layout, parent, false);
            return new FooterViewHolder(view);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // Positions before the footer map one-to-one onto mDatas.
            final Notice notice = mDatas.get(position);
            itemViewHolder.noticeAuthorTv.setText("作者: " + notice.getNoticeAuthor());
            itemViewHolder.noticeTitleTv.setText(notice.getNoticeTitle());
            // Only year.month.day of the creation time is shown. If parsing fails, the stack trace
            // is printed and the time view keeps whatever text it had.
            SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
            try {
                Date d = getDateWithDateString(notice.getNoticeCreatedate());
                itemViewHolder.noticeTimeTv.setText(format.format(d));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, ArticleDetialActivity.class);
                    intent.putExtra("URL", notice.getNoticeContent());
                    intent.putExtra("Title", "公告详情");
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an
                    // Activity, such as an application context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            });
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
        // The footer takes index mDatas.size(). With 3 notices, positions 0 to 2 are items and
        // position 3 is the footer.
        if (position + 1 == getItemCount()) {
            //最后一个View
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Replaces all current notices with items, keeping their order.
     */
    public void AddHeaderItem(List<Notice> items) {
        mDatas.clear();
        mDatas.addAll(0, items);
        notifyDataSetChanged();
    }

    /**
     * Empties the notices; the footer row remains because getItemCount always adds one.
     */
    public void clearItems() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends items after the current notices, so the footer moves down by items.size() positions.
     */
    public void AddFooterItem(List<Notice> items) {
        mDatas.addAll(mDatas.size(), items);
        notifyDataSetChanged();
    }

    /**
     * 更改加载更多状态
     *
     * @param status 状态值
     */
    public void changeMoreStatus(int status) {
        // Every row is redrawn, not only the footer. A status outside the three constants matches
        // no case, so the footer keeps its last look.
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return mDatas.size() + 1;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView noticeTitleTv;
        TextView noticeAuthorTv;
        TextView noticeTimeTv;
        View itemView;

        public ItemViewHolder(View v) {
            super(v);
            // This class's own itemView field keeps the row view, and the bind step attaches the
            // click listener to it.
            itemView = v;
            noticeTitleTv = (TextView) itemView.findViewById(R.id.noticeTitleTv);
            noticeAuthorTv = itemView.findViewById(R.id.noticeAuthorTv);
            noticeTimeTv = itemView.findViewById(R.id.noticeTimeTv);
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
