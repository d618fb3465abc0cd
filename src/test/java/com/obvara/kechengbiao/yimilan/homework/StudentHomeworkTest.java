/*
 * Each test starts its own BackendServer and a student-app AppDriver. It first sets up the
 * teacher's class, questions and homework, and sometimes a classmate's submission, with direct
 * form posts. Only then does it sign the student up through the UI, so that data is already there
 * when the app reads it. The private helpers come in three groups: multi-screen student steps,
 * view lookups that search the current pager page or list, and the HTTP side. In the HTTP side,
 * post() fails the test on any reply code other than 1. The driver is closed in finally whether or
 * not an assertion fails.
 */
package com.obvara.kechengbiao.yimilan.homework;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.AppDriver;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.adapter.FragmentAdapter;
import com.obvara.kechengbiao.yimilan.desktop.MainActivity;
import com.obvara.kechengbiao.yimilan.homework.activity.student.AnswerCardActivity;
import com.obvara.kechengbiao.yimilan.homework.activity.student.ClassWorkListActivity;
import com.obvara.kechengbiao.yimilan.homework.activity.student.DraftPaperActivity;
import com.obvara.kechengbiao.yimilan.homework.activity.student.HomeworkReportActivity;
import com.obvara.kechengbiao.yimilan.homework.activity.student.QuestionParsingActivity;
import com.obvara.kechengbiao.yimilan.homework.activity.student.RankingListActivity;
import com.obvara.kechengbiao.yimilan.homework.activity.student.WorkActivity;
import com.obvara.kechengbiao.yimilan.start.activity.ClassActivity;
import com.obvara.kechengbiao.yimilan.widgets.AttachmentView2;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Students do homework and read their results (student app), from the start. The teacher's side
 * (a class, questions, published homework) and a classmate's submission are made through the
 * backend's HTTP paths, as the teacher's app and another student's phone would.
 */
@RunWith(RobolectricTestRunner.class)
public class StudentHomeworkTest {

    /**
     * Parses reply bodies into plain maps, so every JSON number comes back as a Double; num() and
     * the code check in post() rely on that.
     */
    private final Gson gson = new Gson();

    @Before
    public void sdCard() {
        // the app keeps pictures on external storage
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The homework in the HTML forms, from the class to the ranking: the right rate comes from the answers. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public void doesHomeworkAndReadsReportAnalysisAndRanking() throws Exception {
        BackendServer server = BackendServer.start();
        final AppDriver d = new AppDriver(server, 3);
        try {
            String teacher = teacher(server);
            // The reply's data holds the new class's id, join code and name; the code and name are
            // what joins() searches for and taps.
            Map<String, Object> c = data(post(server, teacher, "mapi/classinfo/add", "gradeId", "27", "tag", "3班", "isDefine", "0"));
            String classId = num(c.get("id"));
            // 30001 single A, 30003 multiple A,C, 30007 free answer, 30002 single C
            String hw = publish(server, teacher, classId, "有理数练习", "30001,30003,30007,30002", tomorrow());
            // Each answer entry is colon-separated, with entries joined by semicolons; the
            // classmate answers A, then A,C, leaves the free answer's field empty, then answers C.
            classmate(server, "13900000009", "李四", classId, hw, "30001:1:0:0:A::;30003:2:0:1:A,C::;30007:3:0:2:::;30002:4:0:0:C::");

            d.studentSignsUp("13900000002", "张三", "初中");
            joins(d, (String) c.get("code"), (String) c.get("name"));
            // my class, its latest homework, one unsubmitted, the tab's badge
            d.waitFor("七年级3班 (王芳)");
            // The homework row shows its name with the question count, and the count of
            // unsubmitted homework is 1.
            assertTrue(d.texts().containsAll(java.util.Arrays.asList("有理数练习 共4题", "1")));
            assertEquals(View.VISIBLE, d.find(R.id.badge_home).getVisibility());

            d.click("七年级3班 (王芳)");
            d.next(ClassWorkListActivity.class);
            d.waitFor("有理数练习");
            // 1人提交 is the classmate's submission made over HTTP before this student arrived.
            assertTrue(d.shows("未完成") && d.shows("1人提交"));
            d.click("有理数练习");
            final WorkActivity w = open(d);
            // The timer leaving 00:00 shows the work screen is running before any answer is
            // tapped.
            d.until("the timer", new AppDriver.Condition() {
                public boolean holds() {
                    return !"00:00".equals(((TextView) d.find(R.id.tv_timer)).getText().toString());
                }
            });
            // a single choice moves on by itself; a multiple one takes several letters
            tap(d, page(w), "A");
            // The single choice moves the pager on by itself, so the test waits for index 1
            // instead of pressing next.
            d.until("question 2", onPage(w, 1));
            tap(d, page(w), "A");
            tap(d, page(w), "C");
            // Next and then back must land on the multiple-choice question again, at index 1.
            d.click(R.id.im_next);
            d.click(R.id.im_back);
            assertEquals(1, w.mViewPager.getCurrentItem());
            d.click(R.id.im_next);
            // a photo from the album, cropped, is the answer
            final File photo = photo();
            album(d, photo);
            crop(d, photo);
            addPicture(d, page(w), "从相册选择");
            d.click(R.id.im_next);
            tap(d, page(w), "D");
            // the card shows every question answered; submitting uploads the photo first
            d.until("the answer card", onPage(w, 4));
            assertTrue(d.find(R.id.btn_submit).isClickable());
            d.click(R.id.btn_submit);

            // two right, one wrong and one photo awaiting the teacher: 2 of 3 graded
            d.next(HomeworkReportActivity.class);
            bonus(d);
            // 2/4 counts right answers out of all four; 67% is 2 right out of 3 graded, because
            // the photo awaits the teacher: 2/3 is 66.7, shown rounded.
            assertTrue(d.shows("2/4道"));
            assertTrue(d.shows("67%正确率"));
            // The classmate's 75% ranks above this student's 67%, so this student is second.
            assertEquals("2", text(d, R.id.tv_ranking));
            // the classmate left the free answer empty: 3 of 4, so the class has (75 + 66.7) / 2
            assertEquals("71%", text(d, R.id.tv_accuracy));
            assertEquals("4道题", text(d, R.id.tv_question_answer_count));

            // all questions, then the wrong one only
            d.click("全部解析");
            // Each analysis opens a fresh QuestionParsingActivity, so p is fetched again from
            // next() each time rather than reused.
            QuestionParsingActivity p = d.next(QuestionParsingActivity.class);
            d.waitFor("正确答案是 A，你的答案是 A");
            // Index 2 is the third question, the one answered with the photo.
            p.mViewPager.setCurrentItem(2);
            d.idle(3);
            View q3 = currentPage(p.mViewPager);
            assertTrue(texts(q3).contains("批改情况为 未批改"));
            String url = ((AttachmentView2) q3.findViewById(R.id.m_attachment_view)).getAnswers().get(0).getUrl();
            // The answer's picture now points at the server's files path, not at the local file.
            assertTrue(url, url.startsWith(server.baseUrl() + "/files/"));
            d.click(R.id.item_menu_0);
            d.next(HomeworkReportActivity.class);
            d.click("错题解析");
            p = d.next(QuestionParsingActivity.class);
            d.waitFor("正确答案是 C，你的答案是 D");
            // The wrong-only analysis holds just the one wrong question: D answered where C was
            // right.
            assertEquals(1, p.mViewPager.getAdapter().getCount());
            d.click(R.id.item_menu_0);
            d.next(HomeworkReportActivity.class);

            // the ranking by right rate; praising the classmate
            d.click("班级排行榜");
            d.next(RankingListActivity.class);
            d.waitFor("李四");
            d.png(new File("target/shots/ranking-list.png"));
            // The ranking has its own ViewPager; the classmate's row is found on its current page
            // and must be at list position 0.
            ViewPager tabs = (ViewPager) d.find(R.id.mViewPager);
            View row = row(currentPage(tabs), "李四");
            assertEquals(0, ((ListView) row.getParent()).getPositionForView(row));
            assertTrue(texts(row).contains("75%"));
            row.findViewById(R.id.ll_zan).performClick();
            d.until("the praise", new AppDriver.Condition() {
                public boolean holds() {
                    // The row is looked up again on every check instead of reusing row, so rows
                    // redrawn after the praise reply are still read.
                    return "1".equals(((TextView) row(currentPage((ViewPager) d.find(R.id.mViewPager)), "李四")
                            .findViewById(R.id.tv_zan_count)).getText().toString());
                }
            });
            d.click(R.id.m_back);

            // back to the class's list, then to the tab: the homework is done, the badge gone
            d.next(HomeworkReportActivity.class);
            d.click(R.id.iv_title_bar_left);
            d.next(ClassWorkListActivity.class);
            // The list now counts two submissions, and this student's 67% appears on it.
            d.waitFor("2人提交");
            assertTrue(d.shows("67%"));
            d.click(R.id.iv_title_bar_left);
            d.next(MainActivity.class);
            d.until("no badge", new AppDriver.Condition() {
                public boolean holds() {
                    return d.find(R.id.badge_home).getVisibility() == View.GONE;
                }
            });
        } finally {
            d.close();
        }
    }

    /** Choices and photos in the text-and-photo forms, the draft paper, the answer card screen, an error report. */
    @Test
    public void answersPhotoQuestionsWithDraftPaper() throws Exception {
        BackendServer server = BackendServer.start();
        final AppDriver d = new AppDriver(server, 3);
        try {
            String teacher = teacher(server);
            Map<String, Object> c = data(post(server, teacher, "mapi/classinfo/add", "gradeId", "27", "tag", "5班", "isDefine", "0"));
            // Two questions are made here through savePicQuestion, a choice whose right answer is
            // B and a free answer, and their ids are joined with a comma for publish().
            String choice = num(data(post(server, teacher, "mapi/makeoutquestion/savePicQuestion", "content", "1+1=？", "questionType", "0",
                    "rightAnswer", "B", "sectionSubject", "22")).get("id"));
            String free = num(data(post(server, teacher, "mapi/makeoutquestion/savePicQuestion", "content", "画出数轴", "questionType", "2",
                    "sectionSubject", "22")).get("id"));
            publish(server, teacher, num(c.get("id")), "拍照作业", choice + "," + free, tomorrow());

            d.studentSignsUp("13900000002", "张三", "初中");
            joins(d, (String) c.get("code"), (String) c.get("name"));
            d.click("七年级5班 (王芳)");
            d.next(ClassWorkListActivity.class);
            d.click("拍照作业");
            final WorkActivity w = open(d);
            assertTrue(texts(page(w)).contains("1+1=？"));

            // report an error in the question
            d.click(R.id.menu_error_correction);
            d.click("答案有误");
            d.click(R.id.btn_submit);
            d.until("the thanks", new AppDriver.Condition() {
                public boolean holds() {
                    return "感谢您的反馈".equals(d.toast());
                }
            });

            tap(d, page(w), "B");
            d.until("question 2", onPage(w, 1));
            assertTrue(texts(page(w)).contains("画出数轴"));
            final File photo = photo();
            album(d, photo);
            crop(d, photo);
            addPicture(d, page(w), "从相册选择");

            // draw, undo, redo, clear; only a paper with strokes is kept with the answer
            d.click(R.id.item_menu_1);
            d.next(DraftPaperActivity.class);
            View paper = d.find(R.id.m_draft_paper);
            stroke(paper);
            d.click(R.id.item_menu_1);
            d.click(R.id.item_menu_4);
            assertEquals("没有笔迹！", d.toast());
            d.click(R.id.item_menu_2);
            d.click(R.id.item_menu_3);
            d.click(R.id.item_menu_4);
            assertEquals("没有笔迹！", d.toast());
            d.click(R.id.item_menu_2);
            d.click(R.id.item_menu_4);
            d.next(WorkActivity.class);
            assertEquals("保存完成!", d.toast());
            // The two pictures are the cropped photo and the saved draft paper.
            d.until("two pictures", new AppDriver.Condition() {
                public boolean holds() {
                    return ((AttachmentView2) page(w).findViewById(R.id.m_attachment_view)).getAnswers().size() == 2;
                }
            });

            // the card screen takes the student back to a question, then hands in
            d.click(R.id.item_menu_2);
            d.next(AnswerCardActivity.class);
            d.waitFor("1");
            // Tapping circle 1 on the card returns to the first question, at index 0.
            tapCircle(d, "1");
            d.next(WorkActivity.class);
            assertEquals(0, w.mViewPager.getCurrentItem());
            d.click(R.id.item_menu_2);
            d.next(AnswerCardActivity.class);
            d.waitFor("2");
            d.click(R.id.btn_submit);
            d.next(HomeworkReportActivity.class);
            bonus(d);
            // The free answer is ungraded, so the one graded choice being right gives 1/2 and
            // 100%.
            assertTrue(d.shows("1/2道") && d.shows("100%正确率"));
            d.click("全部解析");
            QuestionParsingActivity p = d.next(QuestionParsingActivity.class);
            d.waitFor("正确答案是 B，你的答案是 B");
            p.mViewPager.setCurrentItem(1);
            d.idle(3);
            // The free question's analysis keeps both pictures, the photo and the draft paper.
            assertEquals(2, ((AttachmentView2) currentPage(p.mViewPager).findViewById(R.id.m_attachment_view)).getAnswers().size());
        } finally {
            d.close();
        }
    }

    /**
     * Paging, a homework past its deadline still handed in, and an unanswered question (a
     * multiple choice picked and unpicked) counted unanswered: the card refuses to submit and the
     * homework reopens on it.
     */
    @Test
    public void listPagesAndLateOrUnfinishedHomework() throws Exception {
        BackendServer server = BackendServer.start();
        final AppDriver d = new AppDriver(server, 3);
        try {
            String teacher = teacher(server);
            Map<String, Object> c = data(post(server, teacher, "mapi/classinfo/add", "gradeId", "27", "tag", "6班", "isDefine", "0"));
            String classId = num(c.get("id"));
            // Ten ordinary homeworks fill the first page of the list, so the eleventh appears only
            // after loading more.
            for (int i = 1; i <= 10; i++) {
                publish(server, teacher, classId, "练习" + i, "30001", tomorrow());
            }
            // The deadline is two seconds from now, and the 2.5 second sleep puts it in the past
            // before the student signs up.
            String deadline = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 2000));
            publish(server, teacher, classId, "限时练习", "30001,30003", deadline);
            Thread.sleep(2500);

            d.studentSignsUp("13900000002", "张三", "初中");
            joins(d, (String) c.get("code"), (String) c.get("name"));
            d.click("七年级6班 (王芳)");
            d.next(ClassWorkListActivity.class);
            d.waitFor("限时练习");
            // the late one on top, greyed as past its deadline
            View late = row(d.find(R.id.lv_content), "限时练习");
            TextView status = (TextView) late.findViewById(R.id.tv_student_status);
            assertEquals("已截止", status.getText().toString());
            assertEquals(App.getInstance().getResources().getColor(R.color.gray_words), status.getCurrentTextColor());
            // The pull-to-refresh widget wraps a ListView; listIn digs it out so rows() can count
            // the adapter's items.
            final ListView list = listIn(d.find(R.id.lv_content));
            assertEquals(10, rows(list));
            pullUp(d, R.id.lv_content);
            d.until("the 11th homework", new AppDriver.Condition() {
                public boolean holds() {
                    return rows(list) == 11;
                }
            });
            // A second pull finds nothing more and only shows the end-of-list toast.
            pullUp(d, R.id.lv_content);
            d.until("the end of the list", new AppDriver.Condition() {
                public boolean holds() {
                    return "已到最底部".equals(d.toast());
                }
            });
            // Back to the top, where the late homework's row sits, so the click by text finds a
            // laid-out row.
            list.setSelection(0);
            d.idle(3);

            d.click("限时练习");
            WorkActivity w = open(d);
            tap(d, page(w), "A");
            d.until("question 2", onPage(w, 1));
            // Tapping A twice picks and unpicks it, leaving question 2 unanswered, so the submit
            // button stays hidden.
            tap(d, page(w), "A");
            tap(d, page(w), "A");
            assertEquals(View.GONE, d.find(R.id.submit).getVisibility());
            // The test jumps straight to the card, at index 2, where submitting is refused.
            w.mViewPager.setCurrentItem(2);
            d.until("the answer card", onPage(w, 2));
            assertFalse(d.find(R.id.btn_submit).isClickable());
            d.click(R.id.item_menu_0);
            d.next(ClassWorkListActivity.class);
            d.click("限时练习");
            w = open(d);
            // Reopened, the homework starts on the unanswered question at index 1, not on the
            // first.
            d.until("the unanswered question", onPage(w, 1));
            tap(d, page(w), "A");
            tap(d, page(w), "C");
            // With A and C picked, the question counts as answered and submit appears; it leads to
            // the card.
            assertEquals(View.VISIBLE, d.find(R.id.submit).getVisibility());
            d.click(R.id.submit);
            d.until("the answer card", onPage(w, 2));
            assertTrue(d.find(R.id.btn_submit).isClickable());
            d.click(R.id.btn_submit);
            d.next(HomeworkReportActivity.class);
            d.waitFor("2/2道");
            assertTrue(d.shows("100%正确率"));
        } finally {
            d.close();
        }
    }

    // ---- the student's steps

    /** From the 作业 tab: 加入班级, the class found by its number, joined; back on the tab. */
    private static void joins(final AppDriver d, String classCode, String className) {
        d.click(R.id.tv_title_bar_right);
        d.next(ClassActivity.class);
        d.searchClass(classCode);
        d.click(className);
        d.next();
        d.click(R.id.tv_join);
        d.next(MainActivity.class);
    }

    /** The first submission of the day brings a bonus, shown over the report. */
    private static void bonus(AppDriver d) {
        // The dialog must be dismissed before the report's own texts can be asserted.
        d.waitFor("奖励2金币!");
        d.click("知道了");
    }

    /** The homework screen once its questions are in, the first-run tips tapped away. */
    private static WorkActivity open(final AppDriver d) {
        // It waits until the current page's fragment has a view and no loading text is shown. If
        // the first-run mask is up, it taps tip 0 once and tip 1 twice, then returns the activity
        // so callers can read its pager.
        final WorkActivity w = d.next(WorkActivity.class);
        d.until("the questions", new AppDriver.Condition() {
            public boolean holds() {
                return page(w) != null && !d.shows("加载中");
            }
        });
        if (d.shows("左右滑动切换题目，点击任意处继续")) {
            d.click(R.id.mask_tip_0);
            d.click(R.id.mask_tip_1);
            d.click(R.id.mask_tip_1);
        }
        return w;
    }

    /** The add cell of the (empty) picture strip of an answer, then a way to get the picture. */
    private static void addPicture(AppDriver d, View page, String way) {
        // It asserts exactly one picture afterwards, so it must run on an empty strip, and after
        // album and crop have registered, or the chosen way gets nothing back.
        AttachmentView2 strip = (AttachmentView2) page.findViewById(R.id.m_attachment_view);
        strip.findViewById(R.id.layout_square).performClick();
        d.idle(3);
        d.click(way);
        d.idle(5);
        assertEquals(1, strip.getAnswers().size());
    }

    /** The album (another app) gives back the picture the student picks. */
    private static void album(AppDriver d, final File photo) {
        // Answers the app's ACTION_PICK request with the photo's file Uri, as a gallery would.
        d.outside(Intent.ACTION_PICK, new AppDriver.Outside() {
            public Intent answer(Intent request) {
                return new Intent().setData(Uri.fromFile(photo));
            }
        });
    }

    /** The crop screen (a library's) gives back the picture where it was asked to write it. */
    private static void crop(AppDriver d, final File photo) {
        // It copies the photo to the output Uri named in EXTRA_OUTPUT, creating its folder.
        // Files.copy without REPLACE_EXISTING throws if that file already exists, so the target
        // must be new each time.
        d.outside(CropImageActivity.class.getName(), new AppDriver.Outside() {
            public Intent answer(Intent request) throws Exception {
                Uri to = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                File out = new File(to.getPath());
                out.getParentFile().mkdirs();
                Files.copy(photo.toPath(), out.toPath());
                return new Intent().setData(to);
            }
        });
    }

    /**
     * Writes a blank 40 by 30 PNG to answer.png in the app's cache directory; every call
     * overwrites the same file.
     */
    private static File photo() throws Exception {
        File photo = new File(App.getInstance().getCacheDir(), "answer.png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return photo;
    }

    /** A finger's stroke across the paper. */
    private static void stroke(View paper) {
        // One down, five moves and one up, 20 ms apart; each move goes 20 px right and 10 px down,
        // from (40,40) to (140,90).
        long t = SystemClock.uptimeMillis();
        paper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
        for (int i = 1; i <= 5; i++) {
            paper.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 40 + i * 20, 40 + i * 10, 0));
        }
        paper.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 140, 90, 0));
    }

    /** Drags a pull-to-refresh list up, as a finger does, until past its end it starts loading more. */
    private static void pullUp(AppDriver d, int id) {
        PullToRefreshListView ptr = (PullToRefreshListView) d.find(id);
        // Each try is a down at 90% of the height, five moves and an up, each step y/8 higher.
        // With a height of 800, y is 720 and the finger ends at 720 - 6 × 90 = 180.
        float x = ptr.getWidth() / 2f, y = ptr.getHeight() * 0.9f;
        // It makes up to 30 tries and stops as soon as the widget reports refreshing; the caller's
        // until then waits for the load itself.
        for (int n = 0; n < 30; n++) {
            long t = SystemClock.uptimeMillis();
            for (int i = 0; i <= 6; i++) {
                int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, action, x, y - i * y / 8, 0));
            }
            if (ptr.isRefreshing()) {
                break;
            }
            d.idle(2);
        }
        d.idle(3);
    }

    /**
     * Holds only when the pager is at index and that page's fragment already has a view.
     */
    private static AppDriver.Condition onPage(final WorkActivity w, final int index) {
        return new AppDriver.Condition() {
            public boolean holds() {
                return w.mViewPager.getCurrentItem() == index && page(w) != null;
            }
        };
    }

    // ---- looking at screens

    private static View page(WorkActivity w) {
        return currentPage(w.mViewPager);
    }

    /**
     * Reads the fragment from the adapter's lsFragment at the current index; it answers null when
     * the slot is empty or the fragment has no view yet.
     */
    private static View currentPage(ViewPager pager) {
        Fragment f = ((FragmentAdapter<?>) pager.getAdapter()).lsFragment.get(pager.getCurrentItem());
        return f == null ? null : f.getView();
    }

    /**
     * Fails with the root's texts when no view shows exactly the text; after the click, pause()
     * and idle give the app's delayed saves time to run.
     */
    private static void tap(AppDriver d, View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no " + text + " in " + texts(root));
        }
        v.performClick();
        pause();
        d.idle(3);
    }

    /** Real time passing after a tap, as the app's own delays (in fake time) assume for its background saves. */
    private static void pause() {
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A question number on the answer card screen. */
    private static void tapCircle(AppDriver d, String no) {
        tap(d, d.find(R.id.m_circle_group), no);
    }

    private static String text(AppDriver d, int id) {
        return ((TextView) d.find(id)).getText().toString();
    }

    /**
     * Searches depth first and the first match wins; the text is trimmed before an exact
     * comparison, so " A " matches A but "A." does not.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Collects texts depth first, empty ones included, in the order they sit in the view tree.
     */
    private static java.util.List<String> texts(View v) {
        java.util.List<String> out = new java.util.ArrayList<String>();
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** The row of a list (under root) showing the text. */
    private static View row(View root, String text) {
        ListView list = listIn(root);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Headers and footers are subtracted: an adapter count of 12 with one header and one footer
     * gives 10 homework rows.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Answers the first ListView found depth first, or null when there is none.
     */
    private static ListView listIn(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---- the teacher's side and a classmate, through the backend's HTTP paths

    private String teacher(BackendServer server) throws Exception {
        // Signs in with a password as role type 1; the token cookie is sent empty because there is
        // no token yet.
        return (String) data(post(server, null, "mapi/userinfo/loginByPWD", "loginName", "13800000001", "password", "123456", "roleType", "1")).get("token");
    }

    /** Publishes the questions (ids, comma-separated) to the class; answers the homework's id there. */
    private String publish(BackendServer server, String teacher, String classId, String name, String questions, String deadline) throws Exception {
        // The arrange reply carries no id, so the teacher's homework list is read back and matched
        // by name. The last match wins and null comes back when none matches, so names must be
        // unique within a test.
        post(server, teacher, "mapi/homework/arrangeHomework", "name", name, "classIds", classId, "deadLine", deadline,
                "questionMaps", questions, "sectionSubject", "22");
        String id = null;
        for (Object hw : (java.util.List<?>) post(server, teacher, "mapi/homework/getHomeWorksByTeacherId", "lastUpdatedTime", "").get("data")) {
            Map<?, ?> m = (Map<?, ?>) hw;
            if (name.equals(m.get("name"))) {
                id = num(m.get("id"));
            }
        }
        return id;
    }

    /** Another student signs up on another phone, joins the class and hands the homework in. */
    private void classmate(BackendServer server, String mobile, String name, String classId, String hw, String answers) throws Exception {
        // The steps follow the app's order: request a code, read it from the server, log in with
        // it, then fill the profile, join the class and submit.
        post(server, null, "mapi/userinfo/v2/getAuthCode", "mobile", mobile);
        String token = (String) data(post(server, null, "mapi/userinfo/loginAndRegister", "mobile", mobile, "authCode", server.smsCode(mobile),
                "roleType", "3")).get("token");
        post(server, token, "mapi/userinfo/updateUserInfo", "name", name, "gender", "1", "sectionId", "2", "schoolId", "");
        post(server, token, "mapi/classinfo/join", "classId", classId);
        post(server, token, "mapi/homework/v2/submitHomework", "classId", classId, "homeworkId", hw, "submitParams", answers, "totalUsedTime", "300");
    }

    private static String tomorrow() {
        // 86400000 ms is 24 hours, so the deadline is this time tomorrow.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 86400000L));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> post(BackendServer server, String token, String path, String... kv) throws Exception {
        // Reads kv as name, value pairs and drops an odd trailing key; values are URL-encoded and
        // names are not.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            body.append(body.length() > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + "/" + path).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        http.setRequestProperty("Cookie", "token=" + (token == null ? "" : token));
        http.getOutputStream().write(body.toString().getBytes("UTF-8"));
        // Gson gives the code as a Double, so it is compared with 1.0, and the failure message
        // carries the path and the server's msg.
        Map<String, Object> answer = gson.fromJson(new InputStreamReader(http.getInputStream(), "UTF-8"), Map.class);
        assertEquals(path + " " + answer.get("msg"), 1.0, answer.get("code"));
        return answer;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> data(Map<String, Object> answer) {
        return (Map<String, Object>) answer.get("data");
    }

    private static String num(Object n) {
        // Gson reads 27 as 27.0; longValue turns it back into "27" before the id is sent in
        // another request.
        return String.valueOf(((Number) n).longValue());
    }
}
