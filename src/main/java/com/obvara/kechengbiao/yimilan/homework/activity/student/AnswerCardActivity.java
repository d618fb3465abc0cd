/*
 * Shows the answer card for one homework. The launching intent's HomeWork parcelable supplies the
 * ids and title, saved answers are read from the local database, and each question number becomes
 * a circle in a CircleGroup, with answers whose status isn't -1 preselected. Tapping a circle
 * returns its position and closes the card. Submitting hands the homework in, stores the returned
 * answer parsings and timestamp locally, then opens HomeworkReportActivity with the original
 * extras and any whole-number bonus.
 */
package com.obvara.kechengbiao.yimilan.homework.activity.student;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.databases.HomeWorkDao;
import com.obvara.kechengbiao.yimilan.databases.QuestionDao;
import com.obvara.kechengbiao.yimilan.entity.Answer;
import com.obvara.kechengbiao.yimilan.entity.HomeWork;
import com.obvara.kechengbiao.yimilan.entity.QuestionAnswer;
import com.obvara.kechengbiao.yimilan.entity.QuestionAnswerListWithBonus;
import com.obvara.kechengbiao.yimilan.entity.QuestionAnswerResult2;
import com.obvara.kechengbiao.yimilan.homework.task.student.HandHomeworkTask;
import com.obvara.kechengbiao.yimilan.homework.task.student.HomeworkTask;
import com.obvara.kechengbiao.yimilan.widgets.CircleGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 答题卡
 */

public class AnswerCardActivity extends BaseActivity implements View.OnClickListener {
	/** 集合 */
	ArrayList<String> mDatas = new ArrayList<String>();
	/**
	 * 作业名称, shown in work_title.
	 */
	String name;
	/** 作业id **/
	long homeworkId;
	/** 班级的id **/
	long classId;
	/** 学生的id **/
	String studentId;
	CircleGroup group;
	/** 区别作业还是错题集的答题卡 */
	boolean isAll;
	Button btnSubmit;
	/** 作业是从哪一个页面用来的标记 */
	int from = 0;

	@Override
	public void onBeforeCreate(Bundle savedInstanceState) {
		super.onBeforeCreate(savedInstanceState);
		setContentView(R.layout.activity_answer_card);
	}

	@Override
	public void onEndCreate(Bundle savedInstanceState) {
		super.onEndCreate(savedInstanceState);
		Intent intent = getIntent();
		HomeWork homework = intent.getParcelableExtra("homework");
		// Without a homework extra there is nothing to load, so the activity closes before any
		// field is set.
		if (homework == null) {
			finish();
		} else {
			homeworkId = homework.getHomeworkId();
			classId = homework.getClassId();
			name = homework.getName();
			from = intent.getIntExtra("from", 0);
			// The default is true, so a missing extra lists every question.
			isAll = intent.getBooleanExtra("isAll", true);
			// With App.AppType 3 the id comes from App.getUserId_2(); otherwise it must arrive as
			// the "studentId" extra, and an empty one makes both loading and submitting stop at a
			// toast.
			if (App.AppType == 3) {
				studentId = App.getUserId_2();
			} else {
				studentId = getIntent().getStringExtra("studentId");
			}
			setTitle("答题卡");
			showPreImage();
			setPreImageClick(this);
			btnSubmit = (Button) findViewById(R.id.btn_submit);
			// With from 77 the button is hidden and gets no listener; from is also the result code
			// handed back when a circle is tapped.
			if (from == 77) {
				btnSubmit.setVisibility(View.GONE);
			} else {
				btnSubmit.setOnClickListener(this);
			}
			((TextView) findViewById(R.id.work_title))
					.setText(name);

			group = (CircleGroup) findViewById(R.id.m_circle_group);
			// 设置数据
			setCard();
		}
	}

	/** 通过cactche查找是否有答案 */
	private void setCard() {
		if (TextUtils.isEmpty(studentId)) {
			ToastUtil.show(App.getInstance(), R.string.people_lost);
		} else {
			loadingDialog.show();
			HomeworkTask task = new HomeworkTask();
			task.getAnswersFromDB(studentId, homeworkId)
					.continueWith(
							new Continuation<List<Answer>, Object>() {

								@Override
								public Object then(
										Task<List<Answer>> answerList)
										throws Exception {
									// Dismissed before any check, so the dialog closes even when
									// no answers come back.
									loadingDialog.dismiss();
									if (null != answerList) {
										List<Answer> answers = answerList
												.getResult();
										if (null != answers
												&& answers.size() != 0) {
											int size = answers.size();
											List<String> mSelect = new ArrayList<String>();
											for (Answer answer : answers) {
												// The preselected set is built from every answer,
												// whatever isAll is.
												if(answer.getHomeworkStatus() != -1){
													mSelect.add(""
															+ answer.getNo());
												}
											}
											for (int i = 0; i < size; i++) {
												// When isAll is false only answers with
												// doQuestionResult 0 or 2 are listed. For example,
												// numbers 1, 2 and 3 with results 1, 0 and 2 give
												// mDatas ["2", "3"].
												if (isAll) {
													mDatas.add(""
															+ answers.get(i)
																	.getNo());
												} else {
													int result = answers.get(i)
															.getDoQuestionResult();
													if (result == 0
															|| result == 2) {
														mDatas.add(""
																+ answers.get(i)
																		.getNo());
													}
												}
											}
											group.setMultiList(
													AnswerCardActivity.this,
													mDatas, new CircleGroup.Callback() {
														@Override
														public void onItemClick(
																int position) {
															// The position reported by CircleGroup goes back as
															// "current", under the from result code.
															Intent intent = new Intent();
															intent.putExtra(
																	"current",
																	position);
															setResult(from,
																	intent);
															finish();

														}
													}, mSelect);

										}
									}
									// Counts are compared, not contents: submit turns blue and
									// clickable only when the selected count equals the listed
									// count.
									if (group.getSelected().size() == mDatas
											.size()) {
										btnSubmit
												.setBackgroundColor(getResources()
														.getColor(
																R.color.blue));
										btnSubmit.setClickable(true);
									} else {
										btnSubmit
												.setBackgroundColor(getResources()
														.getColor(
																R.color.gray_button_background));
										btnSubmit.setClickable(false);
									}
									return null;
								}
							}, Task.UI_THREAD_EXECUTOR);
		}

	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.iv_title_bar_left) {
			finish();
		} else if (id == R.id.btn_submit) {
			if (TextUtils.isEmpty(studentId)) {
				ToastUtil.show(App.getInstance(), R.string.people_lost);
			} else {
				loadingDialog.show();
				HandHomeworkTask handHomeworkTask = new HandHomeworkTask();
				// The loading dialog is passed in as well as shown here, so the hand-in task can
				// use it.
				handHomeworkTask.handHomework(AnswerCardActivity.this,
						loadingDialog, studentId, classId, homeworkId)
						.continueWith(
								new Continuation<QuestionAnswerResult2,QuestionAnswerResult2>() {

									@Override
									public QuestionAnswerResult2 then(
											Task<QuestionAnswerResult2> task)
											throws Exception {
										QuestionAnswerResult2 result2 = task.getResult();
										// Code 1 means success, here and in the next step.
										if(result2 != null && result2.code == 1){
											QuestionAnswerListWithBonus data = result2.getData();
											//学生提交作业成功后，服务器返回提交的题目解析，保存在手机端
											if(data != null){
												List<QuestionAnswer> mList = data.getQuestionlist();
												if(mList != null && mList.size() > 0 ){
													QuestionDao questionDao = new QuestionDao();
													// The timestamp is updated only after the parsings
													// are saved, so a failed save leaves the old
													// timestamp.
													boolean result = questionDao.addAnswerParse(mList);
													if(result){
														HomeWorkDao homeWorkDao = new HomeWorkDao();
														homeWorkDao.updateTimeStamp(homeworkId,result2.timestamp);
													}
												}

											}
										}
										// No executor is given, so this database step isn't moved
										// to the UI thread. The result passes through unchanged
										// for the UI step that follows.
										return result2;
									}
								}

								).continueWith(
										new Continuation<QuestionAnswerResult2, Object>() {

											@Override
											public Object then(
													Task<QuestionAnswerResult2> data)
													throws Exception {
												loadingDialog.dismiss();
												// A null result closes the dialog silently; a failed
												// one shows the server's msg.
												if (data.getResult() == null
														|| data.getResult().code != 1) {
													if (data.getResult() != null) {
														Toast.makeText(
																AnswerCardActivity.this,
																data.getResult().msg,
																Toast.LENGTH_SHORT)
																.show();
													}
												} else {
													Intent intent = new Intent(
															AnswerCardActivity.this,
															HomeworkReportActivity.class);
													// Every extra from the launching intent (homework,
													// from, isAll, studentId) is copied to the report.
													intent.putExtras(getIntent());
													QuestionAnswerListWithBonus questionAnswerListWithBonus = data.getResult().getData();
													if(questionAnswerListWithBonus!=null){
														String bonus =questionAnswerListWithBonus.getBonusTotalAmount();
														if(StringUtils.isNotBlank(bonus)){//有小数点的时候去掉
															// Everything from the last dot is cut off: "12.50"
															// gives "12", and "0.00" gives "0", which is then
															// not passed on. Because index must be above 0, ".5"
															// is kept as it is.
															int index = bonus.lastIndexOf(".");
															if(index > 0){
																bonus = bonus.substring(0,index);
															}
														}
														if(StringUtils.isNotBlank(bonus) && !bonus.equals("0")){
															intent.putExtra("bonus", bonus);
														}
													}

													// The report is started with request code 66.
													startActivityForResult(
															intent,
															66);

												}
												return null;
											}
										}, Task.UI_THREAD_EXECUTOR);
			}
		}
	}
}
