/*
 * Fills an STNetDeviceInfo from a connected-vehicle entity and logs into the device through
 * mNetDevice, in three ways: the entity's own transmit server, a proxy the caller gives, or an S17
 * path that picks its server from the load-balance setting. The device's response from each login
 * goes through getLoginResult, which turns it into a single int code, while logout passes the
 * device's result straight back. One lazily created instance is shared by all callers.
 */
package com.melbetra.forest.biz;

import com.melbetra.forest.base.entity.ConnectedCarInfoEntity;
import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.utils.StringUtil;
import com.symetia.common.STResponseData;
import com.symetia.netdevice.STNetDeviceCallback;
import com.symetia.netdevice.STNetDeviceInfo;
import com.symetia.netdevice.devtype.STLinkType;
import com.symetia.rmmapdemo.utils.LogManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录相关接口
 */

public class LoginBizImpl implements ILoginBiz {

    private static final String TAG = LoginBizImpl.class.getSimpleName();
    private static LoginBizImpl instance;

    private LoginBizImpl() {

    }

    /**
     * The outer null test avoids locking once the instance exists. The inner test stops two
     * threads that both saw null from each creating an instance.
     */
    public static LoginBizImpl getInstance() {
        if (instance == null) {
            synchronized (LoginBizImpl.class) {
                if (instance == null) {
                    instance = new LoginBizImpl();
                }
            }
        }
        return instance;
    }

    /**
     * 登录服务器
     *
     * @param connectedCarInfoEntity
     * @param callback
     */
    @Override
    public int loginServer(ConnectedCarInfoEntity connectedCarInfoEntity, STNetDeviceCallback callback) {
        STNetDeviceInfo paramStNetDeviceInfo = new STNetDeviceInfo();
        // The device id goes into the device IP field, and username and password are left empty
        // because this login uses no account.
        paramStNetDeviceInfo.setDeviceIP(connectedCarInfoEntity.getDeviceId());
        paramStNetDeviceInfo.setUsername("");
        paramStNetDeviceInfo.setPassword("");
        paramStNetDeviceInfo.setProxyServerIP(connectedCarInfoEntity.getTransmitIp());
        // A transmit port of 0 counts as unset and falls back to 6005; for example 0 gives 6005
        // and 7000 gives 7000.
        paramStNetDeviceInfo.setProxyServerPort(connectedCarInfoEntity.getTransmitPort() == 0 ? 6005 : connectedCarInfoEntity.getTransmitPort());
        paramStNetDeviceInfo.setPlateColorID(connectedCarInfoEntity.getPlateColorID());
        paramStNetDeviceInfo.setDeviceName(connectedCarInfoEntity.getDeviceName());
        paramStNetDeviceInfo.setLinkType(STLinkType.LINK_MVSP);
        STResponseData stResponseData = mNetDevice.loginServer(paramStNetDeviceInfo, callback);
        return getLoginResult(stResponseData);
    }

    /**
     * 代理场景连接
     *
     * @param connectedCarInfoEntity
     * @param proxyIp                代理IP
     * @param proxyPort              代理端口
     */
    @Override
    public int loginServer(ConnectedCarInfoEntity connectedCarInfoEntity, String proxyIp, int proxyPort, STNetDeviceCallback callback) {
        STNetDeviceInfo paramStNetDeviceInfo = new STNetDeviceInfo();
        paramStNetDeviceInfo.setDeviceIP(connectedCarInfoEntity.getDeviceId());
        paramStNetDeviceInfo.setUsername("");
        paramStNetDeviceInfo.setPassword("");
        // Unlike the first overload, the proxy address and port are used exactly as given, with no
        // default when the port is 0.
        paramStNetDeviceInfo.setProxyServerIP(proxyIp);
        paramStNetDeviceInfo.setProxyServerPort(proxyPort);
        paramStNetDeviceInfo.setPlateColorID(connectedCarInfoEntity.getPlateColorID());
        paramStNetDeviceInfo.setDeviceName(connectedCarInfoEntity.getDeviceName());
        paramStNetDeviceInfo.setLinkType(STLinkType.LINK_MVSP);
        STResponseData stResponseData = mNetDevice.loginServer(paramStNetDeviceInfo, callback);
        return getLoginResult(stResponseData);
    }

    /**
     * 登录S17,不需要账号密码
     *
     * @param connectedCarInfoEntity
     * @param callback
     * @return
     */
    @Override
    public int loginDeviceByS17(ConnectedCarInfoEntity connectedCarInfoEntity, STNetDeviceCallback callback) {
        STNetDeviceInfo paramStNetDeviceInfo = new STNetDeviceInfo();
        paramStNetDeviceInfo.username = "";
        paramStNetDeviceInfo.password = "";
        // Here the link type comes from the entity, while the other two logins always use
        // LINK_MVSP.
        paramStNetDeviceInfo.linkType = connectedCarInfoEntity.getLinkType();

        // Under load balancing the balance gateway is preferred when set. An empty gateway IP
        // falls back to the S17 login IP, and a gateway port of 0 falls back to the transmit port.
        // The two fallbacks are independent, so a set gateway IP with port 0 is paired with the
        // transmit port.
        if (ServerUtils.getInstance().isLoadBalance()) {
            paramStNetDeviceInfo.proxyServerIP = StringUtil.isEmpty(connectedCarInfoEntity.getBalanceGtIp()) ? connectedCarInfoEntity.getS17LoginIp() : connectedCarInfoEntity.getBalanceGtIp();
            paramStNetDeviceInfo.proxyServerPort = connectedCarInfoEntity.getBalanceGtPort() == 0 ? connectedCarInfoEntity.getTransmitPort() : connectedCarInfoEntity.getBalanceGtPort();
        } else {
            paramStNetDeviceInfo.proxyServerIP = connectedCarInfoEntity.getS17LoginIp();
            paramStNetDeviceInfo.proxyServerPort = connectedCarInfoEntity.getTransmitPort();
        }
        paramStNetDeviceInfo.plateColorID = connectedCarInfoEntity.getPlateColorID();
        paramStNetDeviceInfo.deviceName = connectedCarInfoEntity.getDeviceName();
        // When StringUtil.isEmpty reports the SIM number empty, an empty string is sent instead of
        // the entity's value.
        paramStNetDeviceInfo.simCardNum = StringUtil.isEmpty(connectedCarInfoEntity.getSimCarNum()) ? "" : connectedCarInfoEntity.getSimCarNum();
        paramStNetDeviceInfo.bProxy = true;
        STResponseData stResponseData = mNetDevice.loginServer(paramStNetDeviceInfo, callback);
        return getLoginResult(stResponseData);
    }

    /**
     * 登出服务器
     *
     * @param callback
     * @return
     */
    @Override
    public int logout(STNetDeviceCallback callback) {
        return mNetDevice.logoutDevice(callback);
    }

    /**
     * Returns -1 for a null response. Otherwise it returns the response's error code, except that
     * for code 7 the code is read from RESPONSE.ERRORCODE in the response JSON. For example, error
     * 7 with body {"RESPONSE":{"ERRORCODE":3}} returns 3, and error 7 with no RESPONSE key returns
     * -1.
     */
    private int getLoginResult(STResponseData stResponseData) {
        if (stResponseData == null) {
            return -1;
        }
        int result = stResponseData.getError();
        if (result == 7) {
            try {
                JSONObject callBackResultJosns = new JSONObject(stResponseData.getResponseStr());
                if (callBackResultJosns.has("RESPONSE")) {
                    JSONObject jsonObject = callBackResultJosns.getJSONObject("RESPONSE");
                    result = jsonObject.getInt("ERRORCODE");
                } else {
                    result = -1;
                }
            } catch (JSONException e) {
                LogManager.e(TAG, e.getMessage());
            }
        }
        return result;
    }
}
