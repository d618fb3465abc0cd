/*
 * Renders one QNTKnow knowledge point as a row in a com.unnamed.b.atv tree view and reports taps
 * to the hosting MyQNTNoteActivity. createNodeView sets the title style and arrow icon from the
 * value's level and from whether the node has children, and caches the node's id and leaf state.
 * toggle later reuses those cached fields to swap the arrow between expanded and collapsed icons,
 * then passes the id to the activity's select.
 */
package com.obvara.kechengbiao.yimilan.mine.holder;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.entity.QNTKnow;
import com.obvara.kechengbiao.yimilan.mine.activity.student.MyQNTNoteActivity;
import com.unnamed.b.atv.model.TreeNode;

public class QntKnowHolder extends TreeNode.BaseNodeViewHolder<QNTKnow> {
    private TextView tv_title;
    private ImageView iv_arrowView;
    private LinearLayout buttonsContainer;

    private long knowId;
    MyQNTNoteActivity activity;
    public QntKnowHolder(Context context) {
        super(context);
        // The context must be a MyQNTNoteActivity; any other context makes this cast throw.
        activity=(MyQNTNoteActivity) context;
    }

    private boolean isLeaf;
    @Override
    public View createNodeView(TreeNode node, QNTKnow value) {
        knowId=value.getId();

        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.item_error_know_exercise, null, false);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        iv_arrowView = (ImageView) view.findViewById(R.id.iv_arrowView);
        // 加载按钮的容器
         buttonsContainer = (LinearLayout) view.findViewById(R.id.buttonsContainer);
        // node.isLeaf() reflects the tree structure, while value.getIsLeaf() further down is a
        // flag on the data itself, and the two are checked separately. A branch at level 1 keeps
        // the layout's default arrow.
        if(node.isLeaf()){
            iv_arrowView.setImageResource(R.drawable.student_exercise_point_icon);
        }else {
            iv_arrowView.setVisibility(View.VISIBLE);
            if(value.getLevel()!=1){
                iv_arrowView.setImageResource(R.drawable.homework_pull2_icon);
            }

        }
        // Level 1 rows get the larger font_28 size in black; deeper rows get font_24 and are
        // grayed only when the data marks them as a leaf.
        if(value.getLevel()==1){
            tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_28);
            tv_title.setTextColor(context.getResources().getColor(R.color.black));
        }else {
            tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_24);
            if(value.getIsLeaf()==1){
                tv_title.setTextColor(context.getResources().getColor(R.color.gray_words));
            }
        }
        tv_title.setText(value.getName());
        // The button container is hidden for every row this holder builds.
        buttonsContainer.setVisibility(View.GONE);
        isLeaf=node.isLeaf();

        return view;
    }

    @Override
    public void toggle(boolean active) {
        // Leaf nodes keep their point icon and only branches swap arrows. Expanding a branch with
        // no children leaves its icon unchanged, while collapsing always sets the pull icon for
        // its tree level.
        if(!isLeaf){
            if (active){
                if(mNode.getChildren() != null && mNode.getChildren().size() > 0){
                    if(mNode.getLevel() == 1){
                        iv_arrowView.setImageResource(R.drawable.homework_collect1_icon);
                    }else{
                        iv_arrowView.setImageResource(R.drawable.homework_collect2_icon);
                    }
                }
            }else {
                if(mNode.getLevel() == 1){
                    iv_arrowView.setImageResource(R.drawable.homework_pull1_icon);
                }else{
                    iv_arrowView.setImageResource(R.drawable.homework_pull2_icon);
                }
            }
        }
        // Runs on every toggle, for leaf or branch, expanded or collapsed.
        activity.select(knowId);
    }
}
