/*
 * Checks whether a string is exactly 11 digits starting with 1, using a single regular expression.
 */
package com.obvara.kechengbiao.yimilan.common;

import android.text.TextUtils;

public class MobileNumberUtil {
    /**
     * 根据手机号是否符合号码段
     */
    public static boolean isMobileNO(String number) {

        String telRegex = "[1]\\d{10}";//"[1]"代表第1位为数字（1），"\\d{10}"代表后面是10位0～9的数字
        boolean resouceFlg = false;
        // Null or empty input returns false before matches is called, since calling it on null
        // would throw.
        if (TextUtils.isEmpty(number)) {
            resouceFlg = false;
        } else {
            resouceFlg = number.matches(telRegex);
        }
        return resouceFlg;
    }
}
