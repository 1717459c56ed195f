/*
 * Lists NodeBean entries by name with a completion label and highlights one selected row in the
 * primary color. selected moves the highlight and redraws, setData swaps in a new list, and
 * setNode replaces an entry at the selected index. The selected index starts at 0, so the first
 * row is highlighted until selected is called.
 */
package com.sytanix.tejianyuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.bean.NodeBean;

import java.util.ArrayList;
import java.util.List;

public class NodeItemAdapter extends BaseAdapter {

    private List<NodeBean> nodeList = new ArrayList<>();
    private Context mContext;
    private int selectedPosition = 0;


    public NodeItemAdapter(Context context) {
        mContext = context;
    }

    public List<NodeBean> getNodeList() {
        return nodeList;
    }

    /**
     * Writes node into the slot at selectedPosition without redrawing. The list must already hold
     * an entry at that index, or set throws.
     */
    public void setNode(NodeBean node, int position) {
        nodeList.set(selectedPosition, node);
    }

    /**
     * A null list is ignored and the current rows stay. Otherwise the given list object itself is
     * kept, so later changes the caller makes to it appear on the next redraw.
     */
    public void setData(List<NodeBean> nodeList) {
        if (nodeList != null) {
            this.nodeList = nodeList;
            notifyDataSetChanged();
        }
    }

    public void selected(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return nodeList.size();
    }

    @Override
    public NodeBean getItem(int i) {
        return nodeList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        NodeBean bean = nodeList.get(position);
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_node_adapter, viewGroup, false);
            holder = new ViewHolder();
            holder.title = view.findViewById(R.id.node_title);
            holder.complete = view.findViewById(R.id.node_complete);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The color is set in both branches because a recycled row view may still carry the
        // highlight of the row it showed before.
        if (position == selectedPosition) {
            holder.title.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
        } else {
            holder.title.setTextColor(mContext.getResources().getColor(R.color.course_title));
        }
        // Only the exact string "C" gets the completed label and color; any other value, including
        // lowercase "c", gets the incomplete ones. A null status would throw.
        holder.title.setText(bean.getNodeName());
        /*
        * 状态为C表示已完成
        * */
        if (bean.getStatus().equals("C")) {
            holder.complete.setText("已完成");
            holder.complete.setTextColor(mContext.getResources().getColor(R.color.node_complete));
        } else {
            holder.complete.setText("未完成");
            holder.complete.setTextColor(mContext.getResources().getColor(R.color.node_uncomplete));
        }
        return view;
    }

    private class ViewHolder {
        public TextView title;
        public TextView complete;
        public ImageView image;
    }
}
