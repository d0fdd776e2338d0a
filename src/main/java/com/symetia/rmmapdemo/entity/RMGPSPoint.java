/*
 * Holds one coordinate point with its motion values; Gson maps the JSON keys gpsLat and gpsLong
 * onto latitude and longitude, and the other annotated keys onto fields of the same name. The
 * location text and alarm type are read and written through their accessors.
 */
package com.symetia.rmmapdemo.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Coordinate points
 */
public class RMGPSPoint implements Serializable{

	@SerializedName("miles")
	public int miles;
	@SerializedName("direction")
	public int direction;
	@SerializedName("speed")
	public int speed;
	@SerializedName("angle")
	public int angle;
	@SerializedName("gpsLat")
	public double latitude;
	@SerializedName("gpsLong")
	public double longitude;
	private String mLocation;
	@SerializedName("gpsTime")
	public int gpsTime;

	
	public double getLatitude(){
		return latitude;
	}

	public double getLongitude(){
		return longitude;
	}

	public void setGpsTime(int gpsTime){
		this.gpsTime = gpsTime;
	}
	public int getGpsTime(){
		return gpsTime;
	}

	public int getDirection(){
		return direction;
	}

	public RMGPSPoint(){

	}

	/**
	 * Creates a point from latitude and longitude
	 * 
	 * @param latitude
	 * @param longitude
	 */
	public RMGPSPoint(double latitude, double longitude) {
		// Only the two coordinates are set; speed, angle, direction, miles and gpsTime stay zero.
		this.latitude = latitude;
		this.longitude = longitude;
	}


	@Override
	public String toString() {
		// Leaves out speed, angle, miles, location and alarm type.
		return "RMGPSPoint{" +
				"latitude=" + latitude +
				", longitude=" + longitude +
				", gpsTime='" + gpsTime + '\'' +
				", direction=" + direction +
				'}';
	}


	public String getLocation() {
		return mLocation;
	}

	public void setLocation(String location) {
		this.mLocation = location;
	}

	public void setAlarmType(int type) {
		mAlarmType = type;
	}

	public int getAlarmType() {
		return mAlarmType;
	}

	private int mAlarmType;

	public int getMiles(){
		return miles;
	}

	public int getAngle(){
		return angle;
	}

	public int getSpeed(){
		return speed;
	}

}
