/*
 * Robolectric tests of the password settings and feedback, each running against its own
 * BackendServer through an AppDriver. The field d is shared with the helper methods, so each test
 * assigns it before calling them. A @Before hook marks external storage as mounted before every
 * test. The password test follows one account from sign-up through setting a password with an SMS
 * code, logging in with it, changing it with the old password, and finally checking that only the
 * new password still works.
 */
package com.obvara.kechengbiao.yimilan.mine;

import android.os.Environment;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.AppDriver;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.desktop.MainActivity;
import com.obvara.kechengbiao.yimilan.mine.activity.FeedBackActivity;
import com.obvara.kechengbiao.yimilan.mine.activity.FindPswActivity;
import com.obvara.kechengbiao.yimilan.mine.activity.SetPswActivity;
import com.obvara.kechengbiao.yimilan.mine.activity.SettingsActivity;
import com.obvara.kechengbiao.yimilan.start.activity.Login2Activity;
import com.obvara.kechengbiao.yimilan.start.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;
import java.util.Map;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The password, set with an SMS code or changed with the old one, and the feedback. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Assigned at the start of each test and closed in its finally block; the helpers use it.
     */
    private AppDriver d;

    @Before
    public void storageCard() {
        // Robolectric reports external storage as mounted for each test, so code that checks the
        // storage state finds it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Goes from the Mine tab to the settings and checks the password row's label, 设置密码 before any
     * password exists and 修改密码 afterwards. It then taps the row and leaves it to the caller to
     * expect the screen that opens.
     */
    private void passwordRow(String label) {
        d.click("我的");
        d.click(R.id.rl_settings);
        d.next(SettingsActivity.class);
        assertEquals(label, ((TextView) d.find(R.id.tv_psw)).getText().toString());
        d.click(R.id.rl_psw);
    }

    /** Signs out, then in with the user name and password (the login's "use a password" screen). */
    private void passwordLogin(String mobile, String password) {
        // Relaunching after sign-out starts at LoginActivity, where tv_register leads to the
        // password login screen. The caller checks the outcome of the submit.
        d.signOut();
        d.launch();
        d.next(LoginActivity.class);
        d.click(R.id.tv_register);
        d.next(Login2Activity.class);
        d.type(R.id.et_username, mobile);
        d.type(R.id.et_psw, password);
        d.click(R.id.btn_submit);
    }

    @Test
    public void aNewUserSetsAPasswordWithTheSmsCodeThenChangesItWithTheOldOne() {
        // final so the anonymous Condition below can read it.
        final String mobile = "13900000003";
        d = new AppDriver(BackendServer.start(), 1);
        try {
            d.teacherSignsUp(mobile, "初中", "数学", "实验", "海淀区实验中学");
            passwordRow("设置密码");
            d.next(SetPswActivity.class);
            d.type(R.id.et_mobile, mobile);
            d.click(R.id.tv_sendcode);
            // Polls until the backend has recorded an SMS code for this number, so the code is
            // known before it is typed.
            d.until("the SMS code", new AppDriver.Condition() {
                public boolean holds() {
                    return d.server.smsCode(mobile) != null;
                }
            });
            // A code other than the recorded one is refused with a toast, and the screen stays
            // open.
            d.type(R.id.et_sendcode, "0000");
            d.type(R.id.et_new_psw, "abc123");
            d.click(R.id.btn_submit);
            d.waitForToast("验证码错误");
            assertTrue(d.current() instanceof SetPswActivity);
            // The code recorded by the backend is accepted, setting the password to abc123.
            d.type(R.id.et_sendcode, d.server.smsCode(mobile));
            d.click(R.id.btn_submit);
            d.next(SettingsActivity.class);
            assertEquals("密码修改成功", d.toast());

            passwordLogin(mobile, "abc123");
            d.next(MainActivity.class);
            passwordRow("修改密码");
            d.next(FindPswActivity.class);
            assertEquals(mobile, ((TextView) d.find(R.id.tv_current_user)).getText().toString());
            // A wrong old password makes the change fail while the form stays on screen.
            d.type(R.id.et_old_psw, "abc999");
            d.type(R.id.et_new_psw, "xyz789");
            d.type(R.id.et_new_again_psw, "xyz789");
            d.click(R.id.btn_submit);
            d.waitForToast("密码修改失败");
            d.type(R.id.et_old_psw, "abc123");
            d.type(R.id.et_new_psw, "xyz789");
            d.type(R.id.et_new_again_psw, "xyz789");
            d.click(R.id.btn_submit);
            d.next(SettingsActivity.class);
            assertEquals("密码修改成功", d.toast());

            // After the change the old password is refused; the new one is then typed into the
            // same form.
            passwordLogin(mobile, "abc123");
            d.waitForToast("用户名或密码错误");
            d.type(R.id.et_psw, "xyz789");
            d.click(R.id.btn_submit);
            d.next(MainActivity.class);
        } finally {
            d.close();
        }
    }

    @Test
    public void feedbackIsStoredByTheServer() {
        // Uses the seeded student on the student side, app type 3.
        d = new AppDriver(BackendServer.start(), 3);
        try {
            d.signIn("13800000002");
            d.next(MainActivity.class);
            d.click("我的");
            d.click(R.id.rl_feedback);
            d.next(FeedBackActivity.class);
            // Submitting with empty content is refused with a toast and makes no request.
            d.click(R.id.et_commit);
            assertEquals("请输入文字内容哟~", d.toast());
            d.type(R.id.et_content, "错题本希望能按时间排序");
            d.click(R.id.et_commit);
            d.next(MainActivity.class);
            assertEquals("感谢您的反馈和支持！", d.toast());
            // The backend keeps each feedback as a map; exactly one entry proves the empty attempt
            // was not stored.
            List<Map<String, String>> stored = d.server.feedback();
            assertEquals(1, stored.size());
            assertEquals("错题本希望能按时间排序", stored.get(0).get("content"));
        } finally {
            d.close();
        }
    }
}
