/*
 * Shows the knowledge-point tree of a student's wrong-question book, with each row carrying the
 * point's question count. createNodeView inflates the shared row layout, caches its views and, for
 * leaf nodes, opens ErrorQuestionActivity for the tapped point. toggle then uses the cached views
 * to swap the arrow icon, hiding the count and more icon while active and showing them again when
 * not.
 */
package com.obvara.kechengbiao.yimilan.homework.holder;

import android.app.Activity;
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
import com.obvara.kechengbiao.yimilan.mine.activity.student.ErrorQuestionActivity;
import com.unnamed.b.atv.model.TreeNode;

/**
 * 错题本
 *
 */
public class KnowHolder extends TreeNode.BaseNodeViewHolder<Know> {
    private TextView tv_title;
    private ImageView iv_arrowView;
    private TextView tv_count;
    private RelativeLayout rl_item;
    private ImageView iv_more;

    public KnowHolder(Context context) {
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
        if (node.isLeaf()) {
            //题目
            rl_item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The list opens only when all of the point's questions fall in one bucket.
                    // For example, questionCount 5 with 5 errors, or with 5 correct, opens it,
                    // while 5 with 3 errors and 2 correct ignores the tap.
                    if (value.getQuestionCount() == value.getQuestionCountError()
                            || value.getQuestionCount() == value.getQuestionCountOk()) {
                        Intent intent = new Intent(context, ErrorQuestionActivity.class);
                        // The whole Know entity travels as an extra, which putExtra accepts only
                        // as Serializable or Parcelable. Request code 101 goes back to the host,
                        // which must be an Activity for the cast.
                        intent.putExtra("Know", value);
                        ((Activity) context).startActivityForResult(intent, 101);
                    }


                }
            });
            iv_arrowView.setImageResource(R.drawable.student_exercise_point_icon);

        } else if (value.getLevel() != 1) {
            iv_arrowView.setImageResource(R.drawable.homework_pull2_icon);
        }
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
        // Concatenating with an empty string turns the count into text, because setText(int) would
        // instead look up a string resource.
        tv_count.setText(value.getQuestionCount() + "");
        return view;
    }




    @Override
    public void toggle(boolean active) {
        if (active) {
            // An active node without children keeps its count and more icon visible.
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
            // The not-active branch restores the count and more icon whether or not there are
            // children, undoing what the active branch hid.
            tv_count.setVisibility(View.VISIBLE);
            iv_more.setVisibility(View.VISIBLE);
        }


    }

}
