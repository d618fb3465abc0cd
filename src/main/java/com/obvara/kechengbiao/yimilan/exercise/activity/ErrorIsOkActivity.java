/*
 * Shows the current subject's knowledge points as an expandable tree, with each point's count
 * taken from its questionCountOk. After onEndCreate, one request loads the points. If the first
 * returned point matches the current section subject, initTree builds the tree; otherwise the
 * no-error tip is shown. A parent's count is replaced by the sum of its children's counts when
 * that sum is non-zero, and points whose count ends at zero are left out of the tree. Returning
 * from a child screen with code 101 reloads the list.
 */
package com.obvara.kechengbiao.yimilan.exercise.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.entity.Know;
import com.obvara.kechengbiao.yimilan.exercise.utils.ConstantUtils;
import com.obvara.kechengbiao.yimilan.homework.holder.KnowHolder;
import com.obvara.kechengbiao.yimilan.homework.task.student.HomeworkTask;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.List;

public class ErrorIsOkActivity extends BaseActivity implements View.OnClickListener {


    ViewGroup mLayout;
    View no_error_tip;
    AndroidTreeView tView;
    /**
     * Rebuilt from scratch by initTree on each load.
     */
    TreeNode root = null;

    @Override
    public void onBeforeCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_error_is_ok);
    }

    @Override
    public void onEndCreate(Bundle savedInstanceState) {
        super.onEndCreate(savedInstanceState);
        loadingDialog.show();
        initView();
        getKnows();
    }

    private void initView() {
        setTitle("累计消灭-" + ConstantUtils.currentSubject.getName());
        showPreImage();
        setPreButtonClick(this);

        mLayout = (ViewGroup) findViewById(R.id.rl_container);
        // The tree container and the empty tip both stay hidden until the request returns.
        mLayout.setVisibility(View.GONE);
        no_error_tip = findViewById(R.id.no_error_tip);
        no_error_tip.setVisibility(View.GONE);
    }

    private void getKnows() {
        HomeworkTask task = new HomeworkTask();
        // Loads the points for the current user, subject and section; the result is handled on the
        // UI thread.
        task.getKnowsForStudent(App.getUserId_2(), 1, ConstantUtils.currentSubject.getId(),
                ConstantUtils.currentSubject.getCodeValue(), UserUtils.getLoginInfo().getSectionId(), UserUtils.getLoginInfo().getSectionName()).continueWith(new Continuation<List<Know>, Object>() {
            @Override
            public Object then(Task<List<Know>> task) throws Exception {
                loadingDialog.dismiss();
                List<Know> mKnows = task.getResult();
                mLayout.removeAllViews();
                // Only the first point's section subject is compared with the current one. A null
                // or empty list, or a mismatch, shows the tip instead.
                if (mKnows != null && mKnows.size() > 0
                        && mKnows.get(0).getSectionSubject().equals(ConstantUtils.getSectionSubject())) {
                    mLayout.setVisibility(View.VISIBLE);
                    initTree(mKnows);
                    no_error_tip.setVisibility(View.GONE);
                } else {
                    mLayout.setVisibility(View.GONE);
                    no_error_tip.setVisibility(View.VISIBLE);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

    }

    private void initTree(List<Know> mKnows) {
        for (Know item : mKnows) {
            // Before the tree is built, every count is switched to questionCountOk and every point
            // is marked with isOk 1.
            item.setQuestionCount(item.getQuestionCountOk());
            item.setIsOk(1);
        }
        root = null;
        root = TreeNode.root();
        for (Know item : mKnows) {
            if (item != null) {
                // Points with parentId 0 become top-level nodes.
                if (item.getParentId() == 0) {
                    TreeNode treeNode = new TreeNode(item);
                    item.setIsLeaf(1);
                    int number = initSubTree(mKnows, treeNode, item, 1);
                    if (number != 0) {
                        item.setQuestionCount(number);
                    }
                    // A top-level point whose count stays zero is not added, so it does not appear
                    // in the tree.
                    if (item.getQuestionCount() != 0) {
                        root.addChild(treeNode);
                    }
                }
            }
        }
        tView = new AndroidTreeView(this, root);
        tView.setDefaultAnimation(true);
        tView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
        tView.setDefaultViewHolder(KnowHolder.class);
        // Replaces any earlier tree view. After removeAllViews in getKnows, the container is
        // normally empty here.
        if (mLayout.getChildCount() > 0) {
            mLayout.removeViewAt(0);
        }
        mLayout.addView(tView.getView());
    }

    /**
     * Attaches the children of item under parentNode depth first and returns the sum of their
     * counts. Example: children B with 3 and C with 0, neither with children, return 3; B is
     * attached, C is left out, and the caller sets item's count to 3. A point starts with isLeaf 1
     * and is reset to 0 once a child is found.
     */
    private int initSubTree(List<Know> mKnows, TreeNode parentNode, Know item, Integer level) {
        int count = 0;
        for (Know child : mKnows) {
            if (child.getParentId() == item.getId()) {
                TreeNode treeNode = new TreeNode(child);
                item.setIsLeaf(0);
                child.setIsLeaf(1);

                int number = initSubTree(mKnows, treeNode, child, level + 1);
                if (number != 0) {
                    child.setQuestionCount(number);
                }
                if (child.getQuestionCount() != 0) {
                    parentNode.addChild(treeNode);
                }
                // Children whose count is zero add nothing to the sum.
                count += child.getQuestionCount();
            }
        }
        return count;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 101 for request 101 flags ConsolidateErrorActivity to refresh and reloads this
        // list.
        if (requestCode == 101 && resultCode == 101) {
            ConsolidateErrorActivity.isNeedChange = true;
            getKnows();
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
