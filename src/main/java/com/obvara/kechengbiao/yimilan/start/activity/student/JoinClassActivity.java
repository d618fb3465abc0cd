/*
 * Lets a student type a class number, looks the class up and opens the confirmation screen with
 * the result. init binds the views and reads the "from" extra, which setData uses to pick the
 * title and whether the skip button shows. Next runs FindClass only when the field is not empty.
 * The lookup reply is handled on the UI thread, and a matching class is passed on as the
 * "classInfo" extra; a second continuation always closes the loading dialog.
 */
package com.obvara.kechengbiao.yimilan.start.activity.student;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.desktop.MainActivity;
import com.obvara.kechengbiao.yimilan.entity.ClassInfoResult;
import com.obvara.kechengbiao.yimilan.start.task.ClassTask;

/**
 * 加入班级页(student角色)
 */
public class JoinClassActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_next;
    private EditText et_userName;
    private TextView tv_do_nothing;

    /**
     * Read from the "from" extra, 0 when absent; the value 50 selects the standalone layout in
     * setData.
     */
    private int from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onEndCreate(Bundle saveInstanceState) {
        setContentView(R.layout.activity_join_class);
        super.onEndCreate(saveInstanceState);
        // The keyboard opens at once for the class number field, and the window resizes around it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        init();
        setData();
    }

    /**
     * 初始化控件
     */
    public void init() {
        tv_next = (TextView) findViewById(R.id.tv_next);

        tv_next.setOnClickListener(this);
        et_userName = (EditText) findViewById(R.id.et_userName);
        tv_do_nothing = (TextView) findViewById(R.id.tv_do_nothing);
        tv_do_nothing.setOnClickListener(this);

        from = getIntent().getIntExtra("from",0);
    }

    public void setData() {
        // When from is 50, the title is plain and the skip button is hidden; any other value,
        // including the default 0, shows the screen as step three of three.
        if(from == 50){
            setTitle("加入班级");
            tv_do_nothing.setVisibility(View.GONE);
        }else{
            setTitle("加入班级(3/3)");
        }
        showPreImage();
        setPreImageClick(this);

    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_title_bar_left) {
            finish();
        } else if (id == R.id.tv_next) {
            if (IsInput()) {
                FindClass();
            }
        } else if (id == R.id.tv_do_nothing) {
            // Skip opens the main screen without finishing this one, so Back returns here.
            Intent i = new Intent(this,MainActivity.class);
            startActivity(i);
        }
    }

    /**
     * 检查输入是否为空
     */
    public boolean IsInput() {
        // Only a completely empty field is rejected; a field of spaces passes and is sent as it
        // is.
        return !"".equals(et_userName.getText().toString());
    }

    /**
     * 根据班级号获得班级详情
     */
    public void FindClass() {
        loadingDialog.show();
        ClassTask classTask = new ClassTask();
        // The typed text is sent unchanged as the class number, and the continuation runs on the
        // UI thread.
        classTask.GetClassByClassNo(et_userName.getText().toString()).continueWith(new Continuation<ClassInfoResult, Object>() {
            @Override
            public Object then(Task<ClassInfoResult> classInfoTask) throws Exception {
                if (classInfoTask.getResult() != null) {
                    // Code 1 with no data means no class matched. With data, the ClassInfo goes
                    // into the "classInfo" extra that ClassInformationForStudentActivity reads,
                    // and this activity stays open underneath.
                    if (classInfoTask.getResult().code == 1) {
                        if(classInfoTask.getResult().getData() == null){
                            ToastUtil.show(JoinClassActivity.this, "没有查询到班级信息，请检查您输入的班级编码！");
                        }else{
                            Intent i = new Intent(JoinClassActivity.this, ClassInformationForStudentActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("classInfo", classInfoTask.getResult().getData());
                            i.putExtras(bundle);
                            startActivity(i);
                        }
                    } else {
                        // Any code other than 1 shows the server message; a failed request gives a
                        // null result and shows nothing.
                        ToastUtil.show(JoinClassActivity.this, "" + classInfoTask.getResult().msg);
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation<Object, Object>() {
            // Runs after the first step whatever its outcome, so the loading dialog is dismissed.
            @Override
            public Object then(Task<Object> classInfoTask) throws Exception {
                loadingDialog.dismiss();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
