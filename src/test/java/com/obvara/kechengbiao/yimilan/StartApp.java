/*
 * The test drives one AppDriver through the whole first run, and shot() records each screen as the
 * driver leaves it, so every step has to finish on the screen that should be photographed. Only
 * the profile screens and the tab list depend on the role; the two branches meet again at
 * MainActivity. The driver is created before the try block and is always closed in finally.
 */
package com.obvara.kechengbiao.yimilan;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obvara.kechengbiao.yimilan.desktop.MainActivity;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import backend.BackendServer;

/**
 * The start: runs the app under Robolectric from its launcher on the backend replacement, started
 * in-process, as a new user does: splash, guide, sign-in with the SMS code, profile, the main
 * screen and each of its tabs. Prints each screen's texts and saves it as target/start/NN-Screen.png.
 * Teacher app: mvn -q test -Dtest=StartApp; student app (App.AppType 3): add -Drole=student.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Shared by start() and shot(); it is assigned once at the top of the test.
     */
    private AppDriver d;
    /**
     * Shots taken so far; it only grows, so file names sort in the order the screens were reached.
     */
    private int n;

    @Test
    public void start() throws Exception {
        // Only the exact value "student" picks the student flow; a missing or other value runs the
        // teacher flow.
        boolean student = "student".equals(System.getProperty("role"));
        // The app type passed to the driver is 3 for the student flow and 1 for the teacher flow.
        d = new AppDriver(BackendServer.start(), student ? 3 : 1);
        try {
            d.splash();
            shot();
            Activity guide = d.next();
            ViewPager pager = (ViewPager) d.find(R.id.vp_display);
            // Guide pages 0, 1 and 2 are shown in turn, each given idle rounds before its shot so
            // the page has settled.
            for (int page = 0; page < 3; page++) {
                pager.setCurrentItem(page);
                d.idle(3);
                shot();
            }
            // Clicks iv_btn when it is visible, and otherwise iv_btn_t.
            d.click(d.find(R.id.iv_btn).getVisibility() == View.VISIBLE ? R.id.iv_btn : R.id.iv_btn_t);
            d.next(LoginActivity.class);
            String mobile = "13900000009";
            d.type(R.id.et_userName, mobile);
            // The idle lets the send-code request reach the server before the code is read back
            // from it by mobile number.
            d.click(R.id.tv_sendcode);
            d.idle(5);
            d.type(R.id.et_sendcode, d.server.smsCode(mobile));
            shot();
            d.click(R.id.tv_next);
            // The student fills in the profile, picks a section from a list, then picks a school
            // on its own search screen, which returns to the profile before continuing.
            if (student) {
                d.next(PerfectDataForStudentActivity.class);
                d.type(R.id.et_userName, "张三");
                d.click(R.id.ll_man);
                d.click(R.id.ll_section);
                shot();
                d.click("初中");
                d.click(R.id.ll_school);
                d.next(ChooseSchoolActivity.class);
                d.idle(10);
                shot();
                d.type(R.id.et_keyWord, "实验");
                d.click(R.id.iv_searchButton);
                d.waitFor("海淀区实验中学");
                shot();
                d.click("海淀区实验中学");
                d.next(PerfectDataForStudentActivity.class);
                shot();
                d.click(R.id.tv_next);
                d.next(ClassActivity.class);
                d.idle(10);
                shot();
                d.click(R.id.tv_title_bar_right);
            } else {
                // The teacher goes through section, subject and school screens in that order,
                // waiting for each option's text before tapping it.
                d.next(SelectSectionActivity.class);
                d.waitFor("初中老师");
                shot();
                d.click("初中老师");
                d.next(SelectSubjectActivity.class);
                d.waitFor("数学");
                shot();
                d.click("数学");
                d.next(SelectSchoolActivity.class);
                d.type(R.id.et_keyWord, "实验");
                d.click(R.id.iv_searchButton);
                d.waitFor("海淀区实验中学");
                shot();
                d.click("海淀区实验中学");
            }
            d.next(MainActivity.class);
            d.idle(10);
            shot();
            // Only the teacher's main screen is dismissed with 我知道了 before the tabs are visited.
            if (!student) {
                d.click("我知道了");
            }
            // The student has four tabs and the teacher five; each is clicked, idled and shot, so
            // the numbering continues after the profile shots.
            int[] tabs = student ? new int[]{R.id.rl_homework, R.id.rl_exercise, R.id.rl_message, R.id.rl_mine}
                    : new int[]{R.id.rl_hand_homework_teacher, R.id.rl_homework_teacher, R.id.rl_class_teacher, R.id.rl_message_teacher, R.id.rl_mine_teacher};
            for (int tab : tabs) {
                d.click(tab);
                d.idle(10);
                shot();
            }
        } finally {
            d.close();
        }
    }

    /** Prints the screen's texts and saves it as target/start/NN-Screen.png. */
    private void shot() throws Exception {
        // %02d pads the counter to two digits, so the fifth shot taken on MainActivity is saved as
        // 05-MainActivity.png.
        String name = String.format("%02d-%s", ++n, d.current().getClass().getSimpleName());
        System.out.println("== " + name + ": " + d.texts());
        d.png(new File("target/start/" + name + ".png"));
    }
}
