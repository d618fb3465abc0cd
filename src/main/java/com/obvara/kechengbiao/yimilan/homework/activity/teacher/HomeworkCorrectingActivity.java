/*
 * Lets a teacher grade one homework question for every student in a class. Grading rows are synced
 * from the server into the local database, the students for the current question are shown in a
 * Gallery, and the selected student's answer images are shown on a CorrectingPaper the teacher can
 * draw on. Picking a student fills the answer lists in setAnswer, and the numbered buttons in
 * ll_answer switch between answer images. Each verdict first saves the drawing (savePicture),
 * uploads it if it changed, submits the verdict (realSubmit) and then reloads through initData.
 * The title-bar arrows move to another question number through initFromDB, and the shared fields
 * currentHomewrokCorrecting, lsCurrentAnswer, ianswerIndex and hasModifiedAttachment carry state
 * between these steps.
 */
package com.obvara.kechengbiao.yimilan.homework.activity.teacher;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.common.AnimationUtils;
import com.obvara.kechengbiao.yimilan.common.AttachmentUtils;
import com.obvara.kechengbiao.yimilan.common.DensityUtil;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;
import com.obvara.kechengbiao.yimilan.common.SDCardUtils;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.common.TimeStampUtil;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.databases.HomewrokCorrectingDao;
import com.obvara.kechengbiao.yimilan.databases.QuestionDao;
import com.obvara.kechengbiao.yimilan.databases.TeacherHomeworkDao;
import com.obvara.kechengbiao.yimilan.entity.Attachment;
import com.obvara.kechengbiao.yimilan.entity.AttachmentListResult;
import com.obvara.kechengbiao.yimilan.entity.HomeworkQuestionStatistics;
import com.obvara.kechengbiao.yimilan.entity.HomewrokCorrecting;
import com.obvara.kechengbiao.yimilan.entity.HomewrokCorrectingListResult;
import com.obvara.kechengbiao.yimilan.entity.Question;
import com.obvara.kechengbiao.yimilan.entity.TeacherHomeWork;
import com.obvara.kechengbiao.yimilan.homework.activity.QuestionInfoActivity;
import com.obvara.kechengbiao.yimilan.homework.adapter.HomeworkCorrectingAdapter;
import com.obvara.kechengbiao.yimilan.homework.task.teacher.HomeworkTask;
import com.obvara.kechengbiao.yimilan.message.activity.ChatActivity;
import com.obvara.kechengbiao.yimilan.qnt.activity.Callback;
import com.obvara.kechengbiao.yimilan.widgets.correctingpaper.CorrectingPaper;

import java.util.ArrayList;
import java.util.List;

/**
 * 批改作业页
 */
public class HomeworkCorrectingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Assigned to TagName in onBeforeCreate.
     */
    private static final String TAG = "批改作业页";
    ImageView iv_title_bar_left;
    ImageView iv_title_bar_next;
    ImageView iv_title_bar_pre;

    // 是否判对
    ImageView iv_questionResult_Right;
    /**
     * Set to "解答题<n>-批改" by initFromDB each time a question number is loaded.
     */
    TextView tv_part_title_name; // 部分标题名称

    ImageView iv_questionResult_Error;
    ImageView iv_questionResult_HALF;
    TextView tv_question_score;
    HomeworkQuestionStatistics homeworkQuestionStatistics;

    TeacherHomeWork teacherHomeWork;
    /**
     * Starts as the number from the intent's statistics object and is replaced only after
     * initFromDB finds rows for a new number, so a failed move keeps the old number.
     */
    int questionNo = 1; // 当前题目序号

    Gallery gl_data;
    HomeworkCorrectingAdapter adapter1;

    /**
     * The students' grading rows for questionNo, in the order the DAO returns them. Gallery
     * positions index into this list, and initFromDB replaces its contents in place.
     */
    List<HomewrokCorrecting> homeworkCorrectingList = new ArrayList<HomewrokCorrecting>();
    /**
     * The row being graded. Every submit, praise, chat and answer lookup reads it, so it must be
     * set before any of those buttons is used.
     */
    HomewrokCorrecting currentHomewrokCorrecting;
    ImageView iv_good;
    ImageView iv_questionResult_Clear;
    TextView view_answer;// 查看解析按钮
    ImageView iv_talk;

    /**
     * Remembered before a reload. initFromDB restores the gallery selection only when this is
     * non-null and non-zero.
     */
    Long currentStudentId;
    /**
     * Gallery position to select after the list is rebuilt. It is positional, so it picks the same
     * slot, not necessarily the same student.
     */
    int currentStudentNo;

    CorrectingPaper mCorrectingPaper;

    LinearLayout ll_answer;// 显示答案编号的容器

    /**
     * The images shown for the current student, one per numbered button. Entries are swapped for
     * corrected copies by savePicture and back to originals by resetImage.
     */
    List<Attachment> lsCurrentAnswer = new ArrayList<Attachment>(); // 当前显示的图片列表
    /**
     * Every non-deleted image attachment of the current student, with '-' in names turned into
     * '_'. realSubmit and resetImage look up related versions here by the name part before the
     * first '_'.
     */
    List<Attachment> lsAllAnswer = new ArrayList<Attachment>(); // 当前问题的所有图片列表

    /**
     * True once a drawing has been saved for the current student. This makes realApprovalHomework
     * upload lsCurrentAnswer before submitting, and switching students clears it.
     */
    boolean hasModifiedAttachment = false;

    /**
     * Gallery position the user tapped while another item was selected. It stays -1 when no tap is
     * pending.
     */
    int clickPosition = -1; // 点击的学生位置

    /**
     * Set after a successful submit so that leaving the page returns result code 53 to the caller.
     */
    boolean needRefreshParent = false; // 是否需要刷新上一页
    ImageView load_fail;

    /**
     * Index into lsCurrentAnswer of the image on the paper. savePicture replaces this slot and
     * resetImage restores it.
     */
    int ianswerIndex = 0;

    /**
     * Resolves the two label colours before the layout is set, because the score-label code
     * switches between them.
     */
    @Override
    public void onBeforeCreate(Bundle arg0) {
        super.onBeforeCreate(arg0);
        TagName = TAG;
        Resources r = getResources();
        colorBlue = r.getColor(R.color.blue2);
        colorWhite = r.getColor(R.color.white);
        setContentView(R.layout.activity_homework_correcting);
    }

    private View mMask;

    @Override
    public void onEndCreate(Bundle arg0) {
        super.onEndCreate(arg0);
        // Without a user id nothing can be loaded, so the page closes at once and neither
        // initControl nor initData runs.
        if (android.text.TextUtils.isEmpty(App.getUserId_2())) {
            ToastUtil.show(this, R.string.people_lost);
            finish();
        } else {
            // initControl must come first: it reads homeworkQuestionStatistics from the intent,
            // and initData needs it.
            initControl();
            initData();
        }
    }

    /**
     * Finds and wires every view and reads the question from the intent. The loading dialog shown
     * here is dismissed only at the end of the initData chain.
     */
    private void initControl() {
        loadingDialog.show();
        iv_title_bar_pre = (ImageView) findViewById(R.id.iv_title_bar_pre);
        iv_title_bar_next = (ImageView) findViewById(R.id.iv_title_bar_next);
        iv_title_bar_left = (ImageView) findViewById(R.id.iv_title_bar_left);
        iv_questionResult_Right = (ImageView) findViewById(R.id.iv_questionResult_Right);
        iv_questionResult_HALF = (ImageView) findViewById(R.id.iv_questionResult_HALF);
        tv_question_score = (TextView) findViewById(R.id.tv_question_score);
        iv_questionResult_Error = (ImageView) findViewById(R.id.iv_questionResult_Error);
        iv_questionResult_Clear = (ImageView) findViewById(R.id.iv_questionResult_Clear);
        tv_part_title_name = (TextView) findViewById(R.id.tv_part_title_name);
        vScore0 = findViewById(R.id.tv_score_0);
        vScore0.setVisibility(View.GONE);
        vScore30 = findViewById(R.id.tv_score_30);
        vScore30.setVisibility(View.GONE);

        vScore50 = findViewById(R.id.tv_score_50);
        vScore50.setVisibility(View.GONE);

        vScore80 = findViewById(R.id.tv_score_80);
        vScore80.setVisibility(View.GONE);
        vScore100 = findViewById(R.id.tv_score_100);
        vScore100.setVisibility(View.GONE);

        vScore0.setOnClickListener(this);
        vScore30.setOnClickListener(this);
        vScore50.setOnClickListener(this);
        vScore80.setOnClickListener(this);
        vScore100.setOnClickListener(this);

        // Required extra; a missing value makes the next line throw.
        homeworkQuestionStatistics = (HomeworkQuestionStatistics) this.getIntent()
                .getSerializableExtra("homeworkQuestionStatistics");
        questionNo = homeworkQuestionStatistics.getNo();

        gl_data = (Gallery) findViewById(R.id.gl_data);
        // Selection callbacks are held back while a fling runs, so setAnswer runs once for the
        // item the gallery stops on.
        gl_data.setCallbackDuringFling(false);
        gl_data.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // When a tap is pending, selection events for other positions are ignored until
                // the tapped position is selected. Example: with item 2 selected and item 5
                // tapped, only the event for 5 loads the answers, and clickPosition then returns
                // to -1.
                if (clickPosition == -1 || clickPosition == position) {
                    currentHomewrokCorrecting = homeworkCorrectingList.get(position);
                    adapter1.setSelectItem(position);
                    setAnswer();
                    clickPosition = -1;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });
        gl_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the already-selected item records nothing, so its selection handling is
                // unchanged.
                if (position != gl_data.getSelectedItemPosition()) {
                    clickPosition = position;
                }
            }
        });

        iv_talk = (ImageView) findViewById(R.id.iv_talk);
        iv_talk.setOnClickListener(this);
        iv_good = (ImageView) findViewById(R.id.iv_good);
        iv_good.setOnClickListener(this);
        iv_title_bar_pre.setOnClickListener(this);
        iv_title_bar_next.setOnClickListener(this);
        iv_title_bar_left.setOnClickListener(this);
        iv_questionResult_Right.setOnClickListener(this);
        tv_question_score.setOnClickListener(this);
        iv_questionResult_HALF.setOnClickListener(this);
        iv_questionResult_Error.setOnClickListener(this);
        iv_questionResult_Clear.setOnClickListener(this);
        iv_questionResult_Clear.setVisibility(View.GONE);

        ll_answer = (LinearLayout) findViewById(R.id.ll_answer);
        ll_answer.setOnClickListener(this);

        view_answer = (TextView) findViewById(R.id.view_answer);
        view_answer.setOnClickListener(this);
        load_fail = (ImageView) findViewById(R.id.load_fail);

        mCorrectingPaper = (CorrectingPaper) findViewById(R.id.cp_answer);
        mCorrectingPaper.setLoadFailView(load_fail);
        // The paper reports drawing so that the clear button appears once the teacher has marked
        // the current image.
        mCorrectingPaper.setCallback(new CorrectingPaper.Callback2() {
            @Override
            public void onDraw() {
                // Shows the clear button only if it is hidden; later draw events leave it as it
                // is.
                if (iv_questionResult_Clear.getVisibility() == View.GONE) {
                    iv_questionResult_Clear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onClear() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCorrectingPaper != null) {
            // addCallback is skipped while isFirst is set and called on later resumes.
            if (!mCorrectingPaper.isFirst) {
                mCorrectingPaper.addCallback();
            }
        }
    }

    /**
     * Dispatches every click registered in initControl. The score buttons 0 and 100 re-enter this
     * method with the wrong and right views, so those branches are shared.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_talk) {
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("chatType", 1);
            intent.putExtra("userId", String.valueOf((currentHomewrokCorrecting.getStudentId())));
            startActivity(intent);
        } else if (v.getId() == R.id.iv_good) {
            praiseDoHomework();
        } else if (v.getId() == R.id.iv_title_bar_left) {
            // needRefreshParent is set only by a successful realSubmit.
            if (needRefreshParent) {
                setResult(53);
            }

            finish();
        } else if (v.getId() == R.id.iv_questionResult_Right) { // 判断对错
            // Marks the right icon and clears lastScore before the save-upload-submit chain runs
            // with result "1".
            resetAnswerOptionImage("1", 0.0);
            ApprovalHomework("1");
        } else if (v.getId() == R.id.iv_questionResult_HALF
                || v.getId() == R.id.tv_question_score) {
            // The score label reads "取消" while the score picker is open. Tapping again closes it
            // and restores either the last chosen percentage or the plain "打分" prompt.
            if (tv_question_score.getText().toString().equals("取消")) {
                AnimationUtils.hideScores(vScore0, vScore30, vScore50, vScore80, vScore100);
                if (TextUtils.isEmpty(lastScore)) {
                    tv_question_score.setText("打分");
                    tv_question_score.setTextColor(colorBlue);
                    iv_questionResult_HALF.setImageResource(R.drawable.homework_judge_mark_icon);
                } else {
                    tv_question_score.setText(lastScore);
                    tv_question_score.setTextColor(colorWhite);
                    iv_questionResult_HALF.setImageResource(R.drawable.homework_judge_mark_final_icon);
                }
            } else {
                // Opens the score picker. The label turns into the cancel prompt until a score is
                // chosen or the picker is closed again.
                tv_question_score.setText("取消");
                tv_question_score.setTextColor(colorBlue);
                iv_questionResult_HALF.setImageResource(R.drawable.homework_judge_mark_icon);
                AnimationUtils.showScores(vScore0, vScore30, vScore50, vScore80, vScore100);
            }
        } else if (v.getId() == R.id.iv_questionResult_Error) {  // 判断错误
            // Result "0". The rate passed is 100, but only result "2" uses the rate when drawing
            // icons.
            resetAnswerOptionImage("0", 100);
            ApprovalHomework("0");
        } else if (v.getId() == R.id.iv_title_bar_next) {
            // Stores the current student and gallery slot so initFromDB can select the same slot
            // for the new question.
            currentStudentId = currentHomewrokCorrecting == null ? null : currentHomewrokCorrecting.getStudentId();
            currentStudentNo = gl_data.getSelectedItemPosition();
            HomewrokCorrectingDao homewrokCorrectingDao = new HomewrokCorrectingDao();
            // The DAO works out the next question number from the homework id and the current
            // number. initFromDB stays on the current question if that number has no rows.
            int nextNo = homewrokCorrectingDao.getNextNo(homeworkQuestionStatistics.getHomeworkId(), questionNo);
            initFromDB(nextNo);

        } else if (v.getId() == R.id.iv_title_bar_pre) {
            currentStudentId = currentHomewrokCorrecting == null ? null : currentHomewrokCorrecting.getStudentId();
            currentStudentNo = gl_data.getSelectedItemPosition();
            HomewrokCorrectingDao homewrokCorrectingDao = new HomewrokCorrectingDao();
            int preNo = homewrokCorrectingDao.getPreNo(homeworkQuestionStatistics.getHomeworkId(), questionNo);
            initFromDB(preNo);
        } else if (v.getId() == R.id.view_answer) {
            // The explanation comes from the local question table, looked up by the current row's
            // question id.
            QuestionDao questionDao = new QuestionDao();
            Question item = questionDao.getById(currentHomewrokCorrecting.getQuestionId());
            if (item != null) {
                Intent intent = new Intent(this, QuestionInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("question", item);
                intent.putExtra("question", bundle);
                intent.putExtra("title", "解答题" + questionNo + "-解析");
                startActivity(intent);
            } else {
                ToastUtil.show(this, "没找到题目解析信息！");
            }
        } else if (v.getId() == R.id.iv_questionResult_Clear) {
            resetImage();
        } else if (v.getId() == R.id.tv_score_0) {
            AnimationUtils.hideScores(vScore0, vScore30, vScore50, vScore80, vScore100);
            lastScore = "0%";
            tv_question_score.setText(lastScore);
            iv_questionResult_HALF.setImageResource(R.drawable.homework_judge_mark_final_icon);
            onClick(iv_questionResult_Error); // 调用点击事件,提交
        } else if (v.getId() == R.id.tv_score_30) {
            AnimationUtils.hideScores(vScore0, vScore30, vScore50, vScore80, vScore100);
            // rightRateCorrecting is set only by the 30, 50 and 80 buttons and is sent with every
            // submit; verdict "2" means partial credit.
            rightRateCorrecting = "30";
            lastScore = "30%";
            tv_question_score.setText(lastScore);
            iv_questionResult_HALF.setImageResource(R.drawable.homework_judge_mark_final_icon);
            ApprovalHomework("2");
        } else if (v.getId() == R.id.tv_score_50) {
            AnimationUtils.hideScores(vScore0, vScore30, vScore50, vScore80, vScore100);
            rightRateCorrecting = "50";
            lastScore = "50%";
            tv_question_score.setText(lastScore);
            iv_questionResult_HALF.setImageResource(R.drawable.homework_judge_mark_final_icon);
            ApprovalHomework("2");
        } else if (v.getId() == R.id.tv_score_80) {
            AnimationUtils.hideScores(vScore0, vScore30, vScore50, vScore80, vScore100);
            rightRateCorrecting = "80";
            lastScore = "80%";
            tv_question_score.setText(lastScore);
            iv_questionResult_HALF.setImageResource(R.drawable.homework_judge_mark_final_icon);
            ApprovalHomework("2");
        } else if (v.getId() == R.id.tv_score_100) {
            AnimationUtils.hideScores(vScore0, vScore30, vScore50, vScore80, vScore100);
            // Delegates to the right button, which resets the label and submits result "1".
            lastScore = "100%";
            tv_question_score.setText(lastScore);
            iv_questionResult_HALF.setImageResource(R.drawable.homework_judge_mark_final_icon);
            onClick(iv_questionResult_Right); // 调用点击事件,提交
        }
    }

    /**
     * Praises the current student's homework once. The server result updates the icon, the
     * in-memory row and the local database together.
     */
    private void praiseDoHomework() {
        // The praised flag comes from the local row, so a repeat tap is refused without a request.
        if (currentHomewrokCorrecting.getIsPraised()) {
            ToastUtil.show(this, "已经赞过了哦！");
        } else {
            currentStudentId = (currentHomewrokCorrecting.getStudentId());
            currentStudentNo = gl_data.getSelectedItemPosition();
            HomeworkTask homewrokTask = new HomeworkTask();
            homewrokTask
                    .PraiseDoHomework(currentHomewrokCorrecting.getClassId(), currentHomewrokCorrecting.getHomeworkId(),
                            currentHomewrokCorrecting.getStudentId(), currentHomewrokCorrecting.getDoHomeworkId())
                    .continueWith(new Continuation<ResultUtils, Object>() {
                        @Override
                        public Object then(Task<ResultUtils> task) throws Exception {
                            // Code 1 means success. Only then is the flag stored locally, so
                            // setAnswer shows the filled icon the next time this student is
                            // selected.
                            if (task != null && task.getResult().code == 1) {
                                iv_good.setImageResource(R.drawable.homework_rankinglist_good);
                                currentHomewrokCorrecting.setIsPraised(true);
                                HomewrokCorrectingDao homewrokCorrectingDao = new HomewrokCorrectingDao();
                                homewrokCorrectingDao.update(currentHomewrokCorrecting);
                                ToastUtil.show(HomeworkCorrectingActivity.this, "点赞成功！");
                            } else {
                                ToastUtil.show(HomeworkCorrectingActivity.this, task.getResult().msg);
                            }

                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR)
                    .continueWith(new Continuation<Object, Object>() {
                        @Override
                        public Object then(Task<Object> task) throws Exception {
                            loadingDialog.dismiss();
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * Syncs grading rows for this homework and class from the server, then reloads questionNo from
     * the local database. It runs on start and again after each successful submit.
     */
    private void initData() {
        final HomeworkTask homewrokTask = new HomeworkTask();
        final TeacherHomeworkDao teacherHomeworkDao = new TeacherHomeworkDao();
        // The homework row is read from the local database. Its stored correcting timestamp is
        // sent with the request, or an empty string when none is stored.
        teacherHomeWork = teacherHomeworkDao.getById(homeworkQuestionStatistics.getHomeworkId());

        String corLastUpdate = "";
        if (StringUtils.isNotBlank(teacherHomeWork.getCorrectingLastUpdateTime())) {
            corLastUpdate = teacherHomeWork.getCorrectingLastUpdateTime();
        }

        homewrokTask
                .GetHomeworkSubCorrect(homeworkQuestionStatistics.getHomeworkId(), homeworkQuestionStatistics.getClassId(),
                        corLastUpdate).continueWith(new Continuation<HomewrokCorrectingListResult, Object>() {
            @Override
            public Object then(Task<HomewrokCorrectingListResult> task) throws Exception {
                // A successful response is written to the local table. The server timestamp is
                // saved only after that write succeeds, so a failed write does not advance the
                // stored time.
                if (task.getResult() != null && task.getResult().code == 1) {
                    HomewrokCorrectingDao homewrokCorrectingDao = new HomewrokCorrectingDao();
                    // addList returns whether the rows were stored; the timestamp update depends
                    // on it.
                    boolean res = homewrokCorrectingDao.addList(task.getResult().getData());
                    if (res) {
                        //下载成功，修改时间戳
                        if (teacherHomeWork != null) {
                            // The next initData call sends this timestamp instead of the old one.
                            teacherHomeWork.setCorrectingLastUpdateTime(task.getResult().timestamp);
                            if (teacherHomeworkDao.update(teacherHomeWork)) {
                                Log.e(HomeworkCorrectingActivity.this.getClass().getSimpleName(), "时间戳更新完成！");
                            } else {
                                Log.e(HomeworkCorrectingActivity.this.getClass().getSimpleName(), "时间戳更新失败！");
                            }

                        }
                    }
                } else if (task.getResult() != null) {
                    ToastUtil.show(HomeworkCorrectingActivity.this, task.getResult().msg);
                }

                return null;
            }
        }).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) throws Exception {
                // Reloads the current question from the database after the sync step has finished.
                initFromDB(questionNo);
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

    /**
     * 根据题目编号初始化数据
     */
    private void initFromDB(int no) {

        // Reads the rows for question `no`, rebuilds the gallery and, on success, makes `no` the
        // current question.
        HomewrokCorrectingDao homewrokCorrectingDao = new HomewrokCorrectingDao();
        List<HomewrokCorrecting> lsData = homewrokCorrectingDao
                .getListByQuestionNo(homeworkQuestionStatistics.getHomeworkId(), no);

        // With no rows the method returns early, so the list, adapter, title and questionNo all
        // keep their old values.
        if (lsData.size() <= 0) {
            ToastUtil.show(this, "没有答题信息！");
            return;
        }
        // The list is changed in place; the new adapter below is built on the same list object.
        homeworkCorrectingList.clear();
        homeworkCorrectingList.addAll(lsData);

        // Keeps the same student across a reload or question change by matching student ids. If
        // that student has no row here, the previous row object stays current.
        if (currentHomewrokCorrecting != null) {
            Long studentId =
                    ((currentHomewrokCorrecting.getStudentId()));
            for (HomewrokCorrecting item : homeworkCorrectingList) {
                if (item.getStudentId().equals(studentId)) {
                    currentHomewrokCorrecting = item;
                    break;
                }
            }
        } else {
            // On the first load the first row becomes current before any gallery selection event
            // arrives.
            currentHomewrokCorrecting = homeworkCorrectingList.get(0);
        }
        // A new adapter resets the gallery, and the selection event that follows runs setAnswer.
        adapter1 = new HomeworkCorrectingAdapter(this, homeworkCorrectingList);
        gl_data.setAdapter(adapter1);

        // Restores the remembered slot. On the first load currentStudentId is still null, so the
        // gallery keeps its default selection.
        if (currentStudentId != null && currentStudentId != 0) {
            gl_data.setSelection(currentStudentNo);
        }
        questionNo = no;
        tv_part_title_name.setText("解答题" + questionNo + "-" + "批改");
    }

    @SuppressWarnings("unused")
    private void getNextStudentAnswer() {
        int position = gl_data.getSelectedItemPosition();
        if ((position + 1) >= homeworkCorrectingList.size()) {
            ToastUtil.show(this, "已经是最后一个学生了！");
            return;
        }
        position = gl_data.getSelectedItemPosition() + 1;
        gl_data.setSelection(position, true);
    }

    @SuppressWarnings("unused")
    private void getPreStudentAnswer() {
        int position = gl_data.getSelectedItemPosition();
        if (position == 0) {
            ToastUtil.show(this, "已经是第一个学生了！");
            return;
        }
        position = gl_data.getSelectedItemPosition() - 1;
        gl_data.setSelection(position, true);
    }

    /**
     * Rebuilds the answer images and grading controls for currentHomewrokCorrecting and shows the
     * first image. It runs from the gallery selection handler.
     */
    private void setAnswer() {
        lsCurrentAnswer.clear();
        lsAllAnswer.clear();
        if (currentHomewrokCorrecting.getAttachmentList() != null
                && currentHomewrokCorrecting.getAttachmentList().size() > 0) {
            for (Attachment i : currentHomewrokCorrecting.getAttachmentList()) {
                // Only images that are not deleted can be shown or submitted.
                if (i.isImage() && !i.isDeleted()) {
                    // Changing '-' to '_' gives every name the prefix_version form that the
                    // split("_") calls in realSubmit, savePicture and resetImage depend on.
                    i.setDisplayName(i.getDisplayName().replace("-", "_"));
                    lsAllAnswer.add(i);
                }
            }
            // AttachmentUtils picks from lsAllAnswer the images to show; it returns a new list
            // that replaces lsCurrentAnswer.
            lsCurrentAnswer = AttachmentUtils.getCurrentAttachmentList(lsAllAnswer);

            if (currentHomewrokCorrecting.getIsPraised()) {
                iv_good.setImageResource(R.drawable.homework_rankinglist_good);
            } else {
                iv_good.setImageResource(R.drawable.homework_rankinglist_ungood);
            }

            // Shows the stored verdict and rate, and sets lastScore for the score-picker toggle.
            resetAnswerOptionImage(currentHomewrokCorrecting.getDoQuestionResult(), currentHomewrokCorrecting.getRightRate());

            if (currentHomewrokCorrecting.getIsPraised()) {
                iv_good.setImageResource(R.drawable.homework_rankinglist_good);
            } else {
                iv_good.setImageResource(R.drawable.homework_rankinglist_ungood);
            }
            // A new student starts with nothing to upload; a drawing left unsaved on the previous
            // student is not carried over.
            hasModifiedAttachment = false;
            initQuestionNumber();

            // The first image is shown only if the student has one.
            if (lsCurrentAnswer.size() > 0) {
                initQuestionResult(0);
            } else {
                ToastUtil.show(HomeworkCorrectingActivity.this, "该学生没有答案");
            }

        } else {
            ToastUtil.show(HomeworkCorrectingActivity.this, "该学生没有答案");
        }
    }

    /**
     * Score choices 0, 30, 50, 80 and 100 percent. They start hidden and are shown and hidden
     * through AnimationUtils.
     */
    View vScore0;
    View vScore30;
    View vScore50;
    View vScore80;
    View vScore100;


    /**
     * Percentage text restored when the score picker is closed without a choice. An empty value
     * means no partial score has been set.
     */
    String lastScore;

    /**
     * Blue is used for the "打分" and cancel labels, white for a chosen percentage.
     */
    int colorBlue, colorWhite;

    // 题目判断结果
    private void resetAnswerOptionImage(String result, double rightRate) {
        // First resets all three verdict controls to unchosen, then highlights the one for
        // `result`. "1" is right, "0" is wrong and "2" is a percentage score. Any other string
        // leaves everything unchosen and lastScore unchanged, and a null string throws in the
        // switch.
        iv_questionResult_Right.setImageResource(R.drawable.homework_judge_right_big_unchoose);
        tv_question_score.setText("打分");
        tv_question_score.setTextColor(colorBlue);
        iv_questionResult_HALF.setImageResource(R.drawable.homework_judge_mark_icon);
        iv_questionResult_Error.setImageResource(R.drawable.homework_judge_wrong_big_unchoose);

        switch (result) {
            case "1":
                lastScore = "";
                iv_questionResult_Right.setImageResource(R.drawable.homework_judge_right_big);
                break;
            case "0":
                lastScore = "";
                iv_questionResult_Error.setImageResource(R.drawable.homework_judge_wrong_big);
                break;
            case "2":
                // Rounds the rate for display. Example: 79.6 becomes "80%".
                lastScore = Math.round(rightRate) + "%";
                tv_question_score.setText(lastScore);
                tv_question_score.setTextColor(colorWhite);
                iv_questionResult_HALF.setImageResource(R.drawable.homework_judge_mark_final_icon);
                break;
        }
    }

    /**
     * 回写分数
     */
    String rightRateCorrecting = "";

    /**
     * 批阅作业
     *
     * @param doQuestionResult 作答结论
     */
    private void ApprovalHomework(final String doQuestionResult) {
        // Saves the drawing on the paper first, so the submitted images include the latest marks.
        savePicture(new Callback() {
            @Override
            public void before() {
            }

            @Override
            public void success(String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        hasModifiedAttachment = true;
                        realApprovalHomework(doQuestionResult);
                    }
                });

            }

            @Override
            public void error(final String reason) {
                // "nochange" means there was nothing new to save, so grading goes on without
                // setting hasModifiedAttachment; an earlier save may still have set it.
                if (reason.equals("nochange")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            realApprovalHomework(doQuestionResult);
                        }
                    });

                } else {
                    Toast.makeText(HomeworkCorrectingActivity.this, reason, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Uploads the current images when a drawing was saved, then submits. Without changes it
     * submits straight away.
     */
    private void realApprovalHomework(final String doQuestionResult) {
        if (hasModifiedAttachment) {
            loadingDialog.show();
            loadingDialog.setLoadingText("上传图片...");
            HomeworkTask homewrokTask = new HomeworkTask();
            // On success the uploaded set is what realSubmit sends by id; on failure only the
            // dialog is closed and the verdict is not submitted.
            homewrokTask.uploadTeacherAttachment(lsCurrentAnswer)
                    .continueWith(new Continuation<AttachmentListResult, Object>() {
                        @Override
                        public Object then(Task<AttachmentListResult> task) throws Exception {
                            if (task.getResult() != null && task.getResult().code == 1) {
                                realSubmit(doQuestionResult);
                            } else {
                                // A request that failed has had its toast from the HTTP error handler.
                                loadingDialog.dismiss();
                            }
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
        } else {
            realSubmit(doQuestionResult);
        }
    }

    /**
     * Sends the verdict for the current student and question together with the ids of the
     * student's images. On success it moves the selection on by one student and reloads through
     * initData.
     */
    private void realSubmit(String doQuestionResult) {
        loadingDialog.setLoadingText("批改中...");
        loadingDialog.show();
        HomeworkTask homewrokTask = new HomeworkTask();
        // Ensures currentStudentId is non-null, so initFromDB restores a gallery slot after the
        // reload.
        currentStudentId = (currentHomewrokCorrecting.getStudentId());
        currentStudentNo = gl_data.getSelectedItemPosition();
        // Each shown image adds its own id, plus the ids of other images that share its name
        // prefix but have a different full name. Example: shown [a_1 id 7, b_0 id 4] and all [a_0
        // id 3, b_0 id 4] give "7,3,4".
        String attchments = "";
        for (Attachment item : lsCurrentAnswer) {
            attchments += item.getId() + ",";
            for (Attachment otherItem : lsAllAnswer) {
                if (!item.getDisplayName().equals(otherItem.getDisplayName())) {
                    if (item.getDisplayName().split("_")[0].equals(otherItem.getDisplayName().split("_")[0])) {
                        attchments += otherItem.getId() + ",";
                    }
                }
            }
        }
        // Drops the trailing comma; with no images the string stays empty.
        if (attchments.length() > 0) {
            attchments = attchments.substring(0, attchments.length() - 1);
        }

        homewrokTask.ApprovalHomework(currentHomewrokCorrecting.getClassId(), currentHomewrokCorrecting.getHomeworkId(),
                currentHomewrokCorrecting.getStudentId(), currentHomewrokCorrecting.getNo(), currentHomewrokCorrecting.getDoHomeworkId(),
                attchments, doQuestionResult, rightRateCorrecting)
                .continueWith(new Continuation<ResultUtils, Object>() {
                    @Override
                    public Object then(Task<ResultUtils> task) throws Exception {
                        // A null result would throw here, because the result is read without a
                        // check.
                        if (task.getResult().code == 1) {

                            hasModifiedAttachment = false;
                            // Points the next reload at the following student. On the last student
                            // the slot stays the same, so grading stays on that student.
                            if (gl_data.getSelectedItemPosition() < homeworkCorrectingList.size() - 1) {
                                currentStudentNo = gl_data.getSelectedItemPosition() + 1;
                                currentStudentId = (homeworkCorrectingList
                                        .get(gl_data.getSelectedItemPosition() + 1).getStudentId());
                            }

                            // The list is synced again, so the new verdict shows up in the gallery
                            // rows. The dialog is closed at the end of that chain.
                            initData();
                            needRefreshParent = true;
                        } else {
                            loadingDialog.dismiss();
                            ToastUtil.show(HomeworkCorrectingActivity.this, task.getResult().msg);
                        }

                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 初始化题目（第几小题）
     */
    private void initQuestionNumber() {
        // Builds one numbered button per shown image. Each button is tagged
        // "tv_question_number<i>", so both the tap handler and initQuestionResult can find it by
        // index.
        ll_answer.removeAllViews();
        for (int i = 0; i < lsCurrentAnswer.size(); i++) {
            // 第一步：定义一个要设置的TextView对象
            final TextView textView = new TextView(this);
            // 第二步：添加到布局中去
            ll_answer.addView(textView);
            // 第三步、修改TextView的属性
            textView.setTag("tv_question_number" + i);
            // Each button is a 25dp square with a 10dp top margin, unselected by default.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 25),
                    DensityUtil.dip2px(this, 25));
            textView.setGravity(Gravity.CENTER);
            int margin = DensityUtil.dip2px(this, 10);
            params.setMargins(0, margin, 0, 0);
            textView.setLayoutParams(params);
            textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_answer_white));
            textView.setTextColor(getResources().getColor(R.color.gray_words));
            textView.setText((i + 1) + "");
            // Tapping a number saves the current drawing before switching images. The index is
            // read back from the button's tag.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    savePicture(new Callback() {
                        @Override
                        public void before() {

                        }

                        @Override
                        public void success(String result) {
                            initQuestionResult(Integer.parseInt(textView.getTag().toString().replace("tv_question_number", "").toString()));
                        }

                        @Override
                        public void error(String reason) {
                            // 没有改动
                            if (reason.equals("nochange")) {
                                initQuestionResult(Integer.parseInt(textView.getTag().toString().replace("tv_question_number", "").toString()));
                            } else {
                                Toast.makeText(HomeworkCorrectingActivity.this, reason, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
        }
        // The container is 45dp wide and (count + 1) * 30dp tall. Example: 3 images give 120dp.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 45),
                DensityUtil.dip2px(this, (lsCurrentAnswer.size() + 1) * 30));
        int margin = DensityUtil.dip2px(this, 15);
        ll_answer.setLayoutParams(params);
        // A single image needs no switcher, so the column appears only for two or more images.
        if (lsCurrentAnswer.size() > 1) {
            ll_answer.setVisibility(View.VISIBLE);
        } else {
            ll_answer.setVisibility(View.GONE);
        }
    }


    /**
     * 保存批改后的图片
     */
    private void savePicture(final Callback callback) {
        // Each save writes a new PNG named with the current time under the app's image directory.
        String fileName = SDCardUtils.getImagePath()
                + "/kedaibiao_" + System.currentTimeMillis() + ".png";
        // CorrectingPaper reports through before, success and error. Each UI change is posted to
        // the UI thread.
        mCorrectingPaper.saveBitmap(fileName, new Callback() {
            @Override
            public void before() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.setLoadingText("保存图片...");
                        loadingDialog.show();
                    }
                });

            }

            @Override
            public void success(final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        hasModifiedAttachment = true;
                        // The saved drawing replaces a clone of the shown image, so the object in
                        // lsAllAnswer keeps the original name and URL.
                        Attachment currentNewItem = lsCurrentAnswer.get(ianswerIndex).clone();

                        // The slot is found by id, so the first image with that id is replaced.
                        for (int i = 0; i < lsCurrentAnswer.size(); i++) {
                            if (lsCurrentAnswer.get(i).getId() == currentNewItem.getId()) {
                                currentNewItem.setIsAdd(1);
                                currentNewItem.setUrl(fileName);
                                currentNewItem.setIsImage(true);
                                currentNewItem.setIsApproval("1");
                                // Renames version 0 to version 1 for the same prefix. Example:
                                // "3_0.png" becomes "3_1.png", which makes showAnswerByAttachment
                                // show the clear button.
                                currentNewItem.setDisplayName(currentNewItem.getDisplayName().replace(currentNewItem.getDisplayName().split("_")[0] + "_0",
                                        currentNewItem.getDisplayName().split("_")[0] + "_1"));
                                lsCurrentAnswer.set(i, currentNewItem);
                                break;
                            }
                        }

                        loadingDialog.dismiss();
                        callback.success("");
                    }
                });

            }

            @Override
            public void error(final String msg) {
                // Only "nochange" reaches the caller's error handler. Any other message is shown
                // as a toast here, and the caller is not called back.
                loadingDialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (msg.equals("nochange")) {
                            callback.error("nochange");
                        } else {
                            Toast.makeText(HomeworkCorrectingActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        });
    }

    /**
     * 批改某道小题
     *
     * @param answerIndex 小题序号
     */
    private void initQuestionResult(final int answerIndex) {
        // Selects image `answerIndex`: it highlights its number and loads it on the paper. The
        // index must be valid for lsCurrentAnswer.
        loadingDialog.setLoadingText("加载图片...");
        loadingDialog.show();
        // savePicture and resetImage both act on this index, so it must be set before the paper
        // can be drawn on.
        ianswerIndex = answerIndex;
        // Resets every number button before highlighting one. When the column is empty the
        // highlight below is skipped.
        for (int j = 0; j < lsCurrentAnswer.size(); j++) {
            TextView tvQuestionNumber = (TextView) ll_answer.findViewWithTag("tv_question_number" + j);
            tvQuestionNumber.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_answer_white));
            tvQuestionNumber.setTextColor(getResources().getColor(R.color.gray_words));
        }
        TextView answerNumber = (TextView) ll_answer.findViewWithTag("tv_question_number" + answerIndex);
        if (answerNumber != null) {
            answerNumber.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_answer_blue));
            answerNumber.setTextColor(getResources().getColor(R.color.white));
        }
        Attachment item = lsCurrentAnswer.get(answerIndex);
        showAnswerByAttachment(item);
    }

    /**
     * 显示某个attachment
     *
     * @param item
     */
    private void showAnswerByAttachment(Attachment item) {
        // A name with "_1" is a corrected version, so the clear button is offered for it.
        if (item.getDisplayName().contains("_1")) {
            iv_questionResult_Clear.setVisibility(View.VISIBLE);
        } else {
            iv_questionResult_Clear.setVisibility(View.GONE);
        }
        if (item.getIsAdd() == 1) {
            mCorrectingPaper.setBackgroundUrl("file://" + item.getUrl());
        } else {
            mCorrectingPaper.setBackgroundUrl(item.getUrl());
        }

        loadingDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        // Lets the paper release its resources before the activity is torn down.
        if (mCorrectingPaper != null) {
            mCorrectingPaper.destroy();
        }
        super.onDestroy();
    }

    /**
     * Puts the original back in place of a corrected image. The original is found in lsAllAnswer
     * by the shared name prefix and a version starting with 0.
     */
    private void resetImage() {
        Attachment currentItem = lsCurrentAnswer.get(ianswerIndex);
        // indexOf returns -1 when "_0" is absent, so a corrected "3_1.png" takes this branch; a
        // name that starts with "_0" does too.
        if (currentItem.getDisplayName().indexOf("_0") <= 0) {
            // Replaces the slot with a clone of the first version-0 image under the same prefix.
            // If none is found the slot is left as it is.
            for (Attachment item : lsAllAnswer) {
                if (item.getDisplayName().split("_")[0].equals(currentItem.getDisplayName().split("_")[0])) {
                    if (item.getDisplayName().split("_")[1].substring(0, 1).equals("0")) {
                        Attachment attachment = item.clone();
                        lsCurrentAnswer.set(ianswerIndex, attachment);
                        showAnswerByAttachment(attachment);
                        break;
                    }
                }
            }

            // Then removes from the full list the first "_1" entry with the same id as the image
            // that was shown.
            for (Attachment item : lsAllAnswer) {
                if (item.getDisplayName().contains("_1") && item.getId() == currentItem.getId()) {
                    lsAllAnswer.remove(item);
                    break;
                }
            }
        } else {
            // An image that is already an original is just reloaded, which clears the drawing from
            // the paper.
            showAnswerByAttachment(currentItem);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * The stub is replaced by its layout when inflated and can no longer be found by id, so this
     * works only once per activity instance.
     */
    private void showMask() {
        mMask = ((ViewStub) findViewById(R.id.mask_tip)).inflate();
        mMask.setVisibility(View.VISIBLE);
        mMask.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mMask.setVisibility(View.GONE);
            }
        });
        // Stores the tip setting for the current user.
        TimeStampUtil.setTeacherCorrectingTip(App.getUserId_2());
    }

    @Override
    public void MyBackKey() {
        super.MyBackKey();
        // Back goes through the title-bar back branch, so the caller gets result 53 after a
        // grading change here.
        onClick(findViewById(R.id.iv_title_bar_left));
    }
}
