/*
 * Builds the knowledge-point picker for a random homework. After a server fetch for the login's
 * subject, it reads the knowledge points back from the local KnowDao, turns each into a Chapter
 * and hands the list to the base class's initTree. The header shows the stored exam area, or 全国
 * when none is stored, and tapping it opens SelectAreaActivity. The ids of expanded nodes are
 * saved and reloaded through KnowledgeUtils and TreeNodeUtils.
 */
package com.obvara.kechengbiao.yimilan.homework.fragment.teacher;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.common.KnowledgeUtils;
import com.obvara.kechengbiao.yimilan.common.TreeNodeUtils;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.databases.KnowDao;
import com.obvara.kechengbiao.yimilan.entity.Chapter;
import com.obvara.kechengbiao.yimilan.entity.EnumItem;
import com.obvara.kechengbiao.yimilan.entity.Know;
import com.obvara.kechengbiao.yimilan.entity.KnowResult;
import com.obvara.kechengbiao.yimilan.homework.activity.teacher.SelectAreaActivity;
import com.obvara.kechengbiao.yimilan.homework.activity.teacher.TeacherAddHomeWorkByRandomActivity;
import com.obvara.kechengbiao.yimilan.homework.task.student.HomeworkTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 按知识点选题，可选择考试地区
 */

public class AddHomeworkByKnowledgeFragment extends AddHomeworkBaseFragment implements View.OnClickListener{
    TeacherAddHomeWorkByRandomActivity parentActivity;
    private String TAG = "随机-综合复习";
    EnumItem areaEnum;
    @Override
    public void onAttach(Activity activity) {
        // TagName and questionFrom are assigned before super.onAttach, so any use of them during
        // the base attach already sees this fragment's values.
        TagName = TAG;
        questionFrom = 2;
        super.onAttach(activity);
        parentActivity = (TeacherAddHomeWorkByRandomActivity) activity;
    }

    @Override
    public void initData() {
        // Closed only by the last continuation, which Bolts runs whether or not the earlier steps
        // failed.
        parentActivity.loadingDialog.show();
        textViewLeft.setText("参加考试地区");
        initHeadText();
        HomeworkTask task = new HomeworkTask();
        // The fetched KnowResult is never read; the continuation runs on the UI thread and takes
        // the data from the local database instead.
        task.getAllKnow(UserUtils.getLoginInfo().getSubjectId()).continueWith(new Continuation<KnowResult, Object>() {
            @Override
            public Object then(Task<KnowResult> task) throws Exception {
                KnowDao knowDao = new KnowDao();
                List<Know> mKnows = knowDao.getKnows(UserUtils.getLoginInfo().getSectionSubject());
                // When the database returns nothing, lsChapter and the tree keep what they held
                // before.
                if(mKnows != null && mKnows.size() > 0) {
                    lsChapter = new ArrayList<>();
                    for (int i = 0; i < mKnows.size(); i++) {
                        Know know = mKnows.get(i);
                        // 跳过由888888与学段学科拼成的ID
                        if (know.getId() != Long.parseLong("888888"+UserUtils.getLoginInfo().getSectionSubject())) {
                            Chapter chapter = new Chapter();
                            chapter.setId(Long.valueOf(know.getId()));
                            chapter.setName(know.getName());
                            chapter.setQuestionCount(Long.valueOf(know.getQuestionCount()));
                            chapter.setParentId(know.getParentId());
                            chapter.setLevel((long) Integer.valueOf(know.getLevel()));
                            lsChapter.add(chapter);
                        }
                    }
                    // 构建树形结构
                    initTree();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) throws Exception {
               parentActivity.loadingDialog.dismiss();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_title) {
            Intent intent = new Intent(parentActivity, SelectAreaActivity.class);
            // The same value 84 is sent as the "from" extra and used as the request code.
            intent.putExtra("from", 84);
            startActivityForResult(intent, 84);
        }
    }

    /**
     * 更改Title的显示
     */
    @Override
    public void changeTitle() {
        super.changeTitle();
        initHeadText();
    }

    @Override
    public void initHeadText() {
        areaEnum = new EnumItem();
        // The stored id is copied even when the name falls back to 全国.
        areaEnum.setId(KnowledgeUtils.getKEY_AreaId());
        if (TextUtils.isEmpty(KnowledgeUtils.getKEY_AreaName())) {
            areaEnum.setName("全国");
        } else {
            areaEnum.setName(KnowledgeUtils.getKEY_AreaName());
        }
        tv_title.setText(areaEnum.getName()+" >");
    }

    @Override
    public void saveSeletedNodes() {
        String ids =TreeNodeUtils.getExpandChapterNodeIds(root);
        KnowledgeUtils.setKEY_SelectedKnowledge(ids);
    }

    @Override
    public void loadSelectedNodes() {
        super.loadSelectedNodes();
        // Runs after the base implementation, so the saved expanded knowledge replaces whatever
        // lsSelectedChapter that set.
        lsSelectedChapter = TreeNodeUtils.getSavedExpandKnowledge();
    }
}
