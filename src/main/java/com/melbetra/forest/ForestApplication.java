/*
 * Sets up process-wide state when the app starts, in a fixed order: shared preferences, a static
 * reference returned by newInstance, optional logcat capture to files, crash reporting, the
 * middleware, and finally a binding to an external service. onTerminate stops the logcat capture
 * and unbinds the same ServiceConnection that was bound at startup. initLogCat configures a
 * separate file logger and is not called from onCreate.
 */
package com.melbetra.forest;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lazy.library.logging.Builder;
import com.lazy.library.logging.Logcat;
import com.melbetra.forest.utils.GlobalDataUtils;
import com.melbetra.forest.utils.LogUtils;
import com.melbetra.forest.utils.LogcatFileManager;
import com.melbetra.forest.utils.SharedPreferencesUtil;
import com.melbetra.forest.version.VersionHolder;
import com.symetia.manager.STManager;
import com.melbetra.forest.utils.FileUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class ForestApplication extends Application {

    private final static String TAG = ForestApplication.class.getSimpleName();

    /**
     * Both callbacks only log. The object is kept in a field because unbindService must receive
     * the same instance that was passed to bindService.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.INSTANCE.d(TAG, "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.INSTANCE.d(TAG, "onServiceDisconnected");
        }
    };

    private static ForestApplication instance;

    /**
     * Returns the instance stored in onCreate, so it is null before the application is created. No
     * new object is made.
     */
    public static ForestApplication newInstance() {
        return instance;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferencesUtil.initSharedPreference(this);
        // Stored before the remaining setup steps, so code reached from them can already obtain
        // the application through newInstance.
        instance = this;
        startLogcatFileManager();
        startBugly();
        STManager.initMiddleWare();
        startMangroveServer();
    }

    private void startLogcatFileManager() {
        if (VersionHolder.INSTANCE.getOpenLog().openLogcatLog()) {
            LogcatFileManager.getInstance().startLogcatManager(this);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LogcatFileManager.getInstance().stopLogcatManager();
        unbindService(mServiceConnection);
    }

    public void writeCrashLog() {
        if (!VersionHolder.INSTANCE.getOpenLog().openLogcatLog()) {
        }
    }

    /**
     * 启动bugly获取crash信息
     */
    private void startBugly() {
        Context context = getApplicationContext();
        String packageName = context.getPackageName();
        String processName = getProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Crash uploads are on only in the main process. For a process named "com.x:remote" under
        // package "com.x" the names differ and uploading is off. A null name from a failed read
        // still counts as the main process.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", true, strategy);
    }

    private String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // For an app process the file holds the process name padded with NUL bytes, which trim
            // strips because it removes every character at or below a space.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            return reader.readLine().trim();
        } catch (Throwable throwable) {
            CrashReport.postCatchedException(throwable);
            LogUtils.INSTANCE.e("getProcessName throwable is " + throwable.getLocalizedMessage());
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                LogUtils.INSTANCE.e("getProcessName exception is " + exception.getLocalizedMessage());
                CrashReport.postCatchedException(exception);
            }
        }
        return null;
    }

    /**
     * 生成日志工具
     */
    public void initLogCat() {
        Builder builder = Logcat.newBuilder();
        // The directory is created first so the logger has a place to write files.
        FileUtils.createDirs(GlobalDataUtils.getInstance().LOG_SAVE_PATH);
        builder.logSavePath(GlobalDataUtils.getInstance().LOG_SAVE_PATH);
        builder.logCatLogLevel(24);   // set the level of logs that will be collected
        builder.fileLogLevel(24);   // set the level of logs that will be saved to the file
        builder.deleteUnusedLogEntriesAfterDays(2); // keep log entries newer than 2 days, when deleting the log
        builder.autoSaveLogToFile(true);
        builder.showStackTraceInfo(true);
        builder.showFileTimeInfo(true);
        builder.showFilePidInfo(true);
        builder.showFileLogLevel(true);
        builder.showFileLogTag(false);
        builder.showFileStackTraceInfo(true);
        Logcat.initialize(this, builder.build());
    }

    private void startMangroveServer() {
        Intent intent = new Intent();
        intent.setAction("com.symetia.mvsp.REDFOREST_SERVICE");
        // The package is set explicitly because Android 5.0 and later reject bindService with an
        // implicit intent. BIND_AUTO_CREATE starts the service if it is not running.
        intent.setPackage("com.test.lakemvspplus.redforest");
        //绑定服务端service
        bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

}
