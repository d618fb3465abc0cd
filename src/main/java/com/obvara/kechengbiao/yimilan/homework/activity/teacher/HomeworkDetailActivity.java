/*
 * Shows a teacher's report for one homework passed in the "homework" intent extra: per-question
 * statistics split into objective and subjective grids, the submitted and total student counts,
 * and the deadline. Each onStart reloads everything. A question fetch runs first, then the
 * statistics and student-list requests start together, and each reports back through a bolts
 * continuation on the UI thread. Title-bar and row clicks share the homework, remind students who
 * have not submitted, change the deadline, send the homework to other classes, or delete it. The
 * flag needParent records that something changed, so leaving through back opens MainActivity
 * first.
 */
package com.obvara.kechengbiao.yimilan.homework.activity.teacher;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import cn.sharesdk.framework.ShareSDK;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.common.DateUtils;
import com.obvara.kechengbiao.yimilan.common.DensityUtil;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.databases.HomeworkQuestionStatisticsDao;
import com.obvara.kechengbiao.yimilan.databases.TeacherHomeworkDao;
import com.obvara.kechengbiao.yimilan.desktop.MainActivity;
import com.obvara.kechengbiao.yimilan.entity.HomeworkQuestionStatistics;
import com.obvara.kechengbiao.yimilan.entity.HomeworkQuestionStatisticsListResult;
import com.obvara.kechengbiao.yimilan.entity.HomeworkStudentSubmitInfo;
import com.obvara.kechengbiao.yimilan.entity.HomeworkStudentSubmitInfoResult;
import com.obvara.kechengbiao.yimilan.entity.QuestionResult;
import com.obvara.kechengbiao.yimilan.entity.ShareInfo;
import com.obvara.kechengbiao.yimilan.entity.ShareResult;
import com.obvara.kechengbiao.yimilan.entity.StringResult;
import com.obvara.kechengbiao.yimilan.entity.TeacherHomeWork;
import com.obvara.kechengbiao.yimilan.homework.adapter.HomeworkQuestionTotalAdapter;
import com.obvara.kechengbiao.yimilan.homework.task.teacher.HomeworkTask;
import com.obvara.kechengbiao.yimilan.start.task.ShareTask;
import com.obvara.kechengbiao.yimilan.widgets.AFinalDialog;
import com.obvara.kechengbiao.yimilan.widgets.DateTimePickerDialog1;
import com.obvara.kechengbiao.yimilan.widgets.NoScroolGridView;
import com.obvara.kechengbiao.yimilan.widgets.RedPacketDialog;
import com.obvara.kechengbiao.yimilan.widgets.ShareDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 老师的作业报告
 * 
 */
public class HomeworkDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "某次作业报告页";
	NoScroolGridView gv_Objective;
	NoScroolGridView gv_Subjective;
	ImageView iv_title_bar_left, iv_title_bar_next;
	TextView tv_right;
	/**
	 * Holds the full statistics list, from the server or from the local dao. lsObjective and
	 * lsSubjective are split from it and cleared before each refill, so repeated reloads never
	 * duplicate entries.
	 */
	List<HomeworkQuestionStatistics> lsData;
	List<HomeworkQuestionStatistics> lsObjective = new ArrayList<HomeworkQuestionStatistics>();
	List<HomeworkQuestionStatistics> lsSubjective = new ArrayList<HomeworkQuestionStatistics>();

	LinearLayout ll_objective, ll_Subjective;
	RelativeLayout rl_Subjective;
	RelativeLayout rl_objective;

	LinearLayout ll_submitted_information, modify_stop_time,
			publish_other_classes, delete;

	TextView submitted_number, all_student_number, call_to_work,stop_time;
	TeacherHomeWork teacherHomeWork;
	HomeworkQuestionTotalAdapter objectiveAdapter;
	HomeworkQuestionTotalAdapter subjectAdapter;
	RedPacketDialog redPacketDialog;
	/**
	 * submitNum and allStudentNum come from the student list. number is the reminder count, and 0
	 * means it has not yet been seeded from the homework record.
	 */
	int submitNum, number, allStudentNum;
	String dealtime;
	/**
	 * Set true after a reminder, a deadline change, or result code 53 or 83. When it is true, the
	 * back path starts MainActivity before finishing.
	 */
	boolean needParent = false;

	@Override
	public void onBeforeCreate(Bundle arg0) {
		super.onBeforeCreate(arg0);
		TagName = "某次作业报告页";
		// The layout is set here so that onEndCreate can look up views in it.
		setContentView(R.layout.activity_homework_detail);
	}

	@Override
	public void onEndCreate(Bundle arg0) {
		super.onEndCreate(arg0);
		// The homework must arrive as a Serializable extra under "homework". Without it the
		// activity shows a toast and finishes without binding any views.
		teacherHomeWork = (TeacherHomeWork) getIntent().getSerializableExtra(
				"homework");
		if (teacherHomeWork == null){
			ToastUtil.show(this, "未获取到作业信息！");
			this.finish();
		} else {
			((TextView) findViewById(R.id.tv_part_title_name))
					.setText(teacherHomeWork.getName());

			gv_Objective = (NoScroolGridView) findViewById(R.id.gv_objective);

			gv_Subjective = (NoScroolGridView) findViewById(R.id.gv_Subjective);

			iv_title_bar_next = (ImageView) findViewById(R.id.iv_title_bar_next);
			iv_title_bar_next.setVisibility(View.GONE);

			tv_right = (TextView) findViewById(R.id.tv_right);
			tv_right.setVisibility(View.VISIBLE);
			tv_right.setText("分享作业");

			tv_right.setOnClickListener(this);

			iv_title_bar_left = (ImageView) findViewById(R.id.iv_title_bar_left);
			iv_title_bar_left.setOnClickListener(this);

			ll_Subjective = (LinearLayout) findViewById(R.id.ll_Subjective);
			ll_objective = (LinearLayout) findViewById(R.id.ll_objective);
			rl_Subjective = (RelativeLayout) findViewById(R.id.rl_Subjective);
			rl_objective = (RelativeLayout) findViewById(R.id.rl_objective);

			// Both question sections stay hidden until updateUI finds at least one question of
			// that kind.
			ll_Subjective.setVisibility(View.GONE);
			ll_objective.setVisibility(View.GONE);

			rl_Subjective.setVisibility(View.GONE);
			rl_objective.setVisibility(View.GONE);

			ll_submitted_information = (LinearLayout) findViewById(R.id.ll_submitted_information);
			ll_submitted_information.setOnClickListener(this);

			submitted_number = (TextView) findViewById(R.id.submitted_number);
			all_student_number = (TextView) findViewById(R.id.all_student_number);

			modify_stop_time = (LinearLayout) findViewById(R.id.modify_stop_time);

			modify_stop_time.setOnClickListener(this);
			stop_time = (TextView) findViewById(R.id.stop_time);

			publish_other_classes = (LinearLayout) findViewById(R.id.publish_other_classes);
			publish_other_classes.setOnClickListener(this);

			delete = (LinearLayout) findViewById(R.id.delete);
			delete.setOnClickListener(this);

			call_to_work = (TextView) findViewById(R.id.call_to_work);
			call_to_work.setOnClickListener(this);
			showPreImage();

			// The raw deadline is converted by DateUtils.StringToStr for display. If the deadline
			// or the converted text is empty, stop_time keeps its layout text.
			if (!TextUtils.isEmpty(teacherHomeWork.getDeadline())) {
				dealtime = DateUtils.StringToStr(teacherHomeWork.getDeadline());
			}
			if (!TextUtils.isEmpty(dealtime)){
				stop_time.setText(dealtime);
			}
			
			// ShareSDK is initialised once here and stopped in onDestroy.
			ShareSDK.initSDK(this);

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
	}

	@Override
	protected void onStart() {
		// Data is reloaded every time the activity becomes visible, so coming back from
		// SubmittedCaseActivity or HomeworkToOtherClassActivity refreshes the counts and
		// statistics.
		super.onStart();
		initControl();
	}

	private void initControl() {
		// The remind button is hidden and re-enabled before each reload. showCui decides its
		// visibility once the student list arrives.
		call_to_work.setVisibility(View.GONE);
		call_to_work.setClickable(true);
		initData();
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id. MyBackKey also enters here through the left
		// title-bar id.
		if (v.getId() == R.id.iv_title_bar_left) {
			if (needParent) {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
			}
			finish();
		} else if (v.getId() == R.id.tv_right) {
			// 分享
			getShareData();
		} else if (v.getId() == R.id.call_to_work) {
			// 催交作业
			expeditingHomework();
		} else if (v.getId() == R.id.ll_submitted_information) {
			// 提交情况
			Intent intent = new Intent(this, SubmittedCaseActivity.class);
			// SubmittedCaseActivity receives the homework id, class id and class name under these
			// keys.
			intent.putExtra("homeworkId", teacherHomeWork.getId());
			intent.putExtra("classId", teacherHomeWork.getClassId());
			intent.putExtra("className", teacherHomeWork.getClassName());
			startActivity(intent);
		} else if (v.getId() == R.id.modify_stop_time) {
			// 修改截止时间
			showDialog2();
		} else if (v.getId() == R.id.publish_other_classes) {
			// 发给其他班级
			Intent intent = new Intent(this, HomeworkToOtherClassActivity.class);
			intent.putExtra("currentClassId", teacherHomeWork.getClassId());
			intent.putExtra("homeworkid", teacherHomeWork.getId());
			// Uses request code 54, but onActivityResult looks only at resultCode.
			startActivityForResult(intent, 54);
		} else if (v.getId() == R.id.delete) {
			// 删除
			if (null != teacherHomeWork) {
				// Deletion goes through a confirm dialog, and the request starts only from its
				// positive button.
				final AFinalDialog dialog3 = new AFinalDialog(this);
				dialog3
						.SetOnNegativeButtonClickListener(new AFinalDialog.OnNegativeButtonListener() {

							@Override
							public void OnClickCancel() {
								dialog3.dismiss();
							}
						});
				dialog3
						.SetOnPositiveButtonClickListener(new AFinalDialog.OnPositiveButtonListener() {

							@Override
							public void onClickOK() {
								loadingDialog.show();
								new HomeworkTask()
										.delHomework(
												teacherHomeWork.getId(),
												teacherHomeWork.getClassId())
										.continueWith(
												new Continuation<StringResult, Object>() {

													@Override
													public Object then(
															Task<StringResult> arg0)
															throws Exception {
														loadingDialog.dismiss();
														// Only code 1 counts as success, and then
														// MainActivity is started. Any other result,
														// including a null one, shows the failure toast.
														if (null != arg0
																		.getResult()
																&& arg0.getResult().code == 1) {
															Intent intent = new Intent(HomeworkDetailActivity.this, MainActivity.class);
															startActivity(intent);
														} else {
															ToastUtil
																	.show(App
																			.getInstance(),
																			"删除作业失败");
														}
														return null;
													}
												}, Task.UI_THREAD_EXECUTOR);
							}
						});
				dialog3.SetTitle("提示");
				dialog3.SetCancel("取消");
				dialog3.SetContent("请确认是否删除该作业");
				dialog3.Show(dialog3);
			}

		}
	}

	private void getShareData() {
		// Ids are turned into strings by concatenation with "". On code 1 with non-null data, the
		// share list goes to the share dialog; otherwise the server message is toasted.
		loadingDialog.show();
		ShareTask shareTask = new ShareTask();
		// Declared final so the continuation can refill it.
		final ArrayList<ShareInfo> list = new ArrayList<ShareInfo>();
		shareTask.GetShareHomework("" + teacherHomeWork.getClassId(),
				"" + teacherHomeWork.getId()).continueWith(
				new Continuation<ShareResult, Object>() {

					@Override
					public Object then(Task<ShareResult> arg0) throws Exception {
						loadingDialog.dismiss();
						if (arg0.getResult().code == 1
								&& arg0.getResult().getData() != null) {
							list.clear();
							list.addAll(arg0.getResult().getData());
							ShowAfinalDialogLeft(list);
						} else {
							ToastUtil.show(HomeworkDetailActivity.this, arg0
									.getResult().msg);
						}
						return null;
					}
				}, Task.UI_THREAD_EXECUTOR);
	}

	private void ShowAfinalDialogLeft(ArrayList<ShareInfo> list) {
		// The positive listener does nothing, and the positive button's label is set to the cancel
		// text.
		final ShareDialog dialog = new ShareDialog(HomeworkDetailActivity.this);
		dialog.setShareInfoList(list);
		dialog.SetOnPositiveButtonClickListener(new ShareDialog.OnPositiveButtonListener() {

			@Override
			public void onClickOK() {
			}
		});
		dialog.SetTitle("分享作业");
		dialog.SetContent("立即将作业分享给同学们把~");
		dialog.SetSure("取消");
		dialog.SetCenter(true);
		dialog.Show(dialog);
	}

	private void initData() {
		loadingDialog.show();
		// Uses the student-package HomeworkTask to refresh the questions with their resolutions.
		// Codes 1 and 2 both count as success. The statistics and student-list requests start
		// after this one finishes, whatever its outcome.
		com.obvara.kechengbiao.yimilan.homework.task.student.HomeworkTask task = new com.obvara.kechengbiao.yimilan.homework.task.student.HomeworkTask();
		task.getQuestionWithResolvedFromNetTeacher(teacherHomeWork.getId(),
				teacherHomeWork.getClassId()).continueWith(
				new Continuation<QuestionResult, Object>() {

					@Override
					public Object then(Task<QuestionResult> arg0)
							throws Exception {
						loadingDialog.dismiss();
						if (arg0.getResult() == null || (arg0.getResult().code != 1 && arg0.getResult().code != 2)) {
							ToastUtil.show(HomeworkDetailActivity.this,
									"更新题库失败！");
						}
						// Both follow-up requests share one HomeworkTask, and each shows
						// loadingDialog itself.
						HomeworkTask homewrokTask = new HomeworkTask();
						getQuestionTotal(homewrokTask);
						getStudentList(homewrokTask);
						return null;
					}
				}, Task.UI_THREAD_EXECUTOR);
	}

	private void getQuestionTotal(HomeworkTask homewrokTask) {
		loadingDialog.show();
		homewrokTask.getHomeworkQuestionStatistics(teacherHomeWork.getId(),
				teacherHomeWork.getClassId())
				.continueWith(
						new Continuation<HomeworkQuestionStatisticsListResult, Object>() {
							// No executor is given for this step, so it runs on the bolts default
							// executor. It only builds the lists and touches no views. If the
							// server fails, it falls back to the local dao, keyed by the homework
							// id as a string.
							@Override
							public Object then(
									Task<HomeworkQuestionStatisticsListResult> arg0)
									throws Exception {
								if (arg0.getResult() != null
										&& arg0.getResult().code == 1) {
									lsData = arg0.getResult().getData();
								} else {
									HomeworkQuestionStatisticsDao messageDao = new HomeworkQuestionStatisticsDao();
									lsData = messageDao.getList(String
											.valueOf(teacherHomeWork.getId()));
								}

								lsSubjective.clear();
								lsObjective.clear();
								// Question type 2 goes to the subjective list and any other type
								// to the objective list. For example, types 1, 2 and 3 give two
								// objective items and one subjective item.
								for (HomeworkQuestionStatistics item : lsData) {
									if (item.getQuestionType() == 2) {
										lsSubjective.add(item);
									} else {
										lsObjective.add(item);
									}
								}

								return null;
							}
						})
				.continueWith(new Continuation<Object, Object>() {

					@Override
					public Object then(Task<Object> arg0) throws Exception {
						loadingDialog.dismiss();
						// An exception thrown in the previous step arrives here as a fault, and
						// its text is toasted. updateUI still runs with whatever the lists hold.
						if (arg0.isFaulted()) {
							ToastUtil.show(App.getInstance(), arg0.getError()
									.toString());
						}
						updateUI();
						return null;
					}
				}, Task.UI_THREAD_EXECUTOR);
	}

	private void getStudentList(HomeworkTask homewrokTask) {
		loadingDialog.show();
		homewrokTask
				.GetStudentsByHomeworkId(teacherHomeWork.getId(),
						teacherHomeWork.getClassId())
				.continueWith(
						new Continuation<HomeworkStudentSubmitInfoResult, Object>() {

							@Override
							public Object then(
									Task<HomeworkStudentSubmitInfoResult> arg0)
									throws Exception {
								loadingDialog.dismiss();
								// On a failed or missing result, the counts and the remind button
								// keep their earlier state.
								if (arg0 == null || arg0.getResult() == null
										|| arg0.getResult().code != 1) {
									return null;
								}
								final List<HomeworkStudentSubmitInfo> list = arg0
										.getResult().getData();
								final List<HomeworkStudentSubmitInfo> lsSubmitStudent = new ArrayList<HomeworkStudentSubmitInfo>();
								// An empty or null list leaves the counts and the remind button
								// untouched.
								if (list != null && list.size() > 0) {
									for (HomeworkStudentSubmitInfo item : list) {
										if (item.getIsSubmit()) {
											lsSubmitStudent.add(item);
										}
									}
									// For example, 30 students with 25 marked as submitted show
									// "25" and "/30".
									submitNum = lsSubmitStudent.size();
									allStudentNum = list.size();
									submitted_number.setText("" + submitNum);
									all_student_number.setText("/"
											+ allStudentNum);
									showCui();
								}

								return null;
							}
						}, Task.UI_THREAD_EXECUTOR);
	}

	private void showCui() {
		// The remind button is shown only for a published homework with at least one student who
		// has not submitted. When number is 0 it is seeded from getCuitime. If that is also 0, the
		// plain label is used and the next call reads it again. Non-zero counts get a two-size
		// label: the first four characters at 16dp and the rest at 13dp, converted to px by
		// DensityUtil.dip2px.
		if (teacherHomeWork.isPublished() && submitNum < allStudentNum) {
			if(number==0){
				number = teacherHomeWork.getCuitime();
				if (number != 0) {
					SpannableString WordtoSpan = new SpannableString("催交作业（已催"+number+"次)");
					WordtoSpan.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(this,16)), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					WordtoSpan.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(this,13)), 4, WordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					call_to_work.setText(WordtoSpan);
				}else{
					call_to_work.setText("催交作业");
				}
			}else{
				// number was already seeded or incremented, so the label is rebuilt from it
				// without reading the homework record, for example 3 giving "催交作业（已催3次)".
				SpannableString WordtoSpan = new SpannableString("催交作业（已催"+number+"次)");
				WordtoSpan.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(this,16)), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				WordtoSpan.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(this,13)), 4, WordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				call_to_work.setText(WordtoSpan);
			}
			call_to_work.setVisibility(View.VISIBLE);
		} else {
			call_to_work.setVisibility(View.GONE);
		}
	}

	private void updateUI() {
		// A new adapter is built on each load from the partition lists, with 0 for the objective
		// grid and 1 for the subjective grid.
		if (lsObjective.size() > 0) {
			ll_objective.setVisibility(View.VISIBLE);
			rl_objective.setVisibility(View.VISIBLE);
			objectiveAdapter = new HomeworkQuestionTotalAdapter(this,
					lsObjective, 0);
			gv_Objective.setAdapter(objectiveAdapter);
		}

		if (lsSubjective.size() > 0) {
			ll_Subjective.setVisibility(View.VISIBLE);
			rl_Subjective.setVisibility(View.VISIBLE);
			subjectAdapter = new HomeworkQuestionTotalAdapter(this,
					lsSubjective, 1);
			gv_Subjective.setAdapter(subjectAdapter);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result codes 53 and 83 both mark that the parent must be reopened. 83 also carries an
		// optional "bonus" extra.
		if (resultCode == 53) {
			needParent = true;
		} else if (resultCode == 83) {
			needParent = true;
			// The bonus dialog is posted 500 ms later through a view. isRunning is checked when
			// the runnable runs, so the dialog shows only if the activity is resumed at that
			// moment. The dialog is created once and reused.
			publish_other_classes.postDelayed(new Runnable() {
				@Override
				public void run() {
					String bonus = data.getStringExtra("bonus");
					if (StringUtils.isNotBlank(bonus)) {
						if (redPacketDialog == null) {
							redPacketDialog = new RedPacketDialog(
									HomeworkDetailActivity.this);
						}
						if (isRunning) {
							redPacketDialog.show("布置作业赚金币", bonus);
						}
					}
				}
			}, 500);
		}
	}

	/**
	 * After confirmation, the button is made unclickable so repeat taps can't send more requests
	 * until the callback runs. On code 1, number is incremented, stored through saveNumber, and
	 * the label is redrawn. Any other non-null result shows the server message. The button is made
	 * clickable again in every case once the callback runs.
	 */
	public void expeditingHomework() {
		final AFinalDialog dialog1 = new AFinalDialog(this);
		dialog1
				.SetOnNegativeButtonClickListener(new AFinalDialog.OnNegativeButtonListener() {

					@Override
					public void OnClickCancel() {
						dialog1.dismiss();
					}
				});
		dialog1
				.SetOnPositiveButtonClickListener(new AFinalDialog.OnPositiveButtonListener() {

					@Override
					public void onClickOK() {
						call_to_work.setClickable(false);
						loadingDialog.show();
						HomeworkTask homewrokTask = new HomeworkTask();
						homewrokTask
								.expeditingHomework(
										teacherHomeWork.getClassId(),
										teacherHomeWork.getId())
								.continueWith(
										new Continuation<ResultUtils, Object>() {

											@Override
											public Object then(
													Task<ResultUtils> arg0)
													throws Exception {
												loadingDialog.dismiss();
												if (arg0 != null
														&& arg0.getResult() != null
														&& arg0.getResult().code == 1) {
													ToastUtil
															.show(
																	HomeworkDetailActivity.this,
																	"催交作业完成！");
													// For example, a count of 2 becomes 3, and showCui
													// then draws the label with 3.
													number++;
													needParent = true;
													saveNumber();
													showCui();
												} else if (arg0 != null
														&& arg0.getResult() != null) {
													ToastUtil
															.show(
																	HomeworkDetailActivity.this,
																	arg0.getResult().msg);
												}

												call_to_work
														.setClickable(true);
												return null;
											}
										}, Task.UI_THREAD_EXECUTOR);
					}
				});
		dialog1.SetTitle("提示");
		dialog1.SetCancel("取消");
		dialog1.SetContent("确认提醒未交作业的同学？");
		dialog1.Show(dialog1);
	}

	private void saveNumber(){
		// Stores the local reminder count against this homework id so that later screens can read
		// it.
		new TeacherHomeworkDao().setNumber(teacherHomeWork.getId(), number);
	}
	
	/**
	 * Created lazily on first use and then reused, so its starting date is the time of the first
	 * opening.
	 */
	DateTimePickerDialog1 dialog2;

	public void showDialog2() {

		if (dialog2 == null) {
			dialog2 = new DateTimePickerDialog1(this, DateUtils.getCurrentDate());
			dialog2.setOnDateTimeSetListener(new DateTimePickerDialog1.OnDateTimeSetListener() {
				
				@Override
				public void OnDateTimeSet(AlertDialog dialog, long date, double hours) {
					// The picked time is formatted, parsed back and compared with now. An earlier
					// time is rejected with a toast and no request is sent.
					String dataString = DateUtils.Date2String2(date,
							"yyyy-MM-dd HH:mm:ss");
					if (DateUtils.getString2Date(dataString).before(
							DateUtils.getCurrentDate())) {
						ToastUtil.show(HomeworkDetailActivity.this, "截至时间不能在当前时间之前");
					} else {
						loadingDialog.show();
						final HomeworkTask homeworkTask = new HomeworkTask();
						homeworkTask
								.updateHomeworkDeadline(
										teacherHomeWork.getClassId(),
										teacherHomeWork.getId(),
										DateUtils.Date2String2(
												date,
												"yyyy-MM-dd HH:mm:ss"))
								.continueWith(
										new Continuation<ResultUtils, Object>() {

											@Override
											public Object then(
													Task<ResultUtils> arg0)
													throws Exception {
												loadingDialog.dismiss();
												if (arg0 != null
														&& arg0.getResult() != null
														&& arg0.getResult().code == 1) {
													needParent = true;
													ToastUtil
															.show(
																	HomeworkDetailActivity.this,
																	"作业截至时间修改完成！");
													// On code 1, the display is refreshed from the same
													// formatted string that was sent. Other results
													// leave the shown deadline unchanged.
													dealtime = DateUtils
															.StringToStr(dataString);
													if (!TextUtils
															.isEmpty(dealtime)) {
														stop_time
																.setText(dealtime);
													}
												}
												return null;
											}

										}, Task.UI_THREAD_EXECUTOR);

					}

				}
			});
		}
		
		dialog2.show();

	}
	
	@Override
	public void MyBackKey() {
		// The hardware back key takes the same path as the left title-bar button, including the
		// needParent check.
		onClick(findViewById(R.id.iv_title_bar_left));
	}

	/**
	 * True between onResume and onPause. Delayed work checks it so dialogs are not shown while the
	 * activity is in the background.
	 */
	boolean isRunning;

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
