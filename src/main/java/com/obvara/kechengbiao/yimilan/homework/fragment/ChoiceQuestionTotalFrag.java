/*
 * Fragment that shows one question for review: its content, right answer and explanation, plus two
 * summary lines. onCreateView inflates the layout and enables JavaScript and single-column layout
 * on the three MathWebViews. It then loads the question from QuestionDao by the questionId
 * argument and fills the views through initData. A question with questionFrom 1 is shown as plain
 * text with a list of attachment images; any other value loads the content as HTML. The arguments
 * Bundle must be present, since it is read for questionId, info1 and info2.
 */
package com.obvara.kechengbiao.yimilan.homework.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseFragment;
import com.obvara.kechengbiao.yimilan.adapter.CommonAdapter;
import com.obvara.kechengbiao.yimilan.adapter.ViewHolder;
import com.obvara.kechengbiao.yimilan.common.AttachmentUtils;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.databases.QuestionDao;
import com.obvara.kechengbiao.yimilan.entity.Attachment;
import com.obvara.kechengbiao.yimilan.entity.ChoiceQuestionTotalResult;
import com.obvara.kechengbiao.yimilan.entity.Question;
import com.obvara.kechengbiao.yimilan.widgets.ListViewForScrollView;
import com.obvara.kechengbiao.yimilan.widgets.MathWebView;

import java.util.ArrayList;

public class ChoiceQuestionTotalFrag extends BaseFragment {
    /**
     * Root of the inflated layout; showPhoto looks up the image list through it after onCreateView
     * has assigned it.
     */
    View view;
    /**
     * Null when the DAO finds no row; initData then fills nothing and the views stay as inflated.
     */
    Question question;
    private Long questonId;
    ChoiceQuestionTotalResult totalInfo;
    TextView tv_content;
    TextView tv_info1;
    TextView tv_info2;
    MathWebView wv_content;
    MathWebView wv_parse;
    MathWebView wv_rightAnswer;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_choice_question, container, false);

        wv_content = (MathWebView) view.findViewById(R.id.wv_content);
        wv_parse = (MathWebView) view.findViewById(R.id.wv_parse);
        wv_rightAnswer = (MathWebView) view.findViewById(R.id.wv_rightAnswer);
        tv_content = (TextView) view.findViewById(R.id.tv_content);
        Log.e(tagName, " onCreateView..");
        WebSettings settings = wv_rightAnswer.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 设置网页在加载的时候让网页自适应屏幕
        settings.setJavaScriptEnabled(true);

        settings = wv_parse.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 设置网页在加载的时候让网页自适应屏幕
        settings.setJavaScriptEnabled(true);

        settings = wv_content.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 设置网页在加载的时候让网页自适应屏幕
        settings.setJavaScriptEnabled(true);


        tv_info1 = (TextView) view.findViewById(R.id.tv_info1);
        tv_info2 = (TextView) view.findViewById(R.id.tv_info2);

        // getLong returns 0 when the key is absent, and that id is then queried as it is.
        questonId = getArguments().getLong("questionId");
        QuestionDao questionDao = new QuestionDao();
        question = questionDao.queryQuestion(questonId);
        initData();


        return view;
    }

    private void showPhoto() {
        // In this branch the content is shown as plain text in tv_content rather than as HTML in
        // wv_content.
        tv_content.setVisibility(View.VISIBLE);
        tv_content.setText(question.getContent());

        final ArrayList<String> ls = new ArrayList<>();
        // Image URLs are collected in attachment order, so a tapped row's position matches the
        // attachment index passed to the image browser.
        if (question.getAttachmentList() != null && question.getAttachmentList().size() > 0) {

            for (int i = 0; i < question.getAttachmentList().size(); i++) {
                ls.add(question.getAttachmentList().get(i).getUrl());
            }

        }
        ListViewForScrollView lv_content = (ListViewForScrollView) view.findViewById(R.id.lv_content);
        final ArrayList<Attachment> attachments = new ArrayList<Attachment>();
        // As above, a null attachment list leaves the list empty.
        if (question.getAttachmentList() != null) {
            attachments.addAll(question.getAttachmentList());
        }
        lv_content.setAdapter(new CommonAdapter<String>(getActivity(), ls, R.layout.item_question_image) {
            @Override
            public void convert(ViewHolder helper, String item, int position) {
                helper.setImageUri(R.id.iv_image, item);
            }
        });
        lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The browser receives the whole question together with the tapped row index.
                AttachmentUtils.showImageBrowser(getActivity(), question, position);
            }
        });
    }

    private void showWebView() {
        // The flag is taken from the question's content-formula flag and set before the load call.
        wv_content.setHasFormula(question.hasContentFormula());
        wv_content.loadDataWithBaseURL(null, question.getContent(), "text/html", "utf-8", "");
    }

    private void initData() {

        if (question != null) {
            // Only the value 1 selects the text-and-images display; every other value, including
            // 0, renders HTML.
            if (question.getQuestionFrom() == 1) {
                showPhoto();
            } else {
                showWebView();
            }

            // A blank answer loads a fixed placeholder instead and leaves the formula flag unset.
            // The explanation below follows the same pattern.
            if (StringUtils.isNotBlank(question.getRightAnswer())) {
                wv_rightAnswer.setHasFormula(question.hasRightAnswerFormula());
                wv_rightAnswer.loadDataWithBaseURL(null, question.getRightAnswer(), "text/html", "utf-8", "");
            } else {
                wv_rightAnswer.loadDataWithBaseURL(null, "暂无答案~", "text/html", "utf-8", "");
            }

            if (StringUtils.isNotBlank(question.getParse())) {
                wv_parse.setHasFormula(question.hasParseFormula());
                wv_parse.loadDataWithBaseURL(null, question.getParse(), "text/html", "utf-8", "");
            } else {
                wv_parse.loadDataWithBaseURL(null, "暂无解析~", "text/html", "utf-8", "");
            }


            // A missing info key yields null, which TextView shows as empty text, so it counts as
            // empty in the test below.
            tv_info1.setText(getArguments().getString("info1"));
            tv_info2.setText(getArguments().getString("info2"));

            // The two lines are replaced by a single prompt, with info2 hidden, only when both are
            // empty. If either line has text, both are kept as given.
            if (tv_info1.getText().equals("") && tv_info2.getText().equals("")) {
                tv_info1.setText("暂时还没有学生答题喔,赶紧催催吧~");
                tv_info2.setVisibility(View.GONE);
            }
        }
    }


}
