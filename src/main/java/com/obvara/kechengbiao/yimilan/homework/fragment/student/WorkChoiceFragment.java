package com.obvara.kechengbiao.yimilan.homework.fragment.student;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvara.kechengbiao.yimilan.R;

/**
 * Choice question given as HTML: the same option letters and local saving as
 * WorkOtherChoiceFragment, under the content rendered by a MathWebView.
 */
public class WorkChoiceFragment extends WorkOtherChoiceFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Own layout, with the option letters and saving still handled by WorkOtherChoiceFragment.
        return inflater.inflate(R.layout.fragment_work_choice, null);
    }

    @Override
    protected void onViewCreate() {
        // Header and HTML content come from the same helper as WorkAnswerFragment.
        WorkAnswerFragment.showHtmlQuestion(getView(), mQuestion, mHomework, no, count);
    }
}
