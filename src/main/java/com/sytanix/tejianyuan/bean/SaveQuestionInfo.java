/*
 * Mutable answer record for one question. ExamSubmitAdapter writes the type and the answer into it
 * while the user works on that question's page.
 */
package com.sytanix.tejianyuan.bean;

/** 一道题的作答：questionSelect 为所选项，content 为文字/图片内容 */
public class SaveQuestionInfo {
    private String questionId;
    private String questionType;
    /**
     * For choice questions, the checked flags joined in option order, such as "AC". For type 4,
     * the typed text. It is null when nothing is answered.
     */
    private String questionSelect;
    /**
     * ExamSubmitAdapter puts the typed text of type 3 questions here, or null once the box is
     * empty.
     */
    private String content;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public String getQuestionSelect() {
        return questionSelect;
    }

    public void setQuestionSelect(String questionSelect) {
        this.questionSelect = questionSelect;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
