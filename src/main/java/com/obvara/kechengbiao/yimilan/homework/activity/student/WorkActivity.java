/*
 * Runs a student's homework session as a swipeable pager. It loads the homework's questions,
 * builds one page per question plus a final answer-card page, and opens on the first question
 * whose saved answer has homeworkStatus -1, or on the card if none does. An elapsed-time counter
 * keeps ticking once a second while the flag isTimer is true. The duration is stored per homework
 * when the answer card activity opens and when the screen is destroyed. Menu items, arrows and
 * mask tips all go through onClick. Results from the draft, image, knowledge and answer-card
 * screens come back through onActivityResult and update the current page.
 */
package com.obvara.kechengbiao.yimilan.homework.activity.student;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.adapter.FragmentAdapter;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.common.TimeStampUtil;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.common.ViewPagerScroller;
import com.obvara.kechengbiao.yimilan.common.bolts.LContinuation;
import com.obvara.kechengbiao.yimilan.databases.AnswerDao;
import com.obvara.kechengbiao.yimilan.databases.HomeWorkDao;
import com.obvara.kechengbiao.yimilan.entity.Answer;
import com.obvara.kechengbiao.yimilan.entity.Attachment;
import com.obvara.kechengbiao.yimilan.entity.EnumItem;
import com.obvara.kechengbiao.yimilan.entity.HomeWork;
import com.obvara.kechengbiao.yimilan.entity.QNTKnow;
import com.obvara.kechengbiao.yimilan.entity.Question;
import com.obvara.kechengbiao.yimilan.homework.fragment.student.AnswerCardFragment;
import com.obvara.kechengbiao.yimilan.homework.fragment.student.WorkAnswerFragment;
import com.obvara.kechengbiao.yimilan.homework.fragment.student.WorkChoiceFragment;
import com.obvara.kechengbiao.yimilan.homework.fragment.student.WorkOtherAnswerFragment;
import com.obvara.kechengbiao.yimilan.homework.fragment.student.WorkOtherChoiceFragment;
import com.obvara.kechengbiao.yimilan.homework.task.student.HomeworkTask;
import com.obvara.kechengbiao.yimilan.qnt.task.QNTTask;
import com.obvara.kechengbiao.yimilan.start.task.UserInfoTask;
import com.obvara.kechengbiao.yimilan.widgets.AttachmentView2;
import com.obvara.kechengbiao.yimilan.widgets.ErrorCorrectingDialog;
import com.obvara.kechengbiao.yimilan.widgets.PaperToolBar;
import com.obvara.kechengbiao.yimilan.widgets.qnt.QNTKnowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 学生做题页面
 */
public class WorkActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Tag string handed to the base class as TagName in onCreate.
     */
    private static final String TAG = "做题页面";
    /**
     * The class and homework ids are copied from the "homework" extra and used for loading
     * questions, answers and the stored timer.
     */
    Long classId;
    Long homeworkId;
    String name;
    int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 71 is this screen's code: skipToAnswerCard sends it as "from", and onActivityResult only
        // accepts a request-66 result whose result code equals it.
        tag = 71;
        setContentView(R.layout.activity_work);
        activity = this;
        TagName = TAG;
        // A "homework" parcelable extra is required; without it the activity closes before any
        // view or load is set up.
        HomeWork homeWork = getIntent().getParcelableExtra("homework");
        if (homeWork == null) {
            finish();
            return;
        }
        homeworkId = homeWork.getHomeworkId();
        classId = homeWork.getClassId();
        name = homeWork.getName();
        count = homeWork.getQuestionCount();
        mToolBar = (PaperToolBar) findViewById(R.id.m_toolbar);
        mToolBar.setMenusClick(this);
        mTimer = (TextView) findViewById(R.id.tv_timer);
        mViewPager = (ViewPager) findViewById(R.id.m_view_pager);
        // Keeps one page on each side of the current page alive.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.addOnPageChangeListener(this);
        toSubmit = (ImageView) findViewById(R.id.submit);
        toSubmit.setOnClickListener(this);

        img_back = (ImageView) findViewById(R.id.im_back);
        img_next = (ImageView) findViewById(R.id.im_next);
        img_back.setOnClickListener(this);
        img_next.setOnClickListener(this);
        // Both arrows start hidden; loadQuestions shows the next arrow when there are at least two
        // questions, and onPageSelected manages them after that.
        img_back.setVisibility(View.GONE);
        img_next.setVisibility(View.GONE);
        // Slows page changes to a 600 ms scroll; the custom scroller must be attached before the
        // pager is used.
        ViewPagerScroller scroller = new ViewPagerScroller(this);
        scroller.setScrollDuration(600);
        scroller.initViewPagerScroll(mViewPager);
        // Loading starts last, once every view the callbacks touch has been looked up.
        loadQuestions();
    }

    /**
     * Built in showViewPager. It reports one page more than there are questions, and that last
     * page is the answer card.
     */
    FragmentAdapter mAdapter;

    /**
     * Called only after mQuestions is filled. It attaches the adapter, then picks the start page
     * or dismisses the loading dialog.
     */
    private void showViewPager() {
        mAdapter = new FragmentAdapter<Question>(getSupportFragmentManager(), mQuestions) {
            @Override
            protected Fragment newInstance(Question question) {
                // Questions with questionFrom 1 use the "Other" fragment variants. In either
                // group, types "0" and "1" get a choice fragment and any other type gets an answer
                // fragment.
                Fragment fragment;
                if (question.getQuestionFrom() == 1) {
                    if (question.getQuestionType().equals("0") || question.getQuestionType().equals("1"))
                        fragment = new WorkOtherChoiceFragment();
                    else
                        fragment = new WorkOtherAnswerFragment();
                } else {
                    if (question.getQuestionType().equals("0") || question.getQuestionType().equals("1"))
                        fragment = new WorkChoiceFragment();
                    else
                        fragment = new WorkAnswerFragment();
                }
                // Each question page gets the activity's intent extras plus its own question under
                // "question".
                Bundle bundle = getIntent().getExtras();
                bundle.putParcelable("question", question);
                fragment.setArguments(bundle);
                return fragment;
            }

            @Override
            public Fragment getItem(int position) {
                Fragment fragment;
                // Every page before the last comes from the question list. The last page is an
                // AnswerCardFragment that receives only the intent extras.
                if (position < getCount() - 1) {
                    fragment = super.getItem(position);
                } else {
                    fragment = new AnswerCardFragment();
                    fragment.setArguments(getIntent().getExtras());
                }
                return fragment;
            }


            @Override
            public int getCount() {
                // Adds the answer-card page. With 5 questions the pager has 6 pages, and the card
                // is at index 5.
                return super.getCount() + 1;
            }

            @Override
            public Parcelable saveState() {

                // Returning null means no adapter state is saved along with the pager.
                return null;
            }
        };
        mViewPager.setAdapter(mAdapter);
        // Without a user id there are no saved answers to look up, so the pager stays on page 0
        // and only the dialog is dismissed.
        if (!TextUtils.isEmpty(App.getUserId_2()))
            checkAnswers(App.getUserId_2(), homeworkId);
        else
            loadingDialog.dismiss();
    }

    /**
     * Finds the page to resume on in the background, then moves to it and dismisses the loading
     * dialog on the UI thread.
     */
    private void checkAnswers(final String userId, final long homeworkId) {
        Task.callInBackground(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                int size = mQuestions.size();
                //跳到第一道 homeworkStatus 为 -1 的题，没有则跳到答题卡
                AnswerDao answerDao = new AnswerDao();
                // Question numbers start at 1, so page i is looked up as answer number i + 1. Say
                // questions 1 and 2 have status 0 and question 3 has status -1: the loop returns 3
                // - 1 = 2, the third page.
                for (int i = 0; i < size; i++) {
                    Answer myAnswer = answerDao.getMyAnswer(userId, homeworkId, i + 1);
                    if (myAnswer != null && myAnswer.getHomeworkStatus() == -1)
                        return myAnswer.getNo() - 1;
                }
                // If no answer has status -1, or none is stored, the result is the answer-card
                // index.
                return mQuestions.size();
            }
        }).continueWith(new Continuation<Integer, Object>() {
            @Override
            public Object then(Task<Integer> task) throws Exception {
                loadingDialog.dismiss();
                int num = task.getResult();
                mViewPager.setCurrentItem(num);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        // item_menu_0 closes the screen.
        if (v.getId() == R.id.item_menu_0) {
            finish();
        } else if (v.getId() == R.id.item_menu_1) {
            // Opens the draft screen with request code 500. When a question page is showing, it
            // also passes that question's number and type and, for answer-type pages, the answers
            // entered so far.
            Intent intent = new Intent(this, DraftPaperActivity.class);
            intent.putExtra("homeworkId", homeworkId);
            // The check against mQuestions.size() leaves out the answer-card page, which has no
            // question.
            if (mViewPager != null && mQuestions != null && mViewPager.getCurrentItem() < mQuestions.size()) {
                intent.putExtra("no", mQuestions.get(mViewPager.getCurrentItem()).getNo());
                intent.putExtra("questionType", mQuestions.get(mViewPager.getCurrentItem()).getQuestionType());
                // instantiateItem returns the fragment the adapter already holds for that
                // position, so this reads the live page.
                Fragment fragment = (Fragment) mAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem());
                if (fragment instanceof WorkAnswerFragment) {
                    WorkAnswerFragment answerFragment = (WorkAnswerFragment) fragment;
                    intent.putParcelableArrayListExtra("myAnswers", answerFragment.getAnswers());
                } else if (fragment instanceof WorkOtherAnswerFragment) {
                    WorkOtherAnswerFragment answerFragment = (WorkOtherAnswerFragment) fragment;
                    intent.putParcelableArrayListExtra("myAnswers", answerFragment.getAnswers());
                }
            }
            startActivityForResult(intent, 500);
        } else if (v.getId() == R.id.item_menu_2) {
            // item_menu_2 saves the time and opens the answer card activity.
            skipToAnswerCard();
        } else if (v.getId() == R.id.item_menu_3) {

        } else if (v.getId() == R.id.item_menu_know) {

            // Knowledge lookup only runs on a question page. It fetches knowledge items for the
            // question's section subject, and an empty or null result shows nothing.
            if (mViewPager != null && mQuestions != null && mViewPager.getCurrentItem() < mQuestions.size()) {
                final Question question = mQuestions.get(mViewPager.getCurrentItem());
                new QNTTask().getQNTKnowForNet(question.getSectionSubject()).continueWith(new Continuation<List<QNTKnow>, Object>() {
                    @Override
                    public Object then(Task<List<QNTKnow>> task) throws Exception {
                        List<QNTKnow> qntKnows = task.getResult();
                        if (qntKnows != null) {
                            // The dialog is built once and reused on later clicks.
                            if (qntDialog == null)
                                qntDialog = new QNTKnowDialog(WorkActivity.this);
                            boolean canSave = false;
                            // Only type "2" questions open the dialog with saving allowed.
                            if (question.getQuestionType().equals("2"))
                                canSave = true;
                            showKnow(qntKnows, question, canSave);
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }

        } else if (v.getId() == R.id.mask_tip_0) {
            // The first mask tip is simply hidden.
            mask_0.setVisibility(View.GONE);
        } else if (v.getId() == R.id.mask_tip_1) {
            // Tip 1 works in two steps: the first click swaps from tip 1 to tip 2, and the second
            // click hides the whole mask.
            if (ll_tip_1.getVisibility() == View.VISIBLE) {
                ll_tip_1.setVisibility(View.INVISIBLE);
                tv_tip_1.setVisibility(View.INVISIBLE);
                ll_tip_2.setVisibility(View.VISIBLE);
                tv_tip_2.setVisibility(View.VISIBLE);

            } else {
                ll_tip_2.setVisibility(View.INVISIBLE);
                tv_tip_2.setVisibility(View.INVISIBLE);
                mMask.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.submit) {
            // Submit jumps to the answer-card page, whose index equals the question count.
            mViewPager.setCurrentItem(mQuestions.size());
        }else if (v.getId()==R.id.im_back){
            // Moves back one page, using the position last recorded by onPageSelected.
            if (currentPosition>=0)
                mViewPager.setCurrentItem(--currentPosition);
        }else if (v.getId()==R.id.im_next){
            // Moves forward only while the recorded position is below the last page index.
            if (mViewPager!=null&&mViewPager.getAdapter()!=null&&currentPosition<mViewPager.getAdapter().getCount()-1){
                mViewPager.setCurrentItem(++currentPosition);
            }
        } else if (v.getId() == R.id.menu_error_correction) {
            // Error correction loads the "errorTypes" list. The dialog is built once from the
            // first non-empty list and opens only on a question page.
            new UserInfoTask().getDiscByCode("errorTypes").continueWith(new Continuation<List<EnumItem>, Object>() {
                @Override
                public Object then(Task<List<EnumItem>> task) throws Exception {
                    List<EnumItem> infos = task.getResult();
                    if (infos != null && infos.size() > 0) {
                        if (mDialog==null)
                            mDialog=new ErrorCorrectingDialog(WorkActivity.this, infos);
                        if (mViewPager.getCurrentItem() < mQuestions.size()) {
                            Question question=mQuestions.get(mViewPager.getCurrentItem());
                            mDialog.showWithQuestion(question);
                        }
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }

    }

    /**
     * Created lazily by the knowledge menu branch in onClick and reused after that.
     */
    private QNTKnowDialog qntDialog;

    /**
     * Looks up the subject name for the question and shows the knowledge dialog anchored to the
     * toolbar. An empty name is shown as "". qntDialog must already exist, which the onClick
     * branch ensures.
     */
    private void showKnow(final List<QNTKnow> qntKnows, final Question question, final boolean canSave) {
        HomeworkTask task = new HomeworkTask();
        task.getSubjectName(question.getSectionSubject()).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) throws Exception {
                if (TextUtils.isEmpty(task.getResult())) {
                    qntDialog.show(qntKnows, "", mToolBar, canSave);
                } else {
                    qntDialog.show(qntKnows, task.getResult(), mToolBar, canSave);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

    }

    /**
     * Shows the elapsed time that workTimer formats.
     */
    TextView mTimer;

    /**
     * Stores the elapsed seconds before leaving and stops the tick chain. onResume restarts it,
     * and the card's result comes back as request 66.
     */
    private void skipToAnswerCard() {
        //保存
        HomeWorkDao homeWorkDao = new HomeWorkDao();
        homeWorkDao.setTimeDuration(homeworkId, timerSecond);
        Intent intent = new Intent(this, AnswerCardActivity.class);
        intent.putExtras(getIntent());
        intent.putExtra("from", tag);
        isTimer = false;
        startActivityForResult(intent, 66);
    }

    /**
     * Views of the first-run tip overlay, set only once showMask has inflated it.
     */
    private View mask_0, mask_1;
    private View tv_tip_1, ll_tip_1;
    private View tv_tip_2, ll_tip_2;
    private View mMask;
    private ImageView img_back, img_next;

    /**
     * Inflates one of two tip layouts, chosen by App.ISQNT(), wires its clicks to onClick, and
     * records the mask as shown for this user so loadQuestions skips it next time.
     */
    private void showMask() {
        if (App.ISQNT()) {
            ViewStub mStub = (ViewStub) findViewById(R.id.mask_tip2);
            mMask = mStub.inflate();
        } else {
            ViewStub mStub = (ViewStub) findViewById(R.id.mask_tip);
            mMask = mStub.inflate();
        }
        mask_0 = mMask.findViewById(R.id.mask_tip_0);
        mask_1 = mMask.findViewById(R.id.mask_tip_1);
        mask_0.setOnClickListener(this);
        mask_1.setOnClickListener(this);
        ll_tip_1 = mMask.findViewById(R.id.ll_tip_1);
        ll_tip_2 = mMask.findViewById(R.id.ll_tip_2);
        tv_tip_1 = mMask.findViewById(R.id.tv_mask_tip_1);
        tv_tip_2 = mMask.findViewById(R.id.tv_mask_tip_2);
        mMask.setVisibility(View.VISIBLE);
        mMask.setOnClickListener(this);
        TimeStampUtil.setWorkMaskShown(App.getUserId_2());

    }

    ErrorCorrectingDialog mDialog;
    /**
     * Filled once by loadQuestions. Page index p shows question p, and index size() is the answer
     * card.
     */
    private ArrayList<Question> mQuestions = new ArrayList<>();
    public ViewPager mViewPager;
    PaperToolBar mToolBar;

    /**
     * Shows the loading dialog, which is later dismissed by checkAnswers, by showViewPager when
     * there is no user, or here when no questions come back.
     */
    public void loadQuestions() {
        loadingDialog.show();
        HomeworkTask homeworktask = new HomeworkTask();
        homeworktask.loadQuestionForStudent(App.getUserId_2(), classId, homeworkId).continueWith(new LContinuation<List<Question>, Object>() {
            @Override
            public Object then2(Task<List<Question>> task) throws Exception {
                List<Question> questions = task.getResult();
                // An empty or null list leaves the pager without an adapter and the timer
                // unstarted.
                if (questions != null && questions.size() != 0) {
                    if (questions.size() > 1) {
                        img_next.setVisibility(View.VISIBLE);
                    }
                    mQuestions.addAll(questions);
                    showViewPager();
                    if (!TimeStampUtil.isWorkMaskShown(App.getUserId_2()))
                        showMask();
                    //计时器
                    HomeWorkDao homeWorkDao = new HomeWorkDao();
                    // Resumes the timer from the duration stored for this homework, so time
                    // carries over between visits.
                    timerSecond = (int) homeWorkDao.getTimeDuration(homeworkId);
                    isTimer = true;
                    workTimer(timerSecond);
                } else {
                    loadingDialog.dismiss();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Seconds spent on this homework. mRunnable increments it and setTime persists it.
     */
    private int timerSecond;
    /**
     * Controls the tick chain: while it is false, mRunnable neither counts nor posts again.
     */
    private boolean isTimer = true;
    Handler mHandler = new Handler();
    /**
     * Each tick adds one second and calls workTimer, which posts this runnable again, so the timer
     * runs until isTimer turns false or the callback is removed.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (isTimer) {
                timerSecond++;
                workTimer(timerSecond);
            }
        }
    };

    /**
     * Static handle to the running instance, set in onCreate and cleared in onDestroy.
     */
    public static Activity activity;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing is handled until the adapter and pager exist.
        super.onActivityResult(requestCode, resultCode, data);
        if (mAdapter != null && mViewPager != null) {
            // Image album, camera and crop results reach the activity, so they are forwarded to
            // the current answer-type page.
            if (requestCode == AttachmentView2.RESULT_ALBUM || requestCode == AttachmentView2.RESULT_CAMERA || requestCode == AttachmentView2.RESULT_CROP) {
                Fragment fragment = (Fragment) mAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem());
                if (fragment instanceof WorkAnswerFragment) {
                    WorkAnswerFragment answerFragment = (WorkAnswerFragment) fragment;
                    answerFragment.onActivityResult(requestCode, resultCode, data);
                } else if (fragment instanceof WorkOtherAnswerFragment) {
                    WorkOtherAnswerFragment answerFragment = (WorkOtherAnswerFragment) fragment;
                    answerFragment.onActivityResult(requestCode, resultCode, data);
                }
            } else if (requestCode == 66 && resultCode == tag) {
                mViewPager.setCurrentItem(data.getIntExtra("current", 0), false);
            } else if (requestCode == 500 && resultCode == RESULT_OK) {
                if (mViewPager.getCurrentItem() == mQuestions.size() - 1) {
                    toSubmit.setVisibility(View.VISIBLE);
                }
                Fragment fragment = (Fragment) mAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem());
                if (fragment instanceof WorkAnswerFragment) {
                    WorkAnswerFragment answerFragment = (WorkAnswerFragment) fragment;
                    answerFragment.getList();
                } else if (fragment instanceof WorkOtherAnswerFragment) {
                    WorkOtherAnswerFragment answerFragment = (WorkOtherAnswerFragment) fragment;
                    answerFragment.getList();
                }
            } else if (requestCode == 444 && resultCode == RESULT_OK) {
                save(data);
            } else if (requestCode == 444 && resultCode == RESULT_CANCELED) {
                onClick(findViewById(R.id.item_menu_know));
            }
        }
    }

    /**
     * Adds the image at the "imgPath" extra to the current page's answer list, stores the list for
     * question number current + 1, and refreshes the page. If the current page is not an
     * answer-type fragment, nothing is written and a failure toast is shown.
     */
    private void save(final Intent data) {
        loadingDialog.show();
        // The current fragment's answer list is read and appended to on the UI thread, and only
        // the database write runs in the background.
        final int current = mViewPager != null ? mViewPager.getCurrentItem() : 0;
        String attachmentAnswer = null;
        if (mViewPager != null && mAdapter != null) {
            ArrayList<Attachment> answers = null;
            Fragment fragment = (Fragment) mAdapter.instantiateItem(mViewPager, current);
            if (fragment instanceof WorkAnswerFragment) {
                WorkAnswerFragment answerFragment = (WorkAnswerFragment) fragment;
                answers = answerFragment.getAnswers();
            } else if (fragment instanceof WorkOtherAnswerFragment) {
                WorkOtherAnswerFragment answerFragment = (WorkOtherAnswerFragment) fragment;
                answers = answerFragment.getAnswers();
            }
            if (answers != null) {
                //格式为string
                Attachment attachment = new Attachment();
                String filePath = data.getStringExtra("imgPath");
                attachment.setUrl(filePath);
                attachment.setThumbnailUrl("file:///" + filePath);
                attachment.setIsImage(true);
                answers.add(attachment);
                attachmentAnswer = StringUtils.attachments2string(answers);
            }
        }
        final String answerString = attachmentAnswer;
        Task.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (answerString == null)
                    return false;
                // Storing the answer also resets homeworkStatus to 0 and marks it not handed in.
                ContentValues values = new ContentValues();
                values.put("attachmentAnswer", answerString);
                values.put("homeworkStatus", 0);
                values.put("isHanded", false);
                AnswerDao answerDao = new AnswerDao();
                answerDao.updateAnswer(values, App.getUserId_2(), homeworkId, current + 1);
                return true;
            }
        }).continueWith(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) throws Exception {
                loadingDialog.dismiss();
                if (task.getResult()) {
                    // The refresh uses the page shown when the write finishes, not the one
                    // captured when it started.
                    if (mViewPager.getCurrentItem() == mQuestions.size() - 1)
                        toSubmit.setVisibility(View.VISIBLE);
                    Fragment fragment = (Fragment) mAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem());
                    if (fragment instanceof WorkAnswerFragment) {
                        Log.e("WorkAnswerFragment", "");
                        WorkAnswerFragment answerFragment = (WorkAnswerFragment) fragment;
                        answerFragment.getList();
                    } else if (fragment instanceof WorkOtherAnswerFragment) {
                        Log.e("WorkOtherAnswerFragment", "");
                        WorkOtherAnswerFragment answerFragment = (WorkOtherAnswerFragment) fragment;
                        answerFragment.getList();
                    }
                } else
                    ToastUtil.show(App.getInstance(), "保存失败");
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Jumps to a page after 280 ms; positions at or past the page count are ignored.
     */
    public void moveToQuestion(final int position) {
        if (position < mAdapter.getCount())
            mViewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mViewPager.setCurrentItem(position);
                }
            }, 280);
    }

    /**
     * Updates the label and schedules the next tick. Calling it while a tick is already pending
     * adds a second one.
     */
    public void workTimer(int timerSecond) {
        mTimer.setText(formatTime(timerSecond));
        mHandler.postDelayed(mRunnable, 1000);
    }

    /**
     * Builds H:MM:SS, with the hour part only when there is at least one hour. For 3725 s: hour 1
     * gives "01:", minute 2 gives "02", and second 5 gives "05", so the result is "01:02:05". For
     * 59 s the result is "00:59".
     */
    public String formatTime(int timerSecond) {
        StringBuilder strBuilder = new StringBuilder();
        int hour = timerSecond / 60 / 60;
        if (hour > 0) {
            if (hour < 10)
                strBuilder.append("0" + hour);
            else
                strBuilder.append(hour);
            strBuilder.append(":");
        }

        int minute = timerSecond / 60 % 60;
        if (minute > 0) {
            if (minute < 10)
                strBuilder.append("0" + minute);
            else
                strBuilder.append(minute);
        } else
            strBuilder.append("00");

        strBuilder.append(":");

        int second = timerSecond % 60;
        if (second > 0) {
            if (second < 10)
                strBuilder.append("0" + second);
            else
                strBuilder.append(second);
        } else
            strBuilder.append("00");

        return strBuilder.toString();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Restarts ticking only if it was stopped, for example by skipToAnswerCard, so returning
        // to this screen continues the count.
        if (!isTimer) {
            isTimer = true;
            workTimer(timerSecond);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activity = null;
        //保存计时器
        if (!TextUtils.isEmpty(App.getUserId_2()) && isTimer) {
            isTimer = false;
            setTime();
        }
        isTimer = false;
        // Drops any pending tick so the runnable does not run after destroy.
        mHandler.removeCallbacks(mRunnable);
    }

    /**
     * Writes the current elapsed seconds for this homework.
     */
    public void setTime() {
        HomeWorkDao homeWorkDao = new HomeWorkDao();
        homeWorkDao.setTimeDuration(homeworkId, timerSecond);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    ImageView toSubmit;
    /**
     * Last selected page index, used by the arrow buttons.
     */
    private int currentPosition=0;
    @Override
    public void onPageSelected(int position) {
        currentPosition=position;
        // The last page is the answer card: the toolbar switches state and the card fragment
        // refreshes through checkOut.
        if (position == mViewPager.getAdapter().getCount() - 1) {
            mToolBar.setNotCardStatus();
            Fragment fragment = (Fragment) mViewPager.getAdapter().instantiateItem(mViewPager, position);
            if (fragment instanceof AnswerCardFragment) {
                AnswerCardFragment cardFragment = (AnswerCardFragment) fragment;
                cardFragment.checkOut();
            }
        } else {
            mToolBar.setCardStatus();
        }
        // On the last question page the submit button depends on whether that question has an
        // answer. With 5 questions (6 pages), position 4 checks question number 5.
        if (position == mViewPager.getAdapter().getCount() - 2) {
            checkButton(homeworkId, position + 1);
        } else
            hideSubmitButton();
        //设置，左右箭图标
        if (position==mViewPager.getAdapter().getCount() - 1 ||position==mViewPager.getAdapter().getCount() - 2){
            img_next.setVisibility(View.GONE);
        }else {
            img_next.setVisibility(View.VISIBLE);
        }
        if (position==0){
            img_back.setVisibility(View.GONE);
        }else {
            img_back.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Both report overloads open the report screen with this screen's extras and request code 66,
     * the same code the answer card uses.
     */
    public void report() {
        Intent intent = new Intent(this, HomeworkReportActivity.class);
        intent.putExtras(getIntent());
        startActivityForResult(intent, 66);
    }

    public void report(String score) {
        Intent intent = new Intent(this, HomeworkReportActivity.class);
        intent.putExtras(getIntent());
        intent.putExtra("bonus", score);
        startActivityForResult(intent, 66);
    }

    public void showSubmitButton() {
        toSubmit.setVisibility(View.VISIBLE);
    }

    public void hideSubmitButton() {
        toSubmit.setVisibility(View.GONE);
    }

    /**
     * Acts only when no is the last question's number (page count minus 1). It shows the submit
     * button if the stored answer check returns true and hides it otherwise.
     */
    public void checkButton(long homeworkId, int no) {
        if (no == mAdapter.getCount() - 1) {
            HomeworkTask task = new HomeworkTask();
            task.isHaveAnswer(App.getUserId_2(), homeworkId, no).continueWith(new Continuation<Boolean, Object>() {
                @Override
                public Object then(Task<Boolean> task) throws Exception {
                    if (task.getResult().equals(true))
                        showSubmitButton();
                    else
                        hideSubmitButton();
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * Set to false the first time turnToNext is called on the last page.
     */
    public boolean isOnce = true;

    /**
     * Moves forward one page and returns true. On the last page it returns false and clears
     * isOnce.
     */
    public boolean turnToNext() {
        if (mViewPager.getCurrentItem() < mViewPager.getAdapter().getCount() - 1) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            return true;
        } else {
            isOnce = false;
        }
        return false;
    }
}
