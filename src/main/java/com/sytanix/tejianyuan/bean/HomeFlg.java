/*
 * Fixed pair of a drawable resource id and a tile title, which HomeItemAdapter reads to draw each
 * tile.
 */
package com.sytanix.tejianyuan.bean;

/** 首页栏目：图标与名称 */
public class HomeFlg {
    private int img;
    private String title;

    public int getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public HomeFlg(int img, String title) {
        this.img = img;
        this.title = title;
    }
}
