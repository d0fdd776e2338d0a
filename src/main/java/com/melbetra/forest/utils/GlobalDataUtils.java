/*
 * Holds process-wide session state in one shared instance plus two static fields. It covers the
 * logged-in server and user, the login server list, the video layout (channel count, frame type,
 * focused channel, per-stream open flags) and each vehicle's protocol type. Reads and writes go
 * through plain getters and setters with no synchronization; only protocolTypeMap is a concurrent
 * map. recycle resets just the vehicle and video state, so server, user, login list, isLogout and
 * the other flags survive it.
 */
package com.melbetra.forest.utils;

import com.melbetra.forest.base.entity.ProtocolType;
import com.melbetra.forest.constant.Constant;
import com.melbetra.forest.login.model.ServerEntity;
import com.melbetra.forest.video.base.entity.VideoFrameType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 全局数据：当前登录的用户和服务器、视频分屏状态、车辆协议类型等
 */
public class GlobalDataUtils {

    private static final GlobalDataUtils instance = new GlobalDataUtils();

    public static int sCurrMaxChannels = 4;//当前分屏的最大通道数
    public static int sBottomHeight;//视频底部栏高度

    public final String LOG_SAVE_PATH = Constant.SDCARD_ROOT_PATH + "mvsp/log/";
    public boolean isLogout;
    public int mSearchSafetyTime;//主动安全查询时间段
    /**
     * ConcurrentHashMap rejects null keys and values, so putting a missing vehicle ID or protocol
     * throws.
     */
    public final Map<Integer, ProtocolType> protocolTypeMap = new ConcurrentHashMap<>();//车辆ID -> 协议

    private String serverIP;
    private String userName;
    private int userId;
    private boolean singleCenterServer;
    private boolean showCheckbox = true;
    /**
     * getLoginList hands out this list itself, not a copy, so changes made by callers are shared;
     * setLoginList replaces the reference.
     */
    private List<ServerEntity> loginList = new ArrayList<>();
    private int focusChannel;
    private VideoFrameType videoFrameType = VideoFrameType.GROUP_FOUR;
    /**
     * Starts as null and recycle sets it back to null, so callers of getIsOpenStreamTag must
     * handle null.
     */
    private Map<Integer, Boolean> isOpenStreamTag;

    public static GlobalDataUtils getInstance() {
        return instance;
    }

    public String getServerIP() {
        return serverIP;
    }

    public void setServerIP(String serverIP) {
        this.serverIP = serverIP;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public boolean isSingleCenterServer() {
        return singleCenterServer;
    }

    public void setSingleCenterServer(boolean singleCenterServer) {
        this.singleCenterServer = singleCenterServer;
    }

    public boolean isShowCheckbox() {
        return showCheckbox;
    }

    public void setShowCheckbox(boolean showCheckbox) {
        this.showCheckbox = showCheckbox;
    }

    public List<ServerEntity> getLoginList() {
        return loginList;
    }

    public void setLoginList(List<ServerEntity> loginList) {
        this.loginList = loginList;
    }

    public int getFocusChannel() {
        return focusChannel;
    }

    public void setFocusChannel(int focusChannel) {
        this.focusChannel = focusChannel;
    }

    public VideoFrameType getVideoFrameType() {
        return videoFrameType;
    }

    public void setVideoFrameType(VideoFrameType videoFrameType) {
        this.videoFrameType = videoFrameType;
    }

    public Map<Integer, Boolean> getIsOpenStreamTag() {
        return isOpenStreamTag;
    }

    public void setIsOpenStreamTag(Map<Integer, Boolean> isOpenStreamTag) {
        this.isOpenStreamTag = isOpenStreamTag;
    }

    /**
     * 清除会话中的车辆和视频状态
     */
    public void recycle() {
        // Restores the defaults the fields start with: GROUP_FOUR and 4 channels.
        protocolTypeMap.clear();
        isOpenStreamTag = null;
        focusChannel = 0;
        videoFrameType = VideoFrameType.GROUP_FOUR;
        sCurrMaxChannels = 4;
    }
}
