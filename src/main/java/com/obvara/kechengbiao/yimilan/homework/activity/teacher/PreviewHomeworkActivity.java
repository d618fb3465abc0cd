/*
 * Shows a teacher's selected homework questions one per page in a swipeable pager, where the
 * teacher can replace or remove a question, report an error in one, and then go on to confirm the
 * homework. The question list `lsData` comes from one of two sources, chosen by the `from` extra.
 * One is an asynchronous auto-generation request, whose callback calls `initData`. The other is
 * the locally stored question bar, where `initData` is called directly. `initData` rebuilds the
 * adapter. Three reusable `ScrollView` containers are shared across pages by `bindView`, with
 * `hashViewContent` used to decide when a container must be redrawn. Every `HomeworkTask` callback
 * runs on the UI thread, so it can change `lsData` and views directly.
 */
package com.obvara.kechengbiao.yimilan.homework.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.adapter.FragmentAdapter;
import com.obvara.kechengbiao.yimilan.common.DateUtils;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.common.ViewPagerScroller;
import com.obvara.kechengbiao.yimilan.databases.ArtificialQuestionDao;
import com.obvara.kechengbiao.yimilan.databases.QuestionDao;
import com.obvara.kechengbiao.yimilan.entity.ArtificialQuestion;
import com.obvara.kechengbiao.yimilan.entity.EnumItem;
import com.obvara.kechengbiao.yimilan.entity.Question;
import com.obvara.kechengbiao.yimilan.entity.QuestionResult;
import com.obvara.kechengbiao.yimilan.entity.QuestionSingleResult;
import com.obvara.kechengbiao.yimilan.homework.fragment.QuestionInfoDelayViewFrag;
import com.obvara.kechengbiao.yimilan.homework.task.teacher.HomeworkTask;
import com.obvara.kechengbiao.yimilan.start.task.UserInfoTask;
import com.obvara.kechengbiao.yimilan.widgets.ErrorCorrectingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click listener, and `onClick` dispatches by view id. Both `tv_change` and
 * `im_next` are handled there, along with the title bar buttons and the arrow images.
 */
public class PreviewHomeworkActivity extends BaseActivity implements
        View.OnClickListener {
    private static final String TAG = "预览作业";
    ViewPager vp_body;
    FragmentAdapter adapter;
    TextView tv_next;
    /**
     * Read once from the intent in `onBeforeCreate`, defaulting to 0. It picks the question source
     * in `initControl` and the wording and behaviour of `tv_change`, and it decides whether the
     * homework name is passed on or generated.
     */
    int from;
    TextView tv_change;
    private Question currentQuetion;
    /**
     * Passed through unchanged to `AutoMakeoutQuestion` and `ChangeQuestion`. When it equals 2,
     * `changeQuestion` sends the knowledge id in place of the chapter id.
     */
    int questionFrom;
    /**
     * Kept in step with the pager by `onPageSelected` and read by the arrow buttons. It is not
     * reset when `initData` rebuilds the adapter.
     */
    private int currentPostion = 0;
    /**
     * Set only by `removeQuestion`. It is read when leaving through the title-bar back button or
     * the hardware back key, so the caller gets `RESULT_OK` and can reload.
     */
    boolean needRefreshParent;// 刷新父界面标识
    private ImageView im_back;
    private ImageView im_next;
    ArrayList<Question> lsData;
    Handler handler = new Handler();
    /**
     * Created lazily on the first successful error-type lookup and reused after that, so the types
     * loaded first stay in use.
     */
    ErrorCorrectingDialog mDialog;

    @Override
    public void onBeforeCreate(Bundle savedInstanceState) {
        super.onBeforeCreate(savedInstanceState);
        this.TagName = TAG;
        setContentView(R.layout.activity_preview_homework);
        Intent intent = getIntent();
        from = intent.getIntExtra("from", 0);
        questionFrom = intent.getIntExtra("questionFrom", 0);
    }

    @Override
    public void onEndCreate(Bundle savedInstanceState) {
        super.onEndCreate(savedInstanceState);

        initControl();
    }

    private void initControl() {
        vp_body = ((ViewPager) findViewById(R.id.vp_body));
        tv_next = ((TextView) findViewById(R.id.tv_next));
        tv_change = ((TextView) findViewById(R.id.tv_change));
        setPreImageClick(this);
        tv_next.setOnClickListener(this);
        tv_change.setOnClickListener(this);
        setNextButtonText("纠错");
        setNextButtonClick(this);
        if (from == 47) {
            // 自动出题
            tv_change.setText("换一题");
            Intent intent = getIntent();
            long difficulty = intent.getLongExtra("difficulty", 0);
            long objCount = intent.getLongExtra("objCount", 0);
            long subCount = intent.getLongExtra("subCount", 0);
            String strChapterQuestion = intent.getStringExtra("strChapterQuestion");
            getQuestions(questionFrom, difficulty, objCount, subCount, strChapterQuestion);

        } else if (from == 76) {
            // 题目栏
            tv_change.setText("移除本题");
            // In question-bar mode, the stored ids are looked up in the local question table. If
            // the bar is empty, the screen closes at once with a toast.
            List<ArtificialQuestion> list = new ArtificialQuestionDao().getList();
            if (list == null || list.size() <= 0) {
                ToastUtil.show(this, "题目栏中还没有题目～");
                finish();
                return;
            }
            List<Long> ls = new ArrayList<>();
            for (ArtificialQuestion artificialQuestion : list) {
                ls.add(artificialQuestion.getId());
            }
            QuestionDao questionDao = new QuestionDao();
            lsData = new ArrayList<>();
            // A null result means nothing was saved. `lsData` is then left empty, and the pager is
            // never built.
            List<Question> lsSaved = questionDao.getQuestionsByIds(ls);
            if (lsSaved == null) {
                ToastUtil.show(this, "还没有出题信息");
                return;
            }
            lsData.addAll(lsSaved);
            // Numbers questions from 1 in list order. `changeQuestion` later uses this number to
            // find which entry to overwrite.
            for (int i = 0; i < lsData.size(); i++) {
                if (lsData.get(i) != null) {
                    lsData.get(i).setNo(i + 1);
                }
            }
            initData(0);
        }
        // The arrow images start hidden. They are shown once the pager exists and has more than
        // one page, or as pages are selected.
        im_back = (ImageView) this.findViewById(R.id.im_back);
        im_next = (ImageView) this.findViewById(R.id.im_next);
        im_next.setOnClickListener(this);
        im_back.setOnClickListener(this);
        im_back.setVisibility(View.GONE);
        im_next.setVisibility(View.GONE);
        showPreImage();
        // Installs a custom scroller on the pager, most likely to change how fast `setCurrentItem`
        // scrolls between pages.
        ViewPagerScroller scroller = new ViewPagerScroller(this);

        scroller.initViewPagerScroll(vp_body);
    }

    /**
     * 初始化显示对应习题
     *
     * @param currentIndex
     */
    private void initData(final int currentIndex) {
        // Does nothing but toast when the list is empty. Otherwise it sets the current question
        // and the title, such as "(2/5)" for index 1 of 5, then builds the pager after a 500 ms
        // delay while the loading dialog is shown. `removeQuestion` calls it again to rebuild
        // everything around a new index.
        if (lsData != null && lsData.size() > 0) {
            loadingDialog.show();
            currentQuetion = (lsData.get(currentIndex));
            setTitle("预览作业(" + (currentIndex + 1) + "/" + lsData.size() + ")");
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    // 创建三个习题容器
                    if (lsData.size() > 0 && viewContent1 == null) {
                        // Up to three containers are inflated, one per residue of position modulo
                        // 3, and only as many as there are questions. Containers already created
                        // survive a rebuild.
                        viewContent1 = (ScrollView) getLayoutInflater().inflate(
                                R.layout.frag_question_info2, null);
                    }
                    if (lsData.size() > 1 && viewContent2 == null) {
                        viewContent2 = (ScrollView) getLayoutInflater().inflate(
                                R.layout.frag_question_info2, null);
                    }
                    if (lsData.size() > 2 && viewContent3 == null) {
                        viewContent3 = (ScrollView) getLayoutInflater().inflate(
                                R.layout.frag_question_info2, null);
                    }
                    // A new adapter is built on every call, with one `QuestionInfoDelayViewFrag`
                    // per question. The question is passed as a parcelable argument.
                    adapter = new FragmentAdapter<Question>(
                            getSupportFragmentManager(),
                            lsData) {

                        @Override
                        protected Fragment newInstance(Question data) {
                            Fragment fragment = new QuestionInfoDelayViewFrag();
                            Bundle args = new Bundle();
                            args.putParcelable("question", data);
                            fragment.setArguments(args);
                            return fragment;
                        }

                        // Returning `POSITION_NONE` for these fragments makes
                        // `notifyDataSetChanged` drop and recreate every page. That is how a
                        // replaced question becomes visible.
                        @Override
                        public int getItemPosition(Object object) {
                            if (object.getClass().getName().equals(QuestionInfoDelayViewFrag.class.getName())) {
                                return PagerAdapter.POSITION_NONE;
                            } else {
                                return super.getItemPosition(object);
                            }
                        }
                    };
                    // An offscreen limit of 3 keeps neighbouring pages alive, so the neighbours
                    // that `bindView` asks the adapter for usually exist already.
                    vp_body.setOffscreenPageLimit(3);
                    vp_body.setAdapter(adapter);
                    vp_body.setCurrentItem(currentIndex);
                    // The first page is bound before any page-change event, because setting the
                    // starting item here does not go through the listener registered below.
                    bindView(currentIndex, false);
                    vp_body.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                        @Override
                        public void onPageSelected(int position) {
                            // Keeps `currentPostion` and `currentQuetion` in step with swipes, so
                            // the arrows, replace, remove and error report all act on the visible
                            // page.
                            currentPostion = position;
                            currentQuetion = lsData.get(position);
                            setTitle("预览作业(" + (position + 1) + "/" + lsData.size() + ")");
                            // On the first page only the forward arrow shows, and on the last page
                            // only the back arrow shows. With a single page, position 0 matches
                            // first, so the forward arrow is shown even though there is nowhere to
                            // go.
                            if (position == 0) {
                                im_back.setVisibility(View.GONE);
                                im_next.setVisibility(View.VISIBLE);
                            } else if (position == vp_body.getAdapter().getCount() - 1) {
                                im_next.setVisibility(View.GONE);
                                im_back.setVisibility(View.VISIBLE);
                            } else {
                                im_back.setVisibility(View.VISIBLE);
                                im_next.setVisibility(View.VISIBLE);
                            }
                            bindView(position, false);
                            // Rebinds the neighbours the adapter has already created. Their
                            // containers may have been taken over by another position with the
                            // same remainder modulo 3.
                            int currentTag = vp_body.getCurrentItem();
                            int next = currentTag + 1;
                            int pre = currentTag - 1;
                            if (adapter.lsFragment.containsKey(next)) {
                                bindView(next, false);
                            }
                            if (adapter.lsFragment.containsKey(pre)) {
                                bindView(pre, false);
                            }
                        }

                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            Log.e(this.getClass().getName(), "onPageScrolled");
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                    // Shows the forward arrow only when there is a second page, because arrow
                    // visibility is otherwise set only on a page change.
                    if (adapter.getCount() > 1) {
                        im_next.setVisibility(View.VISIBLE);
                    }
                    loadingDialog.dismiss();
                }
            }, 500);
        } else {
            ToastUtil.show(this, "还没有题目～");
        }
    }

    /**
     * @param position 绑定视图的位置
     * @param must     是否需要刷新
     */
    private void bindView(int position, boolean must) {
        ScrollView viewContent = null;
        String tag = "";
        // Maps a position onto one of three shared containers by `position % 3`. For example,
        // position 4 gives 1 and uses `viewContent2` with tag "viewContent2". A container serves
        // its position and every third one after it.
        switch (position % 3) {
            case 0:
                viewContent = viewContent1;
                tag = "viewContent1";
                // A redraw is forced when this container has no recorded position or holds a
                // different one. The boxed value is unboxed here because `position` is an `int`,
                // so the check compares values. A caller's `true` is never lowered to `false`.
                if (hashViewContent.get(tag) == null || hashViewContent.get(tag) != position) {
                    must = true;
                }
                break;
            case 1:
                viewContent = viewContent2;
                tag = "viewContent2";
                if (hashViewContent.get(tag) == null || hashViewContent.get(tag) != position) {
                    must = true;
                }
                break;
            case 2:
                viewContent = viewContent3;
                tag = "viewContent3";
                if (hashViewContent.get(tag) == null || hashViewContent.get(tag) != position) {
                    must = true;
                }
                break;
        }
        // `instantiateItem` returns the page's existing fragment or makes a new one. The fragment
        // then draws its question into the shared container.
        QuestionInfoDelayViewFrag frag = (QuestionInfoDelayViewFrag) adapter.instantiateItem(vp_body, position);
        frag.bindView(viewContent, must, tag, position, this, 1);
    }

    /**
     * The three shared containers, indexed by position modulo 3. They are created lazily in
     * `initData` and stay null when there are too few questions.
     */
    ScrollView viewContent1 = null;
    ScrollView viewContent2 = null;
    ScrollView viewContent3 = null;
    /**
     * 储存当前所绑定的视图
     */
    public HashMap<String, Integer> hashViewContent = new HashMap<String, Integer>();

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_next) {// 生成作业
            if (lsData != null && lsData.size() > 0) {
                Intent intent = new Intent(this, ConfirmHomeworkActivity.class);
                if (from == 47) {
                    intent.putExtra("homeworkname", getIntent().getStringExtra("homeworkname"));
                } else {
                    intent.putExtra("homeworkname", DateUtils.Date2String(DateUtils.getCurrentDate(), "MM月dd日") + UserUtils.getLoginInfo().getSubjectName() + "作业");// 自动命名一个作业名称
                }
                // Sends each question as `id:source:type:chapter:knowledge` followed by a comma.
                // `getId` turns a missing or zero chapter or knowledge id into an empty field, so
                // a question with no chapter gives `12:1:3::5,`. The string always ends with a
                // comma.
                String questionMaps = "";
                for (Question data : lsData) {
                    questionMaps += data.getId() + ":" + data.getQuestionFrom() + ":" + data.getQuestionType() + ":" + getId(data.getChapterId()) + ":" + getId(data.getKnowId()) + ",";
                }
                intent.putExtra("questionMaps", questionMaps);
                startActivity(intent);
            } else {
                ToastUtil.show(this, "还没有题目～");
            }
        } else if (v.getId() == R.id.tv_change) {
            if (currentQuetion != null) {
                if (from == 47) {
                    changeQuestion();// 切换试题
                } else {
                    removeQuestion();// 移除试题
                }
            }
        } else if (v.getId() == R.id.iv_title_bar_left) {
            // The title-bar back button and the back key both pass through here, so a caller is
            // told to refresh only after a removal.
            if (needRefreshParent) {
                this.setResult(RESULT_OK);
            }
            finish();
        } else if (v.getId() == R.id.im_back) {// 前一个
            if (currentPostion >= 0) {
                vp_body.setCurrentItem(--currentPostion);
            }
        } else if (v.getId() == R.id.im_next) {// 后一个
            // Moves forward only while there is a next page. `onPageSelected` then updates the
            // title, the arrows and the bindings.
            if (currentPostion < vp_body.getAdapter().getCount() - 1) {
                vp_body.setCurrentItem(++currentPostion);
            }
        } else if (v.getId() == R.id.tv_title_bar_right) {// 纠错
            // Loads the error-type dictionary on each tap. The dialog opens only when the list is
            // non-empty, with the question shown at that moment.
            new UserInfoTask().getDiscByCode("errorTypes").
                    continueWith(new Continuation<List<EnumItem>, Object>() {
                        @Override
                        public Object then(Task<List<EnumItem>> task) throws Exception {
                            List<EnumItem> lscode = task.getResult();
                            if (lscode != null && lscode.size() > 0) {
                                if (mDialog == null) {
                                    mDialog =
                                            new ErrorCorrectingDialog(PreviewHomeworkActivity.this,
                                                    lscode);
                                }
                                mDialog.showWithQuestion(currentQuetion);
                            }
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * Returns an empty string for null or zero, so those ids become empty fields in
     * `questionMaps`.
     */
    private String getId(Long value) {
        if (value == null || value == 0l) {
            return "";
        }
        return String.valueOf(value);
    }

    /**
     * Asks the server for a replacement that matches the current question's source, chapter or
     * knowledge point, difficulty, type and subject. The current id is sent along with them. On
     * success the list entry is overwritten in place, so the number of questions and their order
     * stay the same.
     */
    private void changeQuestion() {
        // 换一题
        loadingDialog.show();
        HomeworkTask homewrokTask = new HomeworkTask();
        // A null chapter id becomes 0. When `questionFrom` is 2, the knowledge id is sent in the
        // chapter slot instead.
        long chapterId = currentQuetion.getChapterId() == null ? 0 : currentQuetion.getChapterId();
        if (questionFrom == 2) {
            chapterId = currentQuetion.getKnowId();
        }
        homewrokTask.ChangeQuestion(questionFrom, chapterId,
                currentQuetion.getDifficulty(), currentQuetion.getQuestionType(),
                currentQuetion.getSectionSubject(), currentQuetion.getId())
                .continueWith(new Continuation<QuestionSingleResult, Object>() {
                    @Override
                    public Object then(Task<QuestionSingleResult> task) throws Exception {
                        // A result counts as successful only if it is non-null, has code 1 and
                        // carries data. Anything else shows the result's message.
                        if (task.getResult() != null && task.getResult().code == 1 && task.getResult().getData() != null) {
                            Question resultQuestion = task.getResult().getData();
                            // Finds the entry by its question number, not by reference, and copies
                            // the new question's fields into it. The number itself is kept, so its
                            // position and the title numbering do not change.
                            for (Question data : lsData) {
                                if (data.getNo() == currentQuetion.getNo()) {
                                    data.setChapterId(resultQuestion.getChapterId());
                                    data.setContent(resultQuestion.getContent());
                                    data.setDifficulty(resultQuestion.getDifficulty());
                                    data.setGroupInfo(resultQuestion.getGroupInfo());
                                    data.setHot(resultQuestion.getHot());
                                    data.setId(resultQuestion.getId());
                                    data.setIsCollect(resultQuestion.getIsCollect());
                                    data.setIsOut(resultQuestion.getIsOut());
                                    data.setNo(currentQuetion.getNo());
                                    data.setParse(resultQuestion.getParse());
                                    data.setQuestionFrom(resultQuestion.getQuestionFrom());
                                    data.setQuestionType(resultQuestion.getQuestionType());
                                    data.setRightAnswer(resultQuestion.getRightAnswer());
                                    data.setSectionSubject(resultQuestion.getSectionSubject());
                                    data.setRightRate(resultQuestion.getRightRate());
                                    break;
                                }
                            }
                            // `notifyDataSetChanged` recreates the pages, because of
                            // `POSITION_NONE`. The current page is then redrawn by force, and its
                            // existing neighbours are rebound.
                            adapter.notifyDataSetChanged();
                            bindView(vp_body.getCurrentItem(), true);
                            int next = vp_body.getCurrentItem() + 1;
                            int pre = vp_body.getCurrentItem() - 1;
                            if (adapter.lsFragment.containsKey(next)) {
                                bindView(next, false);
                            }
                            if (adapter.lsFragment.containsKey(pre)) {
                                bindView(pre, false);
                            }
                        } else {
                            ToastUtil.show(PreviewHomeworkActivity.this, task.getResult().msg);
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) throws Exception {
                // `continueWith` runs whether the previous step succeeded or threw, so the loading
                // dialog is dismissed either way.
                loadingDialog.dismiss();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Deletes the current question from the stored question bar and from `lsData`, and marks the
     * caller for refresh. It then rebuilds the pager, or closes when nothing is left.
     */
    private void removeQuestion() {
        loadingDialog.show();
        needRefreshParent = true;
        // The index is read before removal and then clamped. For example, with three questions and
        // index 2 removed, two remain and the index becomes 1.
        int currentIndex = vp_body.getCurrentItem();
        ArtificialQuestionDao dao = new ArtificialQuestionDao();
        ArtificialQuestion item = new ArtificialQuestion();
        item.setId(currentQuetion.getId());
        // Only the id is set on the item passed to the DAO, so deletion is keyed on the question
        // id.
        dao.delte(item);
        lsData.remove(currentQuetion);
        if (currentIndex >= lsData.size()) {
            currentIndex = lsData.size() - 1;
        }
        if (lsData.size() <= 0) {
            loadingDialog.dismiss();
            setResult(RESULT_OK);
            finish();
        } else {
            initData(currentIndex);
        }
    }

    /**
     * Sends the hardware back key through the title-bar back handler, so the refresh result is set
     * the same way.
     */
    @Override
    public void MyBackKey() {
        super.MyBackKey();
        onClick(findViewById(R.id.iv_title_bar_left));
    }

    private void getQuestions(int questionFrom, long difficulty, long objCount, long subCount, String strChapterQuestion) {
        loadingDialog.show();
        HomeworkTask task = new HomeworkTask();
        task.AutoMakeoutQuestion(questionFrom, difficulty, objCount, subCount, strChapterQuestion,UserUtils.getLoginInfo().getSectionSubject()).continueWith(new Continuation<QuestionResult, Object>() {
            @Override
            public Object then(Task<QuestionResult> task) throws Exception {
                loadingDialog.dismiss();
                // On code 1 the server list replaces `lsData`, and the pager is built at index 0.
                // An empty list or a failed request shows a message and closes the screen.
                if (task.getResult() != null && task.getResult().code == 1) {
                    lsData = task.getResult().getData();
                    if (lsData != null && lsData.size() > 0) {
                        initData(0);
                    } else {
                        ToastUtil.show(PreviewHomeworkActivity.this,"未获取到题目信息！");
                        finish();
                    }
                } else {
                    ToastUtil.show(PreviewHomeworkActivity.this, task.getResult() != null ? task.getResult().msg : "未获取到题目信息！");
                    finish();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
