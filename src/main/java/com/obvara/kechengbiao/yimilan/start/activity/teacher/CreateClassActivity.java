/*
 * Lets a teacher choose a grade and a class name, then either creates a new class or renames an
 * existing one through ClassTask. onBeforeCreate reads the edit flag and class id from the intent.
 * setData then builds the class options, and GetDics loads enumerations, fills lsGrade for the
 * section and, in edit mode, fetches the existing class to prefill both labels. The two labels,
 * enumGrade and isDefine are shared state: the dialogs and the fetch write them, and the save
 * paths read them. The done button goes to resetClassName when editing and to updataUserInfo
 * otherwise.
 */
package com.obvara.kechengbiao.yimilan.start.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.common.bolts.LContinuation;
import com.obvara.kechengbiao.yimilan.databases.DicsDao;
import com.obvara.kechengbiao.yimilan.entity.ClassInfo;
import com.obvara.kechengbiao.yimilan.entity.ClassInfoResult;
import com.obvara.kechengbiao.yimilan.entity.EnumItem;
import com.obvara.kechengbiao.yimilan.entity.StringResult;
import com.obvara.kechengbiao.yimilan.entity.UserBaseInfo;
import com.obvara.kechengbiao.yimilan.homework.event.NewClassEvent;
import com.obvara.kechengbiao.yimilan.homework.task.student.HomeworkTask;
import com.obvara.kechengbiao.yimilan.start.task.ClassTask;
import com.obvara.kechengbiao.yimilan.start.task.UserInfoTask;
import com.obvara.kechengbiao.yimilan.widgets.AFinalDialogForInputPassword;
import com.obvara.kechengbiao.yimilan.widgets.SelectCommonSingleDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CreateClassActivity extends BaseActivity implements View.OnClickListener{

    private String TAG = "创建班级页";
    private TextView tv_done;
    private UserBaseInfo UserBaseInfo;
    /**
     * Starts as "". It becomes "0" when a preset class is picked, and "1" when a custom name is
     * typed or an edit fetch finds a tag outside the presets. The value is sent unchanged to
     * AddClass and UpdateClass.
     */
    private String isDefine = ""; // 是否自定义
    private RelativeLayout ll_grade;
    private RelativeLayout ll_class;
    private TextView tv_grade_content;
    private TextView tv_class_content;

    List<EnumItem> lsGrade = new ArrayList<EnumItem>();
    /**
     * Starts as an empty item and is replaced by the grade dialog or by the grade matched in
     * getClassInfo. Both save paths send its id.
     */
    private EnumItem enumGrade = new EnumItem();
    private EnumItem enumSchool = new EnumItem();

    List<EnumItem> lsClass = new ArrayList<EnumItem>();
    /**
     * Null until the class dialog returns a choice. It is passed back to that dialog as the
     * current selection.
     */
    private EnumItem enumClass;

    private boolean isEdit;

    /**
     * Read from the "type" extra with a default of -1. A value of 1 relabels the done button, and
     * the value is forwarded to ClassInformationForTeacherActivity after a create.
     */
    private int type = 0;
    private String classId;
    private String sectionsId = "";//学段

    @Override
    public void onBeforeCreate(Bundle arg0) {
        TagName = TAG;
        // Intent extras are read here, before the layout exists. Only setData and the save paths
        // use them later.
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        classId = getIntent().getStringExtra("classId");
    }

    @Override
    public void onEndCreate(Bundle saveInstanceState) {
        setContentView(R.layout.activity_create_class);
        super.onEndCreate(saveInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//隐藏输入法
        // init must follow setContentView because it looks up views. setData must follow init
        // because it writes to tv_done.
        init();
        setData();
    }

    public void init(){
        tv_done = (TextView)findViewById(R.id.tv_done);
        tv_done.setOnClickListener(this);
        ll_grade = (RelativeLayout)findViewById(R.id.ll_grade);
        ll_grade.setOnClickListener(this);
        ll_class = (RelativeLayout)findViewById(R.id.ll_class);
        ll_class.setOnClickListener(this);
        tv_grade_content = (TextView)findViewById(R.id.tv_grade_content);
        tv_class_content = (TextView)findViewById(R.id.tv_class_content);

        loadingDialog.setLoadingText("加载中...");
    }

    public void setData(){

        if (isEdit) {
            setTitle("修改班级名称");
        } else {
            setTitle("创建班级");
        }

        showPreImage(); //显示返回键
        setPreImageClick(this);
        type = getIntent().getIntExtra("type",-1);
        // This overrides the title set above, so type 1 shows the create title even when isEdit is
        // true.
        if (type == 1) {
            tv_done.setText("保存");
            setTitle("创建班级");
        }

        // Builds 16 entries. Index 0 is "自定义" with no id, and indexes 1 to 15 are named "1班" to
        // "15班" with ids "1" to "15". getClassInfo relies on this layout, so a tag of "3班" matches
        // index 3.
        for (int i = 0; i < 16; i++) {
            EnumItem item = new EnumItem();
            if (i==0) {
                item.setName("自定义");
            } else {
                item.setName(i+"班");
                item.setId(""+i);
            }
            lsClass.add(item);
        }

        sectionsId = getIntent().getStringExtra("sectionsId");

        // Falls back to the logged-in user's section when the intent gives no section id or a
        // blank one.
        if(UserUtils.getLoginInfo() != null && StringUtils.isBlank(sectionsId))
            sectionsId = UserUtils.getLoginInfo().getSectionId();

        GetDics();
    }

    private void getClassInfo() {
        // Nothing happens outside edit mode. This runs from the last step of GetDics, so lsGrade
        // is already loaded when grade names are matched below.
        if (isEdit) {
            HomeworkTask task = new HomeworkTask();
            task.getClassForHomework(classId).continueWith(new Continuation<ClassInfoResult, Object>() {
                @Override
                public Object then(Task<ClassInfoResult> task) throws Exception {
                    ClassInfoResult result = task.getResult();
                    if (result != null && result.code == 1) {
                        ClassInfo data = result.getData();
                        if (data != null) {
                            tv_class_content.setText(data.getTag());
                            // Indexes 1 to 15 (the preset classes after entry 0, "自定义") are
                            // scanned. If the loop runs out at 16, the stored tag counts as a
                            // custom name.
                            int i = 1;
                            for (i = 1; i < 16; i++) {
                                EnumItem enumItem = lsClass.get(i);
                                if (enumItem.getName().equals(data.getTag())) {
                                    break;
                                }
                            }

                            // Example: the tag "高一实验班" matches no preset, i ends at 16, and
                            // isDefine becomes "1". The tag "3班" breaks at i=3 and leaves isDefine
                            // unchanged.
                            if (i == 16) {
                                isDefine = "1";
                            }

                            // The grade label and enumGrade are set only when the fetched grade
                            // name equals an entry's name. Otherwise the label stays empty and
                            // saving shows "请选择年级".
                            if (lsGrade != null && lsGrade.size() > 0) {
                                for (EnumItem enumItem : lsGrade) {
                                    if (enumItem.getName().equals(data.getGradeName())) {
                                        tv_grade_content.setText(data.getGradeName());
                                        enumGrade = enumItem;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    loadingDialog.dismiss();
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }
    /*
 * 按钮的点击事件
 */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // iv_title_bar_left is the back image whose clicks were routed here by
        // setPreImageClick(this).
        if (id == R.id.iv_title_bar_left) {
            finish();
        } else if (id == R.id.tv_done) {
            if (isEdit) {
                resetClassName();
            } else {
                updataUserInfo();
            }
        } else if (id == R.id.ll_grade) {
            showGradeDialog();
        } else if (id == R.id.ll_class) {
            showClassDialog();
        }
    }

    private void resetClassName() {
        // Validation checks only that the label text is empty, not which item produced it.
        if ("".equals(tv_grade_content.getText().toString())) {
            ToastUtil.show(this, "请选择年级");
        } else if("".equals(tv_class_content.getText().toString())) {
            ToastUtil.show(this, "请选择班级");
        } else {
            ClassTask classTask = new ClassTask();
            // Sends the class id, the chosen grade's id, the label text as the class name, and
            // isDefine. The callback runs on the UI thread.
            classTask.UpdateClass(classId, enumGrade.getId(), tv_class_content.getText().toString(), isDefine).continueWith(new Continuation<StringResult, Object>() {
                @Override
                public Object then(Task<StringResult> task) throws Exception {
                    // Success needs code 1 and non-empty data. The returned string goes back to
                    // the caller as "className" with result code 200. Code 1 with empty data
                    // closes nothing and shows no toast.
                    if (task.getResult() != null && task.getResult().code == 1) {
                        String s = task.getResult().getData();
                        if (s != null && !TextUtils.isEmpty(s)) {
                            Intent intent = new Intent();
                            intent.putExtra("className", s);
                            setResult(200, intent);
                            finish();
                            ToastUtil.show(App.getInstance(), "修改班级名成功");
                        }
                    } else {
                        ToastUtil.show(App.getInstance(), "修改班级名失败");
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    public void GetDics(){
        // The loading dialog stays up until the second continuation dismisses it. In edit mode
        // getClassInfo shows nothing new and also dismisses it.
        loadingDialog.show();//显示加载动画
        UserInfoTask task = new UserInfoTask();
        // loadEnums runs first, then updataUIInfo fills lsGrade. The second continuation, on the
        // UI thread, runs only after that, so getClassInfo sees the loaded grades.
        task.loadEnums().continueWith(new LContinuation<Void, Object>() {
            @Override
            public Object then2(Task<Void> arg0) throws Exception {
                updataUIInfo();
                return null;
            }
        }).continueWith(new LContinuation<Object,Object>(){
            @Override
            public Object then2(Task<Object> task)
                    throws Exception {
                loadingDialog.dismiss();
                getClassInfo();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /*
     * 更新界面数据
     */
    public void updataUIInfo(){
        DicsDao dicsDao = new DicsDao();
        // When sectionsId is still null, lsGrade keeps its initial empty list and the grade dialog
        // has nothing to show.
        if(sectionsId != null){
            lsGrade = dicsDao.query2("grades", sectionsId);
        }
    }

    /**
     * 展示年级选择框
     */
    private void showGradeDialog() {
        // The current enumGrade is passed in as the preselected item. Confirming replaces both
        // enumGrade and the grade label.
        SelectCommonSingleDialog dialog = new SelectCommonSingleDialog(this, lsGrade, enumGrade, new SelectCommonSingleDialog.Callback() {
            @Override
            public void onClickOK(EnumItem select) {
                enumGrade = select;
                tv_grade_content.setText(select.getName());

            }
        },true);
        dialog.show();
    }

    /**
     * 展示班级选择框
     */
    private void showClassDialog() {
        SelectCommonSingleDialog dialog2 = new SelectCommonSingleDialog(this, lsClass, enumClass, new SelectCommonSingleDialog.Callback() {
            @Override
            public void onClickOK(EnumItem select) {
                // The custom option is recognised by its name, which only index 0 of lsClass
                // carries.
                if (!"自定义".equals(select.getName().toString())) {
                    isDefine = "0";
                    enumClass = select;
                    tv_class_content.setText(select.getName());
                } else {
                    // A fresh item is used so that setName in the input dialog cannot rename a
                    // preset entry held in lsClass. If the input dialog is cancelled, the label
                    // and isDefine keep their earlier values.
                    enumClass = new EnumItem();
                    AFinalDialogForInputClassName();
                }

            }
        },true);
        dialog2.show();
    }

    private void AFinalDialogForInputClassName() {
        //自定义输入做一个dialog
        final AFinalDialogForInputPassword dialog = new AFinalDialogForInputPassword(this, R.style.add_dialog);
        dialog.SetOnPositiveButtonClickListener(new AFinalDialogForInputPassword.OnPositiveButtonListener() {
            @Override
            public void onClickOK(String str) {
                // Runs only when the input is confirmed. The typed text becomes the label that is
                // sent as the class name.
                enumClass.setName(str);
                isDefine = "1";
                tv_class_content.setText(str);
            }
        });

        dialog.SetTitle("设置班级名称");
        dialog.SetContent("请填写您的班级名称！");
        dialog.SetSure("确定");
        dialog.SetCancel("取消");
        dialog.Show(dialog);

        // Without this, the back key could close the input dialog without a name being set.
        dialog.setCancelable(false);

        //弹出输入法
        new Handler().postDelayed(new Runnable() {
            public void run() {
                dialog.ShowSoftInput();
            }
        }, 300);
    }


    /**
     * 创建班级
     */
    public void updataUserInfo(){
        // Uses the same empty-label checks as resetClassName before any request is sent.
        if ("".equals(tv_grade_content.getText().toString())) {
            ToastUtil.show(this, "请选择年级");
        } else if("".equals(tv_class_content.getText().toString())) {
            ToastUtil.show(this, "请选择班级");
        } else {
            loadingDialog.show();
            ClassTask classTask = new ClassTask();
            classTask.AddClass(enumGrade.getId(), tv_class_content.getText().toString(), isDefine).continueWith(new Continuation<ClassInfoResult, Object>() {
                @Override
                public Object then(Task<ClassInfoResult> task) throws Exception {
                    // The dialog is dismissed on every result. A null result then does nothing
                    // more, so the screen stays open with no message.
                    loadingDialog.dismiss();
                    if (task.getResult() != null) {
                        if (task.getResult().code == 1) {
                            // A "from" extra of 52 makes this screen post a NewClassEvent carrying
                            // the new class's id and close. Any other value opens the class
                            // information screen instead.
                            if (getIntent().getIntExtra("from", -1) == 52) {
                                ClassInfo data = task.getResult().getData();
                                EventBus.getDefault().post(new NewClassEvent(data.getId()));
                                finish();
                            } else {
                                // The new ClassInfo is passed as a Serializable together with
                                // type, fromClassList and from. Here from defaults to -10, unlike
                                // the -1 default used in the check above.
                                Intent intent = new Intent(CreateClassActivity.this, ClassInformationForTeacherActivity.class);
                                Bundle bundle = new Bundle();
                                intent.putExtra("type", type);
                                bundle.putSerializable("classInfo", task.getResult().getData());
                                intent.putExtras(bundle);
                                intent.putExtra("fromClassList", getIntent().getBooleanExtra("fromClassList", false));
                                intent.putExtra("from", getIntent().getIntExtra("from", -10));
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            // A non-1 code shows the server's msg text, with "" in front so that a
                            // null msg still prints.
                            ToastUtil.show(CreateClassActivity.this, "" + task.getResult().msg);
                        }
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }
}
