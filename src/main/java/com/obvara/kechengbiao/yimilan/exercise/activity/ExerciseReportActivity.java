/*
 * Shows the result report of one finished exercise and opens the per-question analysis screen from
 * it. onBeforeCreate reads the intent extras, and onEndCreate binds the views, schedules the
 * reward dialog and calls getData. The getData callback runs on the UI thread and fills the
 * summary through showReport and the answer grid through showErrorCard. A grid tap goes through
 * getQuestion, which loads the question list into mQuestions once; toPraise then starts
 * ParseOfExerciseActivity with the report detail, that list and the chosen index. isRunning, kept
 * by onResume and onPause, decides whether the delayed reward dialog may appear.
 */
package com.obvara.kechengbiao.yimilan.exercise.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.adapter.CommonAdapter;
import com.obvara.kechengbiao.yimilan.adapter.ViewHolder;
import com.obvara.kechengbiao.yimilan.common.DateUtils;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.entity.ExerciseReportDetailResult;
import com.obvara.kechengbiao.yimilan.entity.ExerciseReportResultDetail;
import com.obvara.kechengbiao.yimilan.entity.ExerciseReportResultDetail.ResultDetail;
import com.obvara.kechengbiao.yimilan.entity.ExerciseReportResultDetail.TotalInfo;
import com.obvara.kechengbiao.yimilan.entity.Question;
import com.obvara.kechengbiao.yimilan.entity.QuestionResult;
import com.obvara.kechengbiao.yimilan.exercise.task.ExerciseTask;
import com.obvara.kechengbiao.yimilan.widgets.ProgressLayout;
import com.obvara.kechengbiao.yimilan.widgets.RedPacketDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ExerciseReportActivity extends BaseActivity implements View.OnClickListener {
	GridView mGridView;
	ProgressLayout mProgress;
	TextView mProgressText;
	TextView mProgressText2;
	/**
	 * Assigned only when type is not 3. For type 3 it stays null, which is why showReport tests
	 * the same condition before writing to it, and the two checks must stay in step.
	 */
	TextView tv_power_tip;
	TextView tv_power_content;
	TextView tvQuestionCount;
	TextView tvWhenTime;
	TextView tvSubmitTime;

	long exerciseId;
	String name;
	String studentId;
	int type;//从哪进来的

	/**
	 * Filled once by getQuestion and reused for later taps. It stays empty if the fetch fails, so
	 * the next tap fetches again.
	 */
	ArrayList<Question> mQuestions = new ArrayList<>();
	ExerciseReportResultDetail detail;
	RedPacketDialog redPacketDialog;
	String bonus;//奖励的红包

	@Override
	public void onBeforeCreate(Bundle savedInstanceState) {
		super.onBeforeCreate(savedInstanceState);
		setContentView(R.layout.activity_exercise_report);
		Bundle b = getIntent().getExtras();
		// getExtras returns null when the intent carries no extras, and b is used unchecked.
		// exerciseId and type fall back to 0 when absent.
		exerciseId = b.getLong("exerciseId", 0);

		name = b.getString("name");
		studentId = App.getUserId_2();

		type = b.getInt("type", 0);

		bonus = b.getString("bonus");
	}

	@Override
	public void onEndCreate(Bundle savedInstanceState) {
		super.onEndCreate(savedInstanceState);
		loadingDialog.show();
		initView();
		// The reward dialog waits 500 ms. It appears only when a bonus string was passed and the
		// screen is still in the foreground, so a user who leaves within that time never sees it.
		new Handler()
				.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (StringUtils.isNotBlank(bonus)) {
							if (redPacketDialog == null) {
								redPacketDialog = new RedPacketDialog(ExerciseReportActivity.this);
							}
							if (isRunning) {
								redPacketDialog.show("完成练习赚金币", bonus);
							}
						}

					}
				}, 500);

		getData();
	}

	private void getData() {
		ExerciseTask exerciseTask = new ExerciseTask();
		exerciseTask
				.getExerciseReport(studentId, exerciseId)
				.continueWith(new Continuation<ExerciseReportDetailResult, Object>() {
					@Override
					public Object then(Task<ExerciseReportDetailResult> task) throws Exception {
						// Runs on the UI thread because it touches views. Code 1 marks success,
						// and a missing part just leaves its section unfilled.
						if (task != null) {
							ExerciseReportDetailResult result = task.getResult();
							if (result != null && result.code == 1) {
								detail = result.getData();
								if (detail != null) {
									TotalInfo totalInfo = detail.totalInfo;
									if (totalInfo != null) {
										showReport(totalInfo);
									}

									ArrayList<ResultDetail> resultDetail = detail.resultDetail;
									if (resultDetail != null) {
										showErrorCard(resultDetail);
									}
								}
							}
						}
						// Dismissed on every path, failures included, so the spinner does not stay
						// up.
						loadingDialog.dismiss();
						return null;
					}
				}, Task.UI_THREAD_EXECUTOR);
	}

	/**
	 * 显示结果卡
	 *
	 * @param reportResultDetailList
	 */
	private void showErrorCard(ArrayList<ResultDetail> reportResultDetailList) {
		mGridView.setAdapter(new CommonAdapter<ResultDetail>(this, reportResultDetailList, R.layout.item_answer_card_report) {
			@Override
			public void convert(ViewHolder helper, ResultDetail item, final int position) {
				// item.no is the printed number, but the click below passes the grid position,
				// which becomes the page index in the analysis screen. Question types 0 and 1 get
				// the objective icon and any other type gets the subjective one.
				helper.setText(R.id.tv_question_number, String.valueOf(item.no));
				//类型
				if (item.questionType == 0 || item.questionType == 1) {
					//客观题
					helper.setImageResource(R.id.iv_question_type, R.drawable.homework_report_choice_question);
				} else {
					//主观题
					helper.setImageResource(R.id.iv_question_type, R.drawable.homework_report_resolving);
				}
				//正误
				if (item.doQuestionResult == 0) {
					// 0 is wrong, 1 is right, 2 is partly right and -1 is unanswered; any other
					// value sets no result image.
					helper.setImageResource(R.id.iv_answer_result, R.drawable.homework_report_judge_wrong);
				} else if (item.doQuestionResult == 1) {
					helper.setImageResource(R.id.iv_answer_result, R.drawable.homework_report_judge_right);
				} else if (item.doQuestionResult == 2) {
					helper.setImageResource(R.id.iv_answer_result, R.drawable.homework_report_judge_halfright);
				} else if (item.doQuestionResult == -1) {
					helper.setImageResource(R.id.iv_answer_result, R.drawable.homework_report_judge_empty);
				}
				helper.setOnClick(R.id.iv_answer_result, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getQuestion(position);
					}
				});
			}
		});
	}

	/**
	 * 显示报告
	 *
	 * @param report
	 */
	private void showReport(TotalInfo report) {
		// rightRate is a percentage rounded to a whole number, e.g. 66.7 becomes 67 for both the
		// ring and the second label.
		mProgress.setRingProgress(Math.round(report.rightRate));
		mProgressText.setText("");
		// With rightCount 2 and totalCount 3, the label reads a large blue "2" followed by "/3道".
		mProgressText.append(StringUtils.setColorTextAndSize(String.valueOf(report.rightCount), getResources().getColor(R.color.blue), 2.0f));
		mProgressText.append("/" + report.totalCount + "道");
		mProgressText2.setText("");
		mProgressText2.append(StringUtils.setColorTextAndSize(String.valueOf(Math.round(report.rightRate)), getResources().getColor(R.color.orange), 1.5f));
		mProgressText2.append("%正确率");
		tvQuestionCount.setText(report.totalCount + "道题");
		SimpleDateFormat sdf = new SimpleDateFormat("MM.dd HH:mm");
		tvSubmitTime.setText(sdf.format(DateUtils.getString2Date(report.submitTime)));
		// totalUsedTime is a string of seconds, and Integer.valueOf throws on anything that is not
		// a whole number.
		int totalTime = Integer.valueOf(report.totalUsedTime);
		StringBuilder builder = new StringBuilder();
		// 3725 seconds gives 1小时, then 62 % 60 = 2 gives 2分, then 5秒. 45 seconds skips hours and
		// minutes and gives 45秒. Seconds are always appended, so 3600 gives 1小时0秒.
		if (totalTime / 60 / 60 > 0) {
			builder.append(totalTime / 60 / 60).append("小时");
		}
		if ((totalTime / 60) % 60 > 0) {
			builder.append((totalTime / 60) % 60).append("分");
		}
		if (totalTime % 60 >= 0) {
			builder.append(totalTime % 60).append("秒");
		}
		tvWhenTime.setText(builder.toString());
		if (type != 3) {//任务回来的就算了
			tv_power_tip.setText(StringUtils.getString(report.tipTitle));
			tv_power_content.setText(StringUtils.getString(report.tipContent));
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		showPreImage();
		setPreImageClick(this);
		setTitle(name);
		mProgress = (ProgressLayout) findViewById(R.id.m_progress);
		mProgressText = (TextView) findViewById(R.id.m_progress_text);
		mProgressText2 = (TextView) findViewById(R.id.m_progress_text1);
		tvQuestionCount = (TextView) findViewById(R.id.tv_question_answer_count);
		tvWhenTime = (TextView) findViewById(R.id.tv_when_time);
		tvSubmitTime = (TextView) findViewById(R.id.tv_submit_time);
		mGridView = (GridView) findViewById(R.id.m_grid_view);
		View power_info = findViewById(R.id.power_info);
		// For type 3 the whole tip panel is hidden and its two text views are never looked up.
		if (type == 3) {
			power_info.setVisibility(View.GONE);
		} else {
			tv_power_tip = (TextView) findViewById(R.id.tv_power_tip);
			tv_power_content = (TextView) findViewById(R.id.tv_power_content);
		}
	}

	@Override
	public void onClick(View v) {
		// The back arrow and the continue button both return RESULT_OK to the caller; the analysis
		// button opens the first question.
		switch (v.getId()) {
			case R.id.iv_title_bar_left:
				setResult(RESULT_OK);
				finish();
				break;
			case R.id.btn_parsing:
				getQuestion(0);
				break;
			case R.id.btn_continue:
				setResult(RESULT_OK);
				finish();
				break;
		}
	}

	/**
	 * 获取题目，跳转练习详情
	 */
	private void getQuestion(final int position) {
		// Questions are fetched only while the list is empty, and toPraise runs whatever the
		// outcome. A failed fetch therefore opens the analysis screen with an empty list, which
		// shows its empty view.
		if (mQuestions.size() == 0) {
			loadingDialog.show();
			new ExerciseTask().getExerciseResult(exerciseId)
					.continueWith(new Continuation<QuestionResult, Object>() {

						@Override
						public Object then(Task<QuestionResult> task) throws Exception {
							if (task != null) {
								QuestionResult result = task.getResult();
								if (result != null && result.code == 1) {
									if (result.getData() != null && result.getData().size() > 0) {
										mQuestions.addAll(result.getData());
									}
								}
							}
							loadingDialog.dismiss();
							toPraise(position);
							return null;
						}
					}, Task.UI_THREAD_EXECUTOR);
		} else {
			toPraise(position);
		}
	}

	/**
	 * 解析
	 *
	 * @param position
	 */
	private void toPraise(int position) {
		// Reuses the incoming intent, so extras such as name and exerciseId travel along; setClass
		// retargets it to the analysis screen.
		Intent intent = getIntent();
		intent.setClass(this, ParseOfExerciseActivity.class);
		intent.putExtra("ResultDetail", detail);
		intent.putExtra("position", position);
		intent.putParcelableArrayListExtra("questions", mQuestions);
		startActivity(intent);
	}

	/**
	 * True only between onResume and onPause; read by the delayed reward dialog.
	 */
	boolean isRunning;//是否在前台

	@Override
	public void onResume() {
		super.onResume();
		isRunning = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		isRunning = false;
	}
}
