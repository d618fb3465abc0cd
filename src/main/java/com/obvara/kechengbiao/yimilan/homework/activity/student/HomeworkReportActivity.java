/*
 * Shows one student's report for one homework. The homework comes from the launching intent in
 * onBeforeCreate, and its ids become the request keys. onEndCreate binds the views first and then
 * calls getData, because the task callbacks write straight into those views. getData runs two
 * HomeworkTask requests side by side: one for the summary report and one for the per-question
 * answers. Each result is rendered on the UI thread, and the loading dialog closes once both
 * requests finish. Buttons and grid cells open the parsing or ranking screens and pass along every
 * extra this screen was launched with.
 */
package com.obvara.kechengbiao.yimilan.homework.activity.student;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.adapter.CommonAdapter;
import com.obvara.kechengbiao.yimilan.adapter.ViewHolder;
import com.obvara.kechengbiao.yimilan.common.DateUtils;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.common.bolts.LContinuation;
import com.obvara.kechengbiao.yimilan.entity.Answer;
import com.obvara.kechengbiao.yimilan.entity.HomeWork;
import com.obvara.kechengbiao.yimilan.entity.HomeworkReport;
import com.obvara.kechengbiao.yimilan.homework.task.student.HomeworkTask;
import com.obvara.kechengbiao.yimilan.widgets.ProgressLayout;
import com.obvara.kechengbiao.yimilan.widgets.RedPacketDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class HomeworkReportActivity extends BaseActivity implements
        View.OnClickListener {
    private static final String TAG = "某同学作业报告页";
    ProgressLayout mProgress;
    /**
     * Both ids are read from the HomeWork parcelable and are passed to both report requests.
     */
    long classId, homeworkId;
    String studentId, name, bonus;
    TextView mProgressText, mProgressText2, tvRanking, tvQuestionCount;
    GridView mGridView;
    TextView tvAllResolved, tvAccuracy, tvSubmitTime, tvWhenTime;
    /**
     * The grid adapter is built over this same list. Results are appended to it and never cleared
     * in this class.
     */
    ArrayList<Answer> mAnswers = new ArrayList<>();
    RedPacketDialog redPacketDialog;
    /**
     * True only between onResume and onPause. The delayed reward dialog checks it so the dialog is
     * not shown while the screen is in the background.
     */
    boolean isRunning;

    @Override
    public void onBeforeCreate(Bundle arg0) {
        super.onBeforeCreate(arg0);
        TagName = TAG;

        setContentView(R.layout.activity_report_homework);

        // Without a homework extra the activity finishes at once, and the ids and studentId keep
        // their defaults.
        HomeWork homework = getIntent().getParcelableExtra("homework");
        if (null == homework) {
            finish();
            return;
        }
        homeworkId = homework.getHomeworkId();
        classId = homework.getClassId();
        name = homework.getName();
        bonus = getIntent().getStringExtra("bonus");
        // When App.AppType is 3, the report is for the signed-in user. Otherwise the student id
        // must come from the "studentId" extra. The same AppType check in initView decides whether
        // the bottom buttons are shown.
        if (App.AppType == 3) {
            studentId = App.getUserId_2();
        } else {
            studentId = getIntent().getStringExtra("studentId");
        }
    }


    @Override
    public void onEndCreate(Bundle arg0) {
        super.onEndCreate(arg0);
        initView();
        if (StringUtils.isNotBlank(bonus)) {
            // The reward dialog runs 500 ms after creation and is created lazily on first use. If
            // the screen is paused at that moment, the dialog is skipped and nothing retries it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (redPacketDialog == null){
                                    redPacketDialog = new RedPacketDialog(HomeworkReportActivity.this);
                    }
                    if (isRunning){
                        redPacketDialog.show("完成作业赚金币", bonus);
                    }
                }
            }, 500);
        }
        // This must come after initView, since the report callbacks use the view fields that
        // initView assigns.
        getData();
    }

    private void getData() {
        // With no student id, a toast is shown and nothing loads. The loading dialog is never
        // opened, so no dismiss is needed.
        if (TextUtils.isEmpty(studentId)) {
            ToastUtil.show(App.getInstance(), R.string.people_lost);
            return;
        }
        loadingDialog.show();
        // Starting from an already completed task lets both requests start inside then2.
        // Task.whenAll completes only after both child tasks have completed.
        Task.forResult(null).continueWithTask(new LContinuation<Object, Task<Void>>() {
            @Override
            public Task<Void> then2(Task<Object> task) throws Exception {
                ArrayList<Task<Void>> tasks = new ArrayList<>();
                tasks.add(showReport());
                tasks.add(showQuestionAnswer());
                return Task.whenAll(tasks);
            }
        }).continueWith(new LContinuation<Void, Void>() {
            @Override
            public Void then2(Task<Void> task) throws Exception {
                // continueWith runs whether whenAll succeeded or failed, so the loading dialog is
                // dismissed in both cases.
                loadingDialog.dismiss();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private Task showReport() {
        HomeworkTask task = new HomeworkTask();

        return task.getHomeworkReport(classId, homeworkId, studentId)
                .continueWith(new LContinuation<HomeworkReport, Void>() {
                    @Override
                    public Void then2(Task<HomeworkReport> task) throws Exception {
                        // A null report leaves the summary views as the layout defines them. Each
                        // request fills its own views, so one can succeed while the other fails.
                        HomeworkReport report = task.getResult();
                        if (null != report) {
                            showReport(report);
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    private Task showQuestionAnswer() {
        HomeworkTask task = new HomeworkTask();
        return task.getStudentDoQuestionResult(studentId, classId, homeworkId)
                .continueWith(new LContinuation<ArrayList<Answer>, Void>() {
                    @Override
                    public Void then2(Task<ArrayList<Answer>> task) throws Exception {
                        // An empty or null answer list leaves the grid without an adapter.
                        if (task != null && task.getResult() != null && task.getResult().size() > 0) {
                            // The answers are appended, not replaced, so a second call would show
                            // every question twice.
                            mAnswers.addAll(task.getResult());
                            showGrid();
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    private void showGrid() {
        mGridView.setAdapter(new CommonAdapter<Answer>(this, mAnswers, R.layout.item_answer_card_report) {
            @Override
            public void convert(ViewHolder helper, Answer item, final int position) {
                helper.setText(R.id.tv_question_number, String.valueOf(item.getNo()));

                // Question types "0" and "1" get the choice icon, and every other type gets the
                // resolving icon.
                if (item.getQuestionType().equals("0") || item.getQuestionType().equals("1")) {
                    helper.setImageResource(R.id.iv_question_type, R.drawable.homework_report_choice_question);
                } else {
                    helper.setImageResource(R.id.iv_question_type, R.drawable.homework_report_resolving);
                }
                //0-错，1-对,2-半对，-1未做
                if (item.getDoQuestionResult() == 0) {
                    helper.setImageResource(R.id.iv_answer_result, R.drawable.homework_report_judge_wrong);
                    helper.setText(R.id.tv_score_number, "0%");
                } else if (item.getDoQuestionResult() == 1) {
                    helper.setImageResource(R.id.iv_answer_result, R.drawable.homework_report_judge_right);
                    helper.setText(R.id.tv_score_number, "100%");
                } else if (item.getDoQuestionResult() == 2) {
                    helper.setImageResource(R.id.iv_answer_result, R.drawable.homework_report_judge_halfright);
                    // Only half-right answers show their own rate, rounded. For example, 66.6
                    // shows as "67%".
                    helper.setText(R.id.tv_score_number, Math.round(item.getRightRate()) + "%");
                } else if (item.getDoQuestionResult() == -1) {
                    helper.setImageResource(R.id.iv_answer_result, R.drawable.homework_report_judge_empty);
                    helper.setText(R.id.tv_score_number, "0%");
                }
                // position is the adapter index, not the question number shown in the cell.
                // QuestionParsingActivity receives it as "current", with "isAll" set to true.
                helper.setOnClick(R.id.iv_answer_result, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(HomeworkReportActivity.this, QuestionParsingActivity.class);
                        intent.putExtras(getIntent());
                        intent.putExtra("isAll", true);
                        intent.putExtra("current", position);
                        startActivity(intent);
                    }
                });
            }
        });
    }

    //显示作业报告
    private void showReport(HomeworkReport report) {
        // The ring and the text below both use the same rounded rate. For example, 83.4 gives 83.
        mProgress.setRingProgress(Math.round(report.getRightRate()));

        mProgressText.setText("");
        // The right count is drawn blue at twice the size, followed by "/total". For example, 8
        // right out of 10 reads as 8/10道.
        mProgressText.append(StringUtils.setColorTextAndSize(report.getRightCount() + "", getResources().getColor(R.color.blue), 2.0F));
        mProgressText.append("/" + report.getTotalCount() + "道");

        mProgressText2.setText("");
        mProgressText2.append(StringUtils.setColorText(Math.round(report.getRightRate()) + "%", getResources().getColor(R.color.orange)));
        mProgressText2.append("正确率");

        tvRanking.setText("" + report.getSubmitOrder());
        tvQuestionCount.setText(report.getTotalCount() + "道题");

        // getSubmitTime is parsed by DateUtils and then shown as month.day hour:minute.
        SimpleDateFormat sdf = new SimpleDateFormat("MM.dd HH:mm");
        tvSubmitTime.setText(sdf.format(DateUtils.getString2Date(report.getSubmitTime())));
        // totalUsedTime is a numeric string read as seconds. Hours and minutes are added only when
        // nonzero, but seconds are always added for non-negative totals. For example, 3725 gives
        // 1小时2分5秒, 125 gives 2分5秒, and 3600 gives 1小时0秒.
        int totalTime = Integer.valueOf(report.getTotalUsedTime());
        StringBuilder builder = new StringBuilder();
        if (totalTime / 60 / 60 > 0) {
            builder.append(totalTime / 60 / 60).append("小时");
        }
        if (totalTime / 60 % 60 > 0) {
            builder.append(totalTime / 60 % 60).append("分");
        }
        if (totalTime % 60 >= 0) {
            builder.append(totalTime % 60).append("秒");
        }

        tvWhenTime.setText(builder.toString());
        // This is the class-wide accuracy, which is separate from the student's own rate shown in
        // the ring.
        tvAccuracy.setText(Math.round(report.getRightRateOfClass()) + "%");
    }

    private void initView() {
        showPreImage();
        setPreImageClick(this);
        setTitle("作业报告");
        mProgress = (ProgressLayout) findViewById(R.id.m_progress);
        mProgressText = (TextView) findViewById(R.id.m_progress_text);
        mProgressText2 = (TextView) findViewById(R.id.m_progress_text1);

        tvRanking = (TextView) findViewById(R.id.tv_ranking);
        tvAllResolved = (TextView) findViewById(R.id.tv_all_resolved);
        tvAccuracy = (TextView) findViewById(R.id.tv_accuracy);
        tvQuestionCount = (TextView) findViewById(R.id.tv_question_answer_count);
        tvWhenTime = (TextView) findViewById(R.id.tv_when_time);
        tvSubmitTime = (TextView) findViewById(R.id.tv_submit_time);

        mGridView = (GridView) findViewById(R.id.m_grid_view);

        // Only when AppType is 3 do the three bottom buttons get this activity as listener.
        // Otherwise the whole bottom bar is hidden, so those branches of onClick cannot be
        // reached.
        if (App.AppType == 3) {
            findViewById(R.id.btn_error_parsing).setOnClickListener(this);
            findViewById(R.id.btn_all_resolved).setOnClickListener(this);
            findViewById(R.id.btn_ranking_list).setOnClickListener(this);
        } else {
            findViewById(R.id.ll_bottom).setVisibility(View.GONE);
        }

    }


    @Override
    public void MyBackKey() {
        // Result code 70 goes back to the caller on every back exit, whether from the key or the
        // title bar.
        setResult(70);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The title bar's left view takes the same path as the back key, so the caller also
            // gets result 70 here.
            case R.id.iv_title_bar_left:
                MyBackKey();
                break;
            case R.id.btn_error_parsing://错题解析
                if (mAnswers != null) {
                    Intent intent = new Intent(this, QuestionParsingActivity.class);
                    // Both parsing buttons copy all launch extras, including the homework and any
                    // studentId. Only "isAll" differs: false here and true for the full parsing
                    // button.
                    intent.putExtras(getIntent());
                    intent.putExtra("isAll", false);
                    startActivity(intent);
                }
                break;
            case R.id.btn_all_resolved://全部解析
                if (mAnswers != null) {
                    Intent intent = new Intent(this, QuestionParsingActivity.class);
                    intent.putExtras(getIntent());
                    intent.putExtra("isAll", true);
                    startActivity(intent);
                }
                break;
            case R.id.btn_ranking_list://班级排行榜
                // The ranking screen gets the same launch extras and nothing else.
                Intent intent1 = new Intent(this, RankingListActivity.class);
                intent1.putExtras(getIntent());
                startActivity(intent1);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setting the flag after super.onResume lets a dialog that is still pending show once the
        // screen is visible again.
        isRunning = true;
    }

    @Override
    public void onPause() {
        super.onPause();
         // This clears the flag so that a reward dialog still waiting for its delay will not show
         // while the screen is paused.
         isRunning = false;
    }
}
