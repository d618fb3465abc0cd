/*
 * Lets a teacher choose how many questions to draw from each chapter in a tree, then passes that
 * choice to a preview screen. onCreateView inflates layoutId, finds the controls, calls
 * loadSelectedNodes and then initData. Subclasses fill lsChapter in initData and call initTree,
 * which builds the chapter tree and reopens nodes whose ids are in lsSelectedChapter. Tapping
 * tv_next runs next, which totals the leaf chapters' wanted counts, asks for difficulty and the
 * objective/subjective split in a reused dialog, and starts PreviewHomeworkActivity with the
 * results. The empty hook methods are there for subclasses to override.
 */
package com.obvara.kechengbiao.yimilan.homework.fragment.teacher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseFragment;
import com.obvara.kechengbiao.yimilan.common.DateUtils;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.entity.Chapter;
import com.obvara.kechengbiao.yimilan.homework.activity.teacher.PreviewHomeworkActivity;
import com.obvara.kechengbiao.yimilan.homework.activity.teacher.SelectQuestionOtherInfoDialog;
import com.obvara.kechengbiao.yimilan.homework.activity.teacher.TeacherAddHomeWorkByRandomActivity;
import com.obvara.kechengbiao.yimilan.homework.holder.ChapterHolder;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class AddHomeworkBaseFragment extends BaseFragment implements View.OnClickListener {
    ViewGroup containerView = null;
    TextView tv_next = null;
    protected TextView tv_title = null;

    /**
     * Flat chapter list. Parent links go through getParentId, and initTree rewrites the leaf flag
     * on each item.
     */
    public List<Chapter> lsChapter;
    TreeNode root = null;

    /**
     * Running question total. refreshTotal adds to it, and next recomputes it from the chapters.
     */
    public Long questionTotal = (long) 0;
    Long difficulty;
    /**
     * Split of questionTotal into objective and subjective counts, set when the dialog is
     * confirmed.
     */
    Long objCount, subCount;
    /**
     * Chapter picks as "id:count" pairs joined by commas, built by next.
     */
    String strChapterQuestion = "";
    String homeworkname = "";

    protected TeacherAddHomeWorkByRandomActivity parentActivity;

    //选难度弹窗
    SelectQuestionOtherInfoDialog dialog = null;
    //展开节点id
    List<Long> lsSelectedChapter = new ArrayList<Long>();
    AndroidTreeView tView;
    TextView textViewLeft;
    protected View view;
    int layoutId = R.layout.fragment_teacher_section;
    protected View vEmptyTip;

    /**
     * Sent to the preview screen as "questionFrom"; subclasses set it.
     */
    public int questionFrom = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initControl must run before initData, because subclasses' initData writes to the views
        // that initControl finds.
        view = inflater.inflate(layoutId, container, false);
        initControl();
        initData();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        parentActivity = (TeacherAddHomeWorkByRandomActivity) activity;
    }

    private void initControl() {
        containerView = (ViewGroup) view.findViewById(R.id.tr_container);
        textViewLeft=(TextView)view.findViewById(R.id.tv_text);

        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setOnClickListener(this);

        tv_next = (TextView) view.findViewById(R.id.tv_next);
        tv_next.setOnClickListener(this);

        vEmptyTip = view.findViewById(R.id.tip_empty);

        loadSelectedNodes();
    }

    protected void initTree() {
        // A fresh root on each call, so a reload does not keep nodes from an earlier chapter list.
        root = null;
        root = TreeNode.root();

        for (final Chapter item : lsChapter) {
            // Top-level chapters are those with a null or zero parent id. Each one starts as a
            // leaf until initSubStree finds a child for it.
            if (item != null && (item.getParentId() == null||item.getParentId() == 0)) {
                TreeNode treeNode = new TreeNode(item);
                item.setIsLeaf(1);
                root.addChild(treeNode);
                if (lsSelectedChapter.contains(item.getId())) {
                    treeNode.setExpanded(true);
                }

                initSubStree(treeNode, item, 1);
            }
        }
        tView = new AndroidTreeView(getActivity(), root);

        tView.setDefaultAnimation(true);
        tView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
        tView.setDefaultViewHolder(ChapterHolder.class);


        // Old tree views are removed, so repeated calls show only the newest tree.
        if (containerView.getChildCount() > 0) {
            containerView.removeAllViews();
        }
        containerView.addView(tView.getView());

        //添加底部线条
        View view=LayoutInflater.from(getActivity()).inflate(R.layout.view_line,null);
        containerView.addView(view);
    }

    /**
     * Walks the whole list once per node; a chapter with a null parent id is never taken as a
     * child here.
     */
    private void initSubStree(TreeNode root, Chapter item2, Integer level) {
        for (final Chapter item : lsChapter) {
            if (item.getParentId() != null && item.getParentId().equals(item2.getId())) {
                TreeNode treeNode = new TreeNode(item);

                root.addChild(treeNode);
                // The parent is marked non-leaf as soon as any child is found. The child stays a
                // leaf unless the recursive call finds children of its own.
                item2.setIsLeaf(0);
                item.setIsLeaf(1);

                if (lsSelectedChapter.contains(item.getId())) {
                    treeNode.setExpanded(true);
                }

                initSubStree(treeNode, item, level + 1);
            }
        }
    }

    public void initHeadText() {}

    public void changeTitle() {}

    protected void initData() {}

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_next) {
            next();
        }
    }

    private void next() {
        questionTotal = (long) 0;
        homeworkname = "";
        strChapterQuestion = "";
        int chaptercount = 0;
        if (lsChapter != null) {
            for (int i = 0; i < lsChapter.size(); i++) {
                Chapter item = lsChapter.get(i);
                // Only leaf chapters with a positive wanted count are taken. For example, chapter
                // 12 with 3 and chapter 15 with 2 give a total of 5 and "12:3,15:2," before the
                // trailing comma is trimmed.
                if (item.getWillquestionnum() != null && item.getIsLeaf() == 1 && item.getWillquestionnum() != null && item.getWillquestionnum() > 0) {
                    questionTotal = questionTotal + item.getWillquestionnum();
                    strChapterQuestion += item.getId() + ":" + item.getWillquestionnum() + ",";
                    chaptercount += 1;
                    homeworkname = item.getName();
                }
            }
        }
        // With one chapter the homework takes that chapter's name. With more, the name is the
        // month and day, the subject name and "作业".
        if (chaptercount > 1) {
            homeworkname = DateUtils.Date2String(DateUtils.getCurrentDate(), "MM月dd日") + UserUtils.getLoginInfo().getSubjectName() + "作业";
        }
        if (questionTotal <= 0) {
            ToastUtil.show(parentActivity, "请先选择题目数量！");
        } else {
            if (strChapterQuestion.length() > 0) {
                strChapterQuestion = strChapterQuestion.substring(0, strChapterQuestion.length() - 1);
            }
            // The dialog and its listeners are built only once. The listeners read questionTotal
            // at click time, so later totals are still used.
            if (dialog == null) {
                dialog = new SelectQuestionOtherInfoDialog(parentActivity);
                dialog.SetOnNegativeButtonClickListener(new SelectQuestionOtherInfoDialog.OnNegativeButtonListener() {

                    @Override
                    public void OnClickCancel() {}
                });
                dialog.SetOnPositiveButtonClickListener(new SelectQuestionOtherInfoDialog.OnPositiveButtonListener() {

                    @Override
                    public void onClickOK(int difficultyLevel, int distribution) {
                        difficulty = (long) difficultyLevel;
                        objCount = (long) 0;
                        subCount = (long) 0;
                        // distribution 1 makes every question objective and 5 makes none
                        // objective. 3 takes half, rounded half up, so 5 questions give 3
                        // objective. 2 and 4 split 70/30: for 10 questions, 2 gives 7 objective
                        // and 4 gives 3. Any other value leaves objCount at 0.
                        if (distribution == 1) {
                            objCount = questionTotal;
                        } else if (distribution == 5) {
                            objCount = (long) 0;
                        } else if (distribution == 3) {
                            objCount = new BigDecimal(questionTotal.longValue() * 0.5).setScale(0, BigDecimal.ROUND_HALF_UP).longValue();
                        } else {
                            Long Count7 = new BigDecimal(questionTotal.longValue() * 0.7).setScale(0, BigDecimal.ROUND_HALF_UP).longValue();
                            Long Count3 = questionTotal - Count7;
                            if (distribution == 2) {
                                objCount = Count7;
                                subCount = Count3;
                            } else if (distribution == 4) {
                                objCount = Count3;
                                subCount = Count7;
                            }
                        }
                        // subCount is always the remainder, whatever the branch above set it to.
                        subCount = questionTotal - objCount;
                        Log.d(parentActivity.getClass().getName(), "objCount=" + objCount + ";subCount=" + subCount);
                        autoMakeoutQuestion();
                    }
                });
                dialog.SetTitle(getString(R.string.title_setting_question_info));
                dialog.SetSure(getString(R.string.btn_ok));
                dialog.SetCancel(getString(R.string.btn_cancle));
                dialog.SetIndate(1);

            }
            dialog.Show(dialog);
            // The current total is passed in each time the dialog is shown.
            dialog.intiDifficult(questionTotal);
        }
    }

    public void refreshTotal(int step) {
        // step may be negative. The button label is rebuilt from the new total.
        questionTotal += step;
        tv_next.setText("下一步（共" + questionTotal + "题）");
    }

    private void autoMakeoutQuestion() {
        // Without login info the preview is not started; only a toast is shown.
        if (UserUtils.getLoginInfo() == null) {
            ToastUtil.show(App.getInstance(), "身份丢失，请重新登录");
        } else {
            Intent intent = new Intent(parentActivity, PreviewHomeworkActivity.class);
            intent.putExtra("questionFrom", questionFrom);
            intent.putExtra("difficulty", difficulty);
            intent.putExtra("objCount", objCount);
            intent.putExtra("subCount", subCount);
            intent.putExtra("strChapterQuestion", strChapterQuestion);
            intent.putExtra("homeworkname", homeworkname);
            intent.putExtra("from", 47);
            startActivity(intent);
        }
    }

    public void saveSeletedNodes() {}

    public void loadSelectedNodes() {}
}
