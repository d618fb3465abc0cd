/*
 * Shows a student's class details. On create it starts ShareSDK (stopped in onDestroy), binds the
 * views and loads the class by the "classId" extra, filling in name, code, teacher and head count
 * and keeping the teacher id. Taps open a chat with the teacher or the class student list. Another
 * tap confirms and quits the class, then returns to MainActivity's homework tab. The invite button
 * fetches share entries and shows an invite dialog. getInfo sets classId, which quitting, the
 * student list and sharing all read.
 */
package com.obvara.kechengbiao.yimilan.homework.activity.student;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import cn.sharesdk.framework.ShareSDK;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.desktop.MainActivity;
import com.obvara.kechengbiao.yimilan.entity.ClassInfo;
import com.obvara.kechengbiao.yimilan.entity.ClassInfoResult;
import com.obvara.kechengbiao.yimilan.entity.ShareInfo;
import com.obvara.kechengbiao.yimilan.entity.ShareResult;
import com.obvara.kechengbiao.yimilan.entity.StringResult;
import com.obvara.kechengbiao.yimilan.homework.task.QuitClassTask;
import com.obvara.kechengbiao.yimilan.homework.task.student.HomeworkTask;
import com.obvara.kechengbiao.yimilan.message.activity.ChatActivity;
import com.obvara.kechengbiao.yimilan.start.activity.teacher.StudentListActivity;
import com.obvara.kechengbiao.yimilan.start.task.ShareTask;
import com.obvara.kechengbiao.yimilan.widgets.AFinalDialog;
import com.obvara.kechengbiao.yimilan.widgets.ShareDialog;

import java.util.ArrayList;

/**
 * 班级详情页面
 */
public class ClassInforActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Assigned to TagName in onBeforeCreate.
	 */
	private static final String TAG = "班级详情页";
	private Button exit_class;

	TextView tvClassName;
	TextView tvClassNumber;
	TextView tvTeacherName;
	TextView tvPeopleNumber;
	private LinearLayout classStudentNumbers;
	String className;
	String classId;

	/**
	 * Stays 0 until setData runs, so a chat or student-list tap made before loading finishes sends
	 * 0.
	 */
	private long teacherId;

	/**
	 * Reused across invites; it is cleared before each refill.
	 */
	private ArrayList<ShareInfo> shareInfoArrayList = new ArrayList<ShareInfo>();

	@Override
	public void onBeforeCreate(Bundle savedInstanceState) {
		super.onBeforeCreate(savedInstanceState);
		setContentView(R.layout.activity_class_info);
		TagName = TAG;
	}

	@Override
	public void onEndCreate(Bundle savedInstanceState) {
		super.onEndCreate(savedInstanceState);
		// Shown before init and getInfo; getInfo's continuation dismisses it whatever the result.
		loadingDialog.show();
		ShareSDK.initSDK(this);
		init();
		getInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
	}

	/**
	 * 从服务器加载班级信息
	 */
	private void getInfo() {
		// A missing extra gives "0". The id is kept as a string for the class and quit tasks, and
		// getShareInfo parses it back with Long.parseLong.
		classId = String.valueOf(getIntent().getLongExtra("classId", 0));
		className = getIntent().getStringExtra("className");
		HomeworkTask task = new HomeworkTask();
		task.getClassForHomework(classId).continueWith(
				new Continuation<ClassInfoResult, Object>() {

					@Override
					public Object then(Task<ClassInfoResult> task)
							throws Exception {
						ClassInfoResult result = task.getResult();
						// Only code 1 with non-null data fills the views; otherwise they stay as
						// the layout left them.
						if (result != null && result.code == 1) {
							ClassInfo info = result.getData();
							if (info != null) {
								setData(info);
							}
						}
						loadingDialog.dismiss();
						return null;
					}
				}, Task.UI_THREAD_EXECUTOR);
	}

	/**
	 * 将获的班级信息显示到界面
	 */
	private void setData(ClassInfo info) {
		// The fields are made visible only once data has arrived.
		tvClassName.setVisibility(View.VISIBLE);
		tvClassNumber.setVisibility(View.VISIBLE);
		tvTeacherName.setVisibility(View.VISIBLE);
		tvPeopleNumber.setVisibility(View.VISIBLE);
		tvClassName.setText(info.getName());
		tvClassNumber.setText(info.getCode());
		tvTeacherName.setText(info.getTeacherName());
		// For example, a count of 35 shows as "35人".
		tvPeopleNumber.setText(info.getStudentCount() + "人");
		teacherId = info.getTeacherId();
	}

	/**
	 * 初始化
	 */
	private void init() {
		setTitle("班级详情");
		showPreImage();
		setPreImageClick(this);
		setNextButtonText("邀请");
		setNextButtonClick(this);
		tvClassName = (TextView) findViewById(R.id.tv_class_name);
		tvClassNumber = (TextView) findViewById(R.id.tv_class_number);
		tvTeacherName = (TextView) findViewById(R.id.tv_class_teacher);
		tvTeacherName.setOnClickListener(this);
		tvPeopleNumber = (TextView) findViewById(R.id.tv_class_people_number);
		classStudentNumbers = (LinearLayout) findViewById(R.id.ll_to_class_student_list);
		classStudentNumbers.setOnClickListener(this);

		exit_class = (Button) findViewById(R.id.btn_quit);
		exit_class.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.iv_title_bar_left) {
			finish();

		} else if (i == R.id.tv_class_teacher) {
			Intent intent = new Intent(this, ChatActivity.class);
			// The teacher id is sent as a string under "userId".
			intent.putExtra("userId", teacherId + "");
			startActivity(intent);
		}
		else if (i == R.id.ll_to_class_student_list) {
			Intent intent = new Intent(this, StudentListActivity.class);
			// Passes classId under the key "classNo".
			intent.putExtra("classNo", classId);
			// Uses the displayed class name rather than the className extra.
			intent.putExtra("className", tvClassName.getText().toString());
			intent.putExtra("teacherId", teacherId);
			intent.putExtra("isStudent", true);
			startActivity(intent);
		} else if (i == R.id.btn_quit) {
			ShowAfinalDialog();
		} else if (i == R.id.tv_title_bar_right) {
			getShareInfo();

		}
	}

	/**
	 * 显示退出对话框
	 */

	private void ShowAfinalDialog() {
		final AFinalDialog dialog = new AFinalDialog(this);
		dialog.SetOnNegativeButtonClickListener(new AFinalDialog.OnNegativeButtonListener() {
			public void OnClickCancel() {
				dialog.dismiss();
			}
		});
		dialog.SetOnPositiveButtonClickListener(new AFinalDialog.OnPositiveButtonListener() {
			public void onClickOK() {
				sendData();
			}
		});
		dialog.SetTitle("提示");
		dialog.SetContent("确定要退出当前班级么?");
		dialog.SetSure("我确定");
		dialog.SetCancel("再想想");
		dialog.Show(dialog);
	}

	/**
	 * 点击退出班级后，将退出班级的提示数据推送到服务器，并跳转到作业港界面
	 */
	private void sendData() {
		loadingDialog.show();
		QuitClassTask quitClassTask = new QuitClassTask();
		// The quitting student is identified by App.getUserId_2().
		quitClassTask.quitClass4Student(classId, App.getUserId_2())
				.continueWith(new Continuation<StringResult, Object>() {

					@Override
					public Object then(Task<StringResult> task)
							throws Exception {
						loadingDialog.dismiss();
						// A null result closes the dialog and does nothing else.
						if (task.getResult() == null) {
							return null;
						}
						if (task.getResult().code != 1) {
							ToastUtil.show(ClassInforActivity.this, task
									.getResult().msg);
						} else {
							// 退出班级成功
							Intent intent = new Intent(
									ClassInforActivity.this, MainActivity.class);
							// tabId tells MainActivity which tab to open.
							intent.putExtra("tabId", R.id.rl_homework);
							startActivity(intent);
							finish();
						}
						return null;
					}
				}, Task.UI_THREAD_EXECUTOR);
	}

	// 构造邀请的内容

	private void ShowShareDialogLeft() {
		final ShareDialog dialog = new ShareDialog(this);
		dialog.setShareInfoList(shareInfoArrayList);

		dialog.SetOnPositiveButtonClickListener(new ShareDialog.OnPositiveButtonListener() {
			// The only button is labelled "取消", and its listener does nothing extra.
			public void onClickOK() {
			}
		});
		dialog.SetTitle("邀请学生");
		dialog.SetContent("发送班级号给同学，邀请Ta们加入");
		dialog.SetSure("取消");
		dialog.SetCenter(true);
		dialog.Show(dialog);

	}

	public void getShareInfo() {
		ShareTask shareTask = new ShareTask();
		shareTask.GetShareResult(Long.parseLong(classId)).continueWith(
				new Continuation<ShareResult, Object>() {

					@Override
					public Object then(Task<ShareResult> task) throws Exception {

						// With code 1 the dialog is shown even when the data is null, after the
						// toast, and it then lists whatever entries remain from an earlier invite.
						// Any other code is ignored silently.
						if (task.getResult() != null && task.getResult().code == 1) {
							if (task.getResult().getData() == null) {

								ToastUtil.show(ClassInforActivity.this, "分享的数据为空");
							} else {

								// Clearing first keeps repeated invites from duplicating entries.
								if (shareInfoArrayList.size() > 0) {
									shareInfoArrayList.clear();
								}
								shareInfoArrayList.addAll(task.getResult()
										.getData());

							}
							ShowShareDialogLeft();

						}

						return null;
					}
				}, Task.UI_THREAD_EXECUTOR);

	}
}
