package com.symetia.rmmapdemo.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

/**
 * OSI alarm information
 * 
 */
public class OSIAlarmInfo implements Serializable
{
	@SerializedName("a")
	public String alarmId;//alarm ID
	@SerializedName("c")
	private int cmdType;//command ID
	@SerializedName("d")
	public String deviceId;//device ID
	@SerializedName("f")
	public String alarmDesc;//alarm description
	@SerializedName("m")
	public String dealTime;//time alarm processed
	@SerializedName("y")
	public int alarmType;//alarm type
	@SerializedName("u")
	public String dealUsr;//user processing alarm
	@SerializedName("t")
	public long alarmTime;//alarm time
	@SerializedName("p")
	public OSIGPSInfo gpsEntity;//GPS info
    @SerializedName("l")
    public int dealType;   //processing state

    /**
     * Vehicle name
     */
    public String mVehicleName;

    /**
     * Evidence ID for this alarm
     */
    public String mEvidenceId = "";

    /**
     * Evidence time for this alarm
     */
    public String mEvidenceTime = "";

	/**
	 * Local UI state only; not annotated, and left out of equals and toString.
	 */
	private boolean isDrawMarker;

	public String getAlarmId() {
		return alarmId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getAlarmDesc() {
		return alarmDesc;
	}

	public int getAlarmType() {
		return alarmType;
	}

	public String getDealUsr() {
		return dealUsr;
	}

	public long getAlarmTime() {
		return alarmTime;
	}

	/**
	 * Never returns null. It creates an empty point if one is missing and always overwrites its
	 * deviceId with this alarm's deviceId, so the returned object is changed on each call.
	 */
	public OSIGPSInfo getGpsEntity() {
		if (gpsEntity == null){
			gpsEntity = new OSIGPSInfo();
		}
		gpsEntity.deviceId =  this.deviceId;
		return gpsEntity;
	}

	@Override
	public String toString() {
		return "OSIAlarmInfo{" +
				"alarmId='" + alarmId + '\'' +
				", cmdType=" + cmdType +
				", deviceId='" + deviceId + '\'' +
				", alarmDesc='" + alarmDesc + '\'' +
				", dealTime='" + dealTime + '\'' +
				", alarmType=" + alarmType +
				", dealUsr='" + dealUsr + '\'' +
				", alarmTime=" + alarmTime +
				", gpsEntity=" + gpsEntity +
				", dealType=" + dealType +
				", mVehicleName='" + mVehicleName + '\'' +
				'}';
	}

	/**
	 * cmdType, alarmDesc and the vehicle and evidence fields are not compared. Null fields, as in
	 * an alarm not yet processed, equal only null.
	 */
	@Override
	public boolean equals(Object obj) {

		if (obj == null){
			return false;
		}

		if (this == obj){
			return true;
		}

		// Stays false for objects of any other class.
		boolean isEquals = false;
		if (obj instanceof OSIAlarmInfo){
			OSIAlarmInfo temp = (OSIAlarmInfo) obj;

			isEquals = (Objects.equals(this.alarmId, temp.alarmId) &&
					Objects.equals(this.deviceId, temp.deviceId) &&
					Objects.equals(this.dealTime, temp.dealTime) &&
					this.alarmType == temp.alarmType &&
					Objects.equals(this.dealUsr, temp.dealUsr) &&
					this.alarmTime == temp.alarmTime &&
					Objects.equals(this.gpsEntity, temp.gpsEntity) &&
					this.dealType == temp.dealType);
		}
		return isEquals;
	}

	public boolean isDrawMarker() {
		return isDrawMarker;
	}

	public void setDrawMarker(boolean drawMarker) {
		isDrawMarker = drawMarker;
	}
}
