/*
 * Signs a user in with username and password, then fetches their full profile before closing with
 * result code 222. A submit click checks both fields and calls loginByPsw. On success it stores
 * the username, login info, mobile and dtoken, starts the chat login and chains GetUserInfo. Each
 * request's continuation runs on the UI thread so it can dismiss the loading dialog and show
 * toasts. A separate link asks the server for a contact number and opens a chat URI built from it.
 */
package com.obvara.kechengbiao.yimilan.start.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.common.SharedPreferencesUtils;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.entity.StringResult;
import com.obvara.kechengbiao.yimilan.entity.UserInfoResult;
import com.obvara.kechengbiao.yimilan.message.task.ChatTask;
import com.obvara.kechengbiao.yimilan.start.task.PassportTask;

/**
 * 用户名密码登录
 */
public class Login2Activity extends BaseActivity implements View.OnClickListener {

	private String TAG = "用户名密码登录页";
	@Override
	public void onBeforeCreate(Bundle arg0) {
		// TagName is set from TAG, and the layout is inflated here rather than in onCreate.
		TagName = TAG;

		setContentView(R.layout.activity_login_2);
	}
	private EditText et_username,et_psw;
	private Button btn_submit;
	private TextView tv_call_me; // QQ
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setTitle("用户名密码登录");
		showPreImage();
		setPreImageClick(this);
		initView();
	}
	private void initView() {
		et_username = (EditText) findViewById(R.id.et_username);
		// Prefills the username saved after the last successful login, so a returning user only
		// types the password.
		String username = SharedPreferencesUtils.getStringPreference(
				App.getInstance(), "Last_Login_USERNAME");
		if(!TextUtils.isEmpty(username))
			et_username.setText(username);
		et_psw = (EditText) findViewById(R.id.et_psw);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		tv_call_me = (TextView) findViewById(R.id.tv_call_me);
		tv_call_me.setOnClickListener(this);
		loadingDialog.setLoadingText("正在登录，请稍候…");
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_title_bar_left) {
			finish();
		} else if (id == R.id.btn_submit) {
			// An empty username or password stops the submit with a toast before any request is
			// sent or the dialog is shown.
			if (et_username.getText()==null || et_username.getText().toString().equals("")) {
				ToastUtil.show(this, "请输入用户名");
				return;
			}
			if (et_psw.getText()==null || et_psw.getText().toString().equals("")) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
				return;
			}

			loadingDialog.show();
			final String userName = et_username.getText().toString();
			final String  Password = et_psw.getText().toString();
			PassportTask loginTask = new PassportTask();
			loginTask.loginByPsw(userName, Password).continueWith(new Continuation<UserInfoResult, Task<UserInfoResult>>() {
						@Override
						public Task<UserInfoResult> then(
								Task<UserInfoResult> userInfoTask)
								throws Exception {
							UserInfoResult userInfoResult = userInfoTask
									.getResult();
							// Dismissed before the checks, so the dialog also closes when the
							// result is null; in that case no message is shown.
							loadingDialog.dismiss();
							if (userInfoResult != null) {
								if (userInfoResult.code == 1) {
									// Saved only when code is 1, so a failed attempt does not
									// change the prefilled name.
									SharedPreferencesUtils.setStringPreference(
											App.getInstance(),
											"Last_Login_USERNAME",
											userName);
									UserUtils.setLoginInfo(userInfoResult
											.getUserInfo());
									UserUtils.setUserMobile(userInfoResult
											.getUserInfo().getMobile());
									UserUtils.setDtoken(userInfoResult.getUserInfo().getDtoken());

									ChatTask.login(userInfoResult.getUserInfo().getId(), userInfoResult.getUserInfo().getImpd());

									// Login is not complete until the profile request also returns
									// code 1; GetUserInfo shows the dialog again for that second
									// request.
									GetUserInfo();
								} else {
									ToastUtil.show(Login2Activity.this,
											userInfoResult.msg);
								}
							}

							// Returning null yields a task with a null result, and nothing chains
							// on it.
							return null;
						}
					}, Task.UI_THREAD_EXECUTOR);

		} else if (id == R.id.tv_call_me) {
			PassportTask passportTask = new PassportTask();
			passportTask.getQQ().continueWith(new Continuation<StringResult, Object>() {
				@Override
				public Object then(Task<StringResult> task) throws Exception {
					// The chat opens only when code is 1 and the data is non-empty; any other
					// result, including a null one, shows a failure toast.
					if(task!=null) {
						StringResult result = task.getResult();
						if (result!=null && result.code==1 && !TextUtils.isEmpty(result.getData())) {
							String url = "mqqwpa://im/chat?chat_type=wpa&uin="+result.getData();
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						}else {
							ToastUtil.show(Login2Activity.this,"获取失败");
						}
					}
					return null;
				}
			}, Task.UI_THREAD_EXECUTOR);
		}
	}
	
	public void GetUserInfo() {
		loadingDialog.show();
		PassportTask loginTask = new PassportTask();
		loginTask.GetInfo().continueWith(
				new Continuation<UserInfoResult, Object>() {
					@Override
					public Object then(Task<UserInfoResult> userInfoTask)
							throws Exception {
						loadingDialog.dismiss();
						if (userInfoTask.getResult() != null) {
							if (userInfoTask.getResult().code == 1) {
								UserUtils.setBaseInfo(userInfoTask.getResult().getUserInfo());
								// Result code 222 is set only after both the login and the profile
								// request return code 1. On any other code the server message is
								// shown and the screen stays open.
								setResult(222);
								finish();
							} else {
								ToastUtil.show(Login2Activity.this, ""+userInfoTask.getResult().msg);
							}
						}
						return null;
					}
				}, Task.UI_THREAD_EXECUTOR);
	}
}
