/*
 * Shows one subject's knowledge points as a collapsible tree, for either the wrongly or the
 * correctly answered questions depending on isOK. getKnows fetches the flat list, and initTree
 * copies the matching count into each point. It then links points to their parents through
 * parentId, rolling child counts up into parents and leaving out points with a zero total. The
 * host must be WrongQuestionSetActivity, whose loading dialog is shown by refresh and dismissed
 * when a load completes.
 */
package com.obvara.kechengbiao.yimilan.mine.fragment.student;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseFragment;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.entity.EnumItem;
import com.obvara.kechengbiao.yimilan.entity.Know;
import com.obvara.kechengbiao.yimilan.homework.holder.KnowHolder;
import com.obvara.kechengbiao.yimilan.homework.task.student.HomeworkTask;
import com.obvara.kechengbiao.yimilan.mine.activity.student.WrongQuestionSetActivity;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.List;

public class WrongQuestionSetFragment extends BaseFragment {

    WrongQuestionSetActivity activity;
    String studentId;
    EnumItem subject;
    // 题目状态 0：做错 1：做对
    int isOK = 0;
    TreeNode root = null;
    ViewGroup mLayout;
    AndroidTreeView tView;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any other activity.
        this.activity = (WrongQuestionSetActivity) activity;
        Bundle bundle = getArguments();
        subject = (EnumItem) bundle.get("subject");
        // A missing "isOK" key gives 0, which means wrong questions.
        isOK = bundle.getInt("isOK");
        studentId = App.getUserId_2();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_relative_layout, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLayout = (ViewGroup) getView().findViewById(R.id.m_layout);
        // Without a subject or login info, no request is made and the layout stays empty.
        if (subject == null || UserUtils.getLoginInfo() == null) {
            return;
        }
        getKnows();
    }

    private void getKnows() {

        HomeworkTask homeworkTask = new HomeworkTask();
        homeworkTask.getKnowsForStudent(studentId, isOK, subject.getId(), subject.getCodeValue(),
                UserUtils.getLoginInfo().getSectionId(), UserUtils.getLoginInfo().getSectionName()).continueWith(new Continuation<List<Know>, Object>() {
            @Override
            public Object then(Task<List<Know>> task) throws Exception {
                // The dialog is dismissed before the result is checked, so it also closes when the
                // load fails.
                activity.loadingDialog.dismiss();
                List<Know> mKnows = task.getResult();

                // If the fragment was detached before the result arrived, getActivity() is null
                // and the tree is not built.
                if (mKnows != null && getActivity() != null) {
                    initTree(mKnows);
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void refresh() {
        activity.loadingDialog.show();
        getKnows();
    }

    /**
     * Reloads only when the wrong/right status actually changes, so a repeated tap does not
     * trigger a new request.
     */
    public void refresh(int OK) {
        if (isOK != OK) {
            this.isOK = OK;
            activity.loadingDialog.show();
            getKnows();
        }
    }

    private void initTree(List<Know> mKnows) {
        for (Know item : mKnows) {
            // Sets the shared count field from the error or ok count; any isOK value other than 0
            // or 1 keeps the server's count.
            if (isOK == 0) {
                item.setQuestionCount(item.getQuestionCountError());
            } else if (isOK == 1) {
                item.setQuestionCount(item.getQuestionCountOk());
            }
        }
        root = null;
        root = TreeNode.root();
        for (Know item : mKnows) {
            if (item == null) continue;
            item.setIsOk(isOK);
            if (item.getParentId() == 0) {
                TreeNode treeNode = new TreeNode(item);
                // Each node starts as a leaf; initSubStree sets isLeaf to 0 on a node once it
                // finds a child for it.
                item.setIsLeaf(1);
                int nCount = initSubStree(mKnows, treeNode, item, 1);
                // A non-zero child sum replaces the node's own count. For example, children with
                // counts 3 and 0 give the parent 3, and the child with 0 is left out of the tree.
                if (nCount != 0) {
                    item.setQuestionCount(nCount);
                }
                if (item.getQuestionCount() != 0) {
                    root.addChild(treeNode);
                }
            }
        }
        tView = new AndroidTreeView(getActivity(), root);
        tView.setDefaultAnimation(true);
        tView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
        tView.setDefaultViewHolder(KnowHolder.class);

        // Removes the previous tree so that a refresh replaces it rather than stacking a second
        // one.
        if (mLayout.getChildCount() > 0) {
            mLayout.removeViewAt(0);
        }
        mLayout.addView(tView.getView());
    }

    /**
     * Attaches each child of item to parentNode, recursing depth-first over the whole list, and
     * returns the sum of the children's final counts. A return of 0 tells the caller to keep its
     * own count.
     */
    private int initSubStree(List<Know> mKnows, TreeNode parentNode, Know item, Integer level) {
        int nCount = 0;
        for (final Know child : mKnows) {
            if (child.getParentId() == item.getId()) {
                TreeNode treeNode = new TreeNode(child);
                item.setIsLeaf(0);
                child.setIsLeaf(1);
                int nCount1 = initSubStree(mKnows, treeNode, child, level + 1);
                if (nCount1 != 0) {
                    child.setQuestionCount(nCount1);
                }
                if (child.getQuestionCount() != 0) {
                    parentNode.addChild(treeNode);
                }
                nCount += child.getQuestionCount();
            }
        }

        return nCount;
    }
}
