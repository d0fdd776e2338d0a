package com.melbetra.forest.biz;

import com.welvorix.apis.IRegisterIOTCListener;
import com.melbetra.forest.login.model.UserEntity;

/**
 * 客户端登录网络服务器相关接口
 */

public interface INetBiz extends IBaseBiz {

    /**
     * 登录服务器
     *
     * @param arrayIp
     * @param arrayPort
     * @param singleUserInfo
     * @param regKey
     * @return
     */
    int loginServer(String[] arrayIp, int[] arrayPort, UserEntity singleUserInfo, String regKey);

    /**
     * 注销服务器登录
     */
    void logoutServer();

    /**
     * 注册IO回调
     *
     * @param listener gps回调
     */
    void registerIOListener(IRegisterIOTCListener listener);

    /**
     * 取消注册IO回调
     *
     * @param listener gps回调
     */
    void unRegisterIOListener(IRegisterIOTCListener listener);

    /**
     * 命令设备注册上线（对应的车辆id）
     *
     * @param carIds
     */
    void startRecvDevOnline(Object[] carIds);

    /**
     * 订阅动态GPS（对应的车辆id）
     *
     * @param carIds
     */
    void dynamicGpsSub(Object[] carIds);

    /**
     * 移除动态GPS订阅（对应的车辆id）
     *
     * @param carIds
     */
    void removeDynamicGpsSub(Object[] carIds);

    /**
     * 根据车辆id获取host
     *
     * @param carId
     */
    void searchVideoAddressById(String carId);

    /**
     * 安全认证回复
     *
     * @param result
     * @param responseStr
     */
    void replyPlatformCheck(int result , String responseStr);


}
