/*
 * Renders each knowledge-tree node as a row inflated from a shared layout and, for leaf nodes,
 * turns a tap into the host activity's result. createNodeView caches the row's views in fields,
 * and toggle later reuses them to swap the arrow icon and hide or show the extra icons, so toggle
 * must not run before createNodeView for the same holder. Level 1 rows get the font_28 title size
 * and black text, and deeper rows get font_24.
 */
package com.obvara.kechengbiao.yimilan.homework.holder;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.entity.Know;
import com.obvara.kechengbiao.yimilan.homework.activity.KnowledgeTreeActivity;
import com.unnamed.b.atv.model.TreeNode;

/**
 * 选择知识点
 *
 */
public class ChooseKnowHolder extends TreeNode.BaseNodeViewHolder<Know> {
    private TextView tv_title;
    private ImageView iv_arrowView;
    private TextView tv_count;
    private RelativeLayout rl_item;
    private ImageView iv_more;

    public ChooseKnowHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(final TreeNode node, final Know value) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // The row is inflated with no parent and returned unattached, so attaching it is left to
        // whoever called createNodeView.
        final View view = inflater.inflate(R.layout.item_section_tree_total, null, false);
        rl_item = view.findViewById(R.id.rl_item);
        tv_title = view.findViewById(R.id.tv_title);
        iv_arrowView = view.findViewById(R.id.iv_arrowView);
        tv_count = view.findViewById(R.id.tv_count);
        iv_more = view.findViewById(R.id.iv_more);
        // node.isLeaf() comes from the tree structure, while the gray title below depends on the
        // entity's own getIsLeaf flag, and the two are checked separately.
        if (node.isLeaf()) {
            iv_arrowView.setVisibility(View.GONE);
            // 选中叶子知识点后返回给调用方
            rl_item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The id goes back as a String and result code 80 marks the pick; the context
                    // must be a KnowledgeTreeActivity, or both casts throw ClassCastException.
                    Intent data = new Intent();
                    data.putExtra("knowledgeName", value.getName());
                    data.putExtra("knowledgeId", String.valueOf(value.getId()));
                    ((KnowledgeTreeActivity) context).setResult(80, data);
                    ((KnowledgeTreeActivity) context).finish();
                }
            });
        } else {
            iv_arrowView.setVisibility(View.VISIBLE);
            // Level 1 branches keep whatever arrow the layout defines, and deeper branches get the
            // second pull icon.
            if (value.getLevel() != 1) {
                iv_arrowView.setImageResource(R.drawable.homework_pull2_icon);
            }
        }
        if (value.getLevel() == 1) {
            tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_28);
            tv_title.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_24);
            if (value.getIsLeaf() == 1) {
                tv_title.setTextColor(context.getResources().getColor(R.color.gray_words));
            }
        }
        tv_title.setText(value.getName());
        // The count is hidden here and no branch of toggle makes it visible again.
        tv_count.setVisibility(View.GONE);
        return view;
    }


    @Override
    public void toggle(boolean active) {
        if (active) {
            // A node with a null or empty child list leaves the row unchanged when active.
            if (mNode.getChildren() != null && mNode.getChildren().size() > 0) {
                tv_count.setVisibility(View.INVISIBLE);
                iv_more.setVisibility(View.INVISIBLE);
                if (mNode.getLevel() == 1) {
                    iv_arrowView.setImageResource(R.drawable.homework_collect1_icon);
                } else {
                    iv_arrowView.setImageResource(R.drawable.homework_collect2_icon);
                }

            }

        } else {
            if (mNode.getLevel() == 1) {
                iv_arrowView.setImageResource(R.drawable.homework_pull1_icon);
            } else {
                iv_arrowView.setImageResource(R.drawable.homework_pull2_icon);
            }
            // Collapsing brings back the more icon but not the count.
            iv_more.setVisibility(View.VISIBLE);
        }

    }

}
