/*
 * Drives a newly signed-up student through the practice screens with AppDriver, each test against
 * its own BackendServer. The static helpers chain in order: startChapterPractice opens chapter
 * 1.1, answer walks the pager page by page, and submit lands on the report. Every test closes the
 * driver in finally, which signs out and stops the server, so the next test starts signed out. The
 * app keeps some choices in statics that outlive a test in this process, so a test that changes
 * the subject sets it back before it ends.
 */
package com.obvara.kechengbiao.yimilan.exercise;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.AppDriver;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.adapter.FragmentAdapter;
import com.obvara.kechengbiao.yimilan.common.DensityUtil;
import com.obvara.kechengbiao.yimilan.desktop.MainActivity;
import com.obvara.kechengbiao.yimilan.entity.Question;
import com.obvara.kechengbiao.yimilan.exercise.activity.ConsolidateErrorActivity;
import com.obvara.kechengbiao.yimilan.exercise.activity.DoExerciseActivity;
import com.obvara.kechengbiao.yimilan.exercise.activity.ErrorIsOkActivity;
import com.obvara.kechengbiao.yimilan.exercise.activity.ExerciseActivity;
import com.obvara.kechengbiao.yimilan.exercise.activity.ExerciseParseCardActivity;
import com.obvara.kechengbiao.yimilan.exercise.activity.ExerciseReportActivity;
import com.obvara.kechengbiao.yimilan.exercise.activity.ParseOfExerciseActivity;
import com.obvara.kechengbiao.yimilan.exercise.activity.ReviewSettingActivity;
import com.obvara.kechengbiao.yimilan.homework.activity.teacher.SelectAreaActivity;
import com.obvara.kechengbiao.yimilan.mine.activity.student.ErrorQuestionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A student practises from the 练习 tab: a chapter or a knowledge point, the report computed from
 * the answers, the analysis, and the error book that the wrong answers fill.
 * Seed: chapter 1.1 正数和负数 holds a single-choice question (answer A) and a multiple-choice one
 * (answer A,C), both of the knowledge point 有理数 under 数与式.
 */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest {

    /** Opens 同步练习 from the 练习 tab and starts chapter 1.1. */
    static DoExerciseActivity startChapterPractice(AppDriver d) {
        // The tab's tagline is waited for before 同步练习 is tapped. click(text) itself waits only for
        // the text it taps.
        d.click("练习");
        d.waitFor("每天练习十道题");
        d.click("同步练习");
        d.next(ExerciseActivity.class);
        d.click("第一章 有理数");
        d.click("1.1 正数和负数");
        // The screen is returned as soon as it is on top, and its questions may still be loading.
        // answer waits for them.
        return d.next(DoExerciseActivity.class);
    }

    /** Answers every question on its page: single choice with the given option, multiple choice with the given ones. */
    static void answer(AppDriver d, final DoExerciseActivity a, String single, String... multiple) {
        // The pager's adapter is set only after the questions arrive, so mQuestions is read only
        // once it is non-null.
        d.until("the questions", new AppDriver.Condition() {
            public boolean holds() {
                return a.mViewPager.getAdapter() != null;
            }
        });
        for (int i = 0; i < a.mQuestions.size(); i++) {
            final int page = i;
            // Each page waits until the pager has moved to it and its fragment has a view. After a
            // single choice the app is expected to move the pager by itself, since only the
            // multiple-choice branch taps im_next.
            d.until("page " + (i + 1), new AppDriver.Condition() {
                public boolean holds() {
                    return a.mViewPager.getCurrentItem() == page && page(a, page) != null;
                }
            });
            Question q = a.mQuestions.get(i);
            // Type "0" is single choice and "2" is one the student marks as wrong, and every other
            // type is answered as multiple choice. Example: answer(d, p, "B", "A", "C") on the
            // seed taps B for the single question (answer A, so wrong) and A then C for the
            // multiple one (right).
            if (q.getQuestionType().equals("0")) {
                findText(page(a, i), single).performClick();
            } else if (q.getQuestionType().equals("2")) {
                // marked by the student after reading the analysis
                findText(page(a, i), "我做错了").performClick();
            } else {
                for (String option : multiple) {
                    findText(page(a, i), option).performClick();
                }
                d.click(R.id.im_next);
            }
            // Four rounds of 100 ms fake time let the pager settle before the next page's wait.
            d.idle(4);
        }
    }

    /**
     * The fragment comes from the adapter's own list by index. A missing fragment or one whose
     * view is not yet created gives null, which the page wait treats as not ready.
     */
    private static View page(DoExerciseActivity a, int i) {
        android.support.v4.app.Fragment f = ((FragmentAdapter<?>) a.mViewPager.getAdapter()).lsFragment.get(i);
        return f == null ? null : f.getView();
    }

    /**
     * Unlike AppDriver's search, this one checks only each view's own visibility along the path
     * and not isShown. It can therefore search a pager page or a dialog's decor view directly, as
     * long as the views from the given root down are VISIBLE.
     */
    static View findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Submits from the answer card and waits for the report; the first practice of a day earns a coin. */
    static ExerciseReportActivity submit(AppDriver d, boolean coin) {
        // Pass coin as false when a practice has already been done that day, as the error-book
        // review does, so no coin dialog is waited for.
        d.click("提交");
        ExerciseReportActivity report = d.next(ExerciseReportActivity.class);
        if (coin) {
            d.waitFor("完成练习赚金币");
            d.click("知道了");
        }
        return report;
    }

    @Test
    public void chapterPracticeGivesReportAnalysisAndCard() {
        // App type 3 is what the driver sets in App.AppType for every test here.
        BackendServer server = BackendServer.start();
        final AppDriver d = new AppDriver(server, 3);
        try {
            // Each test signs up a different mobile, so each starts as a new student with an empty
            // error book.
            d.studentSignsUp("13900000011", "张三", "初中");
            DoExerciseActivity practice = startChapterPractice(d);
            // The seeded chapter holds two questions, the single-choice one first.
            assertEquals(2, practice.mQuestions.size());
            // B is wrong for the single question and A,C is right for the multiple one, so the
            // report should read 1 of 2, which is 50%.
            answer(d, practice, "B", "A", "C");
            assertTrue(d.shows("答题卡"));
            submit(d, true);
            // The report's counts appear only after its data loads, so they are waited for before
            // being asserted.
            d.waitFor("1/2道");
            assertTrue(d.texts().toString(), d.shows("50%正确率") && d.shows("2道题"));

            d.click("查看解析");
            d.next(ParseOfExerciseActivity.class);
            // Each analysis page shows the right answer next to the student's. The first page
            // holds the wrong single choice.
            d.waitFor("正确答案是 A，你的答案是 B");
            assertTrue(d.shows("正确答案是 A,C，你的答案是 A,C"));
            // the QNT knowledge button is for QNT users only
            assertEquals(View.GONE, d.find(R.id.item_know).getVisibility());
            // The analysis card lists the questions by number. Tapping "2" opens the analysis at
            // pager index 1, because the index is zero-based.
            d.click(R.id.item_menu_2);
            d.next(ExerciseParseCardActivity.class);
            d.click("2");
            d.next(ParseOfExerciseActivity.class);
            assertEquals(1, ((ViewPager) d.find(R.id.m_view_pager)).getCurrentItem());

            // item_menu_0 goes back to the report, from which 继续练习 returns to the chapter list.
            d.click(R.id.item_menu_0);
            d.next(ExerciseReportActivity.class);
            d.click("继续练习");
            d.next(ExerciseActivity.class);
            // the chapter's mastery comes back from the server after the practice
            d.waitFor("熟练");
            d.click(R.id.iv_title_bar_left);
            d.next(MainActivity.class);
            // The figure on the main screen comes back from the server after the practice and
            // matches the 50% accuracy, so it is polled rather than read once.
            d.until("the score", new AppDriver.Condition() {
                public boolean holds() {
                    return ((TextView) d.find(R.id.tip_value_0)).getText().toString().equals("50");
                }
            });
            assertEquals("1", ((TextView) d.find(R.id.tip_value_1)).getText().toString());
        } finally {
            d.close();
        }
    }

    @Test
    public void wrongAnswersGoToTheErrorBookAndAClearedPointLeavesIt() {
        BackendServer server = BackendServer.start();
        final AppDriver d = new AppDriver(server, 3);
        try {
            d.studentSignsUp("13900000012", "李四", "初中");
            // B to both questions makes both wrong (0/2), and both go into the error book under
            // 有理数.
            answer(d, startChapterPractice(d), "B", "B");
            submit(d, true);
            d.waitFor("0/2道");
            d.click("继续练习");
            d.next(ExerciseActivity.class);
            d.click(R.id.iv_title_bar_left);
            d.next(MainActivity.class);

            d.click("错题改改");
            d.next(ConsolidateErrorActivity.class);
            d.waitFor("数与式");
            // tip_value counts the two wrong questions still open.
            assertEquals("2", ((TextView) d.find(R.id.tip_value)).getText().toString());
            d.click("数与式");
            d.click("有理数");
            // the error book makes a practice of the point's wrong questions
            DoExerciseActivity review = d.next(DoExerciseActivity.class);
            assertEquals(2, review.mQuestions.size());
            // A practice started from the error book carries type 3.
            assertEquals(3, review.type);
            // The right answers this time (A, then A and C) clear both questions: 2/2.
            answer(d, review, "A", "A", "C");
            // No coin is expected, because this is the student's second practice of the day.
            submit(d, false);
            d.waitFor("2/2道");
            d.click("继续练习");
            d.next(ConsolidateErrorActivity.class);
            // The cleared point drops out of the list after a reload, so the test waits for its
            // name to go.
            d.until("the point cleared", new AppDriver.Condition() {
                public boolean holds() {
                    return !d.shows("数与式");
                }
            });
            // Both questions move from the open count (tip_value) to tip_value_3.
            assertEquals("0", ((TextView) d.find(R.id.tip_value)).getText().toString());
            assertEquals("2", ((TextView) d.find(R.id.tip_value_3)).getText().toString());

            d.click(R.id.error_is_ok);
            d.next(ErrorIsOkActivity.class);
            d.click("数与式");
            d.click("有理数");
            d.next(ErrorQuestionActivity.class);
            // "(1/2)" marks the first of the point's two cleared questions.
            d.waitFor("有理数(1/2)");
            d.waitFor("还不会");
            // the student's wrong answer is shown with the question (B to both)
            assertEquals("B", ((TextView) d.find(R.id.tv_my_choice_answer)).getText().toString());
            // reporting an error in the question
            d.click("纠错");
            // The 纠错 dialog offers the error types. Ticking one and submitting is answered by a
            // thanks toast.
            d.click("答案有误");
            d.click("提交");
            d.until("the thanks", new AppDriver.Condition() {
                public boolean holds() {
                    return "感谢您的反馈".equals(d.toast());
                }
            });
            // not learned after all: the question goes back into the error book
            d.click("还不会");
            // The button's label changes once the question is back in the book.
            d.waitFor("我已会");
            d.click(R.id.iv_title_bar_left);
            d.next(ErrorIsOkActivity.class);
            d.click(R.id.iv_title_bar_left);
            d.next(ConsolidateErrorActivity.class);
            d.waitFor("数与式");
            // Back on the error book, the point reappears with the one question sent back.
            assertEquals("1", ((TextView) d.find(R.id.tip_value)).getText().toString());
        } finally {
            d.close();
        }
    }

    @Test
    public void practiceErrorReportShowsItsTypesAndSendsTheTickedOne() {
        BackendServer server = BackendServer.start();
        final AppDriver d = new AppDriver(server, 3);
        try {
            d.studentSignsUp("13900000016", "周九", "初中");
            final DoExerciseActivity practice = startChapterPractice(d);
            // The error report is opened only once the questions have loaded. Condition has a
            // single method, so a lambda serves.
            d.until("the questions", () -> practice.mViewPager.getAdapter() != null);
            d.click("纠错");
            d.waitFor("题干有误");
            // The dialog's own decor view is searched with this class's findText.
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            for (String type : new String[]{"题干有误", "答案有误", "解析有误", "图片不清晰", "其他"}) {
                // A size above zero shows each error type's label was set up with a text size.
                assertTrue(type, ((TextView) findText(dialog, type)).getTextSize() > 0);
            }
            d.click("答案有误");
            d.click("提交");
            d.waitForToast("感谢您的反馈");
        } finally {
            d.close();
        }
    }

    @Test
    public void knowledgePointPracticeOfTheChosenRegion() {
        BackendServer server = BackendServer.start();
        final AppDriver d = new AppDriver(server, 3);
        try {
            d.studentSignsUp("13900000013", "王五", "初中");
            d.click("练习");
            d.waitFor("每天练习十道题");
            // 中考复习 first asks for a region, and the exercise screen then shows the chosen one.
            d.click("中考复习");
            d.next(SelectAreaActivity.class);
            d.click("北京");
            d.next(ExerciseActivity.class);
            d.waitFor("数与式");
            assertTrue(d.shows("北京"));
            d.click("数与式");
            d.click("有理数");
            DoExerciseActivity practice = d.next(DoExerciseActivity.class);
            // the practice knows its knowledge point (the holder puts it under knowId)
            assertEquals(2002, practice.knowId);
            for (Question q : practice.mQuestions) {
                assertEquals(2002, q.getKnowId());
            }
            answer(d, practice, "B", "B");
            submit(d, true);
            // The total comes from the practice's own question list, so the check holds whatever
            // number the point holds.
            d.waitFor("0/" + practice.mQuestions.size() + "道");
            d.click("继续练习");
            d.next(ExerciseActivity.class);
            // With every answer wrong, the point's mastery label is expected to be 初学.
            d.waitFor("初学");
        } finally {
            d.close();
        }
    }

    @Test
    public void errorBookFromTheMineTabAndItsReminderSetting() {
        BackendServer server = BackendServer.start();
        final AppDriver d = new AppDriver(server, 3);
        try {
            d.studentSignsUp("13900000014", "赵六", "初中");
            d.click("我的");
            // QNT notes are for QNT users only
            assertFalse(d.shows("我的笔记"));
            d.click("错题本");
            ConsolidateErrorActivity book = d.next(ConsolidateErrorActivity.class);
            // the header takes the height the Mine tab passes
            int height = (App.getInstance().getMetrics().heightPixels - DensityUtil.dip2px(book, 101)) / 2;
            assertEquals(height, d.find(R.id.ll_exercise).getLayoutParams().height);
            assertEquals("数学", ((TextView) d.find(R.id.tv_subject_name)).getText().toString());

            d.click(R.id.setting);
            d.next(ReviewSettingActivity.class);
            // The saved setting loads after the screen opens, so check_one being ticked is waited
            // for.
            d.until("the saved setting", new AppDriver.Condition() {
                public boolean holds() {
                    return ((CheckBox) d.find(R.id.check_one)).isChecked();
                }
            });
            // Ticking the weekly box unticks check_one, and leaving saves it. The next visit finds
            // check_three ticked.
            d.click("每周提醒");
            assertFalse(((CheckBox) d.find(R.id.check_one)).isChecked());
            d.click(R.id.iv_title_bar_left);
            d.next(ConsolidateErrorActivity.class);
            d.click(R.id.setting);
            d.next(ReviewSettingActivity.class);
            d.until("the setting saved before", new AppDriver.Condition() {
                public boolean holds() {
                    return ((CheckBox) d.find(R.id.check_three)).isChecked();
                }
            });
            // with no box ticked, the saved frequency stays
            d.click("每周提醒");
            d.click(R.id.iv_title_bar_left);
            d.next(ConsolidateErrorActivity.class);
            d.click(R.id.setting);
            d.next(ReviewSettingActivity.class);
            d.until("the setting kept", new AppDriver.Condition() {
                public boolean holds() {
                    return ((CheckBox) d.find(R.id.check_three)).isChecked();
                }
            });
        } finally {
            d.close();
        }
    }

    @Test
    public void subjectPickedOnThePracticeTab() {
        BackendServer server = BackendServer.start();
        final AppDriver d = new AppDriver(server, 3);
        try {
            d.studentSignsUp("13900000015", "孙八", "初中");
            d.click("练习");
            d.waitFor("每天练习十道题");
            d.click(R.id.tv_subject_name);
            // Tapping the subject name opens the popup that pickSubject chooses from.
            pickSubject(d, "英语");
            assertEquals("英语", ((TextView) d.find(R.id.tv_subject_name)).getText().toString());
            // the English textbook and its chapters
            d.click("同步练习");
            d.next(ExerciseActivity.class);
            d.waitFor("Unit 1 My name's Gina.");
            assertTrue(d.shows("英语"));
            // back to 数学: the app keeps the subject in statics, which the other tests of this
            // class (the same process) start from
            d.click(R.id.iv_title_bar_left);
            d.next(MainActivity.class);
            d.click(R.id.tv_subject_name);
            pickSubject(d, "数学");
            d.waitFor("数学");
        } finally {
            d.close();
        }
    }

    /** Picks a subject from the subject popup of the 练习 tab. */
    private static void pickSubject(AppDriver d, final String subject) {
        // The popup is looked up again on each round, because it and its rows may appear only
        // after the subjects load.
        d.until("the subject list", new AppDriver.Condition() {
            public boolean holds() {
                return QntTest.popup() != null && findText(QntTest.popup(), subject) != null;
            }
        });
        // The label's parent is taken as the list row and the row's parent as the ListView.
        // performItemClick goes through the list's item listener, as a tap on the row would. The
        // five idle rounds let the tab reload for the new subject.
        View row = (View) findText(QntTest.popup(), subject).getParent();
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), list.getItemIdAtPosition(list.getPositionForView(row)));
        d.idle(5);
    }
}
