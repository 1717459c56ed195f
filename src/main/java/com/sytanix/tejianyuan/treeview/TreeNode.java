/*
 * A mutable node of the channel tree that holds a display value, a channel id, a depth and an
 * expanded flag, with its children kept in insertion order. Callers set the level and channel id
 * themselves; addChild does not set the child's level.
 */
package com.sytanix.tejianyuan.treeview;

import java.util.ArrayList;
import java.util.List;

/**
 * A channel in the tree. The root holds the top-level channels and is not shown.
 */
public class TreeNode {
    private Object value;
    private int channelId;
    private int level;
    private boolean expanded;
    /**
     * getChildren returns this list itself, so changes a caller makes to it change the tree
     * directly.
     */
    private final List<TreeNode> children = new ArrayList<>();

    public TreeNode(Object value) {
        this.value = value;
    }

    public static TreeNode root() {
        TreeNode root = new TreeNode(null);
        // The root starts expanded so that its children are listed, even though the root itself is
        // never shown.
        root.setExpanded(true);
        return root;
    }

    public void addChild(TreeNode child) {
        children.add(child);
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public boolean hasChild() {
        return !children.isEmpty();
    }

    public Object getValue() {
        return value;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
