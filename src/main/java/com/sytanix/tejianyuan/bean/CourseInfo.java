/*
 * Carries one course's details for display and tracking: identifiers, names, dates, progress,
 * media and exam links, channel data, pricing, and a list of NodeBean nodes. Almost every value,
 * counts, scores and flags included, is a String, while Price is a double and choosed a boolean.
 * Most getters return the stored field as is, so unset strings read null; getShopStatus alone
 * turns null into "". The class is Serializable, and its toString prints most fields for logging.
 */
package com.sytanix.tejianyuan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the runtime computes one from the class shape; adding,
 * removing or retyping a field changes it and leaves copies serialized earlier unreadable.
 */
public class CourseInfo implements Serializable {
    /**
     * 课程id
     */
    String CourseId;
    /**
     * 课程名称
     */
    String CourseName;
    /**
     * Index, like the other fields here without a modifier, is package-private, so classes in this
     * package can change it without going through setIndex.
     */
    String Index;
    /**
     * 课程类型
     */
    String CourseType;
    /**
     *
     * Credit学时，
     * CourseType课程类型，
     * CreateDate创建时间，
     * EndTime截至时间，
     * BrowseScore浏览进度，
     * LastLocation上次位置，
     * LastNodeId上次节点，
     * TeacherName教师名称，
     * Description课程描述，
     * Duration时长，
     * DownloadUrl下载地址，
     * OnlineUrl在线播放网址，
     * ExamString考试列表，
     * ChannelId频道id，
     * CourseImg课程封面，
     * RequiredFlag必修状态，
     * ExamId考试id，
     * CommentCredit评论学时，
     * SelectFlag是否选过课，
     * UserCount参与人数，
     * ChannelName频道名称，
     * CourseSize课程大小
     * AvgScore：课程的平均评分
     */
    String Credit;
    /**
     * Dates such as CreateDate and EndTime are kept as raw strings; nothing here parses them or
     * checks their format.
     */
    String CreateDate;
    String EndTime;
    /**
     * Progress kept as text must be parsed before numeric comparison, because as strings "9" sorts
     * after "10".
     */
    String BrowseScore;
    String LastLocation;
    String LastNodeId;
    String TeacherName;
    String Description;
    String Duration;
    String DownloadUrl;
    /**
     * DownloadUrlLow is absent from the field list above, but it has its own accessors and is
     * printed by toString right after DownloadUrl.
     */
    String DownloadUrlLow;
    String OnlineUrl;
    String ExamString;
    String ChannelId;
    String CourseImg;
    String RequiredFlag;
    String ExamId;
    String CommentCredit;
    String SelectFlag;
    String UserCount;
    String ChannelName;
    String CourseSize;
    /**
     * AvgScore is text, so a caller that shows it as a rating has to parse it, and
     * Float.parseFloat throws on a null or non-numeric value.
     */
    String AvgScore;
    /**
     * ActiveDate has accessors but is left out of toString, as are ShopStatus and Price.
     */
    String ActiveDate;
    //扩展名
    private String extensionName;
    /**
     * Remainder is private, unlike the package-private fields above, so code in the same package
     * must use its accessors.
     */
    private String Remainder;

    public String getShopStatus() {
        // A null ShopStatus comes back as "", so callers can test isEmpty or call equals on the
        // result without a null check; the field is declared just below, which Java allows for use
        // inside a method.
        return ShopStatus == null ? "" : ShopStatus;
    }

    public void setShopStatus(String shopStatus) {
        ShopStatus = shopStatus;
    }

    private String ShopStatus;
    /**
     * A primitive double, so an unset price reads 0.0 and looks the same as a price of zero.
     */
    private double Price;

    public double getPrice() {
        return Price;
    }

    public void setPrice(double price) {
        Price = price;
    }

    public String getActiveDate() {
        return ActiveDate;
    }

    public void setActiveDate(String activeDate) {
        ActiveDate = activeDate;
    }

    public String getRemainder() {
        return Remainder;
    }

    public void setRemainder(String remainder) {
        Remainder = remainder;
    }

    public String getAvgScore() {
        return AvgScore;
    }

    public void setAvgScore(String avgScore) {
        AvgScore = avgScore;
    }

    /**
     * choosed is not transient, so it is written out with the rest of the object during
     * serialization and is also printed by toString.
     */
    private boolean choosed;//是否选中标志位
    /**
     * NodeList stays null until setNodeList runs, and getNodeList returns the stored list itself,
     * so changes a caller makes to it show up in this object.
     */
    private List<NodeBean>  NodeList;

    public boolean isChoosed() {
        return choosed;
    }

    public void setChoosed(boolean choosed) {
        this.choosed = choosed;
    }

    public String getRequiredFlag() {
        return RequiredFlag;
    }

    public void setRequiredFlag(String requiredFlag) {
        RequiredFlag = requiredFlag;
    }

    public String getExamId() {
        return ExamId;
    }

    public void setExamId(String examId) {
        ExamId = examId;
    }

    public String getCommentCredit() {
        return CommentCredit;
    }

    public void setCommentCredit(String commentCredit) {
        CommentCredit = commentCredit;
    }

    public String getSelectFlag() {
        return SelectFlag;
    }

    public void setSelectFlag(String selectFlag) {
        SelectFlag = selectFlag;
    }

    public String getUserCount() {
        return UserCount;
    }

    public void setUserCount(String userCount) {
        UserCount = userCount;
    }

    public String getChannelName() {
        return ChannelName;
    }

    public void setChannelName(String channelName) {
        ChannelName = channelName;
    }

    public String getCourseSize() {
        return CourseSize;
    }

    public void setCourseSize(String courseSize) {
        CourseSize = courseSize;
    }

    public String getExtensionName() {
        return extensionName;
    }

    public void setExtensionName(String extensionName) {
        this.extensionName = extensionName;
    }

    public List<NodeBean> getNodeList() {
        return NodeList;
    }

    public void setNodeList(List<NodeBean> nodeList) {
        NodeList = nodeList;
    }

    public String getIndex() {
        return Index;
    }

    public void setIndex(String index) {
        Index = index;
    }

    public String getCourseId() {
        return CourseId;
    }

    public void setCourseId(String courseId) {
        CourseId = courseId;
    }

    public String getCourseName() {
        return CourseName;
    }

    public void setCourseName(String courseName) {
        CourseName = courseName;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public String getCourseType() {
        return CourseType;
    }

    public void setCourseType(String courseType) {
        CourseType = courseType;
    }

    public String getCredit() {
        return Credit;
    }

    public void setCredit(String credit) {
        Credit = credit;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public String getBrowseScore() {
        return BrowseScore;
    }

    public void setBrowseScore(String browseScore) {
        BrowseScore = browseScore;
    }

    public String getLastLocation() {
        return LastLocation;
    }

    public void setLastLocation(String lastLocation) {
        LastLocation = lastLocation;
    }

    public String getLastNodeId() {
        return LastNodeId;
    }

    public void setLastNodeId(String lastNodeId) {
        LastNodeId = lastNodeId;
    }

    public String getTeacherName() {
        return TeacherName;
    }

    public void setTeacherName(String teacherName) {
        TeacherName = teacherName;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getDuration() {
        return Duration;
    }

    public void setDuration(String duration) {
        Duration = duration;
    }

    public String getDownloadUrl() {
        return DownloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        DownloadUrl = downloadUrl;
    }

    public String getDownloadUrlLow() {
        return DownloadUrlLow;
    }

    public void setDownloadUrlLow(String downloadUrlLow) {
        DownloadUrlLow = downloadUrlLow;
    }

    public String getOnlineUrl() {
        return OnlineUrl;
    }

    public void setOnlineUrl(String onlineUrl) {
        OnlineUrl = onlineUrl;
    }

    public String getExamString() {
        return ExamString;
    }

    public void setExamString(String examString) {
        ExamString = examString;
    }

    public String getChannelId() {
        return ChannelId;
    }

    public void setChannelId(String channelId) {
        ChannelId = channelId;
    }

    public String getCourseImg() {
        return CourseImg;
    }

    public void setCourseImg(String courseImg) {
        CourseImg = courseImg;
    }

    @Override
    public String toString() {
        // Prints Index first and then the other fields roughly in declaration order, with NodeList
        // rendered by its own toString; a course with only id 7 set prints
        // CourseInfo{Index='null', CourseId='7', ...}.
        return "CourseInfo{" +
                "Index='" + Index + '\'' +
                ", CourseId='" + CourseId + '\'' +
                ", CourseName='" + CourseName + '\'' +
                ", CourseType='" + CourseType + '\'' +
                ", Credit='" + Credit + '\'' +
                ", CreateDate='" + CreateDate + '\'' +
                ", EndTime='" + EndTime + '\'' +
                ", BrowseScore='" + BrowseScore + '\'' +
                ", LastLocation='" + LastLocation + '\'' +
                ", LastNodeId='" + LastNodeId + '\'' +
                ", TeacherName='" + TeacherName + '\'' +
                ", Description='" + Description + '\'' +
                ", Duration='" + Duration + '\'' +
                ", DownloadUrl='" + DownloadUrl + '\'' +
                ", DownloadUrlLow='" + DownloadUrlLow + '\'' +
                ", OnlineUrl='" + OnlineUrl + '\'' +
                ", ExamString='" + ExamString + '\'' +
                ", ChannelId='" + ChannelId + '\'' +
                ", CourseImg='" + CourseImg + '\'' +
                ", RequiredFlag='" + RequiredFlag + '\'' +
                ", ExamId='" + ExamId + '\'' +
                ", CommentCredit='" + CommentCredit + '\'' +
                ", SelectFlag='" + SelectFlag + '\'' +
                ", UserCount='" + UserCount + '\'' +
                ", ChannelName='" + ChannelName + '\'' +
                ", CourseSize='" + CourseSize + '\'' +
                ", AvgScore='" + AvgScore + '\'' +
                ", extensionName='" + extensionName + '\'' +
                ", Remainder='" + Remainder + '\'' +
                ", NodeList=" + NodeList +
                ", choosed=" + choosed +
                '}';
    }
}
