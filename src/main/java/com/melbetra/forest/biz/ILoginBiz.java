package com.melbetra.forest.biz;

import com.melbetra.forest.base.entity.ConnectedCarInfoEntity;
import com.symetia.netdevice.STNetDeviceCallback;

/**
 * Login contract for a single device connection; every implementation turns the SDK response into
 * an int code, where -1 means no response or an unreadable one.
 */
public interface ILoginBiz extends IBaseBiz{

    /**
     * 登录设备
     *
     * @param connectedCarInfoEntity
     * @param callback
     * @return
     */
    int loginServer(ConnectedCarInfoEntity connectedCarInfoEntity, STNetDeviceCallback callback);

    /**
     * 代理场景连接
     *
     * @param proxyIp   代理IP
     * @param proxyPort 代理端口
     * @param callback  回调函数
     */
    int loginServer(ConnectedCarInfoEntity connectedCarInfoEntity, String proxyIp, int proxyPort, STNetDeviceCallback callback);


    /**
     * 登录S17,不需要账号密码
     *
     * @param connectedCarInfoEntity
     * @param callback
     * @return
     */
    int loginDeviceByS17(ConnectedCarInfoEntity connectedCarInfoEntity, STNetDeviceCallback callback);

    /**
     * 注销
     *
     * @param callback
     * @return
     */
    int logout(STNetDeviceCallback callback);
}
