/*
 * Reads one meta-data value from the app's manifest application entry and returns it as a string.
 */
package com.obvara.kechengbiao.yimilan.common;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.obvara.kechengbiao.yimilan.App;

/**
 * 渠道名：读取清单中 application 的 meta-data，没有时返回 ""
 */
public class ChannelUtils {
    public static String getChannelName(String metaKey) {
        try {
            App app = App.getInstance();
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            // Values that are not strings, such as numbers or booleans, come back through
            // String.valueOf. A missing key, missing meta-data or failed lookup all yield "".
            if (info.metaData != null && info.metaData.get(metaKey) != null) {
                return String.valueOf(info.metaData.get(metaKey));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
