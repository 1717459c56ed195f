package com.sytanix.tejianyuan.fragment;

/**
 * Only its height callback type is used (by CourseActivity and ExamTrainingActivity).
 */
public class CourseFragment {

    public interface SetViewListener {
    }
}
