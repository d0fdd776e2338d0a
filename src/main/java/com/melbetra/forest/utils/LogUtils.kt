/*
 * Logging front end with info, debug, error and verbose levels, each with and without a tag; the
 * tagless forms use the class's simple name. Each call checks the current setup from VersionHolder
 * and sends the line to BuglyLog when showBuglyLog is true, otherwise to Logcat. The init block
 * sets Bugly's development flag when the object is first used.
 */
package com.melbetra.forest.utils

import com.lazy.library.logging.Logcat
import com.melbetra.forest.version.VersionHolder
import com.tencent.bugly.Bugly
import com.tencent.bugly.crashreport.BuglyLog

object LogUtils {
    private val TAG = LogUtils::class.java.simpleName

    init {
        Bugly.isDev = true
    }

    fun i(msg: String) {
        // The setup is fetched on every call rather than cached, so routing follows whatever
        // VersionHolder returns at that moment.
        if (VersionHolder.getSetup().showBuglyLog()) {
            BuglyLog.i(TAG, msg)
        } else {
            Logcat.i(TAG, msg)
        }
    }

    fun d(msg: String) {
        if (VersionHolder.getSetup().showBuglyLog()) {
            BuglyLog.d(TAG, msg)
        } else {
            Logcat.d(TAG, msg)
        }
    }

    fun e(msg: String) {
        if (VersionHolder.getSetup().showBuglyLog()) {
            BuglyLog.e(TAG, msg)
        } else {
            Logcat.e(TAG, msg)
        }
    }

    fun v(msg: String) {
        if (VersionHolder.getSetup().showBuglyLog()) {
            BuglyLog.v(TAG, msg)
        } else {
            Logcat.v(TAG, msg)
        }
    }

    fun i(tag: String, msg: String) {
        if (VersionHolder.getSetup().showBuglyLog()) {
            BuglyLog.i(tag, msg)
        } else {
            Logcat.i(tag, msg)
        }
    }

    fun d(tag: String, msg: String) {
        if (VersionHolder.getSetup().showBuglyLog()) {
            BuglyLog.d(tag, msg)
        } else {
            Logcat.d(tag, msg)
        }
    }

    fun e(tag: String, msg: String) {
        if (VersionHolder.getSetup().showBuglyLog()) {
            BuglyLog.e(tag, msg)
        } else {
            Logcat.e(tag, msg)
        }
    }

    fun v(tag: String, msg: String) {
        if (VersionHolder.getSetup().showBuglyLog()) {
            BuglyLog.v(tag, msg)
        } else {
            Logcat.v(tag, msg)
        }
    }
}
