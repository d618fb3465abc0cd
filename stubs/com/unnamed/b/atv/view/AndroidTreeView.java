/*
 * Working replacement of the tree view (com.unnamed.b.atv.view.AndroidTreeView) in the form the
 * app calls, written from its callers. getView() gives a scrolling view of the tree under the root:
 * every node gets an instance of the default view holder (made with the tree's Context) and its
 * view, and a node's children sit in a container styled with the default container style, shown
 * while the node is expanded. Tapping a node expands or collapses it and tells its holder
 * (toggle); with the default animation the children fade in.
 */
package com.unnamed.b.atv.view;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.unnamed.b.atv.model.TreeNode;

public class AndroidTreeView {
    private final Context mContext;
    private final TreeNode mRoot;
    private boolean mUseAnimation;
    private int containerStyle;
    private Class<? extends TreeNode.BaseNodeViewHolder> defaultViewHolderClass;

    public AndroidTreeView(Context context, TreeNode root) {
        mContext = context;
        mRoot = root;
    }

    public void setDefaultAnimation(boolean defaultAnimation) {
        mUseAnimation = defaultAnimation;
    }

    public void setDefaultContainerStyle(int style) {
        containerStyle = style;
    }

    public void setDefaultViewHolder(Class<? extends TreeNode.BaseNodeViewHolder> viewHolder) {
        defaultViewHolderClass = viewHolder;
    }

    public View getView() {
        ScrollView scrollView = new ScrollView(mContext);
        LinearLayout rootContainer = new LinearLayout(mContext, null, 0, containerStyle);
        rootContainer.setOrientation(LinearLayout.VERTICAL);
        addChildren(rootContainer, mRoot);
        scrollView.addView(rootContainer);
        return scrollView;
    }

    private void addChildren(LinearLayout container, TreeNode parent) {
        for (TreeNode child : parent.getChildren()) {
            container.addView(nodeView(child));
        }
    }

    private View nodeView(final TreeNode node) {
        if (node.getViewHolder() == null) {
            node.setViewHolder(newViewHolder());
        }
        final TreeNode.BaseNodeViewHolder holder = node.getViewHolder();

        LinearLayout wrapper = new LinearLayout(mContext);
        wrapper.setOrientation(LinearLayout.VERTICAL);
        FrameLayout row = new FrameLayout(mContext);
        row.addView(holder.getNodeView());
        wrapper.addView(row);

        final LinearLayout childContainer = new LinearLayout(mContext, null, 0, containerStyle);
        childContainer.setOrientation(LinearLayout.VERTICAL);
        childContainer.setVisibility(node.isExpanded() ? View.VISIBLE : View.GONE);
        addChildren(childContainer, node);
        wrapper.addView(childContainer);
        if (node.isExpanded()) {
            holder.toggle(true);
        }

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean expand = !node.isExpanded();
                node.setExpanded(expand);
                childContainer.setVisibility(expand ? View.VISIBLE : View.GONE);
                if (expand && mUseAnimation) {
                    AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
                    fadeIn.setDuration(200);
                    childContainer.startAnimation(fadeIn);
                }
                holder.toggle(expand);
            }
        });
        return wrapper;
    }

    private TreeNode.BaseNodeViewHolder newViewHolder() {
        try {
            // With no default holder set this throws IllegalStateException in this stub, unlike
            // AndroidTreeView, which falls back to its own simple view holder.
            return defaultViewHolderClass.getConstructor(Context.class).newInstance(mContext);
        } catch (Exception e) {
            throw new IllegalStateException("cannot make view holder " + defaultViewHolderClass, e);
        }
    }
}
