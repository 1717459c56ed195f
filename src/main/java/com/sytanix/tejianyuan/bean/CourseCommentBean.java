/*
 * Holds one course comment: an int comment id, user and course ids as strings, the text, a float
 * score, a post date string and the poster's name. The accessors store and return each field
 * exactly as given.
 */
package com.sytanix.tejianyuan.bean;

public class CourseCommentBean {
    private int CommentId;
    private String UserId;
    private String CourseId;
    private String Content;
    /**
     * A float, so a score like 4.5 is kept exactly, but a value such as 0.1 is stored only
     * approximately.
     */
    private float Score;
    private String PostDate;
    private String UserName;

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public int getCommentId() {
        return CommentId;
    }

    public void setCommentId(int commentId) {
        CommentId = commentId;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getCourseId() {
        return CourseId;
    }

    public void setCourseId(String courseId) {
        CourseId = courseId;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public float getScore() {
        return Score;
    }

    public void setScore(float score) {
        Score = score;
    }

    public String getPostDate() {
        return PostDate;
    }

    public void setPostDate(String postDate) {
        PostDate = postDate;
    }

    @Override
    public String toString() {
        // Labelled CommentBean and without UserName, so two comments that differ only by poster
        // print alike.
        return "CommentBean{" +
                "CommentId=" + CommentId +
                ", UserId=" + UserId +
                ", CourseId=" + CourseId +
                ", Content='" + Content + '\'' +
                ", Score=" + Score +
                ", PostDate='" + PostDate + '\'' +
                '}';
    }
}
