package com.symetia.netdevice.devtype;

/**
 * Stand-in for the recorder SDK's message kinds handed to device and stream callbacks.
 */
public enum STNetDevMsgType {
    DEVICE_LOGIN, DEVICE_LOGOUT, STREAM_PROPERTY
}
