package com.welvorix.common;

import com.symetia.common.util.MVSP_UTIL;

import java.nio.ByteBuffer;

/**
 * Stand-in for the platform session SDK's GPS / alarm record. The record layout is the stand-in's
 * own; fields are read in the buffer's byte order (GPS lists 4104/4609 come big-endian, alarm
 * lists 4105/4610 little-endian).
 * <pre>
 * GPS record (fillGps):
 *   uint32 vehicle id
 *   uint32 GPS time, seconds since 1970-01-01 UTC
 *   int32  latitude,  degrees x 1,000,000
 *   int32  longitude, degrees x 1,000,000
 *   uint16 speed, km/h x 10
 *   uint16 angle, degrees clockwise from north
 *   uint32 mileage, km x 10
 *   uint32 status bits (bit 0 ACC on, bit 1 positioned)
 *   uint16 altitude in metres (2019 protocol only; not kept)
 * Alarm record (fillGpsAlarm): a GPS record, then
 *   uint32 alarm time, seconds since 1970-01-01 UTC
 *   uint8  number of alarm types n
 *   n alarm types, uint8 each (2013 protocol) or uint16 each (2019 protocol)
 * Push payloads around the records:
 *   4104/4609 GPS:    uint16 count, count GPS records (big-endian)
 *   4105/4610 alarms: uint8 stream type, uint16 count, count alarm records (little-endian)
 *   4103 online:      uint32 count, count x (uint32 vehicle id, uint8 online 0/1/2) (little-endian)
 *   4115 protocols:   uint32 n, n x uint32 id (2019); uint32 m, m x uint32 id (2013) (little-endian)
 *   4099 other login: uint32 0
 *   5120 check:       uint32 task id, uint32 message type, uint16 length + GBK text (little-endian)
 * </pre>
 * Tracks (0xA303) use the same fields by name.
 */
public class GpsInfo {

    private int vehicleId;
    private int gpsTime;
    private int gpsLat;
    private int gpsLong;
    private int speed;
    private int angle;
    private int miles;
    private int status;
    private int alarmTime;
    private int[] alarmType = new int[0];

    public void fillGps(ByteBuffer buffer, boolean is2019) {
        vehicleId = (int) MVSP_UTIL.uint32(buffer);
        gpsTime = (int) MVSP_UTIL.uint32(buffer);
        gpsLat = (int) MVSP_UTIL.uint32(buffer);
        gpsLong = (int) MVSP_UTIL.uint32(buffer);
        speed = MVSP_UTIL.uint16(buffer);
        angle = MVSP_UTIL.uint16(buffer);
        miles = (int) MVSP_UTIL.uint32(buffer);
        status = (int) MVSP_UTIL.uint32(buffer);
        if (is2019) {
            MVSP_UTIL.uint16(buffer);
        }
    }

    public void fillGpsAlarm(ByteBuffer buffer, boolean is2019) {
        fillGps(buffer, is2019);
        alarmTime = (int) MVSP_UTIL.uint32(buffer);
        alarmType = new int[MVSP_UTIL.uint8(buffer)];
        for (int i = 0; i < alarmType.length; i++) {
            alarmType[i] = is2019 ? MVSP_UTIL.uint16(buffer) : MVSP_UTIL.uint8(buffer);
        }
    }

    public int getVehicleId() {
        return vehicleId;
    }

    public int getGpsTime() {
        return gpsTime;
    }

    public int getGpsLat() {
        return gpsLat;
    }

    public int getGpsLong() {
        return gpsLong;
    }

    public int getSpeed() {
        return speed;
    }

    public int getAngle() {
        return angle;
    }

    public int getMiles() {
        return miles;
    }

    public int getStatus() {
        return status;
    }

    public int getAlarmTime() {
        return alarmTime;
    }

    public int[] getAlarmType() {
        return alarmType;
    }

    @Override
    public String toString() {
        return "GpsInfo{vehicleId=" + vehicleId + ", gpsTime=" + gpsTime + ", lat=" + gpsLat + ", long=" + gpsLong
                + ", speed=" + speed + ", status=" + status + ", alarmTime=" + alarmTime + ", alarmTypes=" + alarmType.length + '}';
    }
}
