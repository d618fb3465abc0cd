/*
 * Base for a student's choice-question page. onAttach unpacks the question, homework, position and
 * count arguments and keeps the host WorkActivity. onViewCreate, which subclasses call once the
 * view exists, fills the shared header, the tip text and the list of attachment images.
 */
package com.obvara.kechengbiao.yimilan.homework.fragment.student;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseFragment;
import com.obvara.kechengbiao.yimilan.adapter.CommonAdapter;
import com.obvara.kechengbiao.yimilan.adapter.ViewHolder;
import com.obvara.kechengbiao.yimilan.common.AttachmentUtils;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.entity.Attachment;
import com.obvara.kechengbiao.yimilan.entity.HomeWork;
import com.obvara.kechengbiao.yimilan.entity.Question;
import com.obvara.kechengbiao.yimilan.homework.activity.student.WorkActivity;
import com.obvara.kechengbiao.yimilan.widgets.ListViewForScrollView;

import java.util.ArrayList;

public class WorkOtherFragment extends BaseFragment {
    protected Question mQuestion;
    protected HomeWork mHomework;
    /**
     * One-based question number, derived from the zero-based "mPosition" argument.
     */
    protected int no;
    /**
     * One less than the "count" argument, and shown in the header as it is.
     */
    protected int count;
    WorkActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The arguments must hold these keys before attach, and the host must be a WorkActivity or
        // the cast throws.
        Bundle bundle = getArguments();
        mQuestion = bundle.getParcelable("question");
        mHomework = bundle.getParcelable("homework");
        no = bundle.getInt("mPosition") + 1;
        count = bundle.getInt("count") - 1;
        this.activity = (WorkActivity) activity;
    }

    /**
     * Relies on getView(), so it must run from onViewCreated or later.
     */
    protected void onViewCreate() {
        TextView question_tip = (TextView) getView().findViewById(R.id.question_tip);
        // An empty content hides the tip rather than showing a blank line.
        if (TextUtils.isEmpty(mQuestion.getContent())) {
            question_tip.setVisibility(View.GONE);
        } else {
            question_tip.setText(mQuestion.getContent());
        }

        TextView mQuestionTitle = (TextView) getView().findViewById(R.id.work_title);
        mQuestionTitle.setText(mHomework.getName());

        TextView mQuestionNumber = (TextView) getView().findViewById(R.id.work_number);
        mQuestionNumber.setText("" + no);

        TextView mQuestionCount = (TextView) getView().findViewById(R.id.work_count);
        mQuestionCount.setText("" + count);

        TextView mQuestionType = (TextView) getView().findViewById(R.id.question_type);
        // Types other than "0" and "1" leave the heading as the layout has it.
        if (mQuestion.getQuestionType().equals("0")) {
            mQuestionType.setText("【单选题】");
        } else if (mQuestion.getQuestionType().equals("1")) {
            mQuestionType.setText("【多选题】");
        }

        String mContent = mQuestion.getAttachments();
        if (!TextUtils.isEmpty(mContent)) {
            ListViewForScrollView lv_content = (ListViewForScrollView) getView().findViewById(R.id.m_list_view);
            // The parsed list is stored on the question so that the image browser can open it at
            // the tapped index.
            ArrayList<Attachment> attachments = StringUtils.string2attachments(mContent);

            mQuestion.setAttachmentList(attachments);
            // A null or empty parse leaves the list view without an adapter.
            if (attachments != null && attachments.size() > 0) {
                lv_content.setAdapter(new CommonAdapter<Attachment>(getActivity(), attachments, R.layout.item_question_image) {
                    @Override
                    public void convert(ViewHolder helper, Attachment item, int position) {
                        helper.setImageUri(R.id.iv_image, item.getUrl());
                    }
                });

                lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        AttachmentUtils.showImageBrowser(getActivity(), mQuestion, position);
                    }
                });
            }
        }
    }
}
