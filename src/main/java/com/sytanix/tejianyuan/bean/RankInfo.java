/*
 * Read-only name and value pair, with Value kept as a string even when numeric.
 */
package com.sytanix.tejianyuan.bean;

/** 排名条目 */
public class RankInfo {
    private String Name;
    private String Value;

    public String getName() {
        return Name;
    }

    public String getValue() {
        return Value;
    }
}
