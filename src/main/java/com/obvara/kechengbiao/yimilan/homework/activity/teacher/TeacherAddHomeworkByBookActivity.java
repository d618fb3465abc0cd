/*
 * Shows a textbook's chapters as an expandable tree so a teacher can pick questions chapter by
 * chapter. The saved textbook id decides what loads. With no id, an empty tip and a prompt to
 * choose a textbook appear. Otherwise the chapter list is requested from the server, read back
 * from the local chapter table and built into a tree, and nodes saved as expanded reopen expanded.
 * A bar at the bottom counts questions already picked from the local selection table and opens a
 * preview; it is hidden when the intent marks the screen as a collection view. Returning from the
 * textbook picker reloads the tree only when the saved textbook changed.
 */
package com.obvara.kechengbiao.yimilan.homework.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.common.BookUtils;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.common.TreeNodeUtils;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.databases.ArtificialQuestionDao;
import com.obvara.kechengbiao.yimilan.databases.ChapterDao;
import com.obvara.kechengbiao.yimilan.entity.ArtificialQuestion;
import com.obvara.kechengbiao.yimilan.entity.Chapter;
import com.obvara.kechengbiao.yimilan.entity.ChapterResult;
import com.obvara.kechengbiao.yimilan.homework.holder.ChapterQuestionTotalHolder;
import com.obvara.kechengbiao.yimilan.homework.task.teacher.HomeworkTask;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.ArrayList;
import java.util.List;

public class TeacherAddHomeworkByBookActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "教材同步页";
    //为true时隐藏预览作业入口
    public boolean isCollection = false;

    ViewGroup containerView = null;

    TextView tv_title = null;
    String bookId = "";
    String bookName = "";
    /**
     * Root of the chapter tree; null until initTree runs, so saveChapter needs the tree to have
     * been built first.
     */
    TreeNode root = null;

    AndroidTreeView tView;
    /**
     * Flat list of every chapter of the current book; the tree is built from the parent ids in it.
     */
    public List<Chapter> lsChapter;

    public Long questionTotal = 0L;

    TextView tv_box;

    @Override
    public void onBeforeCreate(Bundle savedInstanceState) {
        super.onBeforeCreate(savedInstanceState);
        TagName = TAG;
        setContentView(R.layout.activity_teacher_section_artificial);
        isCollection = getIntent().getBooleanExtra("isCollection", false);
    }

    @Override
    public void onEndCreate(Bundle savedInstanceState) {

        super.onEndCreate(savedInstanceState);
        initControl();
        tv_box = (TextView) findViewById(R.id.tv_box);
        if (isCollection) {
            tv_box.setVisibility(View.GONE);
        } else {
            tv_box.setOnClickListener(this);
            loadDbData();
        }
        setTitle(getString(R.string.title_teacher_add_homework));
        showPreImage();
        setPreImageClick(this);
        initBook();
    }

    private void initControl() {
        containerView = (ViewGroup) findViewById(R.id.tr_container);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setOnClickListener(this);
        // Ids of chapters saved as expanded; initTree uses them to reopen the same branches.
        lsSelectedChapter = TreeNodeUtils.getSavedExpandChapter();
        vEmptyTip = (View) findViewById(R.id.tip_empty);
    }

    List<Long> lsSelectedChapter = new ArrayList<>();

    //加载树状菜单及展开
    private void initTree() {
        int level = 1;

        root = null;

        root = TreeNode.root();

        for (Chapter item : lsChapter) {
            // A chapter with a null or 0 parent id is a top-level node. Each is first marked as a
            // leaf, and initSubStree clears that mark once it finds a child. For example, with
            // chapter A (parent 0) and chapter B (parent A), A is set to 1 here, then to 0 when B
            // is attached, and B stays 1.
            if (item != null && (item.getParentId() == null || item.getParentId() == 0L)) {
                TreeNode node = new TreeNode(item);
                item.setIsLeaf(1);

                root.addChild(node);

                if (lsSelectedChapter.contains(item.getId())) {
                    node.setExpanded(true);
                }

                initSubStree(node, item, level);
            }
        }

        tView = new AndroidTreeView(this, root);
        tView.setDefaultAnimation(true);
        tView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
        tView.setDefaultViewHolder(ChapterQuestionTotalHolder.class);
        // The old tree is removed before the new one is added, so reloading after a textbook
        // change does not stack two trees.
        if (containerView.getChildCount() > 0) {
            containerView.removeAllViews();
        }
        containerView.addView(tView.getView());

        //在树状菜单下方添加一条横线
        View lineView = LayoutInflater.from(this).inflate(R.layout.view_line, null);
        containerView.addView(lineView);
    }

    //递归加载子菜单
    private void initSubStree(TreeNode node, Chapter parentItem, Integer level) {
        // Each call scans the whole list for chapters whose parent id equals this node's id and
        // recurses into them, so the work grows with the square of the chapter count. Parent links
        // must form a tree, since a chapter that is its own ancestor would recurse without end.
        for (Chapter item : lsChapter) {
            if (item != null && item.getParentId() != null && item.getParentId().equals(parentItem.getId())) {
                TreeNode childNode = new TreeNode(item);

                node.addChild(childNode);
                parentItem.setIsLeaf(0);
                item.setIsLeaf(1);

                if (lsSelectedChapter.contains(item.getId())) {
                    childNode.setExpanded(true);
                }

                initSubStree(childNode, item, level + 1);
            }
        }
    }

    View vEmptyTip;

    private void initBook() {
        bookId = BookUtils.getBookId("");
        bookName = BookUtils.getBookName("");

        // With no textbook saved, the tree is hidden and no chapters are requested.
        if (TextUtils.isEmpty(bookId)) {
            tv_title.setText("请选择教材版本 >");
            vEmptyTip.setVisibility(View.VISIBLE);
            containerView.setVisibility(View.GONE);
        } else {
            vEmptyTip.setVisibility(View.GONE);
            containerView.setVisibility(View.VISIBLE);
            // The title reads as the version name for the user's section and subject, a dash, the
            // book name and ">"; tapping it opens the textbook picker.
            tv_title.setText(BookUtils.getKeyBookVersionname(UserUtils.getLoginInfo().getSectionSubject()) + "-" + bookName + " >");
            initData();
        }
    }

    private void initData() {
        loadingDialog.show();
        HomeworkTask homewrokTask = new HomeworkTask();

        homewrokTask.GetChapterList(bookId, UserUtils.getLoginInfo().getSectionSubject())
                .continueWith(new Continuation<ChapterResult, Object>() {
                    @Override
                    public Object then(Task<ChapterResult> task) throws Exception {
                        // Code -3 only shows the server message. The chapters are still read from
                        // the local table and the tree is still built, so a failed fetch falls
                        // back to what is stored.
                        if (task.getResult().code == -3) {
                            ToastUtil.show(TeacherAddHomeworkByBookActivity.this, task.getResult().msg);
                        }

                        ChapterDao chapterDao = new ChapterDao();

                        // bookId must be numeric here, because Long.valueOf throws otherwise.
                        lsChapter = chapterDao.getChapterList(Long.valueOf(bookId));

                        initTree();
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

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_title_bar_left) {
            // -1 equals Activity.RESULT_OK and is returned whenever this screen closes, including
            // through the back key.
            setResult(-1);
            this.finish();
        } else if (view.getId() == R.id.tv_title) {
            //用户点了"选择教材版本"，跳转到年级科目选择界面
            Intent it = new Intent(this, SelectTeachingMaterialsActivity.class);
            it.putExtra("from", 55);
            // Request 47 opens the textbook picker with from 55; a result of 48 from any request
            // triggers the textbook check in onActivityResult.
            startActivityForResult(it, 47);
        } else if (view.getId() == R.id.tv_box) {
            Intent it = new Intent(this, PreviewHomeworkActivity.class);
            it.putExtra("from", 76);
            startActivityForResult(it, 55);
        }
    }

    @Override
    public void MyBackKey() {
        super.MyBackKey();
        // After the base handling, the back key follows the close-button path so that a result is
        // set.
        onClick(findViewById(R.id.iv_title_bar_left));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 48) {
            // Result 48 reloads only when the saved textbook id differs from the one shown, so
            // picking the same book again does not refetch.
            if (!bookId.equals(BookUtils.getBookId(""))) {
                loadingDialog.show();
                initBook();
            }
        } else if (resultCode == -1 && !isCollection) {
            loadDbData();
        }
    }


    private void loadDbData() {
        ArtificialQuestionDao artificialQuestionDao = new ArtificialQuestionDao();
        List<ArtificialQuestion> ls = artificialQuestionDao.getList();
        // The count comes from rows in the local selection table: with 3 rows the bar reads
        // "点击预览作业（已选3题）", and with none it is hidden.
        if (ls != null && ls.size() > 0) {
            tv_box.setVisibility(View.VISIBLE);
            tv_box.setText("点击预览作业（已选" + ls.size() + "题）");
        } else {
            tv_box.setVisibility(View.GONE);
        }
    }

    public void saveChapter() {
        // Collects the ids of expanded nodes under root and saves them through BookUtils; root
        // must already have been built by initTree.
        String chapterIds = TreeNodeUtils.getExpandChapterNodeIds(root);
        BookUtils.setKeyBookSelectedchapter(chapterIds);
    }
}
