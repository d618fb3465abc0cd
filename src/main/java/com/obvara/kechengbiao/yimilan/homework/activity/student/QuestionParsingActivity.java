/*
 * Shows a student's finished homework one question per page, with each question's answer and
 * parsing, plus tools for a draft sheet, an answer card, knowledge points and error reports.
 * Creation reads the homework and student from the intent. getData then runs the global statistics
 * request and the per-question parse request in parallel, and both append into shared Capture
 * lists. Only after both finish does initView, on the UI thread, filter those lists and build the
 * pager. Page changes keep the arrow buttons and the help panel in step with the current question,
 * and results from child screens move the pager or reload notes.
 */
package com.obvara.kechengbiao.yimilan.homework.activity.student;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import bolts.Capture;
import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.adapter.FragmentAdapter;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.common.bolts.LContinuation;
import com.obvara.kechengbiao.yimilan.entity.Answer;
import com.obvara.kechengbiao.yimilan.entity.EnumItem;
import com.obvara.kechengbiao.yimilan.entity.HomeWork;
import com.obvara.kechengbiao.yimilan.entity.QNTKnow;
import com.obvara.kechengbiao.yimilan.entity.Question;
import com.obvara.kechengbiao.yimilan.entity.QuestionParse;
import com.obvara.kechengbiao.yimilan.entity.QuestionStatistics;
import com.obvara.kechengbiao.yimilan.entity.QuestionStatisticsResult;
import com.obvara.kechengbiao.yimilan.homework.fragment.student.HomeworkParsingFragment;
import com.obvara.kechengbiao.yimilan.homework.fragment.student.ParsingView;
import com.obvara.kechengbiao.yimilan.homework.task.student.HomeworkTask;
import com.obvara.kechengbiao.yimilan.qnt.task.QNTTask;
import com.obvara.kechengbiao.yimilan.start.task.UserInfoTask;
import com.obvara.kechengbiao.yimilan.widgets.ErrorCorrectingDialog;
import com.obvara.kechengbiao.yimilan.widgets.HelpPanel;
import com.obvara.kechengbiao.yimilan.widgets.LRelativeLayout;
import com.obvara.kechengbiao.yimilan.widgets.qnt.QNTKnowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业解析
 * 查看已做的题目的结果
 */
public class QuestionParsingActivity extends BaseActivity implements View.OnClickListener,ViewPager.OnPageChangeListener{
    HelpPanel helpPanel;
    View mToolBar;
    View img_back;
    View img_next;
    View item_know;
    ImageView item_menu_1;
    ImageView item_menu_2;
    ImageView item_menu_know;
    View ll_empty;
    Button menu_error_correction;
    LRelativeLayout parentPanel;
    long homeworkId;//当前作业id
    long classId;//当前作业对应的班级id
    String name;//当前作业对应的作业名称
    String sectionSubject;//当前作业对应的作业学科

    private String studentId;//当前作业对应的作业学生id

    /**
     * Read from the "isAll" extra, which defaults to true when absent; when false, initView drops
     * questions before building the pager.
     */
    private boolean isAll = false;//是否显示全部题目
    /**
     * Capture wrappers give the background continuations a final reference to append into; both
     * lists start empty and are only ever filled by appending.
     */
    private final Capture<ArrayList<QuestionParse>> mData = new Capture<>(new ArrayList<QuestionParse>());
    /**
     * After filtering in initView, entry i pairs with parse i, holding null where no statistics
     * existed at that index.
     */
    public final Capture<ArrayList<QuestionStatistics>> mStatistics = new Capture<>(new ArrayList<QuestionStatistics>());
    public List<ParsingView> mViewList = new ArrayList<>();
    public ViewPager mViewPager;

    @Override
    public void onBeforeCreate(Bundle arg0) {
        super.onBeforeCreate(arg0);
        setContentView(R.layout.activity_parsing);
        // The same 77 is sent to the answer card as its "from" extra, and onActivityResult accepts
        // that screen's page jump only when the result code equals tag.
        tag = 77;
        Intent intent = getIntent();
        // The "homework" extra must be present, since every id below is read from it without a
        // null check.
        HomeWork homeWork = intent.getParcelableExtra("homework");
        homeworkId = homeWork.getHomeworkId();
        classId = homeWork.getClassId();
        name = homeWork.getName();
        sectionSubject=homeWork.getSectionSubject();
        // The starting page; initView applies it only when it is below the page count, otherwise
        // the pager stays on page 0.
        mPosition = intent.getIntExtra("current", 0);
        isAll = intent.getBooleanExtra("isAll", true);
        // When App.AppType is 3 the student id comes from App.getUserId_2(); otherwise the caller
        // must supply a "studentId" extra, and getData requests nothing without it.
        if(App.AppType==3){
            studentId=App.getUserId_2();
        }else{
            studentId=getIntent().getStringExtra("studentId");

        }
    }

    @Override
    public void onEndCreate(Bundle arg0) {
        super.onEndCreate(arg0);
        item_menu_1 = (ImageView) findViewById(R.id.item_menu_1);
        item_menu_2 = (ImageView) findViewById(R.id.item_menu_2);
        item_know = findViewById(R.id.item_know);
        item_menu_know = (ImageView) findViewById(R.id.item_menu_know);
        if(App.ISQNT()&&App.AppType==3){
            item_know.setVisibility(View.VISIBLE);
        }else{
            item_know.setVisibility(View.GONE);
        }
        mToolBar = findViewById(R.id.m_toolbar);
        menu_error_correction= (Button) findViewById(R.id.menu_error_correction);


        item_menu_1.setOnClickListener(this);
        item_menu_2.setOnClickListener(this);
        item_menu_know.setOnClickListener(this);
        menu_error_correction.setOnClickListener(this);

        // Menu actions stay disabled until initView finds at least one question, because their
        // handlers index the data list by the current page.
        item_menu_1.setEnabled(false);
        item_menu_2.setEnabled(false);
        item_menu_know.setEnabled(false);
        menu_error_correction.setEnabled(false);

        helpPanel = (HelpPanel) findViewById(R.id.hp_botton);
        helpPanel.setVisibility(View.GONE);
        parentPanel = (LRelativeLayout) findViewById(R.id.parentPanel);
        // Pressing the content hides the help panel and releasing brings it back; moves are
        // ignored.
        parentPanel.setTouch(new LRelativeLayout.OnTouch() {
            @Override
            public void up() {
                helpPanel.showAnim();
            }

            @Override
            public void move() {

            }

            @Override
            public void down() {
                helpPanel.hideAnim();
            }
        });
        loadingDialog.show();
        //加载数据
        getData();
    }

    /**
     * 请求需要用到的数据：作业统计、做题情况+作业解析综合
     */
    private void getData() {
        // With no student id, only a toast is shown and neither request is made.
        if (TextUtils.isEmpty(studentId)) {
            ToastUtil.show(App.getInstance(), R.string.people_lost);
        } else {
            loadingDialog.show();
            // Starting from a completed task lets both requests be built inside the chain;
            // Task.whenAll completes only after both loads and their result handlers are done, so
            // initView sees both lists fully filled.
            Task.forResult(null).continueWithTask(new LContinuation<Object, Task<Void>>() {
                @Override
                public Task<Void> then2(Task<Object> task) throws Exception {
                    ArrayList<Task<Void>> tasks = new ArrayList<>();
                    HomeworkTask t = new HomeworkTask();
                    tasks.add(loadQuestionGlobalStatistics(t));
                    tasks.add(loadQuestionWithResolved(t));
                    return Task.whenAll(tasks);
                }
            }).continueWith(new LContinuation<Void, Void>() {
                @Override
                public Void then2(Task<Void> voidTask) throws Exception {
                    // Runs through Task.UI_THREAD_EXECUTOR because initView creates and changes
                    // views.
                    loadingDialog.dismiss();
                    initView(mData.get());
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * 作业统计
     */
    private Task<Void> loadQuestionGlobalStatistics(HomeworkTask task) {
        // Only a response with code 1 and a non-empty data list is appended; anything else leaves
        // mStatistics empty, and filtering in initView then pairs every kept question with null.
        return task.getQuestionGlobalStatistics(homeworkId, classId, sectionSubject).continueWith(new LContinuation<QuestionStatisticsResult, Void>() {
            @Override
            public Void then2(Task<QuestionStatisticsResult> task) throws Exception {
                if (task != null) {
                    QuestionStatisticsResult result = task.getResult();
                    if (result != null && result.code == 1 && result.getData() != null && result.getData().size() > 0) {
                        mStatistics.get().addAll(result.getData());
                    }
                }
                return null;
            }
        });
    }

    /**
     * 做题及解析信息
     */
    private Task<Void> loadQuestionWithResolved(HomeworkTask task) {
        // A null or empty result leaves the list empty, which makes initView show the empty view
        // instead of the pager.
        return task.getQuestionWithResolvedFromDB(studentId, homeworkId, classId).continueWith(new LContinuation<ArrayList<QuestionParse>, Void>() {
            @Override
            public Void then2(Task<ArrayList<QuestionParse>> task) throws Exception {
                if (task != null) {
                    ArrayList<QuestionParse> result = task.getResult();
                    if (result != null && result.size() > 0) {
                        mData.get().addAll(result);
                    }
                }
                return null;
            }
        });
    }

    /**
     * 初始化相关view
     */
    private void initView(ArrayList<QuestionParse> mData) {
        img_back = findViewById(R.id.im_back);
        img_next = findViewById(R.id.im_next);
        img_back.setOnClickListener(this);
        img_next.setOnClickListener(this);
        ll_empty = findViewById(R.id.ll_empty);

        mViewPager = (ViewPager) findViewById(R.id.m_view_pager);
        mViewPager.addOnPageChangeListener(this);

        // Keeps only questions whose doQuestionResult is 0 or 2, each with the statistics at the
        // same index. Example: results 1, 0, 2, 1 with three statistics keep parses 1 and 2 with
        // statistics 1 and 2; with only two statistics, parse 2 would get null, so both lists keep
        // equal length.
        if (!isAll) {
            List<QuestionParse> parses = new ArrayList<>();
            List<QuestionStatistics> statisticses = new ArrayList<>();
            int length = mData.size();
            for (int i = 0; i < length; i++) {
                QuestionParse parse = mData.get(i);
                int result = parse.getmA().getDoQuestionResult();
                if (result == 0 || result == 2) {
                    parses.add(parse);
                    statisticses.add(i < mStatistics.get().size() ? mStatistics.get().get(i) : null);
                }
            }
            mData.clear();
            mData.addAll(parses);
            mStatistics.get().clear();
            mStatistics.get().addAll(statisticses);
        }
        loadingDialog.dismiss();
        if (mData.size() > 0) {
            item_menu_1.setEnabled(true);
            item_menu_2.setEnabled(true);
            item_menu_know.setEnabled(true);
            menu_error_correction.setEnabled(true);
            // The next arrow starts visible only when a second page exists; onPageSelected keeps
            // both arrows right after later changes.
            if (mData.size() > 1) {
                img_next.setVisibility(View.VISIBLE);
            }
            // The help panel starts on the first question, and onPageSelected switches it as pages
            // change.
            helpPanel.setQuestion(mData.get(0).getmQ());
            mViewPager.setAdapter(new FragmentAdapter<QuestionParse>(getSupportFragmentManager(), mData) {
                @Override
                protected Fragment newInstance(QuestionParse instance) {
                    HomeworkParsingFragment fragment = new HomeworkParsingFragment();
                    // Each fragment receives all of this activity's intent extras, plus the
                    // question and answer of its own page.
                    Bundle bundle = getIntent().getExtras();
                    bundle.putParcelable("question", instance.getmQ());
                    bundle.putParcelable("answer", instance.getmA());
                    fragment.setArguments(bundle);
                    return fragment;
                }

                @Override
                public int getItemPosition(Object object) {
                    // POSITION_NONE makes the pager treat every existing page as changed whenever
                    // the adapter is notified, so fragments are rebuilt instead of kept.
                    return POSITION_NONE;
                }
            });
            helpPanel.setVisibility(View.VISIBLE);
            if(mPosition<mViewPager.getAdapter().getCount()){
                mViewPager.setCurrentItem(mPosition,false);
            }
        } else {
            ll_empty.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.item_menu_0) {
            finish();
        } else if (i == R.id.item_menu_1) {
            Intent intent = new Intent(this, DraftPaperActivity.class);
            intent.putExtra("questionType", "0");
            startActivity(intent);
        } else if (i == R.id.item_menu_2) {
            // The answer card gets this screen's extras plus "from" set to 77, and it answers
            // under request code 66; onActivityResult then jumps to the page in its "current"
            // extra.
            Intent intent = new Intent(this, AnswerCardActivity.class);
            intent.putExtras(getIntent());
            intent.putExtra("from", 77);
            startActivityForResult(intent, 66);
        }else if (i == R.id.item_menu_know) {
            // Guards against a click before the pager exists or past the end of the list. The
            // current question's subject replaces the sectionSubject field, so the knowledge list
            // and subject name are fetched for that question rather than for the homework.
            if (mViewPager != null && mData != null && mViewPager.getCurrentItem() < mData.get().size()) {
                final QuestionParse parse = mData.get().get(mViewPager.getCurrentItem());
                sectionSubject = parse.getmQ().getSectionSubject();

                 new QNTTask().getQNTKnowForNet(sectionSubject).continueWith(new Continuation<List<QNTKnow>, Object>() {
                    @Override
                    public Object then(Task<List<QNTKnow>> task) throws Exception {
                        List<QNTKnow> qntKnows = task.getResult();
                        if(qntKnows!=null){
                            // The dialog is created on first use and reused for later pages.
                            if (qntDialog == null) {
                                qntDialog = new QNTKnowDialog(QuestionParsingActivity.this);
                            }
                            // The last argument is the number of note attachments on the current
                            // answer, or 0 when that list is null; showKnow uses it to pick the
                            // dialog mode.
                            showKnow(qntKnows,sectionSubject, parse.getmA().getDoHomeworkId(),parse.getmA().getNoteAttachmentList()==null?0:parse.getmA().getNoteAttachmentList().size());
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);



            }
        } else if(v.getId()==R.id.menu_error_correction){
            new UserInfoTask().getDiscByCode("errorTypes").continueWith(new Continuation<List<EnumItem>, Object>() {
                @Override
                public Object then(Task<List<EnumItem>> task) throws Exception {
                    List<EnumItem> enumItems = task.getResult();
                    if(enumItems!=null&&enumItems.size()>0){
                        // The dialog is built once with the first fetched error types; later
                        // clicks reuse it and only pass in the current question.
                        if(mDialog==null){
                            mDialog=new ErrorCorrectingDialog(QuestionParsingActivity.this,enumItems);
                        }
                        Question question = mData.get().get(mViewPager.getCurrentItem()).getmQ();
                        mDialog.showWithQuestion(question);
                    }

                    return null;
                }
            },Task.UI_THREAD_EXECUTOR);
        }else if(v.getId() == R.id.im_back){
            // Steps one page back; onPageSelected then hides the back arrow when page 0 is
            // reached.
            int currentPostion = mViewPager.getCurrentItem();
            if (currentPostion >= 0) {
                mViewPager.setCurrentItem(currentPostion - 1);
            }
        }else if(v.getId()==R.id.im_next){
            int currentPostion = mViewPager.getCurrentItem();

            // Keeps the move inside the adapter's count: with 4 pages, page 3 is the last and the
            // click does nothing.
            if (currentPostion < mViewPager.getAdapter().getCount() - 1) {

                mViewPager.setCurrentItem(currentPostion + 1);
            }
        }
    }

    ErrorCorrectingDialog mDialog;

    QNTKnowDialog qntDialog;
    /**
     * Fetches the subject's display name, then shows the knowledge dialog anchored to the toolbar.
     * An empty name uses the short form with an empty title. Otherwise the flag is false when the
     * answer already has 5 or more attachments and true below that, so 4 attachments gives true
     * and 5 gives false.
     */
    private void showKnow(final List<QNTKnow> qntKnows, final String sectionSubject, final long id, final int size) {
        HomeworkTask task = new HomeworkTask();
        task.getSubjectName(sectionSubject).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) throws Exception {
                if (TextUtils.isEmpty(task.getResult())) {
                    qntDialog.show(qntKnows, "", mToolBar);
                } else {
                    if (size >= 5) {
                        qntDialog.show(qntKnows, task.getResult(), mToolBar, false, homeworkId, id);
                    } else {
                        qntDialog.show(qntKnows, task.getResult(), mToolBar, true, homeworkId, id);
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }



    /**
     * Current page index, first set from the "current" extra and then updated on every page
     * selection.
     */
    int mPosition;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 66 is the answer card; its "current" index is applied only when it falls inside
        // the current page count.
        if (requestCode == 66 && resultCode == tag) {
            int current = data.getIntExtra("current", 0);
            if(current<mViewPager.getAdapter().getCount()){
                mViewPager.setCurrentItem(current, false);
            }
        } else if (requestCode == 444 && resultCode == Activity.RESULT_CANCELED) {
            onClick(item_menu_know);
        }else if(requestCode==202&&resultCode==Activity.RESULT_OK){
            //属于qnt的刷新所有页面
            refreshAllNote();

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Updates the arrows at the edges: with 3 pages, position 0 hides back, position 2 hides
        // next, and position 1 shows both.
        mPosition = position;
        if(position==mViewPager.getAdapter().getCount()-1){
            img_next.setVisibility(View.GONE);
        }else{
            img_next.setVisibility(View.VISIBLE);
        }
        if(position==0){
            img_back.setVisibility(View.GONE);
        }else{
            img_back.setVisibility(View.VISIBLE);
        }
        // Works because the adapter and mData share one list, so page positions index it directly.
        initHelpBotton(mData.get().get(position));
    }

    private void initHelpBotton(QuestionParse questionParse) {
        helpPanel.setQuestion(questionParse.getmQ());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Reloads the note answers for this homework and the user from App.getUserId_2(). Each
     * returned answer replaces the answer of the first parse with the same doHomeworkId, and
     * returned answers with no match are ignored.
     */
    private void refreshAllNote(){
        loadingDialog.show();
        if(!TextUtils.isEmpty(App.getUserId_2())){
            new HomeworkTask().getQNTNote(homeworkId,App.getUserId_2()).continueWith(new Continuation<ArrayList<Answer>, Object>() {
                @Override
                public Object then(Task<ArrayList<Answer>> task) throws Exception {
                    // Dismissed first, so the loading dialog closes whether or not any answers
                    // came back.
                    loadingDialog.dismiss();
                    if(task!=null){
                        ArrayList<Answer> quesionImageList = task.getResult();
                        if(quesionImageList!=null&&quesionImageList.size()>0){
                            for(Answer answer:quesionImageList){
                                for(QuestionParse parse:mData.get()){
                                    if(parse.getmA().getDoHomeworkId()==answer.getDoHomeworkId()){
                                        parse.setmA(answer);
                                        break;
                                    }
                                }
                            }
                            // instantiateItem returns the fragment already attached at the current
                            // position, so only the visible page is told to redraw its notes here.
                            HomeworkParsingFragment instantiateItem = (HomeworkParsingFragment) mViewPager.getAdapter().
                                    instantiateItem(mViewPager, mViewPager.getCurrentItem());
                            instantiateItem.refreshNote(mData.get().get(mViewPager.getCurrentItem()).getmA().getNoteAttachmentList());
                        }
                    }
                    return null;
                }
            },Task.UI_THREAD_EXECUTOR);
        }
    }
}
