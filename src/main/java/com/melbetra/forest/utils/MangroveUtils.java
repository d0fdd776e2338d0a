/*
 * Groups stateless helpers: a touch-outside test for a view, screen width, a channel mask, mileage
 * summed over GPS fixes, typed copies of untyped Lists and Maps, and conversions of favourite
 * records between maps, JSON and PathMap.
 */
package com.melbetra.forest.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.welvorix.common.GpsInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MangroveUtils {

    private static final MangroveUtils instance = new MangroveUtils();

    public static MangroveUtils getInstance() {
        return instance;
    }

    /**
     * 触点在控件之外时为 true（用于收起键盘或列表）
     */
    public boolean isShouldHideInput(View view, MotionEvent event) {
        // Compares the event's raw screen coordinates with the view's visible rectangle in screen
        // coordinates; a null view counts as inside.
        if (view == null) {
            return false;
        }
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        return !rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 前 n 位为 1 的通道掩码，如 4 得 0b1111
     */
    public int int2Bits(int n) {
        return TextUtils.int2Bits(n);
    }

    /**
     * 前 index 个点之间的里程（公里），只累加每小时 150 公里可达的距离；里程单位为 0.1 公里
     */
    public double getTodaysMiles(List<GpsInfo> gpsInfos, int index) {
        double miles = 0;
        // The loop stops at index or at the last fix, whichever comes first, so an empty list or
        // an index of 0 gives 0.
        for (int i = 1; i <= index && i < gpsInfos.size(); i++) {
            GpsInfo previous = gpsInfos.get(i - 1);
            GpsInfo gps = gpsInfos.get(i);
            double distance = (gps.getMiles() - previous.getMiles()) / 10f;
            // For fixes 60 time units apart the limit is 60*150/3600 = 2.5. A mileage difference
            // of 20 gives 2.0 and is added, 30 gives 3.0 and is dropped, and any decrease is
            // dropped.
            if (distance >= 0 && distance <= (gps.getGpsTime() - previous.getGpsTime()) * 150 / 3600f) {
                miles += distance;
            }
        }
        return miles;
    }

    public static <T> List<T> castList(Object obj, Class<T> clazz) {
        List<T> result = new ArrayList<>();
        if (obj instanceof List<?>) {
            for (Object o : (List<?>) obj) {
                // clazz.cast lets nulls through and throws ClassCastException at the first element
                // of another type; anything that is not a List gives an empty list.
                result.add(clazz.cast(o));
            }
        }
        return result;
    }

    public static <K, V> Map<K, V> castMap(Object obj, Class<K> keyClass, Class<V> valueClass) {
        Map<K, V> result = new HashMap<>();
        if (obj instanceof Map<?, ?>) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) obj).entrySet()) {
                result.put(keyClass.cast(entry.getKey()), valueClass.cast(entry.getValue()));
            }
        }
        return result;
    }

    public String map2Json(Map<String, ?> map) {
        return new Gson().toJson(map);
    }

    /**
     * 收藏记录（键为 uuid_用户名，值为 JSON）中属于该用户的记录
     */
    public List<PathMap> map2List(Map<String, String> map, String userName) {
        List<PathMap> result = new ArrayList<>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Only the suffix "_" + userName is checked, and the result follows the map's
            // iteration order.
            if (entry.getKey().endsWith("_" + userName)) {
                result.add(new PathMap(entry.getValue()));
            }
        }
        return result;
    }
}
