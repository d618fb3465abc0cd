/*
 * Small text helpers: null-or-empty checks, JSON conversion of attachment lists through JsonUtils,
 * left padding, and SpannableStrings whose whole text gets a color, or a color and a relative
 * size.
 */
package com.obvara.kechengbiao.yimilan.common;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import com.google.gson.reflect.TypeToken;
import com.obvara.kechengbiao.yimilan.entity.Attachment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class StringUtils {
    public static boolean isBlank(String str) {
        // Only null and "" count as blank; a string of spaces such as "  " does not.
        return (str == null || str.equals(""));
    }
    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }
    public static String getString(String str) {
        if (isBlank(str)) {
            return "";
        } else {
            return str;
        }
    }

    public static String attachments2string(List<Attachment> mList) {
        return JsonUtils.toJson(mList);

    }

    public static ArrayList<Attachment> string2attachments(String attachment){
        // The anonymous TypeToken subclass keeps the generic type ArrayList<Attachment> at
        // runtime, so Gson builds Attachment elements rather than generic maps.
        Type listType = new TypeToken<ArrayList<Attachment>>(){}.getType();
        return JsonUtils.fromJson(attachment, listType);
    }

    /**
     * 左边补齐
     * @param originalStr
     * @param len
     * @param padChr
     * @return
     */
    public static String padLeft(String originalStr, int len, String padChr) {
        // Example: padLeft("7", 3, "0") gives "007". A string that already has len or more
        // characters is returned unchanged, and a null originalStr throws NullPointerException.
        int le = originalStr.length();
        int cout = len - le;
        String appendStr = "";
        if (cout > 0) {
            while (cout > 0) {
                // padChr is added once for each missing character, so a longer padChr overshoots
                // len: padLeft("7", 3, "ab") gives "abab7".
                appendStr += padChr;
                cout--;
            }
        }
        appendStr = appendStr + originalStr;
        return appendStr;
    }


    /**
     *  设置文字颜色
     * @param str
     * @param colorValue
     * @return
     */
    public static SpannableString setColorText(String str,int colorValue){
        SpannableString spanString = new SpannableString(str);
        ForegroundColorSpan span = new ForegroundColorSpan(colorValue);
        // The span covers the whole text. With EXCLUSIVE_EXCLUSIVE, text inserted later at either
        // end does not take the color.
        spanString.setSpan(span, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    /**
     *  设置文字大小和颜色
     * @param str
     * @param colorValue
     * @param fontSize
     * @return
     */
    public static SpannableString setColorTextAndSize(String str,int colorValue,float fontSize){
        SpannableString spanString = new SpannableString(str);
        // RelativeSizeSpan scales the size relative to the view's own text size, so a fontSize of
        // 1.5f draws the text one and a half times as large.
        spanString.setSpan(new RelativeSizeSpan(fontSize), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(colorValue), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanString;
    }

}
