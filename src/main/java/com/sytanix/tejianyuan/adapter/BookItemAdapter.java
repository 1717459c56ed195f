/*
 * Binds e-book items into grid cells on top of FooterAdapter, which gets its item holders from
 * this class. Each cell loads the cover with Glide and shows the name. openBook converts a
 * BookInfo into the reader's Recommend.RecommendBooks and starts ReadActivity.
 * BookSearchItemAdapter calls the same method, so both lists open books alike.
 */
package com.sytanix.tejianyuan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import book.bean.Recommend;
import book.ui.ReadActivity;

import com.bumptech.glide.Glide;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.bean.BookInfo;

/**
 * E-book grid cells (cover and name) plus one footer row. A tap opens the book in ReadActivity.
 */
public class BookItemAdapter extends FooterAdapter<BookInfo> {

    public BookItemAdapter(Context context) {
        super(context, R.layout.item_book_item_adapter);
    }

    /**
     * Static and package-level so other adapters share one conversion. The numeric book id is
     * turned into text, so 57 becomes "57". isFromSD is both copied into the book and passed to
     * the reader separately.
     */
    static void openBook(Context context, BookInfo info) {
        Recommend.RecommendBooks book = new Recommend.RecommendBooks();
        book._id = info.getBookNameId() + "";
        book.author = info.getAutoName();
        book.title = info.getBookName();
        book.isFromSD = info.isFromSD;
        ReadActivity.startActivity(context, book, book.isFromSD);
    }

    @Override
    RecyclerView.ViewHolder createItemHolder(View v) {
        return new ItemViewHolder(v);
    }

    @Override
    void bindItem(RecyclerView.ViewHolder holder, final BookInfo info, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // Glide shows video_no_img when the cover fails to load. The click listener is set again
        // on every bind, so a recycled cell opens the book it currently shows.
        Glide.with(mContext).load(info.getBookImg()).error(R.mipmap.video_no_img).into(itemHolder.bookIv);
        itemHolder.bookNameTv.setText(info.getBookName());
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBook(mContext, info);
            }
        });
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView bookIv;
        TextView bookNameTv;

        ItemViewHolder(View v) {
            super(v);
            bookIv = (ImageView) v.findViewById(R.id.bookIv);
            bookNameTv = (TextView) v.findViewById(R.id.bookNameTv);
        }
    }
}
