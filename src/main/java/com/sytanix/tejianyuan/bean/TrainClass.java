/*
 * Pairs a training type's numeric id with its display name; both fields can be set as well as
 * read.
 */
package com.sytanix.tejianyuan.bean;

/** 培训类型 */
public class TrainClass {
    private int TypeId;
    private String TypeName;

    public int getTypeId() {
        return TypeId;
    }

    public void setTypeId(int typeId) {
        TypeId = typeId;
    }

    public String getTypeName() {
        return TypeName;
    }

    public void setTypeName(String typeName) {
        TypeName = typeName;
    }
}
