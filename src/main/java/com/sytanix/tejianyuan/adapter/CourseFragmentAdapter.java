/*
 * Binds catalogue courses into FooterAdapter rows showing cover, name, teacher, credit and
 * progress. Tapping a row stores its course id and adapter position in public fields and opens the
 * course through openCourse, which CourseItemAdapter also uses. When a row is refreshed with a
 * CourseInfo payload, takePayload writes it into the data list before the normal bind, so the row
 * shows the reloaded detail.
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
import com.sytanix.tejianyuan.activity.PlayH5Activity;
import com.sytanix.tejianyuan.activity.PlayVideoActivity;
import com.sytanix.tejianyuan.bean.CourseInfo;
import com.sytanix.tejianyuan.present.CoursePresenter;

import java.util.List;

/**
 * Course catalogue rows plus one footer row (load-more state). A tap records the course in
 * clickId/clickposition, so the screen can reload that row on return, and opens the course.
 */
public class CourseFragmentAdapter extends FooterAdapter<CourseInfo> {

    CoursePresenter mCoursePresenter;
    /**
     * Empty until the first tap; public so the owning screen can tell which course was last
     * opened.
     */
    public String clickId = "";
    public int clickposition;

    public CourseFragmentAdapter(Context context) {
        super(context, R.layout.item_course_fragment_adapter);
    }

    public void setCoursePresenter(CoursePresenter coursePresenter) {
        mCoursePresenter = coursePresenter;
    }

    /**
     * Opens a course by its type: video courses in PlayVideoActivity, h5 courses in PlayH5Activity.
     */
    static void openCourse(Context context, CourseInfo courseInfo) {
        String courseType = courseInfo.getCourseType();
        Intent intent = null;
        // Mp4 and JYAicc share the video player. Any type other than these and h5 leaves intent
        // null, so the tap opens nothing.
        if ("Mp4".equals(courseType) || "JYAicc".equals(courseType)) {
            intent = new Intent(context, PlayVideoActivity.class);
        } else if ("h5".equals(courseType)) {
            intent = new Intent(context, PlayH5Activity.class);
            String url = courseInfo.getOnlineUrl();
            // The null check comes before contains, so a null URL does not throw. It and any URL
            // without "http" are appended to a fixed base address.
            intent.putExtra("url", url != null && url.contains("http") ? url : "https://learning.example/" + url);
        }
        if (intent != null) {
            intent.putExtra("CourseId", courseInfo.getCourseId());
            context.startActivity(intent);
        }
    }

    /**
     * A CourseInfo payload (the reloaded detail of a tapped course) replaces that row's data.
     */
    static void takePayload(List<CourseInfo> datas, int position, List<Object> payloads) {
        // Only the first payload counts, and only if it is a CourseInfo. The size check skips
        // positions at or past the end of the data, where set would throw.
        if (!payloads.isEmpty() && payloads.get(0) instanceof CourseInfo && position < datas.size()) {
            datas.set(position, (CourseInfo) payloads.get(0));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Replacing the data first means the plain bind that follows draws the reloaded course
        // rather than the stale one.
        takePayload(mDatas, position, payloads);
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
        itemHolder.teacherTv.setText("讲师: " + courseInfo.getTeacherName());
        itemHolder.creditTv.setText("学分: " + courseInfo.getCredit());
        itemHolder.progressTv.setText("学习进度: " + courseInfo.getBrowseScore());
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickId = courseInfo.getCourseId();
                // The position is read when the row is tapped, not when it is bound, so the stored
                // index stays right after rows above are inserted or removed.
                clickposition = itemHolder.getAdapterPosition();
                openCourse(mContext, courseInfo);
            }
        });
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView courseIv;
        TextView courseNameTv, teacherTv, creditTv, progressTv;

        ItemViewHolder(View v) {
            super(v);
            courseIv = (ImageView) v.findViewById(R.id.courseIv);
            courseNameTv = (TextView) v.findViewById(R.id.courseNameTv);
            teacherTv = (TextView) v.findViewById(R.id.teacherTv);
            creditTv = (TextView) v.findViewById(R.id.creditTv);
            progressTv = (TextView) v.findViewById(R.id.progressTv);
        }
    }
}
