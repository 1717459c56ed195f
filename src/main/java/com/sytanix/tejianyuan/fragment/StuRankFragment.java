/*
 * Relabels the shared ranking screen for students: the constructor sets rankType to "1" before
 * GroupRankFragment builds its list, and onCreateView renames the two column headers in the view
 * the parent inflates.
 */
package com.sytanix.tejianyuan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytanix.tejianyuan.R;

/**
 * The students' ranking: GroupRankFragment's list for RankType 1.
 */
public class StuRankFragment extends GroupRankFragment {
    public StuRankFragment() {
        rankType = "1";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ((TextView) view.findViewById(R.id.tv_stu)).setText("学员");
        ((TextView) view.findViewById(R.id.tv_score)).setText("学时");
        return view;
    }
}
