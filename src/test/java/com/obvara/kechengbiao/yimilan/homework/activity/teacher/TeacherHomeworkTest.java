package com.obvara.kechengbiao.yimilan.homework.activity.teacher;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.Gallery;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.AppDriver;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.adapter.FragmentAdapter;
import com.obvara.kechengbiao.yimilan.common.DateUtils;
import com.obvara.kechengbiao.yimilan.desktop.MainActivity;
import com.obvara.kechengbiao.yimilan.entity.HomewrokCorrecting;
import com.obvara.kechengbiao.yimilan.homework.activity.student.ClassWorkListActivity;
import com.obvara.kechengbiao.yimilan.homework.activity.student.HomeworkReportActivity;
import com.obvara.kechengbiao.yimilan.homework.activity.student.WorkActivity;
import com.obvara.kechengbiao.yimilan.message.activity.SystemMsgActivity;
import com.obvara.kechengbiao.yimilan.start.activity.ClassActivity;
import com.obvara.kechengbiao.yimilan.start.activity.teacher.ClassInformationForTeacherActivity;
import com.obvara.kechengbiao.yimilan.start.activity.teacher.CreateClassActivity;

import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** On a phone of 360 x 640 dp: the student's report has its question grid above the bottom bar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class TeacherHomeworkTest {

    /**
     * From the start, one phone for both roles: the teacher makes a class and publishes, a
     * student joins and hands in a photo answer (two classmates' phones through the server's paths),
     * then the teacher: the 作业 tab and its awaiting-correction list, the report with the class's
     * accuracy per question and x/y submitted, the objective questions' answer statistics,
     * correcting the photo answer (marks, a partial score, praise, the next student), who submitted
     * and a student's report; at last the student reads his report with the correction in it.
     */
    @Test
    public void teacherSeesSubmissionsCorrectsAPhotoAnswerAndTheStudentsReportChanges() throws Exception {
        BackendServer server = BackendServer.start();
        AppDriver d = new AppDriver(server, 1);
        try {
            String code = teacherWithClass(d);
            String li = Backend.studentJoins(server, "13900000012", "李四", code);
            Backend.studentJoins(server, "13900000013", "王五", code);
            publish(d, "第一次作业");
            // the class has students, so the server proposes no class sharing: the red packet
            d.waitFor("奖励5金币!");
            d.click("知道了");

            // 张三 (student app): 1 right, 2 wrong, 3 a photo; 李四: 1 wrong, 2 right, 3 a photo;
            // 王五 does not submit
            studentHandsIn(d, "13900000011", "张三", code);
            Backend.submit(server, li, code, "30001", "B", "30003", "C,A", "30007", null);
            d.signOut();
            App.AppType = 1;
            d.signIn("13900000001");

            // the list counts the submissions; the photo answers await correction
            d.click("作业");
            d.waitFor("/3");
            assertTrue(d.texts().containsAll(Arrays.asList("七年级1班", "第一次作业 , 共3题", "50%", "2", "待批改")));
            // the tab's old rows go at once, while the server still holds the awaiting list
            synchronized (d.held()) {
                d.click("待批改");
                assertFalse(d.shows("第一次作业 , 共3题"));
            }
            d.waitFor("第一次作业 , 共3题");

            // the report, objective questions 50% each, the worked answer awaiting correction
            d.click("第一次作业 , 共3题");
            d.next(HomeworkDetailActivity.class);
            d.waitFor("点击\n批改");
            d.waitFor("/3"); // the submitters come by a request of their own
            List<String> report = d.texts();
            assertEquals("2", report.get(report.indexOf("/3") - 1));
            assertEquals(Arrays.asList("50%", "1", "50%", "2"), report.subList(report.indexOf("点击题号查看答题统计") + 1, report.indexOf("主观题")));

            // the class's answers to each objective question
            d.click("50%");
            d.next(ViewChoiceQuestionActivity.class);
            d.waitFor("答题人数 2，答对1人，正确率为50.0%");
            assertTrue(d.shows("50% 选A 50% 选B"));
            d.click(R.id.im_next);
            d.waitFor("客观题(2/2)");
            assertTrue(d.shows("50% 选A 50% 选A,C"));
            d.click(R.id.iv_title_bar_left);

            // mark 张三's photo, praise him, score it 80%: the marked photo uploads, the next
            // student comes up; 李四's is right as it stands
            d.next(HomeworkDetailActivity.class);
            d.click("点击\n批改");
            HomeworkCorrectingActivity correcting = d.next(HomeworkCorrectingActivity.class);
            TeacherSteps.settle(d);
            assertEquals("张三", student(correcting));
            // a tap on the student shown, then another chosen: his answer comes up, and back
            Gallery students = (Gallery) d.find(R.id.gl_data);
            students.performItemClick(students.getSelectedView(), 0, 0);
            students.setSelection(1);
            d.until("李四's answer", () -> "李四".equals(correcting.currentHomewrokCorrecting.getStudentName()));
            students.setSelection(0);
            d.until("张三's answer", () -> "张三".equals(correcting.currentHomewrokCorrecting.getStudentName()));
            TeacherSteps.settle(d);
            View paper = d.find(R.id.mSurfacePager);
            long t0 = SystemClock.uptimeMillis();
            paper.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, 100, 100, 0));
            paper.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 50, MotionEvent.ACTION_MOVE, 150, 140, 0));
            paper.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 100, MotionEvent.ACTION_UP, 200, 160, 0));
            d.click(R.id.iv_good);
            d.waitForToast("点赞成功！");
            d.click(R.id.iv_questionResult_HALF);
            d.click("80%");
            waitForStudent(d, correcting, "李四");
            d.click(R.id.iv_questionResult_Right);
            final String t = App.getCookie("passport_token");
            final String hw = Backend.post(server, t, "mapi/homework/getHomeWorksByTeacherId").getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
            d.until("李四's answer graded", () -> "1".equals(photoAnswer(server, t, hw, 1).get("doQuestionResult").getAsString()));
            JsonObject zhangs = photoAnswer(server, t, hw, 0), lis = photoAnswer(server, t, hw, 1);
            assertEquals("2", zhangs.get("doQuestionResult").getAsString());
            assertEquals(80.0, zhangs.get("rightRate").getAsDouble(), 0);
            assertTrue(zhangs.get("isPraised").getAsBoolean());
            assertEquals("1_1.png", zhangs.getAsJsonArray("attachmentList").get(0).getAsJsonObject().get("displayName").getAsString());
            assertEquals("1", lis.get("doQuestionResult").getAsString());
            assertEquals(1, lis.getAsJsonArray("attachmentList").size());
            d.click(R.id.iv_title_bar_left);

            // back on the report, the worked answer shows the class's credit: (80 + 100) / 2
            d.next(HomeworkDetailActivity.class);
            d.waitFor("正确率\n90%");

            // who submitted (best first) and who did not; 张三's report counts his 80%
            d.click("提交情况");
            d.next(SubmittedCaseActivity.class);
            d.waitFor("张三");
            d.png(new File("target/shots/submitted-case.png"));
            List<String> submitted = d.texts();
            assertEquals(Arrays.asList("李四", "67%", "张三", "60%"), Arrays.asList(submitted.get(submitted.indexOf("李四")),
                    submitted.get(submitted.indexOf("李四") + 2), submitted.get(submitted.indexOf("张三")), submitted.get(submitted.indexOf("张三") + 2)));
            d.click("张三");
            d.next(HomeworkReportActivity.class);
            d.waitFor("60%正确率");
            d.waitFor("80%");
            assertTrue(d.shows("1/3道"));
            d.click(R.id.iv_title_bar_left);
            d.next(SubmittedCaseActivity.class);
            d.click("未提交");
            d.waitFor("王五");
            assertFalse(d.shows("张三"));

            // every photo answer corrected, the homework leaves the awaiting-correction list
            d.click(R.id.iv_title_bar_left);
            d.next(HomeworkDetailActivity.class);
            d.click(R.id.iv_title_bar_left);
            d.next(MainActivity.class);
            d.waitFor("第一次作业 , 共3题");
            d.click("待批改");
            d.waitFor("还没有布置作业");

            // 张三, in the student app, reads his report with the correction in it
            d.signOut();
            App.AppType = 3;
            d.signIn("13900000011");
            d.next(MainActivity.class);
            d.waitFor("第一次作业");
            for (String text : d.texts()) if (text.startsWith("七年级1班")) d.click(text);
            d.next(ClassWorkListActivity.class);
            d.click("第一次作业");
            d.next(HomeworkReportActivity.class);
            d.waitFor("60%正确率");
            d.waitFor("80%");
            assertTrue(d.shows("1/3道"));
        } finally {
            d.close();
        }
    }

    /**
     * After publishing to a class nobody has joined, the server proposes sharing it: the class
     * dialog with its number. Then, on the report: remind the one who has not
     * submitted, move the deadline, share, assign to the other class, delete.
     */
    @Test
    public void teacherSharesRemindsMovesTheDeadlineAssignsToAnotherClassAndDeletes() throws Exception {
        BackendServer server = BackendServer.start();
        AppDriver d = new AppDriver(server, 1);
        try {
            String code = teacherWithClass(d);
            publish(d, "第一次作业");
            d.waitFor("邀请学生加入班级");
            assertTrue(d.shows(code));
            assertFalse(d.shows("布置作业赚金币"));
            d.click("×");
            Backend.studentJoins(server, "13900000011", "张三", code);
            createClass(d, "2班");

            // the main screen came back with new tabs: the 作业 tab loads its list itself
            d.click("作业");
            d.waitFor("全部未交");
            d.click("第一次作业 , 共3题");
            d.next(HomeworkDetailActivity.class);
            d.click("催交作业");
            d.click("确定");
            d.waitFor("催交作业（已催1次)");
            assertEquals("催交作业完成！", d.toast());

            // the deadline moves to the day after tomorrow (the picker opens on now)
            String t = App.getCookie("passport_token");
            d.click(R.id.modify_stop_time);
            DatePicker date = (DatePicker) d.find(R.id.dp_date);
            date.updateDate(date.getYear(), date.getMonth(), date.getDayOfMonth() + 2);
            d.click("确定");
            final String moved = DateUtils.Date2String(new Date(System.currentTimeMillis() + 2 * 86400000L), "yyyy-MM-dd");
            d.until("the new deadline", () -> teacherHomework(server, t, 0).get("deadline").getAsString().startsWith(moved));
            d.waitFor(teacherHomework(server, t, 0).get("deadline").getAsString().substring(0, 16));
            assertEquals("作业截至时间修改完成！", d.toast());

            d.click("分享作业");
            d.waitFor("立即将作业分享给同学们把~");
            d.click("取消");

            // the copy for 七年级2班; today's publishing bonus is spent, so no red packet
            d.click("布置给其他班级");
            d.next(HomeworkToOtherClassActivity.class);
            d.waitFor("七年级1班(当前)");
            d.click("七年级2班");
            d.click(R.id.tv_next);
            d.click("确定");
            d.next(HomeworkDetailActivity.class);
            assertEquals("作业布置完成！", d.toast());
            assertEquals("七年级2班", teacherHomework(server, t, 1).get("className").getAsString());

            d.click("删除作业");
            d.click("确定");
            d.next(MainActivity.class);
            d.pull(R.id.lv_content);
            d.waitFor("七年级2班");
            assertFalse(d.shows("七年级1班"));
        } finally {
            d.close();
        }
    }

    /** 催交 reaches the student who has not handed in, as a notice that opens the homework; not the one who has. */
    @Test
    public void aReminderReachesOnlyTheStudentWhoHasNotHandedIn() throws Exception {
        BackendServer server = BackendServer.start();
        AppDriver d = new AppDriver(server, 1);
        try {
            String code = teacherWithClass(d);
            Backend.studentJoins(server, "13900000011", "张三", code);
            String li = Backend.studentJoins(server, "13900000012", "李四", code);
            publish(d, "第一次作业");
            d.click("知道了");
            Backend.submit(server, li, code, "30001", "A", "30003", "A,C", "30007", null);
            d.click("作业");
            d.click("第一次作业 , 共3题");
            d.next(HomeworkDetailActivity.class);
            d.click("催交作业");
            d.click("确定");
            d.waitFor("催交作业（已催1次)");

            d.signOut();
            App.AppType = 3;
            d.signIn("13900000012");
            d.click("消息");
            d.click(R.id.rl_system_msg);
            d.next(SystemMsgActivity.class);
            d.waitFor("作业通知");
            assertFalse(d.shows("催交通知"));

            d.signOut();
            d.signIn("13900000011");
            d.next(MainActivity.class);
            d.idle(5);
            assertEquals("2", d.text(R.id.unread_msg_number));
            d.click("消息");
            d.click(R.id.rl_system_msg);
            d.next(SystemMsgActivity.class);
            d.click("催交通知");
            d.next(WorkActivity.class);
        } finally {
            d.close();
        }
    }

    static JsonObject teacherHomework(BackendServer server, String token, int i) throws Exception {
        return Backend.post(server, token, "mapi/homework/getHomeWorksByTeacherId").getAsJsonArray("data").get(i).getAsJsonObject();
    }

    /** The photo answers as the correcting screen downloads them, in submitting order. */
    static JsonObject photoAnswer(BackendServer server, String token, String homeworkId, int i) throws Exception {
        return Backend.post(server, token, "mapi/homework/getAllSubResult", "homeworkId", homeworkId).getAsJsonArray("data").get(i).getAsJsonObject();
    }

    static String student(HomeworkCorrectingActivity a) {
        Gallery students = (Gallery) a.findViewById(R.id.gl_data);
        return ((HomewrokCorrecting) students.getSelectedItem()).getStudentName();
    }

    static void waitForStudent(AppDriver d, final HomeworkCorrectingActivity a, final String name) {
        d.until(name + " to be corrected next", new AppDriver.Condition() {
            public boolean holds() {
                return name.equals(student(a));
            }
        });
    }

    // ---- preconditions

    /** A new teacher of 海淀区实验中学 (初中数学) signs up and creates 七年级1班; returns its number. */
    static String teacherWithClass(AppDriver d) {
        d.teacherSignsUp("13900000001", "初中", "数学", "实验", "海淀区实验中学");
        d.click("我知道了");
        return createClass(d, "1班");
    }

    /** The teacher creates a class from the 班级 tab (grade 七年级); returns its number. */
    static String createClass(AppDriver d, String name) {
        d.click("班级");
        d.click("创建班级");
        d.next(CreateClassActivity.class);
        TeacherSteps.settle(d);
        d.click(R.id.ll_grade);
        d.click("七年级");
        d.click(R.id.ll_class);
        d.click(name);
        d.click(R.id.tv_done);
        d.next(ClassInformationForTeacherActivity.class);
        String code = null;
        for (String text : d.texts()) if (text.startsWith("班级号:")) code = text.substring(4);
        d.click("×");
        d.click(R.id.iv_title_bar_left);
        d.next(MainActivity.class);
        return code;
    }

    /**
     * The teacher publishes three questions of the knowledge point 有理数 to every class: 中考复习 →
     * 数与式 → 有理数, ticks single choice 30001, multiple choice 30003 and worked answer 30007 (the
     * list's rows 1, 3 and 4), previews, 生成作业, names it, 发布作业.
     */
    static void publish(AppDriver d, String name) {
        d.click("布置作业");
        d.click("中考复习");
        d.next(TeacherAddHomeworkByKnowledgeActivity.class);
        d.click("数与式");
        d.click("有理数");
        d.next(ArtificialQuestionListActivity.class);
        d.waitFor("解答题｜");
        for (int i : new int[]{0, 2, 3}) {
            TeacherSteps.tick(d, i);
        }
        d.click("点击预览作业（已选3题）");
        d.next(PreviewHomeworkActivity.class);
        d.click(R.id.tv_next);
        d.next(ConfirmHomeworkActivity.class);
        d.waitFor("七年级1班");
        for (String text : d.texts()) if (text.startsWith("七年级")) d.click(text);
        d.type(R.id.et_homeworkname, name);
        d.click(R.id.tv_next);
        d.click("确定");
        d.next(MainActivity.class);
    }

    /**
     * A student signs up in the student app, joins the class by its number (作业 tab → 加入班级),
     * opens the homework and answers: 1 A, 2 A, 3 a photo from the album; hands it in.
     */
    static void studentHandsIn(final AppDriver d, String mobile, String name, String code) throws Exception {
        d.signOut();
        App.AppType = 3;
        d.studentSignsUp(mobile, name, "初中");
        d.click(R.id.tv_title_bar_right);
        d.next(ClassActivity.class);
        d.searchClass(code);
        d.click("七年级1班");
        d.next();
        d.click(R.id.tv_join);
        d.next(MainActivity.class);
        d.click("第一次作业 共3题");
        d.next(ClassWorkListActivity.class);
        d.click("第一次作业");
        final WorkActivity w = d.next(WorkActivity.class);
        d.until("the questions", () -> page(w) != null && !d.shows("加载中"));
        if (d.shows("左右滑动切换题目，点击任意处继续")) {
            d.click(R.id.mask_tip_0);
            d.click(R.id.mask_tip_1);
            d.click(R.id.mask_tip_1);
        }
        tap(d, page(w), "A");
        d.until("question 2", () -> w.mViewPager.getCurrentItem() == 1 && page(w) != null);
        tap(d, page(w), "A");
        d.click(R.id.im_next);
        d.until("question 3", () -> w.mViewPager.getCurrentItem() == 2 && page(w) != null);
        // the album gives a picture, the crop screen writes it where it is asked to
        final File photo = new File(App.getInstance().getCacheDir(), "answer.png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        d.outside(Intent.ACTION_PICK, request -> new Intent().setData(Uri.fromFile(photo)));
        d.outside(CropImageActivity.class.getName(), request -> {
            Uri to = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            new File(to.getPath()).getParentFile().mkdirs();
            Files.copy(photo.toPath(), new File(to.getPath()).toPath());
            return new Intent().setData(to);
        });
        page(w).findViewById(R.id.m_attachment_view).findViewById(R.id.layout_square).performClick();
        d.idle(3);
        d.click("从相册选择");
        d.click(R.id.im_next);
        d.until("the answer card", () -> w.mViewPager.getCurrentItem() == 3 && page(w) != null);
        d.click(R.id.btn_submit);
        d.next(HomeworkReportActivity.class);
        d.waitFor("奖励2金币!");
        d.click("知道了");
    }

    static View page(WorkActivity w) {
        Fragment f = ((FragmentAdapter<?>) w.mViewPager.getAdapter()).lsFragment.get(w.mViewPager.getCurrentItem());
        return f == null ? null : f.getView();
    }

    /** Taps a text of the question page; the app saves the answer in the background meanwhile. */
    static void tap(AppDriver d, View page, String text) throws InterruptedException {
        View v = find(page, text);
        if (v == null) {
            throw new AssertionError("no " + text);
        }
        v.performClick();
        Thread.sleep(200);
        d.idle(3);
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
