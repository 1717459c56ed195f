package com.sytanix.tejianyuan.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.activity.PlayH5Activity;
import com.sytanix.tejianyuan.activity.PlayVideoActivity;
import com.sytanix.tejianyuan.bean.CourseInfo;
import com.sytanix.tejianyuan.present.CoursePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Course catalogue rows plus one footer row (load-more state). A tap records the course in
 * clickId/clickposition, so the screen can reload that row on return, and opens the course.
 */
public class CourseFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    Context mContext;
    LayoutInflater mInflater;
    List<CourseInfo> mDatas = new ArrayList<>();
    CoursePresenter mCoursePresenter;
    private int mLoadMoreStatus = 0;
    public String clickId = "";
    public int clickposition;

    public CourseFragmentAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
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
        if ("Mp4".equals(courseType) || "JYAicc".equals(courseType)) {
            intent = new Intent(context, PlayVideoActivity.class);
        } else if ("h5".equals(courseType)) {
            intent = new Intent(context, PlayH5Activity.class);
            String url = courseInfo.getOnlineUrl();
            intent.putExtra("url", url != null && url.contains("http") ? url : "http://learning.example/" + url);
        }
        if (intent != null) {
            intent.putExtra("CourseId", courseInfo.getCourseId());
            context.startActivity(intent);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            return new ItemViewHolder(mInflater.inflate(R.layout.item_course_fragment_adapter, parent, false));
        }
        return new FooterViewHolder(mInflater.inflate(R.layout.load_more_footview_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // A CourseInfo payload (the reloaded detail of a tapped course) replaces that row's data.
        if (!payloads.isEmpty() && payloads.get(0) instanceof CourseInfo && position < mDatas.size()) {
            mDatas.set(position, (CourseInfo) payloads.get(0));
        }
        onBindViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            final CourseInfo courseInfo = mDatas.get(position);
            Glide.with(mContext).load(courseInfo.getCourseImg()).error(R.mipmap.video_no_img).into(itemHolder.courseIv);
            itemHolder.courseNameTv.setText(courseInfo.getCourseName());
            itemHolder.teacherTv.setText("讲师: " + courseInfo.getTeacherName());
            itemHolder.creditTv.setText("学分: " + courseInfo.getCredit());
            itemHolder.progressTv.setText("学习进度: " + courseInfo.getBrowseScore());
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickId = courseInfo.getCourseId();
                    clickposition = itemHolder.getAdapterPosition();
                    openCourse(mContext, courseInfo);
                }
            });
        } else if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).bind(mLoadMoreStatus);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position + 1 == getItemCount() ? TYPE_FOOTER : TYPE_ITEM;
    }

    public void AddHeaderItem(List<CourseInfo> items) {
        mDatas.clear();
        mDatas.addAll(items);
        notifyDataSetChanged();
    }

    public void AddFooterItem(List<CourseInfo> items) {
        mDatas.addAll(items);
        notifyDataSetChanged();
    }

    public void clearItems() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * 0 上拉加载更多, 1 正加载更多, 2 加载完成(隐藏)
     */
    public void changeMoreStatus(int status) {
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDatas.size() + 1;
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

    /**
     * The footer row shared by the paged lists (layout load_more_footview_layout).
     */
    static class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView mTvLoadText;
        LinearLayout mLoadLayout;

        FooterViewHolder(View v) {
            super(v);
            mTvLoadText = (TextView) v.findViewById(R.id.tvLoadText);
            mLoadLayout = (LinearLayout) v.findViewById(R.id.loadLayout);
        }

        void bind(int status) {
            if (status == 0) {
                mLoadLayout.setVisibility(View.VISIBLE);
                mTvLoadText.setText("上拉加载更多...");
            } else if (status == 1) {
                mLoadLayout.setVisibility(View.VISIBLE);
                mTvLoadText.setText("正加载更多...");
            } else if (status == 2) {
                mLoadLayout.setVisibility(View.GONE);
            }
        }
    }
}
