package com.sytanix.tejianyuan.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.bean.ExamListInfo;

import java.util.ArrayList;
import java.util.List;

import exam.ExamContentActivity;

/**
 * Exam rows plus one footer row. A tap starts the exam in ExamContentActivity.
 */
public class ExamItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    Context mContext;
    LayoutInflater mInflater;
    List<ExamListInfo> mDatas = new ArrayList<>();
    private int mLoadMoreStatus = 0;

    public ExamItemAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            return new ItemViewHolder(mInflater.inflate(R.layout.item_exam_item_adapter, parent, false));
        }
        return new CourseFragmentAdapter.FooterViewHolder(mInflater.inflate(R.layout.load_more_footview_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            final ExamListInfo info = mDatas.get(position);
            itemHolder.examTitleTv.setText(info.getExamTitle());
            itemHolder.examTimeTv.setText("考试时间: " + info.getStartTime() + " - " + info.getEndTime());
            itemHolder.examLimitTv.setText("时长: " + info.getTimeLimit() + "分钟  及格分: " + info.getPassingScore());
            itemHolder.examScoreTv.setText("最高分: " + info.getHighScore());
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, ExamContentActivity.class);
                    intent.putExtra("examinfo", info);
                    intent.putExtra("index", position);
                    mContext.startActivity(intent);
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

    public void AddHeaderItem(List<ExamListInfo> items) {
        mDatas.clear();
        mDatas.addAll(items);
        notifyDataSetChanged();
    }

    public void AddFooterItem(List<ExamListInfo> items) {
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
        TextView examTitleTv, examTimeTv, examLimitTv, examScoreTv;

        ItemViewHolder(View v) {
            super(v);
            examTitleTv = (TextView) v.findViewById(R.id.examTitleTv);
            examTimeTv = (TextView) v.findViewById(R.id.examTimeTv);
            examLimitTv = (TextView) v.findViewById(R.id.examLimitTv);
            examScoreTv = (TextView) v.findViewById(R.id.examScoreTv);
        }
    }
}
