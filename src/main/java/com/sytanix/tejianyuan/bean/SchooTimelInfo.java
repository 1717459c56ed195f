/*
 * Read-only record of one hours claim: claimant, item name, score and credit, dates, organiser,
 * content and remark, year, review status and attachments. Score and Credit are strings, and only
 * Id and Status are ints. It has no setters, so its fields are filled by reflection.
 */
package com.sytanix.tejianyuan.bean;

/** 学时申报：Status 1 已审核，2 可编辑，3 未通过；File 为以 ":" 分隔的附件名 */
public class SchooTimelInfo {
    private int Id;
    private String Type;
    private String TypeName;
    private String UserName;
    private String UserIdCard;
    private String Name;
    private String Score;
    private String Credit;
    private String BeginDate;
    private String Organizers;
    private String Content;
    private String Remark;
    private String Year;
    private String DetailType;
    private int Status;
    /**
     * Several names joined by ":", such as "a.pdf:b.jpg", so splitting on ":" yields each name.
     */
    private String File;
    private String CreateDate;
    private String EndDate;

    public int getId() {
        return Id;
    }

    public String getType() {
        return Type;
    }

    public String getTypeName() {
        return TypeName;
    }

    public String getUserName() {
        return UserName;
    }

    public String getUserIdCard() {
        return UserIdCard;
    }

    public String getName() {
        return Name;
    }

    public String getScore() {
        return Score;
    }

    public String getCredit() {
        return Credit;
    }

    public String getBeginDate() {
        return BeginDate;
    }

    public String getOrganizers() {
        return Organizers;
    }

    public String getContent() {
        return Content;
    }

    public String getRemark() {
        return Remark;
    }

    public String getYear() {
        return Year;
    }

    public String getDetailType() {
        return DetailType;
    }

    public int getStatus() {
        return Status;
    }

    public String getFile() {
        return File;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public String getEndDate() {
        return EndDate;
    }
}
