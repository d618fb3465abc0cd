/*
 * Shows a teacher's view of one class, which arrives as the "classInfo" intent extra. It fills in
 * the class name, student count, class code and the allow-new-students switch, and loads the share
 * data used for invitations. From this screen the teacher can change the join setting on the
 * server, open the student list or the name editor, and, when opened from the class list, dissolve
 * the class. Each server call is a bolts Task whose continuation runs on the UI thread, so it can
 * touch views directly. The back navigation and the post-dissolve navigation choose their target
 * from the "from" and "type" extras.
 */
package com.obvara.kechengbiao.yimilan.start.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import cn.sharesdk.framework.ShareSDK;

import com.easemob.chat.EMChatManager;
import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.databases.TeacherClassDao;
import com.obvara.kechengbiao.yimilan.desktop.MainActivity;
import com.obvara.kechengbiao.yimilan.entity.ClassInfo;
import com.obvara.kechengbiao.yimilan.entity.ClassInfoListResult;
import com.obvara.kechengbiao.yimilan.entity.ShareInfo;
import com.obvara.kechengbiao.yimilan.entity.ShareResult;
import com.obvara.kechengbiao.yimilan.entity.StringResult;
import com.obvara.kechengbiao.yimilan.homework.task.QuitClassTask;
import com.obvara.kechengbiao.yimilan.mine.activity.teacher.MyClassActivity;
import com.obvara.kechengbiao.yimilan.start.task.ClassTask;
import com.obvara.kechengbiao.yimilan.start.task.ShareTask;
import com.obvara.kechengbiao.yimilan.widgets.AFinalDialog;
import com.obvara.kechengbiao.yimilan.widgets.ShareClassDialog;
import com.obvara.kechengbiao.yimilan.widgets.ToggleButton;

import java.util.ArrayList;
import java.util.List;

public class ClassInformationForTeacherActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = "班级详情页";
    /**
     * Mirrors the on/off state of the join switch; GetIsAllowJoin turns it into the 1/0 value sent
     * to the server.
     */
    private boolean isHaveNewStudent = true;
    private ToggleButton tb_new_student;
    private android.widget.RelativeLayout ll_new_student;
    private android.widget.RelativeLayout ll_class_number;
    private android.widget.TextView tv_invite_student;
    private TextView tv_class_code;
    /**
     * Replaced in setData by the intent's ClassInfo; the empty instance here only stands until
     * then.
     */
    private ClassInfo classInfo = new ClassInfo();
    private TextView tv_class_name_content;
    private TextView tv_class_number_content;
    /**
     * Becomes true after any successful join-setting update, and MyBackKey passes it to
     * MyClassActivity as "isChange".
     */
    private boolean isChange = false;
    private boolean fromClassList = false;
    /**
     * Empty until getShareInfo succeeds, so an invite tap made before the response arrives only
     * shows the "empty data" toast.
     */
    private ArrayList<ShareInfo> shareInfoArrayList = new ArrayList<>();
    /**
     * Set to true only after the dissolve request succeeds, then forwarded to MyClassActivity.
     */
    private boolean isExitClass = false;
    private View ll_class_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TagName = TAG;
    }

    @Override
    public void onEndCreate(Bundle saveInstanceState) {
        setContentView(R.layout.activity_class_information_for_teacher);
        super.onEndCreate(saveInstanceState);
        // Paired with ShareSDK.stopSDK in onDestroy.
        ShareSDK.initSDK(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // init must run before setData, because setData writes into the views that init looks up.
        init();
        setData();
        // Only when "fromClassList" is true does the title bar's right button read "解散" and send
        // its clicks to onClick, which opens the dissolve confirmation.
        fromClassList = getIntent().getBooleanExtra("fromClassList", false);
        if(fromClassList) {
            setNextButtonText("解散");
            setNextButtonClick(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK(this);
    }

    public void init() {

        tb_new_student = (ToggleButton) findViewById(R.id.tb_new_student);
        // Every flip of the switch records the new state and sends it to the server right away.
        tb_new_student.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                isHaveNewStudent = on;

                UpdateClass();
            }
        });
        ll_new_student = (RelativeLayout) findViewById(R.id.ll_new_student);
        ll_new_student.setOnClickListener(this);
        ll_class_number = (RelativeLayout) findViewById(R.id.ll_class_number);
        ll_class_number.setOnClickListener(this);
        tv_invite_student = (TextView) findViewById(R.id.tv_invite_student);
        tv_invite_student.setOnClickListener(this);
        tv_class_code = (TextView) findViewById(R.id.tv_class_code);
        tv_class_name_content = (TextView) findViewById(R.id.tv_class_name_content);
        tv_class_number_content = (TextView) findViewById(R.id.tv_class_number_content);
        ll_class_name = findViewById(R.id.ll_class_name);
    }

    public void setData() {
        this.setTitle("班级信息");
        showPreImage();
        setPreImageClick(this);
        // A missing extra closes the screen and shows a toast; the early return also skips
        // getShareInfo, which needs the class id.
        classInfo = ((ClassInfo) getIntent().getSerializableExtra("classInfo"));

        if (classInfo == null) {
            finish();
            Toast.makeText(App.getInstance(), "获取信息失败！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Shows the count with a "人" suffix, for example 25 becomes "25人" and 0 becomes "0人".
        if (classInfo.getStudentCount() != 0) {
            tv_class_number_content.setText(classInfo.getStudentCount() + "人");
        } else {
            tv_class_number_content.setText("0人");
        }
        tv_class_name_content.setText(classInfo.getName());
        tv_class_code.setText("班级号:" + classInfo.getCode());
        // Sets both the flag and the switch to the server's allow-join value, so the first toggle
        // starts from the real state.
        if (classInfo.isAllowJoin()) {
            isHaveNewStudent = true;
            tb_new_student.setToggleOn();
        } else {
            isHaveNewStudent = false;
            tb_new_student.setToggleOff();
        }

        ll_class_name.setOnClickListener(this);

        getShareInfo();
    }
    public void getShareInfo(){
        // The loading dialog is dismissed first thing in the continuation, whatever the result, so
        // a failed request does not leave it showing.
        loadingDialog.show();
        ShareTask shareTask = new ShareTask();
        shareTask.GetShareResult(classInfo.getId()).continueWith(new Continuation<ShareResult, Object>() {
            @Override
            public Object then(final Task<ShareResult> task) throws Exception {

                loadingDialog.dismiss();
                // The list is replaced only when the result code is 1 and the data is not null;
                // any other outcome leaves the list as it was, with no message except for null
                // data.
                if(task.getResult() != null && task.getResult().code == 1){
                    if(task.getResult().getData() == null){
                        ToastUtil.show(ClassInformationForTeacherActivity.this,"分享的数据为空");
                    }else {
                        shareInfoArrayList.clear();
                        shareInfoArrayList.addAll(task.getResult().getData());
                        // With a "type" extra of -1, the invite dialog opens on its own as soon as
                        // the share data arrives; MyBackKey also treats -1 as a return to
                        // MainActivity.
                        int type = getIntent().getIntExtra("type", 0);
                        if(-1 == type){
                            ShowAfinalDialogLeft();
                        }
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void ShowAfinalDialogLeft(){
        // The dialog is built from the class code and the current share list; an empty list gives
        // a toast instead.
        if(shareInfoArrayList.size() == 0){
            ToastUtil.show(this,"分享的数据为空");
        }else {
            ShareClassDialog dialog = new ShareClassDialog(this, classInfo.getCode());
            dialog.setShareInfoList(shareInfoArrayList);
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        // Besides the rows registered in init, the title bar's back arrow and right button also
        // land here, because setData and onEndCreate register this activity as their listener.
        int id = v.getId();
        // 左上角返回
        if (id == R.id.iv_title_bar_left) {
            MyBackKey();
        // 新学生是否允许加入
        } else if (id == R.id.ll_new_student) {
            // Tapping the row flips the state just as the switch does, and sends the same update.
            if (isHaveNewStudent) {
                isHaveNewStudent = false;
                tb_new_student.setToggleOff();
                UpdateClass();
            } else {
                isHaveNewStudent = true;
                tb_new_student.setToggleOn();
                UpdateClass();
            }
        // 学生列表
        } else if (id == R.id.ll_class_number) {
            Intent intent = new Intent(ClassInformationForTeacherActivity.this, StudentListActivity.class);
            // The class id is passed as a string, and the share list travels under the key
            // "classInfo", not the ClassInfo object itself.
            intent.putExtra("classNo",String.valueOf(classInfo.getId()));
            intent.putExtra("className",classInfo.getName());
            intent.putExtra("isStudent",false);
            intent.putExtra("teacherId", classInfo.getTeacherId());
            intent.putParcelableArrayListExtra("classInfo", shareInfoArrayList);
            startActivity(intent);
        // 邀请加入班级
        } else if (id == R.id.tv_invite_student) {
            ShowAfinalDialogLeft();
        // 解散班级
        } else if (id == R.id.tv_title_bar_right) {
            ShowAfinalDialog();
        } else if (id == R.id.ll_class_name) {
            Intent intent_editClassName = new Intent(ClassInformationForTeacherActivity.this, CreateClassActivity.class);
            intent_editClassName.putExtra("isEdit", true);
            intent_editClassName.putExtra("classId", classInfo.getId() + "");
            // Request code 100 is matched in onActivityResult, which expects result code 200 and a
            // "className" extra.
            startActivityForResult(intent_editClassName, 100);
        }
    }


    @Override
    public void MyBackKey() {
       // "from" == 100 returns to MainActivity on the teacher class tab; otherwise "type" == -1
       // returns to MainActivity's default tab; otherwise MyClassActivity opens with
       // return_from_where 49 and the isChange flag. In every case this screen then finishes.
       if (100 == ( getIntent().getIntExtra("from", 0))) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("tabId", R.id.rl_class_teacher);
            startActivity(intent);
        } else if( -1 == getIntent().getIntExtra("type" , 0)) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }else {
            Intent intent = new Intent(this, MyClassActivity.class);
            intent.putExtra("return_from_where", 49);
            intent.putExtra("isChange", isChange);
            startActivity(intent);
        }
        finish();
    }

    /**
     * 更新班级(是否允许新学生加入)
     */
    public void UpdateClass() {
        ClassTask classTask = new ClassTask();
        // Both arguments are sent as strings; for example class id 12 with joining allowed sends
        // "12" and "1".
        classTask.UpdateClass(classInfo.getId() + "", GetIsAllowJoin() + "").continueWith(new Continuation<StringResult, Object>() {
            @Override
            public Object then(final Task<StringResult> userInfoTask) throws Exception {
                // A null result is ignored without any message; a code other than 1 shows the
                // server's msg text.
                if (userInfoTask.getResult() != null) {
                    if (userInfoTask.getResult().code == 1) {

                        isChange = true;
                    } else {
                        ToastUtil.show(ClassInformationForTeacherActivity.this, userInfoTask.getResult().msg + "");
                    }
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result for request 100 with result code 200 and data is used; an empty name is
        // ignored, and otherwise both the label and the local classInfo get the new name.
        if (requestCode == 100 && resultCode == 200 && data != null) {
            String className = data.getStringExtra("className");
            if (!TextUtils.isEmpty(className)) {
                tv_class_name_content.setText(className);
                classInfo.setName(className);
            }
        }
    }


    /**
     * 是否允许新学生加入
     *
     * @return 0或1
     */
    public int GetIsAllowJoin() {
        // For example, when the switch is on this returns 1, which UpdateClass sends as "1".
        return isHaveNewStudent ? 1 : 0;
    }


    // 解散班级确认对话框
    private void ShowAfinalDialog() {
        // Cancel only closes the dialog; OK starts the dissolve request through sendData.
        final AFinalDialog dialog = new AFinalDialog(this);
        dialog.SetOnNegativeButtonClickListener(new AFinalDialog.OnNegativeButtonListener() {

            @Override
            public void OnClickCancel() {
                dialog.dismiss();
            }
        });
        dialog.SetOnPositiveButtonClickListener(new AFinalDialog.OnPositiveButtonListener() {
            @Override
            public void onClickOK() {
                sendData();
            }
        });
        dialog.SetTitle("提示");
        dialog.SetContent( "确定要解散本班级么?");
        dialog.SetSure("我确定");
        dialog.SetCancel("再想想");
        dialog.Show(dialog);
    }

    private void sendData(){
        QuitClassTask quitClassTask = new QuitClassTask();
        quitClassTask.quitClass4Teacher(String.valueOf(classInfo.getId()))
                .continueWith(new Continuation<StringResult, Object>() {
                    @Override
                    public Object then(Task<StringResult> task) throws Exception {
                        // A null result ends the continuation silently.
                        if (task.getResult() == null) {
                            return null;
                        }
                        if (task.getResult().code != 1) {
                            ToastUtil.show(ClassInformationForTeacherActivity.this, task.getResult().msg);
                        } else {
                            // On success the class's chat conversation is cleared from the IM
                            // client before the screen navigates away.
                            EMChatManager.getInstance().clearConversation(classInfo.getImGroupId());
                            ToastUtil.show(ClassInformationForTeacherActivity.this, "解散成功");
                            isExitClass = true;
                            // Navigates like MyBackKey, but passes isExitClass instead of isChange
                            // and has no separate path for "type" -1.
                            if (100 == (getIntent().getIntExtra("from", 0))) {
                                Intent intent = new Intent(ClassInformationForTeacherActivity.this, MainActivity.class);
                                intent.putExtra("tabId", R.id.rl_class_teacher);
                                startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent(ClassInformationForTeacherActivity.this, MyClassActivity.class);
                                intent.putExtra("return_from_where", 49);
                                intent.putExtra("isExitClass", isExitClass);
                                startActivity(intent);
                                finish();
                            }
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);

    }

    private void getStudentCount(){
        ClassTask classTask = new ClassTask();
        classTask.GetListByTeacherId().continueWith(new Continuation<ClassInfoListResult, Object>() {
            @Override
            public Object then(final Task<ClassInfoListResult> task) throws Exception {
                // The continuation does not read the task result; it reads the locally stored
                // class list and matches this class by its code.
                TeacherClassDao teacherClassDao = new TeacherClassDao();
                List<ClassInfo> lsClass = teacherClassDao.getClassList();
                if(lsClass != null && lsClass.size() > 0){
                    for(int i = 0;i < lsClass.size();i++){
                        // The first class whose code matches updates the count label, and break
                        // stops the search.
                        if(lsClass.get(i).getCode().equals(classInfo.getCode())){
                            if (lsClass.get(i).getStudentCount() != 0) {
                                tv_class_number_content.setText(lsClass.get(i).getStudentCount() + "人");
                            } else {
                                tv_class_number_content.setText("0人");
                            }
                            break;
                        }
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the count each time the screen comes back, for example after returning from
        // the student list.
        getStudentCount();
    }
}
