/*
 * Keeps the question stylesheet's address, its last update time and the time of the last check in
 * the app's shared preferences through SharedPreferencesUtils, with the App instance as context
 * and one key per value. A caller stores the check time with setKeyLastechecktime, and isCheckDue
 * later compares the stored time with the current clock.
 */
package com.obvara.kechengbiao.yimilan.common;

import com.obvara.kechengbiao.yimilan.App;

/**
 * 题目样式表地址及其更新时间
 */
public class CssUtils {
    private static final String KEY_CSSURL = "base_css_url";
    private static final String KEY_LASTUPDATETIME = "base_css_lastupdatetime";
    private static final String KEY_LASTECHECKTIME = "base_css_check";

    public static void setKeyCssurl(String cssUrl) {
        SharedPreferencesUtils.setStringPreference(App.getInstance(), KEY_CSSURL, cssUrl);
    }

    public static String getKeyLastupdatetime() {
        return SharedPreferencesUtils.getStringPreference(App.getInstance(), KEY_LASTUPDATETIME);
    }

    public static void setKeyLastupdatetime(String lastUpdateTime) {
        SharedPreferencesUtils.setStringPreference(App.getInstance(), KEY_LASTUPDATETIME, lastUpdateTime);
    }

    private static long getKeyLastechecktime() {
        return SharedPreferencesUtils.getLongPreference(App.getInstance(), KEY_LASTECHECKTIME);
    }

    public static void setKeyLastechecktime(long keyLastechecktime) {
        SharedPreferencesUtils.setLongPreference(App.getInstance(), KEY_LASTECHECKTIME, keyLastechecktime);
    }

    /**
     * 距上次检查已满 24 小时
     */
    public static boolean isCheckDue() {
        // 24 * 60 * 60 * 1000L is 86,400,000 ms, one day, and the trailing L makes the product a
        // long; a check stored exactly one day ago already counts as due.
        return System.currentTimeMillis() - getKeyLastechecktime() >= 24 * 60 * 60 * 1000L;
    }
}
