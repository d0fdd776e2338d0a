package com.welvorix.apis;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.platform.PlatformClient;

/**
 * Stand-in for the platform session SDK: one session with the stand-in platform at the UAP address
 * the app hands it (from the web login's UAPLIST). Login answers a handle (0 = failed: unreachable
 * address, wrong user or registration key). While logged in it fetches the platform's pushes for
 * this session (online states, GPS and alarms of the vehicles subscribed, protocol lists, other
 * login, platform checks) and hands each to the registered listeners, in the byte layouts written
 * at the top of {@link com.welvorix.common.GpsInfo}.
 */
public class WelvorixAPIs {

    private final List<IRegisterIOTCListener> listeners = new CopyOnWriteArrayList<>();
    private String ip;
    private int port;
    private volatile int handle;

    public int MVSPLoginServer(String ip, int port, int loginType, String userName, String password, int timeoutSeconds,
                               String regKey, String[] result, int platformType) {
        JSONObject answer = PlatformClient.call(ip, port, "session/login", "user", userName, "pwd", password,
                "regkey", regKey, "platform", platformType);
        if (result != null && result.length > 0) {
            result[0] = answer == null ? "" : answer.toString();
        }
        if (answer == null || answer.optInt("ERRORCODE", -1) != 0) {
            return 0;
        }
        this.ip = ip;
        this.port = port;
        int session = answer.optInt("HANDLE");
        handle = session;
        Thread poller = new Thread(() -> poll(session), "standin-session-" + session);
        poller.setDaemon(true);
        poller.start();
        return session;
    }

    public int MVSPLogoutServer(int handle) {
        if (handle == 0 || handle != this.handle) {
            return -1;
        }
        this.handle = 0;
        return code(PlatformClient.call(ip, port, "session/logout", "handle", handle));
    }

    public void registerIOListener(IRegisterIOTCListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterIOListener(IRegisterIOTCListener listener) {
        listeners.remove(listener);
    }

    public int MVSPStartRecvDevOnline(int handle, Object[] vehicleIds) {
        return code(PlatformClient.call(ip, port, "session/online", "handle", handle, "ids", join(vehicleIds)));
    }

    public int MVSPDynamicGpsSub(int handle, Object[] vehicleIds) {
        return code(PlatformClient.call(ip, port, "session/gpssub", "handle", handle, "ids", join(vehicleIds)));
    }

    public int MVSPRemoveDynamicGPSSub(int handle, Object[] vehicleIds) {
        return code(PlatformClient.call(ip, port, "session/gpsunsub", "handle", handle, "ids", join(vehicleIds)));
    }

    /** Answer {"IP":..,"PORT":..} of the vehicle's media gateway, or {} when unknown. */
    public String MVSPGetVideoipAndPort(int handle, String vehicleId) {
        JSONObject answer = PlatformClient.call(ip, port, "session/video", "handle", handle, "vehicle", vehicleId);
        return answer == null || code(answer) != 0 ? "{}" : answer.toString();
    }

    public int MVSPPlatformCheckResponse(int handle, int result, byte[] gbkText) {
        return code(PlatformClient.call(ip, port, "session/check", "handle", handle, "result", result,
                "msg", new String(gbkText, Charset.forName("GBK"))));
    }

    private void poll(int session) {
        while (handle == session) {
            JSONObject answer = PlatformClient.call(ip, port, "session/poll", "handle", session);
            JSONArray pushes = answer == null ? null : answer.optJSONArray("PUSH");
            if (pushes == null) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
                continue;
            }
            for (int i = 0; i < pushes.length() && handle == session; i++) {
                JSONObject push = pushes.optJSONObject(i);
                byte[] data = Base64.decode(push.optString("DATA"), Base64.NO_WRAP);
                for (IRegisterIOTCListener listener : listeners) {
                    listener.receviceSessionInfo(push.optInt("CMD"), data, data.length);
                }
            }
        }
    }

    private static String join(Object[] ids) {
        StringBuilder sb = new StringBuilder();
        for (Object id : ids) {
            sb.append(sb.length() == 0 ? "" : ",").append(id);
        }
        return sb.toString();
    }

    private static int code(JSONObject answer) {
        return answer == null ? -1 : answer.optInt("ERRORCODE", -1);
    }
}
