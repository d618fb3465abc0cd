/*
 * Lets a logged-in user change their password by entering the old one and the new one twice, then
 * calling PassportTask.changePwdByPwd. onCreate closes the screen with a toast when UserUtils has
 * no login info, so initView and the submit handler run only for a signed-in user. The submit
 * branch of onClick checks the inputs in a fixed order and stops at the first failure with a
 * single toast. It sends the request only when every check passes.
 */
package com.obvara.kechengbiao.yimilan.mine.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.start.task.PassportTask;

public class FindPswActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "修改密码页";
    private TextView tv_current_user;
    private EditText et_old_psw;
    private EditText et_new_psw;
    private EditText et_new_again_psw;
    private Button btn_submit;
    @Override
    public void onBeforeCreate(Bundle savedInstanceState) {
        TagName=TAG;
        // initView relies on this layout being in place when it runs from onCreate.
        setContentView(R.layout.activity_find_psw);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("修改密码");
        showPreImage();
        setPreImageClick(this);
        // Without login info there is no login name to show and no account to change, so the
        // screen closes right away.
        if (UserUtils.getLoginInfo()!=null){
            initView();
        }else{
            ToastUtil.show(FindPswActivity.this, "身份丢失，请重新登录");
            finish();
        }
    }
    private void initView(){
        tv_current_user=(TextView) findViewById(R.id.tv_current_user);
        // Shows the current login name so the user sees which account is being changed.
        tv_current_user.setText(UserUtils.getLoginInfo().getLoginName());
        et_old_psw=(EditText) findViewById(R.id.et_old_psw);
        et_new_psw=(EditText) findViewById(R.id.et_new_psw);
        et_new_again_psw=(EditText) findViewById(R.id.et_new_again_psw);
        btn_submit=(Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_title_bar_left) {
                // The back arrow closes without any prompt, dropping anything typed.
                this.finish();
        } else if (id == R.id.btn_submit) {
                // Checks run in this order: old filled, new filled, new at least 6 chars,
                // confirmation filled, new differs from old, confirmation equals new. With old
                // "abc123", a new "abc12" stops at the length rule and a new "abc123" stops as
                // identical to the old one. A new "abc1234" with confirmation "abc1243" stops at
                // the mismatch.
                if (et_old_psw.getText()!=null&&!TextUtils.isEmpty(et_old_psw.getText().toString())){
                    if (et_new_psw.getText()!=null&&!TextUtils.isEmpty(et_new_psw.getText().toString())){
                        // length() counts characters without trimming, so spaces count toward the
                        // minimum of 6.
                        if (et_new_psw.getText().toString().length()< 6){
                            ToastUtil.show(FindPswActivity.this,"密码长度最少为6");
                        }else{
                            if (et_new_again_psw.getText()!=null&&!TextUtils.isEmpty(et_new_again_psw.getText().toString())){
                                if (et_old_psw.getText().toString().equals(et_new_psw.getText().toString())){
                                    ToastUtil.show(FindPswActivity.this,"新密码与旧密码雷同");
                                }else{
                                    if (et_new_again_psw.getText().toString().equals(et_new_psw.getText().toString())){
                                        PassportTask task=new PassportTask();
                                        // The continuation runs on the UI thread, where it may
                                        // show a toast and call finish().
                                        task.changePwdByPwd(et_old_psw.getText().toString(), et_new_psw.getText().toString()).continueWith(new Continuation<ResultUtils, Object>() {
                                            @Override
                                            public Object then(Task<ResultUtils> task) throws Exception {
                                                if (task!=null){
                                                    ResultUtils resultUtils=task.getResult();
                                                    // Only code 1 closes the screen. A null result or
                                                    // any other code shows a failure toast and leaves
                                                    // the fields filled so the user can retry.
                                                    if (resultUtils!=null&&resultUtils.code==1){
                                                        ToastUtil.show(FindPswActivity.this, "密码修改成功");
                                                        FindPswActivity.this.finish();
                                                    }else{
                                                        ToastUtil.show(FindPswActivity.this, "密码修改失败");
                                                    }
                                                }
                                                return null;
                                            }
                                        }, Task.UI_THREAD_EXECUTOR);
                                    }
                                    else{
                                        ToastUtil.show(FindPswActivity.this,"新密码两次输入不同");
                                    }
                                }
                            }else{
                                ToastUtil.show(FindPswActivity.this,"请再次输入新密码");
                            }
                        }
                    }else{
                        ToastUtil.show(FindPswActivity.this,"请输入新密码");
                    }
                }else{
                    ToastUtil.show(FindPswActivity.this,"请输入旧密码");
                }
        }
    }
}
