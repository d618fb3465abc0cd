/*
 * Lists the teacher's question sets. Each load asks the server for the sets, then reads whatever
 * QuestionCollectDao holds and shows it. Every load shows the loading dialog before getData, and
 * updateUI dismisses it at the end. Tapping a set opens it for a result, and only a RESULT_OK
 * reply starts another load.
 */
package com.obvara.kechengbiao.yimilan.mine.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.adapter.CommonAdapter;
import com.obvara.kechengbiao.yimilan.adapter.ViewHolder;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.databases.QuestionCollectDao;
import com.obvara.kechengbiao.yimilan.entity.QuestionCollect;
import com.obvara.kechengbiao.yimilan.entity.QuestionCollectListResult;
import com.obvara.kechengbiao.yimilan.homework.task.teacher.HomeworkTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的题库: the teacher's question sets. A set opens QuestionSetActivity, and the list is reloaded
 * when that screen reports a change (RESULT_OK).
 */
public class PersonalQuestionActivity extends BaseActivity {
    private static final String TAG = "我的题库页";
    /**
     * Request code that marks results coming back from QuestionSetActivity.
     */
    private static final int REQUEST_QUESTION_SET = 10;

    private ListView lv_content;
    private LinearLayout ll_empty;
    /**
     * Shared with mAdapter; keep this same instance so notifyDataSetChanged sees the new contents.
     */
    private ArrayList<QuestionCollect> lsData = new ArrayList<>();
    private CommonAdapter<QuestionCollect> mAdapter;

    @Override
    public void onBeforeCreate(Bundle savedInstanceState) {
        TagName = TAG;
        setContentView(R.layout.activity_personal_question);
    }

    @Override
    public void onEndCreate(Bundle savedInstanceState) {
        super.onEndCreate(savedInstanceState);
        setTitle("我的题库");
        showPreImage();
        setPreImageClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lv_content = (ListView) findViewById(R.id.lv_content);
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        loadingDialog.show();
        getData();
    }

    /**
     * Syncs the sets from the server into QuestionCollectDao, then shows what the DAO holds, so a
     * failed request still shows the sets stored before.
     */
    private void getData() {
        new HomeworkTask().getTeacherQuestionCollect().continueWith(new Continuation<QuestionCollectListResult, Object>() {
            @Override
            public Object then(Task<QuestionCollectListResult> task) throws Exception {
                QuestionCollectListResult result = task.getResult();
                // A null result shows no message, and a code other than 1 shows the server's msg.
                // In both cases the list below still shows the sets already stored.
                if (result != null && result.code != 1) {
                    ToastUtil.show(PersonalQuestionActivity.this, result.msg);
                }
                // Cleared before reading so that a reload never duplicates rows.
                lsData.clear();
                List<QuestionCollect> ls = new QuestionCollectDao().getList();
                // A null list from the DAO leaves lsData empty, which shows the empty view.
                if (ls != null) {
                    lsData.addAll(ls);
                }
                updateUI();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void updateUI() {
        // The adapter is built on the first load only; later loads just notify it about the
        // refilled list.
        if (mAdapter == null) {
            mAdapter = new CommonAdapter<QuestionCollect>(this, lsData, R.layout.item_question_collection_list) {
                @Override
                public void convert(ViewHolder helper, final QuestionCollect item, int position) {
                    helper.setText(R.id.tv_name, item.getName());
                    helper.setText(R.id.tv_questionCount, item.getQuestionCount() + "");
                    // Icon by storage type: 0 gives the default icon, 1 the photo icon, and any
                    // other value, for example 2, the custom icon.
                    if (item.getStorageType() == 0) {
                        helper.setImageResource(R.id.iv_icon, R.drawable.question_default);
                    } else if (item.getStorageType() == 1) {
                        helper.setImageResource(R.id.iv_icon, R.drawable.question_photo);
                    } else {
                        helper.setImageResource(R.id.iv_icon, R.drawable.question_custom);
                    }
                    helper.setOnClick(R.id.rl_name, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(PersonalQuestionActivity.this, QuestionSetActivity.class);
                            intent.putExtra("questionSetId", item.getId());
                            intent.putExtra("storageName", item.getName());
                            // Started for a result so that onActivityResult can reload the list
                            // when the set was changed.
                            startActivityForResult(intent, REQUEST_QUESTION_SET);
                        }
                    });
                }
            };
            lv_content.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // The empty hint shows only when no sets are stored.
        ll_empty.setVisibility(lsData.size() > 0 ? View.GONE : View.VISIBLE);
        // Closes the dialog that onEndCreate or onActivityResult showed before calling getData.
        loadingDialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result code leaves the list as it is.
        if (requestCode == REQUEST_QUESTION_SET && resultCode == RESULT_OK) {
            loadingDialog.show();
            getData();
        }
    }
}
