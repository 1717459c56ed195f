/*
 * Carries one sign record: the begin and end times, type and SignFlag are set through setters, and
 * only SignFlag has a getter for callers to read back.
 */
package com.sytanix.tejianyuan.bean;

/** 一次签到/签退：SignFlag "true" 为已签 */
public class SignInfo {
    private String BeginTime;
    private String EndTime;
    private String SignFlag;
    private String SignType;

    public void setBeginTime(String beginTime) {
        BeginTime = beginTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public String getSignFlag() {
        return SignFlag;
    }

    public void setSignFlag(String signFlag) {
        SignFlag = signFlag;
    }

    public void setSignTyp(String signType) {
        SignType = signType;
    }
}
