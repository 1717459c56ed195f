/*
 * Builds plain TextView rows for the channel tree and fills each with an arrow and the node's
 * value. The adapter uses the tree level as the view type, so a row's style depends only on its
 * level.
 */
package com.sytanix.tejianyuan.treeview;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The rows of the channel tree: indented by level, with an arrow on channels that have children.
 */
public class MyNodeViewFactory {

    public View createNodeView(Context context, int level) {
        float dp = context.getResources().getDisplayMetrics().density;
        TextView view = new TextView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Left padding grows by 20 dp per level: level 2 at density 3 gives (16 + 40) × 3 = 168
        // px.
        view.setPadding((int) ((16 + 20 * level) * dp), (int) (12 * dp), (int) (16 * dp), (int) (12 * dp));
        view.setTextSize(level == 0 ? 16 : 14);
        view.setTextColor(level == 0 ? Color.parseColor("#333333") : Color.parseColor("#666666"));
        return view;
    }

    public void bindNodeView(View view, TreeNode node) {
        // Leaf nodes get no arrow. The value goes through string concatenation, so a null value
        // shows as "null".
        String arrow = node.hasChild() ? (node.isExpanded() ? "▼ " : "▶ ") : "";
        ((TextView) view).setText(arrow + node.getValue());
    }
}
