/*
 * Read-only course chapter with a video address. Only Status has a setter, so a chapter can be
 * marked finished in place. It is Serializable, which lets it go into an Intent or a Bundle.
 */
package com.sytanix.tejianyuan.bean;

import java.io.Serializable;

/** 课程章节：Status "C" 为已完成，Time 为上次播放秒数 */
public class NodeBean implements Serializable {
    private String NodeId;
    private String NodeName;
    private String Mp4;
    private String Status;
    private String Time;

    public String getNodeId() {
        return NodeId;
    }

    public String getNodeName() {
        return NodeName;
    }

    public String getMp4() {
        return Mp4;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getTime() {
        return Time;
    }
}
