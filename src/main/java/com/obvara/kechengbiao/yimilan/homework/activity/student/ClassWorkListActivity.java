/*
 * Shows a student's homework for one class in a pull-to-refresh list. refreshData fetches the
 * first batch from HomeworkTask by user id and class id and replaces the list. loadMore reads
 * further pages from the local database by offset and appends them. Both results are handled on
 * the UI thread through notifyAdapter, which builds the adapter the first time data arrives.
 * Tapping a row opens a report or the work screen depending on the item's status, and a matching
 * result from the work screen triggers a fresh load.
 */
package com.obvara.kechengbiao.yimilan.homework.activity.student;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.adapter.CommonAdapter;
import com.obvara.kechengbiao.yimilan.adapter.ViewHolder;
import com.obvara.kechengbiao.yimilan.common.DateUtils;
import com.obvara.kechengbiao.yimilan.common.bolts.LContinuation;
import com.obvara.kechengbiao.yimilan.entity.HomeWork;
import com.obvara.kechengbiao.yimilan.homework.task.student.HomeworkTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级作业列表页
 */
public class ClassWorkListActivity extends BaseActivity implements View.OnClickListener{

    private String TAG = "班级作业列表页";
    PullToRefreshListView mListView;
    /**
     * Backing list given to the adapter: refreshData clears and refills it and loadMore appends to
     * it, so this one instance must be kept rather than reassigned.
     */
    ArrayList<HomeWork> mDatas = new ArrayList<>();
    long classId;
    /**
     * Stays null until the first load result arrives; notifyAdapter creates it then and later only
     * calls notifyDataSetChanged.
     */
    CommonAdapter<HomeWork> mAdapter;
    /**
     * Reset to 0 by every refresh and incremented before each database page request. It steps back
     * when a page comes back empty. Example: after a refresh it is 0, a pull-up asks for page 1,
     * and an empty page sets it back to 0, so the next pull-up asks for page 1 again.
     */
    long offset = 0;//page offset for loading more from the local database
    LinearLayout ll_empty;
    /**
     * Read once in onBeforeCreate and reused by every row bind, so the adapter does no resource
     * lookups.
     */
    int gray,blue,red,orange;
    @Override
    public void onBeforeCreate(Bundle savedInstanceState) {
        TagName = TAG;
        super.onBeforeCreate(savedInstanceState);
        setContentView(R.layout.activity_class_work_list);
        // onActivityResult compares the result code with this value, so the work screen must
        // finish with 70 for the list to reload.
        tag = 70;
        Resources r = getResources();
        blue = r.getColor(R.color.accuracy_blue);
        gray = r.getColor(R.color.gray_words);
        red = r.getColor(R.color.accuracy_red);
        orange = r.getColor(R.color.orange);
    }

    @Override
    public void onEndCreate(Bundle savedInstanceState) {
        super.onEndCreate(savedInstanceState);
        // Defaults to 0 when the extra is missing; it also serves as the title when no className
        // is passed.
        classId = getIntent().getLongExtra("classId", 0L);
        String className = getIntent().getStringExtra("className");
        if(!TextUtils.isEmpty(className)) {
            setTitle(className);
        } else {
            setTitle(classId+"");
        }
        showPreImage();
        setPreImageClick(this);
        // The right toolbar button is made visible here and is handled in onClick, which opens the
        // class details.
        toolbar.getRightButton().setVisibility(View.VISIBLE);
        toolbar.getRightButton().setText("班级详情");
        setNextButtonClick(this);
        // Registers the pull and tap listeners before any data exists; the adapter itself is
        // attached later by notifyAdapter.
        setListView();
        // Must be assigned before refreshData runs, because the load callback toggles its
        // visibility.
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        // Without a user id nothing is loaded and the loading dialog is never shown.
        if(!TextUtils.isEmpty(App.getUserId_2())) {
            loadingDialog.show();
            refreshData();
        }
    }

    private void refreshData(){
        if(!TextUtils.isEmpty(App.getUserId_2())) {
            HomeworkTask task = new HomeworkTask();
            task.getStudentHomeWorkListByClassId(App.getUserId_2(), classId).continueWith(new LContinuation<List<HomeWork>, Object>() {
                @Override
                public Object then2(Task<List<HomeWork>> task) throws Exception {
                    // The dialog is dropped after the first load, so every later result, which can
                    // only come from a pull gesture, ends the pull indicator instead.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    } else {
                        mListView.onRefreshComplete();
                    }
                    List<HomeWork> mList = task.getResult();
                    // A null result leaves the list and offset untouched; only the dialog or
                    // indicator has been cleared above.
                    if (mList != null) {
                        // A fresh load restarts paging, so the next pull-up asks the database for
                        // page 1.
                        offset = 0;
                        mDatas.clear();
                        mDatas.addAll(mList);
                        notifyAdapter();
                        if(mDatas.size() == 0) {
                            ll_empty.setVisibility(View.VISIBLE);
                        } else {
                            ll_empty.setVisibility(View.GONE);
                        }
                    }
                    return null;
                }
            },Task.UI_THREAD_EXECUTOR);
        }
    }

    private void loadMore(){
        if(!TextUtils.isEmpty(App.getUserId_2())) {
            offset++;
            HomeworkTask task = new HomeworkTask();
            task.getStudentHomeWorkListFromDB(classId, offset).continueWith(new Continuation<List<HomeWork>, Object>() {
                @Override
                public Object then(Task<List<HomeWork>> task) throws Exception {
                    mListView.onRefreshComplete();
                    if (task != null) {
                        // An empty page shows the bottom-reached toast and undoes the increment;
                        // adding the empty list below changes nothing.
                        if (task.getResult().size() == 0) {
                            Toast.makeText(ClassWorkListActivity.this, "已到最底部", Toast.LENGTH_SHORT).show();
                            offset = offset - 1;
                        }
                        mDatas.addAll(task.getResult());
                        notifyAdapter();
                    }

                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    private void setListView(){
        mListView = (PullToRefreshListView) findViewById(R.id.lv_content);
        // BOTH enables pull-down to call refreshData and pull-up to call loadMore.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Hidden while reloading; refreshData shows it again if the new list is still
                // empty.
                ll_empty.setVisibility(View.GONE);
                refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                loadMore();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is looked up in mDatas by the id the list reports, cast to int, not by
                // position.
                HomeWork homeWork = mDatas.get((int) id);
                int status = homeWork.getStatus();
                // 如果 状态为没有提交，就打开作业列表，如果已提交就打开报告列表
                Intent intent = new Intent();
                // Status 1 or 2 opens the report; -1 or 0 opens the work screen for a result. Any
                // other status, such as -2, does nothing on tap.
                if (status == 1 || status == 2) {
                    intent.setClass(ClassWorkListActivity.this,HomeworkReportActivity.class);
                    intent.putExtra("homework", homeWork);
                    startActivity(intent);
                } else if (status == -1 || status == 0) {
                    intent.setClass(ClassWorkListActivity.this,WorkActivity.class);
                    intent.putExtra("homework", homeWork);
                    // Request code 66 is what onActivityResult checks before reloading.
                    startActivityForResult(intent, 66);
                }
            }
        });
        // On this first call mAdapter is still null; notifyAdapter attaches the real adapter once
        // data arrives.
        mListView.setAdapter(mAdapter);
    }
    private void notifyAdapter(){
        if(mAdapter == null) {
            // Created only once and given mDatas; later loads only notify it.
            mAdapter = new CommonAdapter<HomeWork>(this,mDatas,R.layout.item_teacher_homeworklist2) {
                @Override
                public void convert(ViewHolder helper,HomeWork item,int position) {
                    // These two views of the shared row layout are not used on this screen.
                    helper.setVisibility(R.id.tv_submitCount, View.GONE);
                    helper.setVisibility(R.id.tv_teacher_status,View.GONE);
                    helper.setText(R.id.tv_deadline,DateUtils.getCreateTimeStr(item.getPublishedTime()));
                    helper.setText(R.id.tv_class_name,item.getName());
                    helper.setText(R.id.tv_question_info,"共"+item.getQuestionCount()+"题");
                    helper.setText(R.id.tv_date, DateUtils.convertDateWeek(item.getDeadline()));
                    helper.setText(R.id.complete_people_number,item.getSubmitCount()+"人提交");
                    // The rate is rounded for display, e.g. 72.4 shows as 72%.
                    helper.setText(R.id.tv_accuracy_number,(int)Math.round(item.getRightRate())+"%");
                    helper.setVisibility(R.id.tv_student_status,View.VISIBLE);
                    helper.setText(R.id.tv_student_status,item.getStatusName());
                    //下面是作业的状态
                    if(item.getStatus() == -2) {
                        helper.setTextColor(R.id.tv_accuracy_number,gray);
                        helper.setBackgroundResource(R.id.tv_student_status,R.drawable.shape_circle_frame_gray);
                        helper.setTextColor(R.id.tv_student_status,gray);
                        ProgressBar pb = (ProgressBar) helper.getView(R.id.pb_accuracy);
                        pb.setProgress(0);
                        pb.setSecondaryProgress(0);
                    } else if(DateUtils.isDead(item.getDeadline())){
                        helper.setTextColor(R.id.tv_date,gray);
                        helper.setTextColor(R.id.complete_people_number,gray);
                        ProgressBar pb = (ProgressBar) helper.getView(R.id.pb_accuracy);
                        if(item.getStatus() == 1 || item.getStatus() == 2) {
                            helper.setVisibility(R.id.tv_student_status,View.GONE);
                            int color;
                            // The 60 threshold is tested on the unrounded rate. For example, 59.6
                            // is displayed as 60% yet still takes the red branch.
                            if(item.getRightRate() >= 60) {
                                pb.setProgress((int)Math.round(item.getRightRate()));
                                pb.setSecondaryProgress(0);
                                color = blue;
                            } else {
                                pb.setProgress(0);
                                // Below 60 the rate goes into secondary progress instead of
                                // primary, so the bar's second layer shows it.
                                pb.setSecondaryProgress((int)Math.round(item.getRightRate()));
                                color = red;
                            }
                            helper.setTextColor(R.id.tv_accuracy_number, color);
                        } else if(item.getStatus() == 0) {
                            helper.setTextColor(R.id.tv_accuracy_number,gray);
                            helper.setBackgroundResource(R.id.tv_student_status, R.drawable.shape_circle_frame_gray);
                            helper.setTextColor(R.id.tv_student_status,gray);
                            pb.setProgress(0);
                            pb.setSecondaryProgress(0);
                        }
                    } else {
                        // The deadline is still open, so date and submit count turn blue.
                        helper.setTextColor(R.id.tv_date,blue);
                        helper.setTextColor(R.id.complete_people_number,blue);
                        ProgressBar pb = (ProgressBar) helper.getView(R.id.pb_accuracy);
                        //根据状态控制正确率的显示和进度条
                        if(item.getStatus() == 1 || item.getStatus() == 2) {
                            helper.setVisibility(R.id.tv_student_status,View.GONE);
                            int color;
                            if(item.getRightRate() >= 60) {
                                pb.setProgress((int)Math.round(item.getRightRate()));
                                pb.setSecondaryProgress(0);
                                color = blue;
                            } else {
                                pb.setProgress(0);
                                pb.setSecondaryProgress((int)Math.round(item.getRightRate()));
                                color = red;
                            }
                            helper.setTextColor(R.id.tv_accuracy_number, color);
                        } else if(item.getStatus() == -1){
                            pb.setProgress(0);
                            pb.setSecondaryProgress(0);
                            helper.setTextColor(R.id.tv_accuracy_number,gray);
                            helper.setBackgroundResource(R.id.tv_student_status,R.drawable.shape_circle_frame_yellow);
                            helper.setTextColor(R.id.tv_student_status, orange);
                        }
                    }
                }
            };
            // Attaching the adapter here replaces the null one set in setListView.
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.iv_title_bar_left) {
            finish();
        } else if(v.getId() == R.id.tv_title_bar_right) {
            // Reuses this screen's own intent, so the classId and className extras reach
            // ClassInforActivity.
            Intent intent = getIntent();
            intent.setClass(this,ClassInforActivity.class);
            startActivity(intent);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only for the work screen's request code when it finishes with tag (70); other
        // results are ignored.
        if(requestCode == 66 && resultCode == tag) {
            refreshData();
        }
    }
}
