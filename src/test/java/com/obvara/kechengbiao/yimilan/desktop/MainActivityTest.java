/*
 * Runs the app end to end through AppDriver, against a fresh BackendServer in each test. A teacher
 * (App.AppType 1) and a student (AppType 3) complete the profile and open every tab. Other tests
 * cover the offer of a newer build, the QNT state set by the server, and session loss with and
 * without a working device token. Each test builds the server and driver first and closes the
 * driver in finally, which signs out and stops the server, so the next test starts signed out.
 */
package com.obvara.kechengbiao.yimilan.desktop;

import android.support.v4.app.Fragment;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.AppDriver;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.common.SharedPreferencesUtils;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.entity.UserInfo;
import com.obvara.kechengbiao.yimilan.exercise.fragment.ExerciseFragment;
import com.obvara.kechengbiao.yimilan.handhomework.fragment.HandHomeworkFragment2;
import com.obvara.kechengbiao.yimilan.homework.fragment.student.ClassListFragment;
import com.obvara.kechengbiao.yimilan.homework.fragment.teacher.HomeWorkListFragment;
import com.obvara.kechengbiao.yimilan.homework.fragment.teacher.MyClassListFragment;
import com.obvara.kechengbiao.yimilan.message.fragment.MessageFragment;
import com.obvara.kechengbiao.yimilan.mine.activity.VersionInformationActivity;
import com.obvara.kechengbiao.yimilan.start.activity.ChooseSchoolActivity;
import com.obvara.kechengbiao.yimilan.start.activity.ClassActivity;
import com.obvara.kechengbiao.yimilan.start.activity.LoginActivity;
import com.obvara.kechengbiao.yimilan.start.activity.student.PerfectDataForStudentActivity;
import com.obvara.kechengbiao.yimilan.start.activity.teacher.SelectSchoolActivity;
import com.obvara.kechengbiao.yimilan.start.activity.teacher.SelectSectionActivity;
import com.obvara.kechengbiao.yimilan.start.activity.teacher.SelectSubjectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The main screen of both roles, the profile steps before it, its checks and the session. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Taps a tab; its fragment shows, with a text of its own. */
    private static void tab(AppDriver d, int id, Class<? extends Fragment> type, String text) {
        // The wait for the tab's own text comes first, so the fragment check runs only once the
        // tab has content. The manager may hold other tabs' fragments too, so a fragment of this
        // type has to be visible, not merely present.
        d.click(id);
        d.waitFor(text);
        boolean shown = false;
        for (Fragment f : ((MainActivity) d.current()).getSupportFragmentManager().getFragments()) {
            shown |= type.isInstance(f) && f.isVisible();
        }
        assertTrue(type.getName(), shown);
    }

    /**
     * Reads string values the app keeps in its shared preferences, through the app's own helper.
     */
    private static String pref(String key) {
        return SharedPreferencesUtils.getStringPreference(App.getInstance(), key);
    }

    @Test
    public void bothRolesCompleteTheProfileAndEveryTabOpensItsFragment() {
        final BackendServer server = BackendServer.start();
        final AppDriver d = new AppDriver(server, 1);
        try {
            d.teacherSignsUp("13900000301", "初中", "数学", "实验", "海淀区实验中学");
            UserInfo u = UserUtils.getLoginInfo();
            assertEquals("1", u.getIsupdated());
            assertEquals("初中", u.getSectionName());
            assertEquals("数学", u.getSubjectName());
            assertEquals("海淀区实验中学", u.getSchoolName());
            // the location stand-in gives no fix: nothing stored, the keyword search served
            assertTrue(StringUtils.isBlank(pref("location_latitude")));
            // no newer build: no update screen; the question stylesheet's address is kept
            assertTrue(d.current() instanceof MainActivity);
            // The lambda serves as a Condition. The address is polled because it may be stored
            // after the main screen is already on top.
            d.until("the stylesheet address", () -> (server.baseUrl() + "/page/question.css").equals(pref("base_css_url")));
            // no licence file: no licence, and the server does not count this teacher in
            assertFalse(App.ISQNT());
            // The click waits until a view with this text shows, so the test fails if that prompt
            // never opens.
            d.click("我知道了");
            tab(d, R.id.rl_homework_teacher, HomeWorkListFragment.class, "待批改");
            tab(d, R.id.rl_class_teacher, MyClassListFragment.class, "创建班级");
            tab(d, R.id.rl_message_teacher, MessageFragment.class, "系统通知");
            tab(d, R.id.rl_mine_teacher, com.obvara.kechengbiao.yimilan.mine.fragment.teacher.MineFragment.class, "邀请有奖");
            tab(d, R.id.rl_hand_homework_teacher, HandHomeworkFragment2.class, "智能出题");

            // The server keeps running, so the student signs in against the same backend. AppType
            // has to be set again, because the driver set it only when it was built.
            d.signOut();
            App.AppType = 3;
            d.signIn("13900000302");
            d.next(PerfectDataForStudentActivity.class);
            d.type(R.id.et_userName, "张三");
            d.click(R.id.ll_man);
            // pick reopens the section picker until its list holds the item.
            d.pick(R.id.ll_section, "初中");
            d.click(R.id.ll_school);
            d.next(ChooseSchoolActivity.class);
            // no location stored yet: the schools by location come all the same
            d.waitFor("海淀区实验中学");
            d.type(R.id.et_keyWord, "实验");
            d.click(R.id.iv_searchButton);
            d.click("海淀区实验中学");
            // Choosing a school goes back to the profile screen, where tv_next moves on to the
            // class search.
            d.next(PerfectDataForStudentActivity.class);
            d.click(R.id.tv_next);
            d.next(ClassActivity.class);
            d.waitFor("没有找到班级");
            u = UserUtils.getLoginInfo();
            assertEquals("张三", u.getName());
            assertEquals("初中", u.getSectionName());
            assertEquals("海淀区实验中学", u.getSchoolName());
            // The title bar's right button skips the class search.
            d.click(R.id.tv_title_bar_right);
            d.next(MainActivity.class);
            tab(d, R.id.rl_exercise, ExerciseFragment.class, "同步练习");
            tab(d, R.id.rl_message, MessageFragment.class, "系统通知");
            tab(d, R.id.rl_mine, com.obvara.kechengbiao.yimilan.mine.fragment.student.MineFragment.class, "我的老师");
            tab(d, R.id.rl_homework, ClassListFragment.class, "还没有加入班级");
        } finally {
            d.close();
        }
    }

    @Test
    public void aNewerBuildIsOffered() {
        BackendServer server = BackendServer.start();
        // A newer build, shown as v1.1, is announced, so after sign-in the version screen comes
        // before the main screen. btn_un_update declines it.
        server.setLatestVersion(2, "1.1");
        AppDriver d = new AppDriver(server, 1);
        try {
            d.signIn("13800000001");
            d.next(VersionInformationActivity.class);
            d.waitFor("最新版本 v1.1");
            d.click(R.id.btn_un_update);
            d.next(MainActivity.class);
        } finally {
            d.close();
        }
    }

    @Test
    public void theServerAloneSetsTheQntState() {
        AppDriver d = new AppDriver(BackendServer.start(), 1);
        try {
            // the QNT school's teacher: when the main screen opens next, the server counts him in
            d.teacherSignsUp("13900000303", "初中", "数学", "启明", "启明实验学校");
            // The screens close but the sign-in stays, so the launch reaches the main screen
            // without the login. next(MainActivity.class) also returns it when it is already on
            // top.
            d.closeScreens();
            d.launch();
            d.next(MainActivity.class);
            // The state is read only from App.ISQNT, which is polled until it turns true.
            d.until("the QNT state", App::ISQNT);
            d.click(R.id.rl_mine_teacher);
            d.waitFor("我的题库");
            // The invite entry that the first test saw on this tab is not shown for this teacher.
            assertFalse(d.shows("邀请有奖"));
        } finally {
            d.close();
        }
    }

    @Test
    public void anExpiredSessionSignsInAgainWithTheDeviceTokenAndReplaysTheCall() {
        BackendServer server = BackendServer.start();
        AppDriver d = new AppDriver(server, 1);
        try {
            d.signIn("13900000304");
            d.next(SelectSectionActivity.class);
            d.click("初中老师");
            d.next(SelectSubjectActivity.class);
            d.click("数学");
            d.next(SelectSchoolActivity.class);
            d.type(R.id.et_keyWord, "实验");
            d.click(R.id.iv_searchButton);
            // The pull waits for the list to reload, so the later tap lands on a loaded row.
            d.pull(R.id.lv_school);
            d.waitFor("海淀区实验中学");
            // This is the token from before the expiry. After the tap the school must be saved and
            // the stored token must differ, which shows a new sign-in with the device token and a
            // replay of the call.
            String token = pref(UserUtils.KEY_TOKEN);
            server.expireSessions();
            d.click("海淀区实验中学");
            d.next(MainActivity.class);
            assertEquals("海淀区实验中学", UserUtils.getLoginInfo().getSchoolName());
            assertNotEquals(token, pref(UserUtils.KEY_TOKEN));
        } finally {
            d.close();
        }
    }

    @Test
    public void aLostSessionGoesBackToTheLogin() {
        BackendServer server = BackendServer.start();
        AppDriver d = new AppDriver(server, 1);
        try {
            d.signIn("13800000001");
            d.next(MainActivity.class);
            server.expireSessions();
            // Sessions are expired and the device token is replaced, so the next request ends the
            // session. A conflict dialog and a toast show, its OK button opens the login, and the
            // stored login info is gone.
            UserUtils.setDtoken("no longer valid");
            d.click(R.id.rl_class_teacher);
            d.waitFor(App.getInstance().getString(R.string.connect_conflict));
            assertEquals("亲,你的身份已消失,请重新登录哦^_^", d.toast());
            d.click(App.getInstance().getString(R.string.ok));
            d.next(LoginActivity.class);
            assertNull(UserUtils.getLoginInfo());
        } finally {
            d.close();
        }
    }
}
