/*
 * Holder for one filter option. img has no setter, so the icon is fixed at construction, and
 * selected starts false.
 */
package com.sytanix.tejianyuan.bean;

/**
 * 筛选条目：图标、显示名(key)、取值(value)
 */
public class FilterEntity {
    private int img;
    private String key;
    private String value;
    private boolean selected;

    /**
     * Leaves img at 0 and key and value null until set.
     */
    public FilterEntity() {
    }

    public FilterEntity(int img, String key, String value) {
        this.img = img;
        this.key = key;
        this.value = value;
    }

    public int getImg() {
        return img;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
