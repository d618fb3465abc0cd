/*
 * The host fills the arguments, onAttach reads them into fields, onCreateView picks a view from
 * the host's shared pool, and onViewCreated passes the fields and the statistics entry for this
 * page to that view. onAttach must therefore run before the other two, and the host must be a
 * QuestionParsingActivity whose mViewList and mStatistics the fragment reads directly.
 */
package com.obvara.kechengbiao.yimilan.homework.fragment.student;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvara.kechengbiao.yimilan.activities.BaseFragment;
import com.obvara.kechengbiao.yimilan.entity.Answer;
import com.obvara.kechengbiao.yimilan.entity.Attachment;
import com.obvara.kechengbiao.yimilan.entity.HomeWork;
import com.obvara.kechengbiao.yimilan.entity.Question;
import com.obvara.kechengbiao.yimilan.homework.activity.student.QuestionParsingActivity;

import java.util.ArrayList;

/**
 * One page of the homework analysis pager: a ParsingView taken from the host's pool (a new one
 * when every pooled view is on a page), filled with this question, my answer and its statistics.
 */
public class HomeworkParsingFragment extends BaseFragment {
    private Question mQuestion;
    private Answer mAnswer;
    private HomeWork mHomework;
    private int mPosition;
    private int count;
    QuestionParsingActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails with ClassCastException under any other host, and the bundle reads below
        // need arguments to be set before the fragment is attached.
        this.activity = (QuestionParsingActivity) activity;
        Bundle bundle = getArguments();
        mQuestion = bundle.getParcelable("question");
        mAnswer = bundle.getParcelable("answer");
        mHomework = bundle.getParcelable("homework");
        mPosition = bundle.getInt("mPosition");
        count = bundle.getInt("count");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        for (ParsingView view : activity.mViewList) {
            // A pooled view with no parent is not on any page and can be handed out again; views
            // still on a page keep their parent and are passed over.
            if (view.getParent() == null) {
                return view;
            }
        }
        ParsingView view = new ParsingView(getActivity());
        // The new view goes to the front of the pool, so later scans test it first.
        activity.mViewList.add(0, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ParsingView parsingView = (ParsingView) view;
        // The statistics entry is taken only when the position is inside the list; for example,
        // page 5 with 3 entries gets null.
        parsingView.setData(mQuestion, mAnswer, mHomework, mPosition < activity.mStatistics.get().size() ? activity.mStatistics.get().get(mPosition) : null, mPosition, count);
        parsingView.setView();
    }

    /**
     * Shows the knowledge notes just reloaded for this question.
     */
    public void refreshNote(ArrayList<Attachment> notes) {
        // There is no view before onCreateView or after the view is destroyed, and the notes are
        // then dropped.
        if (getView() != null) {
            ((ParsingView) getView()).refreshNote(notes);
        }
    }
}
