// Stands for Bugly's CrashReport (a remote crash-reporting service): here caught exceptions and
// crashes are logged locally with android.util.Log; nothing is sent anywhere.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private static final String TAG = "CrashReport";
    private static UserStrategy sStrategy;

    /** Settings given at start; only whether this process reports is kept. */
    public static class UserStrategy {
        private boolean mUploadProcess = true;

        public UserStrategy(Context context) {
        }

        public UserStrategy setUploadProcess(boolean uploadProcess) {
            mUploadProcess = uploadProcess;
            return this;
        }
    }

    /** Starts reporting: uncaught exceptions are logged, then handed to the handler before. */
    public static synchronized void initCrashReport(Context context, String appId, boolean isDebug,
                                                    UserStrategy strategy) {
        if (sStrategy != null) {
            return;
        }
        sStrategy = strategy != null ? strategy : new UserStrategy(context);
        Log.i(TAG, "crash reporting on for " + appId + (isDebug ? " (debug)" : ""));
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            report("crash in thread " + thread.getName(), throwable);
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }

    /** Reports an exception the app caught itself. */
    public static void postCatchedException(Throwable throwable) {
        report("caught exception", throwable);
    }

    private static void report(String what, Throwable throwable) {
        if (sStrategy == null || sStrategy.mUploadProcess) {
            Log.e(TAG, what, throwable);
        }
    }
}
