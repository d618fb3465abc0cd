/*
 * Runs a timed exercise session. The question list arrives in the launching Intent, and after a
 * short delay each question becomes a DoExerciseFragment page in a ViewPager, followed by one
 * extra answer-card page built as an ExerciseCardFragment. A one-second Handler loop counts doTime
 * only between onStart and onStop and shows it in the timer view. Page changes keep
 * currentPosition, the toolbar card status and the back, next and submit buttons in step with the
 * pager. The toolbar menus open the draft paper, the knowledge-point dialog or the
 * error-correction dialog, or jump to the card, and leaving before submitting asks for
 * confirmation first.
 */
package com.obvara.kechengbiao.yimilan.exercise.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.adapter.FragmentAdapter;
import com.obvara.kechengbiao.yimilan.common.ViewPagerScroller;
import com.obvara.kechengbiao.yimilan.entity.EnumItem;
import com.obvara.kechengbiao.yimilan.entity.QNTKnow;
import com.obvara.kechengbiao.yimilan.entity.Question;
import com.obvara.kechengbiao.yimilan.exercise.fragment.DoExerciseFragment;
import com.obvara.kechengbiao.yimilan.exercise.fragment.ExerciseCardFragment;
import com.obvara.kechengbiao.yimilan.exercise.utils.ConstantUtils;
import com.obvara.kechengbiao.yimilan.homework.activity.student.DraftPaperActivity;
import com.obvara.kechengbiao.yimilan.qnt.task.QNTTask;
import com.obvara.kechengbiao.yimilan.start.task.UserInfoTask;
import com.obvara.kechengbiao.yimilan.widgets.AFinalDialog;
import com.obvara.kechengbiao.yimilan.widgets.ErrorCorrectingDialog;
import com.obvara.kechengbiao.yimilan.widgets.PaperToolBar;
import com.obvara.kechengbiao.yimilan.widgets.qnt.QNTKnowDialog;

import java.util.ArrayList;
import java.util.List;

public class DoExerciseActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ImageView img_back;
    private ImageView img_next;
    PaperToolBar mToolBar;
    TextView mTimer;
    FragmentAdapter mAdapter;
    public String name;
    public int type;
    public ArrayList<Question> mQuestions;
    public long knowId = 0;
    public long chapterId = 0;
    public String regionId = "";
    public long exerciseId;
    /**
     * Seconds counted while the activity is started; formatTime turns this value into the timer
     * text.
     */
    public int doTime = 0; //做题耗时
    /**
     * Drives the one-second timer loop; onDestroy clears all of its pending callbacks.
     */
    Handler mHandler = new Handler();
    public ViewPager mViewPager;
    ImageView toSubmit;
    private AFinalDialog dialog;
    /**
     * Allocated in setQuestion with one slot per question, so slot i lines up with mQuestions
     * index i.
     */
    public String[] doResult;
    private QNTKnowDialog qntDialog;
    /**
     * Mirrors the page the ViewPager shows. onPageSelected sets it, and the back and next arrows
     * step it.
     */
    private int currentPosition = 0;
    ErrorCorrectingDialog mDialog;// 错题纠错

    @Override
    public void onBeforeCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_do_exercise);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loading dialog stays up until showViewPager installs the adapter; with no questions,
        // setQuestion closes the activity instead.
        loadingDialog.show();

        // Requires Intent extras, since getBundleData dereferences getExtras() directly.
        getBundleData();
        mToolBar = (PaperToolBar) findViewById(R.id.m_toolbar);
        mToolBar.setMenusClick(this);
        mTimer = (TextView) findViewById(R.id.tv_timer);

        mViewPager = (ViewPager) findViewById(R.id.m_view_pager);
        mViewPager.setOnPageChangeListener(this);

        toSubmit = (ImageView) findViewById(R.id.submit);
        toSubmit.setOnClickListener(this);

        img_back = (ImageView) findViewById(R.id.im_back);
        img_next = (ImageView) findViewById(R.id.im_next);
        img_back.setOnClickListener(this);
        img_next.setOnClickListener(this);

        // Both arrows start hidden. setQuestion shows next when there is more than one question,
        // and onPageSelected sets both for each page after that.
        img_back.setVisibility(View.GONE);
        img_next.setVisibility(View.GONE);

        //修改固定滚动延迟
        ViewPagerScroller scroller = new ViewPagerScroller(this);
        // Sets a 600 ms scroll duration on the pager, so page changes made through setCurrentItem
        // animate over that time.
        scroller.setScrollDuration(600);
        scroller.initViewPagerScroll(mViewPager);
        // The pages are built by setQuestion 300 ms after onCreate, not inside it.
        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                setQuestion();
            }
        }, 300);
    }

    /**
     * Reads the exercise setup. type comes from getIntExtra with a default of 0, the rest come
     * from the extras Bundle, and regionId falls back to an empty string.
     */
    private void getBundleData() {
        Bundle bundle = getIntent().getExtras();
        name = bundle.getString("name");
        knowId = bundle.getLong("knowId");
        chapterId = bundle.getLong("chapterId");
        type = getIntent().getIntExtra("type", 0);
        regionId = bundle.getString("regionId", "");
        exerciseId = bundle.getLong("exerciseId");
        mQuestions = bundle.getParcelableArrayList("questions");
    }

    /**
     * Builds the adapter over mQuestions with one extra trailing page. For three questions
     * getCount is 4: pages 0 to 2 are question fragments and page 3 is the answer card.
     */
    private void showViewPager() {
        if (mQuestions != null) {
            mAdapter = new FragmentAdapter<Question>(getSupportFragmentManager(), mQuestions) {
                @Override
                protected Fragment newInstance(Question question) {
                    Fragment fragment = new DoExerciseFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("question", question);
                    bundle.putString("name", name);
                    // The page index is found by searching mQuestions, so indexOf yields the first
                    // equal entry.
                    int current = mQuestions.indexOf(question);
                    bundle.putInt("current", current);
                    fragment.setArguments(bundle);
                    return fragment;
                }

                @Override
                public Fragment getItem(int position) {
                    Fragment fragment;
                    // Every position before the last goes to the base adapter. The last position
                    // builds the card, whose count then equals mQuestions.size().
                    if (position < getCount() - 1) {
                        fragment = super.getItem(position);
                    } else {
                        fragment = new ExerciseCardFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("name", name);
                        bundle.putInt("count", position);
                        bundle.putLong("exerciseId", exerciseId);
                        fragment.setArguments(bundle);
                    }
                    return fragment;
                }

                @Override
                public int getCount() {
                    return super.getCount() + 1;
                }
            };
            mViewPager.setAdapter(mAdapter);
            // The timer loop starts only once the adapter is set, and the loading dialog closes at
            // the same point.
            timer();
            loadingDialog.dismiss();
        }
    }

    boolean isTime = false;

    /**
     * Shows doTime when counting is on, then schedules itself again one second later. The
     * scheduled run adds a second only while isTime is true, so the clock pauses between onStop
     * and onStart. The loop itself keeps going until onDestroy clears the handler.
     */
    private void timer() {
        if (isTime && mTimer != null) {
            mTimer.setText(formatTime(doTime));
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mTimer != null && isTime) {
                    doTime++;
                }
                timer();
            }
        }, 1000);
    }

    /**
     * Formats seconds as MM:SS and adds an HH: prefix only when there is at least one hour. For
     * 3725: hour 1 gives "01:", minute 2 gives "02:" and second 5 gives "05", so the result is
     * "01:02:05". An input of 59 gives "00:59", and 0 gives "00:00".
     */
    public String formatTime(int time) {
        StringBuilder strBuilder = new StringBuilder();
        int hour = time / 60 / 60;
        if (hour > 0) {
            if (hour < 10) {
                strBuilder.append("0" + hour);
            } else {
                strBuilder.append(hour);
            }
            strBuilder.append(":");
        }
        int minute = time / 60 % 60;
        if (minute > 0) {
            if (minute < 10) {
                strBuilder.append("0" + minute);
            } else {
                strBuilder.append(minute);
            }
        } else {
            strBuilder.append("00");
        }
        strBuilder.append(":");

        int second = time % 60;
        if (second > 0) {
            if (second < 10) {
                strBuilder.append("0" + second);
            } else {
                strBuilder.append(second);
            }
        } else {
            strBuilder.append("00");
        }
        return strBuilder.toString();
    }

    @Override
    public void MyBackKey() {
        if (dialog == null) {
            dialog = new AFinalDialog(DoExerciseActivity.this);
            dialog.SetOnNegativeButtonClickListener(new AFinalDialog.OnNegativeButtonListener() {
                @Override
                public void OnClickCancel() {
                    dialog.dismiss();
                }
            });
            dialog.SetOnPositiveButtonClickListener(new AFinalDialog.OnPositiveButtonListener() {
                @Override
                public void onClickOK() {
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.SetTitle("提示");
            dialog.SetContent("尚未提交，返回后将丢失，确定返回？");
            dialog.SetSure("继续返回");
            dialog.SetCancel("留在此页");
            dialog.setCancelable(false);
        }
        dialog.Show(dialog);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item_menu_0) {// 关闭做题，返回
            MyBackKey();
        } else if (v.getId() == R.id.item_menu_1) {// 打开草稿纸
            Intent intent = new Intent(this, DraftPaperActivity.class);
            intent.putExtra("questionType", "0");
            startActivity(intent);
        } else if (v.getId() == R.id.item_menu_2) {// 答题卡
            if (mViewPager != null && mQuestions != null) {
                // The card is the page after the last question, so its index is mQuestions.size().
                mViewPager.setCurrentItem(mQuestions.size());
            }
        } else if (v.getId() == R.id.item_menu_3) {

        } else if (v.getId() == R.id.item_menu_know) {// 知识点解析
            // Skipped on the card page, whose index equals mQuestions.size() and holds no
            // question.
            if (mViewPager != null && mQuestions != null && mViewPager.getCurrentItem() < mQuestions.size()) {
                //弹出知识点
                Question question = mQuestions.get(mViewPager.getCurrentItem());
                QNTTask task = new QNTTask();
                // Knowledge points are fetched for the question's section subject and shown on the
                // UI thread. A null result shows nothing, and the dialog is created once and then
                // reused.
                task.getQNTKnowForNet(question.getSectionSubject()).continueWith(new Continuation<List<QNTKnow>, Object>() {
                    @Override
                    public Object then(Task<List<QNTKnow>> task) throws Exception {
                        List<QNTKnow> list = task.getResult();
                        if (list != null) {
                            if (qntDialog == null) {
                                qntDialog = new QNTKnowDialog(DoExerciseActivity.this);
                            }
                            qntDialog.show(list, ConstantUtils.currentSubject.getName(), mToolBar);
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
        } else if (v.getId() == R.id.submit) {
            if (mViewPager != null && mQuestions != null) {
                mViewPager.setCurrentItem(mQuestions.size());
            }
        } else if (v.getId() == R.id.im_back) {
            // On page 0 the back arrow is hidden by onPageSelected. currentPosition is decremented
            // before it is passed to the pager.
            if (mViewPager != null && currentPosition >= 0) {
                mViewPager.setCurrentItem(--currentPosition);
            }
        } else if (v.getId() == R.id.im_next) {
            // Stops at the last page, which is the answer card.
            if (mViewPager != null && mAdapter != null && currentPosition < mAdapter.getCount() - 1) {
                mViewPager.setCurrentItem(++currentPosition);
            }
        } else if (v.getId() == R.id.menu_error_correction) {
            //纠错
            UserInfoTask userInfoTask = new UserInfoTask();
            // Loads the "errorTypes" list and opens the correction dialog for the current
            // question. Nothing opens if the list is empty or the card page is showing. The dialog
            // keeps the items it received when it was first created.
            userInfoTask.getDiscByCode("errorTypes").continueWith(new Continuation<List<EnumItem>, Object>() {
                @Override
                public Object then(Task<List<EnumItem>> task) throws Exception {
                    List<EnumItem> items = task.getResult();
                    if (items != null && items.size() > 0 && mViewPager.getCurrentItem() < mQuestions.size()) {
                        if (mDialog == null) {
                            mDialog = new ErrorCorrectingDialog(DoExerciseActivity.this, items, "1");
                        }
                        Question question = mQuestions.get(mViewPager.getCurrentItem());
                        mDialog.showWithQuestion(question);
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    private void setQuestion() {
        // With no questions there is nothing to show, so the activity closes.
        if (mQuestions == null || mQuestions.size() == 0) {
            finish();
            return;
        }
        // The next arrow is shown at the start only when there is more than one question.
        if (mQuestions.size() > 1) {
            img_next.setVisibility(View.VISIBLE);
        }
        doResult = new String[mQuestions.size()];
        showViewPager();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps currentPosition in step with swipes as well as button presses, so the arrows step
        // from the page actually shown.
        currentPosition = position;
        if (position == mViewPager.getAdapter().getCount() - 1) {//答题卡
            mToolBar.setNotCardStatus();
            // instantiateItem returns the fragment for the card page, and checkOut runs on it each
            // time the card is selected.
            Fragment fragment = (Fragment) mViewPager.getAdapter().instantiateItem(mViewPager, position);
            if (fragment instanceof ExerciseCardFragment) {
                ((ExerciseCardFragment) fragment).checkOut();
            }
        } else {
            mToolBar.setCardStatus();
        }
        // Count minus two is the last question. This method hides the submit button on every other
        // page and never shows it.
        if (position != mViewPager.getAdapter().getCount() - 2) {//隐藏提交按钮
            hideSubmitButton();
        }

        // With four pages, the next arrow is hidden on pages 2 and 3, which are the last question
        // and the card.
        if (position == mViewPager.getAdapter().getCount() - 1 || position == mViewPager.getAdapter().getCount() - 2) {//隐藏下一页按钮
            img_next.setVisibility(View.GONE);
        } else {
            img_next.setVisibility(View.VISIBLE);
        }

        if (position == 0) {
            img_back.setVisibility(View.GONE);
        } else {
            img_back.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void showSubmitButton() {
        toSubmit.setVisibility(View.VISIBLE);
    }

    public void hideSubmitButton() {
        toSubmit.setVisibility(View.GONE);
    }

    /**
     * Moves one page forward after 280 ms, but never past the answer card.
     */
    public void turnToNext() {
        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mViewPager.getCurrentItem() < mViewPager.getAdapter().getCount() - 1) {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem()
                            + 1);
                }
            }
        }, 280);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Counting resumes while the activity is started.
        isTime = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Counting pauses, but the Handler loop keeps scheduling itself.
        isTime = false;
    }

    @Override
    protected void onDestroy() {
        // Removes the pending timer run so the loop stops together with the activity.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 444 ending with result code 0, reopens the knowledge-point dialog by
        // replaying that toolbar click.
        if (requestCode == 444 && resultCode == 0) {
            onClick(findViewById(R.id.item_menu_know));
        }
    }
}
