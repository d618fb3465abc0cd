/*
 * Shows a free-answer question whose content is HTML. The picture-answer strip and its saving are
 * inherited from WorkOtherAnswerFragment; this class only swaps in its own layout and fills the
 * header and web content. The parent's onViewCreated calls onViewCreate first, which fills them,
 * and then sets up the pictures. WorkChoiceFragment reuses the static showHtmlQuestion for choice
 * questions.
 */
package com.obvara.kechengbiao.yimilan.homework.fragment.student;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.entity.HomeWork;
import com.obvara.kechengbiao.yimilan.entity.Question;
import com.obvara.kechengbiao.yimilan.widgets.MathWebView;

/**
 * Free-answer question given as HTML: the same picture answer as WorkOtherAnswerFragment, under
 * the content rendered by a MathWebView.
 */
public class WorkAnswerFragment extends WorkOtherAnswerFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout_ parameters on the XML root are not applied
        // against the container.
        return inflater.inflate(R.layout.fragment_work_answer, null);
    }

    @Override
    protected void onViewCreate() {
        // getView() is already set here; the question, homework, number and count fields are
        // inherited.
        showHtmlQuestion(getView(), mQuestion, mHomework, no, count);
    }

    /**
     * Header (homework name, number/count, choice kind) and HTML content of a question page.
     */
    static void showHtmlQuestion(View view, Question question, HomeWork homework, int no, int count) {
        ((TextView) view.findViewById(R.id.work_title)).setText(homework.getName());
        ((TextView) view.findViewById(R.id.work_number)).setText("" + no);
        ((TextView) view.findViewById(R.id.work_count)).setText("" + count);
        TextView questionType = (TextView) view.findViewById(R.id.question_type);
        // Type "0" is single choice and "1" is multiple choice; any other type leaves the label as
        // the layout has it.
        if (question.getQuestionType().equals("0")) {
            questionType.setText("【单选题】");
        } else if (question.getQuestionType().equals("1")) {
            questionType.setText("【多选题】");
        }
        // Null or empty content skips the web view entirely, so nothing is loaded into it.
        if (!TextUtils.isEmpty(question.getContent())) {
            MathWebView wv_content = (MathWebView) view.findViewById(R.id.wv_content);
            wv_content.setHasFormula(question.hasContentFormula());
            // Loaded as UTF-8 HTML with no base URL, so relative links in the content have nothing
            // to resolve against.
            wv_content.loadDataWithBaseURL(null, question.getContent(), "text/html", "utf-8", "");
        }
    }
}
