/*
 * Keeps a snapshot of the visible nodes taken from TreeView, rebuilds it after every expand or
 * collapse, and then redraws the whole list. The view type is the node's level, so
 * MyNodeViewFactory builds one row style per depth and RecyclerView recycles rows only among nodes
 * of the same level.
 */
package com.sytanix.tejianyuan.treeview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.sytanix.tejianyuan.ChnnelCallBack;

import java.util.List;

/**
 * Lists the shown nodes of a tree. A click on a node with children expands or collapses it; every
 * click is passed on to the callback.
 */
public class TreeViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final MyNodeViewFactory factory;
    private final ChnnelCallBack.TreeViewCallBack callBack;
    private TreeView treeView;
    /**
     * A snapshot from getVisibleNodes. It goes stale if the tree changes elsewhere, until
     * setTreeView or a click refreshes it.
     */
    private List<TreeNode> nodes;

    public TreeViewAdapter(Context context, TreeNode root, MyNodeViewFactory factory, ChnnelCallBack.TreeViewCallBack callBack) {
        this.context = context;
        this.factory = factory;
        this.callBack = callBack;
        setTreeView(new TreeView(root, context, factory));
    }

    public void setTreeView(TreeView treeView) {
        this.treeView = treeView;
        nodes = treeView.getVisibleNodes();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return nodes.get(position).getLevel();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(factory.createNodeView(context, viewType)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        factory.bindNodeView(holder.itemView, nodes.get(position));
        // A new listener is set on every bind, so it reads the position when clicked rather than
        // keeping the position it was bound with.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                // NO_POSITION means the row has been removed or the data is changing, so the click
                // is dropped.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                TreeNode node = nodes.get(position);
                if (node.hasChild()) {
                    treeView.toggleNode(node);
                    nodes = treeView.getVisibleNodes();
                    // The whole list is refreshed because one toggle can add or remove any number
                    // of rows below the node.
                    notifyDataSetChanged();
                }
                // Called for leaves and parent nodes alike, after the list has been refreshed.
                callBack.onChannelClick(node);
            }
        });
    }

    @Override
    public int getItemCount() {
        return nodes.size();
    }
}
