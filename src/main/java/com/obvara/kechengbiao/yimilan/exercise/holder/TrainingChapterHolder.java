/*
 * Renders one chapter node in a tree hosted by ExerciseActivity and starts chapter practice from
 * it. createNodeView inflates a row, sets the arrow icon and title style by level, and fills in
 * the rating and level name when present. Taps go to chooseResult from rl_image and, for leaf
 * nodes, from a second view as well. chooseResult requests questions for the chapter through
 * ExerciseTask. On the UI thread it then either opens DoExerciseActivity for a result and records
 * the tapped node on the host, or shows a toast. toggle swaps the arrow between expanded and
 * collapsed icons.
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
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.entity.Chapter;
import com.obvara.kechengbiao.yimilan.entity.ExerciseQuestionResult;
import com.obvara.kechengbiao.yimilan.entity.Question;
import com.obvara.kechengbiao.yimilan.exercise.activity.DoExerciseActivity;
import com.obvara.kechengbiao.yimilan.exercise.activity.ExerciseActivity;
import com.obvara.kechengbiao.yimilan.exercise.task.ExerciseTask;
import com.obvara.kechengbiao.yimilan.exercise.utils.ConstantUtils;
import com.unnamed.b.atv.model.TreeNode;

import java.util.ArrayList;

public class TrainingChapterHolder extends TreeNode.BaseNodeViewHolder<Chapter> {
    private TextView tv_designation;
    private TextView tv_title;
    private ImageView iv_arrowView;
    private LinearLayout ll_item;
    private ImageView iv_write;
    private RatingBar mRatingBar;
    private View view_line;
    private RelativeLayout rl_image;
    private LinearLayout ll;

    public TrainingChapterHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(final TreeNode node, final Chapter value) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.item_training_tree, null, false);
        tv_designation = (TextView) view.findViewById(R.id.tv_designation);
        this.tv_title = (TextView) view.findViewById(R.id.tv_title);
        this.iv_arrowView = (ImageView) view.findViewById(R.id.iv_arrowView);
        this.ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
        this.iv_write = (ImageView) view.findViewById(R.id.iv_write);
        this.mRatingBar = (RatingBar) view.findViewById(R.id.room_ratingbar);
        this.rl_image = (RelativeLayout) view.findViewById(R.id.rl_image);
        /**
         * 箭头
         */

        if (node.isLeaf()) {
            // Leaves get the point icon. Level-1 non-leaves get no image here, and deeper
            // non-leaves get the pull icon that toggle also sets on collapse.
            iv_arrowView.setImageResource(R.drawable.student_exercise_point_icon);
        } else {
            //非第一层的箭头
            if (value.getLevel() != 1) {
                iv_arrowView.setImageResource(R.drawable.homework_pull2_icon);
            }
        }

        /**
         * 显示层级
         */
        if (value.getLevel() == 1) {
            tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_28);
            tv_title.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, font_24);
        }

        tv_title.setText(value.getName());

        // Rating and level name are applied only when non-null, so chapters without them keep
        // whatever the inflated row shows.
        if(value.getLevels() != null)
            mRatingBar.setRating((float) value.getLevels());
        if(value.getLevelName() != null)
            tv_designation.setText(value.getLevelName());
        view_line = (View) view.findViewById(R.id.line);
        // This check uses the tree node's level, not Chapter.getLevel as above. The divider's
        // parent must be a LinearLayout, because its params are cast to LinearLayout.LayoutParams
        // before the left margin is zeroed.
        if (node.getLevel() == 1) {
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) view_line.getLayoutParams();
            param.leftMargin = 0;
            view_line.setLayoutParams(param);
        }
        // rl_image starts practice for every node. The listener below is added only for leaves, so
        // a tap elsewhere on a non-leaf row does not start practice from this holder.
        rl_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseResult(value,node);
            }
        });

        ll = (LinearLayout) view.findViewById(R.id.ll);
        if (node.isLeaf()) {
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseResult(value,node);
                }
            });
        }
        return view;
    }

    public void chooseResult(final Chapter chapter,final TreeNode node){
        ExerciseTask exerciseTask = new ExerciseTask();
        // The context is cast to ExerciseActivity only when a tap happens, so a holder built on
        // another activity fails on the first tap rather than at construction.
        // ExerciseErrorKnowHolder casts in its constructor instead.
        final ExerciseActivity exerciseActivity = (ExerciseActivity) context;
        exerciseActivity.loadingDialog.show();
        exerciseActivity.loadingDialog.setLoadingText("出题中...");
        exerciseTask.chapterMakeoutQuestion(ConstantUtils.getSectionSubject(), chapter.getId(), chapter.getName()).continueWith(new Continuation<ExerciseQuestionResult, Object>() {
            @Override
            public Object then(Task<ExerciseQuestionResult> task) throws Exception {
                // The dialog is dismissed before the result is inspected, so it closes on every
                // outcome, before any toast or navigation.
                exerciseActivity.loadingDialog.dismiss();
                if(task.getResult().code == 1) {
                    // Code 1 with a non-empty question list opens DoExerciseActivity. Code 1 with
                    // an empty list shows the fixed toast, and any other code shows the result's
                    // msg.
                    if(task.getResult().getData()!=null&&task.getResult().getData().getQuestionVoList().size()>0){
                        ExerciseQuestionResult.ExerciseQuestion exerciseQuestion = task.getResult().getData();
                        long exerciseId = exerciseQuestion.getExerciseId();
                        ArrayList<Question> questions = exerciseQuestion.getQuestionVoList();
                        Intent intent = new Intent(context,DoExerciseActivity.class);
                        intent.putExtra("name",chapter.getName());
                        intent.putExtra("chapterId",chapter.getId());
                        // Type 1 with "chapterId" here, where the knowledge-point flow sends type
                        // 3 with "knowId".
                        intent.putExtra("type",1);
                        intent.putExtra("exerciseId",exerciseId);
                        intent.putParcelableArrayListExtra("questions",questions);
                        // The finished exercise reports back to ExerciseActivity under request
                        // code 88. startActivityForResult returns at once, so SelectedTree is set
                        // and saveSeletedNodes runs before any result can arrive.
                        exerciseActivity.startActivityForResult(intent,88);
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

    private void chapterMakeoutQuestion(long chapterId, String name) {
    }

    @Override
    public void toggle(boolean active) {
        // Expanding changes the icon only for nodes with children. Collapsing always sets the pull
        // icon, variant 1 for level 1 and variant 2 below, matching the icon given at creation to
        // deeper non-leaves.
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
