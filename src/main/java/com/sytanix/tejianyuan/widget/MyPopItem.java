package com.sytanix.tejianyuan.widget;

/**
 * One entry of a MyPopView.
 */
public class MyPopItem {
    private final String title;

    public MyPopItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
