package com.melbetra.forest.utils

/**
 * Message type codes for the web service; 0xB002 equals 45058.
 */
object WebServiceMsgType {

    const  val GETGROUP_TYPE = 0xB002//get group
    const  val GETCAR_TYPE = 0xB003//get car
    const val DRIVER_SIGNOFF_MSGTYPE = 0xA310//设备签约
    const val REGISTER_PUSH_MSGTYPE = 0xB201//推送注册
    const val GPS_CALENDAR_MSGTYPE = 0xA302
    const val HISTORY_TRACK_MSGTYPE = 0xA303
    const val GEO_LOCATION_KEY = 0xB150 //逆地址编码
    const val LOGIN_MSGTYPE = 0xB001//登录
}
