/*
 * Supplies the default answer for every version switch: privacy shown, both logs off and a fixed
 * set of setup values. Each getter builds a new object on every call, and the open SetUp is the
 * base that custom versions subclass to override single switches.
 */
package com.melbetra.forest.version

/**
 * 标准版本设置
 *
 */
open class StandardVersion : IVersion {

    override fun getUserPrivacy(): IVersion.IUserPrivacy? {
        return UserPrivacy()
    }

    override fun getOpenLog(): IVersion.IOpenLog? {
        return OpenLog()
    }

    override fun getSetUp(): IVersion.ISetup? {
        return SetUp()
    }

    class UserPrivacy : IVersion.IUserPrivacy {
        override fun showUserPrivacy(): Boolean {
            return true
        }
    }

    class OpenLog : IVersion.IOpenLog {
        override fun openCrashLog(): Boolean {
            return false
        }

        override fun openLogcatLog(): Boolean {
            return false
        }
    }

    /**
     * Open so that variants override only the switches they change; every other switch falls
     * through to these values.
     */
    open class SetUp : IVersion.ISetup {
        override fun defaultLoginServer(): Boolean {
            return false
        }

        override fun showServerLine(): Boolean {
            return true
        }

        override fun showMapNavigation(): Boolean {
            return false
        }

        override fun showBuglyLog(): Boolean {
            return true
        }

        override fun dealPlatformCheck(): Boolean {
            return false
        }
    }
}
