// Stands for the Logcat logging library: each message goes to android.util.Log when its level is
// in logCatLogLevel, and, with autoSaveLogToFile, is appended to a daily file under logSavePath
// when its level is in fileLogLevel. initialize removes log files older than the days given.
package com.lazy.library.logging;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logcat {
    public static final int SHOW_VERBOSE_LOG = 1;
    public static final int SHOW_DEBUG_LOG = 2;
    public static final int SHOW_INFO_LOG = 4;
    public static final int SHOW_WARN_LOG = 8;
    public static final int SHOW_ERROR_LOG = 16;
    public static final int SHOW_ALL_LOG = 31;

    private static final String[] LEVELS = {"V", "D", "I", "W", "E"};
    private static volatile Config sConfig = new Config();

    public static Builder newBuilder() {
        return new Builder();
    }

    public static void initialize(Context context, Config config) {
        sConfig = config;
        if (config.logSavePath == null || config.deleteAfterDays < 0) {
            return;
        }
        File[] files = new File(config.logSavePath).listFiles();
        long oldest = System.currentTimeMillis() - config.deleteAfterDays * 24L * 3600 * 1000;
        for (File file : files == null ? new File[0] : files) {
            if (file.isFile() && file.getName().endsWith(".log") && file.lastModified() < oldest) {
                file.delete();
            }
        }
    }

    public static void v(String tag, Object msg) {
        log(0, tag, msg);
    }

    public static void d(String tag, Object msg) {
        log(1, tag, msg);
    }

    public static void i(String tag, Object msg) {
        log(2, tag, msg);
    }

    public static void w(String tag, Object msg) {
        log(3, tag, msg);
    }

    public static void e(String tag, Object msg) {
        log(4, tag, msg);
    }

    private static void log(int level, String tag, Object msg) {
        Config config = sConfig;
        int bit = 1 << level;
        String text = String.valueOf(msg);
        String where = "";
        for (StackTraceElement frame : new Throwable().getStackTrace()) {
            // the first frame outside this class and the app's LogUtils wrappers
            if (!frame.getClassName().equals(Logcat.class.getName()) && !frame.getClassName().endsWith("LogUtils")) {
                where = "(" + frame.getFileName() + ":" + frame.getLineNumber() + ") ";
                break;
            }
        }
        if ((config.logCatLogLevel & bit) != 0) {
            Log.println(Log.VERBOSE + level, tag, config.showStackTraceInfo ? where + text : text);
        }
        if (config.autoSaveLogToFile && config.logSavePath != null && (config.fileLogLevel & bit) != 0) {
            StringBuilder line = new StringBuilder();
            Date now = new Date();
            if (config.showFileTimeInfo) {
                line.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now)).append(' ');
            }
            if (config.showFilePidInfo) {
                line.append(android.os.Process.myPid()).append(' ');
            }
            if (config.showFileLogLevel) {
                line.append(LEVELS[level]).append(' ');
            }
            if (config.showFileLogTag) {
                line.append(tag).append(": ");
            }
            if (config.showFileStackTraceInfo) {
                line.append(where);
            }
            write(new File(config.logSavePath,
                    new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + ".log"), line.append(text).append('\n'));
        }
    }

    private static synchronized void write(File file, CharSequence line) {
        file.getParentFile().mkdirs();
        try (Writer writer = new FileWriter(file, true)) {
            writer.append(line);
        } catch (IOException e) {
            Log.w("Logcat", "cannot write " + file, e);
        }
    }
}
