/*
 * Formats doubles to one decimal place with half-up rounding.
 */
package com.obvara.kechengbiao.yimilan.common;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数值格式化
 */
public class DBUtils {
    /**
     * 保留一位小数（四舍五入），如 37.25 -> "37.3"
     */
    public static String FormatOne(double value) {
        // Going through String.valueOf rounds the printed value, not the binary double. NaN or
        // infinity makes BigDecimal throw.
        return new BigDecimal(String.valueOf(value)).setScale(1, RoundingMode.HALF_UP).toString();
    }
}
