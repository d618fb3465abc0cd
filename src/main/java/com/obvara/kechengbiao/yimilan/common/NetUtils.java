package com.obvara.kechengbiao.yimilan.common;

import android.content.Context;

/**
 * Same check as ConnectManager, under the name SettingsActivity uses.
 */
public class NetUtils {
    /**
     * This only delegates, so any change to the check belongs in ConnectManager.
     */
    public static boolean isNetworkConnected(Context context) {
        return ConnectManager.isNetworkConnected(context);
    }
}
