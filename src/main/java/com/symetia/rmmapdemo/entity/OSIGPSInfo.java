/*
 * Holds one GPS fix with value equality over all five fields, so equal fixes match as set members
 * and map keys.
 */
package com.symetia.rmmapdemo.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

/**
 * OSI GPS information carried by an alarm
 */
public class OSIGPSInfo implements Serializable {
    /**
     * Gson reads and writes these fields under the one-letter keys in the annotations, not under
     * the field names.
     */
    @SerializedName("d")
    public String deviceId;//device ID
    @SerializedName("la")
    public double latitude;
    @SerializedName("lo")
    public double longitude;
    @SerializedName("s")
    public int speed;
    @SerializedName("t")
    public long gpsTime;

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof OSIGPSInfo)) {
            return false;
        }
        OSIGPSInfo temp = (OSIGPSInfo) obj;
        return Objects.equals(deviceId, temp.deviceId) && latitude == temp.latitude && longitude == temp.longitude
                && speed == temp.speed && gpsTime == temp.gpsTime;
    }

    @Override
    public int hashCode() {
        // Built from the same five fields that equals compares.
        return Objects.hash(deviceId, latitude, longitude, speed, gpsTime);
    }
}
