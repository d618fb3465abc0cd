/*
 * Shows one homework's answer card and hands the homework in. checkOut reads the student's saved
 * answers from the local database and draws one circle per question number, marking those already
 * answered. It enables the submit button only when the group's selected count equals the number of
 * circles. Tapping a circle moves the host WorkActivity's pager to that question. Submitting runs
 * HandHomeworkTask; on success it stores the returned answer analyses and timestamp locally, then
 * asks the host to show a report, passing a bonus amount when one comes back.
 */
package com.obvara.kechengbiao.yimilan.homework.fragment.student;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseFragment;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.databases.HomeWorkDao;
import com.obvara.kechengbiao.yimilan.databases.QuestionDao;
import com.obvara.kechengbiao.yimilan.entity.Answer;
import com.obvara.kechengbiao.yimilan.entity.HomeWork;
import com.obvara.kechengbiao.yimilan.entity.QuestionAnswer;
import com.obvara.kechengbiao.yimilan.entity.QuestionAnswerListWithBonus;
import com.obvara.kechengbiao.yimilan.entity.QuestionAnswerResult2;
import com.obvara.kechengbiao.yimilan.homework.activity.student.WorkActivity;
import com.obvara.kechengbiao.yimilan.homework.task.student.HandHomeworkTask;
import com.obvara.kechengbiao.yimilan.homework.task.student.HomeworkTask;
import com.obvara.kechengbiao.yimilan.widgets.CircleGroup;

import java.util.ArrayList;
import java.util.List;

public class AnswerCardFragment extends BaseFragment implements
        View.OnClickListener {

    /**
     * Question numbers as strings, in the order the answers were read; refilled on each successful
     * checkOut.
     */
    ArrayList<String> mDatas = new ArrayList<>();
    CircleGroup group;
    /**
     * Stays null when the host is not a WorkActivity; circle taps, dialog dismissal and submitting
     * then do nothing.
     */
    WorkActivity activity;
    Button btnSubmit;
    long classId;
    long homeworkId;
    String name;
    String studentId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity != null && activity instanceof WorkActivity) {
            this.activity = (WorkActivity) activity;
        }
        // The fragment must be created with a "homework" parcelable argument, which is read here
        // before any view exists.
        HomeWork homework = getArguments().getParcelable("homework");
        homeworkId = homework.getHomeworkId();
        classId = homework.getClassId();
        name = homework.getName();
        // May be empty; checkOut and submit then only show a toast and stop.
        studentId = App.getUserId_2();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_answer_card, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnSubmit = (Button) getView().findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
        ((TextView) getView().findViewById(R.id.work_title)).setText(name);
        group = (CircleGroup) getView().findViewById(R.id.m_circle_group);
        group.once(getActivity());
        // Loads the answers once the circle group and submit button exist, because the load
        // callback writes to both.
        checkOut();
    }

    public void checkOut() {
        if (TextUtils.isEmpty(studentId)) {
            ToastUtil.show(App.getInstance(), R.string.people_lost);
            return;
        }
        // The callback touches views, so it is posted to the UI thread through
        // Task.UI_THREAD_EXECUTOR.
        new HomeworkTask().getAnswersFromDB(studentId, homeworkId).continueWith(new Continuation<List<Answer>, Object>() {
            @Override
            public Object then(Task<List<Answer>> task) throws Exception {
                if (task != null) {
                    List<Answer> answers = task.getResult();
                    if (answers != null && answers.size() != 0) {
                        int size = answers.size();
                        List<String> mSelect = new ArrayList<>();
                        for (Answer answer : answers) {
                            // A status of -1 leaves a question unmarked. For example, answers
                            // numbered 1, 2, 3 with statuses 0, -1, 1 give mDatas [1, 2, 3] and
                            // mSelect [1, 3].
                            if (answer.getHomeworkStatus() != -1) {
                                mSelect.add("" + answer.getNo());
                            }
                        }
                        // Cleared before refilling so repeated calls do not append duplicate
                        // numbers.
                        mDatas.clear();
                        for (int i = 0; i < size; i++) {
                            mDatas.add("" + answers.get(i).getNo());
                        }
                        group.setMultiList(getActivity(), mDatas
                                , new CircleGroup.Callback() {
                                    @Override
                                    public void onItemClick(int position) {
                                        if (activity != null) {
                                            activity.mViewPager.setCurrentItem(position);
                                        }

                                    }
                                }
                        , mSelect);
                    }
                }
                // Runs even when no answers were read; mDatas then keeps its previous contents, so
                // the check compares against the last list drawn.
                if (group.getSelected().size() == mDatas.size()) {
                    btnSubmit.setBackgroundColor(getResources().getColor(R.color.blue));
                    btnSubmit.setClickable(true);
                } else {
                    btnSubmit.setBackgroundColor(getResources().getColor(R.color.gray_button_background));
                    btnSubmit.setClickable(false);

                }
                // Closes the host's loading dialog, whether or not answers were found.
                if (activity != null) {
                    activity.loadingDialog.dismiss();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_title_bar_left) {
            getActivity().finish();
        } else if (v.getId() == R.id.btn_submit) {
            if (TextUtils.isEmpty(studentId)) {
                ToastUtil.show(App.getInstance(), R.string.people_lost);
                return;
            }
            if (activity != null) {
                // Blocks a second submission while the request runs; the last step re-enables it
                // whatever the outcome.
                btnSubmit.setClickable(false);
                activity.loadingDialog.show();
                activity.setTime();
                HandHomeworkTask task = new HandHomeworkTask();
                task.handHomework(activity, activity.loadingDialog, studentId, classId, homeworkId)
                        .continueWith(new Continuation<QuestionAnswerResult2, QuestionAnswerResult2>() {
                            @Override
                            public QuestionAnswerResult2 then(Task<QuestionAnswerResult2> task) throws Exception {
                                QuestionAnswerResult2 result = task.getResult();
                                // A code of 1 marks a successful submission; any other result
                                // skips the local writes.
                                if (result != null && result.code == 1) {
                                    //解析本次提交成功后的返回的答案
                                    QuestionAnswerListWithBonus questionAnswerListWithBonus = result.getData();
                                    if (questionAnswerListWithBonus != null) {
                                        List<QuestionAnswer> mList = questionAnswerListWithBonus.getQuestionlist();
                                        if (mList != null && mList.size() > 0) {
                                            QuestionDao dao = new QuestionDao();
                                            // The homework's timestamp is advanced only when the
                                            // analyses were actually stored, so the two stay
                                            // consistent.
                                            if (dao.addAnswerParse(mList)) {
                                                HomeWorkDao homeWorkDao = new HomeWorkDao();
                                                homeWorkDao.updateTimeStamp(homeworkId, result.timestamp);
                                            }
                                        }
                                    }
                                }

                                return result;
                            }
                        })
                        .continueWith(new Continuation<QuestionAnswerResult2, Object>() {
                            @Override
                            public Object then(Task<QuestionAnswerResult2> task) throws Exception {
                                if (activity != null) {
                                    activity.loadingDialog.dismiss();
                                }
                                btnSubmit.setClickable(true);
                                QuestionAnswerResult2 result = task.getResult();
                                if (result != null && result.code == 1) {
                                    if (activity != null) {
                                        //判断是否有奖励金额
                                        QuestionAnswerListWithBonus questionAnswerListWithBonus = result.getData();
                                        // A blank bonus or exactly "0" leads to the plain report.
                                        if (null != questionAnswerListWithBonus && StringUtils.isNotBlank(questionAnswerListWithBonus.getBonusTotalAmount()) && !questionAnswerListWithBonus.getBonusTotalAmount().equals("0")) {
                                            String bonus = questionAnswerListWithBonus.getBonusTotalAmount();
                                            if (StringUtils.isNotBlank(bonus)) {
                                                // Drops everything from the last dot. For example,
                                                // "12.50" has its dot at index 2 and becomes "12".
                                                // "0.5" becomes "0" and then the empty string, so
                                                // report("") is called.
                                                int last = bonus.lastIndexOf(".");
                                                // A dot at index 0, as in ".5", leaves the string
                                                // unchanged.
                                                if (last > 0) {
                                                    bonus = bonus.substring(0, last);
                                                }
                                                if (bonus.equals("0")) {
                                                    bonus = "";
                                                }
                                            }
                                            activity.report(bonus);
                                        } else {
                                            activity.report();
                                        }
                                    }
                                } else if (result != null) {
                                    // A failed submission with a result shows the server message;
                                    // a null result shows nothing.
                                    Toast.makeText(getActivity(), result.msg, Toast.LENGTH_SHORT).show();
                                }
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
            }
        }
    }
}
