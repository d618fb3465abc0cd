/*
 * Shows the screen where a teacher picks a source for manually assembled homework questions:
 * textbook, knowledge point, test paper list and, outside collection mode, photo, favorites and a
 * preview of the chosen questions. Flags from the launching intent's extras decide which rows
 * appear, and most are passed on to whichever screen is launched. In normal mode the preview label
 * counts the questions held by ArtificialQuestionDao and is refreshed whenever a launched screen
 * returns RESULT_OK. When no book id is stored for the login's section subject, the teacher's
 * subject is fetched from the server and its book details are saved through BookUtils.
 */
package com.obvara.kechengbiao.yimilan.homework.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.common.BookUtils;
import com.obvara.kechengbiao.yimilan.common.KnowledgeUtils;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.databases.ArtificialQuestionDao;
import com.obvara.kechengbiao.yimilan.entity.ArtificialQuestion;
import com.obvara.kechengbiao.yimilan.entity.TeacherSubject;
import com.obvara.kechengbiao.yimilan.entity.TeacherSubjectResult;
import com.obvara.kechengbiao.yimilan.handhomework.activity.TestPaperListActivity;
import com.obvara.kechengbiao.yimilan.homework.task.teacher.HomeworkTask;

import java.util.List;

public class TeacherHomeworkByArtificialActivity extends BaseActivity implements View.OnClickListener {
    /**
     * When true, the photo, favorites and preview rows are hidden, and the local question list is
     * neither loaded nor refreshed; the flag is also forwarded to most launched screens.
     */
    private boolean isCollection;
    /**
     * Only forwarded to the favorites screen; this screen's own behaviour does not depend on it.
     */
    private boolean isOutQuestion;
    private String TAG = "手动-选择出题方式页";

    @Override
    public void onBeforeCreate(Bundle arg0) {

        TagName = TAG;

        super.onBeforeCreate(arg0);
        // Keys every BookUtils read and write here, so it must be set before initControl runs in
        // onEndCreate.
        sectionSubject = UserUtils.getLoginInfo().getSectionSubject();

        setContentView(R.layout.activity_teacher_homework_artificial_type);
    }

    @Override
    public void onEndCreate(Bundle arg0) {
        super.onEndCreate(arg0);

        // The launching intent must carry an extras bundle; each flag defaults to false when its
        // key is absent.
        Bundle bundle = this.getIntent().getExtras();
        isCollection = bundle.getBoolean("isCollection", false);
        isOutQuestion = bundle.getBoolean("isOutQuestion", false);
        initControl();


    }

    private void initControl() {
        setTitle(getString(R.string.title_choose_question_source));
        showPreImage();

        ll_add_home_work_style1 = (RelativeLayout) findViewById(R.id.ll_add_home_work_style1);
        ll_add_home_work_style2 = (RelativeLayout) findViewById(R.id.ll_add_home_work_style2);

        ll_add_home_work_style3 = (RelativeLayout) findViewById(R.id.ll_add_home_work_style3);
        ll_add_home_work_style4 = (RelativeLayout) findViewById(R.id.ll_add_home_work_style4);
        ll_add_home_work_style5 = (RelativeLayout) findViewById(R.id.ll_add_home_work_style5);
        tv_box = (TextView) findViewById(R.id.tv_box);


        ll_add_home_work_style3.setOnClickListener(this);
        ll_add_home_work_style4.setOnClickListener(this);
        ll_add_home_work_style5.setOnClickListener(this);
        // Collection mode hides these rows and their divider lines and never attaches their click
        // handlers.
        if (isCollection) {
            ll_add_home_work_style1.setVisibility(View.GONE);
            this.findViewById(R.id.line_1).setVisibility(View.GONE);
            ll_add_home_work_style2.setVisibility(View.GONE);
            this.findViewById(R.id.line_2).setVisibility(View.GONE);
            tv_box.setVisibility(View.GONE);
        } else {
            ll_add_home_work_style1.setOnClickListener(this);
            ll_add_home_work_style2.setOnClickListener(this);
            tv_box.setOnClickListener(this);

            if (!isCollection)
                loadDbData();
            // An empty stored book id triggers a server lookup; once saveBook stores it, later
            // visits skip the request.
            if (BookUtils.getBookId(sectionSubject).equals("")) {
                getTeacherSubject();
            }
        }

    }

    RelativeLayout ll_add_home_work_style1, ll_add_home_work_style2, ll_add_home_work_style3, ll_add_home_work_style4, ll_add_home_work_style5;
    TextView tv_box;
    String sectionSubject = "";

    @Override
    public void onClick(View v) {

        // With a stored book name the textbook question screen opens directly. Otherwise the
        // material picker opens first, and it is started without expecting a result, so returning
        // from it does not refresh the preview count.
        if (v.getId() == R.id.ll_add_home_work_style3) {//选择教材

            if (StringUtils.isNotBlank(BookUtils.getBookName(sectionSubject))) {
                Intent intent = new Intent(this, TeacherAddHomeworkByBookActivity.class);
                intent.putExtra("isCollection", isCollection);
                startActivityForResult(intent, 76);
            } else {
                Intent intent = new Intent(this, SelectTeachingMaterialsActivity.class);
                intent.putExtra("from", 76);
                intent.putExtra("isCollection", isCollection);
                startActivity(intent);
            }

        } else if (v.getId() == R.id.ll_add_home_work_style2) {//我的收藏
            Intent intent = new Intent(this, TeacherAddHomeworkByCollectActivity.class);
            intent.putExtra("isOutQuestion", isOutQuestion);
            startActivity(intent);
        } else if (v.getId() == R.id.ll_add_home_work_style1) {
            Intent intent = new Intent(this, TeacherAddHomeworkByPhoto.class);
            intent.putExtra("isCollection", isCollection);
            startActivityForResult(intent, 76);
        } else if (v.getId() == R.id.tv_box) {//预览作业
            Intent intent = new Intent(this, PreviewHomeworkActivity.class);
            intent.putExtra("from", 76);
            startActivityForResult(intent, 76);
        } else if (v.getId() == R.id.ll_add_home_work_style4) {
            if (StringUtils.isNotBlank(KnowledgeUtils.getKEY_AreaName())) {
                Intent intent = new Intent(this, TeacherAddHomeworkByKnowledgeActivity.class);
                intent.putExtra("isCollection", isCollection);
                startActivityForResult(intent, 76);
            } else {
                Intent intent = new Intent(this, SelectAreaActivity.class);
                intent.putExtra("isCollection", isCollection);
                intent.putExtra("from", 76);
                startActivityForResult(intent, 76);
            }

        } else if (v.getId() == R.id.ll_add_home_work_style5) {
            Intent intent = new Intent(this, TestPaperListActivity.class);
            intent.putExtra("isCollection", isCollection);
            startActivityForResult(intent, 76);
        }
    }

    /**
     * Reads the locally stored questions. For example, three stored questions show the label with
     * a count of 3, while a null or empty list hides the label.
     */
    private void loadDbData() {
        ArtificialQuestionDao artificialQuestionDao = new ArtificialQuestionDao();
        List<ArtificialQuestion> ls = artificialQuestionDao.getList();
        if (ls != null && ls.size() > 0) {
            tv_box.setVisibility(View.VISIBLE);
            tv_box.setText("点击预览作业（已选" + ls.size() + "题）");
        } else {
            tv_box.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is ignored: any launched screen that returns RESULT_OK refreshes the
        // count. Collection mode skips this because the label is hidden there.
        if (resultCode == RESULT_OK && !isCollection) {
            loadDbData();
        }
    }

    private void getTeacherSubject() {
        HomeworkTask homeworkTask = new HomeworkTask();
        // The continuation runs on the UI thread, so the toast and the BookUtils writes happen on
        // the main thread.
        homeworkTask.getTeacherSubject(UserUtils.getLoginInfo().getSectionSubject()).continueWith(new Continuation<TeacherSubjectResult, Object>() {
            @Override
            public Object then(Task<TeacherSubjectResult> task) throws Exception {
                // Only a result with non-null data is handled: code 1 saves the book, and any
                // other code shows the server message. Null data does nothing, whatever the code.
                if (task.getResult().data != null) {
                    if (task.getResult().code == 1) {
                        TeacherSubject teacherSubject = task.getResult().data;
                        saveBook(teacherSubject);
                    } else {
                        ToastUtil.show(TeacherHomeworkByArtificialActivity.this, task.getResult().msg);
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }


    /**
     * Stores the id, name, version id and version name under the current section subject, so the
     * empty-id check no longer triggers a fetch and the textbook row can open the question screen
     * directly.
     */
    private void saveBook(TeacherSubject teacherSubject) {
        BookUtils.setBookId(teacherSubject.getBookId(), sectionSubject);
        BookUtils.setBookName(teacherSubject.getBookName(), sectionSubject);
        BookUtils.setKeyBookVersionid(teacherSubject.getBookVersionId(), sectionSubject);
        BookUtils.setKeyBookVersionname(teacherSubject.getBookVersionName(), sectionSubject);
    }
}
