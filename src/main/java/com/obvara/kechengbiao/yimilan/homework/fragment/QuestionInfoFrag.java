/*
 * Shows one question taken from the "question" Parcelable argument, rendering its content, right
 * answer and explanation. Photo questions (questionFrom 1) use text views with image lists, and
 * all others use MathWebViews. onCreateView inflates the layout, shows a loading dialog, hides
 * every display widget, reads the question and calls initData. initData picks showPhoto or
 * showWebView and then dismisses the dialog. refreshData swaps the question and calls initData
 * again without hiding the widgets first, and all widgets are bound synchronously inside
 * onCreateView.
 */
package com.obvara.kechengbiao.yimilan.homework.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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
import com.obvara.kechengbiao.yimilan.common.MathJaxUtils;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.entity.Attachment;
import com.obvara.kechengbiao.yimilan.entity.Question;
import com.obvara.kechengbiao.yimilan.widgets.ListViewForScrollView;
import com.obvara.kechengbiao.yimilan.widgets.MathWebView;
import com.obvara.kechengbiao.yimilan.widgets.ShapeLoadingDialog;

import java.util.ArrayList;

public class QuestionInfoFrag extends BaseFragment implements View.OnClickListener {

    View view;
    MathWebView wv_content;
    MathWebView wv_parse;
    MathWebView wv_rightAnswer;
    TextView tv_content;
    ListViewForScrollView lv_content;
    TextView tv_rightAnswer;
    TextView tv_parse_other_content;
    ListViewForScrollView lv_parse_photo;
    /**
     * Set from the arguments in onCreateView and replaced by refreshData. The click listeners read
     * this field at click time, so they follow the most recent question.
     */
    Question question = null;

    /**
     * Created and shown in onCreateView; it is dismissed only by initData, and only when question
     * is non-null.
     */
    ShapeLoadingDialog shapeLoadingDialog;

    @Override
    public void refreshData(Object object) {
        // onCreateView must have run first, since initData uses the dialog and widget fields.
        // Visibility is not reset here, so widgets made visible for the previous question stay
        // visible.
        Question question = (Question) object;
        this.question = question;
        initData();

    }


    /**
     * method desc：初始化页面控件
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_question_info, container, false);
        // Shown before initData runs synchronously below, so with a non-null question the dialog
        // is dismissed again before onCreateView returns.
        shapeLoadingDialog = new ShapeLoadingDialog(getActivity());
        shapeLoadingDialog.setLoadingText("加载中...");
        shapeLoadingDialog.show();

        // All display widgets start hidden, and the show methods only ever switch widgets to
        // visible.
        wv_content = (MathWebView) view.findViewById(R.id.wv_content);
        wv_content.setVisibility(View.GONE);
        wv_parse = (MathWebView) view.findViewById(R.id.wv_parse);
        wv_parse.setVisibility(View.GONE);
        wv_rightAnswer = (MathWebView) view.findViewById(R.id.wv_rightAnswer);
        wv_rightAnswer.setVisibility(View.GONE);

        tv_content = (TextView) view.findViewById(R.id.tv_content);
        tv_content.setVisibility(View.GONE);
        tv_rightAnswer = (TextView) view.findViewById(R.id.tv_rightAnswer);
        tv_rightAnswer.setVisibility(View.GONE);
        tv_parse_other_content = (TextView) view.findViewById(R.id.tv_parse_other_content);
        tv_parse_other_content.setVisibility(View.GONE);
        lv_parse_photo = (ListViewForScrollView) view.findViewById(R.id.lv_parse_photo);
        lv_parse_photo.setVisibility(View.GONE);
        lv_content = (ListViewForScrollView) view.findViewById(R.id.lv_content);
        lv_content.setVisibility(View.GONE);
        // getArguments() must be non-null and should hold a Parcelable under "question".
        question = getArguments().getParcelable("question");
        initData();
        return view;
    }

    private void showPhoto() {
        // Content text is shown only when it is not blank.
        if (StringUtils.isNotBlank(question.getContent())) {
            tv_content.setVisibility(View.VISIBLE);
            tv_content.setText(question.getContent());
        }
        tv_rightAnswer.setVisibility(View.VISIBLE);
        if (StringUtils.isNotBlank(question.getRightAnswer())) {
            tv_rightAnswer.setText(question.getRightAnswer());
        } else {
            tv_rightAnswer.setText("暂无答案~");
        }
        // Both lists stay empty unless attachments exist. ls keeps the attachment order, so a
        // clicked position is also the index into question.getAttachmentList().
        final ArrayList<String> ls = new ArrayList<String>();
        final ArrayList<Attachment> attachments = new ArrayList<>();
        if (question.getAttachmentList() != null && question.getAttachmentList().size() > 0) {
            attachments.addAll(question.getAttachmentList());
            for (int i = 0; i < question.getAttachmentList().size(); i++) {
                String url = question.getAttachmentList().get(i).getUrl();
                ls.add(url);
            }

            lv_content.setVisibility(View.VISIBLE);
            lv_content.setAdapter(new CommonAdapter<String>(getActivity(), ls, R.layout.item_question_image) {
                @Override
                public void convert(ViewHolder helper, String item, int position) {
                    helper.setImageUri(R.id.iv_image, item);
                }
            });
            lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    AttachmentUtils.showImageBrowser(getActivity(), question, position);
                }
            });
        }
        // The placeholder appears only when there is neither parse text nor a parse attachment
        // string. Otherwise the parse text and the parse images are shown independently.
        if (TextUtils.isEmpty(question.getParse()) && TextUtils.isEmpty(question.getParseAttachmentStr())) {
            tv_parse_other_content.setVisibility(View.VISIBLE);
            tv_parse_other_content.setText("暂无解析~");
        } else {
            if (!TextUtils.isEmpty(question.getParse())) {
                tv_parse_other_content.setVisibility(View.VISIBLE);
                tv_parse_other_content.setText(question.getParse());
            }
            // The parsed attachments are stored back on the question, which showImageBrowser2
            // later receives.
            question.setParseAttachmentList(StringUtils.string2attachments(question.getParseAttachmentStr()));
            if (question.getParseAttachmentList() != null && question.getParseAttachmentList().size() > 0) {
                lv_parse_photo.setVisibility(View.VISIBLE);
                final ArrayList<Attachment> attach = new ArrayList<>();
                attach.addAll(question.getParseAttachmentList());
                lv_parse_photo.setAdapter(new CommonAdapter<Attachment>(getActivity(), attach, R.layout.item_question_image) {
                    @Override
                    public void convert(ViewHolder helper, Attachment item, int position) {
                        helper.setImageUri(R.id.iv_image, item.getUrl());
                    }
                });
                lv_parse_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        AttachmentUtils.showImageBrowser2(getActivity(), question, position);

                    }
                });
            }
        }
    }

    private void showWebView() {
        // JavaScript is enabled on all three web views before any content is loaded.
        WebSettings webSettings = wv_rightAnswer.getSettings();
        webSettings.setJavaScriptEnabled(true);
        WebSettings webSettings2 = wv_parse.getSettings();
        webSettings2.setJavaScriptEnabled(true);
        WebSettings webSettings1 = wv_content.getSettings();
        webSettings1.setJavaScriptEnabled(true);
        wv_content.setHasFormula(question.hasContentFormula());
        // Only the content is wrapped through MathJaxUtils.getMathHtml; the answer and parse below
        // are loaded as raw strings. Content is shown even when blank.
        wv_content.loadDataWithBaseURL(null, MathJaxUtils.getMathHtml(question.getContent()), "text/html", "utf-8", "");
        wv_content.setVisibility(View.VISIBLE);
        // A blank answer falls back to the text view with a placeholder.
        if (StringUtils.isNotBlank(question.getRightAnswer())) {
            wv_rightAnswer.setVisibility(View.VISIBLE);
            wv_rightAnswer.setHasFormula(question.hasRightAnswerFormula());
            wv_rightAnswer.loadDataWithBaseURL(null, question.getRightAnswer(), "text/html", "utf-8", "");
        } else {
            tv_rightAnswer.setVisibility(View.VISIBLE);
            tv_rightAnswer.setText("暂无答案~");
        }

        // A blank parse falls back to the text view with a placeholder.
        if (StringUtils.isNotBlank(question.getParse())) {
            wv_parse.setVisibility(View.VISIBLE);
            wv_parse.setHasFormula(question.hasParseFormula());
            wv_parse.loadDataWithBaseURL(null, question.getParse(), "text/html", "utf-8", "");
        } else {
            tv_parse_other_content.setVisibility(View.VISIBLE);
            tv_parse_other_content.setText("暂无解析~");
        }
    }

    private void initData() {
        // With a null question nothing is rendered and the loading dialog stays up.
        if (question != null) {
            // Any questionFrom value other than 1 is rendered through the web views.
            if (question.getQuestionFrom() == 1)//照片题 questionFrom = 1
            {
                showPhoto();
            } else {
                showWebView();
            }
            // WebView loading is asynchronous, so the dialog closes once the views are set up, not
            // when the pages finish rendering.
            shapeLoadingDialog.dismiss();
        }
    }


    /**
     * Click handling is a no-op.
     */
    @Override
    public void onClick(View v) {
    }


}
