/*
 * Puts text on the system clipboard as a plain-text clip labelled "text", replacing the previous
 * clip.
 */
package com.obvara.kechengbiao.yimilan.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 剪贴板
 */
public class ClipBoardTools {
    public static void copy(String text, Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
