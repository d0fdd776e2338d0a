package com.symetia.rmmapdemo.entity;

/**
 * Online state of a vehicle
 */
public enum LineState {
    ONLINE, OFFLINE, UNKNOW
}
