/*
 * Holds a class name and class code pair as two strings, reached only through getters and setters.
 */
package com.sytanix.tejianyuan.bean;

public class CommentTypeBean {
    private String ClassName;
    private String ClassCode;

    public String getClassCode() {
        return ClassCode;
    }

    public void setClassCode(String classCode) {
        ClassCode = classCode;
    }

    public String getClassName() {
        return ClassName;
    }

    public void setClassName(String className) {
        ClassName = className;
    }
}
