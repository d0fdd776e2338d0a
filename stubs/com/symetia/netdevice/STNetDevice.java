package com.symetia.netdevice;

import com.symetia.common.STResponseData;
import com.symetia.netdevice.devtype.STNetDevMsgType;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONObject;

import standin.platform.PlatformClient;

/**
 * Stand-in for the recorder SDK's device connection (the app keeps one, {@code IBaseBiz.mNetDevice}):
 * it logs in to a device through the proxy (media gateway) address it is given, which here is the
 * stand-in platform, and the stream, playback and search stand-ins go through it to that device.
 * Answers: 0 = done; login errors that the platform reports come back as error 7 with
 * {@code {"RESPONSE":{"ERRORCODE":n}}}; an unreachable proxy gives error -1. A login replaces the
 * connection the object had.
 */
public class STNetDevice {

    private static final int CONNECT_FAILED = -1;
    private static final int DEVICE_REFUSED = 7;

    private String proxyIp;
    private int proxyPort;
    private String vehicleId;

    public synchronized STResponseData loginServer(STNetDeviceInfo info, STNetDeviceCallback callback) {
        vehicleId = null;
        JSONObject answer = PlatformClient.call(info.proxyServerIP, info.proxyServerPort, "device/login",
                "dev", info.deviceIP, "name", info.deviceName, "color", info.plateColorID,
                "sim", info.simCardNum, "link", info.linkType);
        if (answer == null) {
            return new STResponseData(CONNECT_FAILED, "");
        }
        int errorCode = answer.optInt("ERRORCODE", -1);
        if (errorCode != 0) {
            return new STResponseData(DEVICE_REFUSED, "{\"RESPONSE\":{\"ERRORCODE\":" + errorCode + "}}");
        }
        proxyIp = info.proxyServerIP;
        proxyPort = info.proxyServerPort;
        vehicleId = answer.optString("VEHICLEID");
        tell(callback, STNetDevMsgType.DEVICE_LOGIN, answer.toString());
        return new STResponseData(0, answer.toString());
    }

    public synchronized int logoutDevice(STNetDeviceCallback callback) {
        if (vehicleId == null) {
            return -1;
        }
        request("device/logout");
        vehicleId = null;
        tell(callback, STNetDevMsgType.DEVICE_LOGOUT, "{}");
        return 0;
    }

    public int openTalk(boolean isTwoWay) {
        return errorCode(request("device/talk", "open", 1, "twoway", isTwoWay ? 1 : 0));
    }

    public int closeTalk() {
        return errorCode(request("device/talk", "open", 0));
    }

    public STResponseData MVSPsendSMSToDevice(String msg, String flag, boolean isProtocol2019) {
        JSONObject answer = request("device/sms", "msg", msg, "flag", flag, "protocol", isProtocol2019 ? 2019 : 2013);
        return new STResponseData(errorCode(answer), answer == null ? "" : answer.toString());
    }

    /**
     * Stand-in plumbing: a call to the logged-in device at its proxy address, or null when no
     * device is logged in or the proxy does not answer.
     */
    public JSONObject request(String call, Object... keyValues) {
        String ip;
        int port;
        String vehicle;
        synchronized (this) {
            ip = proxyIp;
            port = proxyPort;
            vehicle = vehicleId;
        }
        if (vehicle == null) {
            return null;
        }
        Object[] all = Arrays.copyOf(keyValues, keyValues.length + 2);
        all[keyValues.length] = "vehicle";
        all[keyValues.length + 1] = vehicle;
        return PlatformClient.call(ip, port, call, all);
    }

    private static int errorCode(JSONObject answer) {
        return answer == null ? -1 : answer.optInt("ERRORCODE", -1);
    }

    private static void tell(STNetDeviceCallback callback, STNetDevMsgType type, String json) {
        if (callback != null) {
            byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
            callback.deviceMsgCallback(type, bytes, bytes.length, 0);
        }
    }
}
