/*
 * Read-only holder of a user's profile and credit figures, each kept as a String just as parsed.
 * Only some fields have getters: RequiredCredit, ElectiveCredit and ExamCredit are stored but
 * cannot be read through this class.
 */
package com.sytanix.tejianyuan.bean;

/** 用户学时信息(GetUserInfo) */
public class UserInfoBean {
    private String Username;
    private String GroupName;
    private String UserZW;
    private String RequiredCredit;
    private String CourseCredit;
    private String ElectiveCredit;
    private String DeclareCredit;
    private String ExamCredit;
    private String TotalCredit;
    private String TrainningCredit;
    private String ScoreRank;

    public String getUsername() {
        return Username;
    }

    public String getGroupName() {
        return GroupName;
    }

    public String getUserZW() {
        return UserZW;
    }

    public String getCourseCredit() {
        return CourseCredit;
    }

    public String getDeclareCredit() {
        return DeclareCredit;
    }

    public String getTotalCredit() {
        return TotalCredit;
    }

    public String getTrainningCredit() {
        return TrainningCredit;
    }

    public String getScoreRank() {
        return ScoreRank;
    }
}
