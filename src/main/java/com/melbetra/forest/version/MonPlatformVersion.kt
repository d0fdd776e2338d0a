/*
 * Version variant that turns map navigation on while keeping every other standard setup, privacy
 * and logging value.
 */
package com.melbetra.forest.version

/**
 * 平台定制版本
 *
 * 特点：
 *
 * 1.显示地图导航
 *
 */
class MonPlatformVersion : StandardVersion() {

    override fun getSetUp(): IVersion.ISetup? {
        return SetUp()
    }

    class SetUp : StandardVersion.SetUp() {

        override fun showMapNavigation(): Boolean {
            return true
        }
    }
}
