/*
 * Shows a full-screen splash and, in a background task, prepares chat state and the server
 * address, then opens one of three screens after at least three seconds, or shows an error dialog.
 * onCreate records startTime, sets up the logos through showDefault and starts the task. The task
 * never touches views; it posts message codes to mHandler, whose handleMessage starts the target
 * activity and finishes the splash, or builds an error dialog. startTime is written in onCreate
 * and read by sendMessage, and isActive, set by onStart and onStop, decides whether an error
 * dialog is shown.
 */
package com.obvara.kechengbiao.yimilan.start.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import bolts.Task;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.common.ImageLoaderFactory;
import com.obvara.kechengbiao.yimilan.common.ProductUtils;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.common.TimeStampUtil;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.desktop.MainActivity;
import com.obvara.kechengbiao.yimilan.message.application.ChatApp;
import com.obvara.kechengbiao.yimilan.message.task.ChatTask;
import com.obvara.kechengbiao.yimilan.service.LoadDateService;
import com.obvara.kechengbiao.yimilan.start.utils.SplashUtil;
import com.obvara.kechengbiao.yimilan.widgets.AFinalDialog;

import java.util.concurrent.Callable;

/**
 * 应用程序启动类：显示欢迎界面并跳转到主界面
 */
public class SplashActivity extends Activity {
    /**
     * Message codes posted to mHandler: the first three pick the next screen in handleMessage, and
     * the last two show an error dialog that closes the splash when dismissed.
     */
    private final int IS_FIRST = 100;
    private final int IS_NOT_FIRST = 200;
    private final int IS_NOT_FIRST_AND_LOGINED = 300;
    private final int IS_NOT_CONNECT_SERVER = 400;
    private final int IS_QNT_LICENSE_ERROR = 500;// 全脑通版本尚未授权

    /**
     * True between onStart and onStop; the error dialogs are shown only while it is true, so they
     * are not opened on a stopped activity.
     */
    private boolean isActive = false;

    /**
     * Created while the activity is constructed on the main thread, so messages sent from the
     * background task are handled on the main thread, where activities can be started and dialogs
     * shown.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent = new Intent();
            switch (msg.what) {
                // Each navigation case finishes the splash after starting the next screen, so Back
                // does not return to it.
                case IS_FIRST:
                    intent.setClass(SplashActivity.this, DisplayActivity.class);
                    SplashActivity.this.startActivity(intent);
                    SplashActivity.this.finish();
                    break;
                case IS_NOT_FIRST:
                    intent.setClass(SplashActivity.this, LoginActivity.class);
                    SplashActivity.this.startActivity(intent);
                    SplashActivity.this.finish();
                    break;
                case IS_NOT_FIRST_AND_LOGINED:
                    intent.setClass(SplashActivity.this, MainActivity.class);
                    SplashActivity.this.startActivity(intent);
                    SplashActivity.this.finish();
                    break;
                case IS_NOT_CONNECT_SERVER:
                    showServerConnectError();
                    break;
                case IS_QNT_LICENSE_ERROR:
                    showQNTLicenseError();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Set in onCreate and read by sendMessage to measure how long the splash has already been on
     * screen.
     */
    long startTime;

    public void showServerConnectError() {
        // Touching outside does not close it; the only way out is the negative button, which
        // dismisses the dialog and closes the activity.
        final AFinalDialog dialog = new AFinalDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.SetOnNegativeButtonClickListener(new AFinalDialog.OnNegativeButtonListener() {

            @Override
            public void OnClickCancel() {
                dialog.dismiss();
                finish();
            }
        });
        dialog.SetTitle("提示");
        dialog.SetCancel("知道了");
        dialog.SetContent("服务器连接失败，请检查网络！");
        if (isActive) {
            dialog.Show(dialog);
        }
    }

    public void showQNTLicenseError() {
        final AFinalDialog dialog = new AFinalDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.SetOnNegativeButtonClickListener(new AFinalDialog.OnNegativeButtonListener() {

            @Override
            public void OnClickCancel() {
                dialog.dismiss();
                finish();
            }
        });
        dialog.SetTitle("提示");
        dialog.SetCancel("知道了");
        dialog.SetContent("您安装的版本尚未授权，请联系全脑通进行软件授权！");
        if (isActive) {
            dialog.Show(dialog);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Taken before any loading, so the three-second minimum display counts from here.
        startTime = System.currentTimeMillis();
        String schoolId;
        // Chooses the school id by the same rules as the background task below: a fixed value in
        // the ISQNT build, otherwise the logged-in user's school, or empty when nobody is logged
        // in.
        if (App.ISQNT()) {
            schoolId = "308899";
        } else {
            if (UserUtils.getLoginInfo() == null) {
                schoolId = "";
            } else {
                schoolId = UserUtils.getLoginInfo().getSchoolId();
            }
        }
        // Only non-ISQNT builds with a known school try the locally stored school image; the
        // default logos are set up on every path.
        if (!App.ISQNT() && !TextUtils.isEmpty(schoolId)) {
            boolean b = showUrlPhoto(schoolId);
            if (!b) {
                showDefault();
            } else {
                showDefault();
            }
        } else {
            showDefault();
        }
        // Runs off the main thread and reports back only through mHandler messages.
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // With saved login info, chat groups and conversations are preloaded if the chat
                // session is still logged in; otherwise the chat session is logged out.
                if (UserUtils.getLoginInfo() != null) {
                    if (ChatApp.getInstance().isLoggedIn()) {
                        EMGroupManager.getInstance().loadAllGroups();
                        EMChatManager.getInstance()
                                .loadAllConversations();
                    } else {
                        ChatTask.logout();
                    }
                }
                // The product URL may be reset here; if the address is still blank afterwards, the
                // server error is posted at once, with no minimum display time.
                if (ProductUtils.needUpdateURL()) {
                    ProductUtils.resetProductURL();
                }
                if (StringUtils.isBlank(ProductUtils.Product_URL)) {
                    mHandler.sendEmptyMessageDelayed(IS_NOT_CONNECT_SERVER, 0);
                } else {
                    String schoolId;
                    if (App.ISQNT()) {
                        schoolId = "308899";
                    } else {
                        if (UserUtils.getLoginInfo() == null) {
                            schoolId = "";
                        } else {
                            schoolId = UserUtils.getLoginInfo().getSchoolId();
                        }
                    }
                    // The data-loading service starts only when a school id is known; routing
                    // happens either way.
                    if (!TextUtils.isEmpty(schoolId)) {
                        Intent service = new Intent(App.getInstance(),
                                LoadDateService.class);
                        service.putExtra("schoolId", schoolId);
                        App.getInstance().startService(service);
                    }
                    sendMessage();
                }
                return null;
            }
        });
    }

    private boolean showUrlPhoto(String schoolId) {
        // Returns false when SplashUtil has no stored photo for the school; otherwise the path is
        // loaded as a local file into other_image.
        String showPhoto = SplashUtil.getShowPhoto(schoolId);
        if (showPhoto == null) {
            return false;
        }
        ImageLoaderFactory.getInstance().createImageLoader().displayImage("file://" + showPhoto, (ImageView) findViewById(R.id.other_image));
        return true;
    }

    private void showDefault() {
        View test = findViewById(R.id.test);
        // The test marker and a toast appear only in the test environment.
        if (App.isTest()) {
            test.setVisibility(View.VISIBLE);
            ToastUtil.show(App.getInstance(), "测试环境！");
        } else {
            test.setVisibility(View.GONE);
        }
        View kedaibiao_icon = findViewById(R.id.kedaibiao_icon);
        View quannaotong_icon = findViewById(R.id.quannaotong_icon);
        // Exactly one of the two logos is visible, chosen by App.ISQNT().
        if (App.ISQNT()) {
            quannaotong_icon.setVisibility(View.VISIBLE);
            kedaibiao_icon.setVisibility(View.GONE);
        } else {
            kedaibiao_icon.setVisibility(View.VISIBLE);
            quannaotong_icon.setVisibility(View.GONE);
        }
    }

    private void doSomething() {
    }

    private void sendMessage() {
        long endTime = System.currentTimeMillis();
        // Waits out the rest of the three seconds from startTime: after 1200 ms have passed the
        // delay is 1800 ms, and after 3500 ms it is 0.
        long delay = (endTime - startTime) > 3000 ? 0 : (3000 - (endTime - startTime));
        // Users who have not seen the intro go to DisplayActivity; the rest go to the login screen
        // without saved login info, or to the main screen with it.
        if (!TimeStampUtil.isSawDisplay()) {
            mHandler.sendEmptyMessageDelayed(IS_FIRST, delay);
        } else {
            if (UserUtils.getLoginInfo() == null) {
                mHandler.sendEmptyMessageDelayed(IS_NOT_FIRST, delay);
            } else {
                mHandler.sendEmptyMessageDelayed(IS_NOT_FIRST_AND_LOGINED,
                        delay);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActive = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActive = false;
    }
}
