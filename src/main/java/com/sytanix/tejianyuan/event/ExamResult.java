/*
 * A marker event whose constructor takes exam details but keeps none of them in fields.
 */
package com.sytanix.tejianyuan.event;

/** 考试结束时发出的事件（目前无订阅者读取其内容） */
public class ExamResult {

    public ExamResult(int index, int examId, boolean passFlag, double score, String lattemptNumber) {
    }
}
