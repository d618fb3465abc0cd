/*
 * Renders knowledge-tree rows for building homework, where tapping a row's button area, or
 * anywhere on a leaf row, opens that knowledge point's question list. createNodeView inflates the
 * shared row layout, stores its views in fields and wires the clicks to showQuestionList. That
 * method launches the list for a result from the host activity and then calls the host's
 * saveSeletedNodes. toggle reuses the stored arrow view, so it relies on createNodeView having run
 * first.
 */
package com.obvara.kechengbiao.yimilan.homework.holder;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.entity.Know;
import com.obvara.kechengbiao.yimilan.homework.activity.teacher.ArtificialQuestionListActivity;
import com.obvara.kechengbiao.yimilan.homework.activity.teacher.TeacherAddHomeworkByKnowledgeActivity;
import com.unnamed.b.atv.model.TreeNode;

/**
 * 添加作业列表Holder
 *
 */
public class ChooseKnowToHomeworkHolder extends TreeNode.BaseNodeViewHolder<Know> {

    private TextView tv_title;
    private TextView tv_count;
    private RelativeLayout rl_item;
    private ImageView iv_more;
    private ImageView iv_arrowView;
    private LinearLayout buttonsContainer;

    public ChooseKnowToHomeworkHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(final TreeNode node, final Know value) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.item_section_tree_total, null, false);
        rl_item = view.findViewById(R.id.rl_item);
        tv_title = view.findViewById(R.id.tv_title);
        iv_arrowView = view.findViewById(R.id.iv_arrowView);
        tv_count = view.findViewById(R.id.tv_count);
        iv_more = view.findViewById(R.id.iv_more);
        // Every node, branch or leaf, gets this listener, so branches can also open their question
        // list from the button area.
        buttonsContainer = view.findViewById(R.id.buttonsContainer);
        buttonsContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showQuestionList(value);
            }
        });

        // Leaf rows open the list from a tap anywhere on the row and show the exercise icon
        // instead of an arrow, while level 1 branches keep the layout's own arrow.
        if (node.isLeaf()) {
            rl_item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showQuestionList(value);
                }
            });
            //题目
            iv_arrowView.setImageResource(R.drawable.student_exercise_point_icon);

        } else if (value.getLevel() != 1) {
            iv_arrowView.setImageResource(R.drawable.homework_pull2_icon);
        }
        if (value.getLevel() == 1) {
            tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_28);
            tv_title.setTextColor(context.getResources().getColor(R.color.black));

        } else {
            tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_24);
            // Deeper rows whose entity is flagged as a leaf get black text, and the others keep
            // the layout's colour.
            if (value.getIsLeaf() == 1) {
                tv_title.setTextColor(context.getResources().getColor(R.color.black));
            }


        }
        tv_title.setText(value.getName());
        // The count text is filled in but made INVISIBLE, so it keeps its space in the row, and
        // toggle here never changes it.
        tv_count.setText(value.getQuestionCount() + "");
        tv_count.setVisibility(View.INVISIBLE);
        return view;
    }

    /**
     * 打开该知识点的题目列表
     */
    private void showQuestionList(Know value) {
        Intent intent = new Intent(context, ArtificialQuestionListActivity.class);
        // The from value is 84, and the id is passed as returned by getId, not converted to a
        // String, under the key spelled knowedgeId.
        intent.putExtra("from", 84);
        intent.putExtra("knowedgeId", value.getId());
        intent.putExtra("knowedgeName", value.getName());
        // The context must be a TeacherAddHomeworkByKnowledgeActivity, because its isCollection
        // field and saveSeletedNodes method are used; any other context makes the cast throw
        // ClassCastException.
        TeacherAddHomeworkByKnowledgeActivity addHomeworkByKnowledgeActivity = (TeacherAddHomeworkByKnowledgeActivity) context;
        // isCollection is added only when true, so otherwise the receiving screen finds the extra
        // absent.
        if (addHomeworkByKnowledgeActivity.isCollection) {
            intent.putExtra("isCollection", true);

        }
        // Request code 78 is what the host gets back in onActivityResult. saveSeletedNodes runs as
        // soon as the launch call returns, before the list screen reports back.
        addHomeworkByKnowledgeActivity.startActivityForResult(intent, 78);
        addHomeworkByKnowledgeActivity.saveSeletedNodes();
    }


    @Override
    public void toggle(boolean active) {

        if (active) {
            // Only the arrow switches to a collect icon chosen by level; unlike the other holders,
            // the count and more icons are not touched.
            if (mNode.getChildren() != null && mNode.getChildren().size() > 0) {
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
        }

    }
}
