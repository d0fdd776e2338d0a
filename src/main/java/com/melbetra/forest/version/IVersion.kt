/*
 * Declares the feature switches a build variant supplies, grouped into privacy, logging and setup
 * objects; each getter may return null, so callers need a fallback.
 */
package com.melbetra.forest.version

/**
 * 版本相关接口
 *
 */
interface IVersion {

    fun getUserPrivacy(): IUserPrivacy?

    fun getOpenLog(): IOpenLog?

    fun getSetUp(): ISetup?

    interface IUserPrivacy {
        fun showUserPrivacy(): Boolean
    }

    interface IOpenLog {
        fun openCrashLog(): Boolean
        fun openLogcatLog(): Boolean
    }

    interface ISetup {

        fun defaultLoginServer(): Boolean

        fun showServerLine(): Boolean
        fun showMapNavigation(): Boolean
        fun dealPlatformCheck(): Boolean

        fun showBuglyLog(): Boolean
    }
}
