/*
 * Lets a teacher browse knowledge points to build homework. It asks HomeworkTask to fetch every
 * knowledge point for the login subject, then on the UI thread reads them back from KnowDao and
 * builds an expandable tree whose top nodes have parent id 0. Ids saved earlier as expanded are
 * loaded first so those branches reopen. A bar shows how many questions are already picked and
 * opens the preview screen, except when the screen was opened from the collection list. The exam
 * area header is read from KnowledgeUtils and rebuilt when the area picker returns.
 */
package com.obvara.kechengbiao.yimilan.homework.activity.teacher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.common.KnowledgeUtils;
import com.obvara.kechengbiao.yimilan.common.TreeNodeUtils;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.databases.ArtificialQuestionDao;
import com.obvara.kechengbiao.yimilan.databases.KnowDao;
import com.obvara.kechengbiao.yimilan.entity.ArtificialQuestion;
import com.obvara.kechengbiao.yimilan.entity.Chapter;
import com.obvara.kechengbiao.yimilan.entity.EnumItem;
import com.obvara.kechengbiao.yimilan.entity.Know;
import com.obvara.kechengbiao.yimilan.entity.KnowResult;
import com.obvara.kechengbiao.yimilan.homework.holder.ChooseKnowToHomeworkHolder;
import com.obvara.kechengbiao.yimilan.homework.task.student.HomeworkTask;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 教师按知识点选题布置作业
 */
public class TeacherAddHomeworkByKnowledgeActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "知识点";

	ViewGroup containerView = null;
	TextView tv_box;
	TextView tv_title = null;
	TreeNode root = null;
	AndroidTreeView tView;
	ViewGroup mLayout;
	EnumItem areaEnum;
	/**
	 * Node ids to show expanded, replaced by loadSelectedNodes during initControl before initData
	 * builds the tree.
	 */
	List<Long> lsSelectedChapter = new ArrayList<>();// 已选单元

	public List<Chapter> lsChapter;

    /**
     * 是否是收藏转其他作业
     */
    public boolean isCollection = false;

	@Override
	public void onBeforeCreate(Bundle bundle) {
		super.onBeforeCreate(bundle);
		TagName = TAG;
		setContentView(R.layout.activity_teacher_section_artificial); // 知识点章节人工选题布局
        // Stays false when the caller passes no such extra.
        isCollection = getIntent().getBooleanExtra( "isCollection", isCollection );
	}

	@Override
	public void onEndCreate(Bundle bundle) {
		super.onEndCreate(bundle);
		initControl();
		initData();

		// Bound here, after initData has started, because the branch below and loadDbData both
		// need it; initData's callback does not touch it.
		tv_box = (TextView) findViewById(R.id.tv_box);

        // With a collection entry the bar gets no listener, so the preview cannot be opened, and
        // onActivityResult also skips the count refresh.
        if( isCollection == true ) {
            //收藏题列表进入时隐藏预览
            tv_box.setVisibility( View.GONE );
        } else {
            tv_box.setOnClickListener(this);
            loadDbData();
        }

	}

    /**
     * 显示标题提示
     */
    private void showTip() {

       // Without login info, or with a section other than the two named, the general review title
       // is used.
       if( UserUtils.getLoginInfo() != null ) {
           if ("高中".equals(UserUtils.getLoginInfo().getSectionName())) {
               setTitle("高考复习");
           } else if ("初中".equals(UserUtils.getLoginInfo().getSectionName())) {
               setTitle("中考复习");
           } else {
               setTitle("综合复习");
           }
       } else {
           setTitle("综合复习");
       }
    }

	private void initControl() {

        showTip();
		containerView = (ViewGroup) findViewById(R.id.tr_container);
		((TextView) findViewById(R.id.tv_text)).setText("参加考试地区"); // 设置参加考试地区文字
		this.tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setOnClickListener(this);
		showPreImage(); // 设置预览作业图片
		setPreImageClick(this);
		initHeadText(); // 初始化头部文字
		loadSelectedNodes();// 加载已经勾选的单元

	}

	private void initData() {
		// Dismissed inside the continuation; continueWith runs whether or not the fetch failed, so
		// the dialog always closes and the tree is built from whatever the local database holds.
		loadingDialog.show(); // 展示等待框
		mLayout = (ViewGroup) findViewById(R.id.tr_container);
		HomeworkTask newTask = new HomeworkTask();
		newTask.getAllKnow(UserUtils.getLoginInfo().getSubjectId())
				.continueWith(new Continuation<KnowResult, Object>() {
					@Override
					public Object then(Task<KnowResult> task) throws Exception {

						KnowDao kDao = new KnowDao();
						List<Know> mKnows = kDao.getKnows(UserUtils
								.getLoginInfo().getSectionSubject()); //获取所有知识点
                        // A null or empty list leaves the container as it was.
                        if (mKnows!=null && mKnows.size()>0){
                            initTree(mKnows);
                        }

						loadingDialog.dismiss();
						return null;
					}

				}, Task.UI_THREAD_EXECUTOR);
	}

	/**
	 * 数据回来之后生成树结构图
	 * 
	 * @param mKnows
	 */
	private void initTree(List<Know> mKnows) {
		root = null;
		root = TreeNode.root();
		for (Know item : mKnows) {
			// The excluded id is 888888 joined with the section-subject value as text, e.g. a
			// section-subject of 12 gives 88888812.
			if (item == null
					|| item.getId() == Long.parseLong("888888"
							+ UserUtils.getLoginInfo().getSectionSubject())) // 排除ID为888888+学段学科的节点
				continue;
			if (item.getParentId() == 0) {// 根结点
				TreeNode lesson = new TreeNode(item); // 知识点添加到树中
				// Marked a leaf first; initSubStree resets it to 0 as soon as a child is found.
				item.setIsLeaf(1);
                if(lsSelectedChapter.contains(item.getId())) //是否包含本目录ID
                    lesson.setExpanded(true); //设置本目录展开
				initSubStree(mKnows, lesson, item, 1); // 初始化子树

				root.addChild(lesson);
			}
		}
		tView = new AndroidTreeView(this, root);
		tView.setDefaultAnimation(true); // 是否支持动画展开
		tView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
		tView.setDefaultViewHolder(ChooseKnowToHomeworkHolder.class);
		// Removes the previous tree view so a rebuild replaces it instead of stacking a second
		// one.
		if (mLayout.getChildCount() > 0)
			mLayout.removeViewAt(0);
		mLayout.addView(tView.getView());
	}

	/**
	 * Recursive, depth-first: every level scans the whole list for items whose parent is the
	 * current item, so each node is placed under its parent and its own children are attached
	 * before moving to the next sibling.
	 */
	private void initSubStree(List<Know> mKnowls, TreeNode lesson, Know item,
			Integer deep) {
		for (Know k : mKnowls) {
			if (k.getParentId() == item.getId()) {

				TreeNode subLesson = new TreeNode(k); // 子结点
				lesson.addChild(subLesson); // 将子结点加入到父结点中去
				item.setIsLeaf(0);
				k.setIsLeaf(1);
                if(lsSelectedChapter.contains(k.getId())) //是否包含本目录ID
                    subLesson.setExpanded(true); //设置本目录展开
				initSubStree(mKnowls, subLesson, k, deep + 1); // 初始化孙子结点
			}
		}
	}

	// 点击事件处理
	@Override
	public void onClick(View v) {

		// The left bar button and the back key both leave with RESULT_OK.
		if (v.getId() == R.id.iv_title_bar_left) {
            setResult( Activity.RESULT_OK);
            finish();
		}
		else if (v.getId() == R.id.tv_title) {// 点击跳转到地区选择
			Intent intent = new Intent(this, SelectAreaActivity.class);
			// The area result is recognised in onActivityResult by result code 85, not by this
			// request code.
			intent.putExtra("from", 84);
			startActivityForResult(intent, 84); 
		} else if (v.getId() == R.id.tv_box) { // 点击跳转到预览作业页面
			Intent intent = new Intent(this, PreviewHomeworkActivity.class);
			intent.putExtra("from", 76);
			// On return with RESULT_OK, onActivityResult reloads the picked-question count.
			startActivityForResult(intent, 55);
		}
	}

	@Override
	public void MyBackKey() {
		super.MyBackKey();
		// Routes the hardware back key through the same exit as the left title button.
		onClick(findViewById(R.id.iv_title_bar_left)); // 返回键等同点击左上角返回
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checks the result code only, so any screen returning 85 refreshes the area header.
		if (resultCode == 85) { // 选择地区后返回
			initHeadText(); // 初始化头
		} else if (resultCode == Activity.RESULT_OK && isCollection == false) {
            loadDbData(); // 刷新已选题目数量
		}
	}

	private void loadDbData() { // 从数据库加载预览作业
		ArtificialQuestionDao dao = new ArtificialQuestionDao();
		List<ArtificialQuestion > ls = dao.getList();
		if (ls != null && ls.size() > 0) {
			tv_box.setVisibility(View.VISIBLE);
			// For example three stored questions display as 点击预览作业（已选3题）.
			tv_box.setText("点击预览作业（已选" + ls.size() + "题）");
		} else
			tv_box.setVisibility(View.GONE);
	}

	private void initHeadText() {//设置参加考试的地区
		areaEnum = new EnumItem();
		areaEnum.setId(KnowledgeUtils.getKEY_AreaId()); //areaid
		areaEnum.setName(KnowledgeUtils.getKEY_AreaName()); //地区名称
		if (TextUtils.isEmpty(areaEnum.getName()))
			areaEnum.setName("全国"); // 设置默认
		tv_title.setText(areaEnum.getName() + " >"); // 设置地区文字

	}

	/**
	 * 保存已经展开的知识点ID
	 */
	public void saveSeletedNodes() { // 知识点页面存储树父目录的Id
		// Collects the ids of expanded nodes from the current tree as one string, the form
		// getSavedExpandKnowledge reads back into ids.
		String ids = TreeNodeUtils.getExpandKnowledgeNodeIds(root);
		KnowledgeUtils.setKEY_SelectedKnowledge(ids);
	}

	/**
	 * 加载已经展开的知识点ID
	 */
	public void loadSelectedNodes() {
		lsSelectedChapter = TreeNodeUtils.getSavedExpandKnowledge();
	}

}
