/*
 * One exam question as ExaminationSubmitAdapter shows it: its id keys the saved answer, its type
 * picks typed entry or checkboxes, and its images and answer items fill the page.
 */
package exam.bean;

import com.sytanix.tejianyuan.bean.AnswerItem;
import java.util.List;

/** 试卷中的一道题及其选项 */
public class AnSwerInfo {
    public String questionId;
    private String questionName;
    /**
     * Compared as a string: "3" and "4" get a text box, any other value gets option boxes.
     */
    private String questionType;
    private List<String> images;
    private List<AnswerItem> answerItemList;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestionName() {
        return questionName;
    }

    public void setQuestionName(String questionName) {
        this.questionName = questionName;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public List<AnswerItem> getAnswerItemList() {
        return answerItemList;
    }

    public void setAnswerItemList(List<AnswerItem> answerItemList) {
        this.answerItemList = answerItemList;
    }
}
