/*
 * Draws one chapter row in the textbook tree and shows each chapter's question count. Tapping a
 * leaf opens ArtificialQuestionListActivity for that chapter, for a result, through the host. The
 * host must be a TeacherAddHomeworkByBookActivity, which passes on its isCollection flag and is
 * then asked to saveChapter. Non-leaf rows take no tap here and only switch arrow icons and count
 * visibility through toggle.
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
import com.obvara.kechengbiao.yimilan.entity.Chapter;
import com.obvara.kechengbiao.yimilan.homework.activity.teacher.ArtificialQuestionListActivity;
import com.obvara.kechengbiao.yimilan.homework.activity.teacher.TeacherAddHomeworkByBookActivity;
import com.unnamed.b.atv.model.TreeNode;

/**
 * 按课本添加作业用的章节节点，显示各章节的题目数
 */
public class ChapterQuestionTotalHolder extends TreeNode.BaseNodeViewHolder<Chapter> {
    private TextView tv_title;
    private RelativeLayout rl_item;
    private ImageView iv_arrowView;
    private TextView tv_count;
    private ImageView iv_more;

    public ChapterQuestionTotalHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(TreeNode node, final Chapter value) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.item_section_tree_total, null, false);
        rl_item = (RelativeLayout) view.findViewById(R.id.rl_item);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        iv_arrowView = (ImageView) view.findViewById(R.id.iv_arrowView);
        tv_count = (TextView) view.findViewById(R.id.tv_count);
        iv_more = (ImageView) view.findViewById(R.id.iv_more);
        // Only leaves get a click listener; parent rows rely on the tree's own expand handling.
        if (node.isLeaf()) {
            iv_arrowView.setImageResource(R.drawable.student_exercise_point_icon);
            rl_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //人工操作题目
                    Intent intent = new Intent(context, ArtificialQuestionListActivity.class);
                    intent.putExtra("chapterId", value.getId());
                    intent.putExtra("chapterName", value.getName());
                    // The "from" extra and the request code are both 55, so the host's
                    // onActivityResult can recognise this return.
                    intent.putExtra("from", 55);
                    // The cast fails with ClassCastException if any other context hosts this tree.
                    TeacherAddHomeworkByBookActivity addHomeworkByBookActivity = (TeacherAddHomeworkByBookActivity) context;
                    intent.putExtra("isCollection", ((TeacherAddHomeworkByBookActivity) context).isCollection);
                    addHomeworkByBookActivity.startActivityForResult(intent, 55);//进行人工出题
                    // saveChapter runs right after the launch call, while the host is still in the
                    // foreground.
                    addHomeworkByBookActivity.saveChapter();
                }
            });
        } else {
            if (value.getLevel() != 1) {
                iv_arrowView.setImageResource(R.drawable.homework_pull2_icon);
            }
        }
        // Title styling matches the random-pick tree: larger black text at level 1 and black text
        // for leaves below it.
        if (value.getLevel() == 1) {
            tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_28);
            tv_title.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_24);
            if (value.getIsLeaf() == 1) {
                tv_title.setTextColor(context.getResources().getColor(R.color.black));
            }
        }
        tv_title.setText(value.getName());
        // The count is concatenated onto an empty string to turn the number into text.
        tv_count.setText("" + value.getQuestionCount());
        return view;
    }

    @Override
    public void toggle(boolean active) {
        if (active) {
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
            tv_count.setVisibility(View.VISIBLE);
            iv_more.setVisibility(View.VISIBLE);
        }
    }
}
