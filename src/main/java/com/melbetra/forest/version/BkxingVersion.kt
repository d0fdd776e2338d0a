/*
 * Version variant whose setup enables platform checking and otherwise keeps every standard setup
 * default.
 */
package com.melbetra.forest.version

/**
 * 定制版本
 *
 * 特点：
 *
 * 1.处理平台校验
 *
 */
class BkxingVersion : StandardVersion() {

    override fun getSetUp(): IVersion.ISetup? {
        return SetUp()
    }

    class SetUp : StandardVersion.SetUp() {

        override fun dealPlatformCheck(): Boolean {
            return true
        }
    }
}
