/*
 * Read-only exam result holding a summary of name, type, counts and scores, plus one ListBean per
 * question. Each ListBean holds the title, correct answer, user answer, score, images and options.
 * Scores are kept as strings, while TotalCount and RightCount are ints. There are no setters, so
 * fields are filled by reflection.
 */
package com.sytanix.tejianyuan.bean;

import java.util.List;

/** 考试结果详情；ThemeType 0 判断，1 单选，2 多选，3 意见，4 填空 */
public class NewExamResultInfo {
    private String ExamName;
    private String ExamTypeName;
    private int TotalCount;
    private int RightCount;
    private String TotalScore;
    private String PassScore;
    private String UserScore;
    private boolean ShowRightAnswerFlag;
    private boolean ShowResultFlag;
    /**
     * A field named List does not hide the type java.util.List, because Java keeps field and type
     * names apart; List<ListBean> therefore still resolves.
     */
    private List<ListBean> List;

    public String getExamName() {
        return ExamName;
    }

    public String getExamTypeName() {
        return ExamTypeName;
    }

    public int getTotalCount() {
        return TotalCount;
    }

    public int getRightCount() {
        return RightCount;
    }

    public String getTotalScore() {
        return TotalScore;
    }

    public String getPassScore() {
        return PassScore;
    }

    public String getUserScore() {
        return UserScore;
    }

    public boolean isShowRightAnswerFlag() {
        return ShowRightAnswerFlag;
    }

    public boolean isShowResultFlag() {
        return ShowResultFlag;
    }

    public List<ListBean> getList() {
        return List;
    }

    public static class ListBean {
        /**
         * An int here, while the answering side in ExamSubmitAdapter carries the question type as
         * a string.
         */
        private int ThemeType;
        private String ThemeTitle;
        private String Answer;
        private String UserAnswer;
        private String UserGetScore;
        private List<String> Images;
        /**
         * Options of a choice question, each a flag and a title, like the AnswerItem pairs used
         * while answering.
         */
        private List<ItemInfoBean> ItemInfo;

        public int getThemeType() {
            return ThemeType;
        }

        public String getThemeTitle() {
            return ThemeTitle;
        }

        public String getAnswer() {
            return Answer;
        }

        public String getUserAnswer() {
            return UserAnswer;
        }

        public String getUserGetScore() {
            return UserGetScore;
        }

        public List<String> getImages() {
            return Images;
        }

        public List<ItemInfoBean> getItemInfo() {
            return ItemInfo;
        }

        /**
         * One option: its flag and its text.
         */
        public static class ItemInfoBean {
            private String ThemeItemFlag;
            private String ThemeItemTitle;

            public String getThemeItemFlag() {
                return ThemeItemFlag;
            }

            public String getThemeItemTitle() {
                return ThemeItemTitle;
            }
        }
    }
}
