/*
 * Working replacement of the tree view's node (com.unnamed.b.atv.model.TreeNode) in the form the
 * app calls, written from its callers: a value, a parent, children in order, an expanded flag, a
 * string id (getMmId/setMmId) and the view holder that draws the node. The root has no parent and
 * level 0; its children have level 1.
 */
package com.unnamed.b.atv.model;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {
    private final Object mValue;
    private TreeNode mParent;
    private final List<TreeNode> children = new ArrayList<>();
    private boolean mExpanded;
    private BaseNodeViewHolder mViewHolder;
    private String mmId;

    public TreeNode(Object value) {
        mValue = value;
    }

    public static TreeNode root() {
        return new TreeNode(null);
    }

    public TreeNode addChild(TreeNode child) {
        child.mParent = this;
        children.add(child);
        return this;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public TreeNode getParent() {
        return mParent;
    }

    public boolean isRoot() {
        return mParent == null;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    public int getLevel() {
        int level = 0;
        for (TreeNode p = mParent; p != null; p = p.mParent) {
            level++;
        }
        return level;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public TreeNode setExpanded(boolean expanded) {
        mExpanded = expanded;
        return this;
    }

    public Object getValue() {
        return mValue;
    }

    public String getMmId() {
        return mmId;
    }

    public void setMmId(String mmId) {
        this.mmId = mmId;
    }

    public BaseNodeViewHolder getViewHolder() {
        return mViewHolder;
    }

    public TreeNode setViewHolder(BaseNodeViewHolder holder) {
        mViewHolder = holder;
        holder.mNode = this;
        return this;
    }

    /**
     * Draws one node. font_28 and font_24 are the text sizes, in sp, of the first level and of
     * the levels below it.
     */
    public static abstract class BaseNodeViewHolder<E> {
        protected final Context context;
        protected TreeNode mNode;
        protected View mView;
        protected int font_28 = 14;
        protected int font_24 = 12;

        public BaseNodeViewHolder(Context context) {
            this.context = context;
        }

        public abstract View createNodeView(TreeNode node, E value);

        /** Shows the node expanded (true) or collapsed (false). */
        public void toggle(boolean active) {
        }

        /** The node's view, or null while it has not been made. */
        public View getView() {
            return mView;
        }

        /** The node's view, made by createNodeView the first time. */
        @SuppressWarnings("unchecked")
        public View getNodeView() {
            if (mView == null) {
                mView = createNodeView(mNode, (E) mNode.getValue());
            }
            return mView;
        }
    }
}
