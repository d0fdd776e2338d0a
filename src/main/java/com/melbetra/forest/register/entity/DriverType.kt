/*
 * Identifies which driver-registration page is shown: photo or details.
 */
package com.melbetra.forest.register.entity

/**
 * 司机注册的页面：拍照、填写资料
 */
enum class DriverType {
    TAKEPIC, SETTING
}
