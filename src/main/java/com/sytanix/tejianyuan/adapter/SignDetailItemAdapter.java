/*
 * Shows attendance detail in a RecyclerView, one row per day, followed by a load-more footer. Each
 * row shows the sign-in date as yyyy.MM.dd and four marks (morning in, morning out, afternoon in,
 * afternoon out), green when signed and gray otherwise. Data arrives through AddHeaderItem, which
 * replaces the list, and AddFooterItem, which appends. changeMoreStatus sets the footer text or
 * hides the footer. getItemCount counts the footer, so getItemViewType treats the last position as
 * the footer and every earlier one as a record.
 */
package com.sytanix.tejianyuan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.bean.SignData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Describe: 考勤详情item
 */

public class SignDetailItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Day records, indexed by adapter position. The footer is counted in getItemCount, not stored
     * here.
     */
    List<SignData> mDatas;
    Context mContext;
    LayoutInflater mInflater;
    private static final int TYPE_ITEM = 0;  //普通Item View
    private static final int TYPE_FOOTER = 1;  //底部FootView

    /**
     * Footer state used by onBindViewHolder; one of the three constants below, set via
     * changeMoreStatus.
     */
    private int mLoadMoreStatus = PULLUP_LOAD_MORE;
    public static final int PULLUP_LOAD_MORE = 0;
    public static final int LOADING_MORE = 1;
    public static final int NO_LOAD_MORE = 2;

    public SignDetailItemAdapter(Context context){
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);

        mDatas = new ArrayList<>();
    }

    /**
     * Parses sign-in timestamps in the yyyy-MM-dd HH:mm:ss layout using a fresh formatter on each
     * call. Input in any other layout throws ParseException.
     */
    Date getDateWithDateString(String dateString) throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.parse(dateString);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // getItemViewType yields only these two types; anything else returns null.
        if (viewType == TYPE_ITEM){
            View view = mInflater.inflate(R.layout.layout_signdetail_item, parent, false);
            return new ItemViewHolder(view);
        }else if(viewType == TYPE_FOOTER){
            View view = mInflater.inflate(R.layout.load_more_footview_layout, parent, false);
            return new FooterViewHolder(view);
        }
        return null;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder{
        TextView signDetailTimeTv;
        TextView amInTv;
        TextView amOutTv;
        TextView pmInTv;
        TextView pmOutTv;

        View itemView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            this.signDetailTimeTv = (TextView) itemView.findViewById(R.id.signDetailTimeTv);
            this.amInTv = (TextView) itemView.findViewById(R.id.amInDetailTv);
            this.amOutTv = (TextView) itemView.findViewById(R.id.amOutDetailTv);
            this.pmInTv = (TextView) itemView.findViewById(R.id.pmInDetailTv);
            this.pmOutTv = (TextView) itemView.findViewById(R.id.pmOutDetailTv);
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
        if (holder instanceof ItemViewHolder){
            ItemViewHolder itemViewHolder = (ItemViewHolder)holder;
            final SignData signData = mDatas.get(position);
            // Output pattern for the row date: a parsed yyyy-MM-dd HH:mm:ss timestamp is shown
            // with dots and without its time.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
            try {
                Date date = getDateWithDateString(signData.getSignInDate());
                itemViewHolder.signDetailTimeTv.setText(formatter.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Only the exact string "true" counts as signed; null, "false" or any other text shows
            // the gray unsigned mark. getAmSignIn and the other three session getters must return
            // non-null objects. Each branch sets both text and background, so a recycled holder
            // shows nothing from its previous day.
            if ("true".equals(signData.getAmSignIn().getSignFlag())){
                itemViewHolder.amInTv.setText("已签");
                itemViewHolder.amInTv.setBackgroundResource(R.drawable.green_style);
            }else {
                itemViewHolder.amInTv.setText("未签");
                itemViewHolder.amInTv.setBackgroundResource(R.drawable.gray_style);
            }
            if ("true".equals(signData.getAmSignOut().getSignFlag())){
                itemViewHolder.amOutTv.setText("已签");
                itemViewHolder.amOutTv.setBackgroundResource(R.drawable.green_style);
            }else {
                itemViewHolder.amOutTv.setText("未签");
                itemViewHolder.amOutTv.setBackgroundResource(R.drawable.gray_style);
            }
            if ("true".equals(signData.getPmSignIn().getSignFlag())){
                itemViewHolder.pmInTv.setText("已签");
                itemViewHolder.pmInTv.setBackgroundResource(R.drawable.green_style);
            }else {
                itemViewHolder.pmInTv.setText("未签");
                itemViewHolder.pmInTv.setBackgroundResource(R.drawable.gray_style);
            }
            if ("true".equals(signData.getPmSignOut().getSignFlag())){
                itemViewHolder.pmOutTv.setText("已签");
                itemViewHolder.pmOutTv.setBackgroundResource(R.drawable.green_style);
            }else {
                itemViewHolder.pmOutTv.setText("未签");
                itemViewHolder.pmOutTv.setBackgroundResource(R.drawable.gray_style);
            }

        } else if (holder instanceof FooterViewHolder){
            // NO_LOAD_MORE hides the footer layout; the other two states show it with their own
            // text.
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
    public void AddHeaderItem(List<SignData> items){
        // Clears first, so this loads items as the whole new list rather than inserting them
        // before old ones.
        mDatas.clear();
        mDatas.addAll(0, items);


        notifyDataSetChanged();

    }

    /**
     * 尾部插入items
     * @param items
     */
    public void AddFooterItem(List<SignData> items){
        // Appends at the end; the footer position moves along because it is derived from the size.
        mDatas.addAll(mDatas.size(), items);


        notifyDataSetChanged();

    }

    public void changeMoreStatus(int status) {
        // The status takes effect when the full redraw rebinds the footer.
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // Record count plus the footer row.
        return mDatas.size() + 1;
    }
}
