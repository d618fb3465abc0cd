/*
 * Lets a teacher confirm and publish a homework: it shows a name field prefilled from the intent,
 * a deadline defaulting to one day after now, an optional scheduled publish time and a checkable
 * list of the teacher's classes. The class list is loaded by initClass after a ClassTask request
 * completes, read from TeacherClassDao, and reloaded whenever a NewClassEvent arrives, so
 * onEndCreate registers with EventBus and onDestroy unregisters. Tapping next runs addHomework,
 * which validates the times and the class selection, asks for confirmation, then sends everything
 * through HomeworkTask and on success opens MainActivity on the homework tab.
 */
package com.obvara.kechengbiao.yimilan.homework.activity.teacher;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.common.DateUtils;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.databases.ArtificialQuestionDao;
import com.obvara.kechengbiao.yimilan.databases.TeacherClassDao;
import com.obvara.kechengbiao.yimilan.desktop.MainActivity;
import com.obvara.kechengbiao.yimilan.entity.ClassInfo;
import com.obvara.kechengbiao.yimilan.entity.ClassInfoListResult;
import com.obvara.kechengbiao.yimilan.entity.StringResult;
import com.obvara.kechengbiao.yimilan.homework.adapter.PublishClassAdapter;
import com.obvara.kechengbiao.yimilan.homework.event.NewClassEvent;
import com.obvara.kechengbiao.yimilan.homework.task.teacher.HomeworkTask;
import com.obvara.kechengbiao.yimilan.start.activity.teacher.CreateClassActivity;
import com.obvara.kechengbiao.yimilan.start.task.ClassTask;
import com.obvara.kechengbiao.yimilan.widgets.AFinalDialog;
import com.obvara.kechengbiao.yimilan.widgets.DateTimePickerDialog1;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 确认发布作业
 */
public class ConfirmHomeworkActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "作业详情页";

    TextView tv_next;

    RelativeLayout rl_deadline;

    TextView tv_deadline;

    RelativeLayout rl_publish_time;

    TextView tv_publish_time;

    EditText et_homeworkname;

    ListView lv_content;

    View ll_new_class;

    TextView btn_new_class;

    /**
     * Shared by every instance and reassigned on each getStringDate call; the callback in
     * showDialog2 parses with its own local formatter instead.
     */
    public static SimpleDateFormat formatter;
    /**
     * Created lazily on the first tap and reused afterwards, so later taps reopen the same picker;
     * dialog1 edits the deadline and dialog2 the publish time.
     */
    DateTimePickerDialog1 dialog1;
    DateTimePickerDialog1 dialog2;

    /**
     * Backing list for the class ListView; initClass clears and refills it in place, and when it
     * has classes it ends with one blank ClassInfo from the no-argument constructor.
     */
    List<ClassInfo> lsdata = new ArrayList<ClassInfo>();
    PublishClassAdapter adapter;
    /**
     * Cleared at the start of every addHomework; it stays empty for an immediate publish,
     * otherwise it holds the publish time text plus ":00", so "… 10:30" becomes "… 10:30:00".
     */
    String strPublishTime = "";
    /**
     * Comma-joined ids of the checked classes, rebuilt on each submit; ids 3 and 7 give "3,7".
     */
    String classIds = "";
    String questionMaps = "";

    @Override
    public void onBeforeCreate(Bundle savedInstanceState) {
        super.onBeforeCreate(savedInstanceState);
        TagName = TAG;
        setContentView(R.layout.activity_confirm_homework);
    }

    @Override
    public void onEndCreate(Bundle savedInstanceState) {
        super.onEndCreate(savedInstanceState);
        initControl();
        // -1 is the initial select id, and initList only pre-checks a class whose id equals it;
        // registration follows the first load, and later loads come from NewClassEvent.
        initClass(-1);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread by its method-name convention; it reloads the class
     * list and pre-checks the class whose id the event carries.
     */
    public void onEventMainThread(NewClassEvent event) {
        initClass(event.getSelectId());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_next) {
            addHomework();
        } else if (v.getId() == R.id.rl_deadline) {
            showDialog1();
        } else if (v.getId() == R.id.rl_publish_time) {
            showDialog2();
        } else if (v.getId() == R.id.btn_new_class) {
            Intent intent = new Intent(this, CreateClassActivity.class);
            intent.putExtra("from", 52);
            startActivity(intent);
        }
    }

    /**
     * 初始化控件
     */
    private void initControl() {
        // 头部标题
        setTitle(getString(R.string.title_confirm_homework));
        showPreImage();
        tv_next = (TextView) findViewById(R.id.tv_next);
        tv_next.setOnClickListener(this);
        // 作业截至日期
        tv_deadline = (TextView) findViewById(R.id.tv_deadline);
        et_homeworkname = (EditText) findViewById(R.id.et_homeworkname);
        // Prefills the name from the "homeworkname" extra; the caret move below runs only when
        // that extra is not blank.
        et_homeworkname.setText(getIntent().getStringExtra("homeworkname"));
        if (StringUtils.isNotBlank(getIntent().getStringExtra("homeworkname"))) {
            //文本内容
            CharSequence text = et_homeworkname.getText();
            //如果是Spannable接口的子类，将光标移至文字末尾
            if (text instanceof Spannable) {
                Spannable spanText = (Spannable) text;
                Selection.setSelection(spanText, text.length());
            }
        }
        try {
            // The default deadline is exactly one day after the current time, minute-precise, so
            // now at 10:30 shows the next day at 10:30; if DateUtils throws, the field keeps its
            // layout text.
            Date date = DateUtils.getAddDays(DateUtils.getCurrentDate(), 1);
            tv_deadline.setText(DateUtils.Date2String(date, "yyyy-MM-dd HH:mm"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        rl_deadline = (RelativeLayout) findViewById(R.id.rl_deadline);
        rl_deadline.setOnClickListener(this);

        // 立即发布
        rl_publish_time = (RelativeLayout) findViewById(R.id.rl_publish_time);
        rl_publish_time.setOnClickListener(this);
        tv_publish_time = (TextView) findViewById(R.id.tv_publish_time);

        lv_content = (ListView) findViewById(R.id.lv_content);

        ll_new_class = findViewById(R.id.ll_new_class);
        btn_new_class = (TextView) findViewById(R.id.btn_new_class);
        btn_new_class.setOnClickListener(this);
    }

    /**
     * 初始化班级
     */
    private void initClass(final long selectId) {
        ClassTask task = new ClassTask();
        // continueWith runs the continuation on the UI thread whether the request succeeded or
        // failed; the task's result is never read, and the list comes from
        // TeacherClassDao.getClassList.
        task.GetListByTeacherId().continueWith(new Continuation<ClassInfoListResult, Object>() {
            @Override
            public Object then(Task<ClassInfoListResult> task) throws Exception {
                TeacherClassDao dao = new TeacherClassDao();
                // Cleared before refilling so repeated loads, such as after a NewClassEvent, don't
                // duplicate classes.
                lsdata.clear();
                List<ClassInfo> list = dao.getClassList();
                if (list != null) {
                    lsdata.addAll(list);
                }

                if (lsdata != null && lsdata.size() > 0) {
                    ll_new_class.setVisibility(View.GONE);
                    lv_content.setVisibility(View.VISIBLE);

                    // The blank entry is appended after the real classes, so with two classes
                    // lsdata holds three items; initList skips any entry whose id is null when
                    // pre-checking.
                    lsdata.add(new ClassInfo());
                    initList(selectId);
                } else {
                    // With no classes the create-class prompt replaces the list and no adapter is
                    // built, which addHomework later reports as having no class.
                    ll_new_class.setVisibility(View.VISIBLE);
                    lv_content.setVisibility(View.GONE);
                    return null;
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 初始化班级列表
     */
    private void initList(long selectId) {
        // The first load builds the adapter and pre-checks matches before attaching it; later
        // loads only add the match to lsChecked, so earlier checks are kept, then notify the list
        // to redraw.
        if (adapter == null) {
            adapter = new PublishClassAdapter(this, lsdata);
            for (int i = 0; i < lsdata.size(); i++) {
                // getId() is unboxed for the == compare, hence the null guard first.
                if (lsdata.get(i).getId() != null && lsdata.get(i).getId() == selectId)
                    adapter.lsChecked.add(lsdata.get(i));
            }
            lv_content.setAdapter(adapter);
        } else {
            for (int i = 0; i < lsdata.size(); i++) {
                if (lsdata.get(i).getId() != null && lsdata.get(i).getId() == selectId)
                    adapter.lsChecked.add(lsdata.get(i));
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 显示日期
     */
    public void showDialog1() {
        if (dialog1 == null) {
            // The picker starts at the current time, not at the value already shown in the field.
            dialog1 = new DateTimePickerDialog1(this, DateUtils.getCurrentDate());
            dialog1.setOnDateTimeSetListener(new DateTimePickerDialog1.OnDateTimeSetListener() {
                public void OnDateTimeSet(AlertDialog dialog, long date, double hours) {
                    String dateString = getStringDate(date);
                    tv_deadline.setText(dateString);
                }
            });
        }
        dialog1.show();
    }

    public void showDialog2() {
        if (dialog2 == null) {
            dialog2 = new DateTimePickerDialog1(this, DateUtils.getCurrentDate());
            dialog2.setOnDateTimeSetListener(new DateTimePickerDialog1.OnDateTimeSetListener() {
                public void OnDateTimeSet(AlertDialog dialog, long date, double hours) {
                    // Choosing a publish time also resets the deadline to one day later,
                    // overwriting any deadline chosen before; a publish time of 10:30 moves the
                    // deadline to 10:30 the next day.
                    String dateString = getStringDate(date);
                    tv_publish_time.setText(dateString);

                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    // Fallback if parsing fails: getAddDays is then skipped and the deadline is
                    // set to the current time.
                    Date tempDate = new Date();
                    try {
                        tempDate = formatter.parse(dateString);
                        tempDate = DateUtils.getAddDays(tempDate, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    tv_deadline.setText(DateUtils.Date2String(tempDate, "yyyy-MM-dd HH:mm"));
                }
            });
        }
        dialog2.show();
    }

    /**
     * SimpleDateFormat.format accepts a Number as epoch milliseconds, so the boxed Long is
     * formatted directly.
     */
    public static String getStringDate(Long date) {
        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return formatter.format(date);
    }

    /**
     * 提交作业
     */
    private void addHomework() {
        strPublishTime = "";
        // A publish field reading "立即发布" or empty means publish now; any other text is read as a
        // scheduled time.
        if (!tv_publish_time.getText().toString().equals("立即发布") && !tv_publish_time.getText().toString().equals("")) {
            Date tempDate = DateUtils.ConvertStrToDate(tv_publish_time.getText().toString() + ":00", "yyyy-MM-dd HH:mm:ss");
            // A scheduled time already in the past falls back to immediate publish and skips the
            // deadline comparison.
            if (tempDate.before(DateUtils.getCurrentDate())) {
                strPublishTime = "";
            } else {
                Date tempDates = DateUtils.ConvertStrToDate(tv_deadline.getText().toString() + ":00", "yyyy-MM-dd HH:mm:ss");
                Date tempPublishTime = DateUtils.ConvertStrToDate(tv_publish_time.getText().toString() + ":00", "yyyy-MM-dd HH:mm:ss");
                // Only a deadline strictly earlier than the publish time is rejected; equal times
                // pass.
                if (tempDates.before(tempPublishTime)) {
                    ToastUtil.show(ConfirmHomeworkActivity.this, "发布时间必须在作业截至日期之前！");
                    return;
                } else {
                    strPublishTime = tv_publish_time.getText().toString() + ":00";
                }
            }
        } else {
            strPublishTime = "";
            Date tempDates = DateUtils.ConvertStrToDate(tv_deadline.getText().toString() + ":00", "yyyy-MM-dd HH:mm:ss");
            // For an immediate publish the deadline must not be earlier than now.
            if (tempDates.before(DateUtils.getCurrentDate())) {
                ToastUtil.show(ConfirmHomeworkActivity.this, "作业截至日期必须在当前时间之后！");
                return;
            }
        }

        // A null adapter means initClass never found a class, so there is nothing to select.
        if (adapter == null) {
            Toast.makeText(ConfirmHomeworkActivity.this, "您还没有班级，快去创建班级吧", Toast.LENGTH_SHORT).show();
            return;
        }

        List<ClassInfo> lsChecked = adapter.lsChecked;
        classIds = "";
        for (ClassInfo item : lsChecked) {
            classIds += item.getId() + ",";
        }
        // Drops the trailing comma; an empty selection stays empty and is rejected below.
        if (classIds.length() > 0) {
            classIds = classIds.substring(0, classIds.length() - 1);
        }
        questionMaps = getIntent().getStringExtra("questionMaps");

        // Checks run in order: times first, then class selection, then question data; the first
        // failure shows a toast and returns before any request is sent.
        if (classIds.length() <= 0) {
            ToastUtil.show(ConfirmHomeworkActivity.this, "请选择您要发布作业的班级！");
            return;
        }

        if (questionMaps.length() <= 0) {
            ToastUtil.show(ConfirmHomeworkActivity.this, "没有题目信息，无法发布作业！");
            return;
        }

        // Nothing is sent until the teacher confirms; cancel only dismisses the dialog.
        final AFinalDialog dialog1 = new AFinalDialog(ConfirmHomeworkActivity.this);
        dialog1.SetOnNegativeButtonClickListener(new AFinalDialog.OnNegativeButtonListener() {
            @Override
            public void OnClickCancel() {
                dialog1.dismiss();
            }
        });
        dialog1.SetOnPositiveButtonClickListener(new AFinalDialog.OnPositiveButtonListener() {
            @Override
            public void onClickOK() {
                Log.e(ConfirmHomeworkActivity.this.getClass().getSimpleName(), "发布作业");
                loadingDialog.show();

                HomeworkTask task = new HomeworkTask();
                // The deadline gets ":00" appended to match the seconds-precision format of
                // strPublishTime, which is sent empty for an immediate publish.
                task.addHomework(et_homeworkname.getText().toString(), tv_deadline.getText().toString() + ":00", strPublishTime, classIds, questionMaps, UserUtils.getLoginInfo().getSectionSubject())
                        .continueWith(new Continuation<StringResult, Object>() {
                            @Override
                            public Object then(Task<StringResult> task) throws Exception {
                                if (task != null) {
                                    StringResult result = task.getResult();
                                    // Code 1 marks success: the questions stored in
                                    // ArtificialQuestionDao are cleared and MainActivity opens on
                                    // the homework tab with the bonus dialog flag set.
                                    if (result != null && result.code == 1) {
                                        ArtificialQuestionDao dao = new ArtificialQuestionDao();
                                        dao.clear();

                                        Intent in = new Intent(ConfirmHomeworkActivity.this,MainActivity.class);
                                        in.putExtra("tabId",R.id.rl_homework);
                                        in.putExtra("showBonusDialog",true);
                                        // The bonus text is cut at its last dot when that dot is
                                        // not the first character, and "0" is dropped: "12.50"
                                        // becomes "12" and is passed on, while "0.00" becomes ""
                                        // and no bonus extra is added.
                                        String bonus=result.getData();
                                        if (StringUtils.isNotBlank(bonus)) {
                                            int last=bonus.lastIndexOf(".");
                                            if (last > 0) {
                                                bonus = bonus.substring(0,last);
                                            }
                                            if (bonus.equals("0")) {
                                                bonus = "";
                                            }

                                        }
                                        if (StringUtils.isNotBlank(bonus) && !bonus.equals("0")) {
                                            in.putExtra("bonus",bonus);
                                        }
                                        startActivity(in);
                                        return null;
                                    }
                                }
                                //失败
                                // A null result has had its toast from the HTTP error handler.
                                if (task != null && task.getResult() != null) {
                                    ToastUtil.show(ConfirmHomeworkActivity.this, task.getResult().msg);
                                }
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation<Object, Object>() {
                    @Override
                    public Object then(Task<Object> task) throws Exception {
                        loadingDialog.dismiss();
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
        });
        dialog1.SetTitle("提示");
        dialog1.SetCancel("取消");
        dialog1.SetContent("确认发布作业？");
        dialog1.Show(dialog1);
    }
}
