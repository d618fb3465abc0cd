/*
 * Pages through the questions of one exercise report, one ExerciseParseFragment per question, with
 * draft paper, an answer card, knowledge points and error reporting in a bottom menu. onEndCreate
 * binds the menu with every button disabled. getData then reads the questions, the report detail
 * and the start position from the intent, and closes the screen if any is missing. initView
 * enables the menu only when each question has a matching result entry, and pairs them by list
 * position. onPageSelected sets the arrows and points the help panel at the current question.
 */
package com.obvara.kechengbiao.yimilan.exercise.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.adapter.FragmentAdapter;
import com.obvara.kechengbiao.yimilan.entity.EnumItem;
import com.obvara.kechengbiao.yimilan.entity.ExerciseReportResultDetail;
import com.obvara.kechengbiao.yimilan.entity.ExerciseReportResultDetail.ResultDetail;
import com.obvara.kechengbiao.yimilan.entity.QNTKnow;
import com.obvara.kechengbiao.yimilan.entity.Question;
import com.obvara.kechengbiao.yimilan.exercise.fragment.ExerciseParseFragment;
import com.obvara.kechengbiao.yimilan.exercise.fragment.ExerciseParsingView;
import com.obvara.kechengbiao.yimilan.exercise.utils.ConstantUtils;
import com.obvara.kechengbiao.yimilan.homework.activity.student.DraftPaperActivity;
import com.obvara.kechengbiao.yimilan.qnt.task.QNTTask;
import com.obvara.kechengbiao.yimilan.start.task.UserInfoTask;
import com.obvara.kechengbiao.yimilan.widgets.ErrorCorrectingDialog;
import com.obvara.kechengbiao.yimilan.widgets.HelpPanel;
import com.obvara.kechengbiao.yimilan.widgets.LRelativeLayout;
import com.obvara.kechengbiao.yimilan.widgets.qnt.QNTKnowDialog;

import java.util.ArrayList;
import java.util.List;

public class ParseOfExerciseActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	public List<ExerciseParsingView> mViewList = new ArrayList<ExerciseParsingView>();
	String name;
	View mToolBar;
	int mPosition;
	/**
	 * Parallel to mQuestion: entry i is the result for question i, which initView and the fragment
	 * factory rely on.
	 */
	public ArrayList<ResultDetail> resultDetail;
	private ArrayList<Question> mQuestion;
	public ViewPager mViewPager;
	ImageView item_menu_1;
	ImageView item_menu_2;
	Button menu_error_correction;
	ErrorCorrectingDialog mDialog;
	HelpPanel helpPanel;
	LRelativeLayout parentPanel;
	ImageView item_menu_know;
	QNTKnowDialog qntDialog;
	View item_know;
	long knowId;
	long chapterId;
	View img_back;
	View img_next;
	View ll_empty;

	@Override
	public void onBeforeCreate(Bundle savedInstanceState) {
		super.onBeforeCreate(savedInstanceState);
		setContentView(R.layout.activity_parsing);
	}

	@Override
	public void onEndCreate(Bundle savedInstanceState) {
		super.onEndCreate(savedInstanceState);
		item_menu_1 = (ImageView) findViewById(R.id.item_menu_1);
		item_menu_2 = (ImageView) findViewById(R.id.item_menu_2);
		menu_error_correction = (Button) findViewById(R.id.menu_error_correction);
		item_know = findViewById(R.id.item_know);
		item_menu_know = (ImageView) findViewById(R.id.item_menu_know);

		// The knowledge-point entry is shown only when App.ISQNT() is true.
		if (App.ISQNT()) {
			item_know.setVisibility(View.VISIBLE);
		} else {
			item_know.setVisibility(View.GONE);
		}

		item_menu_1.setOnClickListener(this);
		item_menu_2.setOnClickListener(this);
		item_menu_know.setOnClickListener(this);
		menu_error_correction.setOnClickListener(this);

		// Kept disabled until initView confirms the data, so the handlers that index mQuestion
		// cannot run on a screen without questions.
		item_menu_1.setEnabled(false);
		item_menu_2.setEnabled(false);
		item_menu_know.setEnabled(false);
		menu_error_correction.setEnabled(false);

		helpPanel = (HelpPanel) findViewById(R.id.hp_botton);
		parentPanel = (LRelativeLayout) findViewById(R.id.parentPanel);
		// Releasing a touch brings the help panel back and pressing hides it; moves are ignored.
		parentPanel.setTouch(new LRelativeLayout.OnTouch() {

			@Override
			public void move() {

			}

			@Override
			public void up() {
				helpPanel.showAnim();
			}

			@Override
			public void down() {
				helpPanel.hideAnim();
			}
		});
		mToolBar = findViewById(R.id.m_toolbar);
		loadingDialog.show();
		getData();
	}

	private void getData() {
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		name = b.getString("name");
		// position, knowId and chapterId default to 0 when absent.
		mPosition = b.getInt("position", 0);
		mQuestion = b.getParcelableArrayList("questions");
		knowId = b.getLong("knowId", 0);
		chapterId = b.getLong("chapterId", 0);
		// Any missing piece closes the screen at once rather than showing an empty pager.
		if (mQuestion == null) {
			finish();
		} else {
			ExerciseReportResultDetail detail = b.getParcelable("ResultDetail");
			if (detail == null) {
				finish();
			} else {
				resultDetail = detail.resultDetail;
				if (resultDetail == null) {
					finish();
				} else {
					initView(mQuestion);
				}
			}
		}
	}

	/**
	 * 初始化ViewPager。
	 *
	 * @param mData
	 */
	private void initView(ArrayList<Question> mData) {

		img_back = findViewById(R.id.im_back);
		img_next = findViewById(R.id.im_next);
		img_back.setOnClickListener(ParseOfExerciseActivity.this);
		img_next.setOnClickListener(ParseOfExerciseActivity.this);

		ll_empty = findViewById(R.id.ll_empty);
		mViewPager = (ViewPager) findViewById(R.id.m_view_pager);
		mViewPager.setOnPageChangeListener(this);

		loadingDialog.dismiss();
		// 判断数据是否为空，并设置按钮的显示与否
		if (mData.size() > 0 && mData.size() == resultDetail.size()) {
			item_menu_1.setEnabled(true);
			item_menu_2.setEnabled(true);
			item_menu_know.setEnabled(true);
			menu_error_correction.setEnabled(true);

			// The next arrow starts visible only when a second page exists.
			if (mData.size() > 1) {
				img_next.setVisibility(View.VISIBLE);
			}

			initHelpBotton(mQuestion.get(0));

			mViewPager.setAdapter(new FragmentAdapter<Question>(getSupportFragmentManager(), mData) {

				@Override
				protected Fragment newInstance(Question t) {
					Fragment fragment = new ExerciseParseFragment();
					// Each fragment gets the activity's extras plus its own question and the
					// matching result entry. indexOf returns the first equal question's position.
					Bundle bundle = getIntent().getExtras();
					bundle.putParcelable("question", t);
					bundle.putParcelable("detail", resultDetail.get(mQuestion.indexOf(t)));

					fragment.setArguments(bundle);
					return fragment;
				}
			});
			// An out-of-range start position is ignored and the pager stays on the first page,
			// e.g. position 5 with 3 questions.
			if (mPosition < mViewPager.getAdapter().getCount()) {
				mViewPager.setCurrentItem(mPosition, false);
			}
		} else {
			ll_empty.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.item_menu_0:
				finish();
				break;
			case R.id.item_menu_1:
				Intent intent1 = new Intent(ParseOfExerciseActivity.this, DraftPaperActivity.class);
				intent1.putExtra("questionType", "0");
				startActivity(intent1);
				break;
			case R.id.item_menu_2:
				Intent intent = new Intent(ParseOfExerciseActivity.this, ExerciseParseCardActivity.class);
				intent.putExtra("name", name);
				intent.putExtra("count", mQuestion.size());
				// Request 321 is matched in onActivityResult, where result code 123 carries the
				// chosen index in "current".
				startActivityForResult(intent, 321);
				break;
			case R.id.item_menu_know:
				// The current page indexes mQuestion, so the bounds check keeps the lookup inside
				// the list.
				if (mViewPager != null && mQuestion != null && mViewPager.getCurrentItem() < mQuestion.size()) {
					Question question = mQuestion.get(mViewPager.getCurrentItem());
					QNTTask qntTask = new QNTTask();
					qntTask
							.getQNTKnowForNet(question.getSectionSubject())
							.continueWith(new Continuation<List<QNTKnow>, Object>() {
								@Override
								public Object then(Task<List<QNTKnow>> task) throws Exception {
									// A null list shows nothing. The dialog is built once, reused,
									// and anchored on the toolbar.
									List<QNTKnow> list = task.getResult();
									if (list != null) {
										if (qntDialog == null) {
											qntDialog = new QNTKnowDialog(ParseOfExerciseActivity.this);
										}
										qntDialog.show(list, ConstantUtils.currentSubject.getName(), mToolBar);
									}
									return null;
								}
							}, Task.UI_THREAD_EXECUTOR);
				}
				break;
			case R.id.menu_error_correction:
				UserInfoTask userTaask = new UserInfoTask();
				userTaask
						.getDiscByCode("errorTypes")
						.continueWith(new Continuation<List<EnumItem>, Object>() {
							@Override
							public Object then(Task<List<EnumItem>> task) throws Exception {
								// The error types come from the "errorTypes" dictionary. The
								// dialog is built with the first non-empty list received and
								// reused afterwards, for whichever question is on screen when the
								// reply arrives.
								List<EnumItem> items = task.getResult();
								if (items != null && items.size() > 0) {
									if (mDialog == null) {
										mDialog = new ErrorCorrectingDialog(ParseOfExerciseActivity.this, items);
									}

									Question question = mQuestion.get(mViewPager.getCurrentItem());
									mDialog.showWithQuestion(question);
								}
								return null;
							}
						}, Task.UI_THREAD_EXECUTOR);
				break;
			case R.id.im_back:
				int currentPostion = mViewPager.getCurrentItem();
				// Going back from page 2 selects page 1.
				if (currentPostion >= 0) {
					mViewPager.setCurrentItem(--currentPostion);
				}
				break;
			case R.id.im_next:
				currentPostion = mViewPager.getCurrentItem();
				// Stops at the last page: with 3 pages, page 2 does not advance.
				if (currentPostion < mViewPager.getAdapter().getCount() - 1) {
					mViewPager.setCurrentItem(++currentPostion);
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 321 && resultCode == 123) {
			// The index chosen on the answer card is ignored if it is beyond the page count.
			int postion = data.getIntExtra("current", 0);
			if (postion < mViewPager.getAdapter().getCount()) {
				mViewPager.setCurrentItem(postion, false);
			}
		} else if (requestCode == 444 && resultCode == RESULT_CANCELED) {
			// A cancelled request 444 re-runs the knowledge-point action as if its button had been
			// tapped.
			onClick(item_menu_know);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {

		// With 3 pages, selecting page 2 hides next and page 0 hides back; the middle page shows
		// both.
		if (arg0 == mViewPager.getAdapter().getCount() - 1) {
			img_next.setVisibility(View.GONE);
		} else {
			img_next.setVisibility(View.VISIBLE);
		}

		if (arg0 == 0) {
			img_back.setVisibility(View.GONE);
		} else {
			img_back.setVisibility(View.VISIBLE);
		}

		initHelpBotton(mQuestion.get(arg0));
	}

	/**
	 * Called for the first page in initView and again on each page selection.
	 */
	private void initHelpBotton(Question question) {
		helpPanel.setQuestion(question);
	}
}
