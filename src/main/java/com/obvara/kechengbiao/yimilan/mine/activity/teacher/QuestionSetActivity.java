/*
 * Shows the questions of one question set as a paged list and lets the teacher delete ticked
 * questions or copy them into another set. getData requests page pageindex of pageSize rows
 * through HomeworkTask and appends the rows to lsData, which QuestionSetAdapter shares, and
 * upDateUI then refreshes the list. Pull-down clears lsData and restarts from page 0, while
 * pull-up fetches the next page. Batch mode (doExec) lets items be ticked; findChoosedData and
 * getSendData turn the ticks into request strings. Any rename, delete or copy sets ischanged, so
 * the back button returns RESULT_OK to the caller.
 */
package com.obvara.kechengbiao.yimilan.mine.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.adapter.CommonAdapter;
import com.obvara.kechengbiao.yimilan.adapter.ViewHolder;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.databases.QuestionCollectDao;
import com.obvara.kechengbiao.yimilan.entity.Question;
import com.obvara.kechengbiao.yimilan.entity.QuestionCollect;
import com.obvara.kechengbiao.yimilan.entity.QuestionCollectListResult;
import com.obvara.kechengbiao.yimilan.entity.QuestionResult;
import com.obvara.kechengbiao.yimilan.homework.task.teacher.HomeworkTask;
import com.obvara.kechengbiao.yimilan.mine.activity.teacher.adapter.QuestionSetAdapter;
import com.obvara.kechengbiao.yimilan.widgets.BottomDialog;
import com.obvara.kechengbiao.yimilan.widgets.MyPopWindows;

import java.util.ArrayList;
import java.util.List;

public class QuestionSetActivity extends BaseActivity implements View.OnClickListener{
    private ListView dialoglistView;
    private RelativeLayout tv_collect;
    private CommonAdapter<QuestionCollect> mAdapter;
    private BottomDialog mDialog;
    /**
     * Copied into the base class's TagName in onBeforeCreate.
     */
    private String TAG="我的私有题库页";
    private PullToRefreshListView listView;
    private LinearLayout ll_empty,ll_manager;
    private TextView tt_add,tt_delete;
    private QuestionSetAdapter adapter;
    /**
     * Set after a successful rename, delete or copy, and read by the back button to decide whether
     * to return RESULT_OK.
     */
    private boolean ischanged=false;
    private MyPopWindows myPopWindows;
    /**
     * Smallest list index of a ticked question as recorded by findChoosedData; -1 means none is
     * recorded, and a successful delete resets it to -1.
     */
    private int selectMinPosition=-1;
    long questionSetId;  //题集Id
    /**
     * Next page to request, counted from 0; it only advances when a page comes back with data.
     */
    private int pageindex=0;
    private int pageSize; //每页条数
    private String sectionSubject="";  //登录用户的学科
    /**
     * Comma-separated ids of the ticked questions, e.g. "5,8", sent by deleteStorageQuestions.
     */
    private String questionsChoosedIds="";  //提交的选中的题目Id
    /**
     * One "id:chapterId:knowId;" entry per ticked question, sent by collectQuestion.
     */
    private String sendString="";  //提交的选中的题目信息
    int from;   //进入页类型
    List<Question> lsData=new ArrayList<>();  //存放数据结果
    public static final int REQUSETCODE = 10001;   //重命名的请求码
    public static final int GET_NEW_SET = 1005;   //新建题集的请求码
    @Override
    public void onBeforeCreate(Bundle savedInstanceState) {
        super.onBeforeCreate(savedInstanceState);
        TagName = TAG;
    }

    @Override
    public void onEndCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_question_set);
        super.onEndCreate(savedInstanceState);
        initToolBar();
        initPopWindow();
        initInfo();
        // The dialog is dismissed again at the end of initListiview, right after the list's own
        // refresh indicator takes over.
        loadingDialog.show();
        initListiview();
    }

    private void initListiview() {
        ll_empty=(LinearLayout)findViewById(R.id.ll_empty);
        listView = (PullToRefreshListView) findViewById(R.id.teacher_question_set_refreshlist2);
        // BOTH enables pull-down refresh and pull-up paging on the same list.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Page 0 is refetched into an emptied list; the adapter is notified now so the old
                // rows vanish before the request returns.
                pageindex = 0;
                ll_empty.setVisibility(View.GONE);
                lsData.clear();
                if (adapter!=null){
                    adapter.notifyDataSetChanged();
                }
                getData();    //刷新数据
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {  //上拉加载更多
                ll_empty.setVisibility(View.GONE);
                getData();

            }
        });
        // Starts the first load through the refresh listener above, so onEndCreate never calls
        // getData itself.
        listView.setRefreshing();
        loadingDialog.dismiss();
    }


    private void initInfo() {
        from = 78;
        pageindex = 0;
        pageSize = 10;
        // Falls back to 1 when the extra is absent.
        questionSetId = getIntent().getLongExtra("questionSetId",1);
        sectionSubject= UserUtils.getLoginInfo().getSectionSubject();
        ll_manager=(LinearLayout)findViewById(R.id.ll_manager);
        tt_add=(TextView)findViewById(R.id.tt_add);
        tt_delete=(TextView)findViewById(R.id.tt_delete);
    }

    private void getData() {
        HomeworkTask homeworkTask=new HomeworkTask();
        // All callbacks run on the UI thread via UI_THREAD_EXECUTOR, so they may touch lsData and
        // the views directly.
        homeworkTask.getQuestionByChapterIdOrCollectId(from,questionSetId,pageindex,pageSize,sectionSubject,-1,"-1",-1,-1).continueWith(new Continuation<QuestionResult, Object>() {
            @Override
            public Object then(Task<QuestionResult> task) throws Exception {
                // The null test runs before task.getResult() is dereferenced for code.
                if (task.getResult()==null||task.getResult().code!=1){  //获取失败
                    // upDateUI still runs on failure, because it is what calls onRefreshComplete
                    // and stops the pull indicator.
                    if (task.getResult()!=null){
                        ToastUtil.show(QuestionSetActivity.this,task.getResult().msg);
                    }
                    upDateUI();
                }else{  //获取成功
                    // A null data list means no further pages; pageindex is not advanced, so the
                    // next pull-up asks for the same page again.
                    if (task.getResult().getData()==null){   //无数据
                        upDateUI();
                        ToastUtil.show(QuestionSetActivity.this, "加载完毕！");
                    }else{   //有数据
                        // E.g. after the first page of 10 rows, lsData holds rows 0 to 9 and
                        // pageindex becomes 1.
                        lsData.addAll(task.getResult().getData());
                        pageindex++;
                        upDateUI();
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }


    /**
     * 删除试题
     */
    private void deleteStorageQuestions(){
        HomeworkTask homeworkTask=new HomeworkTask();
        homeworkTask.deleteStorageQuestions(questionsChoosedIds,questionSetId).continueWith(new Continuation<ResultUtils, Object>() {
            @Override
            public Object then(Task<ResultUtils> task) throws Exception {
                // The result is dereferenced without a null test, unlike in getData.
                if (task.getResult().code!=1){  //删除失败
                    ToastUtil.show(QuestionSetActivity.this,task.getResult().msg);
                }else{    //删除成功
                    ischanged=true;
                    // Only whole pages from the first ticked row's page onward are dropped and
                    // reloaded. With pageSize 10, 25 rows and selectMinPosition 13: pageindex
                    // becomes 1, limitSum is 25/10+1 = 3, pages 1 and 2 cover indexes 10 to 29, of
                    // which 10 to 24 exist. Those rows are removed, rows 0 to 9 stay, and getData
                    // refetches page 1.
                    if (selectMinPosition!=-1){     //以pageSize为单位，移除第一个选中项所在页及之后的数据
                        pageindex=selectMinPosition/pageSize;  //从第一个选中项所在页重新加载
                        List<Question> datas=new ArrayList<>();  //所要删除的数据的集合
                        int length=lsData.size();
                        int limitSum=(length/pageSize)+1;
                        for (int i=pageindex;i<limitSum;i++){
                            // The fixed count of 10 equals the pageSize set in initInfo.
                            for(int k=0;k<10;k++){
                                int index=(i*10)+k;
                                if(index<length){
                                    datas.add(lsData.get(index));
                                }
                            }
                        }
                        lsData.removeAll(datas);  //移除多余的结果
                        selectMinPosition=-1;  //恢复初始化
                    }else{
                        // With no recorded position the whole list is rebuilt from page 0.
                        pageindex=0;  //从第一页重新加载数据
                        lsData.clear();   //清空所有结果
                    }
                    getData();
                    ToastUtil.show(QuestionSetActivity.this,"删除成功");
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }


    private void upDateUI(){
        // The adapter is created once, over lsData itself, so later changes to lsData appear after
        // notifyDataSetChanged.
        if (adapter==null){
            adapter=new QuestionSetAdapter(QuestionSetActivity.this,lsData,getIntent().getStringExtra("storageName"));
            listView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
        if (lsData.size()>0){  //有数据
            ll_empty.setVisibility(View.GONE);
        }else{  //无数据，显示无数据图
            ll_empty.setVisibility(View.VISIBLE);
        }
        listView.onRefreshComplete();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK from RestoreActivity carries the new name under "RestoreStorageName"; data is
        // assumed non-null there.
        if (requestCode==REQUSETCODE){
            if (resultCode==RESULT_OK){
                setTitle(data.getStringExtra("RestoreStorageName"));
                ischanged=true;
            }
        }else if (requestCode==GET_NEW_SET && resultCode==RESULT_OK && data!=null){
            // The ticked questions are copied into the newly built set.
            collectQuestion(data.getStringExtra("storageId"));
        }
    }

    private void initToolBar() {
        setTitle(getIntent().getStringExtra("storageName"));
        showPreImage();
        setPreImageClick(this);
        setNextImage(R.drawable.question_more);
        setNextImageClick(this);
    }


    /**
     * One handler serves the toolbar, the popup menu, the batch-mode bar and the "new set" row of
     * the collect dialog, told apart by view id.
     */
    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.iv_title_bar_left){
            if (ischanged){
                setResult(RESULT_OK);
            }
            finish();
        }else if (v.getId()==R.id.iv_title_bar_right){
            myPopWindows.showAsDropDown(v);
        }else if (v.getId()==R.id.popwindow_build){  //批量管理
            doExec();
        }
        else if (v.getId()==R.id.popwindow_manage){   //修改题集名称
            Intent intent=new Intent(QuestionSetActivity.this,RestoreActivity.class);
            intent.putExtra("questionSetId",questionSetId);
            startActivityForResult(intent, REQUSETCODE);
            myPopWindows.dismiss();
        }else if (v.getId()==R.id.tt_add){  //收藏
            if (lsData.size() == 0) {
                ToastUtil.show(QuestionSetActivity.this, "没有题目哟~");
            } else {
                if (findChoosedData()) {
                    showCollectDialog();
                } else {
                    ToastUtil.show(QuestionSetActivity.this, "没有选中题目哟~");
                }
            }
        }else if (v.getId()==R.id.tt_delete){  //删除
            if (lsData.size() == 0) {
                ToastUtil.show(QuestionSetActivity.this, "没有题目哟~");
            } else {
                // findChoosedData must run first, since it fills questionsChoosedIds and
                // selectMinPosition, which deleteStorageQuestions reads.
                if (findChoosedData()) {
                    deleteStorageQuestions();
                } else {
                    ToastUtil.show(QuestionSetActivity.this, "没有选中题目哟~");
                }
            }
        }else if (v.getId()==R.id.tv_title_bar_right){  //点击取消，恢复初始界面
            setNextImageVisible(true);
            setNextButtonText("");
            adapter.setIsChecked(false);
            for(int i=0;i<lsData.size();i++){
                lsData.get(i).setIsChecked(false);
            }
            adapter.notifyDataSetChanged();
            ll_manager.setVisibility(View.GONE);
        }else if (v.getId()==R.id.tv_add){  //创建新的题集
            // The result of BuildQuestionActivity comes back through onActivityResult with
            // GET_NEW_SET.
            mDialog.dismiss();
            startActivityForResult(new Intent(this, BuildQuestionActivity.class), GET_NEW_SET);
        }
    }


    /**
     * 获取选中的题目
     */
    private boolean findChoosedData(){
        // Scans every row and appends each ticked id plus a comma, then cuts the final comma. E.g.
        // ticked ids 5 and 8 at positions 2 and 6 give "5,8" and set selectMinPosition to 2 when
        // it was -1. With nothing ticked it returns false and leaves questionsChoosedIds
        // unchanged.
        boolean status=false;
        StringBuilder sb=new StringBuilder();
        for (int i=0;i<lsData.size();i++){
            if (lsData.get(i).isChecked()){
                sb.append(lsData.get(i).getId()+",");
                if (selectMinPosition==-1 || selectMinPosition>i){  //记录选中的最小位置
                    selectMinPosition=i;
                }
            }
        }
        if (sb.length()>0){
            status=true;
            questionsChoosedIds=sb.substring(0, sb.length() - 1);
        }
        return status;
    }


    /**
     * 获取选中题目的信息
     */
    private void getSendData() {
        // Ticked ids 5 and 8 give "5:chapterId:knowId;8:chapterId:knowId;", with each row's own
        // values, including the trailing semicolon.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lsData.size(); i++) {
            if (lsData.get(i).isChecked()) {
                sb.append(lsData.get(i).getId() + ":" + lsData.get(i).getChapterId() + ":" + lsData.get(i).getKnowId() + ";");
            }
        }
        sendString = sb.toString();
    }


    private void doExec() {   //批量管理
        // With no adapter the list has not loaded yet, so the menu just closes.
        if (adapter==null){
            myPopWindows.dismiss();
            return;
        }
        // Switches to batch mode: rows show their tick boxes, the right toolbar icon becomes a
        // "取消" button and the delete and copy bar appears.
        adapter.setIsChecked(true);
        setNextButtonText("取消");
        setNextButtonClick(this);
        setNextImageVisible(false);
        ll_manager.setVisibility(View.VISIBLE);
        tt_delete.setOnClickListener(this);
        tt_add.setOnClickListener(this);
        adapter.notifyDataSetChanged();
        myPopWindows.dismiss();
    }

    private void initPopWindow(){
        // Both menu items report back to onClick through this activity as the listener.
        myPopWindows=new MyPopWindows(this,this);
        myPopWindows.setAddText("管理试题");
        myPopWindows.setManagerText("修改试题名称");
    }



    /**
     * 加载题集列表
     */
    public void showCollectDialog() {
        // The dialog and its list are built once and reused until a successful copy sets mDialog
        // to null, which makes the next call fetch the sets again.
        if (mDialog==null){
            mDialog = new BottomDialog(this, R.layout.dialog_teacher_question_list);
            dialoglistView = (ListView) mDialog.findViewById(R.id.lv_content);
            tv_collect = (RelativeLayout) mDialog.findViewById(R.id.tv_add);
            tv_collect.setOnClickListener(this);
            HomeworkTask homeworkTask = new HomeworkTask();
            homeworkTask.getTeacherQuestionCollect().continueWith(new Continuation<QuestionCollectListResult, Object>() {
                @Override
                public Object then(Task<QuestionCollectListResult> task) throws Exception {
                    // The dialog lists what QuestionCollectDao returns and is shown whether or not
                    // the request's code is 1.
                    if (task.getResult().code != 1) {
                        ToastUtil.show(QuestionSetActivity.this, task.getResult().msg);
                    }
                    updateQuestionCollectUI(dialoglistView, new QuestionCollectDao().getList());
                    mDialog.show();
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }else{
            mDialog.show();
        }

    }


    private void updateQuestionCollectUI(ListView lv, List<QuestionCollect> list) {
        // The adapter gets its own copy of the list.
        List<QuestionCollect> list1 = new ArrayList<>();
        list1.addAll(list);
        mAdapter = new CommonAdapter<QuestionCollect>(this, list1, R.layout.item_question_collection_list) {
            @Override
            public void convert(ViewHolder helper, final QuestionCollect item, int position) {
                helper.setText(R.id.tv_name, item.getName());
                helper.setText(R.id.tv_questionCount, item.getQuestionCount() + "");
                // Icon by storageType: 0 and 1 have their own icons, and any other value gets the
                // custom one.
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
                        collectQuestion(String.valueOf(item.getId()));

                    }
                });
            }
        };
        lv.setAdapter(mAdapter);
    }


    private void collectQuestion(String storageId) {

        // The dialog is closed before the request, and the ticks are read now through getSendData.
        mDialog.dismiss();
        HomeworkTask homeworkTask = new HomeworkTask();
        getSendData();
        homeworkTask.collectQuestions(sendString, storageId).continueWith(new Continuation<ResultUtils, Object>() {
            @Override
            public Object then(Task<ResultUtils> task) throws Exception {
                if (task.getResult().code == 1) {
                    ToastUtil.show(QuestionSetActivity.this, "收藏完成");
                    ischanged = true;
                    // Dropping the dialog makes the next showCollectDialog rebuild it with
                    // refreshed question counts.
                    mDialog=null;
                } else {
                    ToastUtil.show(QuestionSetActivity.this, task.getResult().msg);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }



}
