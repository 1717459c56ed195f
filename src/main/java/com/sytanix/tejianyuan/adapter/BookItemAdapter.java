package com.sytanix.tejianyuan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import book.bean.Recommend;
import book.ui.ReadActivity;

import com.bumptech.glide.Glide;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.bean.BookInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * E-book grid cells (cover and name) plus one footer row. A tap opens the book in ReadActivity.
 */
public class BookItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    Context mContext;
    LayoutInflater mInflater;
    List<BookInfo> mDatas = new ArrayList<>();
    private int mLoadMoreStatus = 0;

    public BookItemAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    static void openBook(Context context, BookInfo info) {
        Recommend.RecommendBooks book = new Recommend.RecommendBooks();
        book._id = info.getBookNameId() + "";
        book.author = info.getAutoName();
        book.title = info.getBookName();
        book.isFromSD = info.isFromSD;
        ReadActivity.startActivity(context, book, book.isFromSD);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            return new ItemViewHolder(mInflater.inflate(R.layout.item_book_item_adapter, parent, false));
        }
        return new CourseFragmentAdapter.FooterViewHolder(mInflater.inflate(R.layout.load_more_footview_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            final BookInfo info = mDatas.get(position);
            Glide.with(mContext).load(info.getBookImg()).error(R.mipmap.video_no_img).into(itemHolder.bookIv);
            itemHolder.bookNameTv.setText(info.getBookName());
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openBook(mContext, info);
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

    public void AddHeaderItem(List<BookInfo> items) {
        mDatas.clear();
        mDatas.addAll(items);
        notifyDataSetChanged();
    }

    public void AddFooterItem(List<BookInfo> items) {
        mDatas.addAll(items);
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
        ImageView bookIv;
        TextView bookNameTv;

        ItemViewHolder(View v) {
            super(v);
            bookIv = (ImageView) v.findViewById(R.id.bookIv);
            bookNameTv = (TextView) v.findViewById(R.id.bookNameTv);
        }
    }
}
