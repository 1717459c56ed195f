/*
 * Binds book search results as rows with cover, name, author and summary, on top of FooterAdapter.
 * The row holder looks up its four views once. Taps hand the row's BookInfo to
 * BookItemAdapter.openBook, so search results open the reader exactly as the book grid does.
 */
package com.sytanix.tejianyuan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.bean.BookInfo;

/**
 * Book search rows (cover, name, author, summary) plus one footer row. A tap opens the book.
 */
public class BookSearchItemAdapter extends FooterAdapter<BookInfo> {

    public BookSearchItemAdapter(Context context) {
        super(context, R.layout.item_book_search_item_adapter);
    }

    @Override
    RecyclerView.ViewHolder createItemHolder(View v) {
        return new ItemViewHolder(v);
    }

    @Override
    void bindItem(RecyclerView.ViewHolder holder, final BookInfo info, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        Glide.with(mContext).load(info.getBookImg()).error(R.mipmap.video_no_img).into(itemHolder.bookIv);
        itemHolder.bookNameTv.setText(info.getBookName());
        // The author comes from getAutoName; a null value would show as the text "null" after the
        // prefix.
        itemHolder.bookAuthorTv.setText("作者: " + info.getAutoName());
        itemHolder.bookContentTv.setText(info.getContent());
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // info is final and captured at each bind, so a recycled row opens the book it
                // currently shows.
                BookItemAdapter.openBook(mContext, info);
            }
        });
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView bookIv;
        TextView bookNameTv, bookAuthorTv, bookContentTv;

        ItemViewHolder(View v) {
            super(v);
            bookIv = (ImageView) v.findViewById(R.id.bookIv);
            bookNameTv = (TextView) v.findViewById(R.id.bookNameTv);
            bookAuthorTv = (TextView) v.findViewById(R.id.bookAuthorTv);
            bookContentTv = (TextView) v.findViewById(R.id.bookContentTv);
        }
    }
}
