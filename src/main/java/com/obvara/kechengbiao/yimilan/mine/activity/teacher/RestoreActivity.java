/*
 * Renames a question set: it reads questionSetId from the intent, checks that the entered name is
 * not empty, and sends it through TeacherCollectedTask.updateData. On success it returns the new
 * name to the caller under "RestoreStorageName" with RESULT_OK and closes. It reuses the
 * build-question layout.
 */
package com.obvara.kechengbiao.yimilan.mine.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.entity.StringResult;
import com.obvara.kechengbiao.yimilan.mine.task.TeacherCollectedTask;

public class RestoreActivity extends BaseActivity implements View.OnClickListener{
    private EditText editText;
    private long questionSetId;  //题集Id
    @Override
    public void onBeforeCreate(Bundle savedInstanceState) {
        super.onBeforeCreate(savedInstanceState);
    }

    @Override
    public void onEndCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_build_question);
        super.onEndCreate(savedInstanceState);
        initToolbar();
        editText=(EditText)findViewById(R.id.teacher_buildquestion_collection);
        // Defaults to 1 when the extra is absent.
        questionSetId=getIntent().getLongExtra("questionSetId",1);
    }

    private void initToolbar() {
        setTitle("修改题集名称");
        setPreButtonText("取消");
        setPreButtonClick(this);
        setNextButtonText("保存");
        setNextButtonClick(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_title_bar_left) {
            finish();
        } else if (i == R.id.tv_title_bar_right) {
            // Only an exactly empty entry is refused; a name of spaces passes.
            if (editText.getText().toString().equals("")){
                ToastUtil.show(this,"请输入题集标题");
            }else{
                sendData();
            }
        }
    }

    /**
     *修改题集名称
     */
    private void sendData() {
        TeacherCollectedTask teacherCollectedTask=new TeacherCollectedTask();
        // When the id is 1, which is also the default, no request is sent, no message appears and
        // the screen stays open.
        if (questionSetId!=1){
            teacherCollectedTask.updateData(questionSetId,editText.getText().toString()).continueWith(new Continuation<StringResult, Object>() {
                @Override
                public Object then(Task<StringResult> task) throws Exception {
                    if (task.getResult().code!=1){
                        ToastUtil.show(RestoreActivity.this,"上传失败,请重新尝试");
                    }else{
                        ToastUtil.show(RestoreActivity.this,"上传成功");
                        Intent intent=new Intent();
                        // The name is read from the field again when the reply arrives, not as it
                        // was when sent.
                        intent.putExtra("RestoreStorageName",editText.getText().toString());
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

}
