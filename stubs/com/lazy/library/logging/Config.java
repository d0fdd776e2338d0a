// Stands for the Logcat logging library's settings object, made by Builder.build().
// Before Logcat.initialize every level goes to logcat and nothing to a file.
package com.lazy.library.logging;

public class Config {
    String logSavePath;
    int logCatLogLevel = Logcat.SHOW_ALL_LOG;
    int fileLogLevel = Logcat.SHOW_ALL_LOG;
    int deleteAfterDays = -1;
    boolean autoSaveLogToFile;
    boolean showStackTraceInfo;
    boolean showFileTimeInfo;
    boolean showFilePidInfo;
    boolean showFileLogLevel;
    boolean showFileLogTag;
    boolean showFileStackTraceInfo;
}
