/*
 * String constants for building request URLs: a scheme prefix, an API prefix and relative endpoint
 * paths that are joined to a host.
 */
package com.melbetra.forest.base.service

class HttpApi {
    companion object{
        /**
         * Already includes the scheme separator, so a host string can follow it directly.
         */
        const val HTTP = "http://"
        const val S17_API = "/api"
        //报警填写逻辑
        const val HANDLE_ALRAM_MSG = "/alarm/v1.0/alarm/handle"
        const val UPLOAD_PIC = "/api/v2.0/employee/picture/upload"
        const val DRIVER_REGISTER = "/api/v2.0/employee/create"
        const val UNIQUE = "/api/v2.0/employee/unique"

        //告警摘要
        const val DETAIL_AND_HANDLE = "/alarm/detailandhandle/"
        //告警区间
        const val DETAIL_LIST = "/alarm/detaillist"
        //gps信息
        const val GPS_DETAIL = "/gps/detail/"
        //负载均衡
        const val LOAD_BALANCE = "/api/v1/loadBalance"
    }
}
