/*
 * Robolectric tests of the random 智能出题 route. A question count is set per chapter, difficulty and
 * split are picked, the server draws the questions, and the drawn questions are checked by id in
 * PreviewHomeworkActivity's lsData before 生成作业 leads to ConfirmHomeworkActivity. Publishing is
 * verified with post, by reading the teacher's homework and class lists from the server. The first
 * test also sets App.AppType to 3 and signs a student up on the same driver, so the published
 * homework is seen from the student side.
 */
package com.obvara.kechengbiao.yimilan.homework.activity.teacher;

import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.AppDriver;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.desktop.MainActivity;
import com.obvara.kechengbiao.yimilan.entity.Question;
import com.obvara.kechengbiao.yimilan.exercise.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

import static com.obvara.kechengbiao.yimilan.homework.activity.teacher.TeacherSteps.chooseBook;
import static com.obvara.kechengbiao.yimilan.homework.activity.teacher.TeacherSteps.chooseDifficultyAndSplit;
import static com.obvara.kechengbiao.yimilan.homework.activity.teacher.TeacherSteps.count;
import static com.obvara.kechengbiao.yimilan.homework.activity.teacher.TeacherSteps.createClass;
import static com.obvara.kechengbiao.yimilan.homework.activity.teacher.TeacherSteps.post;
import static com.obvara.kechengbiao.yimilan.homework.activity.teacher.TeacherSteps.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 布置作业 tab and a random homework drawn by the server, previewed and published. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RandomHomeworkTest {

    /**
     * A new teacher opens the tab's banner, then draws one question from a chapter of the book
     * she chooses, swaps it, creates her first class on the publish screen and publishes; a
     * student of that class then has the homework.
     */
    @Test
    public void randomHomeworkIsSwappedAndPublishedToAClassMadeOnTheWay() throws Exception {
        final AppDriver d = new AppDriver(BackendServer.start(), 1);
        try {
            d.teacherSignsUp("13900000001", "高中", "数学", "第一", "北京市第一中学");
            d.click("我知道了");
            // The banner image may not exist yet when the tab opens, so the test waits for
            // m_image_view before clicking it.
            d.until("the banner", new AppDriver.Condition() {
                public boolean holds() {
                    return d.find(R.id.m_image_view) != null;
                }
            });
            d.png(new File("target/shots/hand-homework-tab.png"));
            d.click(R.id.m_image_view);
            WebActivity web = d.next(WebActivity.class);
            assertTrue(d.shows("布置作业的六种方式"));
            // The WebView's last loaded URL must start with the test server's base URL and end
            // with the guide page path.
            String url = shadowOf((WebView) web.findViewById(R.id.wv_content)).getLastLoadedUrl();
            assertTrue(url, url.startsWith(d.server.baseUrl()) && url.endsWith("/page/guide.html"));
            d.click(R.id.iv_title_bar_left);
            d.next(MainActivity.class);

            d.click("智能出题");
            d.next(TeacherAddHomeWorkByRandomActivity.class);
            settle(d);
            d.click("教材同步");
            d.click("请选择教材版本 >");
            chooseBook(d, "人教A版", "必修第一册");
            d.next(TeacherAddHomeWorkByRandomActivity.class);
            d.waitFor("人教A版-必修第一册 >");
            // count is applied once to the first chapter, and the 共1题 label on the next button
            // confirms it.
            count(d, "第一章 集合与常用逻辑用语", true);
            d.click("下一步（共1题）");
            chooseDifficultyAndSplit(d, R.id.iv_311, R.id.iv_b311);
            d.click("确定");
            PreviewHomeworkActivity preview = d.next(PreviewHomeworkActivity.class);
            d.waitFor("预览作业(1/1)");
            settle(d);
            // Both questions of 1.1 are easy single choices: the swap gives the other one.
            long drawn = preview.lsData.get(0).getId();
            // The chapter offers two candidates, so either one may be drawn first.
            assertTrue(drawn == 32001 || drawn == 32002);
            d.click("换一题");
            settle(d);
            // The swap must return the other question. If 32001 was drawn, 32001 + 32002 - 32001
            // gives 32002, and the reverse also holds.
            assertEquals(32001 + 32002 - drawn, (long) preview.lsData.get(0).getId());
            d.png(new File("target/shots/preview-homework.png"));

            d.click("生成作业");
            d.next(ConfirmHomeworkActivity.class);
            // This prompt shows for a teacher with no class. The homework is named before the
            // class is made.
            d.waitFor("您还没有班级，先创建一个班级吧");
            d.type(R.id.et_homeworkname, "集合练习");
            d.click("创建班级");
            createClass(d, "高一", "3班");
            d.waitFor("高一3班");
            // The class created on the way is already ticked for publishing, without a further
            // tap.
            assertTrue(((CheckBox) d.find(R.id.cb_isChecked)).isChecked());
            d.png(new File("target/shots/confirm-homework.png"));
            d.click("发布作业");
            d.click("确定");
            d.next(MainActivity.class);
            List<?> published = (List<?>) post(d, "mapi/homework/getHomeWorksByTeacherId", "");
            assertEquals(1, published.size());
            assertEquals("集合练习", ((Map<?, ?>) published.get(0)).get("name"));
            // The class id is read from the server so that the student can join exactly that
            // class.
            long classId = ((Number) ((Map<?, ?>) ((List<?>) post(d, "mapi/classinfo/getListByTeacherId", "")).get(0)).get("id")).longValue();

            d.signOut();
            // AppType 3 switches the app to the student side before the student signs up on the
            // same driver.
            App.AppType = 3;
            d.studentSignsUp("13900000002", "张三", "高中");
            // The student joins through the server directly. Pulling the class list then reloads
            // it so that the published homework shows.
            post(d, "mapi/classinfo/join", "classId=" + classId);
            d.pull(R.id.m_class_list);
            d.waitFor("集合练习");
        } finally {
            d.close();
        }
    }

    /**
     * The server draws what was asked: two questions of 2.2, hard first, half objective. A
     * publish without a class, or with its only class unticked, is refused; a scheduled one
     * keeps its time.
     */
    @Test
    public void drawFollowsCountsDifficultyAndSplitAndPublishingNeedsAClass() throws Exception {
        AppDriver d = new AppDriver(BackendServer.start(), 1);
        try {
            d.teacherSignsUp("13900000001", "初中", "数学", "实验", "海淀区实验中学");
            d.click("我知道了");
            d.click("智能出题");
            d.next(TeacherAddHomeWorkByRandomActivity.class);
            settle(d);
            d.click("教材同步");
            d.click("请选择教材版本 >");
            chooseBook(d, "人教版", "七年级上册");
            d.next(TeacherAddHomeWorkByRandomActivity.class);
            d.click("第二章 整式的加减");
            // count is applied twice to 2.2, so two questions are asked for and the button reads
            // 共2题.
            count(d, "2.2 整式的加减", true);
            count(d, "2.2 整式的加减", true);
            d.click("下一步（共2题）");
            // The split screen must show 1:1 before the options are picked.
            d.waitFor("1:1");
            chooseDifficultyAndSplit(d, R.id.iv_2511, R.id.iv_b1011);
            d.click("确定");
            PreviewHomeworkActivity preview = d.next(PreviewHomeworkActivity.class);
            d.waitFor("预览作业(1/2)");
            settle(d);
            // 2.2 holds 30005 (easy choice), 30006 (hard multiple choice), 30008 (hard, worked).
            HashSet<Long> ids = new HashSet<Long>();
            for (Question q : preview.lsData) {
                ids.add(q.getId());
            }
            // With hard first and half objective, the easy choice 30005 must not be drawn. That
            // leaves exactly the hard pair 30006 and 30008.
            assertEquals(new HashSet<Long>(Arrays.asList(30006L, 30008L)), ids);

            d.click("生成作业");
            d.next(ConfirmHomeworkActivity.class);
            d.waitFor("您还没有班级，先创建一个班级吧");
            // Publishing with no class is refused with a toast.
            d.click("发布作业");
            assertEquals("您还没有班级，快去创建班级吧", d.toast());
            d.click("创建班级");
            createClass(d, "七年级", "3班");
            // Tapping the new class, which is the only one, unticks it. Publishing must then be
            // refused, and the server must still hold no homework.
            d.click("七年级3班");
            assertFalse(((CheckBox) d.find(R.id.cb_isChecked)).isChecked());
            d.click("发布作业");
            assertEquals("请选择您要发布作业的班级！", d.toast());
            assertTrue(((List<?>) post(d, "mapi/homework/getHomeWorksByTeacherId", "")).isEmpty());

            // The class is ticked again, then the publish time is scheduled for tomorrow through
            // the date picker.
            d.click("七年级3班");
            d.click(R.id.rl_publish_time);
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DAY_OF_MONTH, 1);
            ((DatePicker) d.find(R.id.dp_date)).updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
            d.click("确定");
            String publishAt = ((TextView) d.find(R.id.tv_publish_time)).getText().toString();
            // The shown time must start with tomorrow's date in yyyy-MM-dd followed by a space.
            // The time part is left as the screen set it.
            assertTrue(publishAt, publishAt.startsWith(new SimpleDateFormat("yyyy-MM-dd ").format(tomorrow.getTime())));
            // The deadline is taken exactly as shown, unchanged, so it can be compared with the
            // server.
            String deadline = ((TextView) d.find(R.id.tv_deadline)).getText().toString();
            d.click("发布作业");
            d.click("确定");
            d.next(MainActivity.class);
            Map<?, ?> homework = (Map<?, ?>) ((List<?>) post(d, "mapi/homework/getHomeWorksByTeacherId", "")).get(0);
            // The server keeps seconds that the screen omits, hence the appended :00. A publish
            // time in the future leaves isPublished false.
            assertEquals(publishAt + ":00", homework.get("publishedTime"));
            assertEquals(deadline + ":00", homework.get("deadline"));
            assertEquals(false, homework.get("isPublished"));
            assertEquals(2.0, homework.get("questionCount"));
        } finally {
            d.close();
        }
    }
}
