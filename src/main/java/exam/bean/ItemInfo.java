/*
 * An option's flag and title, both fixed at construction; there are no setters.
 */
package exam.bean;

/** 题目选项 */
public class ItemInfo {
    private String themeItemFlag;
    private String themeItemTitle;

    public String getThemeItemFlag() {
        return themeItemFlag;
    }

    public String getThemeItemTitle() {
        return themeItemTitle;
    }

    public ItemInfo(String themeItemFlag, String themeItemTitle) {
        this.themeItemFlag = themeItemFlag;
        this.themeItemTitle = themeItemTitle;
    }
}
