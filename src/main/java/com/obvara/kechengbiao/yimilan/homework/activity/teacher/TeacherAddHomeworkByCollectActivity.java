/*
 * Lists the teacher's question collections so questions can be picked from one of them for
 * homework. getData asks the server for the collections, then on the UI thread refills the list
 * from the local collection table and updates the list view. The selected-question bar is
 * refreshed at the same time from the local selection table. Tapping a collection opens its
 * question list, and tapping the bar opens the homework preview. A RESULT_OK from either reloads
 * the list and the count.
 */
package com.obvara.kechengbiao.yimilan.homework.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.adapter.CommonAdapter;
import com.obvara.kechengbiao.yimilan.adapter.ViewHolder;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.databases.ArtificialQuestionDao;
import com.obvara.kechengbiao.yimilan.databases.QuestionCollectDao;
import com.obvara.kechengbiao.yimilan.entity.ArtificialQuestion;
import com.obvara.kechengbiao.yimilan.entity.QuestionCollect;
import com.obvara.kechengbiao.yimilan.entity.QuestionCollectListResult;
import com.obvara.kechengbiao.yimilan.homework.task.teacher.HomeworkTask;

import java.util.ArrayList;
import java.util.List;

public class TeacherAddHomeworkByCollectActivity extends BaseActivity implements View.OnClickListener {

    ListView lv_content;

    /**
     * The adapter holds this same list, so clearing and refilling it and then calling
     * notifyDataSetChanged updates the rows without a new adapter.
     */
    ArrayList<QuestionCollect> lsData = new ArrayList<>();

    CommonAdapter<QuestionCollect> mAdapter;

    //是否为系统外题目
    private boolean isOutQuestion;

    TextView tv_box;

    @Override
    public void onBeforeCreate(Bundle savedInstanceState) {
        super.onBeforeCreate(savedInstanceState);
        setContentView(R.layout.activity_question_collection_list);
    }

    @Override
    public void onEndCreate(Bundle savedInstanceState) {
        super.onEndCreate(savedInstanceState);
        // The dialog shown here is dismissed in updateUI once the first load finishes.
        loadingDialog.show();
        initControl();
        getData();

    }

    private void initControl() {
        setTitle(getString(R.string.title_question_collection));
        showPreImage();

        lv_content = (ListView) findViewById(R.id.lv_content);
        tv_box = (TextView) findViewById(R.id.tv_box);

        tv_box.setOnClickListener(this);

        // Read from the intent and passed on unchanged to each collection's question list.
        isOutQuestion = getIntent().getBooleanExtra("isOutQuestion", false);
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.tv_box) {
            Intent it = new Intent(this, PreviewHomeworkActivity.class);
            it.putExtra("from", 76);
            startActivityForResult(it, 78);
        }
    }

    private void getData() {

        HomeworkTask homeworkTask = new HomeworkTask();

        homeworkTask.getTeacherQuestionCollect()
                .continueWith(new Continuation<QuestionCollectListResult, Object>() {
                    @Override
                    public Object then(Task<QuestionCollectListResult> task) throws Exception {
                        // Any code other than 1 shows the server message, but the list is still
                        // rebuilt from the local table, so stored collections still appear.
                        if (task.getResult().code != 1) {
                            ToastUtil.show(TeacherAddHomeworkByCollectActivity.this, task.getResult().msg);
                        }

                        lsData.clear();

                        QuestionCollectDao questionCollectDao = new QuestionCollectDao();
                        lsData.addAll(questionCollectDao.getList());

                        updateUI();
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);

        // Runs right after the request starts, without waiting for it, because the count comes
        // only from the local selection table.
        loadDbData();
    }

    private void updateUI() {
        if (mAdapter == null) {
            // The adapter is created on the first load only; later loads just notify it.
            mAdapter = new CommonAdapter<QuestionCollect>(this, lsData, R.layout.item_question_collection_list) {
                @Override
                public void convert(ViewHolder helper, final QuestionCollect item, int position) {

                    helper.setText(R.id.tv_name, item.getName());
                    helper.setText(R.id.tv_questionCount, "" + item.getQuestionCount());

                    // Storage type 0 shows the default icon, 1 the photo icon, and any other value
                    // the custom icon.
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
                            // mContext is this activity, which was passed to the adapter above, so
                            // the cast holds and the result comes back to this activity's
                            // onActivityResult with request 78.
                            Intent it = new Intent(mContext, ArtificialQuestionListActivity.class);
                            it.putExtra("from", 78);
                            it.putExtra("questionCollectId", item.getId());
                            it.putExtra("collectName", item.getName());
                            it.putExtra("isOutQuestion",isOutQuestion);
                            ((TeacherAddHomeworkByCollectActivity) mContext).startActivityForResult(it, 78);
                        }
                    });
                }
            };

            lv_content.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        loadingDialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK (-1) reloads. getData already refreshes the count itself, so loadDbData
        // runs twice here.
        if (resultCode == -1) {
            getData();
            loadDbData();
        }
    }


    private void loadDbData() {
        // With an empty user id the bar is left untouched and keeps whatever visibility the layout
        // gave it.
        if (!TextUtils.isEmpty(App.getUserId_2())) {
            ArtificialQuestionDao artificialQuestionDao = new ArtificialQuestionDao();
            List<ArtificialQuestion> ls = artificialQuestionDao.getList();
            // For example, 2 stored selections show "点击预览作业（已选2题）", and none hides the bar.
            if (ls != null && ls.size() > 0) {
                tv_box.setVisibility(View.VISIBLE);
                tv_box.setText("点击预览作业（已选" + ls.size() + "题）");
            } else {
                tv_box.setVisibility(View.GONE);
            }
        }
    }
}
