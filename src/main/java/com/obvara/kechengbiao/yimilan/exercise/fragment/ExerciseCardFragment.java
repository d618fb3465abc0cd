/*
 * Builds the answer card of DoExerciseActivity: one numbered circle per question, with answered
 * questions marked and a tap on a circle moving the pager to that question. The submit button is
 * enabled only when every doResult entry is non-empty. submit joins every question's data and
 * answer into one string and sends it, with the activity's type, subject and doTime, through
 * ExerciseTask.submitExercise. On code 1 it opens ExerciseReportActivity with the activity's
 * identifiers and an optional bonus and finishes. On any other code it shows the server's message.
 * checkOut reads doResult as it currently is, so calling it again redraws the card.
 */
package com.obvara.kechengbiao.yimilan.exercise.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseFragment;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.entity.Question;
import com.obvara.kechengbiao.yimilan.entity.StringResult;
import com.obvara.kechengbiao.yimilan.exercise.activity.ConsolidateErrorActivity;
import com.obvara.kechengbiao.yimilan.exercise.activity.DoExerciseActivity;
import com.obvara.kechengbiao.yimilan.exercise.activity.ExerciseReportActivity;
import com.obvara.kechengbiao.yimilan.exercise.task.ExerciseTask;
import com.obvara.kechengbiao.yimilan.exercise.utils.ConstantUtils;
import com.obvara.kechengbiao.yimilan.widgets.CircleGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

//练习答题卡
public class ExerciseCardFragment extends BaseFragment implements View.OnClickListener{
    DoExerciseActivity activity;
    CircleGroup group;
    int count;
    Button btnSubmit;
    String name;
    long exerciseId;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle bundle = getArguments();
        name = bundle.getString("name");
        // Read from the arguments, but the card's size comes from activity.doResult.length.
        count = bundle.getInt("count");
        exerciseId = bundle.getLong("exerciseId");
        this.activity= (DoExerciseActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_answer_card,null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnSubmit=(Button) getView().findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
        ((TextView)view.findViewById(R.id.work_title)).setText(name);
        group = (CircleGroup) getView().findViewById(R.id.m_circle_group);
        group.once(getActivity());
        checkOut();
    }
    public void checkOut() {
        // Labels run from "1" to n, one for each doResult slot, and mSelect lists those with a
        // non-empty answer. For example, ["A","","1"] gives data [1,2,3] and selection [1,3], so
        // submit stays disabled.
        ArrayList<String> mData = new ArrayList<>();
        ArrayList<String> mSelect = new ArrayList<>();
        for (int i=0;i<activity.doResult.length;i++){
            mData.add(""+(i+1));
            if (!TextUtils.isEmpty(activity.doResult[i])){
                mSelect.add(""+(i+1));
            }
        }
        group.setMultiList(getActivity(),mData, new CircleGroup.Callback() {
            @Override
            public void onItemClick(int position) {
                // Circle positions are zero-based and used as pager indexes, so question i is page
                // i.
                activity.mViewPager.setCurrentItem(position);
            }
        },mSelect);
        // Compares the group's selection, just set from mSelect, with the total. Only a full card
        // enables submit.
        if (group.getSelected().size() == mData.size()) {
            btnSubmit.setBackgroundResource(R.drawable.selector_button_blue);
            btnSubmit.setClickable(true);
        } else {
            btnSubmit.setBackgroundColor(getResources().getColor(R.color.gray_button_background));
            btnSubmit.setClickable(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_title_bar_left) {
            getActivity().finish();
        }
        else if (v.getId() == R.id.btn_submit) {
            submit();
        }
    }

    private void submit() {
        // The button is disabled and the loading dialog shown before the request, so it can't be
        // sent twice. The continuation shows the dialog and re-enables the button once a reply
        // arrives.
        btnSubmit.setClickable(false);
        activity.loadingDialog.show();

        if (activity.doResult != null && activity.mQuestions.size() > 0) {
            StringBuilder submitParams=new StringBuilder();
            // Each question becomes id:difficulty:probability:answer:chapterId:knowId, and
            // questions are joined with ";". The loop runs over doResult.length and reads
            // mQuestions at the same index. For example, id 12, difficulty 2, probability 0.4,
            // answer "C,A", chapter 7 and knowId 0 give "12:2:0.4:A,C:7:".
            for (int i=0;i<activity.doResult.length;i++) {
                if (submitParams.length() > 0) {
                    submitParams.append(";");
                }
                Question question = activity.mQuestions.get(i);
                submitParams.append(question.getId())
                            .append(":")
                            .append(question.getDifficulty())
                            .append(":")
                            .append(question.getProbability())
                            .append(":");
                // An answer longer than one character is treated as a comma list: it is split,
                // sorted and rejoined, so "C,A" becomes "A,C", and the trailing comma is removed.
                // A one-character answer such as "B" or "1" is appended as it is.
                if (activity.doResult[i].length() > 1) {
                    List<String> ans = Arrays.asList(activity.doResult[i].split(","));
                    Collections.sort(ans);
                    for (String s : ans) {
                        submitParams.append(s).append(",");
                    }
                    if (submitParams.substring(submitParams.length()-1).equals(",")) {
                        submitParams.deleteCharAt(submitParams.length()-1);
                    }
                } else {
                    submitParams.append(activity.doResult[i]);
                }
                submitParams.append(":");

                // A null or zero chapter id, and below a zero knowId, leave that field empty
                // between the colons.
                if (question.getChapterId() == null||question.getChapterId()==0) {
                    submitParams.append("");
                } else {
                    submitParams.append(""+question.getChapterId());
                }
                submitParams.append(":");

                if (question.getKnowId() == 0) {
                    submitParams.append("");
                } else {
                    submitParams.append(""+question.getKnowId());
                }
            }
            ExerciseTask task = new ExerciseTask();
            task.submitExercise(exerciseId, activity.type, ConstantUtils.getSectionSubject(), submitParams.toString(), activity.doTime)
                    .continueWith(new Continuation<StringResult, Object>() {
                        @Override
                        public Object then(Task<StringResult> task) throws Exception {
                            // The continuation runs on the UI thread, so it can update the dialog
                            // and the button directly.
                            activity.loadingDialog.dismiss();
                            btnSubmit.setClickable(true);
                            if (task != null) {
                                StringResult result = task.getResult();
                                if (result != null && result.code == 1) {
                                    ConsolidateErrorActivity.isNeedChange = true;
                                    Intent intent = new Intent(getActivity(), ExerciseReportActivity.class);
                                    intent.putExtra("name", activity.name);
                                    intent.putExtra("knowId", activity.knowId);
                                    intent.putExtra("chapterId", activity.chapterId);
                                    intent.putExtra("type", activity.type);
                                    intent.putExtra("regionId", activity.regionId);
                                    intent.putExtra("exerciseId", activity.exerciseId);
                                    String bonus = result.getData();
                                    if (StringUtils.isNotBlank(bonus)) {
                                        // Cuts the bonus at its last dot, so "5.0" becomes "5". A
                                        // dot at index 0 is not cut. A result of "0" becomes "",
                                        // and no bonus extra is put in the intent.
                                        int last = bonus.lastIndexOf(".");
                                        if (last > 0) {
                                            bonus = bonus.substring(0, last);
                                        }
                                        if (bonus.equals("0")) {
                                            bonus = "";
                                        }
                                    }
                                    if (StringUtils.isNotBlank(bonus)&&!bonus.equals("0")) {
                                        intent.putExtra("bonus", bonus);
                                    }
                                    startActivity(intent);
                                    getActivity().finish();
                                } else {
                                    // On a result code other than 1, the server's message is shown
                                    // and the card stays open so the learner can submit again.
                                    ToastUtil.show(getActivity(), task.getResult().msg);
                                }
                            }
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
        }
    }

}
