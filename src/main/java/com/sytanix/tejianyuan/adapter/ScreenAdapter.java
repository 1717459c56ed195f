/*
 * Backs a course filter list on top of BaseListAdapter. Each FilterEntity becomes a row with an
 * icon, its key as the title, and a check mark when it is selected. setSelectedEntity and
 * setSelectedEntity2 set the selected flag on the entries, and getView renders that flag on the
 * next redraw.
 */
package com.sytanix.tejianyuan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytanix.tejianyuan.R;
import com.sytanix.tejianyuan.bean.FilterEntity;

import java.util.List;

/**
 * Describe: 课程筛选适配器
 */

public class ScreenAdapter extends BaseListAdapter<FilterEntity> {

    public ScreenAdapter(Context context) {
        super(context);
    }

    public ScreenAdapter(Context context, List<FilterEntity> datas) {
        super(context, datas);
    }

    /**
     * Matches by key equality, so every entry with the same key as entity is marked and all others
     * are cleared. A null entity clears every selection. item.getKey() must not be null.
     */
    public void setSelectedEntity(FilterEntity entity) {
        List<FilterEntity> datas = getData();
        for (FilterEntity item : datas) {
            item.setSelected(entity != null && item.getKey().equals(entity.getKey()));
        }
        notifyDataSetChanged();
    }

    /**
     * Runs the same key match as setSelectedEntity.
     */
    public void setSelectedEntity2(FilterEntity entity) {
        List<FilterEntity> datas = getData();
        for (FilterEntity item : datas) {
            item.setSelected(entity != null && item.getKey().equals(entity.getKey()));
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rootView = null;
        ViewHolder viewHolder = null;
        // Inflates and tags a holder only for a new row. A recycled convertView brings its holder
        // back through getTag.
        if (convertView == null) {
            rootView = mInflater.inflate(R.layout.item_filter, null);
            viewHolder = new ViewHolder(rootView);
            rootView.setTag(viewHolder);
        } else {
            rootView = convertView;
            viewHolder = (ViewHolder) rootView.getTag();
        }

        FilterEntity entity = getItem(position);
        viewHolder.tv_title.setText(entity.getKey());
        // Both branches set visibility, so a recycled row never keeps the check mark from its
        // previous entity.
        if (entity.isSelected()) {
            viewHolder.iv_image.setVisibility(View.VISIBLE);
            viewHolder.iv_image.setImageResource(R.mipmap.select);

        } else {
            viewHolder.iv_image.setVisibility(View.GONE);
        }
        // getImg is used as a drawable resource id.
        viewHolder.tagIv.setImageResource(entity.getImg());

        return rootView;
    }

    static class ViewHolder {
        ImageView tagIv;
        TextView tv_title;
        ImageView iv_image;

        ViewHolder(View view) {
            tagIv = (ImageView) view.findViewById(R.id.tagIv);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            iv_image = (ImageView) view.findViewById(R.id.iv_image);
        }
    }


}
