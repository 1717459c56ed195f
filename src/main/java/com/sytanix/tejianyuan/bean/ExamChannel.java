/*
 * Names one exam category with an int TypeId and ParentId, both 0 when unset, and a TypeName
 * string; all three fields are package-private.
 */
package com.sytanix.tejianyuan.bean;

public class ExamChannel {
    String TypeName;
    int ParentId;
    int TypeId;

    public int getTypeId() {
        return TypeId;
    }

    public void setTypeId(int typeId) {
        TypeId = typeId;
    }

    public int getParentId() {
        return ParentId;
    }

    public void setParentId(int parentId) {
        ParentId = parentId;
    }

    public String getTypeName() {
        return TypeName;
    }

    public void setTypeName(String typeName) {
        TypeName = typeName;
    }
}
