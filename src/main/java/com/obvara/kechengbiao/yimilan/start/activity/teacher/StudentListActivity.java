/*
 * Shows the members of one class in a pull-to-refresh list, loaded through ChatTask for the class
 * number and teacher id taken from the Intent. Each load turns the returned Contact objects into
 * StudentList rows in lsStudent, and refreshListData then updates the empty view, the adapter and
 * the refresh indicator. Teachers get a title-bar menu for inviting students through a share
 * dialog and for a kick mode. In that mode a row tap asks for confirmation and calls
 * QuitClassTask; the row is dropped locally when the server reports success. Outside kick mode a
 * teacher's row tap opens a one-to-one chat, and students only see names and avatars.
 */
package com.obvara.kechengbiao.yimilan.start.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bolts.Continuation;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.adapter.CommonAdapter;
import com.obvara.kechengbiao.yimilan.adapter.ViewHolder;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.entity.Contact;
import com.obvara.kechengbiao.yimilan.entity.ShareInfo;
import com.obvara.kechengbiao.yimilan.entity.StringResult;
import com.obvara.kechengbiao.yimilan.entity.StudentList;
import com.obvara.kechengbiao.yimilan.homework.task.QuitClassTask;
import com.obvara.kechengbiao.yimilan.message.activity.ChatActivity;
import com.obvara.kechengbiao.yimilan.message.task.ChatTask;
import com.obvara.kechengbiao.yimilan.widgets.AFinalDialog;
import com.obvara.kechengbiao.yimilan.widgets.MyPopWindows;
import com.obvara.kechengbiao.yimilan.widgets.ShareDialog;

import java.util.ArrayList;
import java.util.List;

public class StudentListActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG="同学列表页";

    PullToRefreshListView lv_student_list;

    CommonAdapter<StudentList> mAdapter;

    String classNo="";
    String className="";

    private TextView tv_kickstudent;//取消踢人模式的按钮
    private LinearLayout ll_empty;
    /**
     * The adapter wraps this exact list object, so loads and deletions change it in place rather
     * than replacing it.
     */
    ArrayList<StudentList> lsStudent = new ArrayList<StudentList>();
    /**
     * Read from the "teacherId" extra with 0 as the default and passed to the student-list request
     * as a string.
     */
    long teacherId;

    private boolean isKickStudent=false;//判断是否开启踢人模式
    /**
     * Static, so it is shared by every instance of this screen; setData overwrites it from the
     * Intent on each creation.
     */
    static boolean isStudent=false;//判断是老师还是学生

    private ArrayList<ShareInfo> shareInfoArrayList=new ArrayList<ShareInfo>();//分享信息

    private MyPopWindows myPopWindows;

    @Override
    public void onEndCreate(Bundle saveInstanceState) {
        // The layout is set before init and setData, since both look up views in it.
        setContentView(R.layout.activity_student_list);
        TagName=TAG;
        super.onEndCreate(saveInstanceState);
        // Keeps the soft keyboard from opening when the screen appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        init();
        setData();
    }

    public void init(){
        tv_kickstudent = (TextView) findViewById(R.id.tv_kickstudent);
        lv_student_list = (PullToRefreshListView) findViewById(R.id.lv_student_list);
        // Only pull-down refresh is enabled; there is no paging from the end.
        lv_student_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
        // Hidden until the first load finishes, when refreshListData decides whether to show it.
        ll_empty.setVisibility(View.GONE);

        lv_student_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // A pull runs the same full request as the initial load and replaces the list on
                // success.
                GetStudentList();
            }
        });
        tv_kickstudent.setOnClickListener(this);
    }

    private void refreshListData() {
        // The empty view appears only when the list has no rows and App.AppType is not 3; with
        // AppType 3 it stays hidden even for an empty class.
        if (lsStudent.size()<=0&&App.AppType!=3){
            ll_empty.setVisibility(View.VISIBLE);
        }else {
            ll_empty.setVisibility(View.GONE);
        }
        // The first call builds the adapter over lsStudent and attaches it; later calls only
        // notify it, so changes to isKickStudent are picked up on rebind.
        if (mAdapter == null) {
            mAdapter = new CommonAdapter<StudentList>(StudentListActivity.this, lsStudent,R.layout.item_student_list) {
                @Override
                public void convert(ViewHolder helper, int position) {
                }
                // 设置TextView的显示图片
                @Override
                public void convert(ViewHolder helper,final StudentList item, final int position) {
                    // Students get no row icon and, below, no click handler, so their rows do
                    // nothing when tapped.
                    if (isStudent){
                        helper.setVisibility(R.id.iv_class,View.GONE);
                    }else {
                        if (isKickStudent){
                            helper.setImageResource(R.id.iv_class,R.drawable.img_answer_del);
                        }else {
                            helper.setImageResource(R.id.iv_class,R.drawable.class_chat);
                        }
                    }
                    helper.setAvatarImageUri(R.id.iv_name, item.getAvatar());
                    // The name is read through lsStudent at the bound position, which is the same
                    // object as item because the adapter wraps lsStudent.
                    helper.setText(R.id.tv_name,lsStudent.get(position).getName());

                    if (!isStudent) {
                        if (isKickStudent) {
                            // Click listeners are reattached on every bind, so toggling kick mode
                            // and rebinding switches what a row tap does.
                            helper.setOnClick(R.id.rl_name, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The position captured at bind time is later used to remove
                                    // the row by index once the server confirms the deletion.
                                    showDialog(classNo,
                                            lsStudent.get(position).getUserId(),
                                            position);
                                }
                            });
                        } else {
                            helper.setOnClick(R.id.rl_name, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(mContext, ChatActivity.class);
                                    // The user id is passed as a string, with chat type 1.
                                    intent.putExtra("userId", "" + lsStudent.get(position).getUserId().toString());
                                    intent.putExtra("chatType", 1);
                                    mContext.startActivity(intent);
                                }
                            });
                        }
                    }
                }
            };
            lv_student_list.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // Called after every load, pulled or not, so the pull indicator is always reset.
        lv_student_list.onRefreshComplete();
    }

    public void setData(){
        // classNo must be a decimal number string, since GetStudentList parses it with
        // Long.valueOf, which throws for null or non-numeric text.
        classNo = getIntent().getStringExtra("classNo");
        className = getIntent().getStringExtra("className");
        isStudent=getIntent().getBooleanExtra("isStudent",false);
        teacherId=getIntent().getLongExtra("teacherId",0);
        setTitle(className);
        showPreImage();
        setPreImageClick(this);
        initPopWindow();
        // Only teachers get the "more" icon that opens the invite and manage menu.
        if (!isStudent){
            setNextImage(R.drawable.question_more);
            setNextImageClick(this);
        }
        GetStudentList();
    }

    public void GetStudentList(){
        loadingDialog.show();
        ChatTask task = new ChatTask();
        // Two continuations run in order on the UI thread: the first rebuilds lsStudent and the
        // second dismisses the dialog and refreshes the view.
        task.getStudentListNoTeacher(Long.valueOf(classNo),String.valueOf(teacherId)).continueWith(new Continuation<List<Contact>, Object>() {
            @Override
            public Object then(bolts.Task<List<Contact>> task) throws Exception {
                // This first continuation rebuilds the data list on the UI thread, where the
                // adapter reads it; the view is updated in the next step.
                if (lsStudent == null) {
                    lsStudent = new ArrayList<StudentList>();
                }
                List<Contact> mContact = task.getResult();
                // A null or empty result leaves the previous rows in place instead of clearing
                // them.
                if (mContact != null && mContact.size() > 0) {
                    // Clearing before the copy means a refresh replaces the rows instead of
                    // duplicating them.
                    lsStudent.clear();
                    for (Contact contact:mContact){
                        StudentList list=new StudentList();
                        list.setUserId(contact.getUserId());
                        list.setAvatar(contact.getAvatar());
                        list.setName(contact.getName());
                        lsStudent.add(list);
                    }
                }
                return null;
            }
        }, bolts.Task.UI_THREAD_EXECUTOR).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(bolts.Task<Object> objectTask) throws Exception {
                // continueWith runs this step even when the earlier step failed, so the dialog is
                // still dismissed and the list redrawn.
                loadingDialog.dismiss();
                refreshListData();
                return null;
            }
        }, bolts.Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        if (id==R.id.iv_title_bar_left) {
            finish();
        }else if (v.getId() == R.id.iv_title_bar_right) {
            myPopWindows.showAsDropDown(v);
        }else if (id==R.id.tv_kickstudent){
            //取消踢人模式,不需要接口的判断，只针对本地而言
            tv_kickstudent.setVisibility(View.GONE);
            setNextImageVisible(true);
            isKickStudent=false;
            refreshListData();
        }else if (id==R.id.popwindow_build){
            //邀请学生
            myPopWindows.dismiss();
            ShowAfinalDialogLeft();
        }else if (id==R.id.popwindow_manage){
            //开启编辑模式
            myPopWindows.dismiss();
            // Kick mode is turned on even when the class is empty. Only the cancel button is
            // withheld, and rows are rebound at once.
            isKickStudent=true;
            refreshListData();
            // With no students a toast is shown; otherwise the cancel button replaces the menu
            // icon until kick mode is left.
            if (lsStudent.size()<=0){
                ToastUtil.show(this,"此班级没有学生哦~");
            }else {
                tv_kickstudent.setVisibility(View.VISIBLE);
                setNextImageVisible(false);
            }
        }
    }

    //邀请学生的分享框
    private void ShowAfinalDialogLeft() {
        // The share dialog's positive button is given an empty listener, so it only closes or does
        // whatever ShareDialog itself does.
        ShareDialog.OnPositiveButtonListener mOnPositiveButtonListener = new ShareDialog.OnPositiveButtonListener() {
            @Override
            public void onClickOK() {

            }
        };
        ShareDialog dialog=new ShareDialog(this);
        dialog.SetOnPositiveButtonClickListener(mOnPositiveButtonListener);
        // The share targets are read again from the "classInfo" extra each time the dialog opens.
        shareInfoArrayList=getIntent().getParcelableArrayListExtra("classInfo");
        dialog.setShareInfoList(shareInfoArrayList);
        dialog.SetTitle("邀请学生");
        dialog.SetContent("发送班级号给学生，邀请Ta们加入");
        // The dialog's single button is labelled "取消".
        dialog.SetSure("取消");
        dialog.SetCenter(true);
        dialog.Show(dialog);
    }
    //确认删除学生的对话框
    private void showDialog(String classId,String studentId,int position) {
        AFinalDialog dialog = new AFinalDialog(this);
        dialog.SetTitle("提示");
        dialog.SetContent("确认将此学生从班里删除么?");

        dialog.SetOnNegativeButtonClickListener(new AFinalDialog.OnNegativeButtonListener() {

            @Override
            public void OnClickCancel() {
                dialog.dismiss();
            }
        });

        dialog.SetOnPositiveButtonClickListener(new AFinalDialog.OnPositiveButtonListener() {

            @Override
            public void onClickOK() {
                dialog.dismiss();
                // The dialog is dismissed before the request starts; the list changes only when
                // the result comes back.
                deleteData(classId,studentId,position);
            }
        });

        dialog.SetSure("确认");
        dialog.SetCancel("取消");
        dialog.Show(dialog);
    }

    private void deleteData(String classId,String studentId,final int position) {
        QuitClassTask quitClassTask=new QuitClassTask();
        quitClassTask.quitClass4Student(classId,studentId).continueWith(new Continuation<StringResult, Object>() {
            @Override
            public Object then(bolts.Task<StringResult> task) throws Exception {
                // A result code of 1 counts as success; any other code leaves the list and kick
                // mode as they were.
                if (task.getResult().code==1){
                    // Removes by the index captured when the row was bound, e.g. tapping the third
                    // row removes index 2.
                    lsStudent.remove(position);
                    // Removing the last student leaves kick mode, hides the cancel button and
                    // restores the menu icon.
                    if (lsStudent.size()==0){
                        tv_kickstudent.setVisibility(View.GONE);
                        setNextImageVisible(true);
                        isKickStudent=false;
                    }
                    refreshListData();
                }
                return null;
            }
        },bolts.Task.UI_THREAD_EXECUTOR);
    }

    private void initPopWindow(){
        // The activity is passed as click listener, so the menu's buttons are handled by onClick
        // above.
        myPopWindows=new MyPopWindows(this,this);
        myPopWindows.setAddText("邀请学生");
        myPopWindows.setManagerText("管理学生");
    }

}
