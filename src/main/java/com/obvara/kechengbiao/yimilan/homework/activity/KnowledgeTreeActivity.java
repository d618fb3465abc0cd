/*
 * Shows the logged-in user's knowledge points as a tree to choose from. initData asks HomeworkTask
 * for the subject's points, then on the UI thread reads the section subject's points from KnowDao
 * and passes them to initTree, which makes roots of top-level points, fills their children through
 * initSubStree and puts the tree view into mLayout.
 */
package com.obvara.kechengbiao.yimilan.homework.activity;

import android.os.Bundle;
import android.view.ViewGroup;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.databases.KnowDao;
import com.obvara.kechengbiao.yimilan.entity.Know;
import com.obvara.kechengbiao.yimilan.entity.KnowResult;
import com.obvara.kechengbiao.yimilan.homework.holder.ChooseKnowHolder;
import com.obvara.kechengbiao.yimilan.homework.task.student.HomeworkTask;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.List;

/**
 * 创建作业中获取相对应的知识树
 * 
 */
public class KnowledgeTreeActivity extends BaseActivity {
	private String TAG = "选择知识点页";
	// 选择知识点
	ViewGroup mLayout;
	// 最终的树
	AndroidTreeView tView;
	TreeNode root = null;

	@Override
	public void onBeforeCreate(Bundle paramBundle) {
		TagName = TAG;
		super.onBeforeCreate(paramBundle);
		setContentView(R.layout.activity_knowledge_tree);
	}

	@Override
	public void onEndCreate(Bundle paramBundle) {
		super.onEndCreate(paramBundle);
		setTitle("选择知识点");
		showPreImage();
		initData();
	}

	/**
	 * 获取每个学科的知识点更新
	 */

	private void initData() {
		// 从服务器获取后读取本地知识点
		loadingDialog.show();
		mLayout = (ViewGroup) findViewById(R.id.m_layout);
		HomeworkTask task = new HomeworkTask();
		// continueWith runs whether the fetch succeeded or failed, so the local list is shown and
		// the dialog dismissed in both cases.
		task.getAllKnow(UserUtils.getLoginInfo().getSubjectId()).continueWith(new Continuation<KnowResult, Object>() {
			@Override
			public Object then(Task<KnowResult> task) throws Exception {
				KnowDao knowDao = new KnowDao();
				List<Know> mKnows = knowDao.getKnows(UserUtils.getLoginInfo().getSectionSubject());
				// A null or empty list leaves the layout as it was.
				if (mKnows != null && mKnows.size() > 0) {
					initTree(mKnows);
				}
				loadingDialog.dismiss();
				return null;
			}
		}, Task.UI_THREAD_EXECUTOR);
	}

	/**
	 * 添加树的内容
	 */

	private void initTree(List<Know> mKnows) {
		root = null;
		root = TreeNode.root();// 数的根属性
		for (Know item : mKnows) {
			// Only points with parent id 0 become roots, and the point whose id is 888888 followed
			// by the section subject is skipped; for section subject 12 that id is 88888812.
			if (item != null && item.getId() != Long.parseLong(888888 + "" + UserUtils.getLoginInfo().getSectionSubject())
					&& item.getParentId() == 0) {
				TreeNode treeNode = new TreeNode(item);
				item.setIsLeaf(1);
				// 从第一层开始
				initSubStree(mKnows, treeNode, item, 1);
				root.addChild(treeNode);
			}
		}
		tView = new AndroidTreeView(KnowledgeTreeActivity.this, root);
		tView.setDefaultAnimation(true);
		tView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
		tView.setDefaultViewHolder(ChooseKnowHolder.class);
		// Drops the earlier tree view, if any, so a rebuild replaces it instead of stacking a
		// second tree.
		if (mLayout.getChildCount() > 0) {
			mLayout.removeViewAt(0);
		}
		mLayout.addView(tView.getView());
	}

	/**
	 * 递归添加子树的内容
	 */

	private int initSubStree(List<Know> mKnows, TreeNode parentNode, Know item, Integer level) {
		// Each call scans the whole list for children of item, marking item a non-leaf once one is
		// found and each child a leaf until its own children appear.
		int count = 0;
		for (Know child : mKnows) {
			if (child.getParentId() == item.getId()) {
				TreeNode treeNode = new TreeNode(child);
				parentNode.addChild(treeNode);
				item.setIsLeaf(0);
				child.setIsLeaf(1);
				int number = initSubStree(mKnows, treeNode, child, level + 1);
                if (number != 0) {
                    child.setQuestionCount(number);
                }
				count += number;
			}
		}
		return count;
	}
}
