/*
 * Converts between timestamps, date strings and seconds of the day, formatting with the device's
 * default locale and the default time zone. The parsing helpers fall back in different ways: parse
 * returns the current time, date2Millisecond returns 0 and formatDateTime returns its input
 * unchanged.
 */
package com.melbetra.forest.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Creates a new formatter on each call, because SimpleDateFormat keeps mutable parse state and
     * one instance must not be shared between threads.
     */
    private static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault());
    }

    /**
     * 时间戳转毫秒：10 位及以下的按秒
     */
    private static long toMillis(long timestamp) {
        // Values below 100000000000 are read as seconds, so 1539502389 becomes 1539502389000;
        // larger values are already milliseconds and pass through unchanged.
        return timestamp < 100000000000L ? timestamp * 1000 : timestamp;
    }

    public static String getCurrentTime() {
        return format(DATE_TIME_FORMAT).format(new Date());
    }

    public static String longToString(long millis, String pattern) {
        return format(pattern).format(new Date(millis));
    }

    /**
     * 时间字符串加上 millis 毫秒，解析失败按当前时间
     */
    public static long addTime(String time, String pattern, long millis) {
        return parse(time, pattern) + millis;
    }

    public static long subTime(String time, String pattern, long millis) {
        return parse(time, pattern) - millis;
    }

    private static long parse(String time, String pattern) {
        try {
            return format(pattern).parse(time).getTime();
        } catch (ParseException | RuntimeException e) {
            return System.currentTimeMillis();
        }
    }

    /**
     * 时间戳（秒或毫秒）转 yyyy-MM-dd HH:mm:ss
     */
    public static String strToStrLong(long time) {
        return format(DATE_TIME_FORMAT).format(new Date(toMillis(time)));
    }

    /**
     * 时间戳（秒或毫秒）加偏移（毫秒）转 yyyy-MM-dd HH:mm:ss
     */
    public static String timestamp2Date(long timestamp, long offsetMillis) {
        return format(DATE_TIME_FORMAT).format(new Date(toMillis(timestamp) + offsetMillis));
    }

    /**
     * 秒数转 HH:mm:ss
     */
    public static String second2Date(int seconds) {
        // Hours do not wrap at 24: 3725 gives 01:02:05 and 90000 gives 25:00:00.
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * yyyyMMddHHmmss 转 yyyy-MM-dd HH:mm:ss
     */
    public static String formatDateTime(String time) {
        try {
            return format(DATE_TIME_FORMAT).format(format("yyyyMMddHHmmss").parse(time));
        } catch (ParseException e) {
            return time;
        }
    }

    /**
     * 时间字符串中的时分秒（最后 6 位数字）转当天的秒数，如 "2018-10-14 15:33:09" 得 55989
     */
    public static int dateStr2Seconds(String time) {
        // Every non-digit is stripped, so the last six digits are read as HHmmss whatever the
        // separators. For example "08:05:07" gives 8*3600+5*60+7 = 29107, while null or fewer than
        // six digits gives 0.
        String digits = time == null ? "" : time.replaceAll("\\D", "");
        if (digits.length() < 6) {
            return 0;
        }
        String hms = digits.substring(digits.length() - 6);
        return Integer.parseInt(hms.substring(0, 2)) * 3600 + Integer.parseInt(hms.substring(2, 4)) * 60
                + Integer.parseInt(hms.substring(4));
    }

    /**
     * HH:mm:ss 或 HHmmss 转当天的秒数
     */
    public static int dateStr2SecondsByhms(String time) {
        return dateStr2Seconds(time);
    }

    /**
     * yyyy-MM-dd HH:mm:ss 转毫秒
     */
    public static long date2Millisecond(String time) {
        try {
            return format(DATE_TIME_FORMAT).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * 日期在当天的秒数
     */
    public static int date2Seconds(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND);
    }
}
