/*
 * Generic ListView adapter base that keeps the row data and a LayoutInflater for subclasses to
 * build rows with; positions double as item ids.
 */
package com.sytanix.tejianyuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the ListView adapters: holds the data list and an inflater for the rows.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    private List<T> mDatas;

    public BaseListAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    public BaseListAdapter(Context context, List<T> datas) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // A null list becomes a fresh empty one, so getCount and getItem need no null check. A
        // non-null list is kept by reference, so outside changes to it show after
        // notifyDataSetChanged.
        mDatas = datas == null ? new ArrayList<T>() : datas;
    }

    public List<T> getData() {
        return mDatas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
