/*
 * Holds the outcome of one exam attempt: a pass flag, a double score, total and right counts, and
 * a detail id string. It is Serializable and only stores what it is given.
 */
package com.sytanix.tejianyuan.bean;

import java.io.Serializable;

public class ExamResultInfo implements Serializable {
    private boolean PassFlag;
    private double Score;
    private int TotalCount;
    /**
     * Set on its own; nothing here keeps RightCount at or below TotalCount or derives Score or
     * PassFlag from them.
     */
    private int RightCount;
    private String DetailId;

    public boolean isPassFlag() {
        return PassFlag;
    }

    public void setPassFlag(boolean passFlag) {
        PassFlag = passFlag;
    }

    public double getScore() {
        return Score;
    }

    public void setScore(double score) {
        Score = score;
    }

    public int getTotalCount() {
        return TotalCount;
    }

    public void setTotalCount(int totalCount) {
        TotalCount = totalCount;
    }

    public int getRightCount() {
        return RightCount;
    }

    public void setRightCount(int rightCount) {
        RightCount = rightCount;
    }

    public String getDetailId() {
        return DetailId;
    }

    public void setDetailId(String detailId) {
        DetailId = detailId;
    }
}
