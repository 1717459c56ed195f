/*
 * Immutable event saying whether to show the filter panel; each receiver compares type with its
 * own page name before acting.
 */
package com.sytanix.tejianyuan.event;

/** 筛选面板打开/关闭，type 为发出页面 */
public class Screenevent {
    private String type;
    private boolean show;

    public Screenevent(String type, boolean show) {
        this.type = type;
        this.show = show;
    }

    public String getType() {
        return type;
    }

    public boolean isShow() {
        return show;
    }
}
