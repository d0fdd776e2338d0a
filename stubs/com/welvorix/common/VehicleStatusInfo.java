package com.welvorix.common;

import com.symetia.common.util.MVSP_UTIL;

import java.nio.ByteBuffer;

/**
 * Stand-in for the platform session SDK's online-state record (push 4103): uint32 vehicle id, then
 * uint8 online state (0 offline, 1 online, 2 online with alarm), in the buffer's byte order.
 */
public class VehicleStatusInfo {

    public int vehicleId;
    public int onlineStatus;

    public void fillInfo(ByteBuffer buffer) {
        vehicleId = (int) MVSP_UTIL.uint32(buffer);
        onlineStatus = MVSP_UTIL.uint8(buffer);
    }
}
