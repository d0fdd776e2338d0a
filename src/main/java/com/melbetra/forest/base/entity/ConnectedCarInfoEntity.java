/*
 * Holds, as a serializable bean, the data used to reach and view one vehicle: the MRS register and
 * transmit addresses, the s17 search address, the balanceGt address, login credentials, channel
 * layout and selection, playback port and type, requested time ranges, and the last reported
 * position, speed, mileage and alarm type. Each field is set and read through a plain accessor
 * pair with no validation, so callers keep related fields consistent. Only getSimCarNum and
 * toString do more than pass a stored value through.
 */
package com.melbetra.forest.base.entity;

import com.symetia.netdevice.devtype.STLinkType;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing or
 * retyping a field changes it, and copies serialized before the change will no longer read back.
 */
public class ConnectedCarInfoEntity  implements Serializable{
    /**
     * MRS注册IP地址
     */
    private String registerIp;
    /**
     * MRS注册端口
     */
    private int registerPort;
    /**
     * MRS传输端口
     */
    private int transmitPort;
    /**
     * MRS传输IP地址
     */
    private String transmitIp;
    /**
     * 车机通道总数量
     */
    private int channelCount;
    /**
     * 车机实体通道数量
     */
    private int visibleChannels;
    /**
     * 播放时视频播放窗口所选通道
     */
    private int selectedChannel;

    /**
     * 设备登陆用户名
     */
    private String userName;
    /**
     * 设备登陆密码
     */
    private String passWord;
    /**
     * 是否支持GPS
     */
    private boolean isHasGps;
    /**
     * 是否支持视频
     */
    private boolean isHasVideo;
    /**
     * 通道位,从第0位开始，0表示关，1表示开
     */
    private int channelBit;

    /**
     * A plain true or false flag set from outside; it is left out of toString, so logged dumps of
     * this entity do not show it.
     */
    private boolean isOnLine;

    /**
     * 视频云台控制视频播放后的回放端口
     */
    private int playbackPort;

    /**
     * s17 登陆时搜索服务端ip
     */
    private String s17LoginIp;

    /**
     * s17 登陆时搜索服务端端口
     */
    private int s17SearchPort;

    /**
     * 车辆的车牌颜色
     */
    private  int plateColorID;

    /**
     * 回放类型
     */
    private int playbackType;

    public int getPlateColorID() {
        return plateColorID;
    }

    public void setPlateColorID(int plateColorID) {
        this.plateColorID = plateColorID;
    }

    /**
     * 卡手机号码
     */
    private String simCarNum;

    /**
     * 设备类型
     */
    private int deviceType;

    /**
     * Only stored and printed by toString, never interpreted here; its unit is whatever the caller
     * of setVideoTime supplies.
     */
    private int videoTime;

    /**
     * Kept apart from uuid, which toString prints; deviceId, the sim number, device type, s17
     * fields and balanceGt fields do not appear in that output.
     */
    private String deviceId;

    /**
     * 车机id
     */
    private String uuid;

    /**
     * Returns the stored array itself, not a copy, so a caller that edits it changes this entity's
     * state as well.
     */
    public String[] getStartTimes() {
        return startTimes;
    }

    public void setStartTimes(String[] startTimes) {
        this.startTimes = startTimes;
    }

    public String[] getEndTimes() {
        return endTimes;
    }

    public void setEndTimes(String[] endTimes) {
        this.endTimes = endTimes;
    }

    /**
     * These arrays sit beside the single startTime and endTime pair and timeSegStr; nothing here
     * keeps the two arrays equal in length or in step with the pair or the string.
     */
    private String[] startTimes;
    private String [] endTimes;
    private String timeSegStr;

    public String getClassisNo() {
        return classisNo;
    }

    public void setClassisNo(String classisNo) {
        this.classisNo = classisNo;
    }

    private String classisNo;

    private String vinCode;

    /**
     * Starts at -1 and stays there until setAlarmType is called; toString prints it under the name
     * mAlarmType.
     */
    private int mAlarmType=-1;

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    private String position;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public double getTotalMiles() {
        return totalMiles;
    }

    public void setTotalMiles(double totalMiles) {
        this.totalMiles = totalMiles;
    }

    private String time;
    private int speed;
    private double totalMiles;

    private String carName;

    /**
     * Returns carName; no getCarName exists, so the value stored through setCarName is read back
     * here under the device-name getter and printed as carName by toString.
     */
    public String getDeviceName(){
        return carName;
    }
    public void setCarName(String carName) {
        this.carName = carName;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    public int getVisibleChannels() {
        return visibleChannels;
    }

    public void setVisibleChannels(int visibleChannels) {
        this.visibleChannels = visibleChannels;
    }

    public String getRegisterIp() {
        return registerIp;
    }

    public void setRegisterIp(String registerIp) {
        this.registerIp = registerIp;
    }

    public int getRegisterPort() {
        return registerPort;
    }

    public void setRegisterPort(int registerPort) {
        this.registerPort = registerPort;
    }

    public int getTransmitPort() {
        return transmitPort;
    }

    public void setTransmitPort(int transmitPort) {
        this.transmitPort = transmitPort;
    }

    public String getTransmitIp() {
        return transmitIp;
    }

    public void setTransmitIp(String transmitIp) {
        this.transmitIp = transmitIp;
    }

    public int getSelectedChannel() {
        return selectedChannel;
    }

    public void setSelectedChannel(int selectedChannel) {
        this.selectedChannel = selectedChannel;
    }

    /**
     * Link type from the external device library; toString prints it through its own toString, or
     * as null when it was never set.
     */
    private STLinkType linkType;

    public STLinkType getLinkType() {
        return linkType;
    }

    public void setLinkType(STLinkType linkType) {
        this.linkType = linkType;
    }

    private String startTime;
    private String endTime;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    /**
     * The accessors drop the field's is prefix, giving isHasGps and setHasGps, the usual boolean
     * bean pattern that tools mapping properties by name expect.
     */
    public boolean isHasGps() {
        return isHasGps;
    }

    public void setHasGps(boolean hasGps) {
        isHasGps = hasGps;
    }

    public boolean isHasVideo() {
        return isHasVideo;
    }

    public void setHasVideo(boolean hasVideo) {
        isHasVideo = hasVideo;
    }

    public int getPlaybackPort() {
        return playbackPort;
    }

    public void setPlaybackPort(int playbackPort) {
        this.playbackPort = playbackPort;
    }

    public int getPlaybackType() {
        return playbackType;
    }

    public void setPlaybackType(int playbackType) {
        this.playbackType = playbackType;
    }


    public String getTimeSegStr() {
        return timeSegStr;
    }

    public void setTimeSegStr(String timeSegStr) {
        this.timeSegStr = timeSegStr;
    }

    public int getVideoTime() {
        return videoTime;
    }

    public void setVideoTime(int videoTime) {
        this.videoTime = videoTime;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setAlarmType(int alarmType){
        mAlarmType = alarmType;
    }

    public int getAlarmType(){
        return mAlarmType;
    }

    public boolean isOnLine() {
        return isOnLine;
    }

    public void setOnLine(boolean onLine) {
        isOnLine = onLine;
    }

    public void setS17LoginIp(String s17ip) {
        this.s17LoginIp = s17ip;
    }

    public String getS17LoginIp() {
        return s17LoginIp;
    }

    /**
     * The parameter is named s17ip but holds the search port number that getS17SearchPort returns.
     */
    public void setS17SearchPort(int s17ip) {
        this.s17SearchPort = s17ip;
    }

    public int getS17SearchPort() {
        return s17SearchPort;
    }

    public void setSimCarNum(String simCarNum) {
        this.simCarNum = simCarNum;
    }

    /**
     * A null field is turned into an empty string on read, so callers never get null here, while
     * the field itself stays null until setSimCarNum is given a value.
     */
    public String getSimCarNum() {
        return simCarNum == null ? "" : simCarNum;
    }


    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * For example 5, binary 101, marks channels 0 and 2 on and channel 1 off; the field is an int,
     * so only bits 0 to 31 fit, while Node keeps its channel bits in a long.
     */
    public void setChannelBit(int channelBit) {
        this.channelBit = channelBit;
    }

    public int getChannelBit() {
        return channelBit;
    }

    public String getVinCode() {
        return vinCode;
    }

    public void setVinCode(String vinCode) {
        this.vinCode = vinCode;
    }

    /**
     * Builds a one-line dump; the password is always written as three asterisks, and deviceId,
     * simCarNum, classisNo, vinCode, isOnLine, the time arrays and the s17 and balanceGt fields
     * are left out. String fields are wrapped in quotes, so a null prints as 'null'.
     */
    @Override
    public String toString() {
        return "ConnectedCarInfoEntity{" +
                ", channelBits=" + channelBit +
                ", carName='" + carName + '\'' +
                ", videoTime=" + videoTime +
                ", channelCount=" + channelCount +
                ", visibleChannels=" + visibleChannels +
                ", registerIp='" + registerIp + '\'' +
                ", registerPort=" + registerPort +
                ", transmitPort=" + transmitPort +
                ", transmitIp='" + transmitIp + '\'' +
                ", selectedChannel=" + selectedChannel +
                ", linkType=" + linkType +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", userName='" + userName + '\'' +
                ", passWord='***'" +
                ", isHasGps=" + isHasGps +
                ", isHasVideo=" + isHasVideo +
                ", playbackPort=" + playbackPort +
                ", plateColorID=" + plateColorID +
                ", playbackType=" + playbackType +
                ", position='" + position + '\'' +
                ", time='" + time + '\'' +
                ", speed=" + speed +
                ", totalMiles=" + totalMiles +
                ", uuid='" + uuid + '\'' +
                ", mAlarmType=" + mAlarmType +
                ", timeSegStr='" + timeSegStr + '\'' +
                '}';
    }

    /**
     * Address pair for balanceGt, set and read only through the accessors below and kept out of
     * toString.
     */
    private String balanceGtIp;

    private int balanceGtPort;

    public String getBalanceGtIp() {
        return balanceGtIp;
    }

    public void setBalanceGtIp(String balanceGtIp) {
        this.balanceGtIp = balanceGtIp;
    }

    public int getBalanceGtPort() {
        return balanceGtPort;
    }

    public void setBalanceGtPort(int balanceGtPort) {
        this.balanceGtPort = balanceGtPort;
    }
}
