/*
 * Describes one exam in a list: its title, timing, limits, scores, status, credit and audience,
 * with ExamId the only int and every other value a String. It is Serializable and has only plain
 * accessors, so unset strings read null and nothing checks formats or ranges.
 */
package com.sytanix.tejianyuan.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so changing the set of fields changes the computed one and
 * breaks reading copies serialized earlier.
 */
public class ExamListInfo implements Serializable {
    private String ExamTitle;
    private String SeeAnwserFlag;
    /**
     * Scores and limits are text: as strings "100" sorts before "60", so parse them before
     * comparing, and expect Integer.parseInt to throw on null or non-numeric values.
     */
    private String PassingScore;
    private String StartTime;
    private String Status;
    private String HighScore;
    private String TriesLimit;
    private String TimeLimit;
    private String LattemptNumber;
    private String EndTime;
    private String ThemeCount;
    private String ExamCredit;
    /**
     * The only int field, so a missing id reads 0 rather than null.
     */
    private int ExamId;
    private String ExamObject;

    public String getExamCredit() {
        return ExamCredit;
    }

    public void setExamCredit(String examCredit) {
        ExamCredit = examCredit;
    }

    public String getThemeCount() {
        return ThemeCount;
    }

    public void setThemeCount(String themeCount) {
        ThemeCount = themeCount;
    }

    public String getExamTitle() {
        return ExamTitle;
    }

    public void setExamTitle(String examTitle) {
        ExamTitle = examTitle;
    }

    public String getSeeAnwserFlag() {
        return SeeAnwserFlag;
    }

    public void setSeeAnwserFlag(String seeAnwserFlag) {
        SeeAnwserFlag = seeAnwserFlag;
    }

    public String getPassingScore() {
        return PassingScore;
    }

    public void setPassingScore(String passingScore) {
        PassingScore = passingScore;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getHighScore() {
        return HighScore;
    }

    public void setHighScore(String highScore) {
        HighScore = highScore;
    }

    public int getExamId() {
        return ExamId;
    }

    public void setExamId(int examId) {
        ExamId = examId;
    }

    public String getLattemptNumber() {
        return LattemptNumber;
    }

    public void setLattemptNumber(String lattemptNumber) {
        LattemptNumber = lattemptNumber;
    }

    public String getTimeLimit() {
        return TimeLimit;
    }

    public void setTimeLimit(String timeLimit) {
        TimeLimit = timeLimit;
    }

    public String getTriesLimit() {
        return TriesLimit;
    }

    public void setTriesLimit(String triesLimit) {
        TriesLimit = triesLimit;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public String getExamObject() {
        return ExamObject;
    }

    public void setExamObject(String examObject) {
        ExamObject = examObject;
    }
}
