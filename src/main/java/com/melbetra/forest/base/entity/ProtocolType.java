/*
 * Names the two vehicle communication protocol versions as enum constants.
 */
package com.melbetra.forest.base.entity;

public enum ProtocolType {
    /**
     * 车机通信协议:2013年的协议
     */
    PROTOCOL_2013,
    /**
     * 车机通信协议:2019年的协议
     */
    PROTOCOL_2019;
}
