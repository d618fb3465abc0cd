/*
 * Drives the app's sign-in screens end to end under Robolectric against a locally started backend,
 * with a fresh driver and server in each test. Each test reaches the login screen through the
 * login helper, which launches the app and skips the guide. It then types into fields and clicks
 * views, asserting toasts, the current activity and the login info stored by UserUtils. Checks
 * made in the app itself are read right after a click, while replies from the server are awaited
 * with answer. Every test closes its driver in a finally block, so a failing assertion still tears
 * it down.
 */
package com.obvara.kechengbiao.yimilan.start.activity;

import com.obvara.kechengbiao.yimilan.AppDriver;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.desktop.MainActivity;
import com.obvara.kechengbiao.yimilan.start.activity.teacher.SelectSectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

/** Signing in: mobile + SMS code, third-party platforms, user name + password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** From the start, the guide skipped: the login screen. */
    private static LoginActivity login(AppDriver d) {
        d.launch();
        d.click("跳过");
        return d.next(LoginActivity.class);
    }

    /**
     * Polls through until rather than reading the toast once, because a server reply arrives
     * asynchronously; the label names what is being awaited.
     */
    private static void answer(AppDriver d, final String toast) {
        d.until("the answer " + toast, () -> toast.equals(d.toast()));
    }

    @Test
    public void mobileAndSmsCodeRegisterANewUserOnlyWithTheCodeSent() {
        final AppDriver d = new AppDriver(BackendServer.start(), 1);
        try {
            LoginActivity login = login(d);
            // An empty mobile and then an empty code are rejected before anything is sent, so the
            // toast is checked straight after each click.
            d.click(R.id.tv_next);
            assertEquals("请输入手机号", d.toast());
            final String mobile = "13900000201";
            d.type(R.id.et_userName, mobile);
            d.click(R.id.tv_next);
            assertEquals("验证码不能为空", d.toast());
            d.type(R.id.et_sendcode, "1234");
            d.click(R.id.tv_next);
            // A code typed before any was requested is refused, and no user is created.
            answer(d, "请先获取验证码");

            d.click(R.id.tv_sendcode);
            // The server records the code it sent for this mobile; null means it has not been sent
            // yet.
            d.until("the SMS code", () -> d.server.smsCode(mobile) != null);
            String code = d.server.smsCode(mobile);
            // Picks a code that always differs from the one sent: if the server sent 1234, 4321 is
            // typed, otherwise 1234.
            d.type(R.id.et_sendcode, code.equals("1234") ? "4321" : "1234");
            d.click(R.id.tv_next);
            answer(d, "验证码错误");
            // A wrong code keeps the same login activity instance and stores no login info.
            assertSame(login, d.current());
            assertNull(UserUtils.getLoginInfo());

            d.type(R.id.et_sendcode, code);
            d.click(R.id.tv_next);
            d.next(SelectSectionActivity.class);
            assertEquals(mobile, UserUtils.getLoginInfo().getMobile());
        } finally {
            d.close();
        }
    }

    @Test
    public void qqWeChatAndWeiboAnswerThatTheyAreNotThere() {
        AppDriver d = new AppDriver(BackendServer.start(), 1);
        try {
            LoginActivity login = login(d);
            for (int platform : new int[]{R.id.iv_qq, R.id.weixin, R.id.weibo}) {
                // Clears earlier toasts so the check below sees only this platform's reply, not
                // the previous platform's onError.
                ShadowToast.reset();
                d.click(platform);
                // The toast itself is the failure message, so a wrong reply shows what was said.
                assertTrue(d.toast(), d.toast().startsWith("onError"));
                assertFalse(d.shows("正在登录，请稍候…"));
                assertSame(login, d.current());
                assertNull(UserUtils.getLoginInfo());
            }
        } finally {
            d.close();
        }
    }

    @Test
    public void userNameAndPasswordOfASeededAccountAndContactUs() {
        final AppDriver d = new AppDriver(BackendServer.start(), 1);
        try {
            login(d);
            d.click("没有手机号?点击使用用户名密码登录");
            d.next(Login2Activity.class);
            d.click(R.id.btn_submit);
            assertEquals("请输入用户名", d.toast());
            d.type(R.id.et_username, "13800000001");
            d.click(R.id.btn_submit);
            assertEquals("请输入密码", d.toast());
            d.type(R.id.et_psw, "654321");
            d.click(R.id.btn_submit);
            // The wrong password is refused by the server, so the reply is awaited rather than
            // read at once.
            answer(d, "用户名或密码错误");

            d.click(R.id.tv_call_me);
            // The contact link starts an activity outside the app; the driver collects such
            // intents in external.
            d.until("a QQ chat", () -> !d.external.isEmpty());
            assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345", d.external.get(0).getDataString());

            d.type(R.id.et_psw, "123456");
            d.click(R.id.btn_submit);
            d.next(MainActivity.class);
            assertEquals("王芳", UserUtils.getLoginInfo().getName());
            d.waitFor("布置作业");
        } finally {
            d.close();
        }
    }

    @Test
    public void aProfileThatFailsToLoadAfterThePasswordLeavesTheLoginUsable() throws Exception {
        final AppDriver d = new AppDriver(BackendServer.start(), 1);
        try {
            login(d);
            d.click("没有手机号?点击使用用户名密码登录");
            Login2Activity login2 = d.next(Login2Activity.class);
            d.type(R.id.et_username, "13800000001");
            d.type(R.id.et_psw, "123456");
            // the password is accepted; the server is gone before the profile is asked for
            synchronized (d.held()) {
                // Clicks the view directly and drains the main looper while holding the lock on
                // held, rather than going through the driver.
                login2.findViewById(R.id.btn_submit).performClick();
                shadowMainLooper().idle();
            }
            // Waits at most 500 times 10 ms, about five seconds, while the main looper stays idle,
            // and leaves as soon as background work posts something to it.
            for (int i = 0; i < 500 && shadowMainLooper().isIdle(); i++) {
                Thread.sleep(10);
            }
            d.server.stop();
            answer(d, "未获取到数据，请稍后再试！");
            // Lets pending work run before the final checks, so a screen change or dialog that
            // comes late is still caught.
            d.idle(3);
            assertSame(login2, d.current());
            assertFalse(d.shows("正在登录，请稍候…"));
        } finally {
            d.close();
        }
    }
}
