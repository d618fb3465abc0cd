/*
 * Draws one chapter row in the tree where a teacher picks how many random questions to draw from
 * each chapter. The plus and minus buttons change the node's Willquestionnum and split that amount
 * down through child chapters in proportion to their question counts. They then move every
 * non-root ancestor by the same step and tell the host TeacherAddHomeWorkByRandomActivity to
 * adjust the overall total. Holders reach one another through node.getViewHolder(), so each count
 * lives both in the Chapter value and in the et_number text. The next click reads that text.
 * toggle hides the counter on expanded chapters that have children.
 */
package com.obvara.kechengbiao.yimilan.homework.holder;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.entity.Chapter;
import com.obvara.kechengbiao.yimilan.homework.activity.teacher.TeacherAddHomeWorkByRandomActivity;
import com.unnamed.b.atv.model.TreeNode;

/**
 * 教师随机添加作业用的章节节点
 */
public class ChapterHolder extends TreeNode.BaseNodeViewHolder<Chapter> {
    /**
     * These view references are bound fresh in createNodeView, and other holders reach et_number
     * directly to mirror their values.
     */
    private TextView tv_title;
    private RelativeLayout rl_item;
    private ImageView iv_arrowView;
    private LinearLayout tv_reduce_question;
    private LinearLayout tv_add_question;
    private TextView et_number;
    private LinearLayout ll_number;

    public ChapterHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(final TreeNode node, final Chapter value) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.item_section_tree, null, false);
        rl_item = (RelativeLayout) view.findViewById(R.id.rl_item);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        et_number = (TextView) view.findViewById(R.id.et_number);
        iv_arrowView = (ImageView) view.findViewById(R.id.iv_arrowView);
        tv_reduce_question = (LinearLayout) view.findViewById(R.id.tv_reduce_question);
        tv_add_question = (LinearLayout) view.findViewById(R.id.tv_add_question);
        ll_number = (LinearLayout) view.findViewById(R.id.ll_number);

        // Leaves get a dot icon. A level-1 chapter with children keeps whatever icon the layout
        // gives it until toggle runs.
        if (node.isLeaf()) {
            iv_arrowView.setImageResource(R.drawable.student_exercise_point_icon);
        } else {
            if (value.getLevel() != 1) {
                iv_arrowView.setImageResource(R.drawable.homework_pull2_icon);
            }
        }
        if (value.getLevel() == 1) {
            // font_28 and font_24 come from the base holder; level-1 titles are larger and always
            // black.
            tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_28);
            tv_title.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_24);
            if(value.getIsLeaf() ==1){
                tv_title.setTextColor(context.getResources().getColor(R.color.black));
            }
        }
        tv_title.setText(value.getName());

        //增加题目
        tv_add_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A blank counter starts the increment at 1; otherwise the displayed number plus
                // one is the candidate.
                int number = 1;
                if (StringUtils.isNotBlank(et_number.getText().toString())) {
                    number = Integer.parseInt(et_number.getText().toString())+1;
                }
                final Chapter currentSection = (Chapter) node.getValue();
                final Long questionTotal = currentSection.getQuestionCount();
                // A null or zero question count means the chapter has nothing to draw from, so
                // only a toast is shown.
                if (questionTotal != null && questionTotal != 0) {
                    // This caps the pick at the chapter's stock. With 5 questions and 5 shown, the
                    // candidate 6 is refused with a toast.
                    if (questionTotal < number) {
                        ToastUtil.show(context, "超出题目上限！");
                    } else {
                        value.setWillquestionnum(number);
                        et_number.setText(String.valueOf(number));
                        // The node's own value is set first, then spread over its descendants,
                        // then added to its ancestors, and finally added to the activity total.
                        totalQuestionNumber(node, number);
                        refreshParentNumber(node, 1);

                        ((TeacherAddHomeWorkByRandomActivity) context).refreshTotal(1);
                    }
                } else {
                    ToastUtil.show(context, "下面没有题目！");
                }

            }
        });
        //减少题目
        tv_reduce_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int number = 0;
                if (StringUtils.isNotBlank(et_number.getText().toString())) {
                    number = Integer.parseInt(et_number.getText().toString())-1;
                    // At a displayed 0 the candidate -1 clamps to 0 and returns. Nothing is pushed
                    // to the children, the ancestors or the activity total.
                    if (number < 0) {
                        value.setWillquestionnum(0);
                        return;
                    }
                }

                value.setWillquestionnum(number);
                et_number.setText(String.valueOf(number));
                totalQuestionNumber(node, number);
                refreshParentNumber(node, -1);

                ((TeacherAddHomeWorkByRandomActivity) context).refreshTotal(-1);
            }
        });

        // A rebuilt row shows the value stored in the model, so counts survive when the tree
        // recreates views.
        if (value.getWillquestionnum() != null) {
            et_number.setText(String.valueOf(value.getWillquestionnum()));
        } else {
            et_number.setText("0");
        }

        // A null listener is set on the number area.
        ll_number.setOnClickListener(null);

        return view;
    }

    /**
     * 修改后，修改父目录对应的数字
     *
     * @param currentTreeNode
     * @param step
     */
    private void refreshParentNumber(TreeNode currentTreeNode, Integer step) {
        // Recursion climbs one level per call and stops below the root. Each ancestor gains the
        // step, is floored at 0, and shows the new value when its view exists.
        if (currentTreeNode.getParent() != null && !currentTreeNode.getParent().isRoot()) {
            Chapter courseSection = (Chapter) currentTreeNode.getParent().getValue();
            if (courseSection.getWillquestionnum() != null) {
                courseSection.setWillquestionnum(courseSection.getWillquestionnum() + step);
            } else {
                courseSection.setWillquestionnum(step);
            }
            if (courseSection.getWillquestionnum() <= 0) {
                courseSection.setWillquestionnum(0);
            }
            ChapterHolder sectionHolder = (ChapterHolder) currentTreeNode.getParent().getViewHolder();
            if (sectionHolder != null) {
                sectionHolder.et_number.setText(String.valueOf(courseSection.getWillquestionnum()));
            }
            refreshParentNumber(currentTreeNode.getParent(), step);
        }
    }

    /**
     * 按各子目录的题目数比例分配题目数量
     *
     * @param currentTreeNode
     * @param willQuestionTotal
     */
    private void totalQuestionNumber(TreeNode currentTreeNode, Integer willQuestionTotal) {
        // Every child is first reset to 0. Then, in order, each child receives ceil(childCount /
        // parentCount × total) until that would overshoot; that child takes the remainder and the
        // loop stops, leaving later children at 0. Example: parent 10, children 3, 3, 4 and total
        // 5 give 2, 2, then 1.
        Chapter currentSection = (Chapter) currentTreeNode.getValue();
        final Long questionTotal = currentSection.getQuestionCount();
        Integer hasAllot = 0;//已分配数量
        if (currentTreeNode != null && currentTreeNode.getChildren().size() > 0) {
            for (TreeNode treeNode : currentTreeNode.getChildren()) {
                Chapter courseSection = (Chapter) treeNode.getValue();
                courseSection.setWillquestionnum(0);
            }
            for (TreeNode treeNode : currentTreeNode.getChildren()) {
                Chapter courseSection = (Chapter) treeNode.getValue();
                // A null child count is treated as 0, so such a child receives nothing.
                Integer currentAllot = (int) Math.ceil(((double) (courseSection.getQuestionCount() == null ? 0L : courseSection.getQuestionCount()) / questionTotal) * willQuestionTotal);//当前目录分配的数量
                ChapterHolder sectionHolder = (ChapterHolder) treeNode.getViewHolder();
                courseSection.setWillquestionnum(0);
                if (sectionHolder != null) {
                    sectionHolder.et_number.setText("0");
                }
                if ((hasAllot + currentAllot) > willQuestionTotal) {//起码还有一个没分，直接给剩余的数量，然后退出
                    courseSection.setWillquestionnum(willQuestionTotal - hasAllot);
                    if (sectionHolder != null) {
                        sectionHolder.et_number.setText("" + courseSection.getWillquestionnum());
                    }

                    if (treeNode.getChildren() != null && treeNode.getChildren().size() > 0) {
                        // A child that has children of its own passes its share down in the same
                        // way, so one click resets the whole subtree.
                        totalQuestionNumber(treeNode, courseSection.getWillquestionnum());
                    }
                    break;
                } else {
                    courseSection.setWillquestionnum(currentAllot);
                    if (sectionHolder != null) {
                        sectionHolder.et_number.setText("" + courseSection.getWillquestionnum());
                    }

                    if (treeNode.getChildren() != null && treeNode.getChildren().size() > 0) {
                        totalQuestionNumber(treeNode, courseSection.getWillquestionnum());
                    }
                    hasAllot += currentAllot;
                }
            }
        }
    }

    @Override
    public void toggle(boolean active) {
        if (active) {
            if (mNode.getChildren() != null && mNode.getChildren().size() > 0) {
                tv_add_question.setVisibility(View.INVISIBLE);
                tv_reduce_question.setVisibility(View.INVISIBLE);
                et_number.setVisibility(View.INVISIBLE);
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
            tv_add_question.setVisibility(View.VISIBLE);
            tv_reduce_question.setVisibility(View.VISIBLE);
            et_number.setVisibility(View.VISIBLE);
        }
    }
}
