/*
 * Shows short or long Android toasts from text or from a string resource id.
 */
package com.obvara.kechengbiao.yimilan.common;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 吐司控制类
 */
public class ToastUtil {
    public static void show(Context context, String info) {
        // Null or empty text shows nothing here; showLong has no such check.
        if (!TextUtils.isEmpty(info)) {
            Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
        }
    }

    public static void show(Context context, int info) {
        // Toast.makeText treats the int as a string resource id, not as a number to print.
        Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, String info) {
        Toast.makeText(context, info, Toast.LENGTH_LONG).show();
    }
}
