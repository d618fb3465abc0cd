/*
 * Drives the app under Robolectric against a local BackendServer as a student of a QNT school, and
 * checks the knowledge-card flow from a practice question and from a homework analysis.
 * qntStudentSignsUp registers the student, then signs out and in again so that the main screen
 * finds the QNT state. Each test then opens the knowledge popup, which popup() and texts() read
 * back as visible texts in tree order, and opens the card. On the card, draw() feeds a touch
 * stroke and strokes() counts the note view's kept paths by reflection. The homework test first
 * sets up the teacher, class and homework through post() and data(), plain form POSTs that assert
 * a code of 1, and each test closes its driver in finally.
 */
package com.obvara.kechengbiao.yimilan.exercise;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.AppDriver;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.desktop.MainActivity;
import com.obvara.kechengbiao.yimilan.exercise.activity.DoExerciseActivity;
import com.obvara.kechengbiao.yimilan.homework.activity.student.ClassWorkListActivity;
import com.obvara.kechengbiao.yimilan.homework.activity.student.HomeworkReportActivity;
import com.obvara.kechengbiao.yimilan.homework.activity.student.QuestionParsingActivity;
import com.obvara.kechengbiao.yimilan.homework.activity.student.WorkActivity;
import com.obvara.kechengbiao.yimilan.mine.activity.student.MyQNTNoteActivity;
import com.obvara.kechengbiao.yimilan.qnt.activity.KnowImageActivity;
import com.obvara.kechengbiao.yimilan.start.activity.ChooseSchoolActivity;
import com.obvara.kechengbiao.yimilan.start.activity.ClassActivity;
import com.obvara.kechengbiao.yimilan.start.activity.student.PerfectDataForStudentActivity;
import com.obvara.kechengbiao.yimilan.widgets.ZoomImageViewActivity;
import com.obvara.kechengbiao.yimilan.widgets.qnt.knowview.QNTKnowNoteView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * QNT knowledge cards, for students whom the server's identity answer marks as QNT users: those of
 * school 308899 (启明实验学校). The app's own licence file check stays refused.
 */
@RunWith(RobolectricTestRunner.class)
public class QntTest {

    /** A new student of the QNT school signs up (the school is picked in the profile). */
    static void qntStudentSignsUp(AppDriver d, String mobile) {
        d.signIn(mobile);
        d.next(PerfectDataForStudentActivity.class);
        d.type(R.id.et_userName, "周七");
        d.click(R.id.ll_man);
        d.pick(R.id.ll_section, "初中");
        d.click(R.id.ll_school);
        ChooseSchoolActivity schools = d.next(ChooseSchoolActivity.class);
        // the keyword field has the focus the user typed into
        shadowOf(schools).setCurrentFocus(d.find(R.id.et_keyWord));
        d.type(R.id.et_keyWord, "启明");
        d.click(R.id.iv_searchButton);
        d.pull(R.id.lv_school);
        d.click("启明实验学校");
        d.next(PerfectDataForStudentActivity.class);
        d.click(R.id.tv_next);
        d.next(ClassActivity.class);
        d.click(R.id.tv_title_bar_right);
        d.next(MainActivity.class);
        // the main screen asks for the QNT identity when it starts, here before the school was
        // chosen: it is the next start that finds the student a QNT user
        d.signOut();
        d.signIn(mobile);
        d.next(MainActivity.class);
        // Polls App.ISQNT() through the driver until the identity answer of the second start has
        // marked the student as a QNT user.
        d.until("the QNT state", new AppDriver.Condition() {
            public boolean holds() {
                return App.ISQNT();
            }
        });
    }

    /**
     * Returns the content view of the latest popup window Robolectric recorded for the
     * application, but only while it is showing, so a dismissed popup reads as null; the
     * conditions call it on each poll instead of holding on to a view.
     */
    static View popup() {
        PopupWindow popup = shadowOf(App.getInstance()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup.getContentView() : null;
    }

    /**
     * Collects the text of every visible TextView in a depth-first walk, parent before children,
     * and returns the same list it was given. A hidden or gone view skips its whole subtree, so
     * only what is on screen ends up in the list; the popup at first yields [数学, 有理数, 整式].
     */
    static List<String> texts(View v, List<String> out) {
        if (v.getVisibility() == View.VISIBLE) {
            if (v instanceof TextView) {
                out.add(((TextView) v).getText().toString());
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    texts(((ViewGroup) v).getChildAt(i), out);
                }
            }
        }
        return out;
    }

    /** Strokes kept on the knowledge image (the note view keeps them for undo and redo). */
    static int strokes(AppDriver d) throws Exception {
        // Keeps the last child of the card layout that is a QNTKnowNoteView, then reads its mPaths
        // list by reflection with access forced; the list's size is the count of kept strokes.
        QNTKnowNoteView notes = null;
        ViewGroup layout = (ViewGroup) d.find(R.id.cp_know);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof QNTKnowNoteView) {
                notes = (QNTKnowNoteView) layout.getChildAt(i);
            }
        }
        Field paths = QNTKnowNoteView.class.getDeclaredField("mPaths");
        paths.setAccessible(true);
        return ((List<?>) paths.get(notes)).size();
    }

    /** A finger stroke across the image. */
    static void draw(AppDriver d) {
        View image = d.find(R.id.cp_know);
        // All events share down time t. The ten moves step 15 px right and 10 px down each, 10 ms
        // apart, so the tenth lands at (200, 150), where the up event ends the stroke 200 ms after
        // the down.
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        for (int k = 1; k <= 10; k++) {
            image.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, 50 + k * 15, 50 + k * 10, 0));
        }
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 200, 150, 0));
        d.idle(3);
    }

    @Test
    public void knowledgeImageFromAPracticeQuestion() throws Exception {
        BackendServer server = BackendServer.start();
        final AppDriver d = new AppDriver(server, 3);
        try {
            qntStudentSignsUp(d, "13900000021");
            d.click("练习");
            d.waitFor("每天练习十道题");
            // the 练习 tab shows the school's logo
            assertEquals(View.VISIBLE, d.find(R.id.iv_logo).getVisibility());
            // Keeps the practice activity so the end of the test can check that closing the card
            // returns to this very instance.
            DoExerciseActivity practice = PracticeTest.startChapterPractice(d);
            d.idle(5);
            d.click(R.id.item_menu_know);
            // Waits until a popup is showing and already lists 有理数, so the exact comparison below
            // doesn't run against a half-filled popup.
            d.until("the knowledge popup", new AppDriver.Condition() {
                public boolean holds() {
                    return popup() != null && texts(popup(), new ArrayList<String>()).contains("有理数");
                }
            });
            assertEquals("[数学, 有理数, 整式]", texts(popup(), new ArrayList<String>()).toString());
            // a point with children opens them, the breadcrumb follows
            PracticeTest.findText(popup(), "有理数").performClick();
            d.idle(3);
            assertEquals("[数学, 有理数, 有理数的加法法则, 有理数的乘法法则]", texts(popup(), new ArrayList<String>()).toString());
            // know_photo is looked up in the popup's own view tree, not in the activity's.
            popup().findViewById(R.id.know_photo).performClick();
            d.next(KnowImageActivity.class);
            // a practice question shows the card to draw on, without saving it
            assertEquals(View.GONE, d.find(R.id.save).getVisibility());
            d.idle(10);
            draw(d);
            // One stroke is kept; undo drops the count to 0, redo brings it back to 1, and clear
            // empties the list again, each count read right after its click.
            assertEquals(1, strokes(d));
            d.click("撤销");
            assertEquals(0, strokes(d));
            d.click("恢复");
            assertEquals(1, strokes(d));
            d.click("清除");
            assertEquals(0, strokes(d));
            // closing goes back to the question with the popup open again
            d.click("关闭");
            d.next(DoExerciseActivity.class);
            // Compares identity rather than class: closing the card must resume the same activity,
            // not start a new one.
            assertTrue(d.current() == practice);
            d.until("the popup again", new AppDriver.Condition() {
                public boolean holds() {
                    return popup() != null;
                }
            });
        } finally {
            d.close();
        }
    }

    /**
     * A note is drawn on a knowledge card from a homework question's analysis: the teacher (through
     * the backend's HTTP paths, as the teacher's phone would) gives the class one question, the
     * student joins, hands it in and opens the analysis.
     */
    @Test
    public void aNoteDrawnOnAHomeworkAnalysisIsInMyNotes() throws Exception {
        BackendServer server = BackendServer.start();
        final AppDriver d = new AppDriver(server, 3);
        try {
            // The teacher logs in by password with roleType 1; the token is taken from the
            // envelope's data and passed as the token cookie on each later teacher call.
            String teacher = (String) data(post(server, null, "mapi/userinfo/loginByPWD", "loginName", "13800000001",
                    "password", "123456", "roleType", "1")).get("token");
            // The class's id, number and name returned here drive the student's search and join
            // steps below.
            Map<String, Object> c = data(post(server, teacher, "mapi/classinfo/add", "gradeId", "27", "tag", "3班", "isDefine", "0"));
            // The deadline is one day ahead (86400000 ms = 24 h), formatted as yyyy-MM-dd
            // HH:mm:ss, and the homework holds the single question 30001.
            post(server, teacher, "mapi/homework/arrangeHomework", "name", "有理数作业", "classIds", String.valueOf(((Number) c.get("id")).longValue()),
                    "deadLine", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 86400000L)),
                    "questionMaps", "30001", "sectionSubject", "22");

            qntStudentSignsUp(d, "13900000022");
            d.click(R.id.tv_title_bar_right);
            d.next(ClassActivity.class);
            d.searchClass((String) c.get("code"));
            d.click((String) c.get("name"));
            d.next();
            d.click(R.id.tv_join);
            d.next(MainActivity.class);
            // The class is opened by the label the main screen shows for it.
            d.click("七年级3班 (王芳)");
            d.next(ClassWorkListActivity.class);
            d.click("有理数作业");
            final WorkActivity work = d.next(WorkActivity.class);
            // The pager fills only once the questions arrive, so the test waits for both an
            // adapter and a rendered option A before choosing it.
            d.until("the question", new AppDriver.Condition() {
                public boolean holds() {
                    return work.mViewPager.getAdapter() != null && PracticeTest.findText(work.mViewPager, "A") != null;
                }
            });
            PracticeTest.findText(work.mViewPager, "A").performClick();
            d.idle(5);
            d.click(R.id.btn_submit);
            d.next(HomeworkReportActivity.class);
            d.click("全部解析");
            d.next(QuestionParsingActivity.class);
            // The analysis text confirms that the submitted A was graded right before the card is
            // opened from this screen.
            d.waitFor("正确答案是 A，你的答案是 A");

            d.click(R.id.item_menu_know);
            d.until("the knowledge popup", new AppDriver.Condition() {
                public boolean holds() {
                    return popup() != null && texts(popup(), new ArrayList<String>()).contains("有理数");
                }
            });
            PracticeTest.findText(popup(), "有理数").performClick();
            d.idle(3);
            popup().findViewById(R.id.know_photo).performClick();
            d.next(KnowImageActivity.class);
            d.idle(10);
            draw(d);
            // Unlike the practice case, the card here offers saving, and saving returns to the
            // analysis.
            d.click("保存笔记");
            d.next(QuestionParsingActivity.class);
            // the analysis shows the question's notes
            d.waitFor("我的笔记");

            // back to the main screen
            while (!(d.current() instanceof MainActivity)) {
                d.current().finish();
                d.idle(2);
            }
            d.click("我的");
            d.click("我的笔记");
            d.next(MyQNTNoteActivity.class);
            d.waitFor("有理数");
            assertTrue(d.shows("整式") && d.shows("数学"));
            // the first point and the points under it: the note drawn on 有理数的加法法则
            final GridView notes = (GridView) d.find(R.id.m_grid_view);
            // The grid must hold exactly one note, the one drawn above.
            d.until("the note", new AppDriver.Condition() {
                public boolean holds() {
                    return notes.getVisibility() == View.VISIBLE && notes.getAdapter().getCount() == 1;
                }
            });
            // Clicking the first item with no view passed opens the note's image in the zoom
            // viewer.
            notes.performItemClick(null, 0, 0);
            d.idle(3);
            d.next(ZoomImageViewActivity.class);
        } finally {
            d.close();
        }
    }

    /**
     * Gson reads JSON numbers as Double, so the code is compared with 1.0, and the assertion
     * message carries the path and the server's msg.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> post(BackendServer server, String token, String path, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        // kv alternates keys and values; a trailing key without a value is left out, and values
        // are URL-encoded as UTF-8.
        for (int i = 0; i + 1 < kv.length; i += 2) {
            body.append(body.length() > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + "/" + path).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The Cookie header is always sent, with an empty value when there is no token.
        http.setRequestProperty("Cookie", "token=" + (token == null ? "" : token));
        http.getOutputStream().write(body.toString().getBytes("UTF-8"));
        Map<String, Object> answer = new Gson().fromJson(new InputStreamReader(http.getInputStream(), "UTF-8"), Map.class);
        assertEquals(path + " " + answer.get("msg"), 1.0, answer.get("code"));
        return answer;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> data(Map<String, Object> answer) {
        return (Map<String, Object>) answer.get("data");
    }
}
