/*
 * Typed get and set wrappers over one private SharedPreferences file named "ke_dai_biao", plus a
 * full wipe. Each call looks the file up again by name, and each write goes through an editor and
 * commit(). commit() writes synchronously, and its boolean result is ignored. Every method is
 * static synchronized, so all of them serialize on the class lock. Reading a missing key returns
 * "", 0, 0L or false.
 */
package com.obvara.kechengbiao.yimilan.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvara.kechengbiao.yimilan.App;

public class SharedPreferencesUtils {
    /**
     * 表名
     */
    private static final String SHARED_PREFERENCE_NAME = "ke_dai_biao";

    public static synchronized void setStringPreference(Context context, String name,
                                                        String value) {
        // Mode 0 is Context.MODE_PRIVATE. The context only gives access to the app's files, so any
        // context of the app reaches the same data.
        SharedPreferences settings = context.getSharedPreferences(SHARED_PREFERENCE_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(name, value);
        // commit() blocks the calling thread until the change is written.
        editor.commit();
    }

    public static synchronized String getStringPreference(Context context,
                                                          String name) {
        SharedPreferences settings = context.getSharedPreferences(SHARED_PREFERENCE_NAME, 0);
        return settings.getString(name, "");
    }

    public static synchronized void setIntegerPreference(Context context, String name,
                                                         Integer value) {
        SharedPreferences settings = context.getSharedPreferences(SHARED_PREFERENCE_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        // The Integer is unboxed here, so a null value throws NullPointerException.
        editor.putInt(name, value);
        editor.commit();
    }

    public static synchronized Integer getIntegerPreference(Context context, String name) {
        SharedPreferences settings = context.getSharedPreferences(SHARED_PREFERENCE_NAME, 0);
        // Reading a key that was stored with a different type throws ClassCastException rather
        // than returning the default.
        return settings.getInt(name, 0);
    }

    public static synchronized long getLongPreference(Context context, String name) {
        SharedPreferences settings = context.getSharedPreferences(SHARED_PREFERENCE_NAME, 0);
        return settings.getLong(name, 0);
    }

    public static synchronized void setLongPreference(Context context, String name, long value) {
        SharedPreferences settings = context.getSharedPreferences(SHARED_PREFERENCE_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(name, value);
        editor.commit();
    }

    public static synchronized boolean getBooleanPreference(Context context,
                                                            String name) {
        SharedPreferences settings = context.getSharedPreferences(SHARED_PREFERENCE_NAME, 0);
        return settings.getBoolean(name, false);
    }

    public static synchronized void setBooleanPreference(Context context,
                                                         String name, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(SHARED_PREFERENCE_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(name, value);
        editor.commit();
    }

    /**
     * 清除所有缓存
     */
    public static synchronized void clear() {
        // Always uses the application instance. It removes every key in this file, including the
        // timestamps and tip flags that TimeStampUtil keeps here.
        SharedPreferences settings = App.getInstance().getSharedPreferences(SHARED_PREFERENCE_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.commit();
    }
}
