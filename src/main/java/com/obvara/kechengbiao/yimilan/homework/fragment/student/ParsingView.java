/*
 * Shows one answered homework question with its correct answer, the student's result, class
 * statistics, the explanation and the student's notes. Callers must call setData before setView.
 * setView first hides every optional section through hideView, then turns on only the sections the
 * current data fills. Questions whose questionFrom is 1 are drawn with plain text and image lists;
 * all others render the question and the explanation as HTML in two MathWebViews. The flags
 * contextIsReady and parsingIsReady are shared between setView and the two WebViewClients, and the
 * loading overlay fl_progressbar is hidden only once both started pages have finished.
 */
package com.obvara.kechengbiao.yimilan.homework.fragment.student;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.adapter.CommonAdapter;
import com.obvara.kechengbiao.yimilan.adapter.ViewHolder;
import com.obvara.kechengbiao.yimilan.common.AttachmentUtils;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.entity.Answer;
import com.obvara.kechengbiao.yimilan.entity.Attachment;
import com.obvara.kechengbiao.yimilan.entity.HomeWork;
import com.obvara.kechengbiao.yimilan.entity.Question;
import com.obvara.kechengbiao.yimilan.entity.QuestionStatistics;
import com.obvara.kechengbiao.yimilan.homework.activity.student.QuestionParsingActivity;
import com.obvara.kechengbiao.yimilan.widgets.AttachmentView2;
import com.obvara.kechengbiao.yimilan.widgets.ListViewForScrollView;
import com.obvara.kechengbiao.yimilan.widgets.MathWebView;

import java.util.ArrayList;

public class ParsingView extends RelativeLayout {
    private HomeWork mHomework;
    private Question mQuestion;
    private Answer mAnswer;
    private QuestionStatistics mStatistics;
    private int mPosition;
    private int count;
    TextView work_title;
    TextView work_number;
    TextView work_count;
    LinearLayout ll_other;
    LinearLayout ll_other_txt;
    TextView question_tip;
    LinearLayout ll_other_photo;
    ListViewForScrollView lv_content;
    LinearLayout ll_question;
    MathWebView wv_content;
    LinearLayout ll_choice_statistics;
    TextView tv_statistics;
    TextView tv_answer_result;
    LinearLayout ll_my_answer;
    AttachmentView2 m_attachment_view;
    LinearLayout ll_parsing_web;
    MathWebView wv_analytical;
    LinearLayout ll_parsing_txt;
    FrameLayout fl_progressbar;
    LinearLayout ll_parsing_photo;
    TextView tv_parse_other_content;
    ListViewForScrollView lv_parse_photo;
    /**
     * Both flags start true, so a page that is never loaded counts as already finished; setView
     * sets a flag false before its page loads, and that page's onPageFinished sets it back to
     * true.
     */
    private boolean contextIsReady = true;
    private boolean parsingIsReady = true;
    /**
     * Colours are read once in the constructor: blue marks right answers, red wrong ones, orange
     * half-right ones, and black the labels.
     */
    private int blue, red, black, orange;
    QuestionParsingActivity activity;
    LinearLayout ll_my_note;
    AttachmentView2 note_attachment_view;

    public ParsingView(Context context) {
        super(context);
        // Inflating with this as the root attaches the layout's children directly to this view, so
        // findViewById in initView can find them; the inflate must happen before initView.
        View.inflate(context, R.layout.fragment_question_parsing, this);
        Resources resources = getResources();
        blue = resources.getColor(R.color.blue);
        red = resources.getColor(R.color.red_l2);
        black = resources.getColor(R.color.black);
        orange = resources.getColor(R.color.orange);
        // The cast throws ClassCastException unless the view is built with a
        // QuestionParsingActivity as its context.
        activity = (QuestionParsingActivity) context;
        initView();
    }

    /**
     * Expects setData to have supplied a non-null question, answer and homework; mStatistics may
     * be null, in which case the statistics line stays hidden.
     */
    public void setView() {
        hideView();
        work_title.setText(mHomework.getName());
        work_count.setText("/" + count);
        // mPosition is zero-based, so position 2 of 10 questions shows "3" and "/10".
        work_number.setText("" + (mPosition + 1));
        // Marks the question page as pending only when there is content that may be loaded into
        // the web view.
        if (!TextUtils.isEmpty(mQuestion.getContent())) {
            contextIsReady = false;
        }
        if (!TextUtils.isEmpty(mQuestion.getParse())) {
            parsingIsReady = false;
        }
        String type = mQuestion.getQuestionType();
        // Questions from source 1 are drawn with native views: a text block plus a list of images,
        // not HTML.
        if (mQuestion.getQuestionFrom() == 1) {
            ll_other.setVisibility(VISIBLE);
            if (!TextUtils.isEmpty(mQuestion.getContent())) {// 是否有文字描述
                ll_other_txt.setVisibility(VISIBLE);
                question_tip.setText(mQuestion.getContent());
            }
            // The parsed list is stored back on the question because showImageBrowser receives
            // mQuestion and a position, not the adapter's list.
            mQuestion.setAttachmentList(StringUtils
                    .string2attachments(mQuestion.getAttachments()));
            if (mQuestion.getAttachmentList() != null
                    && mQuestion.getAttachmentList().size() > 0) {// 是否有图片
                ll_other_photo.setVisibility(VISIBLE);
                // The adapter gets its own ArrayList holding the same attachments in the same
                // order, so a clicked row position matches an index in the question's attachment
                // list.
                ArrayList<Attachment> attachments = new ArrayList<>();
                attachments.addAll(mQuestion.getAttachmentList());
                lv_content.setAdapter(new CommonAdapter<Attachment>(
                        getContext(), attachments, R.layout.item_question_image) {
                    @Override
                    public void convert(ViewHolder helper, Attachment item,
                                        int position) {
                        helper.setImageUri(R.id.iv_image, item.getUrl());
                    }
                });
                lv_content.setOnItemClickListener((parent, view, position, id) -> {
                    AttachmentUtils.showImageBrowser(getContext(), mQuestion,
                            position);
                });
            }
            if (mStatistics != null) {
                ll_choice_statistics.setVisibility(VISIBLE);// 统计
                // Formats the correct rate to one decimal, e.g. 83.333 becomes "83.3%", and joins
                // it with the difficulty and the total answer count.
                tv_statistics.setText("本题难度系数:" + mQuestion.getDifficulty()
                        + "，共答题" + mStatistics.getTotalCount() + "次，正确率"
                        + String.format("%.1f", mStatistics.getTotalRightRate())
                        + "%");
            }

            // Types "0" and "1" (single and multiple choice) compare the right answer with the
            // student's answer; every other type shows the grading status instead. A missing right
            // answer shows the "暂无答案~" placeholder.
            if (type.equals("0") || type.equals("1")) {
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                stringBuilder.append(StringUtils.setColorText("正确答案是 ", black));
                stringBuilder.append(StringUtils.setColorText(
                        TextUtils.isEmpty(mQuestion.getRightAnswer()) ? "暂无答案~"
                                : mQuestion.getRightAnswer(), blue));
                stringBuilder.append(StringUtils.setColorText("，你的答案是 ", black));
                // A result of 1 means correct, so the student's answer is blue; any other value
                // shows it in red.
                if (mAnswer.getDoQuestionResult() == 1) {
                    stringBuilder.append(StringUtils.setColorText(
                            mAnswer.getMyAnswer(), blue));
                } else {
                    stringBuilder.append(StringUtils.setColorText(
                            mAnswer.getMyAnswer(), red));
                }
                tv_answer_result.setText(stringBuilder);
            } else {
                // 批改情况
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                stringBuilder.append(StringUtils.setColorText("批改情况为 ", black));
                // Status 0 shows wrong in red, 1 correct in blue, 2 half right in orange with the
                // rounded rate (66.6 becomes "半对 (67%)"), and -1 ungraded in black; any other
                // value leaves only the label.
                int status = mAnswer.getDoQuestionResult();
                if (status == 0) {
                    stringBuilder.append(StringUtils.setColorText("错误", red));
                } else if (status == 1) {
                    stringBuilder.append(StringUtils.setColorText("正确", blue));
                } else if (status == 2) {
                    stringBuilder.append(StringUtils.setColorText(
                            "半对 (" + Math.round(mAnswer.getRightRate()) + "%)",
                            orange));
                } else if (status == -1) {
                    stringBuilder.append(StringUtils.setColorText("未批改", black));
                }
                tv_answer_result.setText(stringBuilder);

                // 显示我的答案
                String attachmentString = mAnswer.getAttachmentAnswer();
                // The submitted answer string is parsed into attachments and passed through
                // getCurrentAttachmentList before the read-only view shows it.
                if (!TextUtils.isEmpty(attachmentString)) {
                    ll_my_answer.setVisibility(VISIBLE);
                    ArrayList<Attachment> mList = StringUtils
                            .string2attachments(attachmentString);
                    m_attachment_view.setAnswers(AttachmentUtils
                            .getCurrentAttachmentList(mList));
                }

            }
            // 解析
            if (TextUtils.isEmpty(mQuestion.getParse())
                    && TextUtils.isEmpty(mQuestion.getParseAttachmentStr())) {
                // With neither explanation text nor explanation images, only the placeholder
                // section ll_parsing_txt is shown.
                ll_parsing_txt.setVisibility(VISIBLE);
            } else {
                ll_parsing_photo.setVisibility(VISIBLE);
                if (!TextUtils.isEmpty(mQuestion.getParse())) {// 文字
                    tv_parse_other_content.setVisibility(VISIBLE);
                    // Explanation text here goes into a TextView and no page is loaded, so the
                    // explanation flag that was cleared earlier is set back to true.
                    parsingIsReady = true;
                    tv_parse_other_content.setText(mQuestion.getParse());
                }
                // The explanation attachments are cached on the question for the same reason as
                // the question images; clicks open them through showImageBrowser2.
                mQuestion.setParseAttachmentList(StringUtils
                        .string2attachments(mQuestion.getParseAttachmentStr()));
                if (mQuestion.getParseAttachmentList() != null
                        && mQuestion.getParseAttachmentList().size() > 0) {
                    lv_parse_photo.setVisibility(VISIBLE);
                    ArrayList<Attachment> attachments = new ArrayList<>();
                    attachments.addAll(mQuestion.getParseAttachmentList());
                    lv_parse_photo
                            .setAdapter(new CommonAdapter<Attachment>(
                                    getContext(), attachments,
                                    R.layout.item_question_image) {
                                @Override
                                public void convert(ViewHolder helper,
                                                    Attachment item, int position) {
                                    helper.setImageUri(R.id.iv_image,
                                            item.getUrl());
                                }
                            });
                    lv_parse_photo.setOnItemClickListener((parent, view, position, id) -> {
                        AttachmentUtils.showImageBrowser2(getContext(),
                                mQuestion, position);
                    });
                }
            }
        } else {

            // webview
            if (!TextUtils.isEmpty(mQuestion.getContent())) {
                // The overlay appears while the HTML loads; the onPageFinished handlers in
                // initView hide it again.
                ll_question.setVisibility(VISIBLE);
                fl_progressbar.setVisibility(VISIBLE);
                wv_content.setHasFormula(mQuestion.hasContentFormula());
                // The HTML is passed as data with a null base URL; setHasFormula passes along
                // whether the content contains formulas.
                wv_content.loadDataWithBaseURL(null, mQuestion.getContent(),
                        "text/html", "utf-8", "");
            }

            if (mStatistics != null) {
                ll_choice_statistics.setVisibility(VISIBLE);// 统计
                tv_statistics.setText("本题难度系数:" + mQuestion.getDifficulty()
                        + "，共答题" + mStatistics.getTotalCount() + "次，正确率"
                        + String.format("%.1f", mStatistics.getTotalRightRate())
                        + "%");
            }

            // 单选多选情况
            if (type.equals("0") || type.equals("1")) {
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                stringBuilder.append(StringUtils.setColorText("正确答案是 ", black));
                // Unlike the native branch, an empty right answer here gets no placeholder text
                // and is shown through StringUtils.getString.
                stringBuilder.append(StringUtils.setColorText(StringUtils
                        .getString(mQuestion.getRightAnswer()), blue));
                stringBuilder.append(StringUtils.setColorText("，你的答案是 ", black));
                if (mAnswer.getDoQuestionResult() == 1) {
                    stringBuilder.append(StringUtils.setColorText(
                            mAnswer.getMyAnswer(), blue));
                } else {
                    stringBuilder.append(StringUtils.setColorText(
                            mAnswer.getMyAnswer(), red));
                }
                tv_answer_result.setText(stringBuilder);
            } else {
                // 批改情况
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                stringBuilder.append(StringUtils.setColorText("批改情况为 ", black));
                int status = mAnswer.getDoQuestionResult();
                if (status == 0) {
                    stringBuilder.append(StringUtils.setColorText("错误", red));
                } else if (status == 1) {
                    stringBuilder.append(StringUtils.setColorText("正确", blue));
                } else if (status == 2) {
                    stringBuilder.append(StringUtils.setColorText(
                            "半对 (" + Math.round(mAnswer.getRightRate()) + "%)",
                            orange));
                } else if (status == -1) {
                    stringBuilder.append(StringUtils.setColorText("未批改", black));
                }
                tv_answer_result.setText(stringBuilder);

                // 显示我的答案
                String attachmentString = mAnswer.getAttachmentAnswer();
                if (!TextUtils.isEmpty(attachmentString)) {
                    ll_my_answer.setVisibility(VISIBLE);
                    fl_progressbar.setVisibility(VISIBLE);
                    ArrayList<Attachment> mList = StringUtils
                            .string2attachments(attachmentString);
                    m_attachment_view.setAnswers(AttachmentUtils
                            .getCurrentAttachmentList(mList));
                }
            }
            // 解析的webview
            if (!TextUtils.isEmpty(mQuestion.getParse())) {
                ll_parsing_web.setVisibility(VISIBLE);
                // The explanation page is now pending too, so the overlay stays until both web
                // views report finished.
                parsingIsReady = false;
                wv_analytical.setHasFormula(mQuestion.hasParseFormula());
                wv_analytical.loadDataWithBaseURL(null, mQuestion.getParse(),
                        "text/html", "utf-8", "");
            } else {
                ll_parsing_txt.setVisibility(VISIBLE);
            }
        }
        // 显示我的笔记
        ArrayList<Attachment> noteAttachments = mAnswer.getNoteAttachmentList();
        // Notes appear only when App.ISQNT() is true and the list is non-empty; otherwise the
        // section is hidden here, because hideView does not reset it.
        if (!App.ISQNT() || noteAttachments == null
                || noteAttachments.size() <= 0) {
            ll_my_note.setVisibility(GONE);
        } else {
            ll_my_note.setVisibility(VISIBLE);
            note_attachment_view.setAnswers(noteAttachments);
        }

    }

    // 刷新我的笔记
    public void refreshNote(ArrayList<Attachment> noteAttachments) {
        // Shows the given notes without the ISQNT or empty-list checks that setView applies.
        ll_my_note.setVisibility(VISIBLE);
        note_attachment_view.setAnswers(noteAttachments);
    }

    /**
     * Binds every child view and installs the page-finished handlers that drive the overlay; the
     * constructor calls it once, after inflation.
     */
    private void initView() {
        work_title = (TextView) findViewById(R.id.work_title);
        work_number = (TextView) findViewById(R.id.work_number);
        work_count = (TextView) findViewById(R.id.work_count);
        ll_other = (LinearLayout) findViewById(R.id.ll_other);
        ll_other_txt = (LinearLayout) findViewById(R.id.ll_other_txt);
        question_tip = (TextView) findViewById(R.id.question_tip);
        ll_other_photo = (LinearLayout) findViewById(R.id.ll_other_photo);
        lv_content = (ListViewForScrollView) findViewById(R.id.lv_content);
        ll_question = (LinearLayout) findViewById(R.id.ll_question);
        wv_content = (MathWebView) findViewById(R.id.wv_content);
        wv_content.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Sets this page's flag, then hides the overlay only if the other page is also
                // done. For example, if the question page finishes first while the explanation is
                // pending, the overlay stays; when the explanation finishes, both flags are true
                // and it is hidden.
                contextIsReady = true;
                if (contextIsReady && parsingIsReady) {
                    fl_progressbar.setVisibility(GONE);
                }
            }
        });
        ll_choice_statistics = (LinearLayout) findViewById(R.id.ll_choice_statistics);
        tv_statistics = (TextView) findViewById(R.id.tv_statistics);
        tv_answer_result = (TextView) findViewById(R.id.tv_answer_result);
        ll_my_answer = (LinearLayout) findViewById(R.id.ll_my_answer);
        m_attachment_view = (AttachmentView2) findViewById(R.id.m_attachment_view);
        // Both attachment views are put in browse mode and setCantTouch is called, so they only
        // display the attachments.
        m_attachment_view.setMode(AttachmentView2.MODE_BROWSE);
        m_attachment_view.setCantTouch();
        ll_parsing_web = (LinearLayout) findViewById(R.id.ll_parsing_web);
        wv_analytical = (MathWebView) findViewById(R.id.wv_analytical);
        wv_analytical.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                parsingIsReady = true;
                if (contextIsReady && parsingIsReady) {
                    fl_progressbar.setVisibility(GONE);
                }
            }
        });
        ll_parsing_txt = (LinearLayout) findViewById(R.id.ll_parsing_txt);
        fl_progressbar = (FrameLayout) findViewById(R.id.fl_progressbar);
        ll_parsing_photo = (LinearLayout) findViewById(R.id.ll_parsing_photo);
        tv_parse_other_content = (TextView) findViewById(R.id.tv_parse_other_content);
        lv_parse_photo = (ListViewForScrollView) findViewById(R.id.lv_parse_photo);
        ll_my_note = (LinearLayout) findViewById(R.id.ll_my_note);
        note_attachment_view = (AttachmentView2) findViewById(R.id.note_attachment_view);
        note_attachment_view.setMode(AttachmentView2.MODE_BROWSE);
        note_attachment_view.setCantTouch();

        // Hides the notes section from the start when App.ISQNT() is false.
        if (!App.ISQNT()) {
            ll_my_note.setVisibility(GONE);
        }
    }

    /**
     * setView can run more than once on the same view, so every section it may make visible is set
     * to GONE first; without this, sections left visible by an earlier question would remain.
     * ll_my_note is left out because setView sets it explicitly.
     */
    private void hideView() {
        ll_other.setVisibility(GONE);
        ll_other_txt.setVisibility(GONE);
        ll_other_photo.setVisibility(GONE);
        ll_question.setVisibility(GONE);
        ll_choice_statistics.setVisibility(GONE);
        ll_my_answer.setVisibility(GONE);
        ll_parsing_web.setVisibility(GONE);
        ll_parsing_txt.setVisibility(GONE);
        fl_progressbar.setVisibility(GONE);
        ll_parsing_photo.setVisibility(GONE);
        tv_parse_other_content.setVisibility(GONE);
        lv_parse_photo.setVisibility(GONE);

    }

    /**
     * Only stores the data; nothing is drawn until setView is called.
     */
    public void setData(Question mQuestion, Answer mAnswer, HomeWork mHomework,
                        QuestionStatistics mStatistics, int mPosition, int count) {
        this.mQuestion = mQuestion;
        this.mAnswer = mAnswer;
        this.mHomework = mHomework;
        this.mStatistics = mStatistics;
        this.mPosition = mPosition;
        this.count = count;
    }

}
