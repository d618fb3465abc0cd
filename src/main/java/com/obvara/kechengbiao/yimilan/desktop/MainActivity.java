package com.obvara.kechengbiao.yimilan.desktop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import cn.sharesdk.framework.ShareSDK;

import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.EMLog;
import com.easemob.util.NetUtils;
import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.common.CssUtils;
import com.obvara.kechengbiao.yimilan.common.DateUtils;
import com.obvara.kechengbiao.yimilan.common.QNTLicenseUtils;
import com.obvara.kechengbiao.yimilan.common.SchoolConfigUtils;
import com.obvara.kechengbiao.yimilan.common.SharedPreferencesUtils;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.common.SystemConfig;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.common.VersionUtils;
import com.obvara.kechengbiao.yimilan.common.bolts.LContinuation;
import com.obvara.kechengbiao.yimilan.databases.DatabaseHelper;
import com.obvara.kechengbiao.yimilan.entity.ClassInfo;
import com.obvara.kechengbiao.yimilan.entity.IsShowShareDialogResult;
import com.obvara.kechengbiao.yimilan.entity.ShareInfo;
import com.obvara.kechengbiao.yimilan.entity.ShareResult;
import com.obvara.kechengbiao.yimilan.entity.VersionInfo;
import com.obvara.kechengbiao.yimilan.entity.VersionInfoResult;
import com.obvara.kechengbiao.yimilan.exercise.fragment.ExerciseFragment;
import com.obvara.kechengbiao.yimilan.handhomework.fragment.HandHomeworkFragment2;
import com.obvara.kechengbiao.yimilan.handhomework.task.HandHomeworkTask;
import com.obvara.kechengbiao.yimilan.homework.fragment.student.ClassListFragment;
import com.obvara.kechengbiao.yimilan.homework.fragment.teacher.HomeWorkListFragment;
import com.obvara.kechengbiao.yimilan.homework.fragment.teacher.MyClassListFragment;
import com.obvara.kechengbiao.yimilan.homework.task.student.HomeworkTask;
import com.obvara.kechengbiao.yimilan.message.applib.controller.HXSDKHelper;
import com.obvara.kechengbiao.yimilan.message.application.ChatApp;
import com.obvara.kechengbiao.yimilan.message.application.ChatHXSDKHelper;
import com.obvara.kechengbiao.yimilan.message.fragment.MessageFragment;
import com.obvara.kechengbiao.yimilan.mine.activity.VersionInformationActivity;
import com.obvara.kechengbiao.yimilan.mine.fragment.teacher.MineFragment;
import com.obvara.kechengbiao.yimilan.mine.task.MineTask;
import com.obvara.kechengbiao.yimilan.service.LoadDateService;
import com.obvara.kechengbiao.yimilan.start.activity.LoginActivity;
import com.obvara.kechengbiao.yimilan.start.activity.student.PerfectDataForStudentActivity;
import com.obvara.kechengbiao.yimilan.start.activity.teacher.SelectSectionActivity;
import com.obvara.kechengbiao.yimilan.start.task.ShareTask;
import com.obvara.kechengbiao.yimilan.task.CommonTask;
import com.obvara.kechengbiao.yimilan.widgets.RedPacketDialog;
import com.obvara.kechengbiao.yimilan.widgets.ShareClassDialog;
import com.obvara.kechengbiao.yimilan.widgets.SystemBarTintManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener,
		EMEventListener {
	private String TAG = MainActivity.class.getSimpleName();

	private boolean Once = true;

	FrameLayout fl_content;

	View bottom_bar, bottom_bar_teacher;

	// 学生
	ImageView iv_homework, iv_message, iv_mine, iv_exercise;
	RelativeLayout rl_homework, rl_Message, rl_mine, rl_exercise;
	TextView tv_homework, tv_message, tv_mine, tv_exercise;
	// 老师
	ImageView iv_homework_th, iv_message_th, iv_mine_th, iv_my_class_th,
			iv_hand_th;
	RelativeLayout rl_homework_th, rl_Message_th, rl_mine_th, rl_my_class_th;
	FrameLayout ll_hand_th;
	TextView tv_homework_th, tv_message_th, tv_mine_th, tv_my_class_th,
			tv_hand_th;

	int colorBlack, colorBlue;

	// fragment
	private Fragment homeworkFragment, mineFragment;
	private HandHomeworkFragment2 handHomeworkFragment;
	private ExerciseFragment exerciseFragment;
	private MyClassListFragment myClassListFragment;
	private MessageFragment messageFragment;

	// other
	private TextView unreadLabel, unreadLabel_th;
	private View msg_num, msg_num_th;

	public boolean isNeedRefreshBadge = false;

	// im
	public boolean isConflict = false;
	private boolean isCurrentAccountRemoved = false;
	private MyConnectionListener connectionListener = null;
	private boolean isConflictDialogShow;
	private boolean isAccountRemovedDialogShow;
	private android.app.AlertDialog.Builder conflictBuilder;
	private android.app.AlertDialog.Builder accountRemovedBuilder;

	/**
	 * setStatus must come before super.onCreate because statusHeight is read later, when fragments
	 * get their "statusHeight" argument and when the floating layer is laid out.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		setStatus();
		super.onCreate(arg0);
		checkPre();
	}

	/**
	 * Order matters here. imCheck may call finish(), but the rest of this method still runs, so
	 * the layout and listeners are set up even when the activity is about to close.
	 */
	@Override
	public void onEndCreate(Bundle saveInstanceState) {
		EventBus.getDefault().register(this);
		imCheck(saveInstanceState);

		hideStatus();
		setContentView(R.layout.activity_desktop_main);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		Resources resource = getResources();
		colorBlack = resource.getColor(R.color.black);
		colorBlue = resource.getColor(R.color.blue);

		initControl();

		initEMChatListener();

		showView();
	}

	// im
	private void imCheck(Bundle saveInstanceState) {
		if (saveInstanceState != null
				&& saveInstanceState.getBoolean("account_removed", false)) {
			ChatApp.getInstance().logout(null);
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}

		else if (saveInstanceState != null
				&& saveInstanceState.getBoolean("isConflict",
						false)) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}

	private void hideStatus() {
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);    //  透明状态栏
		}
	}

	/**
	 * Runs before super.onCreate, so it must not touch views or anything the base class sets up.
	 * The check runs at most once per calendar day, as decided by canGetQNT.
	 */
	private void checkPre() {
		if (canGetQNT()) {
			QNTLicenseUtils.checkPre();
		}
	}

	/**
	 * Returns true when no update date has been stored yet, or when the stored date is strictly
	 * before today. Both dates are cut to "yyyy-MM-dd", so the time of day is ignored. For
	 * example, a stored "2020-01-01" checked on 2020-01-02 gives true, and checked again later on
	 * 2020-01-02 it gives false. A stored value that fails to parse returns false, so that error
	 * blocks the check rather than allowing it.
	 */
	private boolean canGetQNT() {
		boolean canGet = true;
		String lastUpdateTime = SharedPreferencesUtils.getStringPreference(
				App.getInstance(), "qnt_update_time_");
		if (!TextUtils.isEmpty(lastUpdateTime)) {
			try {
				Date lastUpdateDate = DateUtils.ConvertStrToDate(
						lastUpdateTime, "yyyy-MM-dd");
				Date currentDate = DateUtils.ConvertStrToDate(
						DateUtils.Date2String(DateUtils.getCurrentDate(),
								"yyyy-MM-dd"), "yyyy-MM-dd");
				canGet = lastUpdateDate.before(currentDate) ? true : false;
			} catch (Exception e) {
				return false;
			}
		}
		return canGet;
	}

	/**
	 * Sends the user to fill in missing profile data when isupdated is blank or "0". AppType 3
	 * means student and every other value is treated as teacher here. This differs from
	 * initControl, which only accepts 1 and 3. MainActivity stays in the back stack underneath.
	 */
	private void showView() {
		if (UserUtils.getLoginInfo() != null
				&& (StringUtils.isBlank(UserUtils.getLoginInfo().getIsupdated()) || UserUtils
						.getLoginInfo().getIsupdated().equals("0"))) {// 没有填信息
			if (App.AppType == 3) {// 填学生信息
				Intent intent = new Intent(this,
						PerfectDataForStudentActivity.class);
				startActivity(intent);
			} else {// 填老师信息
				Intent intent = new Intent(this, SelectSectionActivity.class);
				startActivity(intent);
			}
		}
	}

	private void initControl() {
		fl_content = (FrameLayout) findViewById(R.id.fl_content);

		bottom_bar = findViewById(R.id.part_desktop_bottom);
		bottom_bar_teacher = findViewById(R.id.part_desktop_bottom_teacher);

		floatingLayer = (ViewStub) findViewById(R.id.floating_layer);

		if (App.AppType == 3) {// student
			initStudentControl();
			selectOne(rl_homework);
		} else if (App.AppType == 1) {// teacher
			initTeacherControl();
			selectOne(ll_hand_th);
			showFloatingView();
		} else {
			ToastUtil.show(App.getInstance(), "版本错误");
		}
	}

	/**
	 * A tag of 1 means the user has already dismissed the overlay, and onClickInFloatingLayer is
	 * the place that sets it. Any other value shows the overlay, with vSpace sized to the status
	 * bar height so its content sits below the translucent bar.
	 */
	private void showFloatingView() {
		if (1 == SystemConfig.getHandHomeworkTag()) {// 不需要显示浮动图层
			floatingLayer.setVisibility(View.GONE);
		} else {// 需要显示浮动图层
			View vSpace = findViewById(R.id.vSpace);
			ViewGroup.LayoutParams layoutParams = vSpace.getLayoutParams();
			layoutParams.height = statusHeight;
			vSpace.setLayoutParams(layoutParams);
			floatingLayer.setVisibility(View.VISIBLE);
		}
	}

	private void initTeacherControl() {
		bottom_bar.setVisibility(View.GONE);

		rl_homework_th = (RelativeLayout) findViewById(R.id.rl_homework_teacher);
		rl_Message_th = (RelativeLayout) findViewById(R.id.rl_message_teacher);
		rl_mine_th = (RelativeLayout) findViewById(R.id.rl_mine_teacher);
		tv_homework_th = (TextView) findViewById(R.id.tv_homework_teacher);
		tv_message_th = (TextView) findViewById(R.id.tv_message_teacher);
		tv_mine_th = (TextView) findViewById(R.id.tv_mine_teacher);
		tv_homework_th.setOnClickListener(this);
		tv_message_th.setOnClickListener(this);
		tv_mine_th.setOnClickListener(this);
		iv_homework_th = (ImageView) findViewById(R.id.iv_homework_teacher);
		iv_message_th = (ImageView) findViewById(R.id.iv_message_teacher);
		iv_mine_th = (ImageView) findViewById(R.id.iv_mine_teacher);
		rl_homework_th.setOnClickListener(this);
		rl_Message_th.setOnClickListener(this);
		rl_mine_th.setOnClickListener(this);

		msg_num_th = findViewById(R.id.msg_num_teacher);
		unreadLabel_th = (TextView) findViewById(R.id.unread_msg_number_teacher);

		rl_my_class_th = (RelativeLayout) findViewById(R.id.rl_class_teacher);
		rl_my_class_th.setOnClickListener(this);
		iv_my_class_th = (ImageView) findViewById(R.id.iv_class_teacher);
		tv_my_class_th = (TextView) findViewById(R.id.tv_class_teacher);
		tv_my_class_th.setOnClickListener(this);
		
		ll_hand_th = (FrameLayout)findViewById(R.id.rl_hand_homework_teacher);
		ll_hand_th.setOnClickListener(this);
		iv_hand_th = (ImageView) findViewById(R.id.iv_hand_homework_teacher);
		tv_hand_th = (TextView) findViewById(R.id.tv_hand_homework_teacher);
		tv_hand_th.setOnClickListener(this);
	}

	private void initStudentControl() {
		bottom_bar_teacher.setVisibility(View.GONE);

		rl_homework = (RelativeLayout) findViewById(R.id.rl_homework);
		rl_Message = (RelativeLayout) findViewById(R.id.rl_message);
		rl_mine = (RelativeLayout) findViewById(R.id.rl_mine);
		tv_homework = (TextView) findViewById(R.id.tv_homework);
		tv_message = (TextView) findViewById(R.id.tv_message);
		tv_mine = (TextView) findViewById(R.id.tv_mine);
		tv_homework.setOnClickListener(this);
		tv_message.setOnClickListener(this);
		tv_mine.setOnClickListener(this);
		iv_homework = (ImageView) findViewById(R.id.iv_homework);
		iv_message = (ImageView) findViewById(R.id.iv_message);
		iv_mine = (ImageView) findViewById(R.id.iv_mine);
		rl_homework.setOnClickListener(this);
		rl_Message.setOnClickListener(this);
		rl_mine.setOnClickListener(this);

		msg_num = findViewById(R.id.msg_num);
		unreadLabel = (TextView) findViewById(R.id.unread_msg_number);

		rl_exercise = (RelativeLayout) findViewById(R.id.rl_exercise);
		rl_exercise.setOnClickListener(this);
		iv_exercise = (ImageView) findViewById(R.id.iv_exercise);
		tv_exercise = (TextView) findViewById(R.id.tv_exercise);
		tv_exercise.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		selectOne(arg0);
	}

	/**
	 * The single entry point for switching tabs. It first resets every tab icon and colour, then
	 * shows the matching fragment. A view id that matches no case leaves every tab unhighlighted
	 * and all fragments hidden.
	 */
	private void selectOne(View arg0) {

		if (App.AppType == 1) {// teacher
			resetImageForT(arg0);
			initTeacherFragment(arg0);
		} else if (App.AppType == 3) {// student
			resetImageForS(arg0);
			initStudentFragment(arg0);
		} else {
			ToastUtil.show(App.getInstance(), "版本错误");
		}

	}

	private void resetImageForS(View arg0) {

		iv_homework.setImageResource(R.drawable.home_homework_icon);
		iv_message.setImageResource(R.drawable.home_message_icon);
		iv_mine.setImageResource(R.drawable.home_my_icon);
		iv_exercise.setImageResource(R.drawable.home_exercise_icon);

		tv_homework.setTextColor(colorBlack);
		tv_message.setTextColor(colorBlack);
		tv_mine.setTextColor(colorBlack);
		tv_exercise.setTextColor(colorBlack);

		switch (arg0.getId()) {
		case R.id.rl_homework:
		case R.id.tv_homework:
			iv_homework.setImageResource(R.drawable.home_homework_blue_icon);
			tv_homework.setTextColor(colorBlue);
			break;
		case R.id.rl_message:
		case R.id.tv_message:
			iv_message.setImageResource(R.drawable.home_message_blue_icon);
			tv_message.setTextColor(colorBlue);
			break;
		case R.id.rl_mine:
		case R.id.tv_mine:
			iv_mine.setImageResource(R.drawable.home_my_blue_icon);
			tv_mine.setTextColor(colorBlue);
			break;
		case R.id.rl_exercise:
		case R.id.tv_exercise:
			iv_exercise.setImageResource(R.drawable.home_exercise_blue_icon);
			tv_exercise.setTextColor(colorBlue);
			break;
		}
	}

	// teacher
	private void resetImageForT(View arg0) {

		iv_homework_th.setImageResource(R.drawable.home_homework_icon);
		iv_message_th.setImageResource(R.drawable.home_message_icon);
		iv_mine_th.setImageResource(R.drawable.home_my_icon);
		iv_my_class_th.setImageResource(R.drawable.home_classroom_icon);
		iv_hand_th.setImageResource(R.drawable.home_set_homework_icon);

		tv_homework_th.setTextColor(colorBlack);
		tv_message_th.setTextColor(colorBlack);
		tv_mine_th.setTextColor(colorBlack);
		tv_my_class_th.setTextColor(colorBlack);
		tv_hand_th.setTextColor(colorBlack);

		switch (arg0.getId()) {

		case R.id.rl_homework_teacher:
		case R.id.tv_homework_teacher:
			iv_homework_th
					.setImageResource(R.drawable.home_homework_blue_icon);
			tv_homework_th.setTextColor(colorBlue);
			break;
		case R.id.rl_message_teacher:
		case R.id.tv_message_teacher:
			iv_message_th.setImageResource(R.drawable.home_message_blue_icon);
			tv_message_th.setTextColor(colorBlue);
			break;
		case R.id.rl_mine_teacher:
		case R.id.tv_mine_teacher:
			iv_mine_th.setImageResource(R.drawable.home_my_blue_icon);
			tv_mine_th.setTextColor(colorBlue);
			break;
		case R.id.rl_class_teacher:
		case R.id.tv_class_teacher:
			iv_my_class_th.setImageResource(R.drawable.home_classroom_bule_icon);
			tv_my_class_th.setTextColor(colorBlue);
			break;
		case R.id.rl_hand_homework_teacher:
		case R.id.tv_hand_homework_teacher:
			iv_hand_th.setImageResource(R.drawable.home_set_homework_bule_icon);
			tv_hand_th.setTextColor(colorBlue);
			break;
		}
	}

	/**
	 * Each fragment is created the first time it is needed and added to fl_content once. After
	 * that it is only hidden or shown, so its state survives tab switches. commitAllowingStateLoss
	 * lets this run after onSaveInstanceState, for example from onNewIntent.
	 */
	private void initTeacherFragment(View arg0) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();

		hideFragment(transaction);

		switch (arg0.getId()) {

		case R.id.rl_homework_teacher:
		case R.id.tv_homework_teacher:
			if (homeworkFragment == null) {
				homeworkFragment = new HomeWorkListFragment();
				Bundle bundle1 = new Bundle();
				bundle1.putInt("statusHeight", statusHeight);
				homeworkFragment.setArguments(bundle1);
				transaction.add(R.id.fl_content, homeworkFragment);
			}
			transaction.show(homeworkFragment);
			break;
		case R.id.rl_message_teacher:
		case R.id.tv_message_teacher:
			if (messageFragment == null) {
				messageFragment = new MessageFragment();
				Bundle bundle1 = new Bundle();
				bundle1.putInt("statusHeight", statusHeight);
				messageFragment.setArguments(bundle1);
				transaction.add(R.id.fl_content, messageFragment);
			}
			transaction.show(messageFragment);
			break;
		case R.id.rl_mine_teacher:
		case R.id.tv_mine_teacher:
			if (mineFragment == null) {
				mineFragment = new MineFragment();
				Bundle bundle1 = new Bundle();
				bundle1.putInt("statusHeight", statusHeight);
				mineFragment.setArguments(bundle1);
				transaction.add(R.id.fl_content, mineFragment);
			}
			transaction.show(mineFragment);
			break;
		case R.id.rl_class_teacher:
		case R.id.tv_class_teacher:
			if (myClassListFragment == null) {
				myClassListFragment = new MyClassListFragment();
				Bundle bundle1 = new Bundle();
				bundle1.putInt("statusHeight", statusHeight);
				myClassListFragment.setArguments(bundle1);
				transaction.add(R.id.fl_content, myClassListFragment);
			}
			transaction.show(myClassListFragment);
			break;
		case R.id.rl_hand_homework_teacher:
		case R.id.tv_hand_homework_teacher:
			if (handHomeworkFragment == null) {
				handHomeworkFragment = new HandHomeworkFragment2();
				Bundle bundle5 = new Bundle();
				bundle5.putInt("statusHeight", statusHeight);
				handHomeworkFragment.setArguments(bundle5);
				transaction.add(R.id.fl_content, handHomeworkFragment);
			}
			transaction.show(handHomeworkFragment);
			break;
		}

		transaction.commitAllowingStateLoss();

	}

	// student
	private void initStudentFragment(View arg0) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();

		hideFragment(transaction);

		switch (arg0.getId()) {

		case R.id.rl_homework:
		case R.id.tv_homework:
			if (homeworkFragment == null) {
				homeworkFragment = new ClassListFragment();
				Bundle bundle1 = new Bundle();
				bundle1.putInt("statusHeight", statusHeight);
				homeworkFragment.setArguments(bundle1);
				transaction.add(R.id.fl_content, homeworkFragment);
			} else {
				// The badge refresh is consumed on the next visit to the homework tab.
				// setHomeworkBadge sets the flag, and it is cleared here before refresh so the
				// refresh only runs once.
				if (isNeedRefreshBadge) {
					isNeedRefreshBadge = false;
					ClassListFragment homeworkFrg = (ClassListFragment) homeworkFragment;
					homeworkFrg.refresh();
				}
			}
			transaction.show(homeworkFragment);
			break;
		case R.id.rl_message:
		case R.id.tv_message:
			if (messageFragment == null) {
				messageFragment = new MessageFragment();
				Bundle bundle1 = new Bundle();
				bundle1.putInt("statusHeight", statusHeight);
				messageFragment.setArguments(bundle1);
				transaction.add(R.id.fl_content, messageFragment);
			}
			transaction.show(messageFragment);
			break;
		case R.id.rl_mine:
		case R.id.tv_mine:
			if (mineFragment == null) {
				mineFragment = new com.obvara.kechengbiao.yimilan.mine.fragment.student.MineFragment();
				Bundle bundle1 = new Bundle();
				bundle1.putInt("statusHeight", statusHeight);
				mineFragment.setArguments(bundle1);
				transaction.add(R.id.fl_content, mineFragment);
			}
			transaction.show(mineFragment);
			break;
		case R.id.rl_exercise:
		case R.id.tv_exercise:
			if (exerciseFragment == null) {
				exerciseFragment = new ExerciseFragment();
				Bundle bundle1 = new Bundle();
				bundle1.putInt("statusHeight", statusHeight);
				exerciseFragment.setArguments(bundle1);
				transaction.add(R.id.fl_content, exerciseFragment);
			}
			transaction.show(exerciseFragment);
			break;
		}

		transaction.commitAllowingStateLoss();

	}

	/**
	 * Hides every fragment that has been created, whatever the role, so that after the transaction
	 * only the one shown fragment is visible.
	 */
	private void hideFragment(FragmentTransaction transaction) {
		if (null != mineFragment) {
			transaction.hide(mineFragment);
		}
		if (null != homeworkFragment) {
			transaction.hide(homeworkFragment);
		}
		if (null != messageFragment) {
			transaction.hide(messageFragment);
		}
		if (null != exerciseFragment) {
			transaction.hide(exerciseFragment);
		}
		if (null != handHomeworkFragment) {
			transaction.hide(handHomeworkFragment);
		}
		if (null != myClassListFragment) {
			transaction.hide(myClassListFragment);
		}
	}

	/**
	 * 连接监听listener
	 */
	private void initEMChatListener() {
		connectionListener = new MyConnectionListener();

		EMChatManager.getInstance().addConnectionListener(connectionListener);
	}

	/**
	 * 显示帐号在别处登录dialog
	 */
	private void showConflictDialog() {
		isConflictDialogShow = true;
		if (!TextUtils.isEmpty(App.getUserId_2())) {
			DatabaseHelper.getHelper().close();
			DatabaseHelper.destroyDBInstance();
		}
		ChatApp.getInstance().logout(null);
		UserUtils.removeUserInfo();
		String st = getResources().getString(R.string.Logoff_notification);
		if (!MainActivity.this.isFinishing()) {
			try {
				if (conflictBuilder == null) {
					conflictBuilder = new android.app.AlertDialog.Builder(this);
				}
				conflictBuilder.setTitle(st);
				conflictBuilder.setMessage(R.string.connect_conflict);
				conflictBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (dialog != null) {
									dialog.dismiss();
								}
								conflictBuilder = null;

								Intent intent = new Intent(MainActivity.this,
										LoginActivity.class);
								startActivity(intent);

								finish();
							}
						});
				conflictBuilder.setCancelable(false);
				conflictBuilder.create().show();
				isConflict = true;
			} catch (Exception e) {
				EMLog.e(TAG,
						"---------color conflictBuilder error" + e.getMessage());
			}

		}

	}

	/**
	 * 帐号被移除的dialog
	 */
	private void showAccountRemovedDialog() {
		isAccountRemovedDialogShow = true;
		ChatApp.getInstance().logout(null);
		String st5 = getResources().getString(
				R.string.Remove_the_notification);
		if (!MainActivity.this.isFinishing()) {
			try {
				if (accountRemovedBuilder == null) {
					accountRemovedBuilder = new android.app.AlertDialog.Builder(
							this);
				}
				accountRemovedBuilder.setTitle(st5);
				accountRemovedBuilder.setMessage(R.string.em_user_remove);
				accountRemovedBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// 删除数据库
								if (!TextUtils.isEmpty(App.getUserId_2())) {
									DatabaseHelper.getHelper().close();
									DatabaseHelper.destroyDBInstance();
								}
								// 删除用户信息
								UserUtils.removeUserInfo();
								accountRemovedBuilder = null;
								startActivity(new Intent(MainActivity.this,
										LoginActivity.class));
								finish();
							}
						});
				accountRemovedBuilder.setCancelable(false);
				accountRemovedBuilder.create().show();
				isCurrentAccountRemoved = true;
			} catch (Exception e) {
				EMLog.e(TAG,
						"---------color userRemovedBuilder error"
								+ e.getMessage());
			}

		}

	}

	/**
	 * EMConnectionListener callbacks arrive off the main thread, so every UI change is posted with
	 * runOnUiThread. The resource strings are read before posting so that the runnable only
	 * touches views.
	 */
	public class MyConnectionListener implements EMConnectionListener {

		@Override
		public void onConnected() {
			MainActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (messageFragment != null && messageFragment.isAdded()) {
						messageFragment.errorItem.setVisibility(View.GONE);
					}
				}

			});
		}

		@Override
		public void onDisconnected(final int error) {
			final String st1 = getResources().getString(
					R.string.can_not_connect_chat_server_connection);
			final String st2 = getResources().getString(
					R.string.the_current_network);
			MainActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// -1023 is handled as account removed and -1014 as logged in elsewhere. Either
					// dialog is shown only if neither is up yet. Any other error only updates the
					// message tab's error bar, and only while that tab is visible.
					if (error == -1023) {
						// 显示帐号已经被移除
						if (!isConflictDialogShow
								&& !isAccountRemovedDialogShow) {
							showAccountRemovedDialog();
						}
					} else if (error == -1014) {
						// 显示帐号在其他设备登录
						if (!isConflictDialogShow
								&& !isAccountRemovedDialogShow) {
							showConflictDialog();
						}
					} else {
						if (messageFragment != null && messageFragment.isAdded()
								&& !messageFragment.isHidden()) {
							messageFragment.errorItem
									.setVisibility(View.VISIBLE);
							if (NetUtils.hasNetwork(MainActivity.this))
								messageFragment.errorText.setText(st1);
							else
								messageFragment.errorText.setText(st2);

						}
					}
				}
			});
		}

	}

	/**
	 * Skipped entirely while a conflict or removal dialog is showing. conflictOrRemoved is
	 * evaluated last, so it runs only when neither dialog flag is already set.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (!isConflictDialogShow && !isAccountRemovedDialogShow
				&& !conflictOrRemoved(intent)) {
			showView();
			removeAllFragment();
			loadFragment(intent);
			showBonus(intent);
			if (App.AppType == 1) {
				showFloatingView();
			}
		}
	}

	/**
	 * The tabId extra holds a view id. When it is missing, it defaults to 0 and falls through to
	 * the homework tab. Setting Once to true makes the following onStart skip refreshing the mine
	 * and class list, because the freshly built fragments load their own data. The class tab and
	 * the hand homework tab are only reached for teachers, since their ids only exist in the
	 * teacher bar.
	 */
	private void loadFragment(Intent intent) {
		int tabId = intent.getIntExtra("tabId", 0);
		if (tabId == R.id.rl_class_teacher) { // 班级
			selectOne(rl_my_class_th);
		} else if (tabId == R.id.rl_homework) { // 作业
			if (App.AppType == 1) { // teacher
				selectOne(rl_homework_th);
			} else if (App.AppType == 3) { // student
				Once = true;
				selectOne(rl_homework);
			} else {
				ToastUtil.show(App.getInstance(), "版本错误");
			}
		} else if (tabId == R.id.rl_message) { // 消息
			if (App.AppType == 1) { // teacher
				selectOne(rl_Message_th);
			} else if (App.AppType == 3) { // student
				selectOne(rl_Message);
			} else {
				ToastUtil.show(App.getInstance(), "版本错误");
			}
		} else if (tabId == R.id.rl_mine) { // 我的
			Once = true; // 学生不在oncreate时刷新
			if (App.AppType == 1) { // teacher
				selectOne(rl_mine_th);
			} else if (App.AppType == 3) { // student
				selectOne(rl_mine);
			} else {
				ToastUtil.show(App.getInstance(), "版本错误");
			}
		} else if (tabId == R.id.rl_hand_homework_teacher && App.AppType == 1) { // 手写作业, teacher
			selectOne(ll_hand_th);
		} else {
			if (App.AppType == 1) { // teacher
				selectOne(rl_homework_th);
			} else if (App.AppType == 3) { // student
				Once = true; // 学生不在oncreate时刷新
				selectOne(rl_homework);
			} else {
				ToastUtil.show(App.getInstance(), "版本错误");
			}
		}
	}

	/**
	 * Only acts when the intent asks for the bonus dialog and a user is logged in. Until the
	 * per-user "isShowedShareDialog" preference is true, the server decides whether to show the
	 * class share dialog. If the server gives no result, the red packet dialog is shown instead.
	 * The red packet dialog is for teachers only, and it is skipped if the activity has paused in
	 * the meantime.
	 */
	private void showBonus(final Intent intent) {
		boolean isShowBonus = intent.getBooleanExtra("showBonusDialog", false);
		if (!isShowBonus || null == UserUtils.getLoginInfo()) {
			return;
		}
        boolean isShowed = SharedPreferencesUtils.getBooleanPreference(App.getInstance(), "isShowedShareDialog" + App.getUserId_2());
        if (!isShowed) {
            HandHomeworkTask handHomeworkTask = new HandHomeworkTask();
            handHomeworkTask.isShowShareDialog().continueWith(new LContinuation<IsShowShareDialogResult, Object>() {
                @Override
                public Object then2(Task<IsShowShareDialogResult> task) throws Exception {
                    if (task !=null&&task.getResult()!=null)
                    {//显示分享窗口
                        // Assumes that a non-null result always carries data with a classInfoVo.
                        ClassInfo classInfo =task.getResult().getData().classInfoVo;
                        getShareInfo(classInfo.getId(),classInfo.code);
                    }
                    else
                    {//显示窗口
                        String bonusStr = intent.getStringExtra("bonus");
                        if (StringUtils.isNotBlank(bonusStr) && App.AppType == 1) {
                            if (redPacketDialog == null) {
                                redPacketDialog = new RedPacketDialog(MainActivity.this);
                            }
                            if (isRunning) {
                                redPacketDialog.show("布置作业赚金币", bonusStr);
                            }
                        }
                    }
                    return null;
                }
            },Task.UI_THREAD_EXECUTOR);
        }
        else {
            // The 300 ms delay runs the dialog after the fragment transactions from onNewIntent.
            // isRunning is checked again at that point because the activity may have paused in the
            // meantime.
            bottom_bar.postDelayed(new Runnable() {
                public void run() {
                    String bonusStr = intent.getStringExtra("bonus");
                    if (StringUtils.isNotBlank(bonusStr) && App.AppType == 1) {
                        if (redPacketDialog == null) {
                            redPacketDialog = new RedPacketDialog(
                                    MainActivity.this);
                        }
                        if (isRunning) {
                            redPacketDialog.show("布置作业赚金币",
                                    bonusStr);
                        }
                    }
                }
            }, 300);
        }
	}

	/**
	 * Returns true when the intent triggered a logout dialog, so that onNewIntent does not rebuild
	 * the tabs underneath it. The conflict extra takes precedence if both extras are set.
	 */
	private boolean conflictOrRemoved(Intent intent) {
		boolean isMoved = false;
		if (intent.getBooleanExtra("conflict", false)
				&& !isConflictDialogShow) {
			showConflictDialog();
			isMoved = true;
		} else if (intent.getBooleanExtra("account_removed", false)
				&& !isAccountRemovedDialogShow) {
			showAccountRemovedDialog();
			isMoved = true;
		}
		return isMoved;
	}

	RedPacketDialog redPacketDialog;

	private boolean isRunning;

	/**
	 * Marks the SDK as used, so that onStop knows it must stop it. The list is cleared and
	 * refilled on each call, and the dialog opens only if the server returned at least one item.
	 */
	public void getShareInfo(long classId, final String classCode) {
		ShareSDK.initSDK(this);
		isShared = true;
		ShareTask shareTask = new ShareTask();
		shareTask.GetShareResult(classId).continueWith(
				new Continuation<ShareResult, Object>() {
					@Override
					public Object then(Task<ShareResult> task) throws Exception {
						// Assumes a result is always present. A code other than 1 is ignored
						// silently.
						if (task.getResult().code == 1) {
							if (task.getResult().getData() == null) {
								ToastUtil.show(MainActivity.this,
										"分享的数据为空");
							} else {
								shareInfoArrayList.clear();
								shareInfoArrayList.addAll(task.getResult()
										.getData());
								if (shareInfoArrayList.size() > 0) {
									ShowAfinalDialogLeft(classCode);
								}
							}
						}
						return null;
					}
				}, Task.UI_THREAD_EXECUTOR);
	}

	private ArrayList<ShareInfo> shareInfoArrayList = new ArrayList<>();
	private boolean isShared = false;

	private void ShowAfinalDialogLeft(final String classCode) {
		final ShareClassDialog ad = new ShareClassDialog(this, classCode);
		ad.setShareInfoList(shareInfoArrayList);
		ad.show();
	}

	// message
	/**
	 * 刷新未读消息数
	 */
	public void updateUnreadLabel() {
		// Both the student and the teacher labels are null-checked because only one role's bar is
		// initialised. A count of 0 hides the badge with INVISIBLE rather than GONE, so the layout
		// does not shift.
		int count = EMChatManager.getInstance().getUnreadMsgsCount();
		if (count > 0) {
			if (unreadLabel != null) {
				unreadLabel.setText(String.valueOf(count));
			}
			if (unreadLabel_th != null) {
				unreadLabel_th.setText(String.valueOf(count));
			}

			if (msg_num != null) {
				msg_num.setVisibility(View.VISIBLE);
			}
			if (msg_num_th != null) {
				msg_num_th.setVisibility(View.VISIBLE);
			}
		} else {
			if (msg_num != null) {
				msg_num.setVisibility(View.INVISIBLE);
			}
			if (msg_num_th != null) {
				msg_num_th.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		switch (event.getEvent()) {
		case EventNewMessage:
			// 接收消息
			EMMessage message = (EMMessage) event.getData();
			// 提示新消息（免打扰的群除外）
			String TAG_no_voice = SharedPreferencesUtils.getStringPreference(
					App.getInstance(), App.getUserId_2() + "no_voice"
							+ App.AppType);
			if (!TAG_no_voice.contains(message.getTo())) {
				HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
			}

			int classMsg = message.getIntAttribute("directtype", -1);
			if (App.AppType == 3 && classMsg == 1) {// 学生
				refreshClassListUIForStudent();
			}

			refreshMessageUI();
			break;
		case EventOfflineMessage:
			// 接收离线消息
			List<EMMessage> offlineMessages = (List<EMMessage>) event.getData();
			List<EMMessage> messages = new ArrayList<>();
			// 提示新消息
			String TAG_no_voice_1 = SharedPreferencesUtils
					.getStringPreference(App.getInstance(),
							App.getUserId_2() + "no_voice" + App.AppType);
			for (EMMessage msgTemp : offlineMessages) {
				if (!TAG_no_voice_1.contains(msgTemp.getTo())) {
					messages.add(msgTemp);
				}
			}
			if (messages.size() > 0) {
				HXSDKHelper.getInstance().getNotifier().onNewMesg(messages);
			}
			refreshMessageUI();
			break;
		case EventConversationListChanged:
			refreshMessageUI();
			break;
		default:
			break;
		}
	}

	/**
	 * EMChatManager events may arrive off the main thread, so the update is posted. The message
	 * list is refreshed only while that tab is visible, and the next show of the tab relies on the
	 * fragment's own state.
	 */
	private void refreshMessageUI() {
		runOnUiThread(new Runnable() {
			public void run() {
				// 刷新bottom bar消息未读数
				updateUnreadLabel();
				// 当前页面如果为聊天历史页面，刷新此页面
				if (messageFragment != null && messageFragment.isAdded()
						&& !messageFragment.isHidden()) {
					messageFragment.refresh();
				}
			}
		});
	}

	public boolean getCurrentAccountRemoved() {
		return this.isCurrentAccountRemoved;
	}

	/**
	 * The event listener is registered here and removed in onPause, so chat events only reach this
	 * activity while it is in the foreground. isRunning gates the delayed dialogs.
	 */
	@Override
	public void onResume() {
		super.onResume();
		isRunning = true;
		if (!isConflict && !isCurrentAccountRemoved) {
			updateUnreadLabel();
			EMChatManager.getInstance().activityResumed();
		}
		// 新增activity回退栈记录
		ChatHXSDKHelper sdkHelper = (ChatHXSDKHelper) ChatHXSDKHelper
				.getInstance();
		sdkHelper.pushActivity(this);
		// register the event listener when enter the foreground
		EMChatManager.getInstance().registerEventListener(
				this,
				new EMNotifierEvent.Event[] {
						EMNotifierEvent.Event.EventNewMessage,
						EMNotifierEvent.Event.EventOfflineMessage,
						EMNotifierEvent.Event.EventConversationListChanged });
		refreshBonus();
	}

	/**
	 * Reloads the bonus only for the visible mine tab. The instanceof checks choose between the
	 * teacher and the student MineFragment classes.
	 */
	private void refreshBonus() {
		if (mineFragment != null && mineFragment.isAdded()
				&& !mineFragment.isHidden()) {
			if (mineFragment instanceof MineFragment) {
				((MineFragment) mineFragment).getBonus();
			} else if (mineFragment instanceof com.obvara.kechengbiao.yimilan.mine.fragment.student.MineFragment) {
				((com.obvara.kechengbiao.yimilan.mine.fragment.student.MineFragment) mineFragment)
						.getBonus();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		isRunning = false;
		EMChatManager.getInstance().unregisterEventListener(this);
		// 移除activity记录
		ChatHXSDKHelper sdkHelper = (ChatHXSDKHelper) ChatHXSDKHelper
				.getInstance();
		sdkHelper.popActivity(this);

	}

	Runnable clearBackPressRunnable = new Runnable() {
		public void run() {
			isMoveTaskToBack = false;
		}
	};

	/**
	 * The first back press starts a 3-second window. A second press inside that window calls
	 * clearActivitys instead of finishing normally. removeCallbacks runs on a new Handler, so the
	 * runnable posted earlier stays queued and will later reset the flag, which is harmless
	 * because the flag is already false.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (!isMoveTaskToBack) {
				ToastUtil.show(this, "再按一次返回键回到桌面");
				isMoveTaskToBack = true;
				new Handler().postDelayed(clearBackPressRunnable, 3000);
			} else {
				new Handler().removeCallbacks(clearBackPressRunnable);
				isMoveTaskToBack = false;
				clearActivitys();
			}
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * Drops every cached fragment and nulls its field, so the next selectOne builds fresh
	 * instances with current data. onNewIntent calls this before loadFragment for exactly that
	 * reason.
	 */
	private void removeAllFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		if (null != mineFragment) {
			transaction.remove(mineFragment);
			mineFragment = null;
		}
		if (null != messageFragment) {
			transaction.remove(messageFragment);
			messageFragment = null;
		}
		if (null != homeworkFragment) {
			transaction.remove(homeworkFragment);
			homeworkFragment = null;
		}
		if (null != exerciseFragment) {
			transaction.remove(exerciseFragment);
			exerciseFragment = null;
		}
		if (null != handHomeworkFragment) {
			transaction.remove(handHomeworkFragment);
			handHomeworkFragment = null;
		}
		if (null != myClassListFragment) {
			transaction.remove(myClassListFragment);
			myClassListFragment = null;
		}
		transaction.commitAllowingStateLoss();
	}

	ViewStub floatingLayer;

	/**
	 * Deliberately empty and without a super call, so no fragment or view state is saved. A
	 * recreated activity therefore starts with all fragment fields null and builds its tabs again
	 * from scratch. The "account_removed" and "isConflict" checks in imCheck only fire if some
	 * other code path puts those keys into the bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Once is true on the first start and after loadFragment, so a refresh is skipped exactly
	 * once. On later returns the mine data and the student class list are reloaded. The version,
	 * CSS and school-config checks run on every start, and their own isChecked throttling decides
	 * whether they do anything.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		if (!Once) {
			if (mineFragment != null && mineFragment instanceof MineFragment
					&& mineFragment.isAdded()) {
				((MineFragment) mineFragment).setData();
			} else if (mineFragment != null
					&& mineFragment instanceof com.obvara.kechengbiao.yimilan.mine.fragment.student.MineFragment
					&& mineFragment.isAdded()) {
				((com.obvara.kechengbiao.yimilan.mine.fragment.student.MineFragment) mineFragment)
						.setData();
			}
			refreshClassListUIForStudent();
		} else {
			Once = false;
		}
		checkVersion();
		getCssUrl();
		getSchoolConfig();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (isShared) {
			ShareSDK.stopSDK(this);
		}
	}

	/**
	 * Does nothing while a logout dialog is up. A visible class list refreshes itself. Otherwise
	 * the server is asked whether the homework tab badge should show.
	 */
	private void refreshClassListUIForStudent() {
		if (!isConflictDialogShow && !isAccountRemovedDialogShow) {
			if (homeworkFragment != null
					&& homeworkFragment instanceof ClassListFragment
					&& homeworkFragment.isAdded()
					&& !homeworkFragment.isHidden()) {
				ClassListFragment homeworkFrg = (ClassListFragment) homeworkFragment;
				homeworkFrg.refresh();
			} else {
				showHomeworkBadge();
			}
		}
	}

	private void showHomeworkBadge() {
		if (!TextUtils.isEmpty(App.getUserId_2()) && App.AppType == 3) {
			HomeworkTask task = new HomeworkTask();
			task.isHomeworkBadgeShow(App.getUserId_2()).continueWith(
					new LContinuation<Boolean, Boolean>() {
						@Override
						public Boolean then2(Task<Boolean> task)
								throws Exception {
							if (task.getResult() != null
									&& task.getResult() == true) {
								setHomeworkBadge(true,false);
							} else {
								setHomeworkBadge(false,false);
							}
							return null;
						}
					}, Task.UI_THREAD_EXECUTOR);
		}
	}

	View mHomeworkBadge;

	/**
	 * state true shows the badge, and unless the call comes from the class list it also marks that
	 * the list should refresh on the next visit. Hiding only happens when the badge is not already
	 * GONE. isFromClassList leaves isNeedRefreshBadge untouched, so the list does not trigger its
	 * own refresh again.
	 */
	public void setHomeworkBadge(boolean state,boolean isFromClassList) {
		if (mHomeworkBadge == null) {
			mHomeworkBadge = findViewById(R.id.badge_home);
		}
		if (state) {
			if(!isFromClassList){
				isNeedRefreshBadge = true;
			}
			mHomeworkBadge.setVisibility(View.VISIBLE);
		} else if (state == false && mHomeworkBadge.getVisibility() != View.GONE) {
			if(!isFromClassList){
				isNeedRefreshBadge = false;
			}
			mHomeworkBadge.setVisibility(View.GONE);
		}
	}

	/**
	 * Thread.sleep(600) runs on the UI thread because of UI_THREAD_EXECUTOR, so the screen is
	 * blocked for that time before the update screen opens.
	 */
	private void checkVersion() {
		if (VersionUtils.isCheckDue(this)) {
			MineTask task = new MineTask();
			task.checkVersion().continueWith(
					new Continuation<VersionInfoResult, Object>() {
						@Override
						public Object then(Task<VersionInfoResult> task)
								throws Exception {
							VersionInfoResult infoResult = task.getResult();
							if (infoResult != null && infoResult.code == 1) {
								VersionInfo versionInfo = infoResult.data;
								Intent intent = new Intent(MainActivity.this,
										VersionInformationActivity.class);
								intent.putExtra("url", versionInfo.url);
								intent.putExtra("versionReadme",
										versionInfo.versionReadme);
								intent.putExtra("versionname",
										versionInfo.versionName);
								Thread.sleep(600);
								startActivity(intent);
							}
							return null;
						}
					}, Task.UI_THREAD_EXECUTOR);
		}
	}

	/**
	 * The check time is saved before the request, so a failed request is not retried until
	 * CssUtils allows it again.
	 */
	private void getCssUrl() {
		if (CssUtils.isCheckDue()) {
			CssUtils.setKeyLastechecktime(System.currentTimeMillis());
			CommonTask task = new CommonTask();
			task.getCssUrl();
		}
	}

	/**
	 * Needs a logged-in user with a non-blank school id. Loading happens in LoadDateService,
	 * started through the application context.
	 */
	private void getSchoolConfig() {
		if (SchoolConfigUtils.isCheckDue() && null != UserUtils.getLoginInfo()
				&& StringUtils.isNotBlank(UserUtils.getLoginInfo().getSchoolId())) {
			SchoolConfigUtils.setKeyLastechecktime(System.currentTimeMillis());
			Intent intent = new Intent(App.getInstance(), LoadDateService.class);
			intent.putExtra("schoolId", UserUtils.getLoginInfo().getSchoolId());
			App.getInstance().startService(intent);
		}
	}

	/**
	 * Both buttons set the tag to 1, so the overlay never appears again. "立即体验" also starts a
	 * random hand homework, but only when that fragment is already added.
	 */
	public void onClickInFloatingLayer(View v) {
		int vId = v.getId();
		if (vId == R.id.first_hand_homework) {// 立即体验
			SystemConfig.setHandHomeworkTag(1);
			if (null != floatingLayer) {
				floatingLayer.setVisibility(View.GONE);
			}
			if (null != handHomeworkFragment
					&& handHomeworkFragment.isAdded()) {// 处在手写作业页面
				handHomeworkFragment.setHandHomeworkByRandom();
			}
		} else if (vId == R.id.tv_i_know) {// 我知道了
			SystemConfig.setHandHomeworkTag(1);
			if (null != floatingLayer) {
				floatingLayer.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * setStatus:(沉浸式状态栏)
	 */
	int statusHeight;

	/**
	 * statusHeight stays 0 below API 19. That matches hideStatus, which only makes the status bar
	 * translucent from API 19 on, so content is never padded on older systems.
	 */
	private void setStatus() {
		if (Build.VERSION.SDK_INT >= 19) {
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
			statusHeight = config.getStatusBarHeight();
		} else {
			statusHeight = 0;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (connectionListener != null) {
			EMChatManager.getInstance().removeConnectionListener(connectionListener);
		}
	}

	// 收到LostUserInfo消息，踢出用户
	public void onEventMainThread(LostUserInfo info) {
		if (!isConflictDialogShow && !isAccountRemovedDialogShow) {
			showConflictDialog();
		}
	}

}
