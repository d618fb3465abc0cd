/*
 * Shows one wrong question inside a view that is pooled and reused across pages. For questions
 * whose questionFrom is 1 it shows text and an image list, otherwise HTML. It also shows an
 * explanation panel toggled by a button, and the student's answer as text or attachments. It
 * shares state with ErrorQuestionActivity: isOk_Array is indexed by mPosition, and loadingDialog
 * is shown during requests. Callers must call setData and then setView. setView first resets every
 * section through hideView, so nothing from a previous question shows through. The mastered button
 * flips the state on the server. On success it updates the array and the label and sets
 * WrongQuestionSetActivity.needRefresh.
 */
package com.obvara.kechengbiao.yimilan.mine.fragment.student;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.adapter.CommonAdapter;
import com.obvara.kechengbiao.yimilan.adapter.ViewHolder;
import com.obvara.kechengbiao.yimilan.common.AttachmentUtils;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.entity.Attachment;
import com.obvara.kechengbiao.yimilan.entity.Question;
import com.obvara.kechengbiao.yimilan.homework.task.student.HomeworkTask;
import com.obvara.kechengbiao.yimilan.mine.activity.student.ErrorQuestionActivity;
import com.obvara.kechengbiao.yimilan.mine.activity.student.WrongQuestionSetActivity;
import com.obvara.kechengbiao.yimilan.widgets.AttachmentView2;
import com.obvara.kechengbiao.yimilan.widgets.ListViewForScrollView;
import com.obvara.kechengbiao.yimilan.widgets.MathWebView;

import java.util.ArrayList;
import java.util.List;

public class ErrorQuestionView extends LinearLayout {
    TextView tv_parse_other_content;
    ListViewForScrollView lv_parse_photo;
    MathWebView wb_question;
    ListViewForScrollView lv_content;
    TextView tv_my_choice_answer;
    AttachmentView2 m_attachment_view;
    LinearLayout ll_parsing;
    MathWebView wb_parsing;
    TextView no_parsing;
    TextView btn_is_ok;
    TextView btn_parsing;
    TextView question_tip;
    Question mQuestion;
    int mPosition;
    ErrorQuestionActivity activity;


    public ErrorQuestionView(Context context) {
        super(context);
        // The layout is inflated with this view as its root, so its children become children of
        // this LinearLayout.
        View.inflate(context, R.layout.fragment_error_question, this);
        initView();
    }

    private void initView() {
        tv_parse_other_content = (TextView) findViewById(R.id.tv_parse_other_content);
        lv_parse_photo = (ListViewForScrollView) findViewById(R.id.lv_parse_photo);
        wb_question = (MathWebView) findViewById(R.id.wb_question);
        question_tip = (TextView) findViewById(R.id.question_tip);
        lv_content = (ListViewForScrollView) findViewById(R.id.lv_content);
        tv_my_choice_answer = (TextView) findViewById(R.id.tv_my_choice_answer);
        m_attachment_view = (AttachmentView2) findViewById(R.id.m_attachment_view);
        m_attachment_view.setMode(AttachmentView2.MODE_BROWSE);
        ll_parsing = (LinearLayout) findViewById(R.id.ll_parsing);
        wb_parsing = (MathWebView) findViewById(R.id.wb_parsing);
        no_parsing = (TextView) findViewById(R.id.no_parsing);
        btn_is_ok = (TextView) findViewById(R.id.btn_is_ok);
        btn_parsing = (TextView) findViewById(R.id.btn_parsing);
        // This listener is set once but reads activity, mPosition and mQuestion at click time, so
        // it acts on whichever question is currently bound.
        btn_is_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.loadingDialog.show();
                // A 0 requests 1 and any other value requests 0. For example, isOk_Array[2] == 1
                // sends 0 for the question at position 2.
                final int toBeOK = activity.isOk_Array[mPosition] == 0 ? 1 : 0;
                final int i = toBeOK;
                // The continuation runs on the UI thread, which is what allows it to touch views
                // and the dialog.
                new HomeworkTask().setErrorQuestionIsOK(App.getUserId_2(), mQuestion.getId(), toBeOK).continueWith(new Continuation<ResultUtils, Object>() {
                    @Override
                    public Object then(Task<ResultUtils> task) throws Exception {
                        ResultUtils result = task.getResult();
                        // Only result code 1 updates the array and the label. A null result or any
                        // other code leaves both unchanged, and the dialog is dismissed either
                        // way.
                        if (result != null && result.code == 1) {
                            activity.isOk_Array[mPosition] = i;
                            changeOKText();
                            // This static flag tells the wrong-question list screen that a
                            // mastered state changed.
                            WrongQuestionSetActivity.needRefresh = true;
                        }
                        activity.loadingDialog.dismiss();
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
        });


        btn_parsing.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel's visibility is the only toggle state. hideView resets it to hidden
                // with the matching button text on every setView.
                if (ll_parsing.getVisibility() == View.GONE) {
                    ll_parsing.setVisibility(View.VISIBLE);
                    btn_parsing.setText("隐藏解析");
                } else {
                    ll_parsing.setVisibility(View.GONE);
                    btn_parsing.setText("显示解析");
                }
            }
        });
    }

    /**
     * Hides every optional section and resets the explanation button text. Without this, a reused
     * view would keep the previous question's sections visible.
     */
    private void hideView() {
        tv_my_choice_answer.setVisibility(View.GONE);
        m_attachment_view.setVisibility(View.GONE);
        ll_parsing.setVisibility(View.GONE);
        no_parsing.setVisibility(View.GONE);
        wb_parsing.setVisibility(View.GONE);
        ll_parsing.setVisibility(View.GONE);
        btn_parsing.setText("显示解析");
        tv_parse_other_content.setVisibility(GONE);
        lv_parse_photo.setVisibility(GONE);
        question_tip.setVisibility(GONE);
        lv_content.setVisibility(GONE);
        wb_question.setVisibility(GONE);
    }

    /**
     * activity must be assigned before changeOKText, which reads its isOk_Array.
     */
    public void setData(ErrorQuestionActivity activity, Question mQuestion, int mPosition) {
        this.mPosition = mPosition;
        this.mQuestion = mQuestion;
        this.activity = activity;
        changeOKText();
    }

    public void setView() {
        hideView();
        if (mQuestion != null) {
            if (mQuestion.getQuestionFrom() == 1) {
                if (!TextUtils.isEmpty(mQuestion.getContent())) {
                    question_tip.setVisibility(VISIBLE);
                    question_tip.setText(mQuestion.getContent());
                }
                // The parsed list is stored back on the question because the image browser opened
                // on click receives mQuestion, not the adapter's list.
                mQuestion.setAttachmentList(StringUtils.string2attachments(mQuestion.getAttachments()));
                if (mQuestion.getAttachmentList() != null && mQuestion.getAttachmentList().size() > 0) {
                    lv_content.setVisibility(VISIBLE);
                    // The adapter gets its own copy of the attachments.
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
                // The "no explanation" label is shown only when there is neither explanation text
                // nor an explanation attachment string.
                if (TextUtils.isEmpty(mQuestion.getParse()) && TextUtils.isEmpty(mQuestion.getParseAttachmentStr())) {
                    no_parsing.setVisibility(View.VISIBLE);
                } else {
                    if (!TextUtils.isEmpty(mQuestion.getParse())) {
                        tv_parse_other_content.setVisibility(VISIBLE);
                        tv_parse_other_content.setText(mQuestion.getParse());
                    }

                    // Explanation images are parsed and stored on the question for the same
                    // reason, and are opened through showImageBrowser2.
                    mQuestion.setParseAttachmentList(StringUtils.string2attachments(mQuestion.getParseAttachmentStr()));
                    if (mQuestion.getParseAttachmentList() != null && mQuestion.getParseAttachmentList().size() > 0) {
                        lv_parse_photo.setVisibility(VISIBLE);
                        ArrayList<Attachment> attachments = new ArrayList<>();
                        attachments.addAll(mQuestion.getParseAttachmentList());
                        lv_parse_photo.setAdapter(new CommonAdapter<Attachment>(getContext(), attachments, R.layout.item_question_image) {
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
                // The HTML path loads the question content and, if present, the explanation into
                // MathWebViews. The formula flags are set before loading.
                wb_question.setVisibility(View.VISIBLE);
                wb_question.getSettings().setJavaScriptEnabled(true);
                wb_question.setHasFormula(mQuestion.hasContentFormula());
                wb_question.loadDataWithBaseURL(null, mQuestion.getContent(), "text/html", "utf-8", "");

                if (!TextUtils.isEmpty(mQuestion.getParse())) {
                    wb_parsing.setVisibility(View.VISIBLE);
                    wb_parsing.getSettings().setJavaScriptEnabled(true);
                    wb_parsing.setHasFormula(mQuestion.hasParseFormula());
                    wb_parsing.loadDataWithBaseURL(null, mQuestion.getParse(), "text/html", "utf-8", "");
                } else {
                    no_parsing.setVisibility(View.VISIBLE);
                }
            }

            // Types "0" and "1" show the answer as text, with null shown as empty. All other types
            // show the answer attachments.
            if (mQuestion.getQuestionType().equals("0") ||
                    mQuestion.getQuestionType().equals("1")) {
                tv_my_choice_answer.setVisibility(View.VISIBLE);
                tv_my_choice_answer.setText(mQuestion.getMyAnswer() == null ? "" : mQuestion.getMyAnswer());
            } else {
                ArrayList<Attachment> mList = new ArrayList<>();
                List<Attachment> list  = StringUtils.string2attachments(mQuestion.getMyAttachemtns());
                // With no answer attachments the attachment view stays hidden, so an earlier
                // question's answers are not shown.
                if(list != null && list.size() > 0 ){
                    m_attachment_view.setVisibility(View.VISIBLE);
                    mList.addAll(list);
                    m_attachment_view.setAnswers(AttachmentUtils.getCurrentAttachmentList(mList));
                }
            }
        }
    }

    /**
     * The array is checked for null and for range before indexing. For example, an array of length
     * 3 with position 5 falls to the else branch. Only a stored value of 1 selects the first
     * label.
     */
    private void changeOKText() {
        if (activity.isOk_Array != null && mPosition < activity.isOk_Array.length && activity.isOk_Array[mPosition] == 1) {
            btn_is_ok.setText("还不会");
        } else {
            btn_is_ok.setText("我已会");
        }
    }
}
