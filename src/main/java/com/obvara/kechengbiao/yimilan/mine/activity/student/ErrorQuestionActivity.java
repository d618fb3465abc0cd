/*
 * Pages through the wrong-answer questions of one knowledge point, which arrives as a serialized
 * Know. onBeforeCreate reads the point and makes touches hide and show the help panel. onEndCreate
 * shows the loading dialog, sets up the title bar and pager, and fetches the questions. A
 * UI-thread continuation then builds one fragment per question, or closes the screen when there
 * are none. isOk_Array keeps one status per pager position, seeded with the point's isOk, and the
 * back key reports result 101 when any entry differs.
 */
package com.obvara.kechengbiao.yimilan.mine.activity.student;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.adapter.FragmentAdapter;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.entity.EnumItem;
import com.obvara.kechengbiao.yimilan.entity.Know;
import com.obvara.kechengbiao.yimilan.entity.Question;
import com.obvara.kechengbiao.yimilan.homework.task.student.HomeworkTask;
import com.obvara.kechengbiao.yimilan.mine.fragment.student.ErrorQuestionFragment;
import com.obvara.kechengbiao.yimilan.mine.fragment.student.ErrorQuestionView;
import com.obvara.kechengbiao.yimilan.start.task.UserInfoTask;
import com.obvara.kechengbiao.yimilan.widgets.ErrorCorrectingDialog;
import com.obvara.kechengbiao.yimilan.widgets.HelpPanel;
import com.obvara.kechengbiao.yimilan.widgets.LRelativeLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * description:点击错题弹出的界面
 */

public class ErrorQuestionActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	private static final String TAG = "错题复习";
	
	ViewPager mViewPager;
	
	View img_back, img_next;
	
	String knowName;
	int questionCount;
	long knowId;
	String sectionSubject;
	ErrorCorrectingDialog mDialog;
	public List<ErrorQuestionView> mListView = new ArrayList<>();
	ArrayList<Question> mErrorQuestions;
	public int isOk;
	/**
	 * Its index matches the pager position and the question list, since it is sized from that
	 * list.
	 */
	public int[] isOk_Array;
	HelpPanel helpPanel;
	LRelativeLayout parentPanel;
	
	@Override
	public void onBeforeCreate(Bundle arg0) {
		super.onBeforeCreate(arg0);
		setContentView(R.layout.activity_error_question);
		TagName = TAG;
		Serializable serializable = getIntent().getSerializableExtra("Know");
		Know mKnow = null;
		// Without a Know extra, the screen shows a toast and finishes, and the fields keep their
		// defaults.
		if (serializable != null) {
			mKnow = (Know) serializable;
		}
		if (mKnow != null) {
			this.knowName = mKnow.getName();
			this.questionCount = mKnow.getQuestionCount();
			this.knowId = mKnow.getId();
			this.isOk = mKnow.getIsOk();
			this.sectionSubject = mKnow.getSectionSubject();
			helpPanel = (HelpPanel) findViewById(R.id.hp_botton);
			parentPanel = (LRelativeLayout) findViewById(R.id.parentPanel);
			// Pressing down hides the help panel and lifting shows it again, so it stays out of
			// the way while reading.
			parentPanel.setTouch(new LRelativeLayout.OnTouch() {
				@Override
				public void up() {
					helpPanel.showAnim();
				}
				
				@Override
				public void move() {
				
				}
				
				@Override
				public void down() {
					helpPanel.hideAnim();
				}
			});
		} else {
			ToastUtil.show(this, "未取得知识点");
			finish();
		}
	}
	
	@Override
	public void onEndCreate(Bundle arg0) {
		super.onEndCreate(arg0);
		// Dismissed in the getErrorData continuation once the list arrives.
		loadingDialog.show();
		initView();
		getErrorData();
	}
	
	private void getErrorData() {
		HomeworkTask mErrorQuestionTask = new HomeworkTask();
		mErrorQuestionTask.getErrorQuestionList(App.getUserId_2(), isOk, knowId, sectionSubject)
				.continueWith(new Continuation<ArrayList<Question>, Object>() {
					@Override
					public Object then(Task<ArrayList<Question>> task) throws Exception {
						loadingDialog.dismiss();
						mErrorQuestions = task.getResult();
						// The next arrow is only revealed when there is a second question; with
						// one question it keeps its layout visibility. Example: 3 questions with
						// isOk 0 give isOk_Array {0,0,0}.
						if (mErrorQuestions != null && mErrorQuestions.size() > 0) {
							if (mErrorQuestions.size() > 1) {
								img_next.setVisibility(View.VISIBLE);
							}
							isOk_Array = new int[mErrorQuestions.size()];
							for (int i = 0; i < isOk_Array.length; i++) {
								isOk_Array[i] = isOk;
							}
							
							// ViewPager does not call onPageSelected for the first page when the
							// adapter is set, so the panel is bound to question 0 here.
							initHelpBotton(mErrorQuestions.get(0));
							mViewPager.setAdapter(new FragmentAdapter<Question>(getSupportFragmentManager(), mErrorQuestions) {
								@Override
								protected Fragment newInstance(Question item) {
									ErrorQuestionFragment mErrorQuestionFragment = new ErrorQuestionFragment();
									Bundle args = new Bundle();
									args.putParcelable("question", item);
									mErrorQuestionFragment.setArguments(args);
									return mErrorQuestionFragment;
								}
							});
							helpPanel.setVisibility(View.VISIBLE);
						} else {
							// A null or empty list closes the screen.
							finish();
						}
						return null;
					}
				}, Task.UI_THREAD_EXECUTOR);
		
	}
	
	private void initView() {
		showPreImage();
		setPreImageClick(this);
		// The overridden setTitle(int) formats name(number/questionCount). For example, page 1 of
		// a point counting 5 shows "name(1/5)". questionCount comes from the Know, not from the
		// fetched list.
		setTitle(1);
		setNextButtonText("纠错");
		setNextButtonTextColor(getResources().getColor(R.color.menu_text_color));
		setNextButtonClick(this);
		img_back = findViewById(R.id.im_back);
		img_next = findViewById(R.id.im_next);
		img_back.setOnClickListener(this);
		img_next.setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.m_view_pager);
		mViewPager.setOnPageChangeListener(this);
	}
	
	@Override
	public void setTitle(int number) {
		setTitle(knowName + "(" + number + "/" + questionCount + ")");
	}
	
	@Override
	public void MyBackKey() {
		// Example: isOk 0 and isOk_Array {0,1,0} set result 101 once, then the loop stops. Before
		// the data loads the array is null, and the screen just finishes.
		if (isOk_Array != null) {
			for (int i = 0; i < isOk_Array.length; i++) {
				if (isOk_Array[i] != isOk) {
					setResult(101);
					break;
				}
			}
		}
		finish();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_title_bar_left) {
			MyBackKey();
		} else if (id == R.id.tv_title_bar_right) {
			UserInfoTask infoTask = new UserInfoTask();
			// The errorTypes list is fetched on each tap. The dialog is created from the first
			// non-empty list and reused, then shown for the question on the current page.
			infoTask.getDiscByCode("errorTypes").continueWith(new Continuation<List<EnumItem>, Object>() {
				@Override
				public Object then(Task<List<EnumItem>> task) throws Exception {
					List<EnumItem> list = task.getResult();
					if (list != null && list.size() > 0) {
						if (mDialog == null) {
							mDialog = new ErrorCorrectingDialog(ErrorQuestionActivity.this, list);
						}
						Question question = mErrorQuestions.get(mViewPager.getCurrentItem());
						mDialog.showWithQuestion(question);
					}
					return null;
				}
			}, Task.UI_THREAD_EXECUTOR);
		} else if (v.getId() == R.id.im_back) {
			int currentPostion = mViewPager.getCurrentItem();
			if (currentPostion >= 0) {
				mViewPager.setCurrentItem(--currentPostion);
			}
		} else if (v.getId() == R.id.im_next) {
			int currentPostion = mViewPager.getCurrentItem();
			// The next arrow only advances while the current index is below the last one, count −
			// 1.
			if (currentPostion < mViewPager.getAdapter().getCount() - 1) {
				mViewPager.setCurrentItem(++currentPostion);
			}
		}
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	
	}
	
	private void initHelpBotton(Question mQuestion) {
		helpPanel.setQuestion(mQuestion);
	}
	
	@Override
	public void onPageSelected(int position) {
		setTitle(position + 1);
		// With 3 pages, position 2 hides the next arrow and position 0 hides the back arrow.
		// Middle positions show both.
		if (position == mViewPager.getAdapter().getCount() - 1) {
			img_next.setVisibility(View.GONE);
		} else {
			img_next.setVisibility(View.VISIBLE);
		}
		if (position == 0) {
			img_back.setVisibility(View.GONE);
		} else {
			img_back.setVisibility(View.VISIBLE);
		}
		initHelpBotton(mErrorQuestions.get(position));
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
	
	}
}
