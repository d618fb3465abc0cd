/*
 * Shows one homework's objective questions one page at a time, each with the class's answer
 * statistics. Start-up shows a loading dialog. After a 500 ms delay it reads the homework's
 * questions from HomeworkQuestionStatisticsDao, keeps those whose type is not 2 and requests class
 * statistics from HomeworkTask. A UI-thread continuation then builds the pager adapter, whose
 * fragments get formatted summary strings. Pages reuse three inflated ScrollViews in turn, by
 * position modulo 3. bindView compares each view's recorded position in hashViewContent to decide
 * whether a fragment must rebind. The title-bar button opens an error-correction dialog for the
 * current question, and two arrow images step between pages.
 */
package com.obvara.kechengbiao.yimilan.homework.activity.teacher;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.adapter.FragmentAdapter;
import com.obvara.kechengbiao.yimilan.common.DBUtils;
import com.obvara.kechengbiao.yimilan.databases.HomeworkQuestionStatisticsDao;
import com.obvara.kechengbiao.yimilan.databases.QuestionDao;
import com.obvara.kechengbiao.yimilan.entity.ChoiceQuestionTotal;
import com.obvara.kechengbiao.yimilan.entity.ChoiceQuestionTotalListResult;
import com.obvara.kechengbiao.yimilan.entity.EnumItem;
import com.obvara.kechengbiao.yimilan.entity.HomeworkQuestionStatistics;
import com.obvara.kechengbiao.yimilan.entity.Question;
import com.obvara.kechengbiao.yimilan.homework.fragment.QuestionInfoDelayViewFrag;
import com.obvara.kechengbiao.yimilan.homework.task.teacher.HomeworkTask;
import com.obvara.kechengbiao.yimilan.start.task.UserInfoTask;
import com.obvara.kechengbiao.yimilan.widgets.ErrorCorrectingDialog;
import com.obvara.kechengbiao.yimilan.widgets.HelpPanel;
import com.obvara.kechengbiao.yimilan.widgets.LRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ViewChoiceQuestionActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "题目解析页";
    ViewPager vp_body;
    /**
     * These ids and the starting position come from intent extras and default to 0 when absent.
     */
    long homeworkId;
    long classId;
    FragmentAdapter adapter;
    long questionId;
    int position = 0;
    /**
     * 题目编号
     */
    int no;
    /**
     * 当前题目的id
     */
    long currentQuestionId;
    /**
     * 下一题
     */
    private ImageView im_next;
    /**
     * 上一题
     */
    private ImageView im_back;

    /**
     * Created with the activity on the main thread, so delayed runnables run there.
     */
    Handler handler = new Handler();
    ErrorCorrectingDialog mDialog;

    HelpPanel helpPanel;
    LRelativeLayout parentPanel;

    @Override
    public void onBeforeCreate(Bundle arg0) {
        super.onBeforeCreate(arg0);
        TagName = TAG;
        setContentView(R.layout.activity_view_choice_question);
    }


    @Override
    public void onEndCreate(Bundle arg0) {
        super.onEndCreate(arg0);
        // The dialog is only dismissed inside the statistics continuation in getTotalData.
        loadingDialog.show();
        initControl();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getTotalData();
            }
        }, 500);
    }

    private void initControl() {
        showPreImage();
        vp_body = (ViewPager) this.findViewById(R.id.vp_body);
        classId = getIntent().getLongExtra("classId", 0);
        homeworkId = getIntent().getLongExtra("homeworkId", 0);
        no = getIntent().getIntExtra("no", 0);
        questionId = getIntent().getLongExtra("questionId", 0);
        position = getIntent().getIntExtra("position", 0);

        setNextButtonText("纠错");

        setNextButtonClick(this);

        im_back = (ImageView) this.findViewById(R.id.im_back);
        im_next = (ImageView) this.findViewById(R.id.im_next);
        im_back.setOnClickListener(this);
        im_next.setOnClickListener(this);
        // Both arrows start hidden; once statistics arrive, next is shown only if there is more
        // than one page.
        im_back.setVisibility(View.GONE);
        im_next.setVisibility(View.GONE);


        helpPanel = (HelpPanel) findViewById(R.id.hp_botton);
        parentPanel = (LRelativeLayout) findViewById(R.id.parentPanel);
        // A touch-down hides the help panel with an animation and a touch-up shows it again.
        parentPanel.setTouch(new LRelativeLayout.OnTouch() {
            @Override
            public void down() {
                helpPanel.hideAnim();
            }

            @Override
            public void up() {
                helpPanel.showAnim();
            }

            @Override
            public void move() {

            }
        });
    }

    /**
     * Holds the objective items in DAO order; a page index is also an index into this list.
     */
    ArrayList<HomeworkQuestionStatistics> lsData = new ArrayList<HomeworkQuestionStatistics>();

    private void getTotalData() {
        //1.获取客观题目列表
        HomeworkQuestionStatisticsDao homeworkQuestionStatisticsDao = new HomeworkQuestionStatisticsDao();
        List<HomeworkQuestionStatistics> lsDataTemple = homeworkQuestionStatisticsDao.getList(String.valueOf(homeworkId));
        for (HomeworkQuestionStatistics item : lsDataTemple) {
            // Type 2 items are skipped. For example, types 1, 2, 1 give two pages.
            if (item.getQuestionType() != 2)
                lsData.add(item);
        }
        // The title starts at page 1 before any page-change callback fires.
        setTitle("客观题(1/" + lsData.size() + ")");

        //2.获取班级统计结果
        HomeworkTask homeworkTask = new HomeworkTask();
        homeworkTask.getClassQuestionStatisticsInfo(classId, homeworkId).continueWith(new Continuation<ChoiceQuestionTotalListResult, Object>() {
            @Override
            public Object then(Task<ChoiceQuestionTotalListResult> task) throws Exception {
                loadingDialog.dismiss();
                // On failure or a code other than 1, lsTotal stays null and pages are still built,
                // with empty statistic strings.
                if (task != null && task.getResult() != null && task.getResult().code == 1) {
                    lsTotal = task.getResult().getData();
                }
                initData();

                if (adapter.getCount() > 1)
                    ViewChoiceQuestionActivity.this.im_next.setVisibility(View.VISIBLE);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

        // These lines run before the continuation, because it is posted to the main thread, which
        // is still busy with this method. At most three views are created: two questions leave
        // viewContent3 null.
        if (lsData.size() > 0 && viewContent1 == null)
            viewContent1 = (ScrollView) getLayoutInflater().inflate(R.layout.frag_question_info2, null);
        if (lsData.size() > 1 && viewContent2 == null)
            viewContent2 = (ScrollView) getLayoutInflater().inflate(R.layout.frag_question_info2, null);
        if (lsData.size() > 2 && viewContent3 == null)
            viewContent3 = (ScrollView) getLayoutInflater().inflate(R.layout.frag_question_info2, null);

    }

    List<ChoiceQuestionTotal> lsTotal;

    private void initData() {
        // Each fragment receives its question id and two summary strings, matched against lsTotal
        // by question number.
        adapter = new FragmentAdapter<HomeworkQuestionStatistics>(getSupportFragmentManager(), lsData) {
            @Override
            protected Fragment newInstance(HomeworkQuestionStatistics homeworkQuestionStatistics) {
                Fragment fragment = new QuestionInfoDelayViewFrag();
                Bundle bundle = new Bundle();
                bundle.putLong("questionId", homeworkQuestionStatistics.getQuestionId());
                String info1 = "";
                String info2 = "";
                if (lsTotal != null) {
                    for (ChoiceQuestionTotal item : lsTotal) {
                        if (item.getNo() == homeworkQuestionStatistics.getNo()) {
                            // For example, 40 submissions with 30 correct report those two counts
                            // and the rate as formatted by DBUtils.FormatOne.
                            info1 = "答题人数 " + item.getSubmitCount() + "，答对" + item.getRightCount() + "人，正确率为" + DBUtils.FormatOne(item.getRightRate()) + "%";
                            for (ChoiceQuestionTotal.AnswerTotal item1 : item.getStatisticsInfoList()) {
                                // Each option's share is truncated to an int: 7 of 40 gives 17.5,
                                // written as 17%.
                                info2 += (" " + (int) (item1.getCount() * 1.0 / item.getSubmitCount() * 100) + "% 选" + item1.getQuestionResult());
                            }
                        }
                    }
                }

                bundle.putString("info1", info1);
                bundle.putString("info2", info2);
                fragment.setArguments(bundle);

                return fragment;
            }

            @Override
            public int getItemPosition(Object object) {
                // Returning POSITION_NONE for this fragment type makes the pager treat these pages
                // as changed and recreate them when the adapter reports a data change.
                if (object.getClass().getName().equals(QuestionInfoDelayViewFrag.class.getName())) {
                    return POSITION_NONE;
                }
                return super.getItemPosition(object);
            }
        };
        vp_body.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int index) {
                // Keeps the arrow buttons' index in sync with swipes.
                currentPostion = index;
                setTitle("客观题(" + (index + 1) + "/" + lsData.size() + ")");

                currentQuestionId = lsData.get(index).getQuestionId();
                // The first page hides back, the last page hides next, and any middle page shows
                // both.
                if (index == 0) {
                    im_back.setVisibility(View.GONE);
                    im_next.setVisibility(View.VISIBLE);
                } else if (index == vp_body.getAdapter().getCount() - 1) {
                    im_next.setVisibility(View.GONE);
                    im_back.setVisibility(View.VISIBLE);
                } else {
                    im_back.setVisibility(View.VISIBLE);
                    im_next.setVisibility(View.VISIBLE);
                }
                initHelpBotton(currentQuestionId);
                bindView(index,false);

                // Neighbouring pages use the other two shared views (positions 4, 5 and 6 map to
                // 1, 2 and 0), so adjacent fragments the adapter already holds are rebound as
                // well.
                int iNext = vp_body.getCurrentItem() + 1;
                int iPre = vp_body.getCurrentItem() - 1;
                if (adapter.lsFragment.containsKey(iNext)) {
                    bindView(iNext,false);
                }
                if (adapter.lsFragment.containsKey(iPre)) {
                    bindView(iPre,false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        vp_body.setOffscreenPageLimit(3);
        vp_body.setAdapter(adapter);
        // The page listener does not fire when the starting item is already current, so the first
        // page is bound explicitly.
        vp_body.setCurrentItem(position);
        bindView(position,false);
    }

    int currentPostion = 0;

    /**
     * 绑定控件
     *
     * @param position
     * @param must
     */
    private void bindView(int position, boolean must) {
        ScrollView view = null;
        String index = "";
        switch (position % 3) {
            case 0:
                view = viewContent1;
                index = "viewContent1";
                if (hashViewContent.get(index) == null || hashViewContent.get(index) != position)
                    must = true;
                break;
            case 1:
                view = viewContent2;
                index = "viewContent2";
                if (hashViewContent.get(index) == null || hashViewContent.get(index) != position)
                    must = true;
                break;
            case 2:
                view = viewContent3;
                index = "viewContent3";
                if (hashViewContent.get(index) == null || hashViewContent.get(index) != position)
                    must = true;
                break;
        }

        ((QuestionInfoDelayViewFrag) adapter.instantiateItem(vp_body, position)).bindView(view, must, index, position, this, 2);
    }

    /**
     * Loads the question row from QuestionDao so the help panel reflects the page now shown.
     */
    private void initHelpBotton(Long id) {
        Question question = new QuestionDao().getById(id);
        helpPanel.setQuestion(question);
    }

    ScrollView viewContent1 = null;
    ScrollView viewContent2 = null;
    ScrollView viewContent3 = null;
    /**
     * Keyed by the three view names used in bindView and holding the page position each view is
     * recorded for.
     */
    public HashMap<String, Integer> hashViewContent = new HashMap<String, Integer>();

    @Override
    public void onClick(View v) {
        // Fetches the "errorTypes" list and shows the dialog only if that list is non-empty. The
        // dialog is created once and then reused. Until a page is selected, currentQuestionId is
        // 0, so the id from the intent is used instead.
        if (v.getId() == R.id.tv_title_bar_right) {
            UserInfoTask userTask = new UserInfoTask();
            userTask.getDiscByCode("errorTypes").continueWith(new Continuation<List<EnumItem>, Object>() {
                @Override
                public Object then(Task<List<EnumItem>> task) throws Exception {
                    List<EnumItem> items = task.getResult();
                    if (items != null && items.size() > 0) {
                        if (mDialog == null)
                            mDialog = new ErrorCorrectingDialog(ViewChoiceQuestionActivity.this, items);
                        QuestionDao questionDao = new QuestionDao();
                        if (currentQuestionId == 0)
                            currentQuestionId = questionId;
                        mDialog.showWithQuestion(questionDao.queryQuestion(currentQuestionId));
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        } else if (v.getId() == R.id.im_back) {
            // Steps left by the tracked index; onPageSelected then sets currentPostion to the page
            // actually shown.
            if (currentPostion >= 0)
                vp_body.setCurrentItem(--currentPostion);
        } else if (v.getId() == R.id.im_next) {
            // Steps right only while the index is before the last page.
            if (currentPostion < vp_body.getAdapter().getCount() - 1)
                vp_body.setCurrentItem(++currentPostion);
        }
    }

}
