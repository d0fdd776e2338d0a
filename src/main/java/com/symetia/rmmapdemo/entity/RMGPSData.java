/*
 * Holds one vehicle's position and status snapshot for the map: identity, coordinate point, motion
 * values, alarm details and connection flags. Instances come either from the public no-arg
 * constructor, filled by assigning the public fields, or from RMGPSDataBuild, whose setters each
 * store one value and return the same builder so calls can be chained. build() passes the builder
 * to the private constructor, which copies each builder field into a new RMGPSData.
 */
package com.symetia.rmmapdemo.entity;

import java.io.Serializable;

/**
 * GPS information
 */
public class RMGPSData implements Serializable {

    public int mVisibleChannel;//video channel

    /**
     * Vehicle name
     */
    public String mVehicleName;

    /**
     * Vehicle ID
     */
    public String mVehicleId;

    /**
     * Device ID
     */
    public String mDeviceId;

    /**
     * Group name
     */
    public String mGroupName;

    /**
     * GPS status
     */
    public int mGPSStatus;

    /**
     * Coordinate point
     */
    public RMGPSPoint mRMGPSPoint;

    /**
     * Angle
     */
    public int mAngle;

    /**
     * Speed
     */
    public int mSpeed;

    /**
     * Altitude
     */
    public int mHigh;

    /**
     * Station number
     */
    public int mStaiileNum;

    /**
     * Time
     */
    public String mTime;
    public long seconds;
    /**
     * Alarm details held next to the flat mAlarmType and mAlarmName fields; the builder fills them
     * through separate setters, so nothing here keeps the two in agreement.
     */
    public RMAlarmData mRMAlarmData;
    public int course;

    public int mAlarmType;            //Alarm type

    public String mAlarmName;         //Alarm name

    public boolean isHasAlarm;        //Alarm

    /**
     * Set independently of isOffLine; nothing in this class derives one flag from the other, so
     * callers decide how the pair is read together.
     */
    public boolean isOnLine;
    public boolean isOffLine;//Offline
    public int linkType;

    /**
     * Leaves every field at its Java default (null, zero or false), so a snapshot made this way
     * has no coordinate point until mRMGPSPoint is assigned.
     */
    public RMGPSData() {
    }

    /**
     * Collects values in public fields; a field without a setter, such as staiileNum, can only be
     * filled by direct assignment before build().
     */
    public static class RMGPSDataBuild implements Serializable{

        public String vehicleName;//Vehicle name
        public String vehicleId;//Vehicle ID
        public String deviceId;//Device ID
        public int gPSStatus;//GPS status
        public RMGPSPoint rMGPSPoint;//Coordinate point
        public int angle;//Angle
        public int speed;//Speed
        public int high;//Height
        public int staiileNum;//Station number
        public int alarmType;//Alarm type
        public String time;//Time
        public RMAlarmData rmAlarmData;
        public int course;//course
        public String mAlarmName;         //Alarm name
        public boolean isHasAlarm;        //Alarm
        public boolean isOnLine;//Online
        public boolean isOffLine;//Offline
        public int mVisibleChannel;//video channel
        public long seconds;
        public String mGroupName;
        public int linkType;

        public RMGPSDataBuild setVehicleName(String vehicleName) {
            this.vehicleName = vehicleName;
            return this;
        }

        public RMGPSDataBuild setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public RMGPSDataBuild setVehicleId(String vehicleId) {
            this.vehicleId = vehicleId;
            return this;
        }

        public RMGPSDataBuild setGPSStatus(int gPSStatus) {
            this.gPSStatus = gPSStatus;
            return this;
        }

        public RMGPSDataBuild setRMGPSPoint(RMGPSPoint rMGPSPoint) {
            this.rMGPSPoint = rMGPSPoint;
            return this;
        }

        public RMGPSDataBuild setAngle(int angle) {
            this.angle = angle;
            return this;
        }

        public RMGPSDataBuild setSpeed(int speed) {
            this.speed = speed;
            return this;
        }

        public RMGPSDataBuild setHigh(int high) {
            this.high = high;
            return this;
        }

        public RMGPSDataBuild setAlarmType(int alarmType) {
            this.alarmType = alarmType;
            return this;
        }

        public RMGPSDataBuild setAlarmName(String mAlarmName) {
            this.mAlarmName = mAlarmName;
            return this;
        }

        public RMGPSDataBuild setTime(String time) {
            this.time = time;
            return this;
        }

        public RMGPSDataBuild setRMAlarmData(RMAlarmData rmAlarmData) {
            this.rmAlarmData = rmAlarmData;
            return this;
        }

        public RMGPSDataBuild setCourse(int course) {
            this.course = course;
            return this;
        }

        public RMGPSDataBuild setHasAlarm(boolean isHasAlarm) {
            this.isHasAlarm = isHasAlarm;
            return this;
        }

        public RMGPSDataBuild setOnLine(boolean isOnLine) {
            this.isOnLine = isOnLine;
            return this;
        }

        public RMGPSDataBuild setOffLine(boolean isOffLine) {
            this.isOffLine = isOffLine;
            return this;
        }

        public RMGPSDataBuild setVisibleChannel(int mVisibleChannel) {
            this.mVisibleChannel = mVisibleChannel;
            return this;
        }

        public RMGPSDataBuild setSeconds(long seconds) {
            this.seconds = seconds;
            return this;
        }

        public RMGPSDataBuild setLinkType(int linkType) {
            this.linkType = linkType;
            return this;
        }

        public RMGPSDataBuild setGroupName(String groupName) {
            this.mGroupName = groupName;
            return this;
        }

        /**
         * Each call returns a new RMGPSData holding the values present at that moment, so one
         * builder can produce several snapshots and later setter calls change none already built.
         */
        public RMGPSData build() {
            return new RMGPSData(this);
        }

    }

    /**
     * Copies builder fields one by one. Any field added to the builder must also be copied here.
     */
    private RMGPSData(RMGPSDataBuild rmgpsDataBuild) {
        mVehicleName = rmgpsDataBuild.vehicleName;
        mVehicleId = rmgpsDataBuild.vehicleId;
        mDeviceId = rmgpsDataBuild.deviceId;
        mGPSStatus = rmgpsDataBuild.gPSStatus;
        // Object values such as the point and rmAlarmData are copied as references, so changing
        // that RMGPSPoint after build() also changes what this snapshot holds.
        mRMGPSPoint = rmgpsDataBuild.rMGPSPoint;
        mAngle = rmgpsDataBuild.angle;
        mSpeed = rmgpsDataBuild.speed;
        mHigh = rmgpsDataBuild.high;
        mStaiileNum = rmgpsDataBuild.staiileNum;
        mTime = rmgpsDataBuild.time;
        mRMAlarmData = rmgpsDataBuild.rmAlarmData;
        course = rmgpsDataBuild.course;
        isHasAlarm = rmgpsDataBuild.isHasAlarm;
        mAlarmName = rmgpsDataBuild.mAlarmName;
        isOnLine = rmgpsDataBuild.isOnLine;
        isOffLine = rmgpsDataBuild.isOffLine;
        mVisibleChannel = rmgpsDataBuild.mVisibleChannel;
        seconds = rmgpsDataBuild.seconds;
        mGroupName = rmgpsDataBuild.mGroupName;
        // The builder's alarmType lands in mAlarmType here; RMGPSPoint keeps its own separate
        // alarm type, which this copy does not touch.
        mAlarmType = rmgpsDataBuild.alarmType;
        linkType = rmgpsDataBuild.linkType;
    }

    @Override
    public String toString() {
        // Includes only vehicle name, device ID, GPS status, point, angle, speed, altitude,
        // station number, time and alarm data; course, online flags, channel, seconds, group and
        // link type are left out.
        return "RMGPSData [mVehicleName=" + mVehicleName + ", mVehicleID="
                + mDeviceId + ", mGPSStatus=" + mGPSStatus
                + ", mRMGPSPoint=" + mRMGPSPoint + ", mAngle=" + mAngle
                + ", mSpeed=" + mSpeed + ", mHigh=" + mHigh
                + ", mStaiileNum=" + mStaiileNum + ", mAlarmType=, mTime="
                + mTime + ", mRMAlarmData=" + mRMAlarmData + "]";
    }
}
