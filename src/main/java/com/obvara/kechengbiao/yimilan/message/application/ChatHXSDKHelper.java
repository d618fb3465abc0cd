package com.obvara.kechengbiao.yimilan.message.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChatManager;
import com.obvara.kechengbiao.yimilan.message.Constant;
import com.obvara.kechengbiao.yimilan.message.applib.controller.HXSDKHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's chat helper. Screens push themselves when they come to the front and pop themselves
 * when they leave it, so the notifier knows whether the app is in front. When the chat
 * connection reports that this account signed in on another device (-1014) or was removed
 * (-1023), it opens MainActivity with the extra "conflict" or "account_removed", which signs out
 * and goes back to login.
 */
public class ChatHXSDKHelper extends HXSDKHelper {
    private static final String MAIN_ACTIVITY = "com.obvara.kechengbiao.yimilan.desktop.MainActivity";

    /**
     * Screens in front, newest first. Guarded by this object's lock.
     */
    private final List<Activity> activityList = new ArrayList<>();

    @Override
    public void onInit(Context context) {
        super.onInit(context);
        // Only the two error codes open MainActivity; any other disconnect is ignored here.
        EMChatManager.getInstance().addConnectionListener(new EMConnectionListener() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onDisconnected(int error) {
                if (error == -1014) {
                    showMain("conflict");
                } else if (error == -1023) {
                    showMain(Constant.ACCOUNT_REMOVED);
                }
            }
        });
    }

    private void showMain(String extra) {
        Intent intent = new Intent();
        intent.setClassName(appContext, MAIN_ACTIVITY);
        // NEW_TASK is required because appContext is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Only the extra's name carries meaning; its value is always true.
        intent.putExtra(extra, true);
        appContext.startActivity(intent);
    }

    public synchronized void pushActivity(Activity activity) {
        // A screen pushed twice is listed once, so a single pop removes it.
        if (!activityList.contains(activity)) {
            activityList.add(0, activity);
        }
    }

    public synchronized void popActivity(Activity activity) {
        activityList.remove(activity);
    }

    @Override
    protected synchronized boolean hasForegroundActivity() {
        // True while at least one pushed screen has not yet popped itself.
        return !activityList.isEmpty();
    }
}
