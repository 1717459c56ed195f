/*
 * Feeds an AdapterView grid from a list of CourseInfo, one cell per course, reusing convertView
 * when the view system offers one. changeDataAdapter swaps the list reference and redraws, and the
 * list is held as given.
 */
package com.sytanix.tejianyuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.bean.CourseInfo;

import java.util.List;

/**
 * Recommended-course cells of the home grids (cover and name). Taps are handled by the grid.
 */
public class HomeCourseAdapter extends BaseAdapter {

    Context mContext;
    List<CourseInfo> mDatas;

    public HomeCourseAdapter(Context context, List<CourseInfo> datas) {
        mContext = context;
        mDatas = datas;
    }

    /**
     * After this call, edits to the old list no longer reach the grid.
     */
    public void changeDataAdapter(List<CourseInfo> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows as empty. getItem and getView are only asked for positions below this
        // count, so they never see the null list.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public CourseInfo getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled cell is offered; a reused cell has its image and name
        // overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_course_adapter, parent, false);
        }
        CourseInfo info = mDatas.get(position);
        // If the load fails, Glide shows video_no_img.
        Glide.with(mContext).load(info.getCourseImg()).error(R.mipmap.video_no_img).into((ImageView) convertView.findViewById(R.id.courseIv));
        ((TextView) convertView.findViewById(R.id.courseNameTv)).setText(info.getCourseName());
        return convertView;
    }
}
