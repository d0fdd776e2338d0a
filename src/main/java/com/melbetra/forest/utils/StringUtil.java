/*
 * Static helpers for strings: emptiness tests, joining varargs, lenient integer parsing that falls
 * back to 0, and mapping numeric alarm codes to localized names from string resources. None of
 * them keep any state.
 */
package com.melbetra.forest.utils;

import android.content.Context;

import com.melbetra.forest.redforest.R;

public class StringUtil {

    /**
     * Only null and zero length count as empty, so a string of spaces is not empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 用分隔符连接各参数，如 ("", "a", 1) 得 "a1"
     */
    public static String mergeMutableArgs(String separator, Object... args) {
        StringBuilder sb = new StringBuilder();
        // The separator goes only between arguments, so no arguments give "" and one argument
        // gives just its text; a null argument is appended as "null".
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(args[i]);
        }
        return sb.toString();
    }

    /**
     * 转成整数，不是数字时为 0
     */
    public static int convertToInt(String str) {
        // A null string throws on trim and is caught like any other bad input; an overflowing
        // value such as "3000000000" also yields 0.
        try {
            return Integer.parseInt(str.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * 转成长整数，不是数字时为 0
     */
    public static Long convertToLong(String str) {
        try {
            // Same rules as convertToInt, with the result boxed as a Long.
            return Long.parseLong(str.trim());
        } catch (RuntimeException e) {
            return 0L;
        }
    }

    /**
     * 报警类型的名称，未知类型为空字符串
     */
    public static String getAlarmName(Context context, int alarmType) {
        int id;
        switch (alarmType) {
            case 1: id = R.string.alarm_emergency; break;
            case 2: id = R.string.alarm_overspeed; break;
            case 3: id = R.string.alarm_fatigue; break;
            case 4: id = R.string.alarm_video_lost; break;
            case 5: id = R.string.alarm_gnss_fault; break;
            case 6: id = R.string.alarm_power_cut; break;
            case 180: id = R.string.alarm_forward_collision; break;
            case 181: id = R.string.alarm_lane_departure; break;
            case 182: id = R.string.alarm_front_distance; break;
            case 184: id = R.string.alarm_pedestrian_collision; break;
            case 185: id = R.string.alarm_change_lane; break;
            case 186: id = R.string.alarm_fatigue_driving; break;
            case 187: id = R.string.alarm_call_phone; break;
            case 188: id = R.string.alarm_smoking; break;
            case 189: id = R.string.alarm_distraction; break;
            case 190: id = R.string.alarm_driver_abnormal; break;
            // Any code outside the listed ones, 183 included, returns "" without touching the
            // context.
            default: return "";
        }
        return context.getString(id);
    }
}
