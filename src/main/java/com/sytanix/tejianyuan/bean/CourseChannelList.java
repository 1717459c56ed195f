package com.sytanix.tejianyuan.bean;

import java.util.List;

/**
 * Wraps a list of CourseChannelBean items with a TotalCount that is stored on its own, not taken
 * from the list's size.
 */
public class CourseChannelList {
    private int TotalCount;
    /**
     * Java keeps type and variable names apart, so List<...> below still means java.util.List.
     */
    private List<CourseChannelBean> List;

    public int getTotalCount() {
        return TotalCount;
    }

    public void setTotalCount(int totalCount) {
        TotalCount = totalCount;
    }

    public List<CourseChannelBean> getList() {
        return List;
    }

    public void setList(List<CourseChannelBean> list) {
        List = list;
    }

}
