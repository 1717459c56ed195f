package com.sytanix.tejianyuan.fragment;

import android.support.v4.app.Fragment;

/**
 * Only its height callback type is used (by CourseActivity and ExamTrainingActivity).
 */
public class CourseFragment extends Fragment {

    public interface SetViewListener {
        void setViewHeight(int height);
    }
}
