package com.symetia.netdevice;

import com.symetia.netdevice.devtype.STNetDevMsgType;

/**
 * Stand-in for the recorder SDK's device callback: told when the device connection logs in or out.
 */
public interface STNetDeviceCallback {

    void deviceMsgCallback(STNetDevMsgType nDeviceMsgType, byte[] pDeviceMsg, int nDeviceMsgLen, int nDevCall);
}
