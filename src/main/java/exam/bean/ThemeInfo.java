/*
 * A question whose id, title, type and score are fixed by the constructor, while its images and
 * option list are assigned afterwards.
 */
package exam.bean;

import java.util.List;

/** 试题 */
public class ThemeInfo {
    private int themeId;
    private String themeTitle;
    private String themeType;
    private double themeScore;
    private List<String> images;
    private List<ItemInfo> itemInfoList;

    public int getThemeId() {
        return themeId;
    }

    public String getThemeTitle() {
        return themeTitle;
    }

    public String getThemeType() {
        return themeType;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public List<ItemInfo> getItemInfoList() {
        return itemInfoList;
    }

    public void setItemInfoList(List<ItemInfo> itemInfoList) {
        this.itemInfoList = itemInfoList;
    }

    /**
     * Leaves images and itemInfoList unset, so both getters return null until their setters are
     * called.
     */
    public ThemeInfo(int themeId, String themeTitle, String themeType, double themeScore) {
        this.themeId = themeId;
        this.themeTitle = themeTitle;
        this.themeType = themeType;
        this.themeScore = themeScore;
    }
}
