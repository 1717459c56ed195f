/*
 * Describes a book entry through public fields and matching accessors, and implements Serializable
 * so whole instances can go through Java serialization. Only getBookUrl and getFormatType turn
 * null into an empty string; every other getter returns the raw field. isFromSD starts false and
 * has no accessor, so callers set and read it directly.
 */
package com.sytanix.tejianyuan.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape; adding or
 * removing a member changes it, and copies serialized earlier no longer read back.
 */
public class BookInfo  implements Serializable {
    public int BookNameId;
    public String ClickCount;
    public String BookName;
    public String BookType;
    public String AutoName;
    public String Content;
    public String CreateTime;
    public String BookImg;
    public String KeyName;
    public String BookUrl;
    public String FormatType;
    public boolean isFromSD = false;

    public String getBookUrl() {
        // A null field becomes "", so a caller may test isEmpty() without a null check.
        return BookUrl == null ? "" : BookUrl;
    }

    public void setBookUrl(String bookUrl) {
        BookUrl = bookUrl;
    }

    public String getFormatType() {
        return FormatType == null ? "" : FormatType;
    }

    public void setFormatType(String formatType) {
        FormatType = formatType;
    }

    public int getBookNameId() {
        return BookNameId;
    }

    public void setBookNameId(int bookNameId) {
        BookNameId = bookNameId;
    }

    public String getBookName() {
        return BookName;
    }

    public void setBookName(String bookName) {
        BookName = bookName;
    }

    public String getBookType() {
        return BookType;
    }

    public void setBookType(String bookType) {
        BookType = bookType;
    }

    public String getAutoName() {
        return AutoName;
    }

    public void setAutoName(String autoName) {
        AutoName = autoName;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public String getBookImg() {
        return BookImg;
    }

    public void setBookImg(String bookImg) {
        BookImg = bookImg;
    }

    public String getKeyName() {
        return KeyName;
    }

    public void setKeyName(String keyName) {
        KeyName = keyName;
    }

    public String getClickCount() {
        return ClickCount;
    }

    public void setClickCount(String clickCount) {
        ClickCount = clickCount;
    }
}
