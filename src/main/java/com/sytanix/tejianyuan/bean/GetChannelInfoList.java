/*
 * Wraps a channel listing, with an int Type, a Message string and a CourseChannelList payload in
 * Data; it has the same Type and Message pair as HttpResult but declares them separately.
 */
package com.sytanix.tejianyuan.bean;

public class GetChannelInfoList{
    private int Type;
    private CourseChannelList Data;
    private String Message;

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public CourseChannelList getData() {
        return Data;
    }

    public void setData(CourseChannelList data) {
        Data = data;
    }

}
