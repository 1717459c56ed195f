/*
 * Fills one exam row from an ExamListInfo on top of FooterAdapter, which supplies the footer row
 * and decides which positions hold items. This class only builds the row holder and writes the
 * title, time range, limits and high score into it. On a tap, the whole info object and its list
 * position go to the exam screen as intent extras.
 */
package com.sytanix.tejianyuan.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.bean.ExamListInfo;

import exam.ExamContentActivity;

/**
 * Exam rows plus one footer row. A tap starts the exam in ExamContentActivity.
 */
public class ExamItemAdapter extends FooterAdapter<ExamListInfo> {

    /**
     * Hands the row layout to FooterAdapter, which inflates it for every position except the last.
     */
    public ExamItemAdapter(Context context) {
        super(context, R.layout.item_exam_item_adapter);
    }

    @Override
    RecyclerView.ViewHolder createItemHolder(View v) {
        return new ItemViewHolder(v);
    }

    @Override
    void bindItem(RecyclerView.ViewHolder holder, final ExamListInfo info, final int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        itemHolder.examTitleTv.setText(info.getExamTitle());
        // Start and end times are shown as received, joined by " - ", with no date formatting
        // here.
        itemHolder.examTimeTv.setText("考试时间: " + info.getStartTime() + " - " + info.getEndTime());
        itemHolder.examLimitTv.setText("时长: " + info.getTimeLimit() + "分钟  及格分: " + info.getPassingScore());
        itemHolder.examScoreTv.setText("最高分: " + info.getHighScore());
        // The listener is set again on every bind, so a recycled row always opens the exam it
        // currently shows.
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ExamContentActivity.class);
                intent.putExtra("examinfo", info);
                // The position sent is the one captured when the row was bound.
                intent.putExtra("index", position);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Caches the four text views found once per inflated row, so binding does not repeat
     * findViewById.
     */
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
