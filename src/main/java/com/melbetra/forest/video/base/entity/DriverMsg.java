/*
 * Mutable bean with plain getters and setters and no validation; every field starts at null or
 * zero until it is set, and nothing here converts the seconds value.
 */
package com.melbetra.forest.video.base.entity;

/**
 * 司机签到/签退记录：司机名、时间（秒）、状态
 */
public class DriverMsg {

    private String driverName;
    private long time;
    private int status;

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
