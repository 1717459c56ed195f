/*
 * Read-only topic entry giving an image reference, a name and how many series it contains.
 */
package com.sytanix.tejianyuan.bean;

/** 专题 */
public class SpecialCourseInfo {
    private String Img;
    private String Name;
    private int SeriesCount;

    public String getImg() {
        return Img;
    }

    public String getName() {
        return Name;
    }

    public int getSeriesCount() {
        return SeriesCount;
    }
}
