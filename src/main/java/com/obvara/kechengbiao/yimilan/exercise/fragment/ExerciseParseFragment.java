/*
 * Shows the explanation page for one question inside ParseOfExerciseActivity. onAttach reads the
 * question, its result detail, the position, the name and the count from the arguments, and turns
 * the question's attachment string into a list. onCreateView reuses a view from the host
 * activity's shared mViewList, and onViewCreated fills it with that data.
 */
package com.obvara.kechengbiao.yimilan.exercise.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvara.kechengbiao.yimilan.activities.BaseFragment;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.entity.ExerciseReportResultDetail;
import com.obvara.kechengbiao.yimilan.entity.Question;
import com.obvara.kechengbiao.yimilan.exercise.activity.ParseOfExerciseActivity;

public class ExerciseParseFragment extends BaseFragment {
    private Question mQuestion;
    private int mPosition;
    /**
     * Set by casting in onAttach, so hosting this fragment in any other activity throws
     * ClassCastException.
     */
    ParseOfExerciseActivity activity;
    private ExerciseReportResultDetail.ResultDetail detail;
    private String name;
    private int count;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (ParseOfExerciseActivity)activity;
        Bundle bundle = getArguments();
        mQuestion = bundle.getParcelable("question");
        // The attachment string is parsed into a list before the view reads the question.
        mQuestion.setAttachmentList(StringUtils.string2attachments(mQuestion.getAttachments()));
        detail = (ExerciseReportResultDetail.ResultDetail)bundle.getParcelable("detail");
        mPosition = bundle.getInt("mPosition");
        name = bundle.getString("name");
        count = bundle.getInt("count");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int size = activity.mViewList.size();
        ExerciseParsingView exerciseParsingView = null;
        int index = 0;
        // Takes the first pooled view that has no parent. If every view is attached, for example
        // all 3 in a pool of 3, index ends at size and a new view is added at the front, growing
        // the pool by one.
        for(index = 0;index < size;index++) {
            exerciseParsingView = activity.mViewList.get(index);
            if(exerciseParsingView.getParent() == null) {
                break;
            }
        }
        if(index >= size) {
            exerciseParsingView = new ExerciseParsingView(getActivity());
            activity.mViewList.add(0,exerciseParsingView);
        }
        return exerciseParsingView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ExerciseParsingView exerciseParsingView = (ExerciseParsingView)view;
        exerciseParsingView.setData(mQuestion,name,detail,mPosition,count);
        exerciseParsingView.setView();
    }
}
