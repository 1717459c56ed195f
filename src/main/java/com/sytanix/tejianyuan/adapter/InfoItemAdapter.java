package com.sytanix.tejianyuan.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.UrlConfigs;
import com.sytanix.tejianyuan.activity.ArticleDetialActivity;
import com.sytanix.tejianyuan.bean.ArticleInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Article rows plus one footer row. A tap opens the article page in ArticleDetialActivity.
 */
public class InfoItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    Context mContext;
    LayoutInflater mInflater;
    List<ArticleInfo> mDatas = new ArrayList<>();
    private int mLoadMoreStatus = 0;

    public InfoItemAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            return new ItemViewHolder(mInflater.inflate(R.layout.item_info_item_adapter, parent, false));
        }
        return new CourseFragmentAdapter.FooterViewHolder(mInflater.inflate(R.layout.load_more_footview_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            final ArticleInfo info = mDatas.get(position);
            Glide.with(mContext).load(info.getArticleImg()).error(R.mipmap.video_no_img).into(itemHolder.infoIv);
            itemHolder.infoTitleTv.setText(info.getArticleTitle());
            itemHolder.infoAuthorTv.setText("作者: " + info.getArticleAuthor());
            itemHolder.infoTimeTv.setText(info.getArticleCreateDate());
            itemHolder.infoCountTv.setText(info.getClickCount() + "阅读");
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, ArticleDetialActivity.class);
                    intent.putExtra("URL", UrlConfigs.GET_ARTICLEDETAIL + info.getArticleId());
                    intent.putExtra("Title", info.getArticleTitle());
                    intent.putExtra("ClickCount", info.getClickCount());
                    mContext.startActivity(intent);
                }
            });
        } else if (holder instanceof CourseFragmentAdapter.FooterViewHolder) {
            ((CourseFragmentAdapter.FooterViewHolder) holder).bind(mLoadMoreStatus);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position + 1 == getItemCount() ? TYPE_FOOTER : TYPE_ITEM;
    }

    public void AddHeaderItem(List<ArticleInfo> items) {
        mDatas.clear();
        mDatas.addAll(items);
        notifyDataSetChanged();
    }

    public void AddFooterItem(List<ArticleInfo> items) {
        mDatas.addAll(items);
        notifyDataSetChanged();
    }

    public void clearItems() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    public void changeMoreStatus(int status) {
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDatas.size() + 1;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView infoIv;
        TextView infoTitleTv, infoAuthorTv, infoTimeTv, infoCountTv;

        ItemViewHolder(View v) {
            super(v);
            infoIv = (ImageView) v.findViewById(R.id.infoIv);
            infoTitleTv = (TextView) v.findViewById(R.id.infoTitleTv);
            infoAuthorTv = (TextView) v.findViewById(R.id.infoAuthorTv);
            infoTimeTv = (TextView) v.findViewById(R.id.infoTimeTv);
            infoCountTv = (TextView) v.findViewById(R.id.infoCountTv);
        }
    }
}
