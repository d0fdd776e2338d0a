/*
 * Gson model of a login response. Each field is bound to an upper-case JSON key through
 * SerializedName. Nested UAPLIST and GROUPUSERLIST arrays are read into Uap and User objects.
 * Constants give names to the status codes and to the value that counts as enabled.
 */
package com.melbetra.forest.login.model;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

/**
 * 登录返回数据
 */
public class LoginResult {

    /**
     * SUCCESS through USER_EXPIRE are 0 to 3, and SERVER_FAILED is -3.
     */
    public final static int SUCCESS = 0x00;
    public final static int USERPWD_ERROR = 0x01;
    public final static int USER_DISUSER = 0x02;
    public final static int USER_EXPIRE = 3;
    public final static int SERVER_FAILED = -3;

    public final static int ENABLE = 1;

    @SerializedName("ERRORCODE")
    private int errorCode;
    @SerializedName("FLOW")
    private int flow;
    @SerializedName("REALFLOW")
    private double realflow;
    @SerializedName("REGKEY")
    private String regKey;
    @SerializedName("NETTYPE")
    private int netType;
    @SerializedName("ENABLE")
    private int enable = ENABLE;
    @SerializedName("VIDEOTIME")
    private int videoTime;
    @SerializedName("VALIDTIME")
    private int validTime;
    @SerializedName("BIZQUERYPORT")
    private int activeSafetyPort = -1;
    @SerializedName("ALARMSVRPORT")
    private int alarmSvrPort;

    @SerializedName("UAPLIST")
    private Uap[] uapList;

    @SerializedName("GROUPUSERLIST")
    private User[] groupUserList;

    @SerializedName("USERID")
    private int userId;

    @SerializedName("BASESERVERIP")
    private String mBaseServerIp;
    @SerializedName("BASESERVERPORT")
    private int mBaseServerPort;
    @SerializedName("TOKEN")
    private String mToken;
    @SerializedName("LOADBALANCE")
    private int loadBalance;
    @SerializedName("CMDIDLIST")
    private List<String> mCmdIdList;


    //服务器版本号
    @SerializedName("MangroveVersion")
    private String mVersion;

    /**
     * An explicit no-arg constructor lets Gson run the field initializers, so the defaults of
     * enable and activeSafetyPort survive missing keys.
     */
    public LoginResult() {
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getRegKey() {
        return regKey;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }


    public int getVideoTime() {
        return videoTime;
    }

    public int getValidTime() {
        return validTime;
    }

    public void setValidTime(int validTime) {
        this.validTime = validTime;
    }

    public int getActiveSafetyPort() {
        return activeSafetyPort;
    }

    public int getAlarmSvrPort() {
        return alarmSvrPort;
    }

    public Uap[] getUapList() {
        return uapList;
    }

    /**
     * Package-private; LoginUtils.getUserId reads it to look up a user id by name.
     */
    User[] getGroupUserList() {
        return groupUserList;
    }

    public int getBaseServerPort() {
        return mBaseServerPort;
    }

    public String getBaseServerIp() {
        return mBaseServerIp;
    }

    public String getToken() {
        return mToken;
    }

    public List<String> getCmdIdList() {
        return mCmdIdList;
    }

    public String getVersion() {
        return mVersion;
    }

    public int getUserId() {
        return userId;
    }

    public boolean isLoadBalance() {
        // Only the value 1 counts as true; 0, 2 and any other value give false.
        return 1 == loadBalance;
    }

    @Override
    public String toString() {
        // userId, loadBalance and the server version are left out of this string.
        return "LoginResult{" +
                "errorCode=" + errorCode +
                ", realflow=" + realflow +
                ", flow=" + flow +
                ", regKey='" + regKey + '\'' +
                ", netType=" + netType +
                ", enable=" + enable +
                ", videoTime=" + videoTime +
                ", validTime=" + validTime +
                ", activeSafetyPort=" + activeSafetyPort +
                ", alarmSvrPort=" + alarmSvrPort +
                ", uapList=" + Arrays.toString(uapList) +
                ", groupUserList=" + Arrays.toString(groupUserList) +
                ", mBaseServerIp='" + mBaseServerIp + '\'' +
                ", mBaseServerPort=" + mBaseServerPort +
                ", mToken='" + mToken + '\'' +
                ", mCmdIdList=" + mCmdIdList +
                '}';
    }

    /**
     * One entry of UAPLIST, holding an IP and a port.
     */
    public static class Uap {
        @SerializedName("PORT")
        private int port;
        @SerializedName("IP")
        private String ip;

        public int getPort() {
            return port;
        }

        public String getIp() {
            return ip;
        }

    }

    /**
     * One entry of GROUPUSERLIST, pairing a user name with an id.
     */
    public static class User {

        @SerializedName("USERNAME")
        private String userName;
        @SerializedName("USERID")
        private int userId;

        public String getUserName() {
            return userName;
        }

        int getUserId() {
            return userId;
        }
    }

}
