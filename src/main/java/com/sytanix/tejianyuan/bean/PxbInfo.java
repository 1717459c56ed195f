/*
 * Read-only training-class record: descriptive texts, class and sign-up date ranges, participant
 * count and the user's join status. It is Serializable, which lets it be passed as an Intent
 * extra. All dates are strings exactly as received, so comparing them needs parsing first.
 */
package com.sytanix.tejianyuan.bean;

import java.io.Serializable;

/** 培训班：Status "Join" 已报名，"UnJoin" 未报名，其他为审核中 */
public class PxbInfo implements Serializable {
    private int Id;
    private String Name;
    private String Teacher;
    private String Description;
    private String Address;
    private String TeachingPlan;
    private String TrainingObject;
    private String StartDate;
    private String EndDate;
    private String SignStartDate;
    private String SignEndDate;
    /**
     * The only numbers besides Id are this int count; every other field is a string.
     */
    private int UserCount;
    private String Status;

    public int getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public String getTeacher() {
        return Teacher;
    }

    public String getDescription() {
        return Description;
    }

    public String getAddress() {
        return Address;
    }

    public String getTeachingPlan() {
        return TeachingPlan;
    }

    public String getTrainingObject() {
        return TrainingObject;
    }

    public String getStartDate() {
        return StartDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public String getSignStartDate() {
        return SignStartDate;
    }

    public String getSignEndDate() {
        return SignEndDate;
    }

    public int getUserCount() {
        return UserCount;
    }

    public String getStatus() {
        return Status;
    }
}
