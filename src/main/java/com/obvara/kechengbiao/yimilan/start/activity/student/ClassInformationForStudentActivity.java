/*
 * Shows the class passed in the "classInfo" intent extra and lets a student join it. setData reads
 * the extra and fills the views, or closes the screen when the extra is missing. JoinClass sends
 * the class id through ClassTask and handles the reply on the UI thread: success opens the main
 * screen on the homework tab and closes this one, and any other code shows the server message. A
 * second continuation closes the loading dialog after every request.
 */
package com.obvara.kechengbiao.yimilan.start.activity.student;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.desktop.MainActivity;
import com.obvara.kechengbiao.yimilan.entity.ClassInfo;
import com.obvara.kechengbiao.yimilan.entity.StringResult;
import com.obvara.kechengbiao.yimilan.start.task.ClassTask;

/**
 * 确认加入班级页(学生)
 */
public class ClassInformationForStudentActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Assigned to TagName in onCreate.
     */
    private static final String TAG = "确认加入班级页";

    private TextView tv_join;
    private TextView tv_class;
    private TextView tv_class_code;
    private TextView tv_teacher;

    //数据
    private ClassInfo classInfo = new ClassInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TagName = TAG;
    }

    @Override
    public void onEndCreate(Bundle saveInstanceState) {
        setContentView(R.layout.activity_class_information);
        super.onEndCreate(saveInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        init();
        setData();
    }

    /**
     * 初始化控件
     */
    public void init() {
        tv_join = (TextView) findViewById(R.id.tv_join);
        tv_join.setOnClickListener(this);
        tv_class = (TextView) findViewById(R.id.tv_class);
        tv_class_code = (TextView) findViewById(R.id.tv_class_code);
        tv_teacher = (TextView) findViewById(R.id.tv_teacher);
    }

    public void setData() {
        setTitle("班级信息");
        showPreImage();
        setPreImageClick(this);
        // getSerializableExtra returns null when the extra is absent, which replaces the default
        // object; the screen then shows a toast and closes without filling the views.
        classInfo = (ClassInfo) getIntent().getSerializableExtra("classInfo");
        if (classInfo == null) {//班级不存在
            ToastUtil.show(this,"班级不存在");
            finish();
        } else {
            Log.e("classinfo", classInfo.toString());
            tv_class.setText(classInfo.getGradeName());
            tv_class_code.setText("班级号：" + classInfo.getCode());
            tv_teacher.setText(classInfo.getTeacherName() + "老师");
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_title_bar_left) {
            MyBackKey();
        } else if (id == R.id.tv_join) {
            JoinClass();
        }
    }

    @Override
    public void MyBackKey() {
        this.finish();
    }

    /**
     * 加入班级
     */
    public void JoinClass() {
        loadingDialog.show();
        ClassTask classTask = new ClassTask();
        // The class id is sent as a string. The first continuation runs on the UI thread, and a
        // failed request leaves getResult() null, so nothing is shown.
        classTask.JoinClass(String.valueOf(classInfo.getId())).continueWith(new Continuation<StringResult, Object>() {
            @Override
            public Object then(Task<StringResult> userInfoTask) throws Exception {
                if (userInfoTask.getResult() != null) {
                    // Code 1 means the student joined: MainActivity opens with the homework tab id
                    // in "tabId" and this screen closes. Any other code shows the server's msg.
                    if (userInfoTask.getResult().code == 1) {
                        Intent i = new Intent(ClassInformationForStudentActivity.this, MainActivity.class);
                        i.putExtra("tabId", R.id.rl_homework);
                        startActivity(i);
                        ToastUtil.show(ClassInformationForStudentActivity.this, "加入班级成功");
                        ClassInformationForStudentActivity.this.finish();
                    } else {
                        ToastUtil.show(ClassInformationForStudentActivity.this, "" + userInfoTask.getResult().msg);
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation<Object, Object>() {
            // continueWith runs even when the previous step threw, so the loading dialog opened
            // before the request is dismissed in every outcome.
            @Override
            public Object then(Task<Object> userInfoTask) throws Exception {
                loadingDialog.dismiss();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
