/*
 * Shows downloaded courses as rows with cover, name and a check box. Edit mode, switched with
 * isShow, reveals the boxes and turns taps into toggles of each CourseInfo's chosen flag, reported
 * through CheckInterface. Outside edit mode a tap opens DownNodeActivity with the course. A long
 * press reports the row to onSwipeListener for deletion, but only while swipe is enabled and a
 * listener is set.
 */
package com.sytanix.tejianyuan.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.activity.DownNodeActivity;
import com.sytanix.tejianyuan.bean.CourseInfo;

import java.util.List;

/**
 * Downloaded courses. In edit mode (isShow) a tap checks the row; otherwise a tap opens the
 * course's files in DownNodeActivity and a long press (while swipe is enabled) asks to delete it.
 */
public class Down_SwipeAdapter extends RecyclerView.Adapter<Down_SwipeAdapter.ItemViewHolder> {

    Context mContext;
    List<CourseInfo> mDatas;
    /**
     * True by default, so long-press deletion works until setSwipeEnable(false) is called.
     */
    private boolean swipeEnable = true;
    /**
     * False by default, so check boxes stay hidden and taps open courses until isShow(true) is
     * called.
     */
    private boolean show;
    private CheckInterface checkInterface;
    private onSwipeListener mOnSwipeListener;

    public interface CheckInterface {
        void checkGroup(int position, boolean isChecked);
    }

    public interface onSwipeListener {
        void onDel(int pos);
    }

    public Down_SwipeAdapter(Context context, List<CourseInfo> datas) {
        mContext = context;
        mDatas = datas;
    }

    public void setCheckInterface(CheckInterface checkInterface) {
        this.checkInterface = checkInterface;
    }

    public void setOnDelListener(onSwipeListener listener) {
        mOnSwipeListener = listener;
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
    }

    /**
     * Shows or hides the check boxes of the edit mode.
     */
    public void isShow(boolean show) {
        this.show = show;
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_down_swipe_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        final CourseInfo info = mDatas.get(position);
        Glide.with(mContext).load(info.getCourseImg()).error(R.mipmap.video_no_img).into(holder.downCourseIv);
        holder.downCourseNameTv.setText(info.getCourseName());
        holder.downCheckCb.setVisibility(show ? View.VISIBLE : View.GONE);
        // The box is reset from the data on every bind, so a recycled row does not keep another
        // course's check.
        holder.downCheckCb.setChecked(info.isChoosed());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = holder.getAdapterPosition();
                // show is read when the row is tapped, so switching mode affects rows already
                // bound. The new flag is written to the CourseInfo itself, so the check survives a
                // rebind.
                if (show) {
                    info.setChoosed(!info.isChoosed());
                    holder.downCheckCb.setChecked(info.isChoosed());
                    if (checkInterface != null) {
                        checkInterface.checkGroup(pos, info.isChoosed());
                    }
                } else {
                    Intent intent = new Intent(mContext, DownNodeActivity.class);
                    // The whole CourseInfo travels in the extra, which requires it to be
                    // Parcelable or Serializable.
                    intent.putExtra("CourseListInfo", info);
                    mContext.startActivity(intent);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning false leaves the long press unconsumed, so lifting the finger then
                // counts as an ordinary tap.
                if (!swipeEnable || mOnSwipeListener == null) {
                    return false;
                }
                // The position is read at press time, so it matches the current data even after
                // earlier deletions have shifted rows.
                mOnSwipeListener.onDel(holder.getAdapterPosition());
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        CheckBox downCheckCb;
        ImageView downCourseIv;
        TextView downCourseNameTv;

        ItemViewHolder(View v) {
            super(v);
            downCheckCb = (CheckBox) v.findViewById(R.id.downCheckCb);
            downCourseIv = (ImageView) v.findViewById(R.id.downCourseIv);
            downCourseNameTv = (TextView) v.findViewById(R.id.downCourseNameTv);
            // The row takes the taps, so the box only shows the state.
            downCheckCb.setClickable(false);
        }
    }
}
