/*
 * Holds the active version in a mutable global and forwards each lookup to it, falling back to
 * standard objects when the version or its answer is null.
 */
package com.melbetra.forest.version

import com.symetia.rmmapdemo.utils.LogManager

/**
 * 当前版本持有者，未设置时回退到标准版本
 *
 */
object VersionHolder {

    init {
        // Logs once, when the object is first accessed.
        LogManager.d("VersionHolder", "init")
    }

    // 设置版本
    var version: IVersion? =
        StandardVersion()

    /*
        用户隐私
     */
    fun getUserPrivacy(): IVersion.IUserPrivacy? {
        return version?.getUserPrivacy() ?: StandardVersion.UserPrivacy()
    }

    /*
        日志开关
     */
    fun getOpenLog(): IVersion.IOpenLog? {
        return version?.getOpenLog() ?: StandardVersion.OpenLog()
    }

    /*
        设置项
     */
    fun getSetup(): IVersion.ISetup {
        return version?.getSetUp() ?: StandardVersion.SetUp()
    }

}
