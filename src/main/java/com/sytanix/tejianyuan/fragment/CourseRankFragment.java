/*
 * Reuses the group ranking list with rankType "2" and relabels its two header columns.
 */
package com.sytanix.tejianyuan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytanix.tejianyuan.R;

/**
 * The courses' ranking: GroupRankFragment's list for RankType 2.
 */
public class CourseRankFragment extends GroupRankFragment {
    public CourseRankFragment() {
        // Set in the constructor so the value is in place before any of the parent's lifecycle
        // methods run.
        rankType = "2";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent inflates the layout; only the header texts change here.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ((TextView) view.findViewById(R.id.tv_stu)).setText("课程");
        ((TextView) view.findViewById(R.id.tv_score)).setText("学习人数");
        return view;
    }
}
