/*
 * Records when the school configuration check last ran and reports whether a full day has passed
 * since then.
 */
package com.obvara.kechengbiao.yimilan.common;

import com.obvara.kechengbiao.yimilan.App;

public class SchoolConfigUtils {
    private static final String KEY_LASTECHECKTIME="base_schoolconfig_check";

    private static long getKeyLastechecktime() {
        return SharedPreferencesUtils.getLongPreference(App.getInstance(), KEY_LASTECHECKTIME);
    }

    public static void setKeyLastechecktime(long keyLastechecktime) {
        SharedPreferencesUtils.setLongPreference(App.getInstance(), KEY_LASTECHECKTIME, keyLastechecktime);
    }
    /**
     * The check is due once at least 86,400,000 ms have passed. For example, last 1,000 and now
     * 86,401,000 give exactly that, so the result is true. A stored time in the future gives a
     * negative step and returns false.
     */
    public static boolean isCheckDue(){
        boolean checkDue=false;
        long lastDate=getKeyLastechecktime();
        long currentDate = System.currentTimeMillis();
        long step =currentDate-lastDate;
        if(step>=24*60*60*1000L){
            checkDue=true;
        }
        return checkDue;
    }
}
