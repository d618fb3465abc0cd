/*
 * Renders one node of a knowledge-point tree inside ConsolidateErrorActivity and starts a practice
 * set from it. createNodeView inflates a row and picks the arrow icon and title style from the
 * node's level and leaf status. It wires a click that calls getErrorQuestions with the point's id
 * and name. getErrorQuestions shows the host activity's loading dialog and requests questions
 * through ExerciseTask. On the UI thread, skipToDo then opens DoExerciseActivity only when
 * questions came back. toggle swaps the arrow between expanded and collapsed icons.
 */
package com.obvara.kechengbiao.yimilan.exercise.holder;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.entity.ExerciseQuestionResult;
import com.obvara.kechengbiao.yimilan.entity.Know;
import com.obvara.kechengbiao.yimilan.entity.Question;
import com.obvara.kechengbiao.yimilan.exercise.activity.ConsolidateErrorActivity;
import com.obvara.kechengbiao.yimilan.exercise.activity.DoExerciseActivity;
import com.obvara.kechengbiao.yimilan.exercise.task.ExerciseTask;
import com.obvara.kechengbiao.yimilan.exercise.utils.ConstantUtils;
import com.unnamed.b.atv.model.TreeNode;

import java.util.ArrayList;

public class ExerciseErrorKnowHolder extends TreeNode.BaseNodeViewHolder<Know> {
    private RelativeLayout rl_item;
    private TextView tv_title;
    private ImageView iv_arrowView;
    private TextView tv_count;
    private ImageView iv_more;
    private LinearLayout buttonsContainer;
    ConsolidateErrorActivity activity;

    public ExerciseErrorKnowHolder(Context context) {
        super(context);
        // The context must be a ConsolidateErrorActivity; any other context fails this cast at
        // construction. The cast reference is what lets getErrorQuestions reach loadingDialog.
        activity = (ConsolidateErrorActivity)context;
    }

    @Override
    public View createNodeView(TreeNode node, final Know value) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.item_error_know_exercise, null, false);
        this.rl_item = (RelativeLayout) view.findViewById(R.id.rl_item);
        this.tv_title = (TextView) view.findViewById(R.id.tv_title);
        this.iv_arrowView = (ImageView) view.findViewById(R.id.iv_arrowView);
        this.tv_count = (TextView) view.findViewById(R.id.tv_count);
        this.iv_more = (ImageView) view.findViewById(R.id.iv_more);
        buttonsContainer = (LinearLayout) view.findViewById(R.id.buttonsContainer);

        /**
         * 箭头
         */
        if (node.isLeaf()) {
            // Leaf rows start practice from a tap anywhere on rl_item. Non-leaf rows attach the
            // same call only to buttonsContainer, so the rest of a non-leaf row gets no listener
            // from this holder.
            iv_arrowView.setImageResource(R.drawable.student_exercise_point_icon);
            rl_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getErrorQuestions(value.getId(),value.getName());
                }
            });
        } else {
            iv_arrowView.setVisibility(View.VISIBLE);
            //非第一层的箭头
            if (value.getLevel() != 1) {
                // Level-1 non-leaf nodes get no image here; deeper levels get the same pull icon
                // that toggle sets when collapsing.
                iv_arrowView.setImageResource(R.drawable.homework_pull2_icon);
            }
            buttonsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getErrorQuestions(value.getId(),value.getName());
                }
            });
        }

        /**
         * 显示层级
         */
        if (value.getLevel() == 1) {
            tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_28);
            tv_title.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_24);
            // Only entries below level 1 whose getIsLeaf returns 1 are greyed. This reads the Know
            // field, not node.isLeaf. Level-1 titles are always black.
            if (value.getIsLeaf() == 1) {
                tv_title.setTextColor(context.getResources().getColor(R.color.gray_words));
            }
        }

        tv_title.setText(value.getName());
        // The count is turned into a String before setText; passed as an int, it would be read as
        // a string resource id.
        tv_count.setText(value.getQuestionCount() + "");

        return view;
    }

    @Override
    public void toggle(boolean active) {
        // On expand, the icons change only when the node has children. On collapse, the pull icon
        // is always restored: variant 1 for level 1, variant 2 below. The count and more icon are
        // made visible either way.
        if (active) {
            if (mNode.getChildren() != null && mNode.getChildren().size() > 0) {
                tv_count.setVisibility(View.VISIBLE);
                iv_more.setVisibility(View.VISIBLE);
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


    public void getErrorQuestions(final long knowId,final String name){
        // The dialog is shown before the request starts and dismissed only in the continuation,
        // after skipToDo has run, so it stays up until the response is handled.
        activity.loadingDialog.show();
        activity.loadingDialog.setLoadingText("出题中...");
        ExerciseTask exerciseTask = new ExerciseTask();
        // Task.UI_THREAD_EXECUTOR runs the continuation on the main thread, which the dialog and
        // startActivity calls need.
        exerciseTask.getErrorMakeOutQuestion(ConstantUtils.getSectionSubject(),knowId,name).continueWith(new Continuation<ExerciseQuestionResult, Object>() {
            @Override
            public Object then(Task<ExerciseQuestionResult> task) throws Exception {
                skipToDo(task,knowId,name);
                activity.loadingDialog.dismiss();
                return null;
            }
        },Task.UI_THREAD_EXECUTOR);
    }
    private void skipToDo(Task<ExerciseQuestionResult> task,long knowId,String name){
        // A failed task, a null result or any code other than 1 ends here with no navigation and
        // no message; the caller only closes the dialog.
        if(task!=null && task.getResult()!=null&&task.getResult().code == 1){
            ExerciseQuestionResult.ExerciseQuestion exerciseQuestion = task.getResult().getData();
            long exerciseId = exerciseQuestion.getExerciseId();
            ArrayList<Question> ls = exerciseQuestion.getQuestionVoList();
            // An empty or null question list also skips navigation. This flow sends type 3 with
            // "knowId", whereas TrainingChapterHolder sends type 1 with "chapterId".
            if(ls!=null&&ls.size()>0){
                Intent intent = new Intent(context,DoExerciseActivity.class);
                intent.putExtra("name",name);
                intent.putExtra("knowId",knowId);
                intent.putExtra("type",3);
                intent.putExtra("exerciseId",exerciseId);
                intent.putParcelableArrayListExtra("questions",ls);
                context.startActivity(intent);
            }
        }
    }
}
