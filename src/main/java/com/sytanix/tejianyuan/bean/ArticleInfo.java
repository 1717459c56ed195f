/*
 * Carries one article's values: its id and channel as ints, and everything else, including the
 * click and Rcount counts and the creation date, as strings. There is no logic beyond getters and
 * setters, so unset strings come back null and unset ints come back 0. No toString is defined, so
 * printing an instance gives Object's default class-and-hash form.
 */
package com.sytanix.tejianyuan.bean;

public class ArticleInfo {
    private int ArticleId;
    /**
     * Counts are kept as text, so sorting or adding them needs a parse first; compared as strings,
     * "9" ranks above "10".
     */
    private String ClickCount;
    private  String Rcount;
    private String Tag;
    private String Description;
    private String ArticleAuthor;
    private String ArticleImg;
    private String ArticleCreateDate;
    private String ArticleContent;
    /**
     * An int, so an article with no channel set reads as 0 rather than null.
     */
    private int ArticleChannel;
    private String ArticleTitle;

    public int getArticleId() {
        return ArticleId;
    }

    public void setArticleId(int articleId) {
        ArticleId = articleId;
    }

    public String getClickCount() {
        return ClickCount;
    }

    public void setClickCount(String clickCount) {
        ClickCount = clickCount;
    }

    public String getRcount() {
        return Rcount;
    }

    public void setRcount(String rcount) {
        Rcount = rcount;
    }

    public String getTag() {
        return Tag;
    }

    public void setTag(String tag) {
        Tag = tag;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getArticleAuthor() {
        return ArticleAuthor;
    }

    public void setArticleAuthor(String articleAuthor) {
        ArticleAuthor = articleAuthor;
    }

    public String getArticleImg() {
        return ArticleImg;
    }

    public void setArticleImg(String articleImg) {
        ArticleImg = articleImg;
    }

    public String getArticleCreateDate() {
        return ArticleCreateDate;
    }

    public void setArticleCreateDate(String articleCreateDate) {
        ArticleCreateDate = articleCreateDate;
    }

    public String getArticleContent() {
        return ArticleContent;
    }

    public void setArticleContent(String articleContent) {
        ArticleContent = articleContent;
    }

    public int getArticleChannel() {
        return ArticleChannel;
    }

    public void setArticleChannel(int articleChannel) {
        ArticleChannel = articleChannel;
    }

    public String getArticleTitle() {
        return ArticleTitle;
    }

    public void setArticleTitle(String articleTitle) {
        ArticleTitle = articleTitle;
    }
}
