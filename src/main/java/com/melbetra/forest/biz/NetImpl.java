/*
 * Logs the client into one or more platform servers, keeping one WelvorixAPIs client and one login
 * handle per server. Each subscription, listener and platform-check call is then sent to every
 * server. loginServer must run first: until then, and after logoutServer, those calls return at
 * once because the client array is null. searchVideoAddressById asks only the first server and
 * caches the video IP and port it returns for the two getters. One eagerly created instance holds
 * all this state.
 */
package com.melbetra.forest.biz;

import com.welvorix.apis.WelvorixAPIs;
import com.welvorix.apis.IRegisterIOTCListener;
import com.melbetra.forest.base.entity.MessageEvent;
import com.melbetra.forest.login.model.UserEntity;
import com.melbetra.forest.utils.LogUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one WelvorixAPIs client and one login handle per server; index i of mWelvorixAPIs, mHandles and
 * the input arrays refer to the same server.
 */
public class NetImpl implements INetBiz {
    private static final NetImpl instance = new NetImpl();
    private int[] mHandles;
    private static final String TAG = NetImpl.class.getSimpleName();
    private WelvorixAPIs[] mWelvorixAPIs;
    /**
     * Set only by searchVideoAddressById, and reset by logoutServer.
     */
    private String mVideoIp;
    private int mVideoPort;

    /**
     * Passed as the last MVSPLoginServer argument for every server.
     */
    private static final int PLATFORM_TYPE = 2;

    public static NetImpl getInstance() {
        return instance;
    }

    @Override
    public int loginServer(String[] arrayIp, int[] arrayPort, UserEntity singleUserInfo, String regKey) {
        // Both arrays are replaced on each call, so clients from an earlier login are dropped
        // without a logout. arrayPort must be at least as long as arrayIp.
        mWelvorixAPIs = new WelvorixAPIs[arrayIp.length];
        mHandles = new int[arrayIp.length];
        for (int i = 0; i < arrayIp.length; i++) {
            mWelvorixAPIs[i] = new WelvorixAPIs();
        }
        LogUtils.INSTANCE.d(TAG, "loginServer start, mWelvorixAPIs == " + Arrays.toString(mWelvorixAPIs));
        // Posted after the new clients exist, so a registerIOListener call made in response finds
        // a non-null client array.
        EventBus.getDefault().post(new MessageEvent.RegisterIOListener());
        // A one-element buffer shared by every login call; this class never reads it.
        String[] result = new String[1];
        for (int i = 0; i < mWelvorixAPIs.length; i++) {
            mHandles[i] = mWelvorixAPIs[i].MVSPLoginServer(arrayIp[i], arrayPort[i]
                    , 1, singleUserInfo.getUserName()
                    , singleUserInfo.getPassWord(), 10, regKey,
                    result, PLATFORM_TYPE);
        }
        // Only the first server's handle is returned; for example, handles {5, 0} return 5 even
        // though the second login gave 0. An empty arrayIp makes this index throw.
        return mHandles[0];
    }

    /**
     * 退出当前服务器登录
     */
    @Override
    public void logoutServer() {
        LogUtils.INSTANCE.d(TAG, "----->start MVSPLogoutServer");
        // Handles equal to 0 are skipped and treated as never logged in. mHandles is not cleared,
        // but mWelvorixAPIs is nulled, so the broadcast methods below become no-ops.
        if (mWelvorixAPIs != null && mWelvorixAPIs.length != 0) {
            for (int i = 0; i < mHandles.length; i++) {
                if (mHandles[i] != 0) {
                    mWelvorixAPIs[i].MVSPLogoutServer(mHandles[i]);
                    LogUtils.INSTANCE.d(TAG, "----->MVSPLogoutServer");
                }
            }
            mVideoIp = null;
            mVideoPort = 0;
            mWelvorixAPIs = null;
        }
    }

    @Override
    public void registerIOListener(IRegisterIOTCListener listener) {
        if (mWelvorixAPIs == null || mWelvorixAPIs.length == 0) {
            return;
        }
        LogUtils.INSTANCE.d(TAG, "registerIOListener mWelvorixAPIs == " + Arrays.toString(mWelvorixAPIs));
        // Every server's client gets the same listener, so events from any server reach it.
        for (WelvorixAPIs api : mWelvorixAPIs) {
            api.registerIOListener(listener);
        }
    }

    @Override
    public void unRegisterIOListener(IRegisterIOTCListener listener) {
        if (mWelvorixAPIs == null || mWelvorixAPIs.length == 0) {
            return;
        }
        for (WelvorixAPIs api : mWelvorixAPIs) {
            api.unregisterIOListener(listener);
        }
    }

    @Override
    public void startRecvDevOnline(Object[] carIds) {
        if (mWelvorixAPIs == null || mWelvorixAPIs.length == 0) {
            return;
        }
        for (int i = 0; i < mWelvorixAPIs.length; i++) {
            // mHandles[i] pairs each client with its own login, and the same carIds go to every
            // server.
            int onlineResult = mWelvorixAPIs[i].MVSPStartRecvDevOnline(mHandles[i], carIds);
            LogUtils.INSTANCE.d(TAG, "onlineResult is " + onlineResult + ", carIds len is " + carIds.length);
        }
    }

    @Override
    public void dynamicGpsSub(Object[] carIds) {
        if (mWelvorixAPIs == null || mWelvorixAPIs.length == 0) {
            return;
        }
        for (int i = 0; i < mWelvorixAPIs.length; i++) {
            int dynamicGpsResult = mWelvorixAPIs[i].MVSPDynamicGpsSub(mHandles[i], carIds);
            LogUtils.INSTANCE.d(TAG, "dynamicGpsResult is " + dynamicGpsResult);
        }
    }

    @Override
    public void removeDynamicGpsSub(Object[] carIds) {
        if (mWelvorixAPIs == null || mWelvorixAPIs.length == 0) {
            return;
        }
        for (int i = 0; i < mWelvorixAPIs.length; i++) {
            int removeGpsResult = mWelvorixAPIs[i].MVSPRemoveDynamicGPSSub(mHandles[i], carIds);
            LogUtils.INSTANCE.d(TAG, "removeGpsResult is " + removeGpsResult);
        }
    }

    @Override
    public void searchVideoAddressById(String carId) {
        if (mWelvorixAPIs == null || mWelvorixAPIs.length == 0) {
            return;
        }
        // Only the first server is asked. A reply that lacks either IP or PORT leaves the
        // previously cached address in place.
        String videoAddress = mWelvorixAPIs[0].MVSPGetVideoipAndPort(mHandles[0], carId);
        try {
            JSONObject jsonObject = new JSONObject(videoAddress);
            String str_key_ip = "IP";
            String str_key_port = "PORT";
            if (jsonObject.has(str_key_ip) && jsonObject.has(str_key_port)) {
                mVideoIp = jsonObject.getString(str_key_ip);
                mVideoPort = jsonObject.getInt(str_key_port);
            }
        } catch (JSONException e) {
            LogUtils.INSTANCE.e(TAG, e.getMessage() + " date is " + new Date());
            CrashReport.postCatchedException(e);
        }
        LogUtils.INSTANCE.d(TAG, videoAddress + " ip is " + mVideoIp + ",port is " + mVideoPort + new Date());
    }

    @Override
    public void replyPlatformCheck(int result, String responseStr) {
        if (mWelvorixAPIs == null || mWelvorixAPIs.length == 0) {
            return;
        }
        for (int i = 0; i < mWelvorixAPIs.length; i++) {
            // The response text is sent as GBK bytes and is encoded again for each server.
            mWelvorixAPIs[i].MVSPPlatformCheckResponse(mHandles[i], result, putGbkString(responseStr));
        }
    }

    /**
     * Returns an empty array if the runtime lacks the GBK charset; a null text throws
     * NullPointerException.
     */
    private byte[] putGbkString(String text) {
        byte[] bytes;
        try {
            bytes = text.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            bytes = new byte[0];
        }
        return bytes;
    }

    /**
     * Returns 0 until an address lookup succeeds, and again after logout.
     */
    public int getVideoPort() {
        return mVideoPort;
    }

    public String getVideoIp() {
        return mVideoIp;
    }
}
