/*
 * Holds permission code constants and one lazily created shared object whose flags say which
 * features are enabled, along with a version value. Every flag defaults to true.
 */
package com.melbetra.forest.tab.utils

import com.melbetra.forest.base.entity.VersionType

class UserPower private constructor()  {
    companion object {
        //-------------user power start----------------
        const val DRIVER_LOGIN = "B1-M-4116-a"
        const val OPEN_VIDEO = "B1-M-4115-a"
        const val REAL_CAPTURE = "B1-M-4115-b"
        const val TALK = "B1-M-4115-c"
        const val SEND_TEXT = "B1-M-4115-d"

        const val OPEN_BACK = "B1-M-4117-a"
        const val TRACK_BACK = "B1-M-4117-b"
        const val BACK_CAPTURE = "B1-M-4117-c"

        const val ACTIVE_SAFE = "B1-M-4118-a"

        //-------------user power end----------------
        private var instance: UserPower?  = null
        private fun setInstance(userPower: UserPower) {
            instance = userPower
        }

        private fun getInstance(): UserPower? {
            if (instance == null) {
                instance = UserPower()
            }
            return instance
        }

        /**
         * getInstance creates the object on its first call, so get returns the same shared
         * instance each time.
         */
        public fun get() :UserPower {
            return if (getInstance() == null) UserPower() else getInstance()!!
        }
    }
    /**
     * The flags are mutable vars, so a caller that changes one changes the state seen by every
     * user of get().
     */
    var version = VersionType.NEW_VERDION
    var isOpenVideo =  true
    var isRealCapture = true
    var isOpenBack = true
    var isBackCapture = true
    var isTrackBack = true
    var isTalk = true
    var isSendText = true
    var isActiveSafe = true
}
