/*
 * Covers the teacher's classes against a fresh BackendServer in each test: creating a class on
 * CreateClassActivity, the invitation with its class number on ClassInformationForTeacherActivity,
 * renaming, dissolving, the member list, and 我的班级 on the Mine tab. createClass and loaded are
 * public and static so that ClassJoinTest can build classes the same way. createClass must start
 * on MainActivity and ends there. The last test registers a NewClassListener on the default
 * EventBus to catch the event from a class made for the publish screen, and unregisters it in
 * finally.
 */
package com.obvara.kechengbiao.yimilan.start.activity.teacher;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.AppDriver;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.desktop.MainActivity;
import com.obvara.kechengbiao.yimilan.homework.event.NewClassEvent;
import com.obvara.kechengbiao.yimilan.mine.activity.teacher.MyClassActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The teacher's classes: the 班级 tab, creating, renaming, inviting, dissolving, and 我的班级 from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class TeacherClassTest {

    /**
     * On the teacher's class tab: creates a class of this grade and class number, whose details then open with the
     * invitation; closes it and returns to the tab. Returns the class number.
     */
    public static String createClass(AppDriver d, String grade, String tag) {
        d.click("班级");
        d.click("创建班级");
        d.next(CreateClassActivity.class);
        // The grade and class rows are tapped only after the loading dialog is gone.
        loaded(d);
        d.click(R.id.ll_grade);
        d.click(grade);
        d.click(R.id.ll_class);
        d.click(tag);
        d.click("完成");
        d.next(ClassInformationForTeacherActivity.class);
        d.waitFor("点击复制班级号");
        // Read before × closes the invitation; the same number must then show on the class tab
        // before it is returned.
        String code = ((TextView) d.find(R.id.class_number)).getText().toString();
        d.click("×");
        d.click(R.id.iv_title_bar_left);
        d.next(MainActivity.class);
        d.waitFor(code);
        return code;
    }

    /** Waits until the screen's loading dialog is gone. */
    public static void loaded(final AppDriver d) {
        // Polls until no 加载中 text shows; the parameter is final because the anonymous Condition
        // reads it.
        d.until("loaded", new AppDriver.Condition() {
            public boolean holds() {
                return !d.shows("加载中");
            }
        });
    }

    @Test
    public void teacherCreatesInvitesRenamesAndDissolvesAClassOnTheClassTab() throws Exception {
        AppDriver d = new AppDriver(BackendServer.start(), 1);
        try {
            // A newly signed-up teacher in 初中, so the class tab starts empty.
            d.teacherSignsUp("13900000001", "初中", "数学", "实验", "海淀区实验中学");
            d.click("班级");
            d.waitFor("还没有班级，点右上角创建班级");
            d.click("创建班级");
            d.next(CreateClassActivity.class);
            loaded(d);
            d.click(R.id.ll_grade);
            d.waitFor("七年级");
            // The grades follow the teacher's section: 七年级 is offered and 高一 is not.
            assertFalse("grades of the teacher's section only", d.shows("高一"));
            d.click("七年级");
            d.click(R.id.ll_class);
            d.click("3班");
            d.click("完成");

            // The new class opens with the invitation: its number, copied on a tap.
            d.next(ClassInformationForTeacherActivity.class);
            d.waitFor("点击复制班级号");
            String code = ((TextView) d.find(R.id.class_number)).getText().toString();
            // A class number is six digits, such as "123456", and it shows after 班级号: on the
            // screen.
            assertTrue(code.matches("\\d{6}"));
            assertTrue(d.shows("班级号:" + code));
            assertTrue(d.shows("七年级3班"));
            d.click("点击复制班级号");
            assertEquals("复制成功", d.toast());
            ClipboardManager clipboard = (ClipboardManager) App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            d.click("×");

            // Renamed with a name of the teacher's own.
            d.click("班级名称");
            d.next(CreateClassActivity.class);
            d.waitFor("修改班级名称");
            d.waitFor("3班");
            d.click(R.id.ll_class);
            // 自定义 takes a typed class name in place of a preset one, and the class then shows as
            // 火箭班.
            d.click("自定义");
            d.type(R.id.et_content, "火箭班");
            d.click("确定");
            d.click("完成");
            d.next(ClassInformationForTeacherActivity.class);
            d.waitFor("火箭班");
            d.click("班级成员");
            d.next(StudentListActivity.class);
            d.waitFor("班级里还没有学生");
            assertTrue(d.shows("火箭班"));
            d.click(R.id.iv_title_bar_left);
            d.next(ClassInformationForTeacherActivity.class);

            d.click(R.id.iv_title_bar_left);
            d.next(MainActivity.class);
            d.waitFor("火箭班");
            // Back on the class tab, the list shows the new name with the same class number.
            assertTrue(d.shows(code));

            // Dissolved from the class opened on the list: the list no longer has it.
            d.click("火箭班");
            d.next(ClassInformationForTeacherActivity.class);
            d.click("解散");
            d.click("我确定");
            d.next(MainActivity.class);
            d.waitFor("还没有班级，点右上角创建班级");
            assertFalse(d.shows("火箭班"));
            // Pulls to refresh and idles so the list is reloaded; the dissolved class must stay
            // gone.
            d.pull(R.id.lv_class);
            d.idle(10);
            assertFalse(d.shows("火箭班"));
        } finally {
            d.close();
        }
    }

    @Test
    public void mineTabOpensMyClassesAndTheClassDetailsComeBackThere() {
        AppDriver d = new AppDriver(BackendServer.start(), 1);
        try {
            d.signIn("13800000001");
            String code = createClass(d, "八年级", "2班");
            d.click("我的");
            d.click("我的班级");
            d.next(MyClassActivity.class);
            d.click("八年级2班");
            d.next(ClassInformationForTeacherActivity.class);
            d.waitFor("班级号:" + code);
            // Toggles the new-student setting and idles before going back.
            d.click(R.id.ll_new_student);
            d.idle(5);
            d.click(R.id.iv_title_bar_left);
            // Back from the details returns to MyClassActivity, where they were opened, not to
            // MainActivity.
            d.next(MyClassActivity.class);
            d.waitFor("八年级2班");
            d.click(R.id.iv_title_bar_left);
            d.next(MainActivity.class);
        } finally {
            d.close();
        }
    }

    @Test
    public void renamingOnlyTheGradeKeepsThePresetClass() {
        AppDriver d = new AppDriver(BackendServer.start(), 1);
        try {
            d.signIn("13800000001");
            createClass(d, "八年级", "1班");
            d.click("八年级1班");
            d.next(ClassInformationForTeacherActivity.class);
            d.click("班级名称");
            d.next(CreateClassActivity.class);
            d.waitFor("修改班级名称");
            loaded(d);
            // Only the grade changes; the preset 1班 stays, so the name becomes 九年级1班.
            d.click(R.id.ll_grade);
            d.click("九年级");
            d.click("完成");
            d.next(ClassInformationForTeacherActivity.class);
            d.waitFor("九年级1班");
            d.click(R.id.iv_title_bar_left);
            d.next(MainActivity.class);
            d.pull(R.id.lv_class);
            assertTrue(d.shows("九年级1班"));
        } finally {
            d.close();
        }
    }

    /** What the publish screen listens for. */
    public static class NewClassListener {
        /**
         * Stays 0 until an event arrives; it is package-private so the test reads it directly.
         */
        long classId;

        /**
         * EventBus calls public onEvent methods whose parameter matches the posted event on
         * registered objects; this one keeps the selected class id.
         */
        public void onEvent(NewClassEvent event) {
            classId = event.getSelectId();
        }
    }

    @Test
    public void aClassCreatedFromThePublishScreenIsPostedAsNewClassEvent() {
        AppDriver d = new AppDriver(BackendServer.start(), 1);
        NewClassListener listener = new NewClassListener();
        // Registered before the flow runs so no event is missed, and unregistered in finally so
        // the default bus keeps no listener after the test.
        EventBus.getDefault().register(listener);
        try {
            d.signIn("13800000001");
            // As the publish screen's 新建班级 does.
            d.current().startActivity(new Intent(d.current(), CreateClassActivity.class).putExtra("from", 52));
            d.next(CreateClassActivity.class);
            loaded(d);
            d.click(R.id.ll_grade);
            d.click("九年级");
            d.click(R.id.ll_class);
            d.click("1班");
            d.click("完成");
            // From the publish screen, saving returns to MainActivity instead of the class
            // details, and the event's class id must be positive.
            d.next(MainActivity.class);
            assertTrue(listener.classId > 0);
            d.click("班级");
            d.waitFor("九年级1班");
        } finally {
            EventBus.getDefault().unregister(listener);
            d.close();
        }
    }
}
