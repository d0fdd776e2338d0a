package com.symetia.rmmapdemo.utils;

import android.util.Log;

/**
 * Log output of the app and its map library
 */
public class LogManager {

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
