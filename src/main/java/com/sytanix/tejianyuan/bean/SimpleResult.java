/*
 * Read-only reply holding a numeric Type code and a Message text.
 */
package com.sytanix.tejianyuan.bean;

/** 上传附件的应答 */
public class SimpleResult {
    private int Type;
    private String Message;

    public int getType() {
        return Type;
    }

    public String getMessage() {
        return Message;
    }
}
