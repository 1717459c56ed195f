package com.sytanix.tejianyuan.treeview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Expands and collapses the nodes of a tree and lists the nodes that are shown.
 */
public class TreeView {
    private final TreeNode root;

    public TreeView(TreeNode root, Context context, MyNodeViewFactory factory) {
        this.root = root;
    }

    public void toggleNode(TreeNode node) {
        if (node.isExpanded()) {
            collapseNode(node);
        } else {
            node.setExpanded(true);
        }
    }

    /** Collapsing a node also collapses the nodes below it. */
    public void collapseNode(TreeNode node) {
        node.setExpanded(false);
        for (TreeNode child : node.getChildren()) {
            collapseNode(child);
        }
    }

    public List<TreeNode> getVisibleNodes() {
        List<TreeNode> nodes = new ArrayList<>();
        addVisible(root, nodes);
        return nodes;
    }

    private void addVisible(TreeNode node, List<TreeNode> nodes) {
        if (!node.isExpanded()) {
            return;
        }
        for (TreeNode child : node.getChildren()) {
            nodes.add(child);
            addVisible(child, nodes);
        }
    }
}
