/*
 * Shows one question's content, right answer and explanation, as plain text with image lists for
 * photo questions (questionFrom 1) or in MathWebViews otherwise. The fragment's own layout is only
 * an empty container; bindView moves a caller-supplied ScrollView into it. If onCreateView has not
 * run yet, bindView retries through the handler every 50 ms until the root view exists. The from
 * argument selects the source: 1 reads a Parcelable question from the arguments and records
 * tag/value in PreviewHomeworkActivity's map, while 2 loads the question by id through
 * QuestionDao, records it in ViewChoiceQuestionActivity's map and shows the answer summary.
 * initData hides every display widget and then shows the variant that fits; refreshData swaps the
 * question and runs initData again.
 */
package com.obvara.kechengbiao.yimilan.homework.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseFragment;
import com.obvara.kechengbiao.yimilan.adapter.CommonAdapter;
import com.obvara.kechengbiao.yimilan.adapter.ViewHolder;
import com.obvara.kechengbiao.yimilan.common.AttachmentUtils;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.databases.QuestionDao;
import com.obvara.kechengbiao.yimilan.entity.Attachment;
import com.obvara.kechengbiao.yimilan.entity.Question;
import com.obvara.kechengbiao.yimilan.homework.activity.teacher.PreviewHomeworkActivity;
import com.obvara.kechengbiao.yimilan.homework.activity.teacher.ViewChoiceQuestionActivity;
import com.obvara.kechengbiao.yimilan.widgets.ListViewForScrollView;
import com.obvara.kechengbiao.yimilan.widgets.MathWebView;

import java.util.ArrayList;

/**
 * 通过handler延迟重试，等待fragment的onCreateView执行完成后再初始化控件
 */
public class QuestionInfoDelayViewFrag extends BaseFragment implements View.OnClickListener {

    /**
     * Root view set by onCreateView and null until then; initControl polls this field to decide
     * whether to wait or bind. It is cast to LinearLayout when the ScrollView is added, so the
     * inflated layout root must be a LinearLayout.
     */
    View view;
    private LinearLayout ll_content;
    MathWebView wv_content;
    MathWebView wv_parse;
    MathWebView wv_rightAnswer;
    TextView tv_content;
    ListViewForScrollView lv_content;
    TextView tv_rightAnswer;
    TextView tv_parse_other_content;
    ListViewForScrollView lv_parse_photo;
    /**
     * Shared by initData, showPhoto, showWebView and the click listeners, and set by initControl
     * or refreshData. The listeners read this field at click time, so a later refreshData changes
     * which question a click opens.
     */
    Question question = null;

    /**
     * 答案展示区域控件声明
     */
    LinearLayout ll_answer;
    TextView tv_info1;
    TextView tv_info2;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_question_info_empty, container, false);
        return view;
    }

    /**
     * Guard that makes repeated bindView calls bind only once unless must is true.
     */
    boolean hasBind = false;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * the delayed retries run on that thread.
     */
    Handler handler = new Handler();

    /**
     * @param viewContent
     * @param must        是否可以override 上一个布局
     * @param tag         tag标志存储在hashmap中
     * @param value       与tag一起存入activity的hashmap
     * @param activity    用于向上转型，转换为相应的activity
     * @param from        是那个activity调用的
     */
    public void bindView(final ScrollView viewContent, boolean must, final String tag, final Integer value, final Activity activity, final int from) {
        // must clears the guard, so a forced call binds again even if an earlier bind already
        // happened.
        if (must)
            hasBind = false;
        if (!hasBind) {
            // The flag is set before initControl, so a second call arriving while a retry is still
            // pending does not start another retry chain.
            hasBind = true;
            initControl(viewContent, tag, value, activity, from);
        }
    }

    private void initControl(final ScrollView viewContent, final String tag, final Integer value, final Activity activity, final int from) {
        // The method keeps rescheduling itself every 50 ms for as long as view stays null. Each
        // retry reuses the same arguments captured by the Runnable.
        if (view == null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initControl(viewContent, tag, value, activity, from);
                }
            }, 50);
        } else {
            // A view can have only one parent, and addView throws IllegalStateException on a child
            // that already has one. The ScrollView must therefore be detached from its current
            // LinearLayout parent before being moved here.
            LinearLayout parent = (LinearLayout) viewContent.getParent();
            if (parent != null) {
                parent.removeView(viewContent);
            }
            ((LinearLayout) view).addView(viewContent);
            // Any from value other than 1 or 2 still moves the ScrollView and runs initData, but
            // leaves question as it was.
            if (from == 1) {
                PreviewHomeworkActivity newactivity = (PreviewHomeworkActivity) activity;
                newactivity.hashViewContent.put(tag, value);
                // Requires arguments containing a Parcelable under "question"; getArguments() must
                // be non-null here.
                question = getArguments().getParcelable("question");
            } else if (from == 2) {
                ViewChoiceQuestionActivity newactivity = (ViewChoiceQuestionActivity) activity;
                newactivity.hashViewContent.put(tag, value);
                // Whatever queryQuestion returns becomes question. If it is null, initData just
                // leaves every display widget hidden.
                long questonId = getArguments().getLong("questionId");
                QuestionDao questionDao = new QuestionDao();
                question = questionDao.queryQuestion(questonId);
                // Runs before the widget lookups below, but it only touches the answer-summary
                // fields, so the order does not matter.
                initAnswerResult();
            }
            // Lookups are repeated on every bind so that the fields point at widgets in the
            // current root view.
            wv_content = (MathWebView) view.findViewById(R.id.wv_content);
            wv_parse = (MathWebView) view.findViewById(R.id.wv_parse);
            wv_rightAnswer = (MathWebView) view.findViewById(R.id.wv_rightAnswer);

            tv_content = (TextView) view.findViewById(R.id.tv_content);
            lv_content = (ListViewForScrollView) view.findViewById(R.id.lv_content);
            tv_rightAnswer = (TextView) view.findViewById(R.id.tv_rightAnswer);

            tv_parse_other_content = (TextView) view.findViewById(R.id.tv_parse_other_content);
            lv_parse_photo = (ListViewForScrollView) view.findViewById(R.id.lv_parse_photo);

            // Must come after all lookups, because initData dereferences every widget field.
            initData();

        }

    }

    //初始化答案结果区域控件
    private void initAnswerResult() {
        // The answer-summary section is made visible only on the from == 2 path.
        ll_answer = (LinearLayout) view.findViewById(R.id.ll_answerResult);
        ll_answer.setVisibility(View.VISIBLE);

        tv_info1 = (TextView) view.findViewById(R.id.tv_info1);
        tv_info2 = (TextView) view.findViewById(R.id.tv_info2);

        tv_info1.setText(getArguments().getString("info1"));
        tv_info2.setText(getArguments().getString("info2"));

        // When both summary texts are empty, tv_info1 shows a placeholder message and tv_info2 is
        // hidden.
        if (tv_info1.getText().equals("") && tv_info2.getText().equals("")) {
            tv_info1.setText("暂时还没有学生答题喔,赶紧催催吧~");
            tv_info2.setVisibility(View.GONE);
        }

    }

    /*展示照片*/
    private void showPhoto() {
        // Unlike the web-view path, the content text is shown even when it is blank.
        tv_content.setVisibility(View.VISIBLE);
        tv_content.setText(question.getContent());
        tv_rightAnswer.setVisibility(View.VISIBLE);
        if (StringUtils.isNotBlank(question.getRightAnswer())) {
            tv_rightAnswer.setText(question.getRightAnswer());
        } else {
            tv_rightAnswer.setText("暂无答案~");
        }

        // ls keeps the attachment order, so a clicked row position is also the index into
        // question.getAttachmentList().
        if (question.getAttachmentList() != null && question.getAttachmentList().size() > 0) {
            lv_content.setVisibility(View.VISIBLE);
            final ArrayList<String> ls = new ArrayList<String>();
            for (int i = 0; i < question.getAttachmentList().size(); i++) {
                String url = question.getAttachmentList().get(i).getUrl();
                ls.add(url);
            }
            ArrayList<Attachment> attachments = new ArrayList<>();
            attachments.addAll(question.getAttachmentList());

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
        // string. Otherwise the parse text is shown if present, and the attachments are handled
        // separately.
        if (TextUtils.isEmpty(question.getParse()) && TextUtils.isEmpty(question.getParseAttachmentStr())) {
            tv_parse_other_content.setVisibility(View.VISIBLE);
            tv_parse_other_content.setText("暂无解析~");
        } else {
            if (!TextUtils.isEmpty(question.getParse())) {
                tv_parse_other_content.setVisibility(View.VISIBLE);
                tv_parse_other_content.setText(question.getParse());
            }
            // The parse attachment string is converted and stored back on the question object each
            // time this runs. showImageBrowser2 then receives that updated question.
            question.setParseAttachmentList(StringUtils.string2attachments(question.getParseAttachmentStr()));
            if (question.getParseAttachmentList() != null && question.getParseAttachmentList().size() > 0) {
                lv_parse_photo.setVisibility(View.VISIBLE);
                ArrayList<Attachment> attachments = new ArrayList<>();
                attachments.addAll(question.getParseAttachmentList());
                lv_parse_photo.setAdapter(new CommonAdapter<Attachment>(getActivity(), attachments, R.layout.item_question_image) {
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

    /*展示网页*/
    private void showWebView() {
        // JavaScript is enabled on all three web views before any content is loaded into them.
        WebSettings webSettings = wv_rightAnswer.getSettings();
        webSettings.setJavaScriptEnabled(true);
        WebSettings webSettings2 = wv_parse.getSettings();
        webSettings2.setJavaScriptEnabled(true);
        WebSettings webSettings1 = wv_content.getSettings();
        webSettings1.setJavaScriptEnabled(true);

        wv_content.setVisibility(View.VISIBLE);
        wv_content.setHasFormula(question.hasContentFormula());
        // The raw content string is loaded as HTML with a null base URL, and the content view is
        // shown even when the content is blank.
        wv_content.loadDataWithBaseURL(null, question.getContent(), "text/html", "utf-8", "");
        // A blank answer falls back to the text view with a placeholder instead of the web view.
        if (StringUtils.isNotBlank(question.getRightAnswer())) {
            wv_rightAnswer.setVisibility(View.VISIBLE);
            wv_rightAnswer.setHasFormula(question.hasRightAnswerFormula());
            wv_rightAnswer.loadDataWithBaseURL(null, question.getRightAnswer(), "text/html", "utf-8", "");
        } else {
            tv_rightAnswer.setVisibility(View.VISIBLE);
            tv_rightAnswer.setText("暂无答案~");
        }

        if (StringUtils.isNotBlank(question.getParse())) {
            wv_parse.setVisibility(View.VISIBLE);
            wv_parse.setHasFormula(question.hasParseFormula());
            wv_parse.loadDataWithBaseURL(null, question.getParse(), "text/html", "utf-8", "");
        } else {
            tv_parse_other_content.setVisibility(View.VISIBLE);
            tv_parse_other_content.setText("暂无解析~");
        }
    }

    /*初始化题目数据*/
    private void initData() {
        // Every display widget is reset to GONE first, so refreshing with a question of the other
        // type does not leave the previous layout visible.
        wv_content.setVisibility(View.GONE);
        wv_parse.setVisibility(View.GONE);
        tv_rightAnswer.setVisibility(View.GONE);
        tv_parse_other_content.setVisibility(View.GONE);
        lv_parse_photo.setVisibility(View.GONE);
        wv_rightAnswer.setVisibility(View.GONE);
        tv_content.setVisibility(View.GONE);
        lv_content.setVisibility(View.GONE);
        tv_parse_other_content.setVisibility(View.GONE);
        if (question != null) {
            // Any questionFrom value other than 1 is rendered through the web views.
            if (question.getQuestionFrom() == 1)//照片题 questionFrom = 1
            {
                showPhoto();
            } else {
                showWebView();
            }
        }

    }


    @Override
    public void refreshData(Object object) {
        // Throws ClassCastException if object is not a Question. The widget fields must already be
        // bound by initControl, because initData dereferences them.
        Question question = (Question) object;
        this.question = question;
        initData();


    }


    /**
     * Click handling is a no-op.
     */
    @Override
    public void onClick(View v) {
    }


}
