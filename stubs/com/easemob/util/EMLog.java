/*
 * Working replacement of the EaseMob chat SDK 2.x log helper (com.easemob.util.EMLog), written
 * from the app's callers: it writes to the Android log.
 */
package com.easemob.util;

import android.util.Log;

public class EMLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
