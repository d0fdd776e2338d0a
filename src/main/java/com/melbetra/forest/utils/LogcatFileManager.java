/*
 * Captures this process's logcat output into a timestamped file under the global log directory,
 * one capture at a time. startLogcatManager launches a logcat child process filtered to this pid
 * and a thread that copies its output to the file until the stream ends. stopLogcatManager
 * destroys the process, which ends that stream. Both methods are synchronized on the shared
 * instance, and a start while a capture is already running is ignored.
 */
package com.melbetra.forest.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 把本进程的 logcat 输出写到日志目录下的文件
 */
public class LogcatFileManager {

    private static final LogcatFileManager instance = new LogcatFileManager();

    private Process mProcess;

    public static LogcatFileManager getInstance() {
        return instance;
    }

    public synchronized void startLogcatManager(Context context) {
        if (mProcess != null) {
            return;
        }
        String dir = GlobalDataUtils.getInstance().LOG_SAVE_PATH;
        FileUtils.createDirs(dir);
        String name = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault()).format(new Date());
        File file = new File(dir, "logcat-" + name + ".log");
        try {
            // If exec fails, mProcess stays null, so a later start can try again.
            mProcess = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time", "--pid=" + android.os.Process.myPid()});
        } catch (Exception e) {
            LogUtils.INSTANCE.e("startLogcatManager", String.valueOf(e));
            return;
        }
        // The thread works on this local copy because stop sets mProcess to null.
        Process process = mProcess;
        new Thread(() -> {
            try (InputStream in = process.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } catch (Exception e) {
                LogUtils.INSTANCE.e("startLogcatManager", String.valueOf(e));
            }
        }, "LogcatFileManager").start();
    }

    public synchronized void stopLogcatManager() {
        if (mProcess != null) {
            mProcess.destroy();
            mProcess = null;
        }
    }
}
