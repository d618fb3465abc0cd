/*
 * Gives the upper-case initial of a name's first character, going through pinyin for Chinese
 * characters, and "#" for anything else.
 */
package com.obvara.kechengbiao.yimilan.common;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 汉字转拼音首字母
 */
public class Chinese2SpellUtils {
    /**
     * 名字首字的拼音首字母（大写 A-Z），其它字符返回 "#"
     */
    public static String getHeader(String name) {
        if (TextUtils.isEmpty(name) || name.trim().isEmpty()) {
            return "#";
        }
        char c = name.trim().charAt(0);
        char letter = c;
        // pinyin4j returns null for non-Chinese characters, so letter keeps the original
        // character. For a character with several readings, the first is used.
        String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
        if (pinyin != null && pinyin.length > 0 && pinyin[0].length() > 0) {
            letter = pinyin[0].charAt(0);
        }
        letter = Character.toUpperCase(letter);
        // For example, 'b' becomes "B", while a digit or symbol becomes "#".
        return letter >= 'A' && letter <= 'Z' ? String.valueOf(letter) : "#";
    }
}
