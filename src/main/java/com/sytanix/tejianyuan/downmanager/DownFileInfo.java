/*
 * Describes one download: where it comes from, where it is written, and its state, progress and
 * byte counts. getKey() joins courseName and downName and is the identity used for map keys and
 * the database primary key. The three-argument constructor derives the names and path from a
 * course and an optional node. The empty constructor is used when rows are read back.
 */
package com.sytanix.tejianyuan.downmanager;

import com.sytanix.tejianyuan.AppConstants;
import com.sytanix.tejianyuan.bean.NodeBean;
import com.sytanix.tejianyuan.utils.Filehelper;

/**
 * One file of a downloaded course. downName is the node id, or the course name for a single
 * video; the file is saved as downrootPath + courseName + "/" + downName + "." + extension.
 * state: 1 downloading, 2 paused, 3 waiting, 4 finished.
 */
public class DownFileInfo {
    private String courseId;
    private String courseName;
    private String downName;
    private String nodeName;
    private String url;
    private String path;
    private int state;
    /**
     * Percent from 0 to 100, set by DownManager.
     */
    private int progress;
    /**
     * Byte counts; totalSize is -1 when the server sent no length.
     */
    private long totalSize;
    private long downSize;

    public DownFileInfo() {
    }

    public DownFileInfo(String courseName, NodeBean node, String url) {
        this.courseName = courseName;
        // A null node means a single-video course: both names fall back to the course name, so the
        // key becomes courseName + courseName.
        this.downName = node == null ? courseName : node.getNodeId();
        this.nodeName = node == null ? courseName : node.getNodeName();
        this.url = url;
        // Example: course "A", node id "n1" and an extension "mp4" taken from the url give
        // downrootPath + "A/n1.mp4".
        this.path = AppConstants.downrootPath + courseName + "/" + downName + "."
                + Filehelper.getInstance().getExtensionName(url);
    }

    public String getKey() {
        // No separator is added: course "a" with downName "bc" gives the key "abc".
        return courseName + downName;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getDownName() {
        return downName;
    }

    public void setDownName(String downName) {
        this.downName = downName;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getDownSize() {
        return downSize;
    }

    public void setDownSize(long downSize) {
        this.downSize = downSize;
    }
}
