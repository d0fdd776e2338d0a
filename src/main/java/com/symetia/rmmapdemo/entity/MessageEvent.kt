package com.symetia.rmmapdemo.entity

/**
 * Description:消息事件
 */
class MessageEvent {
    //  推送令牌
    class PushToken(var token: String)

    //  报警推送
    class AlarmPush
}
