/*
 * Carries an int Type and a Message string, both package-private, and prints them for logging.
 */
package com.sytanix.tejianyuan.bean;

public class HttpResult {
    int Type;
    String Message;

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

    @Override
    public String toString() {
        // A result with Type 1 and Message ok prints as HttpResult{Type=1, Message='ok'}.
        return "HttpResult{" +
                "Type=" + Type +
                ", Message='" + Message + '\'' +
                '}';
    }
}
