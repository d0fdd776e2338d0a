/*
 * Holds app-wide constants. The storage root is resolved once, when the class loads, from the
 * external storage directory. The rest are fixed strings, ints and a boolean flag.
 */
package com.melbetra.forest.constant;

import android.os.Environment;

import java.io.File;

public class Constant {

    private static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * The trailing separator lets callers append a relative path directly.
     */
    public static final String SDCARD_ROOT_PATH = ROOT_PATH + File.separator;

    public static final String START_SERVER_ACTION = "com.symetia.mvsp.REDFOREST_SERVICE";

    //设备ID
    public static final String DEVICE_ID = "deviceId";

    //回放视频
    public static final int REALBACK_VIDEO = 0;
    //回放轨迹
    public static final int REALBACK_TRACK = 1;

    public static final boolean debug = false;

    //回放搜索间隔
    public static final int PLAYBACK_MOVE_PERIOD = 5;
}
