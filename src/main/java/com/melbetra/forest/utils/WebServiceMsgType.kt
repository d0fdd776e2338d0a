package com.melbetra.forest.utils

/**
 * Message type codes for the web service. toInt() leaves the values unchanged; 0xB002 equals
 * 45058.
 */
object WebServiceMsgType {

    const  val GETGROUP_TYPE = 0xB002.toInt()//get group
    const  val GETCAR_TYPE = 0xB003.toInt()//get car
    const val DRIVER_SIGNOFF_MSGTYPE = 0xA310.toInt()//设备签约
    const val REGISTER_PUSH_MSGTYPE = 0xB201//推送注册
    const val GPS_CALENDAR_MSGTYPE = 0xA302.toInt()
    const val HISTORY_TRACK_MSGTYPE = 0xA303.toInt()
    const val GEO_LOCATION_KEY = 0xB150.toInt() //逆地址编码
    const val LOGIN_MSGTYPE = 0xB001.toInt()//登录
}
