/*
 * Lets a teacher pick a textbook version and then a book for one section-subject, and saves the
 * pair to the server and to BookUtils. Version data comes from HomeworkTask.GetBookVersionList
 * into lsData, and the two pick lists lsBookVersion and lsBook are built from lsData when their
 * rows are tapped. Any choice already stored for the section-subject is shown at start. Saving
 * needs a chosen book with an id, and on success the "from" code decides whether to set a result,
 * open another screen or just finish.
 */
package com.obvara.kechengbiao.yimilan.homework.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.common.BookUtils;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.entity.Book;
import com.obvara.kechengbiao.yimilan.entity.BookVersion;
import com.obvara.kechengbiao.yimilan.entity.BookVersionResult;
import com.obvara.kechengbiao.yimilan.entity.EnumItem;
import com.obvara.kechengbiao.yimilan.exercise.activity.ExerciseActivity;
import com.obvara.kechengbiao.yimilan.homework.task.teacher.HomeworkTask;
import com.obvara.kechengbiao.yimilan.widgets.SelectCommonSingleDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 教师选择教材
 */
public class SelectTeachingMaterialsActivity extends BaseActivity implements
		View.OnClickListener {

	RelativeLayout rl_teaching_materials;
	RelativeLayout rl_book;
	TextView tv_book_version;
	TextView tv_book;
	/**
	 * enumBook is only ever set while enumBookVersion is set: the prefill sets both, picking a
	 * book needs a version, and choosing a version clears the book.
	 */
	EnumItem enumBookVersion;
	EnumItem enumBook;
	TextView tv_save_for_student;
	boolean isCollection;
	private String TAG = "选择教材版本";

	/**
	 * Built from lsData on a version-row tap when empty; the load callback clears it so freshly
	 * loaded data is rebuilt.
	 */
	List<EnumItem> lsBookVersion = new ArrayList<EnumItem>();
	/**
	 * Rebuilt on every book-row tap from the version matching enumBookVersion.
	 */
	List<EnumItem> lsBook = new ArrayList<EnumItem>();
	/**
	 * Raw server data; replaced only on a successful load, and a null data field becomes an empty
	 * list.
	 */
	List<BookVersion> lsData = new ArrayList<BookVersion>();
	int from = 0;
	/**
	 * Key under which BookUtils stores and reads the choice; it is also the subject sent to the
	 * server.
	 */
	String sectionSubject = "";
	@Override
	public void onBeforeCreate(Bundle arg0) {
		TagName = TAG;
		super.onBeforeCreate(arg0);
		setContentView(R.layout.activity_teaching_materials);
		isCollection = getIntent().getBooleanExtra("isCollection", isCollection);
	}

	@Override
	public void onEndCreate(Bundle arg0) {
		super.onEndCreate(arg0);
		// Without login info the screen closes at once, before any view is set up.
		if (UserUtils.getLoginInfo() == null) {
			ToastUtil.show(this, R.string.people_lost);
			finish();
		} else {
			initControl();
			// For from 89 and 88 the layout's own save text is shown; for other codes the title
			// bar right button acts as save. Both ids reach the same save branch in onClick.
			if (from == 89
					|| from == 88){
				setTitle("选择课本");
				tv_save_for_student = (TextView) findViewById(R.id.tv_save);
				tv_save_for_student.setVisibility(View.VISIBLE);
				tv_save_for_student.setOnClickListener(this);
			}
			else
			{
				setTitle(getString(R.string.title_teacher_add_homework));
				setNextButtonText(getString(R.string.btn_save));
				setNextButtonClick(this);
			}
			showPreImage();
			// Dismissed in the getBookData callback whether the request succeeds or fails.
			loadingDialog.show();
			initData();
		}
	}

	private void initControl() {
		rl_teaching_materials = (RelativeLayout) findViewById(R.id.rl_teaching_materials);
		rl_book = (RelativeLayout) findViewById(R.id.rl_book);
		rl_teaching_materials.setOnClickListener(this);
		rl_book.setOnClickListener(this);
		tv_book_version = (TextView) findViewById(R.id.tv_book_version);
		tv_book = (TextView) findViewById(R.id.tv_book);

		from = getIntent().getIntExtra("from", 0);
	}

	private void initData() {
		// App type 3 takes the section-subject from the caller's intent; other types take it from
		// the logged-in user.
		if (App.AppType == 3) {
			sectionSubject = getIntent().getStringExtra("studentSectionSubject");
			getBookData(sectionSubject);
		} else {
			sectionSubject = UserUtils.getLoginInfo().getSectionSubject();
			getBookData(sectionSubject);
		}

		// Prefills both rows only when a book name is stored; each stored id is used as both id
		// and code.
		if (StringUtils.isNotBlank(BookUtils.getBookName(sectionSubject))) {
			enumBookVersion = new EnumItem();
			enumBookVersion.setId(BookUtils.getKeyBookVersionid(sectionSubject));
			enumBookVersion.setCode(BookUtils.getKeyBookVersionid(sectionSubject));
			enumBookVersion.setName(BookUtils.getKeyBookVersionname(sectionSubject));
			enumBook = new EnumItem();
			enumBook.setId(BookUtils.getBookId(sectionSubject));
			enumBook.setCode(BookUtils.getBookId(sectionSubject));
			enumBook.setName(BookUtils.getBookName(sectionSubject));
			tv_book_version.setText(enumBookVersion.getName());
			tv_book.setText(enumBook.getName());
		}
	}

	private void getBookData(String sectionSubject) {
		HomeworkTask task = new HomeworkTask();
		task.GetBookVersionList(sectionSubject).continueWith(
				new Continuation<BookVersionResult, Object>() {
					@Override
					public Object then(Task<BookVersionResult> arg0)
							throws Exception {
						// Only code 1 replaces lsData; a null result or any other code shows an
						// error toast and keeps the old lists.
						if (arg0.getResult() != null) {
							if (arg0.getResult().code == 1) {
								lsBookVersion.clear();
								lsData = arg0.getResult().data;
								if (lsData == null)
									lsData = new ArrayList<BookVersion>();
							} else {
								ToastUtil.show(SelectTeachingMaterialsActivity.this,
										getString(R.string.op_error));
							}
						} else {
							ToastUtil.show(SelectTeachingMaterialsActivity.this,
									getString(R.string.op_error));
						}
						loadingDialog.dismiss();
						return null;
					}
				}, Task.UI_THREAD_EXECUTOR);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_title_bar_right || v.getId() == R.id.tv_save) {
			// Blocks the save until a book with a non-blank id is chosen, which also means
			// enumBookVersion is set for saveSubject.
			if (enumBook == null || StringUtils.isBlank(enumBook.getId())) {
				ToastUtil.show(this,
						getChooseTip(R.string.title_choose_book));
			} else {
				saveSubject();
			}
		} else if (v.getId() == R.id.rl_teaching_materials) {
			// Built once per load; later taps reuse the same items.
			if (lsBookVersion.size() <= 0) {
				for (BookVersion item : lsData) {
					EnumItem enum1 = new EnumItem();
					enum1.setId(String.valueOf(item.getVersionId()));
					enum1.setCode(String.valueOf(item.getVersionId()));
					enum1.setName(String.valueOf(item.getVersionName()));
					lsBookVersion.add(enum1);
				}
			}
			SelectCommonSingleDialog dialog = new SelectCommonSingleDialog(this,
					lsBookVersion, enumBookVersion, new SelectCommonSingleDialog.Callback() {
						@Override
						public void onClickOK(EnumItem item) {
							enumBookVersion = item;
							tv_book_version.setText(item.getName());
							// A new version invalidates the old book, so it is cleared and must be
							// picked again.
							enumBook = null;
							tv_book.setText("");
						}
					}, true);
			dialog.show();
		} else if (v.getId() == R.id.rl_book) {
			if (enumBookVersion != null) {
				lsBook.clear();
				for (BookVersion item : lsData) {
					// The version id string is parsed as a long to compare with getVersionId();
					// lsBook stays empty if no version matches.
					if (item.getVersionId() == Long.parseLong(enumBookVersion.getId())) {
						for (Book book : item.getBookList()) {
							EnumItem enum1 = new EnumItem();
							enum1.setId(String.valueOf(book.getId()));
							enum1.setCode(String.valueOf(book.getId()));
							enum1.setName(book.getName());
							lsBook.add(enum1);
						}
						break;
					}
				}
				SelectCommonSingleDialog dialog = new SelectCommonSingleDialog(this,
						lsBook, enumBook, new SelectCommonSingleDialog.Callback() {
					@Override
					public void onClickOK(EnumItem item) {
						enumBook = item;
						tv_book.setText(item.getName());
					}
				}, true);
				dialog.show();
			} else
				ToastUtil.show(this, "请先选择教材!");
		}
	}

	private void saveSubject() {
		HomeworkTask homeworkTask = new HomeworkTask();

		// Sends the section-subject with the chosen book and version ids and names; the
		// continuation reads the result code on the UI thread.
		homeworkTask.saveTeacherSubject(sectionSubject, enumBook.getId(), enumBook.getName(), enumBookVersion.getId(), enumBookVersion.getName())
				.continueWith(new Continuation<ResultUtils, Object>() {
					@Override
					public Object then(Task<ResultUtils> arg0) throws Exception {
						// Any code other than 1 shows the server message and keeps the screen
						// open.
						if (arg0.getResult().code != 1)
							ToastUtil.show(SelectTeachingMaterialsActivity.this, arg0.getResult().msg);
						else {
							// Stores the choice per section-subject so a later visit prefills it
							// in initData.
							BookUtils.setBookId(enumBook.getId(), sectionSubject);
							BookUtils.setBookName(enumBook.getName(), sectionSubject);
							BookUtils.setKeyBookVersionid(enumBookVersion.getId(), sectionSubject);
							BookUtils.setKeyBookVersionname(enumBookVersion.getName(), sectionSubject);
							// 47 and 55 set result 48; 75 opens the random homework screen; 76
							// opens the book homework screen with isCollection; 89 forwards the
							// incoming intent to the exercise screen with exerciseType 1; 88
							// returns result 48 with both names; any other value only finishes.
							if (from == 47
									|| from == 55)
								setResult(48);
							else if (from == 75) {
								Intent intent = new Intent();
								intent.setClassName(SelectTeachingMaterialsActivity.this,
										TeacherAddHomeWorkByRandomActivity.class.getName());
								startActivity(intent);
							} else if (from == 76) {
								Intent intent = new Intent();
								intent.putExtra("isCollection",
										isCollection);
								intent.setClassName(SelectTeachingMaterialsActivity.this,
										TeacherAddHomeworkByBookActivity.class.getName());
								startActivity(intent);
							} else if (from == 89) {
								Intent intent = getIntent();
								intent.setClass(SelectTeachingMaterialsActivity.this, ExerciseActivity.class);
								intent.putExtra("exerciseType", 1);
								startActivity(intent);
							} else if (from == 88) {
								Intent intent = new Intent();
								intent.putExtra("bookName", enumBook.getName());
								// The version name goes back under the key "booVersionName", so
								// the caller must read that exact spelling.
								intent.putExtra("booVersionName", enumBookVersion.getName());
								setResult(48, intent);
							}
							finish();
						}
						return null;
					}
				}, Task.UI_THREAD_EXECUTOR);
	}
}
