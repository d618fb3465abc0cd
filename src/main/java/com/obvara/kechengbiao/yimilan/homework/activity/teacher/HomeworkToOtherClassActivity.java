/*
 * Lets a teacher publish an existing homework to other classes. On creation it reads the current
 * class id and homework id from the launching intent, runs the teacher class-list task, then loads
 * the classes from the local database and lists them with the current class marked. Tapping next
 * joins the checked class ids into a comma-separated string, asks for confirmation, then sends the
 * arrangement request. On success it returns result code 83, with an optional bonus extra, and
 * closes. A chained continuation hides the loading dialog after the request, whatever its outcome.
 */
package com.obvara.kechengbiao.yimilan.homework.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.databases.TeacherClassDao;
import com.obvara.kechengbiao.yimilan.entity.ClassInfo;
import com.obvara.kechengbiao.yimilan.entity.ClassInfoListResult;
import com.obvara.kechengbiao.yimilan.entity.StringResult;
import com.obvara.kechengbiao.yimilan.homework.adapter.PublishClassAdapter;
import com.obvara.kechengbiao.yimilan.homework.task.teacher.HomeworkTask;
import com.obvara.kechengbiao.yimilan.start.task.ClassTask;
import com.obvara.kechengbiao.yimilan.widgets.AFinalDialog;

import java.util.List;

public class HomeworkToOtherClassActivity extends BaseActivity implements View.OnClickListener {
    ListView lv_content;
    PublishClassAdapter adapter;
    List<ClassInfo> lsdata;
    TextView tv_next;
    /**
     * Stays 0 when the intent carries no "currentClassId" extra, so no listed class gets the
     * current marker.
     */
    Long classId=0l;  //当前班级id
    Long homeworkId=0l;
    /**
     * Rebuilt from scratch on every tap of next, so earlier selections never leak into a new
     * request.
     */
    String classIds="";
    private static final String TAG = "布置给其他班页";
    @Override
    public void onBeforeCreate(Bundle bundle) {
        super.onBeforeCreate(bundle);
        TagName = TAG;
        setContentView(R.layout.activity_confirm_homework_other_class);
    }
    @Override
    public void onEndCreate(Bundle bundle) {
        super.onEndCreate(bundle);
        showPreImage();
        setTitle(getString(R.string.title_confirm_homework_other_class));
        // Must run before initClass, because initList relies on lv_content and classId being set.
        initControl();
        initClass();
    }

    private void initControl() {
        lv_content=(ListView)findViewById(R.id.lv_content);
        classId=getIntent().getLongExtra("currentClassId",0l);
        homeworkId=getIntent().getLongExtra("homeworkid",0l);
        tv_next=(TextView)findViewById(R.id.tv_next);
        tv_next.setOnClickListener(this);
    }

    private void initList() {
        for (ClassInfo item:lsdata) {
            // Both sides are Long objects, so equals compares their values rather than references.
            if(item.getId().equals(classId)){
                // Changes the name on the shared ClassInfo object itself, so the adapter shows the
                // suffixed name.
                item.setName(item.getName()+"(当前)");
            }
        }
        adapter=new PublishClassAdapter(this, lsdata);
        lv_content.setAdapter(adapter);
    }

    private void initClass() {
        ClassTask classTask=new ClassTask();
        // The task's own result is never read; once it finishes, the list is read back from
        // TeacherClassDao on the UI thread.
        classTask.GetListByTeacherId().continueWith(new Continuation<ClassInfoListResult, Object>() {
            @Override
            public Object then(Task<ClassInfoListResult> task) throws Exception {
                TeacherClassDao teacherClassDao=new TeacherClassDao();
                lsdata=teacherClassDao.getClassList();
                // With no classes the adapter stays null, and onClick then ignores taps on next.
                if(lsdata!=null&&lsdata.size()>0){
                initList();}
                return null;
            }
        },Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_next) {
            if (adapter != null) {
                List<ClassInfo> lsChecked = adapter.lsChecked;
                classIds = "";
                for (ClassInfo item : lsChecked) {
                    classIds += item.getId() + ",";
                }
                // Drops the trailing comma; for example, checked ids 12 and 15 build "12,15," and
                // become "12,15".
                if (classIds.length() > 0) {
                    classIds = classIds.substring(0, classIds.length() - 1);
                }
                if (classIds.length() <= 0) {
                    ToastUtil.show(this, "请选择您要发布作业的班级！");
                } else {
                    final AFinalDialog dialog1 = new AFinalDialog(this);
                    dialog1.SetOnNegativeButtonClickListener(new AFinalDialog.OnNegativeButtonListener() {
                        @Override
                        public void OnClickCancel() {
                            dialog1.dismiss();
                        }
                    });

                    dialog1.SetOnPositiveButtonClickListener(new AFinalDialog.OnPositiveButtonListener() {


                        @Override
                        public void onClickOK() {
                            loadingDialog.show();
                            HomeworkTask homewrokTask = new HomeworkTask();
                            // Sends the source class, the homework and the selected target ids
                            // together in one request.
                            homewrokTask.ArrangeHomeworkToOtherClass(classId,homeworkId,classIds).continueWith(new Continuation<StringResult, Object>() {
                                @Override
                                public Object then(Task<StringResult> task) throws Exception {
                                    if (task != null) {
                                        StringResult result = task.getResult();
                                        if (result != null) {
                                            // Only code 1 is handled; any other code, or a null
                                            // result, leaves the page open without a message.
                                            if (result.code == 1) {
                                                Intent intent = new Intent();
                                                String bonus = result.getData();
                                                // drop the fractional part; a zero bonus counts as none
                                                if(StringUtils.isNotBlank(bonus)){
                                                    // Examples: "5.0" becomes "5", and "0.00" becomes
                                                    // "0" and then empty; ".5" has its dot at index 0,
                                                    // so it is kept unchanged.
                                                    int index = bonus.lastIndexOf(".");
                                                    if(index>0) {
                                                        bonus = bonus.substring(0, index);
                                                    }
                                                    if(bonus.equals("0")){
                                                        bonus="";
                                                    }
                                                }
                                                // A usable bonus is handed back to the caller in the
                                                // intent; without one, the completion toast is shown
                                                // here instead.
                                                if(StringUtils.isNotBlank(bonus)&&!bonus.equals("0")){
                                                    intent.putExtra("bonus", bonus);
                                                }else{
                                                    ToastUtil.show(HomeworkToOtherClassActivity.this,"作业布置完成！");
                                                }
                                                // The caller must look for result code 83 to know
                                                // the homework was published, and read "bonus" from
                                                // the intent.
                                                setResult(83, intent);
                                                finish();
                                            }
                                        }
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
                    dialog1.SetCancel("知道了");
                    dialog1.SetContent("确认发布作业？");
                    dialog1.Show(dialog1);


                }
            }
        }
    }
}
