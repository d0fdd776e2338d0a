/*
 * Keeps a global action string constant for alarm push handling.
 */
package com.symetia.rmmapdemo.utils

/**
 * Description:全局变量
 */
object Global {
    const val ALARM_PUSH_ACTION = "com.symetia.ceibaii.option.alarm.push"
}
