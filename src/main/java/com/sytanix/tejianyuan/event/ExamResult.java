package com.sytanix.tejianyuan.event;

/** 考试结束：更新考试列表第 index 行 */
public class ExamResult {
    private int index;
    private int examId;
    private boolean passFlag;
    private double score;
    private String lattemptNumber;

    public ExamResult(int index, int examId, boolean passFlag, double score, String lattemptNumber) {
        this.index = index;
        this.examId = examId;
        this.passFlag = passFlag;
        this.score = score;
        this.lattemptNumber = lattemptNumber;
    }

    public int getIndex() {
        return index;
    }

    public int getExamId() {
        return examId;
    }

    public boolean isPassFlag() {
        return passFlag;
    }

    public double getScore() {
        return score;
    }

    public String getLattemptNumber() {
        return lattemptNumber;
    }
}
