/*
 * Robolectric tests of the teacher and student Mine tabs, the bonus store and the invitation-code
 * flow, each against its own BackendServer through the shared AppDriver field d. The helper opens
 * checks that a tab row leads to the expected screen and returns to the main one. qrCode decodes
 * the bitmap shown in the invite dialog, and bind enters a code in the bind dialog. The invitation
 * test runs teacher, then student, then teacher again, so that the bonus and the invited-friend
 * list reflect the binding.
 */
package com.obvara.kechengbiao.yimilan.mine;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.AppDriver;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.desktop.MainActivity;
import com.obvara.kechengbiao.yimilan.exercise.activity.ConsolidateErrorActivity;
import com.obvara.kechengbiao.yimilan.mine.activity.BonusStoreActivity;
import com.obvara.kechengbiao.yimilan.mine.activity.FeedBackActivity;
import com.obvara.kechengbiao.yimilan.mine.activity.InviteFriendsActivity;
import com.obvara.kechengbiao.yimilan.mine.activity.MyInvitedFriendsActivity;
import com.obvara.kechengbiao.yimilan.mine.activity.PersonalInfoActivity;
import com.obvara.kechengbiao.yimilan.mine.activity.SettingsActivity;
import com.obvara.kechengbiao.yimilan.mine.activity.teacher.MyClassActivity;
import com.obvara.kechengbiao.yimilan.mine.activity.teacher.PersonalQuestionActivity;
import com.obvara.kechengbiao.yimilan.start.activity.student.TeacherListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Both Mine tabs, the bonus store, inviting friends and the invited friends list. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    /**
     * Assigned at the start of each test and used by the helpers.
     */
    private AppDriver d;

    @Before
    public void storageCard() {
        // External storage is reported as mounted before each test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Taps a row of the Mine tab, expects that screen, and goes back to the tab. */
    private Activity opens(int row, Class<? extends Activity> screen) {
        // Finishing the screen directly, rather than navigating back, returns to MainActivity.
        // That is checked before the next row is tapped, so rows can be opened one after another.
        d.click(row);
        Activity a = d.next(screen);
        a.finish();
        d.next(MainActivity.class);
        return a;
    }

    @Test
    public void teacherMineTabShowsTheProfileAndEveryRowOpensItsScreen() {
        d = new AppDriver(BackendServer.start(), 1);
        try {
            d.signIn("13800000001");
            d.next(MainActivity.class);
            d.click("我的");
            // The profile shows the seeded name and a bonus of 0.0 before any invitation.
            d.waitFor("王芳");
            d.waitFor("0.0");
            opens(R.id.rl_class, MyClassActivity.class);
            opens(R.id.rl_personl_info, PersonalInfoActivity.class);
            opens(R.id.rl_settings, SettingsActivity.class);
            opens(R.id.rl_feedback, FeedBackActivity.class);
            opens(R.id.rl_personl_questions, PersonalQuestionActivity.class);
            opens(R.id.rl_store, BonusStoreActivity.class);
            opens(R.id.rl_invitation, InviteFriendsActivity.class);
            d.click(R.id.rl_praise);
            // The praise row leaves the app. The first intent the driver recorded must target the
            // app's own package in the market.
            assertTrue(d.external.get(0).getData().toString().startsWith("market://details?id=" + App.getInstance().getPackageName()));
        } finally {
            d.close();
        }
    }

    @Test
    public void studentMineTabShowsTheProfileAndEveryRowOpensItsScreen() {
        d = new AppDriver(BackendServer.start(), 3);
        try {
            d.signIn("13800000002");
            d.next(MainActivity.class);
            d.click("我的");
            d.waitFor("李明");
            d.waitFor("0.0");
            // The note row is not shown on the student's tab.
            assertFalse(d.find(R.id.rl_note).isShown());
            opens(R.id.rl_personl_info, PersonalInfoActivity.class);
            opens(R.id.rl_settings, SettingsActivity.class);
            opens(R.id.rl_feedback, FeedBackActivity.class);
            opens(R.id.rl_my_teacher, TeacherListActivity.class);
            opens(R.id.rl_wrong_question, ConsolidateErrorActivity.class);
            opens(R.id.rl_store, BonusStoreActivity.class);
            opens(R.id.rl_invitation, InviteFriendsActivity.class);
        } finally {
            d.close();
        }
    }

    /**
     * A teacher copies and shares the invitation code; a student binds it (a wrong code and the
     * student's own code are refused); the teacher then sees the bonus and the invited friend.
     */
    @Test
    public void aFriendBindsTheInvitationCodeAndTheInviterGetsTheBonus() throws Exception {
        d = new AppDriver(BackendServer.start(), 1);
        try {
            d.signIn("13800000001");
            d.next(MainActivity.class);
            d.click("我的");
            d.click(R.id.rl_invitation);
            d.next(InviteFriendsActivity.class);
            // The code shows masked with "*" until it has loaded, so the wait requires text with
            // no mask.
            d.until("the invitation code", new AppDriver.Condition() {
                public boolean holds() {
                    return !d.text(R.id.tv_invitation_code).contains("*") && d.text(R.id.tv_invitation_code).length() > 0;
                }
            });
            String code = d.text(R.id.tv_invitation_code);
            d.click(R.id.btn_copy);
            ClipboardManager clip = (ClipboardManager) App.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
            // The copy button puts exactly the displayed code on the clipboard.
            assertEquals(code, clip.getPrimaryClip().getItemAt(0).getText().toString());
            d.click(R.id.btn_share);
            d.click("微信");
            // The share target's app is not installed in the test environment, so a toast says so
            // and the share sheet is cancelled.
            assertEquals("您没有安装微信", d.toast());
            d.click("取消");
            d.click(R.id.btn_invite);
            d.until("the QR code", new AppDriver.Condition() {
                public boolean holds() {
                    return ((ImageView) d.find(R.id.iv_qr_code)).getDrawable() != null;
                }
            });
            // The QR code in the invite dialog must encode the backend's download page.
            assertEquals(d.server.baseUrl() + "/page/download.html", qrCode());
            d.signOut();

            App.AppType = 3;
            d.signIn("13800000002");
            d.next(MainActivity.class);
            d.click("我的");
            d.click(R.id.rl_invitation);
            d.next(InviteFriendsActivity.class);
            d.waitFor("输入邀请码");
            // An unknown code is refused.
            bind("ZZZZZZ");
            d.waitForToast("绑定失败");
            d.until("the student's own code", new AppDriver.Condition() {
                public boolean holds() {
                    return !d.text(R.id.tv_invitation_code).contains("*");
                }
            });
            // Clears the recorded toasts so the earlier 绑定失败 cannot satisfy the next wait.
            ShadowToast.reset();
            bind(d.text(R.id.tv_invitation_code));
            d.waitForToast("绑定失败");
            // A refused code leaves the bind entry enabled; a successful bind disables it.
            assertTrue(d.find(R.id.input_invitation_code).isEnabled());
            bind(code);
            d.waitFor("已输入邀请码");
            assertFalse(d.find(R.id.input_invitation_code).isEnabled());
            d.signOut();

            App.AppType = 1;
            d.signIn("13800000001");
            d.next(MainActivity.class);
            d.click("我的");
            // Binding credits the inviter: the bonus goes from 0.0 to 10.0, on the tab and in the
            // store.
            d.waitFor("10.0");
            d.click(R.id.rl_store);
            d.next(BonusStoreActivity.class);
            d.waitFor("10.0");
            d.current().finish();
            d.next(MainActivity.class);
            d.click(R.id.rl_invitation);
            d.next(InviteFriendsActivity.class);
            d.click("受邀好友");
            d.next(MyInvitedFriendsActivity.class);
            d.waitFor("李明");
            // a pull up asks for the next page: the friend is listed once
            d.pull(R.id.lv_student_list);
            // After the pull, the friend must appear only once, so a further page must not repeat
            // entries.
            assertEquals(1, java.util.Collections.frequency(d.texts(), "李明"));
        } finally {
            d.close();
        }
    }

    /** What the QR code shown in the dialog says. */
    private String qrCode() throws Exception {
        // Reads the dialog's bitmap as one ARGB int per pixel, row by row, with a stride equal to
        // the width; a 200×200 image gives 40000 ints.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) d.find(R.id.iv_qr_code)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        LuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // HybridBinarizer turns luminance into black and white for QRCodeReader. decode throws if
        // no QR code is found, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /**
     * Opens the bind dialog, types the code and confirms; the caller waits for the outcome.
     */
    private void bind(String code) {
        d.click(R.id.input_invitation_code);
        d.type(R.id.et_input_invitation_code, code);
        d.click("确定");
    }
}
