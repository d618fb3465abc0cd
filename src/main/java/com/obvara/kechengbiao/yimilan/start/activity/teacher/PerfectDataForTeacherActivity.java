/*
 * Collects a teacher's profile during sign-up (name, gender, subject, teaching section, an
 * optional school and an optional code) and submits it. On creation it loads the enum dictionary,
 * reads the subject and section lists from the local store, and defaults the section to the first
 * entry. Taps open single-choice dialogs or the school picker, and each choice is held in a field
 * and shown in its text view. "Next" validates the form, sends the update, and on success fetches
 * the user info again before opening CreateClassActivity with the chosen section id. Back must be
 * pressed twice within three seconds to send the app to the background.
 */
package com.obvara.kechengbiao.yimilan.start.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.common.DictUtils;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.common.bolts.LContinuation;
import com.obvara.kechengbiao.yimilan.databases.DicsDao;
import com.obvara.kechengbiao.yimilan.entity.EnumItem;
import com.obvara.kechengbiao.yimilan.entity.UserBaseInfo;
import com.obvara.kechengbiao.yimilan.entity.UserInfoResult;
import com.obvara.kechengbiao.yimilan.start.activity.ChooseSchoolActivity;
import com.obvara.kechengbiao.yimilan.start.service.LocationService;
import com.obvara.kechengbiao.yimilan.start.task.PassportTask;
import com.obvara.kechengbiao.yimilan.start.task.UserInfoTask;
import com.obvara.kechengbiao.yimilan.widgets.SelectCommonSingleDialog;
import com.obvara.kechengbiao.yimilan.widgets.ShapeLoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 完善信息（老师）
 */
public class PerfectDataForTeacherActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "完善资料页";
    private ShapeLoadingDialog shapeLoadingDialog;

    private RelativeLayout ll_subject;
    private ImageView iv_women;
    private ImageView iv_man;
    private TextView tv_women;
    private TextView tv_man;
    private TextView tv_next;
    private LinearLayout ll_women;
    private LinearLayout ll_man;
    private RelativeLayout ll_school;
    private RelativeLayout ll_grade;
    private TextView tv_subject;
    private TextView tv_school;
    private TextView tv_grade;
    private EditText et_userName;
    private TextView tv_grade_content;
    private View ll_input_qr_code;
    private EditText et_input_qr_code;

    /**
     * Replaced as a whole by updataUIInfo once the dictionary loads. Until then it is empty, so a
     * dialog opened earlier has no choices.
     */
    List<EnumItem> lsSections = new ArrayList();
    /**
     * Default section, replaced by the first loaded section in GetDics. Its id is sent on submit
     * and passed on to the school picker and CreateClassActivity.
     */
    private EnumItem enumSections = new EnumItem();

    List<EnumItem> lsCourse = new ArrayList();
    private EnumItem enumCourse = new EnumItem();
    /**
     * Filled only from the school picker's result. Its id is blanked on submit whenever the school
     * text is empty.
     */
    private EnumItem enumSchool = new EnumItem();


    private UserBaseInfo UserBaseInfo;

    /**
     * Posted three seconds after the first back press. It clears the flag, so a later single press
     * shows the hint again instead of leaving.
     */
    Runnable resetExitFlag = new Runnable() {
        @Override
        public void run() {
            isMoveTaskToBack = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before calling super so the tag is already in place when the base creation runs.
        TagName = TAG;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onEndCreate(Bundle saveInstanceState) {
        // The layout is set before super.onEndCreate. init must run before setData because GetDics
        // shows shapeLoadingDialog, which init creates.
        setContentView(R.layout.activity_perfect_data_for_teacher);
        super.onEndCreate(saveInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        init();
        setData();
    }


    public void init() {
        tv_next = (TextView) findViewById(R.id.tv_next);
        tv_next.setOnClickListener(this);

        ll_women = (LinearLayout) findViewById(R.id.ll_women);
        // Tag 0 means unselected and 1 means selected. GetSex reads these tags, so neither gender
        // counts as chosen until one is tapped.
        ll_women.setTag(0);
        ll_women.setOnClickListener(this);

        ll_man = (LinearLayout) findViewById(R.id.ll_man);
        ll_man.setTag(0);
        ll_man.setOnClickListener(this);

        iv_women = (ImageView) findViewById(R.id.iv_women);
        iv_man = (ImageView) findViewById(R.id.iv_man);

        tv_women = (TextView) findViewById(R.id.tv_women);
        tv_man = (TextView) findViewById(R.id.tv_man);

        ll_subject = (RelativeLayout) findViewById(R.id.ll_subject);
        ll_subject.setOnClickListener(this);

        tv_subject = (TextView) findViewById(R.id.tv_subject_content);
        tv_grade_content = (TextView) findViewById(R.id.tv_grade_content);

        ll_school = (RelativeLayout) findViewById(R.id.ll_school);
        ll_school.setOnClickListener(this);

        tv_school = (TextView) findViewById(R.id.tv_school_content);

        ll_grade = (RelativeLayout) findViewById(R.id.ll_grade);
        ll_grade.setOnClickListener(this);

        tv_grade = (TextView) findViewById(R.id.tv_grade_content);

        et_userName = (EditText) findViewById(R.id.et_userName);

        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中...");

        // Starts LocationService from the application context as soon as the form is built.
        startService(new Intent(App.getInstance(), LocationService.class));

        et_input_qr_code = (EditText) findViewById(R.id.et_input_qr_code);
        ll_input_qr_code = findViewById(R.id.ll_input_qr_code);
        // When App.ISQNT() is true, the code field is hidden. Its text then stays empty and is
        // sent as an empty string.
        if (App.ISQNT()) {
            ll_input_qr_code.setVisibility(View.GONE);
        }
    }

    public void setData() {
        setTitle("完善资料(2/3)");
        GetDics();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_next) {
            if (IsInput()) {
                updataUserInfo();
            }
        } else if (i == R.id.ll_women) {
            DoSex(ll_women);
        } else if (i == R.id.ll_man) {
            DoSex(ll_man);
        } else if (i == R.id.ll_subject) {
            showCourseDialog();
        } else if (i == R.id.ll_grade) {
            showSectionsDialog();
        } else if (i == R.id.ll_school) {

            Intent intent = new Intent(this, ChooseSchoolActivity.class);
            // Tells the picker whether the chosen section's name is "初中". The section id is passed
            // as well, so the school list matches the current section.
            if (enumSections.getName().equals("初中")) {
                intent.putExtra("isMiddle", true);
            } else {
                intent.putExtra("isMiddle", false);
            }
            intent.putExtra("sectionId", enumSections.getId());
            startActivityForResult(intent, 0);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 0x2E updates the school. Any other result, including RESULT_CANCELED
        // (0), leaves the previous choice in place.
        if (resultCode == 0x2E) {
            enumSchool.setName(data.getStringExtra("school_name"));
            enumSchool.setId(data.getStringExtra("school_id"));
            tv_school.setText(enumSchool.getName());
        }
    }

    /***************************************************************************
     * 性别的选取与修改
     **************************************************************************/
    public int GetSex() {
        // The women tag is checked first. DoSex keeps at most one tag at 1, so the order only
        // matters in that same case. Returns -1 when neither is selected, and IsInput rejects that
        // value.
        if (((Integer) (ll_women.getTag())) == 1) {
            return DictUtils.Gender_Woman;//0为女;1为男
        } else if (((Integer) (ll_man.getTag())) == 1) {
            return DictUtils.Gender_Man;
        }

        return -1;
    }

    /**
     * Both tags are reset before the tapped one is set to 1, so the inner tag checks always pass.
     * For example, tapping women and then man leaves women at 0 and man at 1, and GetSex returns
     * Gender_Man. Tapping the same option again keeps it selected.
     */
    public void DoSex(LinearLayout num) {
        ll_women.setTag(0);
        ll_man.setTag(0);

        if (num == ll_women) {
            if (((Integer) (ll_women.getTag())) == 0) {
                ll_women.setTag(1);
                iv_women.setImageResource(R.drawable.log_woman);
                iv_man.setImageResource(R.drawable.log_man_grey);
                tv_women.setTextColor(getResources().getColor(R.color.orange));
                tv_man.setTextColor(getResources().getColor(R.color.gray_words));
            }
        }
        if (num == ll_man) {
            if (((Integer) (ll_man.getTag())) == 0) {
                ll_man.setTag(1);
                iv_man.setImageResource(R.drawable.log_man);
                iv_women.setImageResource(R.drawable.log_woman_grey);
                tv_women.setTextColor(getResources().getColor(R.color.gray_words));
                tv_man.setTextColor(getResources().getColor(R.color.blue));
            }
        }
    }

    /***************************************************************************
     * 验证输入是否完整
     **************************************************************************/
    private Boolean IsInput() {
        // Runs the checks in order and toasts only the first failure. School and the code field
        // are optional. The grade check normally passes because GetDics fills that text with the
        // default section.
        if ("".equals(et_userName.getText().toString())) {
            ToastUtil.show(PerfectDataForTeacherActivity.this, "请输入姓名");
            return false;
        } else if (GetSex() == -1) {
            ToastUtil.show(PerfectDataForTeacherActivity.this, "请选择性别");
            return false;
        } else if ("".equals(tv_subject.getText().toString())) {
            ToastUtil.show(PerfectDataForTeacherActivity.this, "请选择教授学科");
            return false;
        } else if ("".equals(tv_grade.getText().toString())) {
            ToastUtil.show(PerfectDataForTeacherActivity.this, "请选择教授学段");
            return false;
        }
        return true;
    }

    /***************************************************************************
     * 弹出科目选择框
     **************************************************************************/
    private void showCourseDialog() {
        // The dialog opens with enumCourse preselected. On OK the chosen item replaces enumCourse
        // and its name fills tv_subject, which IsInput then sees as non-empty.
        SelectCommonSingleDialog dialog = new SelectCommonSingleDialog(this, lsCourse, enumCourse,
                new SelectCommonSingleDialog.Callback() {
                    @Override
                    public void onClickOK(EnumItem item) {
                        enumCourse = item;
                        tv_subject.setText(item.getName());
                    }
                }, true);
        dialog.show();
    }

    /***************************************************************************
     * 弹出学段选择框
     **************************************************************************/
    private void showSectionsDialog() {
        SelectCommonSingleDialog dialog = new SelectCommonSingleDialog(this, lsSections, enumSections,
                new SelectCommonSingleDialog.Callback() {
                    @Override
                    public void onClickOK(EnumItem item) {
                        enumSections = item;
                        tv_grade.setText(item.getName());
                        // The school list depends on the section, so changing the section clears
                        // the displayed school. updataUserInfo then submits an empty school id
                        // unless a new school is picked.
                        tv_school.setText("");
                    }
                }, true);
        dialog.show();
    }

    /***************************************************************************
     * 读取数据字典
     **************************************************************************/
    public void GetDics() {
        shapeLoadingDialog.show();
        UserInfoTask userInfoTask = new UserInfoTask();
        // loadEnums must finish before the lists are read from the store. The next step then runs
        // on the UI thread so it can touch the views and dismiss the dialog.
        userInfoTask.loadEnums().continueWith(new LContinuation<Void, Object>() {
            @Override
            public Object then2(Task<Void> resultUtilsTask) throws Exception {
                updataUIInfo();
                return null;
            }
        }).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> objectTask) throws Exception {
                shapeLoadingDialog.dismiss();
                // Expects at least one section in the store. The first one becomes the default and
                // is shown in the grade field, the same view as tv_grade.
                enumSections = lsSections.get(0);
                tv_grade_content.setText(enumSections.getName());
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /***************************************************************************
     * 从数据字典读取学段与科目数据
     **************************************************************************/
    public void updataUIInfo() {
        // Both lists come from the local dictionary under the keys "subjects" and "sections",
        // replacing the empty initial lists.
        DicsDao dicsDao = new DicsDao();
        lsCourse = dicsDao.query("subjects");
        lsSections = dicsDao.query("sections");
    }

    /***************************************************************************
     * 发起提交修改个人信息请求
     **************************************************************************/
    public void updataUserInfo() {
        shapeLoadingDialog.show();

        PassportTask loginTask = new PassportTask();
        // An empty school text means no school counts as chosen, so any id left from an earlier
        // pick is not sent.
        if (tv_school.getText().toString().equals("")) {
            enumSchool.setId("");
        }
        // Gender goes as the decimal string of GetSex(). Subject, section and school are sent as
        // ids, with the name and code fields as raw text.
        loginTask.UpdateInfo(App.getUserId_2(), et_userName.getText().toString(), GetSex() + "",
                        enumCourse.getId(), enumSections.getId(), enumSchool.getId(), et_input_qr_code.getText().toString())
                .continueWith(new Continuation<UserInfoResult, Object>() {
                    @Override
                    public Object then(Task<UserInfoResult> userInfoTask) throws Exception {
                        shapeLoadingDialog.dismiss();
                        // The dialog is dismissed first, whatever the outcome. A null result ends
                        // the flow silently, code 1 stores the returned info and triggers
                        // GetUserInfo, and any other code toasts the server message.
                        if (userInfoTask.getResult() != null) {
                            if (userInfoTask.getResult().code == 1) {
                                UserUtils.setBaseInfo(userInfoTask.getResult().getUserInfo());
                                GetUserInfo();
                            } else {
                                ToastUtil.show(PerfectDataForTeacherActivity.this, userInfoTask.getResult().msg + "");
                            }
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) throws Exception {
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /***************************************************************************
     * 当信息完善成功时，发起获取该用户资料的请求
     **************************************************************************/
    public void GetUserInfo() {
        PassportTask loginTask = new PassportTask();
        // Only code 1 stores the fresh info and moves on to CreateClassActivity with the section
        // id under "sectionsId". A null result or any other code leaves the user on this screen
        // with no message.
        loginTask.GetInfo().continueWith(new Continuation<UserInfoResult, Object>() {
            @Override
            public Object then(Task<UserInfoResult> userInfoTask) throws Exception {
                if (userInfoTask.getResult() != null) {
                    if (userInfoTask.getResult().code == 1) {
                        UserUtils.setBaseInfo(userInfoTask.getResult().getUserInfo());
                        Intent intent2 = new Intent(PerfectDataForTeacherActivity.this, CreateClassActivity.class);
                        intent2.putExtra("sectionsId", enumSections.getId());
                        startActivity(intent2);
                    }

                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first press shows the hint, sets the flag and schedules resetExitFlag. A second
            // press while the flag is set moves the task to the background instead of finishing
            // the activity.
            if (!isMoveTaskToBack) {
                ToastUtil.show(this, "再按一次返回键回到桌面");
                isMoveTaskToBack = true;
                new Handler().postDelayed(resetExitFlag, 3000);
            } else {
                new Handler().removeCallbacks(resetExitFlag);
                isMoveTaskToBack = false;
                moveTaskToBack(true);
            }
            // Consuming the back key keeps the base handling from closing this screen.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
