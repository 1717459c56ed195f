/*
 * Describes one course channel: int ids for itself and its parent, plus an image link and a course
 * count kept as text. Beyond its accessors it only formats itself for logging.
 */
package com.sytanix.tejianyuan.bean;

public class CourseChannelBean {
    private int ChannelId;
    private String ChannelName;
    private int ParentId;
    private String ImgUrl;
    private String CourseCount;

    public int getChannelId() {
        return ChannelId;
    }

    public void setChannelId(int channelId) {
        ChannelId = channelId;
    }

    public String getChannelName() {
        return ChannelName;
    }

    public void setChannelName(String channelName) {
        ChannelName = channelName;
    }

    public int getParentId() {
        return ParentId;
    }

    public void setParentId(int parentId) {
        ParentId = parentId;
    }

    public String getImgUrl() {
        return ImgUrl;
    }

    public void setImgUrl(String imgUrl) {
        ImgUrl = imgUrl;
    }

    public String getCourseCount() {
        return CourseCount;
    }

    public void setCourseCount(String courseCount) {
        CourseCount = courseCount;
    }

    @Override
    public String toString() {
        // ParentId is quoted like the string fields although it is an int, so ChannelId=5 with
        // ParentId=2 prints as CourseChannelBean{ChannelId=5, ChannelName='x', ParentId='2', ...}.
        return "CourseChannelBean{" +
                "ChannelId=" + ChannelId +
                ", ChannelName='" + ChannelName + '\'' +
                ", ParentId='" + ParentId + '\'' +
                ", ImgUrl='" + ImgUrl + '\'' +
                ", CourseCount='" + CourseCount + '\'' +
                '}';
    }
}
