/*
 * Read-only banner entry: a caption, an icon reference and the Type and Url pair that callers use
 * to choose the tap target.
 */
package com.sytanix.tejianyuan.bean;

/** 首页轮播图：Type 决定点击去向，Url 为对应 id */
public class link {
    private String Name;
    private String Icon;
    private String Type;
    private String Url;

    public String getName() {
        return Name;
    }

    public String getIcon() {
        return Icon;
    }

    public String getType() {
        return Type;
    }

    public String getUrl() {
        return Url;
    }
}
