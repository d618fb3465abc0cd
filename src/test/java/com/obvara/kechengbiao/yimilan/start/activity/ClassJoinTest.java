/*
 * Runs teacher and student flows on one BackendServer per test, switching accounts with asTeacher
 * and asStudent, which also set App.AppType. Each test first has the teacher build a class with
 * TeacherClassTest.createClass and keeps the class number it returns. The student then finds that
 * class by its number or among the recommended classes. The result is checked on both sides,
 * including the teacher's member list reached through openMembers. searchAndJoin stops after
 * tapping join, so the caller checks whether the join went through.
 */
package com.obvara.kechengbiao.yimilan.start.activity;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.AppDriver;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.desktop.MainActivity;
import com.obvara.kechengbiao.yimilan.homework.activity.student.ClassInforActivity;
import com.obvara.kechengbiao.yimilan.homework.activity.student.ClassWorkListActivity;
import com.obvara.kechengbiao.yimilan.message.activity.ChatActivity;
import com.obvara.kechengbiao.yimilan.start.activity.student.ClassInformationForStudentActivity;
import com.obvara.kechengbiao.yimilan.start.activity.student.PerfectDataForStudentActivity;
import com.obvara.kechengbiao.yimilan.start.activity.student.TeacherListActivity;
import com.obvara.kechengbiao.yimilan.start.activity.teacher.ClassInformationForTeacherActivity;
import com.obvara.kechengbiao.yimilan.start.activity.teacher.StudentListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

import static com.obvara.kechengbiao.yimilan.start.activity.teacher.TeacherClassTest.createClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Both roles on one server: a student finds a teacher's class, joins it, leaves it; the teacher sees the members.
 * The seeded teacher 王芳 (13800000001) makes the classes.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassJoinTest {

    /** The seeded student 李明, from the 作业 tab's 加入班级, searches the class number and asks to join. */
    private static void searchAndJoin(final AppDriver d, String code, String className) {
        // When opened from the homework tab, the class screen has no 跳过 button, and the chosen
        // result must show the class number and the teacher before joining.
        d.click("加入班级");
        d.next(ClassActivity.class);
        assertFalse(d.shows("跳过"));
        d.searchClass(code);
        d.click(className);
        d.next(ClassInformationForStudentActivity.class);
        assertTrue(d.shows("班级号：" + code));
        assertTrue(d.shows("王芳老师"));
        d.click(R.id.tv_join);
    }

    private static void asTeacher(AppDriver d) {
        d.signOut();
        // App.AppType is switched before signing in: 1 here for the teacher and 3 in asStudent.
        App.AppType = 1;
        d.signIn("13800000001");
        d.next(MainActivity.class);
    }

    /**
     * Stops after signing in because the next screen differs: a mobile without an account goes to
     * PerfectDataForStudentActivity, and the seeded student goes to MainActivity.
     */
    private static void asStudent(AppDriver d, String mobile) {
        d.signOut();
        App.AppType = 3;
        d.signIn(mobile);
    }

    /** As the teacher: the class's member list, opened from the class tab. */
    private static void openMembers(AppDriver d, String className) {
        d.click("班级");
        d.click(className);
        d.next(ClassInformationForTeacherActivity.class);
        d.click("班级成员");
        d.next(StudentListActivity.class);
    }

    @Test
    public void aTeachersNewClassIsFoundAndJoinedByANewStudentAndShownAmongItsMembers() {
        AppDriver d = new AppDriver(BackendServer.start(), 1);
        try {
            d.signIn("13800000001");
            String code = createClass(d, "七年级", "3班");

            // A new student, after the profile, is offered the class among the recommended ones.
            asStudent(d, "13900000002");
            // The new student's profile is completed first, and only then does ClassActivity offer
            // the teacher's new class with the teacher's name.
            d.next(PerfectDataForStudentActivity.class);
            d.type(R.id.et_userName, "张三");
            d.click(R.id.ll_man);
            d.pick(R.id.ll_section, "初中");
            d.click(R.id.tv_next);
            d.next(ClassActivity.class);
            d.waitFor("七年级3班");
            assertTrue(d.shows("王芳"));
            d.click("七年级3班");
            d.next(ClassInformationForStudentActivity.class);
            assertTrue(d.shows("班级号：" + code));
            d.click("加入班级");
            d.next(MainActivity.class);
            assertEquals("加入班级成功", d.toast());
            // After the join, the homework tab lists the class with its teacher in brackets.
            d.waitFor("七年级3班 (王芳)");

            // My teachers: the class's teacher, to chat with.
            d.click("我的");
            d.click("我的老师");
            d.next(TeacherListActivity.class);
            d.click("王芳");
            d.next(ChatActivity.class);

            // The teacher finds the student among the class's members, chats, then removes the student.
            asTeacher(d);
            openMembers(d, "七年级3班");
            d.click("张三");
            d.next(ChatActivity.class);
            d.click(R.id.iv_title_bar_left);
            d.next(StudentListActivity.class);
            d.click(R.id.iv_title_bar_right);
            d.click("管理学生");
            d.click("张三");
            d.click("确认");
            // The empty-list text shows right after the removal; pulling to refresh and idling
            // then checks that the reloaded list agrees.
            d.waitFor("班级里还没有学生");
            d.pull(R.id.lv_student_list);
            d.idle(10);
            assertFalse(d.shows("张三"));
        } finally {
            d.close();
        }
    }

    @Test
    public void aClassThatBlocksNewStudentsRefusesToBeJoined() {
        // Final because the anonymous Condition below reads it.
        final AppDriver d = new AppDriver(BackendServer.start(), 1);
        try {
            d.signIn("13800000001");
            String code = createClass(d, "八年级", "1班");
            d.click("八年级1班");
            d.next(ClassInformationForTeacherActivity.class);
            // Toggles the class setting that blocks new students, idling so the change can finish
            // before the account switch.
            d.click(R.id.ll_new_student);
            d.idle(5);

            asStudent(d, "13800000002");
            d.next(MainActivity.class);
            d.waitFor("还没有加入班级");
            searchAndJoin(d, code, "八年级1班");
            // The refusal arrives as a toast after the join request, so the test polls for it,
            // then checks that the student is still on the class screen.
            d.until("the refusal", new AppDriver.Condition() {
                public boolean holds() {
                    return "该班级已禁止新同学加入".equals(d.toast());
                }
            });
            assertTrue(d.current() instanceof ClassInformationForStudentActivity);
        } finally {
            d.close();
        }
    }

    @Test
    public void aStudentWhoQuitsTheClassIsNoLongerAMember() {
        AppDriver d = new AppDriver(BackendServer.start(), 1);
        try {
            d.signIn("13800000001");
            String code = createClass(d, "九年级", "2班");

            asStudent(d, "13800000002");
            d.next(MainActivity.class);
            searchAndJoin(d, code, "九年级2班");
            // A successful join returns to MainActivity, whose list then offers the class with its
            // teacher.
            d.next(MainActivity.class);
            d.click("九年级2班 (王芳)");
            d.next(ClassWorkListActivity.class);
            d.click("班级详情");
            d.next(ClassInforActivity.class);
            // The details count one member, the student who just joined.
            d.waitFor("1人");
            assertTrue(d.shows(code));
            d.click("邀请");
            d.waitFor("发送班级号给同学，邀请Ta们加入");
            d.click("取消");
            d.click("班级成员");
            d.next(StudentListActivity.class);
            d.waitFor("李明");
            d.click(R.id.iv_title_bar_left);
            d.next(ClassInforActivity.class);
            d.click("王芳");
            d.next(ChatActivity.class);
            d.click(R.id.iv_title_bar_left);
            d.next(ClassInforActivity.class);
            // Quitting needs the 我确定 confirmation, after which the homework tab shows no class.
            d.click("退出班级");
            d.click("我确定");
            d.next(MainActivity.class);
            d.waitFor("还没有加入班级");
            assertFalse(d.shows("九年级2班"));

            asTeacher(d);
            openMembers(d, "九年级2班");
            // Seen from the teacher's side, the member list of that class is now empty.
            d.waitFor("班级里还没有学生");
            assertFalse(d.shows("李明"));
        } finally {
            d.close();
        }
    }
}
