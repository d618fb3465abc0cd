/*
 * Wraps chat text in a Spannable without changing it; null text becomes an empty Spannable, so
 * callers never get null back.
 */
package com.obvara.kechengbiao.yimilan.message.utils;

import android.content.Context;
import android.text.Spannable;

/**
 * 聊天文字转成可显示的 Spannable。应用里没有表情图片，表情代码按原文显示。
 */
public class SmileUtils {

    public static Spannable getSmiledText(Context context, String text) {
        return Spannable.Factory.getInstance().newSpannable(text == null ? "" : text);
    }
}
