/*
 * Launches the app from cold several times against one BackendServer and checks which screen each
 * start reaches. The first run reaches the guide pager, a later run with no one signed in reaches
 * LoginActivity, and after a sign-up it reaches MainActivity behind the school's splash image. The
 * second test checks that ProductUtils' stored base URL is fetched at most once a day. It also
 * checks that a fetch which is due but gets no answer ends the splash with an error dialog.
 */
package com.obvara.kechengbiao.yimilan.start.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.AppDriver;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.common.DateUtils;
import com.obvara.kechengbiao.yimilan.common.ProductUtils;
import com.obvara.kechengbiao.yimilan.common.SharedPreferencesUtils;
import com.obvara.kechengbiao.yimilan.desktop.MainActivity;
import com.obvara.kechengbiao.yimilan.start.utils.SplashUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Date;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The launcher: bootstrap, the first-run guide, where the splash goes, the school's splash image. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void guideOnTheFirstRunThenLoginWhenSignedOutAndMainWithTheSchoolSplashWhenSignedIn() throws Exception {
        AppDriver d = new AppDriver(BackendServer.start(), 1);
        try {
            assertTrue(d.launch() instanceof DisplayActivity);
            ViewPager pager = (ViewPager) d.find(R.id.vp_display);
            View start = d.find(R.id.iv_btn_t);
            // The start button stays hidden on the first two pages; only the third page's button
            // leads on to LoginActivity.
            for (int page = 0; page < 2; page++) {
                pager.setCurrentItem(page);
                d.idle(2);
                assertEquals(View.GONE, start.getVisibility());
            }
            pager.setCurrentItem(2);
            d.idle(2);
            d.click(R.id.iv_btn_t);
            d.next(LoginActivity.class);

            d.closeScreens();
            assertTrue(d.launch() instanceof LoginActivity);
            d.closeScreens();
            d.teacherSignsUp("13900000101", "初中", "数学", "实验", "海淀区实验中学");
            // the school's config and splash image, fetched by LoadDateService
            d.until("the school's splash image", () -> SplashUtil.getShowPhoto("300102") != null);

            d.closeScreens();
            // With a user signed in, the splash shows the stored image before moving on to
            // MainActivity.
            final ImageView image = (ImageView) d.splash().findViewById(R.id.other_image);
            d.until("the splash image shown", () -> image.getDrawable() != null);
            assertTrue(d.next() instanceof MainActivity);
        } finally {
            d.close();
        }
    }

    @Test
    public void theBaseUrlIsAskedOnceADayAndAServerThatDoesNotAnswerStopsTheStart() throws Exception {
        BackendServer server = BackendServer.start();
        AppDriver d = new AppDriver(server, 1);
        try {
            d.launch();
            assertEquals(server.baseUrl(), ProductUtils.getProductURL());
            assertFalse(ProductUtils.needUpdateURL());

            // Binding port 0 gets a free local port, and closing the socket at once leaves a URL
            // where nothing listens.
            ServerSocket socket = new ServerSocket(0);
            App.productURL = "http://127.0.0.1:" + socket.getLocalPort() + "/kdbUrl/";
            socket.close();
            // the same day the stored base URL serves without asking
            d.closeScreens();
            // The start still reaches LoginActivity although that URL is dead, which shows that
            // the stored base URL served without a new request.
            assertTrue(d.launch() instanceof LoginActivity);

            // a day later it is asked again, and nothing answers
            d.closeScreens();
            // 24 * 3600 * 1000L is 86,400,000 ms, one day, and the L keeps the product in long
            // arithmetic. Storing yesterday's date under the timestamp key makes needUpdateURL
            // true again.
            Date yesterday = new Date(DateUtils.getCurrentDate().getTime() - 24 * 3600 * 1000L);
            SharedPreferencesUtils.setStringPreference(App.getInstance(), ProductUtils.getTimeStamp(), DateUtils.Date2String(yesterday, "yyyy-MM-dd"));
            assertTrue(ProductUtils.needUpdateURL());
            SplashActivity splash = d.splash();
            d.waitFor("服务器连接失败，请检查网络！");
            d.click("知道了");
            // Dismissing the dialog finishes the splash instead of going on.
            assertTrue(splash.isFinishing());
        } finally {
            d.close();
        }
    }
}
