/*
 * Shows the review page for one answered exercise question: a header with title and position, the
 * question stem, the explanation, answer statistics and whether the answer was right. setData
 * stores the question, title, result detail, position and total, and setView must follow it,
 * because setView reads those fields without null checks. setView first hides every optional
 * section through hideView, then shows the ones the question needs. If getQuestionFrom is 1, it
 * uses plain text and image lists; otherwise it renders the stem and explanation as HTML in two
 * MathWebViews. Two flags, shared with the WebView callbacks set up in initView, keep the loading
 * overlay up until every page that setView started has finished.
 */
package com.obvara.kechengbiao.yimilan.exercise.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.adapter.CommonAdapter;
import com.obvara.kechengbiao.yimilan.adapter.ViewHolder;
import com.obvara.kechengbiao.yimilan.common.AttachmentUtils;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.entity.Attachment;
import com.obvara.kechengbiao.yimilan.entity.ExerciseReportResultDetail;
import com.obvara.kechengbiao.yimilan.entity.Question;
import com.obvara.kechengbiao.yimilan.widgets.ListViewForScrollView;
import com.obvara.kechengbiao.yimilan.widgets.MathWebView;

import java.util.ArrayList;

public class ExerciseParsingView extends RelativeLayout {
    /**
     * Colour ints are resolved once in the constructor and reused for the spans built in setView.
     * Blue marks the correct answer and a right answer, red a wrong answer, black the fixed
     * wording.
     */
    private int blue;
    private int red;
    private int black;
    private int orange;

    TextView work_title, work_number, work_count, question_tip;
    ListViewForScrollView lv_content;
    MathWebView wv_content;
    LinearLayout ll_choice_statistics;
    TextView tv_statistics, tv_answer_result;
    LinearLayout ll_parsing_web;
    MathWebView wv_analytical;
    LinearLayout ll_parsing_txt;
    FrameLayout fl_progressbar;
    LinearLayout ll_parsing_photo;
    TextView tv_parse_other_content;
    ListViewForScrollView lv_parse_photo;
    private Question mQuestion;
    private int mPosition;

    private String name;

    private ExerciseReportResultDetail.ResultDetail resultDetail;

    private int count;

    /**
     * Each flag is true once its page has finished or when there is no page to wait for. setView
     * resets both, and each WebView's onPageFinished sets its own. The progress overlay is hidden
     * only when both are true.
     */
    private boolean contextIsReady = true;
    private boolean parsingIsReady = true;

    public ExerciseParsingView(Context context) {
        super(context);
        // The layout's children are inflated into this view before initView runs, so its
        // findViewById calls can find them; reversing the order would leave every view field null.
        inflate(context, R.layout.fragment_exercise_parsing, this);
        Resources resources = getResources();
        blue = resources.getColor(R.color.blue);
        red = resources.getColor(R.color.red_l2);
        black = resources.getColor(R.color.black);
        orange = resources.getColor(R.color.orange);
        initView();
    }


    public void setView() {

        // Every optional section is reset to GONE first, so refilling the same view with another
        // question leaves nothing visible from the previous one.
        hideView();
        this.work_title.setText(name);
        this.work_count.setText("/" + count);
        // The position is zero-based, so position 0 with a count of 10 reads "1" next to "/10".
        this.work_number.setText((mPosition + 1) + "");
        // Both flags start true, and each is set false only when its text is non-empty. A question
        // with no explanation therefore never waits on that page. Example: content set and parse
        // empty leaves parsingIsReady true, so the stem's onPageFinished alone hides the overlay.
        contextIsReady = true;
        parsingIsReady = true;
        if (!TextUtils.isEmpty(mQuestion.getContent())) {
            contextIsReady = false;
        }

        if (!TextUtils.isEmpty(mQuestion.getParse())) {
            parsingIsReady = false;
        }
        String type = mQuestion.getQuestionType();
        // A getQuestionFrom of 1 takes the plain-text branch, where nothing is loaded into a
        // WebView and the overlay stays hidden from hideView. Every other value renders through
        // MathWebView.
        if (mQuestion.getQuestionFrom() == 1) {
            //题干信息显示
            if (!TextUtils.isEmpty(mQuestion.getContent())) {
                question_tip.setVisibility(View.VISIBLE);
                question_tip.setText(mQuestion.getContent());
            }

            // The parsed list is stored on mQuestion, which is also what the click handler passes
            // to the image browser together with the tapped row position.
            mQuestion.setAttachmentList(StringUtils.string2attachments(mQuestion.getAttachments()));
            if (mQuestion.getAttachmentList() != null && mQuestion.getAttachmentList().size() > 0) {
                lv_content.setVisibility(View.VISIBLE);
                // The adapter gets its own ArrayList holding the same items, so a later
                // setAttachmentList on the question does not change the rows already shown.
                ArrayList<Attachment> attachments = new ArrayList<>();
                attachments.addAll(mQuestion.getAttachmentList());
                lv_content.setAdapter(new CommonAdapter<Attachment>(getContext(), attachments, R.layout.item_question_image) {
                    @Override
                    public void convert(ViewHolder helper, Attachment item, int position) {
                        helper.setImageUri(R.id.iv_image, item.getUrl());
                    }
                });
                lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        AttachmentUtils.showImageBrowser(getContext(), mQuestion, position);
                    }
                });
            }

            //解析信息显示
            if (TextUtils.isEmpty(mQuestion.getParse()) && TextUtils.isEmpty(mQuestion.getParseAttachmentStr())) {
                // With neither explanation text nor explanation images, only the ll_parsing_txt
                // fallback block is shown.
                ll_parsing_txt.setVisibility(View.VISIBLE);
            } else {
                ll_parsing_photo.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(mQuestion.getParse())) {
                    tv_parse_other_content.setVisibility(View.VISIBLE);
                    // The explanation here is plain text in a TextView, not a page load. No
                    // onPageFinished would ever set this flag, so it goes back to true at once.
                    parsingIsReady = true;
                    tv_parse_other_content.setText(mQuestion.getParse());
                }

                mQuestion.setParseAttachmentList(StringUtils.string2attachments(mQuestion.getParseAttachmentStr()));
                if (mQuestion.getParseAttachmentList() != null && mQuestion.getParseAttachmentList().size() > 0) {
                    lv_parse_photo.setVisibility(View.VISIBLE);
                    ArrayList<Attachment> attach = new ArrayList<>();
                    attach.addAll(mQuestion.getParseAttachmentList());
                    lv_parse_photo.setAdapter(new CommonAdapter<Attachment>(getContext(), attach, R.layout.item_question_image) {
                        @Override
                        public void convert(ViewHolder helper, Attachment item, int position) {
                            helper.setImageUri(R.id.iv_image, item.getUrl());
                        }
                    });
                    lv_parse_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            AttachmentUtils.showImageBrowser2(getContext(), mQuestion, position);
                        }
                    });
                }
            }
        } else {
            /**
             * MathWebView显示
             */
            if (!TextUtils.isEmpty(mQuestion.getContent())) {
                wv_content.setVisibility(View.VISIBLE);
                // The overlay appears only when a stem page is loaded. If an explanation page is
                // loading too, the overlay stays up until the later of the two finishes.
                fl_progressbar.setVisibility(View.VISIBLE);
                wv_content.setHasFormula(mQuestion.hasContentFormula());
                wv_content.loadDataWithBaseURL(null, mQuestion.getContent(), "text/html", "utf-8", "");
            }

            if (!TextUtils.isEmpty(mQuestion.getParse())) {
                ll_parsing_web.setVisibility(View.VISIBLE);
                // The explanation page now counts toward the overlay; wv_analytical's
                // onPageFinished sets this flag back to true.
                parsingIsReady = false;
                wv_analytical.setHasFormula(mQuestion.hasParseFormula());
                wv_analytical.loadDataWithBaseURL(null, mQuestion.getParse(), "text/html", "utf-8", "");
            } else {
                // With no explanation HTML, this branch also falls back to the text block.
                ll_parsing_txt.setVisibility(View.VISIBLE);
            }
        }


        String difficulty = mQuestion.getDifficulty();
        long totalCount = mQuestion.getTotalCount();
        // Math.round turns the rate into a whole number before "%" is appended. For example, 72.5
        // becomes 73 and 72.4 becomes 72.
        long round = Math.round(mQuestion.getRightRate());
        //本题难度系数

        tv_statistics.setText("本题难度系数:" + difficulty + ", " +
                        "" + "共答题" + totalCount + "次数, " +
                        "" + "正确率" + (round) + "%"
        );


        // Types are compared as strings, so "0" and "1" take the choice branch, which shows both
        // the correct answer and the learner's answer. getQuestionType must be non-null, because
        // equals is called on it.
        final int TYPE_CHOICE = 0;//0&1 选择
        final int TYPE_DOS = 1;

        if (type.equals(TYPE_CHOICE + "") || type.equals(TYPE_DOS + "")) {
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder();

            spanBuilder.append(StringUtils.setColorText("正确答案是 ", black));
            spanBuilder.append(StringUtils.setColorText(StringUtils.getString(mQuestion.getRightAnswer()), blue));
            spanBuilder.append(StringUtils.setColorText("，你的答案是 ", black));

            // A doQuestionResult of 1 counts as correct and colours the learner's answer blue. Any
            // other value, including 0, colours it red.
            if (resultDetail.doQuestionResult == 1) {
                spanBuilder.append(StringUtils.setColorText(StringUtils.getString(resultDetail.myAnswer), blue));
            } else {
                spanBuilder.append(StringUtils.setColorText(StringUtils.getString(resultDetail.myAnswer), red));
            }
            tv_answer_result.setText(spanBuilder);
        } else {

            // Non-choice types show only a right-or-wrong message, coloured by the same
            // doQuestionResult rule.
            SpannableStringBuilder spanBuilder1 = new SpannableStringBuilder();
            if (resultDetail.doQuestionResult == 1) {
                spanBuilder1.append(StringUtils.setColorText("您做对了", blue));
            } else {
                spanBuilder1.append(StringUtils.setColorText("您做错了", red));
            }
            tv_answer_result.setText(spanBuilder1);
        }
    }

    private void initView() {
        this.work_title = (TextView) findViewById(R.id.work_title);
        this.work_number = (TextView) findViewById(R.id.work_number);
        this.work_count = (TextView) findViewById(R.id.work_count);
        this.question_tip = (TextView) findViewById(R.id.question_tip);
        this.lv_content = (ListViewForScrollView) findViewById(R.id.lv_content);
        this.wv_content = (MathWebView) findViewById(R.id.wv_content);
        // Each client sets only its own flag and then checks both. The overlay therefore
        // disappears after whichever of the two pages finishes last, whatever their order.
        wv_content.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                contextIsReady = true;
                if (contextIsReady && parsingIsReady) {
                    fl_progressbar.setVisibility(View.GONE);
                }
            }
        });
        this.ll_choice_statistics = (LinearLayout) findViewById(R.id.ll_choice_statistics);
        this.tv_statistics = (TextView) findViewById(R.id.tv_statistics);
        this.tv_answer_result = (TextView) findViewById(R.id.tv_answer_result);
        this.ll_parsing_web = (LinearLayout) findViewById(R.id.ll_parsing_web);
        this.wv_analytical = (MathWebView) findViewById(R.id.wv_analytical);
        wv_analytical.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                parsingIsReady = true;
                if (contextIsReady && parsingIsReady) {
                    fl_progressbar.setVisibility(View.GONE);
                }
            }
        });
        this.ll_parsing_txt = (LinearLayout) findViewById(R.id.ll_parsing_txt);
        this.fl_progressbar = (FrameLayout) findViewById(R.id.fl_progressbar);
        this.ll_parsing_photo = (LinearLayout) findViewById(R.id.ll_parsing_photo);
        this.tv_parse_other_content = (TextView) findViewById(R.id.tv_parse_other_content);
        this.lv_parse_photo = (ListViewForScrollView) findViewById(R.id.lv_parse_photo);
    }

    private void hideView() {
        /**
         * 隐藏信息显示
         */
        question_tip.setVisibility(View.GONE);
        lv_content.setVisibility(View.GONE);

        wv_content.setVisibility(View.GONE);
        ll_parsing_web.setVisibility(View.GONE);
        ll_parsing_txt.setVisibility(View.GONE);
        fl_progressbar.setVisibility(View.GONE);

        ll_parsing_photo.setVisibility(View.GONE);
        tv_parse_other_content.setVisibility(View.GONE);
        lv_parse_photo.setVisibility(View.GONE);
    }

    /**
     * Only stores the fields and draws nothing; call setView afterwards to refresh the display.
     */
    public void setData(Question mQuestion, String name, ExerciseReportResultDetail.ResultDetail resultDetail, int mPosition, int count) {
        this.mQuestion = mQuestion;
        this.mPosition = mPosition;
        this.name = name;
        this.resultDetail = resultDetail;
        this.count = count;
    }

}
