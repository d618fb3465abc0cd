/*
 * Lets a teacher type a title and create a question set on the server. Save checks the title,
 * shows a loading dialog and sends the request; on success it hands the new id back to the caller
 * and closes. Cancel closes without a result.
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
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.entity.StringResult;
import com.obvara.kechengbiao.yimilan.mine.task.TeacherCollectedTask;

/**
 * Creates a new question set for the teacher and returns its id under "storageId" with RESULT_OK.
 */
public class BuildQuestionActivity extends BaseActivity implements View.OnClickListener {
    private EditText editText;

    @Override
    public void onEndCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_build_question);
        super.onEndCreate(savedInstanceState);
        setTitle("新建题集");
        setPreButtonText("取消");
        setPreButtonClick(this);
        setNextButtonText("保存");
        setNextButtonClick(this);
        editText = (EditText) findViewById(R.id.teacher_buildquestion_collection);
    }

    @Override
    public void onClick(View v) {
        // Both title bar buttons share this listener, so the view id decides the action: left
        // cancels and right saves.
        int i = v.getId();
        if (i == R.id.tv_title_bar_left) {
            finish();
        } else if (i == R.id.tv_title_bar_right) {
            // The blank check runs on the raw text, but the request sends it trimmed, so "  Unit 3
            // " is saved as "Unit 3".
            if (StringUtils.isBlank(editText.getText().toString())) {
                ToastUtil.show(this, "请输入题集标题");
            } else {
                sendData();
            }
        }
    }

    /**
     * 新建题集
     */
    private void sendData() {
        loadingDialog.show();
        // The user id must be a decimal number string for Long.parseLong.
        new TeacherCollectedTask().sendData(Long.parseLong(UserUtils.getUserId()), editText.getText().toString().trim())
                .continueWith(new Continuation<StringResult, Object>() {
                    @Override
                    public Object then(Task<StringResult> task) throws Exception {
                        // Dismissed first so the dialog closes on both failure and success.
                        loadingDialog.dismiss();
                        StringResult result = task.getResult();
                        // A null result means no response and shows a fixed retry message. Any
                        // other code shows the server's msg, and the screen stays open for another
                        // try.
                        if (result == null || result.code != 1) {
                            ToastUtil.show(BuildQuestionActivity.this, result == null ? "新建失败,请重新尝试" : result.msg);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("storageId", result.getData());
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }
}
