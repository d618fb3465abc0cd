/*
 * Collects a student's name, gender, study section, optional school and the text of
 * et_input_qr_code, submits them, and then moves on to class selection. On creation, init binds
 * the views and starts LocationService. setData then loads the section dictionary through GetDics,
 * which picks the first section as the default. Gender lives in the view tags of ll_women and
 * ll_man (1 selected, 0 not), and GetSex reads it back. The school comes back from
 * ChooseSchoolActivity in onActivityResult. The next button runs IsInput and then updataUserInfo,
 * whose success chains into GetUserInfo and ClassActivity.
 */
package com.obvara.kechengbiao.yimilan.start.activity.student;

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
import com.obvara.kechengbiao.yimilan.databases.DicsDao;
import com.obvara.kechengbiao.yimilan.entity.EnumItem;
import com.obvara.kechengbiao.yimilan.entity.UserBaseInfo;
import com.obvara.kechengbiao.yimilan.entity.UserInfoResult;
import com.obvara.kechengbiao.yimilan.start.activity.ChooseSchoolActivity;
import com.obvara.kechengbiao.yimilan.start.activity.ClassActivity;
import com.obvara.kechengbiao.yimilan.start.service.LocationService;
import com.obvara.kechengbiao.yimilan.start.task.PassportTask;
import com.obvara.kechengbiao.yimilan.start.task.UserInfoTask;
import com.obvara.kechengbiao.yimilan.widgets.SelectCommonSingleDialog;
import com.obvara.kechengbiao.yimilan.widgets.ShapeLoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class PerfectDataForStudentActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "完善资料页";
    private TextView tv_section;
    /**
     * Currently chosen study section: an empty item until GetDics replaces it with the first
     * stored section. After that, only a different pick in showSectionsDialog replaces it.
     */
    private EnumItem enumSections = new EnumItem();
    private TextView tv_school;
    private ImageView iv_women, iv_man;
    private TextView tv_women, tv_man;
    private TextView tv_next;
    private RelativeLayout ll_school;
    private RelativeLayout ll_section;
    private LinearLayout ll_man, ll_women;
    private EditText et_userName;
    private EditText et_input_qr_code;
    private UserBaseInfo UserBaseInfo;
    private ShapeLoadingDialog shapeLoadingDialog;
    private View ll_input_qr_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // TagName is assigned before super.onCreate so it is already in place when the base
        // onCreate runs.
        TagName = TAG;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onEndCreate(Bundle saveInstanceState) {
        // init must run after the layout is set because every findViewById in it depends on that
        // layout, and setData runs last because GetDics writes into views bound by init.
        setContentView(R.layout.activity_perfect_data);
        super.onEndCreate(saveInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        init();
        setData();

    }

    public void init() {
        tv_next = (TextView) findViewById(R.id.tv_next);
        tv_next.setOnClickListener(this);

        ll_school = (RelativeLayout) findViewById(R.id.ll_school);
        ll_school.setOnClickListener(this);
        ll_school = (RelativeLayout) findViewById(R.id.ll_school);
        ll_school.setOnClickListener(this);
        tv_school = (TextView) findViewById(R.id.tv_school);
        // tv_school ends up bound to tv_school_content, the view that shows the chosen school
        // name; the lookup on the line above is overwritten.
        tv_school = (TextView) findViewById(R.id.tv_school_content);

        ll_women = (LinearLayout) findViewById(R.id.ll_women);
        // Both gender rows start with tag 0 (unselected). GetSex and DoSex cast getTag() to int,
        // so these tags must stay Integer values.
        ll_women.setTag(0);
        ll_women.setOnClickListener(this);
        ll_man = (LinearLayout) findViewById(R.id.ll_man);
        ll_man.setTag(0);
        ll_man.setOnClickListener(this);

        iv_women = (ImageView) findViewById(R.id.iv_women);

        iv_man = (ImageView) findViewById(R.id.iv_man);

        tv_women = (TextView) findViewById(R.id.tv_women);
        tv_man = (TextView) findViewById(R.id.tv_man);

        ll_section = (RelativeLayout) findViewById(R.id.ll_section);
        ll_section.setOnClickListener(this);

        et_userName = (EditText) findViewById(R.id.et_userName);
        tv_section = (TextView) findViewById(R.id.tv_section_content);

        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中...");

        // The location service is started with the application instance rather than this activity.
        startService(new Intent(App.getInstance(), LocationService.class));

        et_input_qr_code = (EditText) findViewById(R.id.et_input_qr_code);
        ll_input_qr_code = findViewById(R.id.ll_input_qr_code);

        // When App.ISQNT() is true the row is hidden, but updataUserInfo still reads the EditText
        // and sends its text, which stays empty unless something was typed.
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
        int id = v.getId();
        if (id == R.id.tv_next) {//下一步
            if (IsInput()) updataUserInfo();
        } else if (id == R.id.ll_section) {//选择学习阶段
            showSectionsDialog();
        } else if (id == R.id.ll_women) {//女
            DoSex(ll_women);
        } else if (id == R.id.ll_man) {//男
            DoSex(ll_man);
        } else if (id == R.id.ll_school) {//选择学校
            // isMiddle is true only when the section name equals the literal below. The section id
            // is also passed, so the school list depends on the current section.
            if (enumSections != null) {
                Intent intent = new Intent(this, ChooseSchoolActivity.class);
                if ("初中".equals(enumSections.getName())) {
                    intent.putExtra("isMiddle", true);
                } else {
                    intent.putExtra("isMiddle", false);
                }
                intent.putExtra("sectionId", enumSections.getId());
                startActivityForResult(intent, 0);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 46 counts as a picked school, and the request code is not checked. Any
        // other result, including backing out, leaves enumSchool and the shown name unchanged.
        if (resultCode == 46) {
            enumSchool.setName(data.getStringExtra("school_name"));
            enumSchool.setId(data.getStringExtra("school_id"));
            tv_school.setText(enumSchool.getName());
        }
    }


    /**
     * Returns the gender constant for whichever row has tag 1, checking women first, or -1 when
     * neither is selected, which IsInput rejects.
     */
    public int GetSex() {
        if ((int) ll_women.getTag() == 1) {
            return DictUtils.Gender_Woman;
        } else if ((int) ll_man.getTag() == 1) {
            return DictUtils.Gender_Man;
        } else
            return -1;
    }

    /**
     * 点击选择性别
     */
    public void DoSex(LinearLayout linearLayout) {
        // Both tags are cleared first, so the tag checks below always pass and exactly one row
        // ends with tag 1. Tapping the selected row again keeps it selected instead of toggling it
        // off.
        ll_women.setTag(0);
        ll_man.setTag(0);
        //点击女
        if (linearLayout == ll_women) {
            if ((int) ll_women.getTag() == 0) {
                ll_women.setTag(1);
                iv_women.setImageResource(R.drawable.log_woman);
                iv_man.setImageResource(R.drawable.log_man_grey);
                tv_women.setTextColor(getResources().getColor(R.color.orange));
                tv_man.setTextColor(getResources().getColor(R.color.gray_words));

            }


        }
        //点击男
        if (linearLayout == ll_man) {
            if ((int) ll_man.getTag() == 0) {
                ll_man.setTag(1);
                iv_man.setImageResource(R.drawable.log_man);
                iv_women.setImageResource(R.drawable.log_woman_grey);
                tv_women.setTextColor(getResources().getColor(R.color.gray_words));
                tv_man.setTextColor(getResources().getColor(R.color.blue));

            }

        }
    }

    /**
     * onKeyDown posts this three seconds after the first back press. Once it has run, the next
     * back press shows the hint again instead of leaving.
     */
    Runnable clearBackPressRunnable = new Runnable() {
        @Override
        public void run() {
            isMoveTaskToBack = false;
        }
    };

    /**
     * Checks name, gender and section in that order and stops at the first missing one with its
     * toast. The name check rejects only an exactly empty string, so spaces pass, and no school is
     * required.
     */
    private Boolean IsInput() {
        if ("".equals(et_userName.getText().toString())) {
            ToastUtil.show(this, "请输入姓名");
            return false;
        }
        if (GetSex() == -1) {
            ToastUtil.show(this, "请选择性别");
            return false;
        }
        if ("".equals(tv_section.getText().toString())) {
            ToastUtil.show(this, "请选择学习阶段");
            return false;
        }
        return true;
    }

    EnumItem enumSchool = new EnumItem();

    List<EnumItem> IsSections = new ArrayList<>();

    private void showSectionsDialog() {
        SelectCommonSingleDialog dialog = new SelectCommonSingleDialog(this
                , IsSections, enumSections, new SelectCommonSingleDialog.Callback() {
            @Override
            public void onClickOK(EnumItem data) {
                // Picking the same section is ignored. A different one replaces enumSections and
                // clears the shown school, because the school list depends on the section.
                if (!enumSections.getId().equals(data.getId())) {
                    enumSections = data;
                    tv_section.setText(data.getName());
                    tv_school.setText("");
                }
            }
        }, true);
        dialog.show();
    }

    //录入用户信息
    public void updataUserInfo() {
        shapeLoadingDialog.show();
        final PassportTask loginTask = new PassportTask();
        // Empty school text means no school was picked or a section change cleared it, so the id
        // is blanked to keep a stale id in enumSchool from being sent.
        if (tv_school.getText().toString().equals("")) {
            enumSchool.setId("");
        }
        // Gender is sent as its decimal string, and the reply is handled on the UI thread because
        // the continuation touches views.
        loginTask.UpdateInfoStudent(App.getUserId_2(), et_userName.getText().toString(), GetSex() + "", enumSections.getId(), enumSchool.getId(), et_input_qr_code.getText().toString())
                .continueWith(new Continuation<UserInfoResult, Object>() {
                    @Override
                    public Object then(Task<UserInfoResult> task) throws Exception {
                        shapeLoadingDialog.dismiss();
                        // A null result only dismisses the dialog. Code 1 stores the returned info
                        // and fetches the full profile; any other code shows msg, and the +""
                        // turns a null msg into the text null.
                        if (task.getResult() != null) {
                            if (task.getResult().code == 1) {
                                UserUtils.setBaseInfo(task.getResult().getUserInfo());
                                GetUserInfo();
                            } else {
                                ToastUtil.show(PerfectDataForStudentActivity.this, task.getResult().msg + "");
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


    /**
     * Fetches the profile again. On code 1 it stores it and opens ClassActivity with type 5; any
     * other outcome gives no feedback, and this activity stays open underneath.
     */
    public void GetUserInfo() {
        final PassportTask loginTask = new PassportTask();
        loginTask.GetInfo().continueWith(new Continuation<UserInfoResult, Object>() {
            @Override
            public Object then(Task<UserInfoResult> task) throws Exception {
                if (task.getResult() != null) {
                    if (task.getResult().code == 1) {
                        UserUtils.setBaseInfo(task.getResult().getUserInfo());
                        Intent intent = new Intent(PerfectDataForStudentActivity.this, ClassActivity.class);
                        intent.putExtra("type", 5);
                        startActivity(intent);
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

    }

    /**
     * 获取枚举字段
     */
    public void GetDics() {
        // The loading dialog is dismissed in the second continuation, which runs on the UI thread.
        shapeLoadingDialog.show();
        final UserInfoTask userInfoTask = new UserInfoTask();
        userInfoTask.loadEnums().continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) throws Exception {
                // No executor is given, so Bolts runs this step on whichever thread finished
                // loadEnums. That keeps the database query off the UI thread whenever loadEnums
                // completes in the background.
                updataUIInfo();
                return null;
            }
        }).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) throws Exception {
                shapeLoadingDialog.dismiss();
                // The first stored section becomes the default, so this step assumes the query
                // returned at least one row. It runs even if loadEnums failed, since continueWith
                // ignores the outcome.
                enumSections = IsSections.get(0);
                tv_section.setText(enumSections.getName());
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

    }

    public void updataUIInfo() {

        // Replaces IsSections with a fresh list read from the local sections dictionary;
        // showSectionsDialog builds a new dialog from whatever list is current.
        IsSections = new DicsDao().query("sections");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;

        // Back needs two presses within three seconds. The first shows a hint and sets
        // isMoveTaskToBack; the second moves the whole task to the background without finishing
        // this page. Both paths return true, so the base handler never sees a back key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isMoveTaskToBack) {
                ToastUtil.show(PerfectDataForStudentActivity.this, "再按一次返回键回到桌面");
                isMoveTaskToBack = true;

                new Handler().postDelayed(clearBackPressRunnable, 3000);
            } else {
                new Handler().removeCallbacks(clearBackPressRunnable);
                isMoveTaskToBack = false;
                moveTaskToBack(true);
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }


}
