/*
 * Pairs a flag string with a title string for one item; both fields are package-private, so other
 * classes in this package can set them without the accessors.
 */
package com.sytanix.tejianyuan.bean;

public class AnswerItem {
    String ThemeItemFlag;
    String ThemeItemTitle;

    public String getThemeItemFlag() {
        return ThemeItemFlag;
    }

    public void setThemeItemFlag(String themeItemFlag) {
        ThemeItemFlag = themeItemFlag;
    }

    public String getThemeItemTitle() {
        return ThemeItemTitle;
    }

    public void setThemeItemTitle(String themeItemTitle) {
        ThemeItemTitle = themeItemTitle;
    }
}
