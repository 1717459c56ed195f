/*
 * Feeds a ListView of course albums. Each row shows a cover image loaded with Glide, the album
 * name, and its course count. The constructor reads the screen size once. getView then stretches
 * each cover to the full screen width, with a height of 45 percent of that width.
 */
package com.sytanix.tejianyuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.bean.SpecialCourseInfo;

import java.util.ArrayList;

/**
 * Describe: 专辑目录
 */

public class SpecialCourseAdapter extends BaseAdapter {
    private ArrayList<SpecialCourseInfo> mDataList;
    private Context mContext;
    int width;
    int height;

    public SpecialCourseAdapter(ArrayList<SpecialCourseInfo> mDataList, Context mContext) {
        this.mDataList = mDataList;
        this.mContext = mContext;
        // The screen size is read once here, so covers keep the width captured at construction.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are looked up only when a row is first inflated. Recycled rows return their holder
        // through getTag.
        SpecialCourseHolder specialCourseHolder = null;
        if (convertView == null) {
            specialCourseHolder = new SpecialCourseHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_special_course, null);
            specialCourseHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_special_image);
            specialCourseHolder.title = (TextView) convertView.findViewById(R.id.tv_special_course_title);
            specialCourseHolder.count = (TextView) convertView.findViewById(R.id.tv_special_course_count);
            convertView.setTag(specialCourseHolder);
        } else {
            specialCourseHolder = (SpecialCourseHolder) convertView.getTag();
        }

        // Loads this album's image into the row's ImageView; if the load fails, special_no_img is
        // shown instead.
        Glide.with(mContext).load(mDataList.get(position).getImg()).error(R.mipmap.special_no_img).into(specialCourseHolder.imageView);
        final ViewGroup.LayoutParams para = specialCourseHolder.imageView.getLayoutParams();
        para.width = width;
        // Example: a 1080-pixel wide screen gives a 1080 by 486 cover. The cast truncates any
        // fraction.
        para.height = (int) (width * 0.45);
        specialCourseHolder.imageView.setLayoutParams(para);

        specialCourseHolder.title.setText(mDataList.get(position).getName());
        // The series count is shown after a fixed course-count label.
        specialCourseHolder.count.setText("课程数量：" + String.valueOf(mDataList.get(position).getSeriesCount()));
        return convertView;
    }

    class SpecialCourseHolder {
        ImageView imageView;
        TextView title;
        TextView count;
    }

}
