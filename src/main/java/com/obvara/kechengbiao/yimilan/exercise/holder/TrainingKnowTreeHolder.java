/*
 * Builds one row of a knowledge-point tree and starts an exercise when a row is tapped.
 * createNodeView inflates the row, styles it by the Know's level and whether the node is a leaf,
 * and keeps the row's views in fields. toggle later swaps the arrow icon in one of those fields,
 * so createNodeView must run before toggle. Taps go to chooseResult, which asks the server for
 * questions on a background task and, back on the UI thread, opens DoExerciseActivity or shows a
 * toast.
 */
package com.obvara.kechengbiao.yimilan.exercise.holder;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.common.KnowledgeUtils;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.entity.ExerciseQuestionResult;
import com.obvara.kechengbiao.yimilan.entity.Know;
import com.obvara.kechengbiao.yimilan.entity.Question;
import com.obvara.kechengbiao.yimilan.exercise.activity.DoExerciseActivity;
import com.obvara.kechengbiao.yimilan.exercise.activity.ExerciseActivity;
import com.obvara.kechengbiao.yimilan.exercise.task.ExerciseTask;
import com.obvara.kechengbiao.yimilan.exercise.utils.ConstantUtils;
import com.unnamed.b.atv.model.TreeNode;

import java.util.ArrayList;

/**
 * 描述：知识树视图的封装
 */
public class TrainingKnowTreeHolder extends TreeNode.BaseNodeViewHolder<Know> {

    /**
     * These fields point into the row built by the latest createNodeView call and are replaced on
     * each call.
     */
    private TextView tv_title, tv_designation;

    private ImageView iv_arrowView, iv_write;
    private LinearLayout ll_item;
    private View view_line;
    private LinearLayout ll;

    private RatingBar mRatingBar;
    private RelativeLayout rl_image;

    public TrainingKnowTreeHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(final TreeNode node, final Know value) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a null parent and attachToRoot false, the inflated root comes back unattached, so
        // the tree can add it itself.
        final View view = inflater.inflate(R.layout.item_training_tree, null, false);  //资源文件根据实际需求修改

        tv_designation = (TextView) view.findViewById(R.id.tv_designation);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        iv_arrowView = (ImageView) view.findViewById(R.id.iv_arrowView);
        ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
        iv_write = (ImageView) view.findViewById(R.id.iv_write);
        mRatingBar = (RatingBar) view.findViewById(R.id.room_ratingbar);
        rl_image = (RelativeLayout) view.findViewById(R.id.rl_image);
        // Leaves get the point icon. A non-leaf at Know level 1 keeps the layout's own arrow
        // image. Deeper branches get the level-2 pull icon, the same one toggle shows when a
        // branch is collapsed.
        if (node.isLeaf()) {
            iv_arrowView.setImageResource(R.drawable.student_exercise_point_icon);
        } else {
            if (value.getLevel() != 1) {
                iv_arrowView.setImageResource(R.drawable.homework_pull2_icon);
            }
        }
        // Level-1 titles get the larger size and black text. Other levels only get the smaller
        // size and keep the layout's text color.
        if (value.getLevel() == 1) {
            tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_28);
            tv_title.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_24);
        }
        tv_title.setText(value.getName());
        // The rating and designation are set only when the Know has them, so rows without data
        // keep the layout defaults.
        if (value.getLevels() != null)
            mRatingBar.setRating(value.getLevels());
        if (value.getLevelName() != null)
            tv_designation.setText(value.getLevelName());

        view_line = view.findViewById(R.id.line);

        // This tests the tree node's depth, not the Know's level. Rows at depth 1 get a divider
        // with no left indent.
        if (node.getLevel() == 1) {
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) view_line.getLayoutParams();
            param.leftMargin = 0;
            view_line.setLayoutParams(param);
        }

        // The image area starts an exercise for every node, branches included.
        rl_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseResult(value, node);

            }
        });
        ll = (LinearLayout) view.findViewById(R.id.ll);
        // The whole row is clickable only for leaves, so on a branch only the image area starts an
        // exercise.
        if (node.isLeaf()) {
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseResult(value, node);
                }
            });
        }
        return view;
    }

    /**
     * Requires the holder's context to be an ExerciseActivity, because the cast and the loading
     * dialog depend on it. Asks for questions on the Know for the current section subject and
     * area, using the Know's name as the exercise name.
     */
    public void chooseResult(final Know know, final TreeNode node) {

        ExerciseTask exerciseTask = new ExerciseTask();
        final ExerciseActivity exerciseActivity = (ExerciseActivity) context;
        exerciseActivity.loadingDialog.show();
        exerciseActivity.loadingDialog.setLoadingText("出题中...");

        exerciseTask.knowMakeoutQuestion(ConstantUtils.getSectionSubject(), know.getId(), KnowledgeUtils.getKEY_AreaId(), know.getName()).continueWith(new Continuation<ExerciseQuestionResult, Object>() {
            @Override
            public Object then(Task<ExerciseQuestionResult> task) throws Exception {
                // The dialog is dismissed before any check, so it closes on every result that
                // reaches this callback.
                exerciseActivity.loadingDialog.dismiss();
                // Code 1 means success. Any other code shows the server's msg text instead.
                if (task.getResult().code == 1) {
                    // An exercise opens only when data is present and holds at least one question.
                    // Otherwise a toast says there are no questions.
                    if (task.getResult().getData() != null && task.getResult().getData().getQuestionVoList().size() > 0) {

                        ExerciseQuestionResult.ExerciseQuestion exerciseQuestion = task.getResult().getData();
                        long exerciseId = exerciseQuestion.getExerciseId();
                        ArrayList<Question> questions = exerciseQuestion.getQuestionVoList();
                        Intent intent = new Intent(context, DoExerciseActivity.class);
                        intent.putExtra("exerciseId", exerciseId);
                        intent.putExtra("name", know.getName());
                        intent.putExtra("knowId", know.getId());
                        intent.putParcelableArrayListExtra("questions", questions);
                        ExerciseActivity exerciseActivity = (ExerciseActivity) context;
                        // Request code 88 lets ExerciseActivity pick out this result. The node is
                        // recorded as selected and saved within the same UI callback, so this is
                        // done before any result can come back.
                        exerciseActivity.startActivityForResult(intent, 88);
                        exerciseActivity.SelectedTree = node;
                        exerciseActivity.saveSeletedNodes();
                    } else {
                        ToastUtil.show(context, "没有题目了~");
                    }
                } else {
                    ToastUtil.show(context, task.getResult().msg);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void toggle(boolean active) {
        // Expanding a node that has children shows the collapse icon for its level (level 1 or
        // deeper). Collapsing shows the matching pull icon.
        if (active) {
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
