/*
 * Binds one ArticleInfo into a row on top of FooterAdapter, which supplies the footer and splits
 * positions into items and footer. The cover loads through Glide with video_no_img as the
 * fallback. A tap passes the detail URL, the title and the click count to ArticleDetialActivity.
 */
package com.sytanix.tejianyuan.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.UrlConfigs;
import com.sytanix.tejianyuan.activity.ArticleDetialActivity;
import com.sytanix.tejianyuan.bean.ArticleInfo;

/**
 * Article rows plus one footer row. A tap opens the article page in ArticleDetialActivity.
 */
public class InfoItemAdapter extends FooterAdapter<ArticleInfo> {

    public InfoItemAdapter(Context context) {
        // FooterAdapter inflates item_info_item_adapter for every position except the last.
        super(context, R.layout.item_info_item_adapter);
    }

    @Override
    RecyclerView.ViewHolder createItemHolder(View v) {
        return new ItemViewHolder(v);
    }

    @Override
    void bindItem(RecyclerView.ViewHolder holder, final ArticleInfo info, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        Glide.with(mContext).load(info.getArticleImg()).error(R.mipmap.video_no_img).into(itemHolder.infoIv);
        itemHolder.infoTitleTv.setText(info.getArticleTitle());
        itemHolder.infoAuthorTv.setText("作者: " + info.getArticleAuthor());
        itemHolder.infoTimeTv.setText(info.getArticleCreateDate());
        // Shows the raw count followed by 阅读, so 120 becomes "120阅读".
        itemHolder.infoCountTv.setText(info.getClickCount() + "阅读");
        // Set again on each bind, so a recycled row opens the article it now shows.
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ArticleDetialActivity.class);
                // The article id is appended directly to GET_ARTICLEDETAIL, so id 42 gives that
                // base string followed by "42".
                intent.putExtra("URL", UrlConfigs.GET_ARTICLEDETAIL + info.getArticleId());
                intent.putExtra("Title", info.getArticleTitle());
                // Carries the same count that the row displays.
                intent.putExtra("ClickCount", info.getClickCount());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Holds the five views found once per inflated row.
     */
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
