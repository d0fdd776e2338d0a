/*
 * Version variant that selects the default login server and hides the server line, keeping other
 * standard values.
 */
package com.melbetra.forest.version

/**
 * 货运定制版本
 *
 * 特点：
 *
 * 1.不显示服务器路线
 *
 */
class WhFreightVersion : StandardVersion() {

    override fun getSetUp(): IVersion.ISetup? {
        return SetUp()
    }

    class SetUp : StandardVersion.SetUp() {

        override fun defaultLoginServer(): Boolean {
            return true
        }


        override fun showServerLine(): Boolean {
            return false
        }
    }

}
