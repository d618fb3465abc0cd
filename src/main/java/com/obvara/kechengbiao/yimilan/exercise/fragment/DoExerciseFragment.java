/*
 * Shows one question of a DoExerciseActivity exercise and records the learner's answer in the
 * activity's shared doResult array at index current. The question, title, count and position come
 * from the fragment arguments, which are read in onAttach. onViewCreated builds the question body:
 * plain text plus an image list when getQuestionFrom() is 1, and HTML in a MathWebView otherwise.
 * It then picks the answer widget by question type: "2" gets right/wrong self-grading with a
 * collapsible explanation, "0" a single-choice group and "1" a multi-choice group. Self-grading
 * and single choice call activity.turnToNext() after storing the answer. Multi-choice only
 * rewrites the stored string.
 */
package com.obvara.kechengbiao.yimilan.exercise.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseFragment;
import com.obvara.kechengbiao.yimilan.adapter.CommonAdapter;
import com.obvara.kechengbiao.yimilan.adapter.ViewHolder;
import com.obvara.kechengbiao.yimilan.common.AttachmentUtils;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.entity.Attachment;
import com.obvara.kechengbiao.yimilan.entity.Question;
import com.obvara.kechengbiao.yimilan.exercise.activity.DoExerciseActivity;
import com.obvara.kechengbiao.yimilan.widgets.CircleGroup;
import com.obvara.kechengbiao.yimilan.widgets.MathWebView;

import java.util.ArrayList;

public class DoExerciseFragment extends BaseFragment {
    /**
     * The host activity, cast in onAttach. Its doResult array holds the answers of all pages, and
     * this fragment writes only slot current.
     */
    DoExerciseActivity activity;
    Question mQuestion;
    int current;
    int count;
    String name;
    CircleGroup mCircleGroup;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle bundle = getArguments();
        mQuestion = bundle.getParcelable("question");
        name = bundle.getString("name");
        // The stored count is the passed value minus one, and that is the total shown in
        // work_count; for example, a count argument of 11 displays 10.
        count = bundle.getInt("count")-1;
        // Zero-based: it indexes doResult and is displayed as current+1, so the first question
        // shows 1.
        current = bundle.getInt("current");
        this.activity= (DoExerciseActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_do_exercise,null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView)view.findViewById(R.id.work_title)).setText(StringUtils.getString(name));
        ((TextView)view.findViewById(R.id.work_number)).setText(""+(current+1));
        ((TextView)view.findViewById(R.id.work_count)).setText(""+count);
        // When questionFrom is 1, the content is shown as plain text in question_tip and the
        // attachment images in a list. Any other value renders the content as HTML.
        if (mQuestion.getQuestionFrom()==1) {
            view.findViewById(R.id.ll_other).setVisibility(View.VISIBLE);
            TextView question_tip=(TextView) getView().findViewById(R.id.question_tip);
            if (!TextUtils.isEmpty(mQuestion.getContent())) {
                question_tip.setVisibility(View.VISIBLE);
                question_tip.setText(mQuestion.getContent());
            }
            String mContent = mQuestion.getAttachments();
            if (!TextUtils.isEmpty(mContent)) {
                ListView lv_content=(ListView) getView().findViewById(R.id.m_list_view);
                lv_content.setVisibility(View.VISIBLE);
                // The parsed list is stored back on mQuestion, because the click handler passes
                // mQuestion and the tapped position to AttachmentUtils.showImageBrowser.
                ArrayList<Attachment> attachments=StringUtils.string2attachments(mContent);
                mQuestion.setAttachmentList(attachments);
                if (attachments != null && attachments.size() > 0) {
                    lv_content.setAdapter(new CommonAdapter<Attachment>(getActivity(), attachments, R.layout.item_question_image) {
                        @Override
                        public void convert(ViewHolder helper, Attachment item, int position) {
                            helper.setImageUri(R.id.iv_image,item.getUrl());
                        }
                    });
                    lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            AttachmentUtils.showImageBrowser(getActivity(), mQuestion,position);
                        }
                    });
                }
            }

        } else {
            if (!TextUtils.isEmpty(mQuestion.getContent())) {
                MathWebView wv_content = ((MathWebView) view.findViewById(R.id.wv_content));
                wv_content.setVisibility(View.VISIBLE);
                wv_content.setHasFormula(mQuestion.hasContentFormula());
                // The content is loaded as a UTF-8 HTML string with a null base URL and an empty
                // history URL.
                wv_content.loadDataWithBaseURL(null, mQuestion.getContent(), "text/html", "utf-8", "");
            }
        }
        // Type "2" is graded by the learner, who marks the answer right or wrong after reading the
        // explanation.
        if (mQuestion.getQuestionType().equals("2")) {
            ViewStub viewStub=(ViewStub) view.findViewById(R.id.view_stub);
            // The explanation and grading views exist only after the stub is inflated, so every
            // lookup below must come after this call.
            viewStub.inflate();
            View show_parse=view.findViewById(R.id.show_parse);
            show_parse.setVisibility(View.VISIBLE);

            final View ll_parse=view.findViewById(R.id.ll_parse);



            TextView tv_parse_other_content=(TextView) view.findViewById(R.id.tv_parse_other_content);
            ListView lv_parse_photo=(ListView)view.findViewById(R.id.lv_parse_photo);
            if (mQuestion.getQuestionFrom() == 1) {
                // The local question's explanation can be text, images or both. If both are empty,
                // the branch at the end shows tv_parse_other_content with whatever the layout
                // gives it.
                if (!TextUtils.isEmpty(mQuestion.getParse())||!TextUtils.isEmpty(mQuestion.getParseAttachmentStr())) {
                    if (!TextUtils.isEmpty(mQuestion.getParse())) {
                        tv_parse_other_content.setVisibility(View.VISIBLE);
                        tv_parse_other_content.setText(mQuestion.getParse());
                    }
                    mQuestion.setParseAttachmentList(StringUtils.string2attachments(mQuestion.getParseAttachmentStr()));
                    if (mQuestion.getParseAttachmentList()!= null && mQuestion.getParseAttachmentList().size() > 0) {
                        lv_parse_photo.setVisibility(View.VISIBLE);
                        // The adapter gets its own copy of the images, while mQuestion keeps the
                        // list that showImageBrowser2 receives together with the tapped position.
                        ArrayList<Attachment> attachments=new ArrayList<Attachment>();
                        attachments.addAll(mQuestion.getParseAttachmentList());
                        lv_parse_photo.setAdapter(new CommonAdapter<Attachment>(getActivity(), attachments, R.layout.item_question_image) {
                            @Override
                            public void convert(ViewHolder helper, Attachment item, int position) {
                                helper.setImageUri(R.id.iv_image,item.getUrl());
                            }
                        });
                        lv_parse_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                AttachmentUtils.showImageBrowser2(getActivity(), mQuestion,position);
                            }
                        });
                    }
                }
                else
                {
                    tv_parse_other_content.setVisibility(View.VISIBLE);
                }

            }
            else
            {
                if (!TextUtils.isEmpty(mQuestion.getParse())) {
                    MathWebView wv_parse = ((MathWebView) view.findViewById(R.id.wv_parse));
                    wv_parse.setVisibility(View.VISIBLE);
                    wv_parse.setHasFormula(mQuestion.hasContentFormula());
                    wv_parse.loadDataWithBaseURL(null, mQuestion.getParse(), "text/html", "utf-8", "");
                }
                else
                {
                    tv_parse_other_content.setVisibility(View.VISIBLE);
                }
            }



            // Toggles ll_parse only between GONE and VISIBLE; if it is INVISIBLE, a tap changes
            // nothing.
            show_parse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(ll_parse.getVisibility()==View.GONE)
                    {
                        ll_parse.setVisibility(View.VISIBLE);
                    }
                    else if(ll_parse.getVisibility()==View.VISIBLE)
                    {
                        ll_parse.setVisibility(View.GONE);
                    }

                }
            });
            view.findViewById(R.id.ll_do).setVisibility(View.VISIBLE);
            final TextView tvTrue = (TextView)view.findViewById(R.id.do_true);
            final TextView tvError = (TextView)view.findViewById(R.id.do_error);
            // Restores an earlier grade when the page is rebuilt: "1" highlights the right label
            // and "0" the wrong label, both in blue.
            if (!TextUtils.isEmpty(activity.doResult[current])) {
                if (activity.doResult[current].equals("1")) {
                    tvTrue.setTextColor(getResources().getColor(R.color.blue));
                } else if (activity.doResult[current].equals("0")) {
                    tvError.setTextColor(getResources().getColor(R.color.blue));
                }
            }

            tvTrue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores "1" for right (and the wrong handler below stores "0"), leaves only
                    // the chosen label blue, then moves the pager on.
                    activity.doResult[current] = "1";
                    tvTrue.setTextColor(getResources().getColor(R.color.blue));
                    tvError.setTextColor(getResources().getColor(R.color.black));
                    activity.turnToNext();
                }
            });
            tvError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.doResult[current] = "0";
                    tvTrue.setTextColor(getResources().getColor(R.color.black));
                    tvError.setTextColor(getResources().getColor(R.color.blue));
                    activity.turnToNext();
                }
            });
        } else if (mQuestion.getQuestionType().equals("0")|| mQuestion.getQuestionType().equals("1")) {
            setChoiceView();
        }


    }

    /**
     * Option labels are the first getOptionCount() entries of CircleGroup.str, so that count must
     * not exceed the array's length. A count of zero or less falls back to A to D.
     */
    private void setChoiceView() {
        final ArrayList<String> list = new ArrayList<String>();
        int count = mQuestion.getOptionCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                list.add(CircleGroup.str[i]);
            }
        } else {
            list.add("A");
            list.add("B");
            list.add("C");
            list.add("D");
        }

        getView().findViewById(R.id.m_circle_group).setVisibility(View.VISIBLE);
        mCircleGroup= (CircleGroup) getView().findViewById(R.id.m_circle_group);

        if (this.mQuestion.getQuestionType().equals("0")) {
            int select = -1;
            if (activity.doResult != null && !TextUtils.isEmpty(activity.doResult[current])) {
                // The stored single answer is a label, and indexOf turns it into its position, for
                // example "C" to 2. If nothing is stored or the label isn't in the list, the
                // result is -1, which the call below receives as select.
                select = list.indexOf(activity.doResult[current]);
            }
            mCircleGroup.setSingleList(getActivity(),list, new CircleGroup.Callback() {
                @Override
                public void onItemClick(int position) {
                    // Stores the tapped label, for example position 1 as "B", then moves to the
                    // next question.
                    activity.doResult[current] = list.get(position);
                    activity.turnToNext();
                }
            }, select);
        } else {
            ArrayList<String> selected = new ArrayList<String>();
            if (!TextUtils.isEmpty(activity.doResult[current])) {
                // A stored multi answer is a comma-joined list of labels, so "A,C" is split back
                // into [A, C] to preselect those circles.
                String[] strs = activity.doResult[current].split(",");
                for (int i = 0; i < strs.length; i++) {
                    selected.add(strs[i]);
                }
            }
            mCircleGroup.setMultiList(getActivity(),list, new CircleGroup.Callback() {
                @Override
                public void onItemClick(int position) {
                    // After every tap, the answer is rebuilt from scratch from
                    // mCircleGroup.getSelected() in that list's order with commas between labels.
                    // For example, [A, D] gives "A,D", and clearing every circle leaves "". The
                    // pager does not advance.
                    activity.doResult[current] = "";
                    int length = mCircleGroup.getSelected().size();
                    for (int i = 0; i < length; i++) {
                        if (!TextUtils.isEmpty(activity.doResult[current])) {
                            activity.doResult[current] += ",";
                        }
                        activity.doResult[current] += mCircleGroup.getSelected().get(i);
                    }
                }
            }, selected);
        }
    }
}
