package com.obvara.kechengbiao.yimilan.start.activity;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.CursorLoader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.common.MobileNumberUtil;
import com.obvara.kechengbiao.yimilan.common.SharedPreferencesUtils;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.common.SystemConfig;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.desktop.MainActivity;
import com.obvara.kechengbiao.yimilan.entity.IdentifyingCodeResult;
import com.obvara.kechengbiao.yimilan.entity.UserInfo;
import com.obvara.kechengbiao.yimilan.entity.UserInfoResult;
import com.obvara.kechengbiao.yimilan.message.task.ChatTask;
import com.obvara.kechengbiao.yimilan.start.task.CounterTask;
import com.obvara.kechengbiao.yimilan.start.task.PassportTask;
import com.umeng.analytics.MobclickAgent;
import com.wy.WY;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_userName;
    private EditText et_sendcode;
    /*
     * 获取验证码
     */
    private TextView tv_sendcode;
    private TextView tv_register;
    /**
     * 登录
     */
    private TextView tv_login;
    private TextView tv_clear;
    private SmsObserver smsObserver;
    private String TAG = "登录页";
    /**
     * 匹配短信中的连续数字作为验证码
     */
    private String patternCoder = "(?<!\\d)\\d+(?!\\d)";
    /**
     * 用于识别本应用发出的验证码短信
     */
    private String patternCoder2 = "科代表";

    private ImageView iv_QQ, iv_weixin, iv_weibo;

    private Uri SMS_INBOX = Uri.parse("content://sms/");
    public Handler smsHandler = new Handler() {
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TagName = TAG;
        super.onCreate(savedInstanceState);
        ShareSDK.initSDK(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (smsObserver != null) {
            getContentResolver().unregisterContentObserver(smsObserver);
        }
        ShareSDK.stopSDK(this);
    }

    /**
     * 第三方平台授权回调，利用showUser(null)获得用户信息后登录
     */
    PlatformActionListener listener = new PlatformActionListener() {


        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.show();

                }
            });

            PlatformDb db = platform.getDb();
            String openId = db.getUserId();
            String avatar = db.getUserIcon();
            String username = db.getUserName();
            if (!platform.isValid()) {
                Log.e("isValid", "isValid:false");

            }

            loginOthers(openId, avatar, username);
            platform.removeAccount();
        }

        @Override
        public void onError(Platform platform, int action, final Throwable throwable) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dismiss();
                    if (throwable != null)

                    {
                        ToastUtil.show(App.getInstance(), "onError" + StringUtils.getString(throwable.getMessage()));
                        Log.e("onError:", "" + StringUtils.getString(throwable.getMessage()));
                    }
                }
            });
            platform.removeAccount();
        }

        @Override
        public void onCancel(Platform platform, int action) {


            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dismiss();
                }
            });
            platform.removeAccount();
        }

    };


    @Override
    public void onEndCreate(Bundle saveInstanceState) {
        setContentView(R.layout.activity_register);
        isLogin = true;
        super.onEndCreate(saveInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        init();
        setData();
    }

    private void checkPre() {
        int result = WY.check();
        if (result == 0) {
            ToastUtil.show(this, "WY.check()=" + result + ";温馨提示：请检查插入的学习卡是否是全脑通电子书包卡");
        } else if (result == 2) {
            ToastUtil.show(this, "WY.check()=" + result + ";温馨提示：请先插入全脑通电子书包卡并注册");
        }
    }

    public void init() {
        tv_register = (TextView) findViewById(R.id.tv_register);
        tv_clear = (TextView) findViewById(R.id.iv_clear);
        tv_register.setOnClickListener(this);
        tv_register.setText("没有手机号?点击使用用户名密码登录");
        tv_sendcode = (TextView) findViewById(R.id.tv_sendcode);
        tv_sendcode.setOnClickListener(this);
        et_sendcode = (EditText) findViewById(R.id.et_sendcode);
        et_userName = (EditText) findViewById(R.id.et_userName);
        tv_login = (TextView) findViewById(R.id.tv_next);
        if (SystemConfig.getLoginButtonTag() == 1) {
            tv_login.setText("登录");
        } else {
            tv_login.setText("进入");
        }
        tv_login.setOnClickListener(this);
        loadingDialog.setLoadingText("正在登录，请稍候…");

        et_userName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    tv_clear.setVisibility(View.GONE);
                } else {
                    tv_clear.setVisibility(View.VISIBLE);
                }

            }
        });
        tv_clear.setOnClickListener(this);
        iv_QQ = (ImageView) findViewById(R.id.iv_qq);
        iv_QQ.setOnClickListener(this);
        iv_weixin = (ImageView) findViewById(R.id.weixin);
        iv_weixin.setOnClickListener(this);
        iv_weibo = (ImageView) findViewById(R.id.weibo);
        iv_weibo.setOnClickListener(this);
    }

    public void setData() {
        setTitle("用户登录");
        showPreImage();
        setPreImageClick(this);
        // 最后登录的帐号
        String tel = SharedPreferencesUtils.getStringPreference(App.getInstance(), "Last_Login_Tel");
        if (StringUtils.isNotBlank(tel)) {
            et_userName.setText(tel);
        }
        smsObserver = new SmsObserver(this, smsHandler);
        getContentResolver().registerContentObserver(SMS_INBOX, true, smsObserver);
    }

    // 短信变化时尝试自动填入验证码
    class SmsObserver extends ContentObserver {

        public SmsObserver(Context context, Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            try {
                getSmsFromPhone();
            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(LoginActivity.this, e);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.iv_title_bar_left == id) {
            finish();
        } else if (id == R.id.tv_register) {
            Intent intent = new Intent(LoginActivity.this, Login2Activity.class);
            startActivityForResult(intent, 222);
        } else if (id == R.id.tv_sendcode) {//获取验证码
            GetSendCode();
        } else if (id == R.id.tv_next) {
            Login();
        } else if (R.id.iv_clear == id) {
            et_userName.setText("");
        } else if (id == R.id.iv_qq) {
            loadingDialog.show();
            Log.e("isValid", "qq");
            Platform platform = ShareSDK.getPlatform(this, QQ.NAME);
            authorize(platform);

        } else if (id == R.id.weixin) {
            loadingDialog.show();
            Log.e("isValid", "weixin");
            Platform platform = ShareSDK.getPlatform(this, Wechat.NAME);
            authorize(platform);
        } else if (id == R.id.weibo) {
            loadingDialog.show();
            Log.e("isValid", "weibo");
            Platform platform = ShareSDK.getPlatform(this, SinaWeibo.NAME);
            authorize(platform);
        }
    }


    private void authorize(Platform plat) {
        plat.setPlatformActionListener(listener);
        //获取用户资料
        plat.showUser(null);
    }

    private void loginOthers(String openId, String avatar, final String username) {
        PassportTask loginTask = new PassportTask();
        loginTask.loginAndRegisterByOpenId(openId, avatar).continueWith(new Continuation<UserInfoResult, Task<UserInfoResult>>() {
            @Override
            public Task<UserInfoResult> then(Task<UserInfoResult> userInfoTask) throws Exception {
                UserInfoResult userInfoResult = userInfoTask.getResult();

                if (userInfoResult != null) {
                    if (userInfoResult.code == 1) {

                        SharedPreferencesUtils.setStringPreference(App.getInstance(), "others_username", username);
                        UserUtils.setLoginInfo(userInfoResult.getUserInfo());
                        UserUtils.setDtoken(userInfoResult.getUserInfo().getDtoken());
                        ChatTask.login(userInfoResult.getUserInfo().getId(), userInfoResult.getUserInfo().getImpd());
                        GetUserInfo();

                    } else {
                        loadingDialog.dismiss();
                        ToastUtil.show(LoginActivity.this, userInfoResult.msg);
                    }
                } else {
                    loadingDialog.dismiss();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 222 && resultCode == 222) {
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            intent.putExtra("isRefresh", true);
            if (App.AppType == 1) {
                intent.putExtra("tabId", R.id.rl_hand_homework_teacher);
            }
            startActivity(intent);
            finish();
        }
    }

    //获取验证码
    public void GetSendCode() {
        if (tv_sendcode.getText().equals("获取验证码")) {
            if (et_userName.getText().toString().equals("")) {
                ToastUtil.show(this, "请输入手机号");
            } else {
                if (MobileNumberUtil.isMobileNO(et_userName.getText().toString())) {
                    tv_sendcode.setEnabled(false);
                    tv_sendcode.setText("发送中...");
                    PassportTask passportTask = new PassportTask();
                    passportTask.getValidateCode(et_userName.getText().toString()).continueWith(new Continuation<IdentifyingCodeResult, Object>() {

                        @Override
                        public Object then(Task<IdentifyingCodeResult> identifyingCodeResultTask) throws Exception {
                            tv_sendcode.setText("获取验证码");
                            if (identifyingCodeResultTask != null) {
                                IdentifyingCodeResult identifyingCodeResult = identifyingCodeResultTask.getResult();
                                if (identifyingCodeResult == null) {
                                    tv_sendcode.setEnabled(true);
                                } else if (identifyingCodeResult.code == 1) {
                                    new CounterTask(LoginActivity.this, tv_sendcode).execute(60);
                                } else {
                                    tv_sendcode.setEnabled(true);
                                    Toast.makeText(App.getInstance(), identifyingCodeResult.msg, Toast.LENGTH_SHORT).show();
                                }
                            }
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);

                } else {
                    ToastUtil.show(LoginActivity.this, "请输入正确的手机号");
                }

            }
        }
    }

    //登录
    private void Login() {
        if (et_userName.getText() == null || et_userName.getText().toString().equals("")) {
            ToastUtil.show(LoginActivity.this, "请输入手机号");
        } else {
            if (MobileNumberUtil.isMobileNO(et_userName.getText().toString())) {
                if (et_sendcode.getText() == null || et_sendcode.getText().toString().equals("")) {
                    Toast.makeText(LoginActivity.this, "验证码不能为空",
                            Toast.LENGTH_SHORT).show();
                } else {

                    loadingDialog.show();
                    final String userName = et_userName.getText().toString();
                    final String sendcode = et_sendcode.getText().toString();
                    boolean flag = (!TextUtils.isEmpty(userName)) & (!TextUtils.isEmpty(sendcode));
                    if (flag) {
                        PassportTask loginTask = new PassportTask();
                        loginTask.loginORRegister(userName, sendcode).continueWith(new Continuation<UserInfoResult, Task<UserInfoResult>>() {
                            @Override
                            public Task<UserInfoResult> then(Task<UserInfoResult> userInfoTask) throws Exception {
                                UserInfoResult userInfoResult = userInfoTask.getResult();

                                if (userInfoResult != null) {
                                    if (userInfoResult.code == 1) {
                                        SystemConfig.setLoginButtonTag(1);
                                        SharedPreferencesUtils.setStringPreference(App.getInstance(), "others_username", "");
                                        UserUtils.setLoginInfo(userInfoResult.getUserInfo());
                                        UserUtils.setUserMobile(userName);
                                        UserUtils.setDtoken(userInfoResult.getUserInfo().getDtoken());
                                        ChatTask.login(userInfoResult.getUserInfo().getId(), userInfoResult.getUserInfo().getImpd());
                                        GetUserInfo();

                                    } else {
                                        loadingDialog.dismiss();
                                        ToastUtil.show(LoginActivity.this, userInfoResult.msg);
                                    }
                                } else {
                                    loadingDialog.dismiss();
                                }
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
                    } else {
                        Toast.makeText(App.getInstance(), "请输入手机号或验证码！", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                ToastUtil.show(LoginActivity.this, "请输入正确的手机号");
            }
        }
    }

    //获取用户信息后进入主页
    public void GetUserInfo() {
        loadingDialog.show();
        PassportTask loginTask = new PassportTask();
        loginTask.GetInfo().continueWith(new Continuation<UserInfoResult, Object>() {
            @Override
            public Object then(Task<UserInfoResult> userInfoTask) throws Exception {
                loadingDialog.dismiss();
                if (userInfoTask.getResult() == null) {
                    return null;
                }
                if (userInfoTask.getResult().code == 1) {
                    UserInfo userInfo = userInfoTask.getResult().getUserInfo();
                    UserUtils.setBaseInfo(userInfo);
                    UserUtils.setUserMobile(userInfo.getMobile());
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    intent.putExtra("isRefresh", true);
                    if (App.AppType == 1) {
                        intent.putExtra("tabId", R.id.rl_hand_homework_teacher);
                    }
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtil.show(LoginActivity.this, "" + userInfoTask.getResult().msg);
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 匹配验证码
     */
    private String patternCode(String patternContent) {
        String patternCode = null;
        if (!TextUtils.isEmpty(patternContent)) {
            Pattern p = Pattern.compile(patternCoder);
            Matcher m = p.matcher(patternContent);
            if (m.find()) {
                patternCode = m.group();
            }
        }
        return patternCode;
    }

    /***
     * 靶向短信识别
     */
    private String patternCode2(String patternContent) {
        String patternCode = null;
        if (!TextUtils.isEmpty(patternContent)) {
            Pattern p = Pattern.compile(patternCoder2);
            Matcher m = p.matcher(patternContent);
            if (m.find()) {
                patternCode = m.group();
            }
        }
        return patternCode;
    }

    /***
     * 从最新的未读短信中抓取验证码
     */
    private void getSmsFromPhone() {
        Cursor cur = new CursorLoader(this, Uri.parse("content://sms/inbox"), null, " read=?", new String[]{"0"}, "date desc").loadInBackground();
        if (cur != null && cur.moveToNext()) {
            cur.getString(cur.getColumnIndex("address"));
            cur.getString(cur.getColumnIndex("person"));
            String body = cur.getString(cur.getColumnIndex("body"));
            //只处理本应用发出的验证码短信
            if (!TextUtils.isEmpty(patternCode2(body))) {
                String code = patternCode(body);
                if (!TextUtils.isEmpty(code)) {
                    et_sendcode.setText(code);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // 第一次按返回键时
                if (!isMoveTaskToBack) {
                    ToastUtil.show(this, "再按一次返回键回到桌面");
                    isMoveTaskToBack = true;
                    // 3秒后重置状态
                    new Handler().postDelayed(exitConfirmReset, 3000);
                } else {
                    // 3秒内再次按返回键时退出
                    new Handler().removeCallbacks(exitConfirmReset);
                    isMoveTaskToBack = false;
                    clearActivitys();
                }
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }

    Runnable exitConfirmReset = new Runnable() {

        @Override
        public void run() {
            isMoveTaskToBack = false;
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        loadingDialog.dismiss();
    }

}
