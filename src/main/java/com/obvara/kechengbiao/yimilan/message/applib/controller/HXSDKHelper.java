package com.obvara.kechengbiao.yimilan.message.applib.controller;

import android.content.Context;

/**
 * Ties the chat SDK to the app. The one instance is made and started by ChatApp.onCreate; it
 * holds the notifier for new messages. The subclass says whether one of the app's screens is in
 * front.
 */
public abstract class HXSDKHelper {
    private static HXSDKHelper instance;

    protected Context appContext;
    private HXNotifier notifier;

    protected HXSDKHelper() {
        // The most recently built subclass becomes the instance. getInstance returns null until
        // one is built.
        instance = this;
    }

    public static HXSDKHelper getInstance() {
        return instance;
    }

    /**
     * Must run before the notifier is used; until then getNotifier returns null.
     */
    public void onInit(Context context) {
        appContext = context;
        notifier = new HXNotifier(context, this);
    }

    public HXNotifier getNotifier() {
        return notifier;
    }

    protected abstract boolean hasForegroundActivity();
}
