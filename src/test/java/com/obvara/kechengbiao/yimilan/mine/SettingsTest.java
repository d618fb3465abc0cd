/*
 * Robolectric tests that drive the app through an AppDriver against a freshly started
 * BackendServer, signing in by mobile number and walking the screens reached from the 我的 tab: the
 * about page, the update check with its download and install request, logging out, and wiping the
 * cache. Each test builds its own driver into the field d and closes it in a finally block, so the
 * helper settings() works only after that assignment. The @Before hook runs before every test and
 * reports external storage as mounted.
 */
package com.obvara.kechengbiao.yimilan.mine;

import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.AppDriver;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.common.SDCardUtils;
import com.obvara.kechengbiao.yimilan.common.TimeStampUtil;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.databases.StudentClassDao;
import com.obvara.kechengbiao.yimilan.desktop.MainActivity;
import com.obvara.kechengbiao.yimilan.mine.activity.AboutUsActivity;
import com.obvara.kechengbiao.yimilan.mine.activity.PersonalInfoActivity;
import com.obvara.kechengbiao.yimilan.mine.activity.ProductInfoActivity;
import com.obvara.kechengbiao.yimilan.mine.activity.SettingsActivity;
import com.obvara.kechengbiao.yimilan.mine.activity.VersionInformationActivity;
import com.obvara.kechengbiao.yimilan.start.activity.ChooseSchoolActivity;
import com.obvara.kechengbiao.yimilan.start.activity.ClassActivity;
import com.obvara.kechengbiao.yimilan.start.activity.LoginActivity;
import com.obvara.kechengbiao.yimilan.start.activity.teacher.ClassInformationForTeacherActivity;
import com.obvara.kechengbiao.yimilan.start.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: about, update check and download, wiping the cache, logging out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Assigned at the start of each test and closed in its finally block; settings() reads it, so
     * it must be set before that call.
     */
    private AppDriver d;

    @Before
    public void storageCard() {
        // Reported as mounted before each test, so code that checks the storage state sees a card,
        // including the download path built from SDCardUtils.getCachePath().
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Expects the main screen to be showing; opens the settings entry of the 我的 tab and returns
     * the activity once the driver has reached it.
     */
    private SettingsActivity settings() {
        d.click("我的");
        d.click(R.id.rl_settings);
        return d.next(SettingsActivity.class);
    }

    /** A school without its own page shows the product page with the hotline; a school with one shows its page. */
    @Test
    public void aboutShowsTheHotlineOrTheSchoolsOwnPage() {
        d = new AppDriver(BackendServer.start(), 1);
        try {
            d.signIn("13800000001");
            d.next(MainActivity.class);
            settings();
            d.click(R.id.rl_about_us);
            d.next(ProductInfoActivity.class);
            d.waitFor("400-010-2046");
            // Finishing the product page and then the settings activity walks back to MainActivity
            // without taps; each next() waits for the screen that surfaces.
            d.current().finish();
            d.next(SettingsActivity.class).finish();
            d.next(MainActivity.class);

            d.click(R.id.rl_personl_info);
            d.next(PersonalInfoActivity.class);
            d.waitFor("北京市第一中学");
            d.click(R.id.ll_school);
            d.next(ChooseSchoolActivity.class);
            d.type(R.id.et_keyWord, "启明");
            d.click(R.id.iv_searchButton);
            d.click("启明实验学校");
            d.next(PersonalInfoActivity.class);
            d.click(R.id.tv_title_bar_right);
            d.next(MainActivity.class);
            // The school change is saved asynchronously, so this polls until the stored config for
            // school 308899 has a non-empty about text before the about entry is opened again.
            d.until("the school's config", new AppDriver.Condition() {
                public boolean holds() {
                    return PreferenceUtil.getSplashInfo("308899").getAboutMe().length() > 0;
                }
            });
            // Back on MainActivity the 我的 tab is still showing, so the settings row is tapped
            // directly instead of through settings().
            d.click(R.id.rl_settings);
            d.next(SettingsActivity.class);
            d.click(R.id.rl_about_us);
            AboutUsActivity about = d.next(AboutUsActivity.class);
            // The expected address is the test server's base URL plus the page named after the
            // school id, e.g. baseUrl + "/page/about_308899.html".
            assertEquals(d.server.baseUrl() + "/page/about_308899.html",
                    shadowOf((WebView) about.findViewById(R.id.wv_content)).getLastLoadedUrl());
            // an address without its scheme loads over https
            AboutUsActivity bare = Robolectric.buildActivity(AboutUsActivity.class,
                    new Intent().putExtra("url", "school.example/about")).setup().get();
            assertEquals("https://school.example/about",
                    shadowOf((WebView) bare.findViewById(R.id.wv_content)).getLastLoadedUrl());
        } finally {
            d.close();
        }
    }

    @Test
    public void updateCheckDownloadsTheNewVersionAndLogoutGoesBackToTheLogin() throws Exception {
        d = new AppDriver(BackendServer.start(), 1);
        try {
            d.signIn("13800000001");
            d.next(MainActivity.class);
            settings();
            d.click(R.id.rl_update);
            // With the server's default version, the same tap that later opens the version screen
            // only reports that the app is up to date.
            d.waitFor("已是最新版本");

            // Raising the server's latest version to 2 ("1.1") makes the next check open
            // VersionInformationActivity instead.
            d.server.setLatestVersion(2, "1.1");
            d.click(R.id.rl_update);
            d.next(VersionInformationActivity.class);
            assertEquals("最新版本 v1.1", d.text(R.id.tv_version));
            assertTrue(d.text(R.id.tv_version_information).contains("修复已知问题"));
            d.click("立即更新");
            d.waitFor("已下载100%");
            // Fetches the package straight from the server so its bytes can be compared with the
            // copy the app saves.
            final byte[] served = read(new URL(d.server.baseUrl() + "/download/yimilan.apk").openStream());
            final File apk = new File(SDCardUtils.getCachePath() + "/down_load/yimilan.apk");
            // The app writes the file in the background; polling until the whole byte arrays match
            // also catches a partly written file.
            d.until("the package saved", new AppDriver.Condition() {
                public boolean holds() throws Exception {
                    return Arrays.equals(served, Files.readAllBytes(apk.toPath()));
                }
            });
            d.idle(10);
            d.click("安装");
            // The last recorded outgoing intent is taken as the install request; its type must be
            // the APK MIME type and its data path the saved file.
            Intent install = d.external.get(d.external.size() - 1);
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(apk.getAbsolutePath(), install.getData().getPath());
            d.click("以后再说");
            d.next(SettingsActivity.class);

            d.click(R.id.tv_logout);
            d.click("确定退出");
            d.next(LoginActivity.class);
            // Logging out clears the stored login but leaves the mobile number filled in on the
            // login screen.
            assertNull(UserUtils.getLoginInfo());
            assertEquals("13800000001", d.text(R.id.et_userName));
        } finally {
            d.close();
        }
    }

    /** For a student, wiping the cache drops the classes kept on the phone; they are fetched again. */
    @Test
    public void wipingTheCacheDropsTheStudentsLocalClasses() {
        d = new AppDriver(BackendServer.start(), 1);
        try {
            // The teacher account creates 七年级3班 first, so the student signed in next has a class
            // to join.
            d.signIn("13800000001");
            d.next(MainActivity.class);
            d.click("班级");
            d.click("创建班级");
            d.pick(R.id.ll_grade, "七年级");
            d.pick(R.id.ll_class, "3班");
            d.click("完成");
            d.next(ClassInformationForTeacherActivity.class);
            d.signOut();

            // Switching AppType to 3 before signing in makes the driver run the student app.
            App.AppType = 3;
            d.signIn("13800000002");
            d.next(MainActivity.class);
            d.click(R.id.tv_title_bar_right);
            d.next(ClassActivity.class);
            d.click("七年级3班");
            d.click(R.id.tv_join);
            d.next(MainActivity.class);
            // The joined class reaches the local database asynchronously; this waits for exactly
            // one stored row before the cache is wiped.
            d.until("the class kept on the phone", new AppDriver.Condition() {
                public boolean holds() {
                    return new StudentClassDao().getStudentClassAll().size() == 1;
                }
            });
            settings();
            d.click(R.id.rl_wipe_cache);
            d.click("确定");
            d.waitForToast("清除缓存成功");
            // After the wipe the local class table is empty and the class-list timestamp is the
            // empty string.
            assertEquals(0, new StudentClassDao().getStudentClassAll().size());
            assertEquals("", TimeStampUtil.getStudentClassListTimeStamp());
        } finally {
            d.close();
        }
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns no more bytes, then closes it; a
     * 10000-byte package is read as 4096 + 4096 + 1808.
     */
    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
