/*
 * Feeds a RecyclerView a list of training entries followed by one load-more footer row at the end.
 * getItemCount reports the list size plus one, and getItemViewType marks the last position as the
 * footer, so onCreateViewHolder and onBindViewHolder choose the item or footer layout by that
 * type. AddHeaderItem replaces the list, AddFooterItem appends a page, and changeMoreStatus sets
 * the footer's text or hides it. Every mutator calls notifyDataSetChanged, so the whole list
 * rebinds after each change.
 */
package com.sytanix.tejianyuan.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.activity.PxDetailActivity;
import com.sytanix.tejianyuan.bean.PxbInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PxItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    LayoutInflater mInflater;
    List<PxbInfo> mDatas;


    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    /**
     * When true, taps on items do nothing. The click listener reads this field at click time, so
     * it is not tied to the value present at bind time.
     */
    private boolean isShowScreen;

    //上拉加载
    public static final int PULLUP_LOAD_MORE = 0;

    //正在加载中
    public static final int LOADING_MORE = 1;

    //加载完成
    public static final int NO_LOAD_MORE = 2;

    //默认为0
    private int mLoadMoreStatus = PULLUP_LOAD_MORE;


    public PxItemAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mDatas = new ArrayList<>();
    }


    public void setIsShowScreen(boolean isShowScreen) {
        this.isShowScreen = isShowScreen;
        notifyDataSetChanged();
    }

    public void clearItems() {
        mDatas.clear();
        notifyDataSetChanged();
    }


    /**
     * Builds a new formatter on each call for the "yyyy-MM-dd HH:mm:ss" pattern. A string that
     * does not match throws ParseException, which onBindViewHolder catches.
     */
    Date getDateWithDateString(String str) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.parse(str);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the two values from getItemViewType reach this method; any other view type returns
        // null.
        if (viewType == TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.layout_px_item, parent, false);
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
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // The position is always below mDatas.size(), because index mDatas.size() is the
            // footer and never binds as an item.
            final PxbInfo pxbInfo = mDatas.get(position);
            // The listener is set again on every bind, so a recycled row opens the entry it now
            // shows, captured as the final pxbInfo.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isShowScreen) {
                        Intent intent = new Intent(mContext, PxDetailActivity.class);
                        // The detail screen receives the entry under the "pxb_info" extra key.
                        intent.putExtra("pxb_info", pxbInfo);
                        mContext.startActivity(intent);
                    }
                }
            });

            itemHolder.pxAddressTv.setText("培训地点: " + pxbInfo.getAddress());
            itemHolder.pxNameTv.setText(pxbInfo.getName() + " (" + pxbInfo.getUserCount() + "人报名)");
            // Parsed timestamps are shown as dotted year.month.day, and the time of day is
            // dropped.
            SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
            // All four strings are parsed before any text is set, so if any parse fails, neither
            // time label is updated in this bind.
            try {
                Date pxStartDate = getDateWithDateString(pxbInfo.getStartDate());
                Date pxEndDate = getDateWithDateString(pxbInfo.getEndDate());

                Date signStart = getDateWithDateString(pxbInfo.getSignStartDate());
                Date signEnd = getDateWithDateString(pxbInfo.getSignEndDate());

                itemHolder.pxTimeTv.setText("培训时间: " + format.format(pxStartDate) + " - " + format.format(pxEndDate));
                itemHolder.signTimeTv.setText("报名时间: 截止到" + format.format(signEnd));

            } catch (ParseException e) {
                e.printStackTrace();
            }

            // "Join" shows 已报名 on blue, "UnJoin" shows 未报名 on the normal drawable, and any other
            // non-null status shows 审核中 on blue. A null status throws a NullPointerException at
            // equals.
            if (pxbInfo.getStatus().equals("Join")) {
                itemHolder.pxStatusTv.setText("已报名");
                itemHolder.pxStatusTv.setBackgroundResource(R.drawable.btn_blue);
            } else if (pxbInfo.getStatus().equals("UnJoin")) {
                itemHolder.pxStatusTv.setBackgroundResource(R.drawable.btn_nomal);
                itemHolder.pxStatusTv.setText("未报名");
            } else {
                itemHolder.pxStatusTv.setBackgroundResource(R.drawable.btn_blue);
                itemHolder.pxStatusTv.setText("审核中");
            }


        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            // Each of the three states sets the footer's visibility explicitly, because footer
            // holders are recycled. Any other status value leaves the footer as it was last bound.
            switch (mLoadMoreStatus) {
                case PULLUP_LOAD_MORE:
                    footerHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerHolder.mTvLoadText.setText("上拉加载更多...");
                    break;

                case LOADING_MORE:
                    footerHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerHolder.mTvLoadText.setText("正加载更多...");
                    break;

                case NO_LOAD_MORE:
                    //隐藏加载更多
                    footerHolder.mLoadLayout.setVisibility(View.GONE);
                    break;
            }
        }

    }


    @Override
    public int getItemViewType(int position) {
        // With 5 entries getItemCount is 6, so position 5 is the footer and positions 0–4 are
        // items. With an empty list, position 0 is the lone footer.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }


    /**
     * Clears first, so this replaces the whole list rather than prepending, as for a first page or
     * a refresh.
     */
    public void AddHeaderItem(List<PxbInfo> datas) {
        mDatas.clear();
        mDatas.addAll(0, datas);
        notifyDataSetChanged();
    }

    /**
     * Appends a page after the existing entries. Duplicates are not filtered out.
     */
    public void AddFooterItem(List<PxbInfo> datas) {
        mDatas.addAll(mDatas.size(), datas);
        notifyDataSetChanged();
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        ProgressBar mPbLoad;
        TextView mTvLoadText;
        LinearLayout mLoadLayout;

        public FooterViewHolder(View view) {
            super(view);
            mTvLoadText = (TextView) view.findViewById(R.id.tvLoadText);
            mPbLoad = (ProgressBar) view.findViewById(R.id.pbLoad);
            mLoadLayout = (LinearLayout) view.findViewById(R.id.loadLayout);
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView signTimeTv;

        TextView pxTimeTv;
        TextView pxNameTv;
        TextView pxAddressTv;
        Button pxStatusTv;

        View itemView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            pxNameTv = (TextView) itemView.findViewById(R.id.pxNameTv);
            signTimeTv = (TextView) itemView.findViewById(R.id.signTimeTv);
            pxAddressTv = (TextView) itemView.findViewById(R.id.pxAddressTv);
            pxTimeTv = (TextView) itemView.findViewById(R.id.pxTimeTv);
            pxStatusTv = (Button) itemView.findViewById(R.id.pxStatusTv);
            // The status button is made non-focusable and non-clickable so taps reach the row's
            // click listener instead of being consumed by the button.
            pxStatusTv.setFocusable(false);
            pxStatusTv.setClickable(false);
        }

    }


    /**
     * Expects PULLUP_LOAD_MORE, LOADING_MORE or NO_LOAD_MORE. The full notify rebinds the footer
     * with the matching text.
     */
    public void changeMoreStatus(int status) {
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The extra one is the footer row, present even when there are no entries.
        return mDatas.size() + 1;
    }


}
