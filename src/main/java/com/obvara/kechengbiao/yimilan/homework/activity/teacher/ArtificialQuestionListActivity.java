/*
 * Shows teachers a pull-to-refresh list of questions. In paper mode it fetches one paper's
 * questions in a single request; otherwise it fetches them page by page for a chapter, collection
 * or knowledge id, chosen by the "from" intent extra. getData fills lsData from HomeworkTask or
 * TestPaperTask, and updateUI binds it through one lazily built QuestionListAdapter. loadDbData
 * mirrors the locally stored picked questions into artificialQuestionList and the preview bar
 * count. A filter popup sets the fields sent with the next paged request, and collect or uncollect
 * calls update the tapped row's icon through the views held in fields. onActivityResult merges
 * what child screens return.
 */
package com.obvara.kechengbiao.yimilan.homework.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.adapter.CommonAdapter;
import com.obvara.kechengbiao.yimilan.adapter.ViewHolder;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.databases.ArtificialQuestionDao;
import com.obvara.kechengbiao.yimilan.databases.QuestionCollectDao;
import com.obvara.kechengbiao.yimilan.databases.QuestionDao;
import com.obvara.kechengbiao.yimilan.entity.ArtificialQuestion;
import com.obvara.kechengbiao.yimilan.entity.Question;
import com.obvara.kechengbiao.yimilan.entity.QuestionCollect;
import com.obvara.kechengbiao.yimilan.entity.QuestionCollectListResult;
import com.obvara.kechengbiao.yimilan.entity.QuestionResult;
import com.obvara.kechengbiao.yimilan.handhomework.task.TestPaperTask;
import com.obvara.kechengbiao.yimilan.homework.adapter.QuestionListAdapter;
import com.obvara.kechengbiao.yimilan.homework.task.teacher.HomeworkTask;
import com.obvara.kechengbiao.yimilan.mine.activity.teacher.BuildQuestionActivity;
import com.obvara.kechengbiao.yimilan.widgets.BottomDialog;

import java.util.ArrayList;
import java.util.List;

public class ArtificialQuestionListActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "题目列表页";
	/**
	 * Mode.BOTH lets a pull-down restart from page 0 and a pull-up fetch the next page.
	 */
	PullToRefreshListView lv_content;
	QuestionListAdapter adapter;
	ImageView iv_title_bar_left, iv_title_bar_next;
	PopupWindow popupWindow = null;
	
	TextView tv_right,tv_question_level0, tv_question_level1, tv_question_level2,
	tv_question_level3, tv_ok ,tv_box;
	RadioButton tv_question_type0,tv_question_type1,tv_question_type2 ,
	tv_question_state0,tv_question_state1,tv_question_state2;
	private View  cover;
	/**
	 * The last tapped difficulty button, or null until one is tapped; while null,
	 * initFilterCondition keeps the previous difficulty.
	 */
	TextView currentButton;
	/**
	 * Built only when the popup is first created, so refRadioButtonState needs showFilterForm to
	 * have run.
	 */
	List<TextView> lsButton;
	/**
	 * The same list instance is handed to the adapter, so it is always changed in place and
	 * followed by notifyDataSetChanged, never reassigned.
	 */
	List<Question> lsData = new ArrayList<Question>();
	/**
	 * Local mirror of the ArtificialQuestionDao rows, also shared with the adapter; it is refilled
	 * in place for the same reason as lsData.
	 */
	List<ArtificialQuestion> artificialQuestionList = new ArrayList<ArtificialQuestion>();
	
	/**
	 * Zero-based page sent with paged requests; reset to 0 by pull-down, the filter OK button and
	 * most activity results.
	 */
	int pageIndex = 0;
	long pageSize = 10;
	/**
	 * Read once when the activity object is built, before any lifecycle callback runs.
	 */
	String sectionSubject = UserUtils.getLoginInfo().getSectionSubject();
	
	public String questionType = "-1"; //题型过滤
	public int difficulty = -1; //难度
	/**
	 * Both start at -1, and initFilterCondition resets them to -1 before applying the state radio
	 * buttons.
	 */
	public int isCollect = -1;
	public int isMakeout = -1;
	/**
	 * Read in initControl; 55, 78, 84 and 90 each pick which title and id extras are read, and 90
	 * also switches getData to the paper request.
	 */
	public int from = 0;
	public long questionCollectId = 0;
	public long chapterId = 0;
	public long knowledgeId = 0;
	String title = "";
	
	LinearLayout ll_right;
	/**
	 * Question whose collect dialog is open; set by showCollectDialog and read by both
	 * collectQuestion overloads.
	 */
	Question collectQuestion;
	/**
	 * Icon that changeCollectIcon updates; every collect or uncollect entry point sets it first.
	 */
	ImageView currentImagView;
	/**
	 * When true, the preview bar and right label are hidden and local picks are never loaded.
	 */
	public boolean isCollection;
	public boolean isOutQuestion;
	
	@Override
	public void onBeforeCreate(Bundle arg0) {
		super.onBeforeCreate(arg0);
		TagName = TAG;
		setContentView(R.layout.activity_aritificial_question_list);
		// Read here because onEndCreate branches on these flags.
		isCollection = getIntent().getBooleanExtra("isCollection", false);
		isOutQuestion = getIntent().getBooleanExtra("isOutQuestion", false);
		
	}

	/**
	 * Only set when from is 90, the only case in which getData reads it.
	 */
	private String paperId;
	
	@Override
	public void onEndCreate(Bundle arg0) {
		super.onEndCreate(arg0);
		// initControl runs first because it finds tv_right, which the branch below hides.
		initControl();
		// loadDbData writes to tv_box, so it must be found before any load result arrives.
		tv_box = (TextView)findViewById(R.id.tv_box);
		if(isCollection){
			tv_box.setVisibility(View.GONE);
			tv_right.setVisibility(View.GONE);
		}else{
			tv_box.setOnClickListener(this);
			loadDbData();
		}
	}
	
	/**
	 * The loading dialog shown here is dismissed by each getData callback, whether it succeeds or
	 * fails.
	 */
	private void initControl(){
		loadingDialog.show();
		iv_title_bar_left = (ImageView)findViewById(R.id.iv_title_bar_left);
		iv_title_bar_next = (ImageView)findViewById(R.id.iv_title_bar_next);
		iv_title_bar_left.setOnClickListener(this);
		iv_title_bar_next.setVisibility(View.GONE);
		tv_right = (TextView)findViewById(R.id.tv_right);
		ll_right = (LinearLayout)findViewById(R.id.ll_right);
		from = getIntent().getIntExtra("from", 0);
		if(from == 55){
			title = getIntent().getStringExtra("chapterName");
			((TextView)findViewById(R.id.tv_part_title_name)).setText(title);
			chapterId = getIntent().getLongExtra("chapterId", 0);
		}else if(from==78){
			questionCollectId = getIntent().getLongExtra("questionCollectId", 0);
			title = getIntent().getStringExtra("collectName");
			((TextView)findViewById(R.id.tv_part_title_name)).setText(title);
		}else if(from==84){
			title = getIntent().getStringExtra("knowedgeName");
			((TextView)findViewById(R.id.tv_part_title_name)).setText(title);
			knowledgeId = getIntent().getLongExtra("knowedgeId", 0);
		}else if(from==90){
			title = getIntent().getStringExtra("paperName");
			((TextView)findViewById(R.id.tv_part_title_name)).setText(title);
			paperId = getIntent().getStringExtra("paperId");
		}
		
		// The right-hand action depends on from: with 78 it is hidden and not clickable, with 90
		// it toggles select-all, and otherwise it opens the filter popup.
		if(from==78){
			tv_right.setVisibility(View.INVISIBLE);
			ll_right.setClickable(false);
			
		}else if (from==90){
			tv_right.setVisibility(View.VISIBLE);
			ll_right.setOnClickListener(this);
			tv_right.setText("全选");
		}else{
			tv_right.setVisibility(View.VISIBLE);
			ll_right.setOnClickListener(this);
			tv_right.setText("筛选");
		}
		lv_content = (PullToRefreshListView)findViewById(R.id.lv_content);
		lv_content.setMode(PullToRefreshBase.Mode.BOTH);
		lv_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts at page 0; pull-up keeps pageIndex, so the next page is
				// requested.
				pageIndex = 0;
				getData();
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getData();
			}
		});
		// Starting the refresh state runs the refresh listener, which makes the first getData
		// call.
		lv_content.setRefreshing();
	}
	/**
	 * Paper mode always reloads the whole paper; it ignores pageIndex and the filter fields.
	 */
	private void getData() {
		if(from == 90){
			TestPaperTask testPaperTask = new TestPaperTask();
			testPaperTask.getPaperQuestions(sectionSubject, paperId)
			.continueWith(new Continuation<QuestionResult, Object>() {
				@Override
				public Object then(Task<QuestionResult> task)
						throws Exception {
					// Cleared on every paper response because the request returns the full
					// question set each time.
					lsData.clear();
					// Refreshing the local picks keeps the preview count in step with the list.
					if(!isCollection){
						loadDbData();
					}
					// A code of 1 marks success; an empty success still calls updateUI so the
					// adapter exists and the refresh spinner stops.
					if (task.getResult() != null && task.getResult().code == 1) {
						if(task.getResult().getData() != null && task.getResult().getData().size() > 0){
							lsData.addAll(task.getResult().getData());
							updateUI();
						}else{
							ToastUtil.show(ArtificialQuestionListActivity.this,"加载完毕！");
							updateUI();
						}
					} else {
						// On failure only the spinner is stopped; with a null result no message is
						// shown.
						lv_content.onRefreshComplete();
						if (task.getResult() != null) {
							ToastUtil.show(ArtificialQuestionListActivity.this,task.getResult().msg);
						}
					}
					loadingDialog.dismiss();
					return null;
				}
			}, Task.UI_THREAD_EXECUTOR);
		}else{
			// The id sent is chapterId by default, questionCollectId when from is 78 and
			// knowledgeId when from is 84; for example, from 84 with knowledgeId 7 sends 7.
			HomeworkTask homeworkTask = new HomeworkTask();
			long id = chapterId;
			if(from==78){
				id = questionCollectId;
			}else if(from==84){
				id = knowledgeId;
			}
			
			//根据章节、题集或知识点Id筛选
			homeworkTask.getQuestionByChapterIdOrCollectId(from, id, pageIndex, (int)pageSize, sectionSubject, difficulty, questionType, isCollect, isMakeout)
			.continueWith(new Continuation<QuestionResult, Object>() {
				@Override
				public Object then(Task<QuestionResult> task)
						throws Exception {
					// Only page 0 replaces the list; later pages append. Example: page 0 returns
					// 10 questions (lsData 10, pageIndex 1), then a pull-up on page 1 adds 10 more
					// (lsData 20, pageIndex 2).
					if(pageIndex == 0){
						lsData.clear();
						if(!isCollection){
							loadDbData();
						}
					}
					if (task.getResult() != null && task.getResult().code == 1) {
						if(task.getResult().getData() != null && task.getResult().getData().size() > 0){
							lsData.addAll(task.getResult().getData());
							updateUI();
							// Advanced only after a non-empty page, so after an empty page the
							// next pull-up asks for the same index again.
							pageIndex ++;
						}else{
							ToastUtil.show(ArtificialQuestionListActivity.this,"加载完毕！");
							updateUI();
						}
					} else {
						lv_content.onRefreshComplete();
						if (task.getResult() != null) {
							ToastUtil.show(ArtificialQuestionListActivity.this,task.getResult().msg);
						}
					}
					loadingDialog.dismiss();
					return null;
				}
			}, Task.UI_THREAD_EXECUTOR);
		}
	}
	
	/**
	 * Builds the adapter once over the shared lists, and afterwards only notifies it. It stops the
	 * refresh spinner on both paths.
	 */
	private void updateUI(){
		if(adapter == null){
			adapter = new QuestionListAdapter(this, lsData, artificialQuestionList,tv_box,title);
			// The adapter reports the checkbox and collect icon of the row it last handed off;
			// onActivityResult for request 86 updates those views.
			adapter.setgetChooseViewListener( new QuestionListAdapter.getChooseView() {
				@Override
				public void setCallBack(ImageView imagView, CheckBox checkBox) {
					resultImagView = imagView;
					resultCheckBox = checkBox;
				}
			});
			lv_content.setAdapter(adapter);
			lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
				}
			});

		}else{
			adapter.notifyDataSetChanged();
		}
		lv_content.onRefreshComplete();
	}
	
	/**
	 * Replaces the picks in place so the adapter's reference to the list stays valid, then shows
	 * the count on the preview bar.
	 */
	private void loadDbData(){
		ArtificialQuestionDao artificialQuestionDao = new ArtificialQuestionDao();
		artificialQuestionList.clear();
		artificialQuestionList.addAll(artificialQuestionDao.getList());
		if(artificialQuestionList!=null){
			tv_box.setText("点击预览作业（已选"+artificialQuestionList.size()+"题）");
		}
	}
	
	/**
	 * One listener serves the title bar, right area, filter popup buttons, cover, preview bar and
	 * the add row of the collect dialog.
	 */
	public void onClick(View v) {
		if(v.getId() == R.id.iv_title_bar_left){
			// RESULT_OK tells the caller to handle this screen's result, even when leaving through
			// back.
			setResult(RESULT_OK);
			finish();
		}else if(v.getId() == R.id.ll_right){
			if( from==90){
				// The label text doubles as the toggle state and is only acted on when questions
				// are loaded.
				if(tv_right.getText()!=null&&lsData!=null&&lsData.size()>0){
					if(tv_right.getText().toString().equals("全选")){
						tv_right.setText("取消");
						setAllSelect(true);
					}else if(tv_right.getText().toString().equals("取消")){
						tv_right.setText("全选");
						setAllSelect(false);
					}
				}
			}else{
				showFilterForm(findViewById(R.id.ic_top));
			}
		}else if(v.getId() == R.id.tv_question_level0 || v.getId() == R.id.tv_question_level1 || v.getId() == R.id.tv_question_level2 ||v.getId() == R.id.tv_question_level3 ){
			refRadioButtonState((TextView) v);
		}else if(v.getId() == R.id.tv_ok){
			// Reset the page and clear the rows before reading the filters, so the refresh that
			// follows loads page 0 with the new conditions.
			pageIndex = 0;
			popupWindow.dismiss();
			lsData.clear();
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
			initFilterCondition();
			lv_content.setRefreshing();
		}else if( v.getId() == R.id.tv_box){
			// Request 76 matches neither GET_NEW_SET nor 86, so its result falls to the reload
			// branch of onActivityResult.
			Intent intent = new Intent(this, PreviewHomeworkActivity.class);
			intent.putExtra("from", 76);
			startActivityForResult(intent, 76);
		}else if(v.getId() == R.id.tv_add){ //创建新的题集
			// The dialog is dropped so the next showCollectDialog rebuilds it and refetches the
			// collections, which then include the new one.
			mDialog.dismiss();
			mDialog = null;
			Intent intent = new Intent(this, BuildQuestionActivity.class);
			startActivityForResult(intent, GET_NEW_SET);
		}else if( v.getId() == R.id.cover){
			// Tapping the shaded cover closes the popup without applying the filters.
			popupWindow.dismiss();
		}
	}
	
	
	/**
	 * For each loaded question, a linear scan of the picks decides whether it is already selected.
	 * Selecting stores a new pick and saves the question through QuestionDao; deselecting clears
	 * its checked flag and deletes the pick. Questions already in the target state are skipped, so
	 * repeating a toggle adds no duplicates. It is only reached while lsData is non-empty, which
	 * happens only after updateUI has built the adapter.
	 */
	private void setAllSelect(boolean b){
		List<Question> questions;
		QuestionDao questionDao = new QuestionDao();
		for (Question q : lsData) {
			boolean hasChecked = false;
			for (ArtificialQuestion item1 : artificialQuestionList) {   //判断是否已经存在
				if(item1.getId().equals(q.getId())){
					hasChecked = true;
				}
			}
			if(b&&!hasChecked){            //创建
				ArtificialQuestionDao dao = new ArtificialQuestionDao();
				ArtificialQuestion artificialQuestion = new ArtificialQuestion();
				artificialQuestion.setId(q.getId());
				artificialQuestion.setCreateTime(System.currentTimeMillis());
				dao.add(artificialQuestion);
				artificialQuestionList.add(artificialQuestion);
				questions = new ArrayList<Question>();
				questions.add(q);
				questionDao.addOrUpdateQuestions(questions);
			}else if(!b&&hasChecked){   //删除
				q.setIsChecked(false);
				ArtificialQuestionDao dao = new ArtificialQuestionDao();
				ArtificialQuestion artificialQuestion = new ArtificialQuestion();
				artificialQuestion.setId(q.getId());
				dao.delte(artificialQuestion);
				// hasChecked guarantees a match here, so removeItem is found before the removal.
				ArtificialQuestion removeItem = null;
				for (ArtificialQuestion item1 : artificialQuestionList) {   //查找要移除的项
					if(item1.getId().equals(q.getId())){
						removeItem = item1;
						break;
					}
				}
				artificialQuestionList.remove(removeItem);
			}
		}
		adapter.notifyDataSetChanged();
		tv_box.setText("点击预览作业（已选"+artificialQuestionList.size()+"题）");
	}

	@Override
	public void MyBackKey() {
		super.MyBackKey();
		onClick(findViewById(R.id.iv_title_bar_left));
	}
	
	/**
	 * 初始化过滤条件
	 */
	private void initFilterCondition(){
		/**
		 * 首先初始化题型，通过radiobutton, tag 传值
		 */
		if(tv_question_type0.isChecked()){
			// The type value comes from the tag of the checked radio button; if none is checked,
			// the previous questionType stays.
			questionType = String.valueOf(tv_question_type0.getTag());
		}else if(tv_question_type1.isChecked()){
			questionType = String.valueOf(tv_question_type1.getTag());
		}else if(tv_question_type2.isChecked()){
			questionType = String.valueOf(tv_question_type2.getTag());
		};
		
		/**
		 * 初始化难度
		 */
		if(currentButton != null){
			if(currentButton == tv_question_level1){
				difficulty = 1;
			}else if(currentButton == tv_question_level2){
				difficulty = 2;
			}else if(currentButton == tv_question_level3){
				difficulty = 3;
			}else if(currentButton == tv_question_level0){
				// The first level button sets -1, the same value the field starts with.
				difficulty = -1;
			}
		}
		
		/**
		 * 初始化状态
		 */
		isCollect = -1;
		isMakeout = -1;
		// The first state button leaves both at -1, the second sets isCollect to 1 and the third
		// sets isMakeout to 0.
		if(tv_question_state1.isChecked()){
			isCollect = 1;
		}
		if(tv_question_state2.isChecked()){
			isMakeout = 0;
		}
	}
	
	/**
	 * Only the first inflated view is kept in the popup, so choices made there persist between
	 * openings.
	 */
	private void showFilterForm(View v){
		/**
		 * 过滤条件弹出框
		 */
		View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_question_filter, null);
		if(popupWindow == null){
			// Focusable and given a background drawable, the popup can be dismissed by touching
			// outside it.
			popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
            popupWindow.setTouchable(true);
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                   return false;
                    // 这里如果返回true的话，touch事件将被拦截,
                    // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                }
            });
            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.translucent_background));
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public void onDismiss(){
                }
            });
            tv_question_level0 = (TextView)contentView.findViewById(R.id.tv_question_level0);
            tv_question_level1 = (TextView)contentView.findViewById(R.id.tv_question_level1);
            tv_question_level2 = (TextView)contentView.findViewById(R.id.tv_question_level2);
            tv_question_level3 = (TextView)contentView.findViewById(R.id.tv_question_level3);
            tv_ok = (TextView)contentView.findViewById(R.id.tv_ok);
            tv_question_level0.setOnClickListener(this);
            tv_question_level1.setOnClickListener(this);
            tv_question_level2.setOnClickListener(this);
            tv_question_level3.setOnClickListener(this);
            cover = (View)contentView.findViewById(R.id.cover);
            cover.setOnClickListener(this);
            tv_ok.setOnClickListener(this);
            lsButton = new ArrayList<TextView>();
            lsButton.add(tv_question_level0);
            lsButton.add(tv_question_level1);
            lsButton.add(tv_question_level2);
            lsButton.add(tv_question_level3);
            
            tv_question_type0 = (RadioButton)contentView.findViewById(R.id.tv_question_type0);
            tv_question_type1 = (RadioButton)contentView.findViewById(R.id.tv_question_type1);
            tv_question_type2 = (RadioButton)contentView.findViewById(R.id.tv_question_type2);
            
            tv_question_state0 = (RadioButton)contentView.findViewById(R.id.tv_question_state0);
            tv_question_state1 = (RadioButton)contentView.findViewById(R.id.tv_question_state1);
            tv_question_state2 = (RadioButton)contentView.findViewById(R.id.tv_question_state2);
            
		}
		// Opens below the anchor, which onClick passes as the ic_top view.
		popupWindow.showAsDropDown(v);
	}
	
	/**
	 * Gives single-choice behaviour to the four difficulty text buttons: all others get the normal
	 * style, the tapped one gets the pressed style and becomes currentButton.
	 */
	private void refRadioButtonState(TextView currentButton1 ){
		for (TextView item : lsButton) {  //重置其他难度按钮的样式
			if(item.getId() != currentButton1.getId()){
				item.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_question_tag_bg));
				item.setTextColor(getResources().getColor(R.color.gray_words));
			}
		}
		currentButton1.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_question_tag_bg_pressed));
		currentButton1.setTextColor(getResources().getColor(R.color.white));
		currentButton = currentButton1;
	}
	
	
	//收藏题目
	public void showCollectDialog(Question itemValue, ImageView itemImagView){
		// Stored for the collect callbacks, which run after the user picks a collection.
		collectQuestion = itemValue;
		currentImagView = itemImagView;
		// The dialog is cached; it is rebuilt and the collections refetched only after some path
		// sets mDialog to null.
		if(mDialog == null){
			mDialog = new BottomDialog(this, R.layout.dialog_teacher_question_list);
			final ListView listView = (ListView)mDialog.findViewById(R.id.lv_content);
			RelativeLayout tv_add = (RelativeLayout)mDialog.findViewById(R.id.tv_add);
			tv_add.setOnClickListener(this);
			final HomeworkTask homeworkTask = new HomeworkTask();
			homeworkTask.getTeacherQuestionCollect()
			.continueWith(new Continuation<QuestionCollectListResult, Object>() {
				@Override
				public Object then(Task<QuestionCollectListResult> task) throws Exception {
					// An error is shown only for a non-null result with a code other than 1; the
					// list is filled from QuestionCollectDao either way.
					if (task.getResult() != null && task.getResult().code != 1) {
						ToastUtil.show(ArtificialQuestionListActivity.this, task.getResult().msg);
					}
					updateQuestionCollectUI(listView, new QuestionCollectDao().getList());
					mDialog.show();
					return null;
				}
			}, Task.UI_THREAD_EXECUTOR);
		}else{
			mDialog.show();
		}
		
	}
	
	private void updateQuestionCollectUI(ListView lv, List<QuestionCollect> list){
		// The rows are copied into a new list before being handed to the adapter.
		List<QuestionCollect> list1 = new ArrayList<QuestionCollect>();
		list1.addAll(list);
		CommonAdapter<QuestionCollect> mAdapter = new CommonAdapter<QuestionCollect>(this, list1,R.layout.item_question_collection_list) {
			@Override
			public void convert(ViewHolder helper, final QuestionCollect item,int position) {
				helper.setText(R.id.tv_name, item.getName());
				helper.setText(R.id.tv_questionCount, item.getQuestionCount()+"");
				
				// Storage type 0 and 1 each get their own icon; every other value gets the custom
				// icon.
				if(item.getStorageType()==0){
					helper.setImageResource(R.id.iv_icon, R.drawable.question_default);
				}else if(item.getStorageType()==1){
					helper.setImageResource(R.id.iv_icon, R.drawable.question_photo);
				}else{
					helper.setImageResource(R.id.iv_icon, R.drawable.question_custom);
				}
				
				helper.setOnClick(R.id.rl_name, new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						collectQuestion(item);
					}
				});
			}
		};
		lv.setAdapter(mAdapter);
	}
	
	/**
	 * The question is sent as "id:chapterId:knowId;" with the collection id; for example, question
	 * 12 in chapter 3 with knowledge 5 becomes "12:3:5;".
	 */
	private void collectQuestion(final QuestionCollect item){
		mDialog.dismiss();
		HomeworkTask homeworkTask = new HomeworkTask();
		homeworkTask.collectQuestions(collectQuestion.getId()+":"+collectQuestion.getChapterId()+":"+collectQuestion.getKnowId()+";", String.valueOf(item.getId()))
		.continueWith(new Continuation<ResultUtils, Object>() {
			@Override
			public Object then(Task<ResultUtils> task) throws Exception {
				if(task.getResult().code==1){
					ToastUtil.show(ArtificialQuestionListActivity.this,"收藏完成");
					collectQuestion.setIsCollect(1);
					// The count is kept as text, so it is parsed, incremented and written back,
					// for example "4" becomes "5", then stored through QuestionCollectDao. A
					// non-numeric count makes parseInt throw.
					int x = Integer.parseInt(item.getQuestionCount());
					x++;
					item.setQuestionCount(x+"");
					changeCollectIcon(true);
					QuestionCollectDao dao = new QuestionCollectDao();
					dao.update(item);
				}else{
					ToastUtil.show(ArtificialQuestionListActivity.this,task.getResult().msg);
				}
				return null;
			}
		}, Task.UI_THREAD_EXECUTOR);
	}
	
	/**
	 * Only swaps the image of currentImagView, which the caller must have set.
	 */
	private void changeCollectIcon(boolean isCollect){
		if(isCollect){
			currentImagView.setImageResource(R.drawable.homework_set_collect);
		}else{
			currentImagView.setImageResource(R.drawable.homework_set_uncollet);
		}
		
	}
	public void clearCollectQuestions(final Question itemValue, ImageView itemImagView){
		currentImagView = itemImagView;
		HomeworkTask homeworkTask = new HomeworkTask();
		homeworkTask.clearCollectQuestions( String.valueOf(itemValue.getId())).continueWith(new Continuation<ResultUtils, Object>() {
			@Override
			public Object then(Task<ResultUtils> task) throws Exception {
				if(task.getResult().code==1){
					// When from is 78 the row leaves the list; otherwise the question stays and
					// only its flag and icon change.
					if(from == 78){
						lsData.remove(itemValue);
					}else{
						itemValue.setIsCollect(0);
					}
					if(from == 78){
						adapter.notifyDataSetChanged();
					}else{
						changeCollectIcon(false);
					}
					// Dropping the dialog makes the next collect refetch the collections and their
					// counts.
					mDialog = null;
				}else{
					ToastUtil.show(ArtificialQuestionListActivity.this,task.getResult().msg);
				}
				
				return null;
			}
		}, Task.UI_THREAD_EXECUTOR);
		
	}
	
	/**
	 * Request code for BuildQuestionActivity; its result collects the pending question into the
	 * new collection.
	 */
	public static final int GET_NEW_SET = 1005;
	
	/*
	 * 这个是选择题目或者是题集的返回结果。
	 * 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Results other than RESULT_OK are ignored.
		if (resultCode == RESULT_OK) { // OK
			if ( requestCode == GET_NEW_SET) {
				if (data != null) {
					String storageId = data.getStringExtra("storageId");
					if(StringUtils.isNotBlank(storageId)){
						// Collects the pending question into the storage returned for the newly
						// built collection.
						collectQuestion(collectQuestion,data.getStringExtra("storageId"));
					}
				}
			} else if(requestCode == 86){
				if (data != null) {
					boolean isPutQuestion = data.getBooleanExtra("putquestion",false);
					boolean isCollect = data.getBooleanExtra("collect",false);
					
					Bundle bundle = data.getBundleExtra("question");
					// The returned question travels inside a Bundle under "question" and is
					// matched back to a row by id.
					Question tempQuestion = bundle.getParcelable("question");
					long resultId = tempQuestion.getId();
					boolean needRefresh = false;
					/*
					 * 处理布置作业传回来的question 题目。
					 */
					if (isPutQuestion) {
						boolean state = data.getBooleanExtra("state", false);
						// The adapter's selection is updated and the checkbox last reported by the
						// adapter callback is toggled.
						adapter.setChecked(state, tempQuestion);
						needRefresh = true;
						resultCheckBox.setChecked(!resultCheckBox.isChecked());
					} 
					
					/*
					 * 处理传回来的题目收藏状态。
					 */
					if (isCollect) {
						// Only the first row with the matching id is updated before the loop
						// breaks.
						for (int i = 0; i < lsData.size(); i++) {
							
							long id = lsData.get(i).getId();
							if(id==resultId){
								lsData.get(i).setIsCollect(tempQuestion.getIsCollect());
								needRefresh = true;
								if(tempQuestion.getIsCollect()==1){
									resultImagView.setImageResource(R.drawable.homework_set_collect);
								}else{
									resultImagView.setImageResource(R.drawable.homework_set_uncollet);
								}
								break;
							}
							
						}
					}
					
					if (needRefresh)
						mDialog = null;
				}
			}else{
				// Every other request code, including the preview's 76, reloads from page 0 and
				// refreshes the local picks.
				pageIndex = 0;
				if(!isCollection){
					loadDbData();
				}
				lv_content.setRefreshing();
			}
		}
	}
	
	/**
	 * Same request format as the other overload, but the storage id comes from the new
	 * collection's result; on success the pending question is marked collected and the dialog
	 * dropped so its counts are refetched.
	 */
	private void collectQuestion(Question item, String storageId){
		HomeworkTask homeworkTask = new HomeworkTask();
		homeworkTask.collectQuestions(item.getId()+":"+item.getChapterId()+":"+item.getKnowId()+";", storageId)
		.continueWith(new Continuation<ResultUtils, Object>() {
			@Override
			public Object then(Task<ResultUtils> task) throws Exception {
				if(task.getResult().code==1){
					collectQuestion.setIsCollect(1);
					changeCollectIcon(true);
					mDialog = null;
				}else{
					ToastUtil.show(ArtificialQuestionListActivity.this,task.getResult().msg);
				}
				
				return null;
			}
		}, Task.UI_THREAD_EXECUTOR);
	}
	/**
	 * Written by the adapter callback in updateUI and read for request 86.
	 */
	CheckBox resultCheckBox;
	ImageView resultImagView;
	/**
	 * Cached collect dialog; null means the next showCollectDialog builds a new one.
	 */
	BottomDialog mDialog;
}
