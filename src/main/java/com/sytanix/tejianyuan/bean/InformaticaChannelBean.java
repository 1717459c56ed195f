/*
 * Read-only channel record with no setters or constructor, so its fields can be filled only by
 * reflection, such as a JSON parser.
 */
package com.sytanix.tejianyuan.bean;

/** 资讯栏目，ParentId 为 0 是顶级 */
public class InformaticaChannelBean {
    private int Id;
    private String Name;
    private int ParentId;

    public int getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public int getParentId() {
        return ParentId;
    }
}
