/*
 * Lists one course's download files and their state. The rows passed in are always shown through
 * getFileInfo, which prefers the live entry in MyApplication.downMap, then the DAO's stored
 * record, then the row itself. A tap plays a finished file in PlayVideoActivity; otherwise it
 * pauses or starts the download through DownManager, rebinds the row and tells a hosting
 * DownNodeActivity what its all-start control should read.
 */
package com.sytanix.tejianyuan.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytanix.tejianyuan.MyApplication;
import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.activity.DownNodeActivity;
import com.sytanix.tejianyuan.activity.PlayVideoActivity;
import com.sytanix.tejianyuan.bean.CourseInfo;
import com.sytanix.tejianyuan.db.DownCourseIndoDao;
import com.sytanix.tejianyuan.db.DownFileDao;
import com.sytanix.tejianyuan.downmanager.DownFileInfo;
import com.sytanix.tejianyuan.downmanager.DownManager;

import java.util.List;

/**
 * The download files of one course with their state. A tap plays a finished file offline,
 * pauses a running or queued one, and starts any other. DownManager refreshes the rows.
 */
public class DownNodeAdapter extends RecyclerView.Adapter<DownNodeAdapter.ItemViewHolder> {

    Context mContext;
    CourseInfo mCourseInfo;
    List<DownFileInfo> mDatas;
    DownFileDao mDownFileDao;

    public DownNodeAdapter(Context context, CourseInfo courseInfo, List<DownFileInfo> datas,
                           DownFileDao downFileDao, DownCourseIndoDao downCourseIndoDao) {
        mContext = context;
        mCourseInfo = courseInfo;
        mDatas = datas;
        mDownFileDao = downFileDao;
    }

    /**
     * The live entry of downMap (key course name + file name), else the stored one, else the row's.
     */
    DownFileInfo getFileInfo(int position) {
        DownFileInfo info = mDatas.get(position);
        // Both lookups use the row's key. The in-memory map is checked before the database, so an
        // entry updated in memory wins over the stored one.
        DownFileInfo live = MyApplication.downMap.get(info.getKey());
        if (live == null) {
            live = mDownFileDao.findDownFileInfo(info.getKey());
        }
        return live != null ? live : info;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_down_node_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        DownFileInfo info = getFileInfo(position);
        holder.nodeNameTv.setText(info.getNodeName());
        // State 1 shows the percent progress and states 3 and 4 show fixed labels. Every other
        // value, including 0 or unknown ones, falls to the paused label with its progress.
        switch (info.getState()) {
            case 1:
                holder.nodeStateTv.setText("下载中 " + info.getProgress() + "%");
                break;
            case 3:
                holder.nodeStateTv.setText("等待中");
                break;
            case 4:
                holder.nodeStateTv.setText("已完成");
                break;
            default:
                holder.nodeStateTv.setText("已暂停 " + info.getProgress() + "%");
                break;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = holder.getAdapterPosition();
                DownFileInfo fileInfo = getFileInfo(pos);
                int state = fileInfo.getState();
                // A finished file is played, not downloaded again. The player gets the whole
                // course plus the tapped position as NODEPOSITION, so tapping the third row passes
                // 2.
                if (state == 4) {
                    Intent intent = new Intent(mContext, PlayVideoActivity.class);
                    intent.putExtra("info", mCourseInfo);
                    intent.putExtra("CourseId", mCourseInfo.getCourseId());
                    intent.putExtra("NODEPOSITION", pos);
                    mContext.startActivity(intent);
                    return;
                }
                // Rows shown as running or queued are paused; a row in any other state starts
                // downloading.
                if (state == 1 || state == 3) {
                    DownManager.getInstance().pause(fileInfo);
                } else {
                    DownManager.getInstance().download(fileInfo);
                }
                // Only this row is rebound, and the rebind reads the new state through
                // getFileInfo.
                notifyItemChanged(pos);
                // After a pause the text passed is empty; after a start it is 全部暂停. The instanceof
                // check keeps the cast from failing when some other context hosts the adapter.
                if (mContext instanceof DownNodeActivity) {
                    ((DownNodeActivity) mContext).updateAllStart(state == 1 || state == 3 ? "" : "全部暂停");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView nodeNameTv, nodeStateTv;

        ItemViewHolder(View v) {
            super(v);
            nodeNameTv = (TextView) v.findViewById(R.id.nodeNameTv);
            nodeStateTv = (TextView) v.findViewById(R.id.nodeStateTv);
        }
    }
}
