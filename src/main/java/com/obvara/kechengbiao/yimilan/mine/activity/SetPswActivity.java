/*
 * Resets the login password by mobile number. The user requests a verification code, then submits
 * the number, code and new password through PassportTask.changePwdByMobile. While the screen
 * exists, a ContentObserver on the SMS provider reacts to each change by reading the newest unread
 * inbox message. If that body contains "科代表", the first standalone digit run is copied into the
 * code field. The observer is registered in onCreate and removed in onDestroy. Network
 * continuations run on the UI thread because they touch views and show toasts.
 */
package com.obvara.kechengbiao.yimilan.mine.activity;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.obvara.kechengbiao.yimilan.common.MobileNumberUtil;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.entity.IdentifyingCodeResult;
import com.obvara.kechengbiao.yimilan.entity.StringResult;
import com.obvara.kechengbiao.yimilan.start.task.CounterTask;
import com.obvara.kechengbiao.yimilan.start.task.PassportTask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用于设置登录密码
 */
public class SetPswActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "设置密码页";
    private EditText et_mobile;
    private EditText et_sendcode;
    private EditText et_new_psw;
    private TextView tv_sendcode;
    private Button btn_submit;
    private SmsObserver smsObserver;
    private Uri SMS_INBOX = Uri.parse("content://sms/");
    @Override
    public void onBeforeCreate(Bundle savedInstanceState) {
        TagName = TAG;
        setContentView(R.layout.activity_set_psw);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("设置密码");
        showPreImage();
        setPreImageClick(this);
        initView();
        // smsHandler was created on the main thread, so onChange is posted there and
        // getSmsFromPhone can set the code field. Its empty handleMessage does nothing.
        smsObserver=new SmsObserver(this,smsHandler);
        getContentResolver().registerContentObserver(SMS_INBOX, true, smsObserver);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops onChange from touching views after the activity is gone.
        getContentResolver().unregisterContentObserver(smsObserver);
        super.onDestroy();
    }

    private void initView() {
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_sendcode = (EditText) findViewById(R.id.et_sendcode);
        tv_sendcode = (TextView) findViewById(R.id.tv_sendcode);
        tv_sendcode.setOnClickListener(this);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        et_new_psw = (EditText) findViewById(R.id.et_new_psw);
        btn_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id1 = v.getId();
        if (id1 == R.id.iv_title_bar_left) {
                finish();
        } else if (id1 == R.id.btn_submit) {
                // Checks run in order and only the first failure is shown. For example, a valid
                // number and code with a 5-character password shows only the length message.
                if (et_mobile.getText().toString().equals("")) {
                    ToastUtil.show(this, "请输入手机号");
                } else if (MobileNumberUtil.isMobileNO(et_mobile.getText().toString()) != true) {
                    ToastUtil.show(this, "请输入正确的手机号");
                } else if (et_sendcode.getText().toString().equals("")) {
                    ToastUtil.show(this, "请输入验证码");
                } else if (et_new_psw.getText().toString().equals("")) {
                    ToastUtil.show(this, "请输入新密码");
                } else if(et_new_psw.getText().toString().length()<6) {
                    ToastUtil.show(this, "密码长度最少为6");
                } else {
                    PassportTask passportTask=new PassportTask();
                    passportTask.changePwdByMobile(et_mobile.getText().toString(),et_sendcode.getText().toString(),et_new_psw.getText().toString()).continueWith(new Continuation<StringResult, Object>() {
                        @Override
                        public Object then(Task<StringResult> task) throws Exception {
                            if (task!=null){
                                StringResult resultUtils=task.getResult();
                                // Only code 1 closes the screen. Any other non-null result shows
                                // the server's msg and keeps the form filled in.
                                if (resultUtils!=null&&resultUtils.code==1){
                                    ToastUtil.show(SetPswActivity.this,"密码修改成功");
                                    finish();
                                }else if (resultUtils!=null){
                                    ToastUtil.show(SetPswActivity.this,resultUtils.msg);

                                }
                            }
                            return null;
                        }
                    },Task.UI_THREAD_EXECUTOR);
                }
        } else if (id1 == R.id.tv_sendcode) {
                // Taps are acted on only while the label reads exactly "获取验证码". While it reads
                // "发送中..." or any other text, taps do nothing.
                if (tv_sendcode.getText().equals("获取验证码")){
                    if (et_mobile.getText().toString().equals("")){
                        ToastUtil.show(this,"请输入手机号");
                    }else if (MobileNumberUtil.isMobileNO(et_mobile.getText().toString())!=true){
                        ToastUtil.show(this,"请输入正确的手机号");
                    }else {
                        tv_sendcode.setEnabled(false);
                        tv_sendcode.setText("发送中...");
                        PassportTask passportTask=new PassportTask();
                        passportTask.getValidateCode(et_mobile.getText().toString()).continueWith(new Continuation<IdentifyingCodeResult, Object>() {
                            @Override
                            public Object then(Task<IdentifyingCodeResult> identifyingCodeResultTask) throws Exception {
                                // The label is restored before the result is checked. On success
                                // the view stays disabled and is handed to CounterTask with 60. On
                                // a failed or null result it is re-enabled.
                                tv_sendcode.setText("获取验证码");
                                if (identifyingCodeResultTask!=null){
                                    IdentifyingCodeResult identifyingCodeResult=identifyingCodeResultTask.getResult();
                                    if (identifyingCodeResult!=null&&identifyingCodeResult.code==1){
                                        new CounterTask(SetPswActivity.this,tv_sendcode).execute(60);
                                    } else {
                                        tv_sendcode.setEnabled(true);
                                        if (identifyingCodeResult!=null){
                                            // Uses the application instance rather than the
                                            // activity for this toast.
                                            Toast.makeText(App.getInstance(),identifyingCodeResult.msg,Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                                return null;
                            }
                        },Task.UI_THREAD_EXECUTOR);
                    }
                }
        }
    }

    /**
     * Matches a whole run of digits that has no digit before or after it. For "科代表 验证码4821" the
     * match is "4821". For "ab12 x345" the match is "12", so any digits earlier in the body win.
     */
    private String patternCoder = "(?<!\\d)\\d+(?!\\d)";
    /**
     * A literal keyword, used only to test whether a message should be scanned for a code.
     */
    private String patternCoder2 = "科代表";
    public Handler smsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    class SmsObserver extends ContentObserver {
        public SmsObserver(Context context, Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            getSmsFromPhone();
        }
    }


    private void getSmsFromPhone() {
        getContentResolver();
        //"content://sms/inbox"收件箱
        //"date desc" 按日期降序
        Cursor cur = managedQuery(Uri.parse("content://sms/inbox"), null, " read=?", new String[]{"0"}, "date desc");
        if (null == cur) {
            return;
        }
        // Only that single newest row is examined. Older unread messages are ignored.
        if (cur.moveToNext()) {
            String number = cur.getString(cur.getColumnIndex("address"));//手机号
            String name = cur.getString(cur.getColumnIndex("person"));//联系人
            String body = cur.getString(cur.getColumnIndex("body"));
            // patternCode2 returns null when the body is empty or lacks the keyword, and
            // TextUtils.isEmpty treats null as empty.
            if (!TextUtils.isEmpty(patternCode2(body))) {
                String code = patternCode(body);
                if (!TextUtils.isEmpty(code)) {
                    // Overwrites whatever the user had typed in the code field.
                    et_sendcode.setText(code);
                }
            }
        }
    }


    /**
     * Returns null for a null or empty body, or when the body has no digits.
     */
    private String patternCode(String patternContent) {
        String patternCode = null;
        if (!TextUtils.isEmpty(patternContent)) {
            Pattern pattern = Pattern.compile(patternCoder);
            Matcher matcher = pattern.matcher(patternContent);
            if (matcher.find()) {
                patternCode = matcher.group();
            }
        }
        return patternCode;
    }


    /**
     * Returns the matched keyword itself. Callers use it only as a presence check.
     */
    private String patternCode2(String patternContent) {
        String patternCode = null;
        if (!TextUtils.isEmpty(patternContent)) {
            Pattern pattern = Pattern.compile(patternCoder2);
            Matcher matcher = pattern.matcher(patternContent);
            if (matcher.find()) {
                patternCode = matcher.group();
            }
        }
        return patternCode;
    }

}
