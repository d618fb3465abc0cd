/*
 * Shows one choice question from a student's homework and records the student's pick. After the
 * base class fills in the shared question header, onViewCreated builds the option labels and loads
 * any saved answer through HomeworkTask on the UI thread. setChoiceView then draws the options
 * with that answer preselected. Type "0" gets a single-pick group whose tap saves the letter and
 * moves the activity on. Every other type gets a multi-pick group whose taps toggle letters in
 * mSelects and save the joined string after each tap.
 */
package com.obvara.kechengbiao.yimilan.homework.fragment.student;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.common.bolts.LContinuation;
import com.obvara.kechengbiao.yimilan.entity.Answer;
import com.obvara.kechengbiao.yimilan.homework.task.student.HomeworkTask;
import com.obvara.kechengbiao.yimilan.widgets.CircleGroup;

import java.util.ArrayList;
import java.util.List;

public class WorkOtherChoiceFragment extends WorkOtherFragment {
    /**
     * Option labels in display order. A label's index here is the position CircleGroup passes
     * back, and list.indexOf maps a saved letter back to that index.
     */
    ArrayList<String> list = new ArrayList<>();

    /**
     * Letters picked in a multi-choice question, in the order they were picked; it is only set and
     * read on the multi-choice branch.
     */
    List<String> mSelects;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_work_other_choice, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewCreate();

        // Cleared first so that a recreated view does not append a second set of labels to this
        // field.
        list.clear();
        // With an option count of 3, the labels are the first three entries of CircleGroup.str. A
        // zero or negative count falls back to the four labels A to D.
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

        final HomeworkTask task = new HomeworkTask();
        // The answer is read for this user, homework and question number. The continuation runs on
        // the UI thread because it touches views, and it dismisses the loading dialog whether or
        // not an answer came back.
        task.getAnswer(App.getUserId_2(), mHomework.getHomeworkId(), no).continueWith(new LContinuation<Answer, Object>() {
            @Override
            public Object then2(Task<Answer> task) throws Exception {
                Answer answer = task.getResult();
                if (answer != null) {
                    setChoiceView(answer);
                }
                activity.loadingDialog.dismiss();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void setChoiceView(Answer answer) {
        final CircleGroup mCircleGroup = (CircleGroup) getView().findViewById(R.id.m_circle_group);

        TextView textView = (TextView) getView().findViewById(R.id.question_type);
        // Only "0" selects the single-choice layout. Any other type, including an unknown one, is
        // drawn as multiple choice and overwrites the heading set by the base class.
        if (mQuestion.getQuestionType().equals("0")) {
            textView.setText("【单选题】");
            int select = -1;
            String mSelect = answer.getMyAnswer();
            // select stays -1 when nothing is saved, and also when the saved text is not one of
            // the labels, because indexOf returns -1 then.
            if (!TextUtils.isEmpty(mSelect)) {
                select = list.indexOf(mSelect);
            }
            mCircleGroup.setSingleList(getActivity(), list, new CircleGroup.Callback() {
                @Override
                public void onItemClick(int position) {
                    // 更新本地
                    HomeworkTask task = new HomeworkTask();
                    ContentValues values = new ContentValues();
                    // A single pick replaces the whole answer with one letter and sets status 0.
                    // The save is not awaited before the activity moves on to question no.
                    values.put("myAnswer", list.get(position));
                    values.put("homeworkStatus", 0);
                    task.saveAnswer(values, App.getUserId_2(), mHomework.getHomeworkId(), no);

                    activity.loadingDialog.dismiss();
                    activity.moveToQuestion(no);
                }
            }, select);
        } else {
            textView.setText("【多选题】");
            mSelects = new ArrayList<String>();

            String mSelect = answer.getMyAnswer();
            if (!TextUtils.isEmpty(mSelect)) {
                // Saved answers are comma separated; for example "A,,C" yields A and C, because
                // the empty piece is skipped.
                String[] selects = mSelect.split(",");
                for (int i = 0; i < selects.length; i++) {
                    if (!TextUtils.isEmpty(selects[i])) {
                        mSelects.add(selects[i]);
                    }
                }
            }
            mCircleGroup.setMultiList(getActivity(), list, new CircleGroup.Callback() {
                @Override
                public void onItemClick(int position) {
                    // A tap toggles the letter, so tapping B while A and B are picked leaves only
                    // A.
                    if (mSelects.contains(list.get(position))) {
                        mSelects.remove(list.get(position));
                    } else {
                        mSelects.add(list.get(position));
                    }

                    // 更新本地
                    HomeworkTask task = new HomeworkTask();
                    ContentValues values = new ContentValues();
                    StringBuilder builder = new StringBuilder();
                    // The saved string follows pick order, not label order: picking C and then A
                    // saves "C,A".
                    for (String str : mSelects) {
                        builder.append(str).append(",");
                    }
                    if (builder.length() > 0) {
                        builder.deleteCharAt(builder.length() - 1);
                        values.put("myAnswer", builder.toString());
                        values.put("homeworkStatus", 0);
                    } else {
                        values.put("myAnswer", "");
                        values.put("homeworkStatus", -1);
                    }
                    // checkButton is called only after the save task finishes, so it runs after
                    // the new answer has been written.
                    task.saveAnswer(values, App.getUserId_2(), mHomework.getHomeworkId(), no).continueWith(new Continuation<Integer, Object>() {
                        @Override
                        public Object then(Task<Integer> task) throws Exception {
                            activity.checkButton(mHomework.getHomeworkId(), no);
                            return null;
                        }
                    });
                }
            }, mSelects);
        }
    }
}
