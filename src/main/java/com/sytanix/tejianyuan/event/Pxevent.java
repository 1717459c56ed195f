/*
 * Immutable filter event: a training type id and a join-status string, which the list page uses to
 * reload from page one.
 */
package com.sytanix.tejianyuan.event;

/** 培训班列表筛选：培训类型与报名状态 */
public class Pxevent {
    private int typeId;
    private String status;

    public Pxevent(int typeId, String status) {
        this.typeId = typeId;
        this.status = status;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getStatus() {
        return status;
    }
}
