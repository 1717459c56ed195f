/*
 * Binds the user's own courses into FooterAdapter rows with cover, name, credit and progress. It
 * uses two static helpers from CourseFragmentAdapter: takePayload swaps in a reloaded course
 * before binding, and openCourse starts the player when a row is tapped. While isShowScreen is
 * true, taps are ignored and nothing is recorded.
 */
package com.sytanix.tejianyuan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.bean.CourseInfo;

import java.util.List;

/**
 * The user's own courses plus one footer row. A tap (ignored while the filter panel is shown)
 * records clickId/clickposition for the reload on return and opens the course.
 */
public class CourseItemAdapter extends FooterAdapter<CourseInfo> {

    /**
     * Read inside each click listener when the row is tapped, so toggling it takes effect for rows
     * already bound.
     */
    private boolean isShowScreen;
    public String clickId = "";
    public int clickposition;

    public CourseItemAdapter(Context context) {
        super(context, R.layout.item_course_item_adapter);
    }

    public void setIsShowScreen(boolean isShowScreen) {
        this.isShowScreen = isShowScreen;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Same payload rule as the catalogue adapter: a CourseInfo first payload replaces the row
        // data, then the usual bind runs.
        CourseFragmentAdapter.takePayload(mDatas, position, payloads);
        onBindViewHolder(holder, position);
    }

    @Override
    RecyclerView.ViewHolder createItemHolder(View v) {
        return new ItemViewHolder(v);
    }

    @Override
    void bindItem(RecyclerView.ViewHolder holder, final CourseInfo courseInfo, int position) {
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        Glide.with(mContext).load(courseInfo.getCourseImg()).error(R.mipmap.video_no_img).into(itemHolder.courseIv);
        itemHolder.courseNameTv.setText(courseInfo.getCourseName());
        itemHolder.creditTv.setText("学分: " + courseInfo.getCredit());
        itemHolder.progressTv.setText("学习进度: " + courseInfo.getBrowseScore());
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // clickId and clickposition change only for taps that open a course, so an ignored
                // tap keeps the last opened course recorded.
                if (!isShowScreen) {
                    clickId = courseInfo.getCourseId();
                    clickposition = itemHolder.getAdapterPosition();
                    CourseFragmentAdapter.openCourse(mContext, courseInfo);
                }
            }
        });
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView courseIv;
        TextView courseNameTv, creditTv, progressTv;

        ItemViewHolder(View v) {
            super(v);
            courseIv = (ImageView) v.findViewById(R.id.courseIv);
            courseNameTv = (TextView) v.findViewById(R.id.courseNameTv);
            creditTv = (TextView) v.findViewById(R.id.creditTv);
            progressTv = (TextView) v.findViewById(R.id.progressTv);
        }
    }
}
