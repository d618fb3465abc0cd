/*
 * Acts as one page of the wrong-question screen. It must be attached to an ErrorQuestionActivity,
 * whose pool of ErrorQuestionView instances it shares. On attach it reads the question and its
 * position from its arguments. It then takes a pooled view that has no parent, or creates and
 * pools a new one, and fills that view once it is created.
 */
package com.obvara.kechengbiao.yimilan.mine.fragment.student;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvara.kechengbiao.yimilan.activities.BaseFragment;
import com.obvara.kechengbiao.yimilan.entity.Question;
import com.obvara.kechengbiao.yimilan.mine.activity.student.ErrorQuestionActivity;

public class ErrorQuestionFragment extends BaseFragment {
    ErrorQuestionActivity activity;
    int mPosition;
    Question mQuestion;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means attaching this fragment to any other activity type throws.
        this.activity = (ErrorQuestionActivity) activity;
        // The arguments must hold a "question" parcelable and an "mPosition" int. The position
        // indexes the activity's isOk_Array.
        mQuestion = getArguments().getParcelable("question");
        mPosition = getArguments().getInt("mPosition");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuse a pooled view that is not attached to a parent; otherwise create and pool a new one.
        ErrorQuestionView mErrorQuestionView = null;
        int size = activity.mListView.size();
        int i;
        for (i = 0; i < size; i++) {
            mErrorQuestionView = activity.mListView.get(i);
            if (mErrorQuestionView.getParent() == null) {
                break;
            }
        }
        // i reaches size only when the loop ends without a break, including when the pool is
        // empty, so a new view is needed.
        if (i >= size) {
            mErrorQuestionView = new ErrorQuestionView(getActivity());
            activity.mListView.add(mErrorQuestionView);
        }
        return mErrorQuestionView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ErrorQuestionView mErrorQuestionView = (ErrorQuestionView) view;
        // setData must run before setView, because setView reads the question and position it
        // stores.
        mErrorQuestionView.setData(activity, mQuestion, mPosition);
        mErrorQuestionView.setView();
    }



}
