package com.sytanix.tejianyuan.bean;

/** 上传附件的应答 */
public class SimpleResult {
    private String Message;

    public String getMessage() {
        return Message;
    }
}
