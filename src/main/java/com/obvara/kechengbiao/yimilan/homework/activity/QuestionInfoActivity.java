/*
 * Shows one question's detail in a fragment and lets the user act on it from a bottom bar: collect
 * or uncollect it, mark or unmark it for setting (出题), report an error, or send it for audit and
 * move to the next one. onBeforeCreate reads the mode flags from the intent. onEndCreate then uses
 * those flags in initModel to pick which buttons show, reads the question and builds the fragment.
 * Network calls go through HomeworkTask, QuestionTask and UserInfoTask. Their Bolts continuations
 * update the shared question field and the button labels on the UI thread. On leaving, sendBack
 * compares the labels with those captured at start and returns what changed, together with the
 * current question, as the activity result.
 */
package com.obvara.kechengbiao.yimilan.homework.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.adapter.CommonAdapter;
import com.obvara.kechengbiao.yimilan.adapter.ViewHolder;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.databases.QuestionCollectDao;
import com.obvara.kechengbiao.yimilan.entity.EnumItem;
import com.obvara.kechengbiao.yimilan.entity.Question;
import com.obvara.kechengbiao.yimilan.entity.QuestionCollect;
import com.obvara.kechengbiao.yimilan.entity.QuestionCollectListResult;
import com.obvara.kechengbiao.yimilan.entity.QuestionResult;
import com.obvara.kechengbiao.yimilan.entity.StringResult;
import com.obvara.kechengbiao.yimilan.homework.fragment.QuestionInfoFrag;
import com.obvara.kechengbiao.yimilan.homework.task.QuestionTask;
import com.obvara.kechengbiao.yimilan.homework.task.teacher.HomeworkTask;
import com.obvara.kechengbiao.yimilan.mine.activity.teacher.BuildQuestionActivity;
import com.obvara.kechengbiao.yimilan.start.task.UserInfoTask;
import com.obvara.kechengbiao.yimilan.widgets.BottomDialog;
import com.obvara.kechengbiao.yimilan.widgets.ErrorCorrectingCallback;
import com.obvara.kechengbiao.yimilan.widgets.ErrorCorrectingDialog;
import com.obvara.kechengbiao.yimilan.widgets.HelpPanel;
import com.obvara.kechengbiao.yimilan.widgets.LRelativeLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 题目详细页面
 */
public class QuestionInfoActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "题目解析页";
    TextView tv_collect;
    TextView tv_correctError;
    TextView tv_audit;
    HelpPanel helpPanel;
    LRelativeLayout viewParent;
    TextView tv_title;
    ImageView back_im;
    private FrameLayout fl_content;
    /**
     * Rebuilt by initFragment each time a question is shown, including after goNext loads the next
     * one.
     */
    QuestionInfoFrag questionInfoFrag;

    private String title = "";
    /**
     * The question being shown; replaced from the intent in onEndCreate and by goNext, and handed
     * back to the caller by sendBack. Its isCollect value, 1 meaning collected, decides the
     * collect button label.
     */
    private Question question = new Question();

    /**
     * Category picker for collecting. showCollectDialog builds it lazily, and it is set back to
     * null after a new category is requested or the question is uncollected, so the next open
     * reloads its list.
     */
    private BottomDialog bottomDialog;

    TextView tv_put_question, tv_title_bar_right;
    LinearLayout ll_two_Button;
    View spaceV, spaceV2;

    /**
     * True while the question is marked for setting; onClick flips it together with the 出题/取消出题
     * label, and sendBack returns it as state.
     */
    boolean hasChecked = false;
    /**
     * When false, ll_two_Button is hidden in onEndCreate.
     */
    boolean needTwoButton = false;

    /**
     * 是否是老师出题模块
     */
    boolean isOutQuestion;
    /**
     * 是否是老师收藏模块
     */
    boolean isCollection;

    /**
     * Used by goNext to fetch the next question.
     */
    HomeworkTask _homeworkTask = new HomeworkTask();
    /**
     * Used for the audit request.
     */
    QuestionTask questionTask = new QuestionTask();

    @Override
    public void onBeforeCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_question_info);
        // The two flags read here are later used by initModel; each defaults to false when absent,
        // and a missing extras bundle finishes the activity.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
        } else {
            isCollection = bundle.getBoolean("isCollection", false);
            isOutQuestion = bundle.getBoolean("isOutQuestion", false);
        }
    }

    @Override
    public void onEndCreate(Bundle savedInstanceState) {
        super.onEndCreate(savedInstanceState);
        tv_collect = (TextView) findViewById(R.id.tv_collect);
        tv_put_question = (TextView) findViewById(R.id.tv_put_question);
        ll_two_Button = (LinearLayout) findViewById(R.id.ll_two_Button);
        tv_audit = (TextView) findViewById(R.id.tv_audit);
        tv_correctError = (TextView) findViewById(R.id.tv_correctError);
        tv_collect.setOnClickListener(this);
        tv_put_question.setOnClickListener(this);

        fl_content = (FrameLayout) findViewById(R.id.fl_content);
        back_im = (ImageView) findViewById(R.id.im_back);
        back_im.setOnClickListener(this);

        tv_title = (TextView) findViewById(R.id.tv_title);
        title = getIntent().getStringExtra("title");
        tv_title.setText(title);
        spaceV = findViewById(R.id.view_space);
        spaceV2 = findViewById(R.id.view_space2);

        tv_title_bar_right = (TextView) findViewById(R.id.tv_title_bar_right);
        tv_title_bar_right.setOnClickListener(this);

        // initModel needs the button and spacer views found above and the flags from
        // onBeforeCreate; initPraise fills the fields that goNext reads.
        initModel();
        initPraise();

        // Reads the same parcelable that initPraise just read; if the question bundle extra is
        // missing, getParcelable is called on null and throws.
        question = (Question) getIntent().getBundleExtra("question").getParcelable("question");
        needTwoButton = getIntent().getBooleanExtra("needTwoButton", false);

        // isCollect 1 means already collected, so the button offers to uncollect.
        if (question.getIsCollect() == 1) {
            tv_collect.setText("取消收藏");
        } else {
            tv_collect.setText("收藏题目");
        }

        hasChecked = getIntent().getBooleanExtra("hasChecked", false);
        if (!hasChecked) {
            tv_put_question.setText("出题");
        } else {
            tv_put_question.setText("取消出题");
        }

        // Captured only after both labels reflect the starting state. For example, opened with
        // 收藏题目, then collected and left: the label is now 取消收藏, so sendBack returns collect=true.
        initialPutQuestionLabel = tv_put_question.getText().toString();
        initialCollectLabel = tv_collect.getText().toString();

        if (!needTwoButton) {
            ll_two_Button.setVisibility(View.GONE);
        }

        tv_correctError.setOnClickListener(this);
        tv_audit.setOnClickListener(this);
        initFragment();
    }

    /**
     * Replaces whatever fragment is in fl_content with a new QuestionInfoFrag for the current
     * question and rebinds the help panel, which is why goNext calls it again after question
     * changes.
     */
    private void initFragment() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("question", question); // 传递question对象

        FragmentManager fManager = getSupportFragmentManager(); // build FragmentManager
        FragmentTransaction fTransaction = fManager.beginTransaction(); // start a transcation
        questionInfoFrag = new QuestionInfoFrag();
        questionInfoFrag.setArguments(bundle);
        fTransaction.replace(R.id.fl_content, questionInfoFrag);
        // commit schedules the transaction, so the fragment is attached after this method returns
        // rather than immediately.
        fTransaction.commit();

        helpPanel = (HelpPanel) findViewById(R.id.hp_botton);
        helpPanel.setQuestion(question);

        viewParent = (LRelativeLayout) findViewById(R.id.view_parent);
        // Hides the help panel while a finger is down on the page and shows it again on release;
        // moves are ignored.
        viewParent.setTouch(new LRelativeLayout.OnTouch() {
            @Override
            public void down() {
                helpPanel.hideAnim();
            }

            @Override
            public void move() {

            }

            @Override
            public void up() {
                helpPanel.showAnim();
            }
        });
    }

    /**
     * 赞功能
     */
    private void initPraise() {
        // Caches the user id, question id and section subject of the question the activity opened
        // with. Only this method assigns them, so they stay fixed when goNext swaps the question.
        question = (Question) getIntent().getBundleExtra("question").getParcelable("question");
        useId = App.getUserId_2();
        questionId = String.valueOf(question.getId());
        sectionSubject = question.getSectionSubject();
    }

    /**
     * Hides all four bottom buttons first. In ISRD mode it shows audit and error report. Otherwise
     * it shows collect unless isOutQuestion and 出题 unless isCollection, and keeps spaceV only when
     * both are visible: isCollection alone leaves just the collect button with no spacer, and both
     * flags leave neither button.
     */
    private void initModel() {
        tv_audit.setVisibility(View.GONE);
        tv_correctError.setVisibility(View.GONE);
        tv_collect.setVisibility(View.GONE);
        tv_put_question.setVisibility(View.GONE);
        if (App.ISRD()) {
            spaceV.setVisibility(View.GONE);
            tv_audit.setVisibility(View.VISIBLE);
            tv_correctError.setVisibility(View.VISIBLE);
        } else {
            spaceV2.setVisibility(View.GONE);
            if (!isOutQuestion) {
                tv_collect.setVisibility(View.VISIBLE);
            }
            if (!isCollection) {
                tv_put_question.setVisibility(View.VISIBLE);
            }

            if (isCollection || isOutQuestion) {
                spaceV.setVisibility(View.GONE);
            } else {
                spaceV.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Locals taken from the current question, which can differ from the fields set in
        // initPraise once goNext has run.
        Long questionId = question.getId();
        String sectionSubject = question.getSectionSubject();

        if (v.getId() == R.id.im_back) {
            // The result is set before finish so the caller receives it.
            sendBack();
            finish();
        } else if (v.getId() == R.id.tv_title_bar_right || v.getId() == R.id.tv_correctError) {//纠错
            // Fetches the error type list, then shows the error dialog on the UI thread; a null or
            // empty list shows nothing. The dialog is created only when mDialog is null and is
            // reused otherwise. After a successful report in ISRD mode the next question is
            // loaded.
            new UserInfoTask().getDiscByCode("errorTypes").continueWith(new Continuation<List<EnumItem>, Object>() {
                @Override
                public Object then(Task<List<EnumItem>> task) throws Exception {
                    List<EnumItem> items = task.getResult();
                    if (items != null && items.size() > 0) {
                        if (mDialog == null) {
                            mDialog = new ErrorCorrectingDialog(QuestionInfoActivity.this, items);
                        }
                        mDialog.showWithQuestion(question);
                        mDialog.setErrorCorrectingCallback(new ErrorCorrectingCallback() {
                            @Override
                            public void Success() {
                                if (App.ISRD()) {
                                    goNext();
                                }
                            }
                        });
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);

        } else if (v.getId() == R.id.tv_collect) {
            if (question.getIsCollect() == 1) {
                clearCollectQuestions(question);
            } else {
                // 显示选择收藏题目分类列表
                showCollectDialog();
            }
        } else if (v.getId() == R.id.tv_put_question) {
            // Toggling moves the label away from its initial value, so sendBack reports
            // putquestion with the new state, and the activity closes at once.
            if (!hasChecked) {
                hasChecked = true;
                tv_put_question.setText("取消出题");
            } else {
                hasChecked = false;
                tv_put_question.setText("出题");
            }
            sendBack();
            finish();
        } else if (v.getId() == R.id.tv_add) {
            // Dropping the dialog makes showCollectDialog rebuild it, so the category created in
            // BuildQuestionActivity appears next time; onActivityResult handles the GET_NEW_SET
            // reply.
            bottomDialog.dismiss();
            bottomDialog = null;
            Intent intent = new Intent(QuestionInfoActivity.this, BuildQuestionActivity.class);
            startActivityForResult(intent, GET_NEW_SET);
        } else if (v.getId() == R.id.tv_audit) {
            // Sends the current question for audit and toasts the server message on the UI thread.
            // The second continuation runs after the first whether the audit succeeded or not, and
            // loads the next question.
            questionTask.quesitonAudit(questionId, sectionSubject).continueWith(new Continuation<StringResult, Object>() {
                @Override
                public Object then(Task<StringResult> task) throws Exception {
                    if (task.getResult().code == 1) {
                        ToastUtil.show(QuestionInfoActivity.this, task.getResult().msg);
                    }
                    ToastUtil.show(QuestionInfoActivity.this, task.getResult().msg);
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation<Object, Object>() {
                @Override
                public Object then(Task<Object> task) throws Exception {
                    goNext();
                    return null;
                }
            });

        }
    }

    /**
     * 跳转下一题
     */
    private void goNext() {
        // Stays up until the request's continuation runs.
        loadingDialog.show();
        Intent intent = getIntent();
        // The id sent depends on from: chapterId by default, questionCollectId when from is 78,
        // knowledgeId when from is 84; each is 0 when its extra is absent.
        long id = intent.getLongExtra("chapterId", 0);
        int from = intent.getIntExtra("from", 0);
        if (from == 78) {
            id = intent.getLongExtra("questionCollectId", 0);
        } else if (from == 84) {
            id = intent.getLongExtra("knowledgeId", 0);
        }
        // Filters come from the launching intent, and sectionSubject is the field cached by
        // initPraise; only the first returned question is used.
        _homeworkTask.getQuestionByChapterIdOrCollectId(
                from,
                id, 1, 1,
                sectionSubject,
                intent.getIntExtra("difficulty", 0),
                intent.getStringExtra("questionType"),
                intent.getIntExtra("isCollect", 0),
                intent.getIntExtra("isMakeout", 0)).continueWith(new Continuation<QuestionResult, Object>() {
            @Override
            public Object then(Task<QuestionResult> task) throws Exception {
                // The loading dialog is dismissed whatever the request returns. An empty
                // data list keeps the current question on screen.
                if (task.getResult() != null && task.getResult().code == 1) {
                    if (task.getResult().getData().size() > 0) {
                        question = task.getResult().getData().get(0);
                        initFragment();
                    }
                }
                loadingDialog.dismiss();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 收藏分类筛选
     */
    public void showCollectDialog() {
        // The dialog and its list are built on first use only; later calls show the cached dialog
        // without reloading until bottomDialog is set back to null.
        if (bottomDialog == null) {
            bottomDialog = new BottomDialog(this, R.layout.dialog_teacher_question_list);
            final ListView listView = (ListView) bottomDialog.findViewById(R.id.lv_content);
            RelativeLayout tv_add = (RelativeLayout) bottomDialog.findViewById(R.id.tv_add);
            // Clicks on tv_add go to onClick, which opens BuildQuestionActivity.
            tv_add.setOnClickListener(this);
            final HomeworkTask homeworkTask = new HomeworkTask();
            // Rows are read from QuestionCollectDao after the request finishes, so a failed
            // request toasts its message and still shows whatever categories the DAO holds.
            homeworkTask.getTeacherQuestionCollect().continueWith(new Continuation<QuestionCollectListResult, Object>() {
                @Override
                public Object then(Task<QuestionCollectListResult> task) throws Exception {
                    if (task.getResult().code != 1) {
                        ToastUtil.show(QuestionInfoActivity.this, task.getResult().msg);
                    }
                    QuestionCollectDao questionCollectDao = new QuestionCollectDao();
                    updateQuestionCollectUI(listView, questionCollectDao.getList());
                    bottomDialog.show();
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        } else {
            bottomDialog.show();
        }
    }

    /**
     * 取消收藏
     */
    public void clearCollectQuestions(final Question itemValue) {
        // On success it marks the passed question uncollected, drops the cached category dialog so
        // the next open rebuilds it, and restores the collect label; on failure it only toasts.
        HomeworkTask homeworkTask = new HomeworkTask();
        homeworkTask.clearCollectQuestions(String.valueOf(itemValue.getId())).continueWith(new Continuation<ResultUtils, Object>() {
            @Override
            public Object then(Task<ResultUtils> task) throws Exception {
                if (task.getResult().code == 1) {
                    itemValue.setIsCollect(0);
                    bottomDialog = null;
                    tv_collect.setText("收藏题目");
                } else {
                    ToastUtil.show(QuestionInfoActivity.this, task.getResult().msg);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void updateQuestionCollectUI(ListView lv, List<QuestionCollect> list) {
        // The adapter gets a copy of the list, but the rows keep the same QuestionCollect objects,
        // so the count changed in collectQuestion is on the object a row binds.
        final ArrayList<QuestionCollect> list1 = new ArrayList<QuestionCollect>();
        list1.addAll(list);

        CommonAdapter<QuestionCollect> mAdapter = new CommonAdapter<QuestionCollect>(this, list1, R.layout.item_question_collection_list) {
            @Override
            public void convert(ViewHolder helper, final QuestionCollect item, int position) {
                helper.setText(R.id.tv_name, item.getName());
                helper.setText(R.id.tv_questionCount, item.getQuestionCount() + "");
                // storageType 0 and 1 get their own icons; any other value gets the custom icon.
                if (item.getStorageType() == 0) {
                    helper.setImageResource(R.id.iv_icon, R.drawable.question_default);
                } else if (item.getStorageType() == 1) {
                    helper.setImageResource(R.id.iv_icon, R.drawable.question_photo);
                } else {
                    helper.setImageResource(R.id.iv_icon, R.drawable.question_custom);
                }
                helper.setOnClick(R.id.rl_name, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //收藏题目
                        collectQuestion(item);
                    }
                });
            }
        };
        lv.setAdapter(mAdapter);
    }

    /**
     * 收藏
     */
    private void collectQuestion(final QuestionCollect item) {
        // Dismisses the picker first. The payload is id:chapterId:knowId; for the current
        // question, for example 12:3:7; for id 12, chapter 3 and knowledge point 7.
        bottomDialog.dismiss();
        HomeworkTask homeworkTask = new HomeworkTask();
        homeworkTask.collectQuestions(question.getId() + ":" + question.getChapterId() + ":" + question.getKnowId() + ";",
                String.valueOf(item.getId())).continueWith(new Continuation<ResultUtils, Object>() {
            @Override
            public Object then(Task<ResultUtils> task) throws Exception {
                if (task.getResult().code == 1) {
                    question.setIsCollect(1);
                    // On success the category's count string is bumped, for example 4 to 5, and
                    // saved through the DAO. A non-numeric count makes parseInt throw, which the
                    // continuation captures in its task, so the save and the label change are
                    // skipped.
                    int x = Integer.parseInt(item.getQuestionCount());
                    x++;
                    item.setQuestionCount(x + "");
                    QuestionCollectDao dao = new QuestionCollectDao();
                    dao.update(item);
                    tv_collect.setText("取消收藏");
                } else {
                    ToastUtil.show(QuestionInfoActivity.this, task.getResult().msg);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Request code for BuildQuestionActivity, checked in onActivityResult.
     */
    public static final int GET_NEW_SET = 1005;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GET_NEW_SET && resultCode == RESULT_OK && data != null) {
            String storageId = data.getStringExtra("storageId");
            if (StringUtils.isNotBlank(storageId)) {
                // Collects the question straight into the category just created, whose id comes
                // back as storageId; a blank id does nothing.
                collectQuestion(question, data.getStringExtra("storageId"));
            }
        }
    }

    /**
     * 收藏
     */
    private void collectQuestion(final Question item, String storageId) {
        // Same payload as the picker version but with an explicit category id and no count update.
        // On success it clears mDialog so the error dialog is rebuilt on the next report.
        HomeworkTask homeworkTask = new HomeworkTask();
        homeworkTask.collectQuestions(item.getId() + ":" + item.getChapterId() + ":" + item.getKnowId() + ";", storageId).continueWith(new Continuation<ResultUtils, Object>() {
            @Override
            public Object then(Task<ResultUtils> task) throws Exception {
                if (task.getResult().code == 1) {
                    question.setIsCollect(1);
                    mDialog = null;
                    tv_collect.setText("取消收藏");
                } else {
                    ToastUtil.show(QuestionInfoActivity.this, task.getResult().msg);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }


    /**
     * Error dialog created when null from the fetched error types and reused by later clicks.
     */
    ErrorCorrectingDialog mDialog;

    private String useId = "";
    private String questionId = "";
    /**
     * sectionSubject is read by goNext and keeps the value from the question first opened.
     */
    private String sectionSubject = "";

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // sendBack runs before finish so the result is in place; the event still goes on to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            sendBack();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Filled in onEndCreate; they hold the starting labels that sendBack compares against.
     */
    private String initialCollectLabel = "";
    private String initialPutQuestionLabel = "";

    /**
     * Reports changes by comparing labels, not flags. collect is added when the collect label
     * differs from its start, and putquestion plus state (hasChecked) when the 出题 label does;
     * toggling twice restores a label and sends no flag. The current question, with any new
     * isCollect, always goes back in a bundle, and -1 is Activity.RESULT_OK.
     */
    private void sendBack() {
        String collectStr = tv_collect.getText().toString();
        String putQuestionStr = tv_put_question.getText().toString();

        Intent intent = new Intent();
        if (!initialCollectLabel.equals(collectStr)) {
            intent.putExtra("collect", true);
        }

        if (!initialPutQuestionLabel.equals(putQuestionStr)) {
            intent.putExtra("putquestion", true);
            intent.putExtra("state", hasChecked);
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable("question", question);
        intent.putExtra("question", bundle);
        setResult(-1, intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start and end calls are paired across onResume and onPause for Umeng page tracking.
        MobclickAgent.onPageStart("题目管理页");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("题目管理页");
        MobclickAgent.onPause(this);
    }
}
