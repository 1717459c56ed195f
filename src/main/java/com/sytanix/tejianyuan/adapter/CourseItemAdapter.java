package com.sytanix.tejianyuan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.bean.CourseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's own courses plus one footer row. A tap (ignored while the filter panel is shown)
 * records clickId/clickposition for the reload on return and opens the course.
 */
public class CourseItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    Context mContext;
    LayoutInflater mInflater;
    List<CourseInfo> mDatas = new ArrayList<>();
    private int mLoadMoreStatus = 0;
    private boolean isShowScreen;
    public String clickId = "";
    public int clickposition;

    public CourseItemAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setIsShowScreen(boolean isShowScreen) {
        this.isShowScreen = isShowScreen;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            return new ItemViewHolder(mInflater.inflate(R.layout.item_course_item_adapter, parent, false));
        }
        return new CourseFragmentAdapter.FooterViewHolder(mInflater.inflate(R.layout.load_more_footview_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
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
            itemHolder.creditTv.setText("学分: " + courseInfo.getCredit());
            itemHolder.progressTv.setText("学习进度: " + courseInfo.getBrowseScore());
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isShowScreen) {
                        clickId = courseInfo.getCourseId();
                        clickposition = itemHolder.getAdapterPosition();
                        CourseFragmentAdapter.openCourse(mContext, courseInfo);
                    }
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
