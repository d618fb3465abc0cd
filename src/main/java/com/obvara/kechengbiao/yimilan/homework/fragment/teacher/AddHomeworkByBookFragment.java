/*
 * Random homework picking from a chosen textbook. questionFrom is 1, and the header shows the
 * saved book. initData fetches the chapters for that book, reads them back from ChapterDao and
 * builds the tree. Tapping the title opens the textbook picker. changeTitle reloads only when the
 * saved book id has changed. Expanded node ids are saved through BookUtils and read back through
 * TreeNodeUtils.
 */
package com.obvara.kechengbiao.yimilan.homework.fragment.teacher;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.common.BookUtils;
import com.obvara.kechengbiao.yimilan.common.TreeNodeUtils;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.databases.ChapterDao;
import com.obvara.kechengbiao.yimilan.entity.ChapterResult;
import com.obvara.kechengbiao.yimilan.homework.activity.teacher.SelectTeachingMaterialsActivity;
import com.obvara.kechengbiao.yimilan.homework.activity.teacher.TeacherAddHomeWorkByRandomActivity;
import com.obvara.kechengbiao.yimilan.homework.task.teacher.HomeworkTask;

public class AddHomeworkByBookFragment extends AddHomeworkBaseFragment implements View.OnClickListener {
    private String TAG = "随机-教材同步";


    String bookId = "";
    String bookName = "";

    @Override
    public void onAttach(Activity activity) {
        TagName = TAG;
        // The value 1 is passed on to the preview screen as questionFrom.
        questionFrom = 1;

        super.onAttach(activity);
        parentActivity = (TeacherAddHomeWorkByRandomActivity) activity;
    }

    @Override
    public void initHeadText() {
        // bookId is refreshed here from saved settings. initData uses it, and changeTitle compares
        // it against the newly saved id.
        bookId = BookUtils.getBookId("");
        bookName = BookUtils.getBookName("");

        if (TextUtils.isEmpty(bookId)) {
            tv_title.setText("请选择教材版本 >");
            vEmptyTip.setVisibility(View.VISIBLE);
        } else {
            vEmptyTip.setVisibility(View.GONE);
            tv_title.setText(BookUtils.getKeyBookVersionname("") + "-" + bookName + " >");
        }
    }

    @Override
    public void changeTitle() {
        super.changeTitle();
        // Reloads only when the saved book differs from the one shown. The count is reset first,
        // so the button label reads zero.
        if (!TextUtils.equals(bookId, BookUtils.getBookId(""))) {
            questionTotal = (long) 0;
            refreshTotal(0);
            initData();
        }
    }

    @Override
    protected void initData() {
        parentActivity.loadingDialog.show();
        initHeadText();

        HomeworkTask homewrokTask = new HomeworkTask();
        // The tree is built from ChapterDao whatever the fetch returned. With an empty bookId,
        // Long.valueOf throws inside this step and no tree is built.
        homewrokTask.GetChapterList(bookId, UserUtils.getLoginInfo().getSectionSubject()).continueWith(new Continuation<ChapterResult, Object>() {
            @Override
            public Object then(Task<ChapterResult> task) throws Exception {
                ChapterDao chapterDao = new ChapterDao();
                lsChapter = chapterDao.getChapterList(Long.valueOf(bookId));
                lsSelectedChapter = TreeNodeUtils.getSavedExpandChapter();
                initTree();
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
        // super handles tv_next. Only tv_title is handled here, and it opens the picker with
        // request code 47.
        super.onClick(v);
        if (v.getId() == R.id.tv_title) {

            Intent intent = new Intent(parentActivity, SelectTeachingMaterialsActivity.class);
            intent.putExtra("from", 47);
            startActivityForResult(intent, 47);
        }
    }

    public void proSelectMaterial() {
        Intent intent = new Intent(parentActivity, SelectTeachingMaterialsActivity.class);
        intent.putExtra("from", 47);
        startActivityForResult(intent, 47);
    }

    @Override
    public void saveSeletedNodes() {
        // Saves the ids of the nodes currently expanded under root. root must already have been
        // built by initTree.
        String expands = TreeNodeUtils.getExpandChapterNodeIds(root);
        BookUtils.setKeyBookSelectedchapter(expands);
    }

    @Override
    public void loadSelectedNodes() {
        super.loadSelectedNodes();
        lsSelectedChapter = TreeNodeUtils.getSavedExpandChapter();
    }
}
