/*
 * Reads the app's version code and version name from the package manager, caching the code in a
 * static field. Stores the time of the last update check in shared preferences under the TAG key,
 * and isCheckDue compares that time with the clock to decide whether four hours have passed.
 */
package com.obvara.kechengbiao.yimilan.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.obvara.kechengbiao.yimilan.R;

public class VersionUtils {
    private static final String TAG = "check_version";
    // 版本号
    private static long versionCode = 0;
    private static String versionName = "";

    public static String getVersionCode(Context mContext) {
        String versionCodeStr;
        // A versionCode of 0 means not loaded yet. A failed lookup leaves it at 0, so the next
        // call tries again.
        if (versionCode != 0) {
            versionCodeStr = String.valueOf(versionCode);
        } else {
            // This string resource is returned only if the package lookup below throws.
            versionCodeStr = mContext.getResources().getString(R.string.hello_world);
            PackageManager pm = mContext.getPackageManager();
            PackageInfo packinfo;
            try {
                packinfo = pm.getPackageInfo(mContext.getPackageName(), 0);
                // Cached only after a successful lookup, so later calls skip the package manager.
                versionCode = packinfo.versionCode;
                versionCodeStr = String.valueOf(versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                Log.e("versionUtils", e.getMessage().toString());
            }
        }
        return versionCodeStr;
    }

    public static String getVersionName(Context mContext) {
        String versionNameStr;
        // No code in this class assigns the versionName field, so each call takes the lookup
        // branch.
        if (StringUtils.isNotBlank(versionName)) {
            versionNameStr = versionName;
        } else {
            // This string resource is what the method returns if the package lookup below throws.
            versionNameStr = mContext.getResources().getString(R.string.Version_number_is_wrong);
            PackageManager pm = mContext.getPackageManager();
            PackageInfo packinfo;
            try {
                packinfo = pm.getPackageInfo(mContext.getPackageName(), 0);
                versionNameStr = packinfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return versionNameStr;
    }

    /**
     * 更新检查时间
     *
     * @param mContext
     * @param time
     */
    public static void setCheckVersionDate(Context mContext, long time) {
        // The time is stored in milliseconds under the TAG key, the same key that
        // getCheckVersionDate reads.
        SharedPreferencesUtils.setLongPreference(mContext, TAG, time);
    }

    /**
     * 获取上次版本跟新检查的实际 默认为0
     *
     * @param mContext
     * @return
     */
    public static long getCheckVersionDate(Context mContext) {
        return SharedPreferencesUtils.getLongPreference(mContext, TAG);
    }

    /**
     * 判断上次更新的时间距离当前时间是否需要更新
     *
     * @param mContext
     * @return
     */
    public static boolean isCheckDue(Context mContext) {
        boolean checkDue = false;
        long lastDate = getCheckVersionDate(mContext);
        long currentDate = System.currentTimeMillis();
        // 当前时间距离上次时间大于4小时，进行检查更新
        if (currentDate - lastDate >= 14400000L) {
            checkDue = true;
        }
        return checkDue;
    }

}
