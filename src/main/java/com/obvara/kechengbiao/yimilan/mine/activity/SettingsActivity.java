/*
 * Settings screen that routes five tappable items and the title-bar back image through one click
 * handler to other screens, confirmation dialogs or background tasks. The about-us item chooses
 * between a bundled product page and a web page whose address comes from a school's cached splash
 * info. It falls back to the product page when the network, the school id or that address is
 * missing. Version checks and cache wiping run as Bolts tasks, and their continuations run on the
 * UI thread so they can touch views and dialogs. Logout tears down local session state and then
 * opens the login screen.
 */
package com.obvara.kechengbiao.yimilan.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.common.NetUtils;
import com.obvara.kechengbiao.yimilan.common.SharedPreferencesUtils;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.common.bolts.LContinuation;
import com.obvara.kechengbiao.yimilan.databases.DatabaseHelper;
import com.obvara.kechengbiao.yimilan.entity.SplashInfo;
import com.obvara.kechengbiao.yimilan.entity.UserInfo;
import com.obvara.kechengbiao.yimilan.entity.VersionInfo;
import com.obvara.kechengbiao.yimilan.entity.VersionInfoResult;
import com.obvara.kechengbiao.yimilan.message.application.ChatApp;
import com.obvara.kechengbiao.yimilan.mine.task.MineTask;
import com.obvara.kechengbiao.yimilan.start.activity.LoginActivity;
import com.obvara.kechengbiao.yimilan.start.utils.PreferenceUtil;
import com.obvara.kechengbiao.yimilan.widgets.AFinalDialog;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
	
	
	private static final String TAG = "设置";
	private RelativeLayout rl_about_us, rl_psw, rl_wipe_cache;
	private TextView tv_logout, tv_psw;
	AFinalDialog dialogClear;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TagName = TAG;
	}
	
	@Override
	public void onEndCreate(Bundle saveInstanceState) {
		setContentView(R.layout.activity_settings);
		super.onEndCreate(saveInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		init();
	}
	
	public void init() {
		rl_about_us = (RelativeLayout) findViewById(R.id.rl_about_us);
		rl_about_us.setOnClickListener(this);
		tv_logout = (TextView) findViewById(R.id.tv_logout);
		tv_logout.setOnClickListener(this);
		
		rl_psw = (RelativeLayout) findViewById(R.id.rl_psw);
		rl_psw.setOnClickListener(this);
		tv_psw = (TextView) findViewById(R.id.tv_psw);
		// The label follows the same rule as the password row's click: source type 2 gets "change
		// password" (FindPswActivity), and any other type gets "set password" (SetPswActivity).
		// With no logged-in user, the layout's own text stays.
		if (UserUtils.getLoginInfo() != null) {
			tv_psw.setText(UserUtils.getLoginInfo().getSourceType() == 2 ? "修改密码" : "设置密码");
		}
		
		rl_wipe_cache = (RelativeLayout) findViewById(R.id.rl_wipe_cache);
		rl_wipe_cache.setOnClickListener(this);
		findViewById(R.id.rl_update).setOnClickListener(this);
		
		setTitle("设置");
		// The back image is routed to onClick, where iv_title_bar_left finishes this screen.
		showPreImage();
		setPreImageClick(this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_title_bar_left) {
			finish();
		} else if (id == R.id.rl_about_us) {
			Intent intent = new Intent();
			// When offline, the bundled product page opens without looking at any school data.
			if (!NetUtils.isNetworkConnected(this)) {
				intent.setClass(this, ProductInfoActivity.class);
			} else {
				// The fixed id is kept only when App.ISQNT() is true. Otherwise the id is the
				// logged-in user's school, or empty when nobody is logged in, which leads to the
				// product page below.
				String schoolId = "308899";
				if (!App.ISQNT()) {
					if (UserUtils.getLoginInfo() == null) {
						schoolId = "";
					} else {
						schoolId = UserUtils.getLoginInfo().getSchoolId();
					}
				}

				Log.e("about_me", App.ISQNT() + "");
				if (TextUtils.isEmpty(schoolId)) {
					intent.setClass(this, ProductInfoActivity.class);
				} else {
					// The about page is only shown as a web page when the school's splash info
					// exists and its aboutMe address is non-empty. Each other case opens
					// ProductInfoActivity.
					SplashInfo info = PreferenceUtil.getSplashInfo(schoolId);
					if (info == null) {
						intent.setClass(this, ProductInfoActivity.class);
					} else {
						String url = info.getAboutMe();
						if (TextUtils.isEmpty(url)) {
							intent.setClass(this, ProductInfoActivity.class);
						} else {
							Log.e("about_me", url);
							intent.setClass(this, AboutUsActivity.class);
							intent.putExtra("url", url);
						}
					}
				}
			}
			startActivity(intent);
		} else if (id == R.id.tv_logout) {
			ShowAfinalDialog();
		} else if (id == R.id.rl_update) {
			MineTask mineTask = new MineTask();
			// The continuation runs on the UI thread. A result with code 1 hands url,
			// versionReadme and versionName to VersionInformationActivity under the keys that
			// screen reads. Any other outcome, including a null result, shows the update tip and
			// hides iv_update2.
			mineTask.checkVersion().continueWith(new Continuation<VersionInfoResult, Object>() {
				@Override
				public Object then(Task<VersionInfoResult> task) throws Exception {
					VersionInfoResult result = task.getResult();
					if (result != null && result.code == 1) {
						VersionInfo info = result.data;
						Intent intent = new Intent(SettingsActivity.this,
								VersionInformationActivity.class);
						intent.putExtra("url", info.url);
						intent.putExtra("versionReadme", info.versionReadme);
						intent.putExtra("versionname", info.versionName);
						startActivity(intent);
					}else{
						findViewById(R.id.tv_update_tip).setVisibility(View.VISIBLE);
						findViewById(R.id.iv_update2).setVisibility(View.GONE);
					}
					return null;
				}
			}, Task.UI_THREAD_EXECUTOR);
		} else if (id == R.id.rl_psw) {
			// Without a logged-in user, the tap does nothing.
			if (UserUtils.getLoginInfo() != null) {
				if (UserUtils.getLoginInfo().getSourceType() == 2) {
					Intent intent2 = new Intent(this, FindPswActivity.class);
					startActivity(intent2);
				} else {
					Intent intent2 = new Intent(this, SetPswActivity.class);
					startActivity(intent2);
				}
			}
		} else if (id == R.id.rl_wipe_cache) {
			// The dialog is built once and reused, so its listeners and texts are set only on the
			// first tap.
			if (dialogClear == null) {
				dialogClear = new AFinalDialog(this);
				dialogClear.SetOnNegativeButtonClickListener(new AFinalDialog.OnNegativeButtonListener() {
					@Override
					public void OnClickCancel() {//取消
					}
				});
				dialogClear.SetOnPositiveButtonClickListener(new AFinalDialog.OnPositiveButtonListener() {
					@Override
					public void onClickOK() {
						// The loading dialog stays up until the wipeCache continuation dismisses
						// it on the UI thread. That continuation shows the success toast without
						// reading the task's Boolean.
						loadingDialog.setLoadingText("正在清除缓存...");
						loadingDialog.show();
						MineTask mineTask = new MineTask();
						mineTask.wipeCache().continueWith(new LContinuation<Boolean, Object>() {
							@Override
							public Object then2(Task<Boolean> task) throws Exception {
								loadingDialog.dismiss();
								ToastUtil.show(App.getInstance(), "清除缓存成功");
								return null;
							}
						}, Task.UI_THREAD_EXECUTOR);// 清除缓存
					}
				});
				dialogClear.SetTitle("提示");
				dialogClear.SetContent("缓存将被清除?");
				dialogClear.SetSure("确定");// 设置确定文字
				dialogClear.SetCancel("取消");
				dialogClear.setCancelable(false);
			}
			dialogClear.Show(dialogClear);
		}
	}
	
	/**
	 * Unlike dialogClear, a new dialog is built on each tap. Because it is not cancelable, only
	 * its two buttons close it.
	 */
	private void ShowAfinalDialog() {
		AFinalDialog dialog = new AFinalDialog(this);
		dialog.SetOnNegativeButtonClickListener(new AFinalDialog.OnNegativeButtonListener() {
			@Override
			public void OnClickCancel() {//取消
			}
		});
		dialog.SetOnPositiveButtonClickListener(new AFinalDialog.OnPositiveButtonListener() {
			@Override
			public void onClickOK() {
				Logout(); // 退出登录
			}
		});
		dialog.SetTitle("提示");
		dialog.SetContent("确定退出当前帐号吗？");
		dialog.SetSure("确定退出");// 设置确定文字
		dialog.SetCancel("取消");
		dialog.setCancelable(false);
		dialog.Show(dialog);
	}
	
	/**
	 * 退出登录
	 */
	public void Logout() {
		// The user is read once into a local variable, so the mobile number is still available
		// after removeUserInfo. When nobody is logged in, cleanup is skipped but the login screen
		// still opens.
		UserInfo loginInfo = UserUtils.getLoginInfo();
		if (loginInfo != null) {
			// The helper is closed and its instance dropped, so the next user gets a fresh
			// database helper.
			DatabaseHelper.getHelper().close();
			DatabaseHelper.destroyDBInstance();
			// The mobile number is saved under "Last_Login_Tel" before the stored user is removed.
			SharedPreferencesUtils.setStringPreference(App.getInstance(), "Last_Login_Tel", loginInfo.getMobile());
			ChatApp.getInstance().logout(null); // 即时通信 退出
			UserUtils.removeUserInfo(); // 移除用户信息
		}
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}
	
}
