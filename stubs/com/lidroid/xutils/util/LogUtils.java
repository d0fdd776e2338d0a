// Stands for xUtils' LogUtils: logs to android.util.Log under the calling class's simple name.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    public static void e(String content) {
        Log.e(callerTag(), content);
    }

    /**
     * xUtils builds the tag from class, method and line; this stub uses the class name only.
     */
    private static String callerTag() {
        String name = new Throwable().getStackTrace()[2].getClassName();
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
