/*
 * Converts between Date and text, mostly for server timestamps in SERVER_PATTERN. Parsing goes
 * through ConvertStrToDate, which returns null on empty or bad input. When it does, the display
 * helpers fall back to the raw string, or "" for null. getCreateTimeStr, convertDateWeek and
 * isDead compare against the device clock and default time zone.
 */
package com.obvara.kechengbiao.yimilan.common;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具；服务端时间格式为 "yyyy-MM-dd HH:mm:ss"
 */
public class DateUtils {
    public static final String SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String[] WEEKS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    public static Date getCurrentDate() {
        return new Date();
    }

    public static String Date2String(Date date, String pattern) {
        // A new formatter per call means no SimpleDateFormat instance is shared between calls or
        // threads.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static String Date2String2(long millis, String pattern) {
        return Date2String(new Date(millis), pattern);
    }

    /**
     * 解析失败返回 null
     */
    public static Date ConvertStrToDate(String str, String pattern) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            // parse reads from the start of str and may ignore trailing text after a complete
            // match.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Date getString2Date(String serverTime) {
        return ConvertStrToDate(serverTime, SERVER_PATTERN);
    }

    public static Date getAddDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar carries over month and year ends: 30 January plus 3 days gives 2 February in a
        // non-leap year.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /**
     * 发布时间：今天 HH:mm / 昨天 HH:mm / 今年 MM-dd HH:mm / 其它 yyyy-MM-dd
     */
    public static String getCreateTimeStr(String serverTime) {
        Date date = getString2Date(serverTime);
        if (date == null) {
            // Unparseable text is shown as given rather than hidden.
            return serverTime == null ? "" : serverTime;
        }
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTime(date);
        String hm = Date2String(date, "HH:mm");
        if (time.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            // Only dates in the current year are compared by day of year. For example, a time on 7
            // March seen on 8 March gives 1, "昨天". A time on 31 December seen on 1 January is a
            // different year and shows yyyy-MM-dd. Future times give a negative count and use
            // MM-dd HH:mm.
            int days = now.get(Calendar.DAY_OF_YEAR) - time.get(Calendar.DAY_OF_YEAR);
            if (days == 0) {
                return "今天 " + hm;
            } else if (days == 1) {
                return "昨天 " + hm;
            }
            return Date2String(date, "MM-dd HH:mm");
        }
        return Date2String(date, "yyyy-MM-dd");
    }

    /**
     * 截止时间带星期，如 "03-07 周三 14:30"
     */
    public static String convertDateWeek(String serverTime) {
        Date date = getString2Date(serverTime);
        if (date == null) {
            return serverTime == null ? "" : serverTime;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs 1 for Sunday to 7 for Saturday, so subtracting 1 indexes WEEKS from
        // "周日".
        return Date2String(date, "MM-dd") + " " + WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1] + " " + Date2String(date, "HH:mm");
    }

    /**
     * 服务端时间转为显示用的 "yyyy-MM-dd HH:mm"
     */
    public static String StringToStr(String serverTime) {
        Date date = getString2Date(serverTime);
        return date == null ? (serverTime == null ? "" : serverTime) : Date2String(date, "yyyy-MM-dd HH:mm");
    }

    /**
     * 截止时间是否已过
     */
    public static boolean isDead(String deadline) {
        Date date = getString2Date(deadline);
        // A missing or unparseable deadline counts as not passed.
        return date != null && date.before(getCurrentDate());
    }
}
