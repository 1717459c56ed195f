/*
 * Shows class-hour records in a RecyclerView, followed by one extra footer row that reports
 * load-more progress. The caller fills the list with AddHeaderItem (replace) or AddFooterItem
 * (append), clears it with clearItems, and moves the footer between its three states with
 * changeMoreStatus. Each of these calls redraws the whole list. getItemCount adds one for the
 * footer, getItemViewType picks the footer for the last position, and onCreateViewHolder and
 * onBindViewHolder build and fill the matching holder. Tapping a record starts
 * AddSchoolTimeActivity for a result, so the constructor's Context must be an Activity.
 */
package com.sytanix.tejianyuan.adapter;

import android.app.Activity;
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
import com.sytanix.tejianyuan.activity.AddSchoolTimeActivity;
import com.sytanix.tejianyuan.bean.SchooTimelInfo;
import com.sytanix.tejianyuan.utils.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Describe: 学时学分item
 */

public class SchooltimeItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing records. The footer is not stored here, so adapter positions 0 to size-1 map
     * directly to list indices.
     */
    List<SchooTimelInfo> mDatas;
    Context mContext;
    LayoutInflater mInflater;
    private static final int TYPE_ITEM = 0;  //普通Item View
    private static final int TYPE_FOOTER = 1;  //底部FootView

    /**
     * Footer state read by onBindViewHolder; it holds one of the three constants below and is
     * changed only through changeMoreStatus.
     */
    private int mLoadMoreStatus = PULLUP_LOAD_MORE;
    public static final int PULLUP_LOAD_MORE = 0;
    public static final int LOADING_MORE = 1;
    public static final int NO_LOAD_MORE = 2;

    public SchooltimeItemAdapter(Context context){
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);

        mDatas = new ArrayList<>();
    }

    /**
     * Parses timestamps in the form yyyy-MM-dd HH:mm:ss and throws ParseException for any other
     * layout. A new formatter is built on each call, so no formatter instance is shared.
     */
    Date getDateWithDateString(String dateString) throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.parse(dateString);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // These are the only two types getItemViewType produces; any other value falls through to
        // null.
        if (viewType == TYPE_ITEM){
            View view = mInflater.inflate(R.layout.activity_schooltime_list, parent, false);
            return new ItemViewHolder(view);
        }else if(viewType == TYPE_FOOTER){
            View view = mInflater.inflate(R.layout.load_more_footview_layout, parent, false);
            return new FooterViewHolder(view);
        }
        return null;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder{
        TextView school_sort;
        TextView school_title;
        TextView school_score;
        TextView school_date;
        View itemView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            this.school_sort = (TextView) itemView.findViewById(R.id.school_sort);
            this.school_title = (TextView) itemView.findViewById(R.id.school_title);
            this.school_score = (TextView) itemView.findViewById(R.id.school_score);
            this.school_date = (TextView) itemView.findViewById(R.id.school_date);
        }


    }

    public class FooterViewHolder extends RecyclerView.ViewHolder{
        TextView mTvLoadText;
        ProgressBar mPbLoad;
        LinearLayout mLoadLayout;
        public FooterViewHolder(View view) {
            super(view);
            mTvLoadText = (TextView) view.findViewById(R.id.tvLoadText);
            mPbLoad = (ProgressBar) view.findViewById(R.id.pbLoad);
            mLoadLayout = (LinearLayout) view.findViewById(R.id.loadLayout);

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Record rows: position indexes mDatas directly, because the footer always takes the last
        // position.
        if (holder instanceof ItemViewHolder){
            ItemViewHolder itemViewHolder = (ItemViewHolder)holder;
            final SchooTimelInfo schooTimelInfo = mDatas.get(position);

            // Rows are numbered from 1, so position 0 shows "1.".
            itemViewHolder.school_sort.setText((position + 1) + ".");
            itemViewHolder.school_title.setText(schooTimelInfo.getContent());
            // The credit value is joined with the hours suffix, e.g. credit 2 shows "2学时".
            itemViewHolder.school_score.setText(String.valueOf(schooTimelInfo.getCredit() + "学时"));
            SimpleDateFormat fomatter = new SimpleDateFormat("yyyy-MM-dd");

            // Keeps only the date part of the timestamp. On a parse failure the stack trace is
            // printed and the date view is left unchanged.
            try {
                Date date = getDateWithDateString(schooTimelInfo.getCreateDate());
                itemViewHolder.school_date.setText(fomatter.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Opens AddSchoolTimeActivity for this record with request code 1 and passes the id as
            // a string extra. The cast requires mContext to be an Activity.
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, AddSchoolTimeActivity.class);
                    intent.putExtra("witchPage", "item点击");
                    intent.putExtra("id", "" + schooTimelInfo.getId());
                    LogUtils.e("abc","" + schooTimelInfo.getId());
                    ((Activity) mContext).startActivityForResult(intent, 1);
                }
            });

        } else if (holder instanceof FooterViewHolder){
            // The footer follows mLoadMoreStatus: the first two states show the layout with their
            // own text, and NO_LOAD_MORE hides the whole layout.
            FooterViewHolder footerViewHolder = (FooterViewHolder)holder;
            switch (mLoadMoreStatus){
                case PULLUP_LOAD_MORE:
                    footerViewHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerViewHolder.mTvLoadText.setText("上拉加载更多...");
                    break;
                case LOADING_MORE:
                    footerViewHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerViewHolder.mTvLoadText.setText("正加载更多...");
                    break;
                case NO_LOAD_MORE:
                    footerViewHolder.mLoadLayout.setVisibility(View.GONE);
                    break;

            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        //最后一个item设置为footerView
        if (position + 1 == getItemCount()){
            return TYPE_FOOTER;
        }else {
            return TYPE_ITEM;
        }
    }

    /**
     * 头部插入items
     * @param items
     */
    public void AddHeaderItem(List<SchooTimelInfo> items){
        // Replaces rather than prepends: the list is cleared first, so inserting at 0 simply makes
        // items the new contents.
        mDatas.clear();
        mDatas.addAll(0, items);


        notifyDataSetChanged();

    }

    /**
     * 清除所有数据
     */
    public void clearItems(){

        // After clearing, only the footer row remains, since getItemCount still adds one.
        mDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * 尾部插入items
     * @param items
     */
    public void AddFooterItem(List<SchooTimelInfo> items){
        // Appends after the existing records. The footer stays last because it is counted, not
        // stored.
        mDatas.addAll(mDatas.size(), items);

        notifyDataSetChanged();

    }

    public void changeMoreStatus(int status) {
        // Expects one of PULLUP_LOAD_MORE, LOADING_MORE or NO_LOAD_MORE. The full redraw rebinds
        // the footer with the new text or visibility.
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // One extra slot for the footer, so the count is at least 1.
        return mDatas.size() + 1;
    }


}
