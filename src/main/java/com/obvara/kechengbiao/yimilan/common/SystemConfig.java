/*
 * Keeps app-level int flags in a private preference file named "system_config", apart from
 * SharedPreferencesUtils' file, so SharedPreferencesUtils.clear() leaves them in place. Public
 * methods read and write these flags through private synchronized helpers, always passing the
 * application instance as the context. Unset values read back as 0.
 */
package com.obvara.kechengbiao.yimilan.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obvara.kechengbiao.yimilan.App;

/**
 * Universal preference type
 */
public class SystemConfig {
    /**
     * SharedPreferences name
     */
    private static final String SHARED_PREFERENCE_NAME = "system_config";
    /**
     * 登陆按钮key
     */
    private static final String LOGIN_BUTTON_TAG = "login_btn_tag";

    public static void setLoginButtonTag(int tag) {
        // Stored under one fixed key, so every user on the device shares this value.
        setIntegerPreference(App.getInstance(), LOGIN_BUTTON_TAG, tag);
    }

    public static int getLoginButtonTag() {
        return getIntegerPreference(App.getInstance(), LOGIN_BUTTON_TAG);
    }


    /**
     * 浮层key
     */
    private static final String FLOATING_LAYER_HAND_HOMEWORK = "floating_layer_hand_homework";


    public static void setHandHomeworkTag(int tag) {
        // The tag is per user: the key is the prefix followed directly by App.getUserId_2(). When
        // there is no user id, nothing is written.
        if (!TextUtils.isEmpty(App.getUserId_2())) {
            setIntegerPreference(App.getInstance(), FLOATING_LAYER_HAND_HOMEWORK + App.getUserId_2(), tag);
        }
    }

    public static int getHandHomeworkTag() {
        // With no user id this returns 0, the same as an unset tag, so callers cannot tell the two
        // cases apart.
        return TextUtils.isEmpty(App.getUserId_2()) ? 0 : getIntegerPreference(App.getInstance(), FLOATING_LAYER_HAND_HOMEWORK + App.getUserId_2());
    }


    private static synchronized void setStringPreference(Context context, String name,
                                                         String value) {
        SharedPreferences settings = context.getSharedPreferences(SHARED_PREFERENCE_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(name, value);
        editor.commit();
    }

    private static synchronized String getStringPreference(Context context,
                                                           String name) {
        SharedPreferences settings = context.getSharedPreferences(SHARED_PREFERENCE_NAME, 0);
        return settings.getString(name, "");
    }

    /**
     * These helpers lock on SystemConfig.class, which is a different lock from the one
     * SharedPreferencesUtils uses.
     */
    private static synchronized void setIntegerPreference(Context context, String name,
                                                          Integer value) {
        SharedPreferences settings = context.getSharedPreferences(SHARED_PREFERENCE_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(name, value);
        editor.commit();
    }

    private static synchronized Integer getIntegerPreference(Context context, String name) {
        SharedPreferences settings = context.getSharedPreferences(SHARED_PREFERENCE_NAME, 0);
        return settings.getInt(name, 0);
    }
}
