/*
 * Read-only notice whose title, author, creation date and content are all strings. It has no
 * setters, so its fields are filled by reflection.
 */
package com.sytanix.tejianyuan.bean;

/** 通知公告 */
public class Notice {
    private String NoticeTitle;
    private String NoticeAuthor;
    private String NoticeCreatedate;
    private String NoticeContent;

    public String getNoticeTitle() {
        return NoticeTitle;
    }

    public String getNoticeAuthor() {
        return NoticeAuthor;
    }

    public String getNoticeCreatedate() {
        return NoticeCreatedate;
    }

    public String getNoticeContent() {
        return NoticeContent;
    }
}
