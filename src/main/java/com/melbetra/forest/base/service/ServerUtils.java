/*
 * Process-wide client for the platform. loginServer sends the login call and, when the platform
 * accepts it, keepSession stores the host, reg key, gateway lists, ports, token, version and
 * permissions in this instance. initServerAddress then builds the business and alarm addresses
 * from these, and recycle resets everything. All later calls read this shared state: SOAP calls
 * pass through soap, which wraps and unwraps the payload, and HTTP calls pass through httpAsync
 * and request, which add the token. Async methods queue their work on one thread pool and report
 * only through the listener.
 */
package com.melbetra.forest.base.service;

import android.util.Base64;

import com.google.gson.Gson;
import com.melbetra.forest.base.entity.HttpMsg;
import com.melbetra.forest.login.model.LoginResult;
import com.melbetra.forest.login.model.LoginUtils;
import com.melbetra.forest.login.model.UserEntity;
import com.melbetra.forest.monitor.entity.CarListBean;
import com.melbetra.forest.monitor.entity.CargroupBean;
import com.melbetra.forest.tab.utils.UserPower;
import com.melbetra.forest.utils.GlobalDataUtils;
import com.melbetra.forest.utils.LogUtils;
import com.melbetra.forest.utils.UrlUtils;
import com.melbetra.forest.utils.WebServiceMsgType;
import com.welvorix.common.GpsInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台的网络接口：SOAP（POST /ServicePort，参数为 base64 的 JSON，返回 base64 的 gzip JSON）和 HTTP 接口。
 * 保存登录返回的会话数据；带回调的请求在后台线程执行并在该线程回调，失败时 what 为 HttpMsg.FAILURE。
 */
public class ServerUtils {

    private static final String TAG = ServerUtils.class.getSimpleName();
    /**
     * Created eagerly; every caller of getInstance shares the session fields below.
     */
    private static final ServerUtils instance = new ServerUtils();
    private static final int CLIENT_TYPE = 2;
    /**
     * Milliseconds: request uses it as a 6000 ms connect timeout and five times that, 30000 ms, as
     * the read timeout.
     */
    private static final int TIMEOUT = 6 * 1000;
    private static final String S17_CALENDAR = HttpApi.S17_API + "/v1/record/calendar";
    private static final String S17_SEARCH = HttpApi.S17_API + "/v1/record/search";

    /**
     * Set by keepSession and cleared by recycle.
     */
    public boolean isDriverLogin;
    /**
     * 实时视频的播放时长（分钟）
     */
    public int videoRecordLen;

    /**
     * Cached pool: each queued request takes an idle thread or a new one, so requests run in
     * parallel and callbacks may arrive in any order.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    /**
     * Transaction number for each SOAP envelope; incrementAndGet makes the first one 1 and gives
     * concurrent requests distinct numbers.
     */
    private final AtomicInteger mTransNo = new AtomicInteger();
    private final Gson mGson = new Gson();

    private String mLoginAddress;
    private String mLoginHost;
    private String mRegKey = "";
    private String[] mUapIPArr = new String[0];
    private int[] mUapPortArr = new int[0];
    private int mActiveSafetyPort = -1;
    private int mAlarmSvrPort;
    private boolean mLoadBalance;
    private String mBaseServerAddress;
    private String mToken;
    private String mVersion;
    private String mBizAddress;
    private String mAlarmAddress;

    public interface OnHttpListener {
        void onHttpResult(HttpMsg msg);
    }

    public static ServerUtils getInstance() {
        return instance;
    }

    // ---------------------------------------------------------------- session

    /**
     * 登录平台（0xB001）。回调的 msg 总是 LoginResult：失败时错误码为 SERVER_FAILED
     */
    public void loginServer(UserEntity userEntity, OnHttpListener listener) {
        // Runs on the executor. what is SUCCESS whenever a reply was parsed, even when the
        // platform rejected the login, so callers must check the LoginResult error code. The
        // session is stored only when that code equals LoginResult.SUCCESS.
        mExecutor.execute(() -> {
            try {
                JSONObject param = new JSONObject();
                param.put("FORCELOGIN", 1);
                param.put("USERNAME", userEntity.getUserName());
                param.put("PASSWORD", userEntity.getPassWord());
                param.put("CLIENTTYPE", CLIENT_TYPE);
                // Login sends an empty reg key, since none exists until this reply arrives; the
                // address comes from the user entity, not from an earlier session.
                JSONObject reply = soap(userEntity.getLoginIp(), WebServiceMsgType.LOGIN_MSGTYPE, "", param);
                LoginResult loginResult = mGson.fromJson(reply.getJSONObject("PARAM").toString(), LoginResult.class);
                if (loginResult.getErrorCode() == LoginResult.SUCCESS) {
                    keepSession(userEntity, loginResult);
                }
                listener.onHttpResult(new HttpMsg(HttpMsg.SUCCESS, loginResult));
            } catch (Exception e) {
                LogUtils.INSTANCE.e(TAG, "loginServer " + e);
                LoginResult loginResult = new LoginResult();
                loginResult.setErrorCode(LoginResult.SERVER_FAILED);
                loginResult.setValidTime(-1);
                listener.onHttpResult(new HttpMsg(HttpMsg.FAILURE, loginResult));
            }
        });
    }

    /**
     * mLoginHost keeps the text before the first colon, so "host:6000" gives "host". A null
     * gateway list becomes empty arrays. The IP and port arrays stay index-aligned: entry i of
     * each comes from gateway i.
     */
    private void keepSession(UserEntity userEntity, LoginResult loginResult) {
        mLoginAddress = userEntity.getLoginIp();
        mLoginHost = mLoginAddress.split(":")[0];
        mRegKey = loginResult.getRegKey();
        LoginResult.Uap[] uapList = loginResult.getUapList() == null ? new LoginResult.Uap[0] : loginResult.getUapList();
        mUapIPArr = new String[uapList.length];
        mUapPortArr = new int[uapList.length];
        for (int i = 0; i < uapList.length; i++) {
            mUapIPArr[i] = uapList[i].getIp();
            mUapPortArr[i] = uapList[i].getPort();
        }
        mActiveSafetyPort = loginResult.getActiveSafetyPort();
        mAlarmSvrPort = loginResult.getAlarmSvrPort();
        mLoadBalance = loginResult.isLoadBalance();
        mBaseServerAddress = loginResult.getBaseServerIp() + ":" + loginResult.getBaseServerPort();
        mToken = loginResult.getToken();
        mVersion = loginResult.getVersion();
        videoRecordLen = loginResult.getVideoTime();
        int userId = loginResult.getUserId();
        // A non-zero userId from the reply is used as is; 0 falls back to LoginUtils, which
        // receives the reply and the user name.
        GlobalDataUtils.getInstance().setUserId(userId != 0 ? userId
                : LoginUtils.getInstance().getUserId(loginResult, userEntity.getUserName()));
        // 没有权限列表时各项权限都打开
        List<String> cmdIds = loginResult.getCmdIdList();
        // With no list, every permission below is granted but isDriverLogin stays false. With a
        // list, each flag is true only if its id is in it, so an empty list denies all of them.
        boolean all = cmdIds == null;
        UserPower userPower = UserPower.Companion.get();
        isDriverLogin = !all && cmdIds.contains(UserPower.DRIVER_LOGIN);
        userPower.setOpenVideo(all || cmdIds.contains(UserPower.OPEN_VIDEO));
        userPower.setRealCapture(all || cmdIds.contains(UserPower.REAL_CAPTURE));
        userPower.setTalk(all || cmdIds.contains(UserPower.TALK));
        userPower.setSendText(all || cmdIds.contains(UserPower.SEND_TEXT));
        userPower.setOpenBack(all || cmdIds.contains(UserPower.OPEN_BACK));
        userPower.setTrackBack(all || cmdIds.contains(UserPower.TRACK_BACK));
        userPower.setBackCapture(all || cmdIds.contains(UserPower.BACK_CAPTURE));
        userPower.setActiveSafe(all || cmdIds.contains(UserPower.ACTIVE_SAFE));
    }

    /**
     * 登录成功后确定主动安全查询和报警处理接口的地址
     */
    public void initServerAddress() {
        // Combines the host from keepSession with the two ports from the reply, so it must run
        // after a successful login. Before that, the addresses are built from null and the default
        // ports, for example "null:-1".
        mBizAddress = mLoginHost + ":" + mActiveSafetyPort;
        mAlarmAddress = mLoginHost + ":" + mAlarmSvrPort;
    }

    /**
     * 清除会话数据
     */
    public void recycle() {
        // Restores the values the fields start with, so isS17, getActiveSafetyPort and the address
        // fields read as they did before any login. The user id in GlobalDataUtils and the
        // UserPower flags are not touched here.
        mLoginAddress = null;
        mLoginHost = null;
        mRegKey = "";
        mUapIPArr = new String[0];
        mUapPortArr = new int[0];
        mActiveSafetyPort = -1;
        mAlarmSvrPort = 0;
        mLoadBalance = false;
        mBaseServerAddress = null;
        mToken = null;
        mVersion = null;
        mBizAddress = null;
        mAlarmAddress = null;
        isDriverLogin = false;
        videoRecordLen = 0;
    }

    public String getRegKey() {
        return mRegKey;
    }

    public String[] getUapIPArr() {
        return mUapIPArr;
    }

    public int[] getUapPortArr() {
        return mUapPortArr;
    }

    /**
     * 主动安全查询端口，-1 表示平台没有主动安全
     */
    public int getActiveSafetyPort() {
        return mActiveSafetyPort;
    }

    public boolean isLoadBalance() {
        return mLoadBalance;
    }

    /**
     * 平台版本为 S17 时，回放等走 S17 的接口
     */
    public boolean isS17() {
        // Case-insensitive substring test: a version "v2.s17.3" counts as S17, while a null
        // version, before login or after recycle, does not.
        return mVersion != null && mVersion.toUpperCase().contains("S17");
    }

    // ---------------------------------------------------------------- SOAP

    /**
     * 车组列表（0xB002）；失败时为空的 CargroupBean
     */
    public CargroupBean getCarGroups() {
        // Runs the request on the calling thread and blocks until it returns or times out, so it
        // must be called off the main thread. Any error, including a missing session, yields an
        // empty bean rather than null.
        try {
            JSONObject reply = soap(mLoginAddress, WebServiceMsgType.GETGROUP_TYPE, mRegKey, null);
            return mGson.fromJson(reply.toString(), CargroupBean.class);
        } catch (Exception e) {
            LogUtils.INSTANCE.e(TAG, "getCarGroups " + e);
            return new CargroupBean();
        }
    }

    /**
     * 分页取车辆列表（0xB003）；失败时为空的 CarListBean
     */
    public CarListBean getCarListbean(int pageIndex, int pageSize) {
        // Follows the same blocking pattern as getCarGroups; pageIndex and pageSize go to the
        // platform unchanged.
        try {
            JSONObject param = new JSONObject();
            param.put("PAGEINDEX", pageIndex);
            param.put("PAGESIZE", pageSize);
            JSONObject reply = soap(mLoginAddress, WebServiceMsgType.GETCAR_TYPE, mRegKey, param);
            return mGson.fromJson(reply.toString(), CarListBean.class);
        } catch (Exception e) {
            LogUtils.INSTANCE.e(TAG, "getCarListbean " + e);
            return new CarListBean();
        }
    }

    /**
     * 一个月中有 GPS 的日子（0xA302），返回 {PARAM:{DAY:按位}}
     */
    public void searchCalendarByGps(String ipPort, int vehicleId, int year, int month, OnHttpListener listener) {
        soapAsync(ipPort, WebServiceMsgType.GPS_CALENDAR_MSGTYPE, listener, "VEHICLEID", vehicleId, "YEAR", year, "MONTH", month);
    }

    /**
     * 司机签到签退记录（0xA310），返回 {PARAM:{INFO:[{DRIVERNAME,TIME,STATUS}]}}
     */
    public void searchDriveSignMsg(String ipPort, int vehicleId, long beginTime, long endTime, OnHttpListener listener) {
        soapAsync(ipPort, WebServiceMsgType.DRIVER_SIGNOFF_MSGTYPE, listener, "VEHICLEID", vehicleId, "BEGINTIME", beginTime, "ENDTIME", endTime);
    }

    /**
     * 历史轨迹（0xA303）：PARAM.GPSLIST 的各点字段与 GpsInfo 同名；回调的 msg 为 List&lt;GpsInfo&gt;
     */
    public void searchHistoryTrack(String ipPort, int vehicleId, long beginTime, long endTime, OnHttpListener listener) {
        // Decodes the reply itself instead of using soapAsync. A non-zero ERRORCODE is reported as
        // FAILURE with the PARAM text. On success, the GPSLIST array is mapped onto GpsInfo and
        // wrapped in a mutable ArrayList.
        mExecutor.execute(() -> {
            try {
                JSONObject param = soap(ipPort, WebServiceMsgType.HISTORY_TRACK_MSGTYPE, mRegKey,
                        params("VEHICLEID", vehicleId, "BEGINTIME", beginTime, "ENDTIME", endTime)).getJSONObject("PARAM");
                if (param.getInt("ERRORCODE") != 0) {
                    listener.onHttpResult(new HttpMsg(HttpMsg.FAILURE, param.toString()));
                    return;
                }
                GpsInfo[] gpsInfos = mGson.fromJson(param.getJSONArray("GPSLIST").toString(), GpsInfo[].class);
                listener.onHttpResult(new HttpMsg(HttpMsg.SUCCESS, new ArrayList<>(Arrays.asList(gpsInfos))));
            } catch (Exception e) {
                LogUtils.INSTANCE.e(TAG, "searchHistoryTrack " + e);
                listener.onHttpResult(new HttpMsg(HttpMsg.FAILURE, String.valueOf(e)));
            }
        });
    }

    /**
     * Shared path for SOAP calls whose reply is passed back as raw JSON text. keyValues are key,
     * value pairs for params, and the stored reg key is read when the task runs, not when it is
     * queued.
     */
    private void soapAsync(String address, int msgType, OnHttpListener listener, Object... keyValues) {
        mExecutor.execute(() -> {
            try {
                JSONObject reply = soap(address, msgType, mRegKey, params(keyValues));
                listener.onHttpResult(new HttpMsg(HttpMsg.SUCCESS, reply.toString()));
            } catch (Exception e) {
                LogUtils.INSTANCE.e(TAG, "soap " + msgType + " " + e);
                listener.onHttpResult(new HttpMsg(HttpMsg.FAILURE, String.valueOf(e)));
            }
        });
    }

    /**
     * Needs an even number of arguments with String keys: ("A", 1, "B", 2) gives {"A":1,"B":2},
     * and an odd number throws ArrayIndexOutOfBoundsException at the last key. A null value
     * removes the key, as org.json put does.
     */
    private static JSONObject params(Object... keyValues) throws JSONException {
        JSONObject param = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            param.put((String) keyValues[i], keyValues[i + 1]);
        }
        return param;
    }

    /**
     * 发一个 SOAP 请求，返回解开的 JSON
     */
    private JSONObject soap(String address, int msgType, String regKey, JSONObject param) throws IOException, JSONException {
        // A null param sends an empty string; otherwise the JSON is base64-encoded without line
        // breaks.
        String paramStr = param == null ? "" : Base64.encodeToString(param.toString().getBytes("UTF-8"), Base64.NO_WRAP);
        SoapObject soapObject = new SoapObject();
        String envelope = soapObject.soapObject(msgType, mTransNo.incrementAndGet(), regKey, paramStr);
        String body = request("POST", "http://" + address + "/ServicePort", "text/xml; charset=utf-8", envelope, null);
        // SoapObject builds the envelope and later extracts the return text, which must be base64
        // gzip data; anything else throws from decode or GZIPInputStream.
        byte[] zipped = Base64.decode(soapObject.getReturn(body), Base64.NO_WRAP);
        try (InputStream in = new GZIPInputStream(new java.io.ByteArrayInputStream(zipped))) {
            return new JSONObject(new String(readAll(in), "UTF-8"));
        }
    }

    // ---------------------------------------------------------------- HTTP

    /**
     * 主动安全报警列表
     */
    public void searchSafetyAlarmList(String keyword, int handle, String startTime, String endTime,
                                      int offset, int limit, int alarmType, OnHttpListener listener) {
        // keyword, startTime and endTime are URL-encoded, while the numbers go in as they are.
        // userId is read from GlobalDataUtils, which keepSession filled, and mBizAddress comes
        // from initServerAddress.
        String query = "?keyword=" + UrlUtils.INSTANCE.getURLEncoderString(keyword) + "&handle=" + handle
                + "&startTime=" + UrlUtils.INSTANCE.getURLEncoderString(startTime)
                + "&endTime=" + UrlUtils.INSTANCE.getURLEncoderString(endTime)
                + "&offset=" + offset + "&limit=" + limit + "&alarmType=" + alarmType
                + "&userId=" + GlobalDataUtils.getInstance().getUserId();
        httpAsync("GET", HttpApi.HTTP + mBizAddress + HttpApi.DETAIL_LIST + query, null, listener);
    }

    /**
     * 报警详情
     */
    public void searchActiveSafetyDetail(String alarmId, OnHttpListener listener) {
        httpAsync("GET", HttpApi.HTTP + mBizAddress + HttpApi.DETAIL_AND_HANDLE + UrlUtils.INSTANCE.getURLEncoderString(alarmId), null, listener);
    }

    /**
     * 车辆在一段时间内的 GPS 点
     */
    public void searchGpsDetail(String vehicleId, String startTime, String endTime, OnHttpListener listener) {
        String query = "?startTime=" + UrlUtils.INSTANCE.getURLEncoderString(startTime)
                + "&endTime=" + UrlUtils.INSTANCE.getURLEncoderString(endTime);
        // vehicleId is encoded and appended directly after GPS_DETAIL, followed by the time query.
        httpAsync("GET", HttpApi.HTTP + mBizAddress + HttpApi.GPS_DETAIL + UrlUtils.INSTANCE.getURLEncoderString(vehicleId) + query, null, listener);
    }

    /**
     * 处理报警
     */
    public void handAlarmMsg(String alarmId, String handleResult, int isAutoStore, long handleTime,
                             int handleType, OnHttpListener listener) {
        // The body goes to the alarm server address, not the business one. If building the body
        // fails, the listener is called on the calling thread rather than on an executor thread.
        try {
            JSONObject body = params("alarmId", alarmId, "handleResult", handleResult, "isAutoStore", isAutoStore,
                    "handleTime", handleTime, "handleType", handleType);
            httpAsync("POST", HttpApi.HTTP + mAlarmAddress + HttpApi.HANDLE_ALRAM_MSG, body.toString(), listener);
        } catch (JSONException e) {
            listener.onHttpResult(new HttpMsg(HttpMsg.FAILURE, String.valueOf(e)));
        }
    }

    /**
     * 上传司机照片（base64），返回 {code, result:{imageUuid}}
     */
    public void uploadPic(String imageBase64, OnHttpListener listener) {
        try {
            // Goes to the base server address stored from the login reply.
            httpAsync("POST", HttpApi.HTTP + mBaseServerAddress + HttpApi.UPLOAD_PIC, params("image", imageBase64).toString(), listener);
        } catch (JSONException e) {
            listener.onHttpResult(new HttpMsg(HttpMsg.FAILURE, String.valueOf(e)));
        }
    }

    /**
     * 注册司机，返回 {code, message}
     */
    public void registerDriver(int groupId, String driverName, String licence, String certificate,
                               List<String> imageUuids, OnHttpListener listener) {
        try {
            // imageUuids is copied into a JSON array in list order.
            JSONObject body = params("groupId", groupId, "name", driverName, "licence", licence,
                    "certificate", certificate, "imageUuids", new org.json.JSONArray(imageUuids));
            httpAsync("POST", HttpApi.HTTP + mBaseServerAddress + HttpApi.DRIVER_REGISTER, body.toString(), listener);
        } catch (JSONException e) {
            listener.onHttpResult(new HttpMsg(HttpMsg.FAILURE, String.valueOf(e)));
        }
    }

    /**
     * 负载均衡：取设备应连接的网关地址，返回 BalanceServer 的 JSON
     */
    public void loadBalance(String url, String deviceKey, String productKey, OnHttpListener listener) {
        // Only spaces in deviceKey are escaped, as %20; productKey and url are used as given.
        httpAsync("GET", url + "?productKey=" + productKey + "&deviceKey=" + deviceKey.replace(" ", "%20"), null, listener);
    }

    /**
     * S17：有录像的日期，返回 {RESPONSE:{CALENDER:[yyyyMMdd]}}
     */
    public void searchAllCalendar(String ipPort, String plate, int deviceType, int channelMask, int type,
                                  OnHttpListener listener) {
        try {
            // channelMask is sent under the key "channel", and the request goes to the given
            // ipPort rather than to a session address.
            JSONObject body = params("plate", plate, "deviceType", deviceType, "channel", channelMask, "type", type);
            httpAsync("POST", HttpApi.HTTP + ipPort + S17_CALENDAR, body.toString(), listener);
        } catch (JSONException e) {
            listener.onHttpResult(new HttpMsg(HttpMsg.FAILURE, String.valueOf(e)));
        }
    }

    /**
     * S17：一段时间内的录像，返回 {RESPONSE:{STARTTIME[],ENDTIME[],CHANNEL[]}}
     */
    public void searchDayVideo(String ipPort, String plate, int deviceType, String startTime, String endTime,
                               int type, OnHttpListener listener) {
        try {
            JSONObject body = params("plate", plate, "deviceType", deviceType, "startTime", startTime,
                    "endTime", endTime, "type", type);
            httpAsync("POST", HttpApi.HTTP + ipPort + S17_SEARCH, body.toString(), listener);
        } catch (JSONException e) {
            listener.onHttpResult(new HttpMsg(HttpMsg.FAILURE, String.valueOf(e)));
        }
    }

    /**
     * 逆地址编码（v2 接口），返回 {result:{formatted_address}}
     */
    public void getAddressByV2(double lat, double lng, OnHttpListener listener) {
        getAddress("/geocoder/v2/", lat, lng, listener);
    }

    /**
     * 逆地址编码（v3 接口），返回 {result:{formatted_address}}
     */
    public void getAddressByV3(double lat, double lng, OnHttpListener listener) {
        getAddress("/reverse_geocoding/v3/", lat, lng, listener);
    }

    /**
     * 地图服务与平台同一地址
     */
    private void getAddress(String path, double lat, double lng, OnHttpListener listener) {
        // lat and lng are written in Java's default double format: 22.5 and 113.9 give
        // "location=22.5,113.9".
        httpAsync("GET", HttpApi.HTTP + mLoginAddress + path + "?location=" + lat + "," + lng + "&output=json&coordtype=bd09ll", null, listener);
    }

    private void httpAsync(String method, String url, String body, OnHttpListener listener) {
        mExecutor.execute(() -> {
            try {
                // Content-Type is set only when there is a body; each request carries the token
                // header once login has stored a token.
                String contentType = body == null ? null : "application/json; charset=utf-8";
                listener.onHttpResult(new HttpMsg(HttpMsg.SUCCESS, request(method, url, contentType, body, mToken)));
            } catch (Exception e) {
                LogUtils.INSTANCE.e(TAG, "http " + url + " " + e);
                // String.valueOf keeps msg non-null: an exception without a message yields the
                // text "null".
                listener.onHttpResult(new HttpMsg(HttpMsg.FAILURE, String.valueOf(e.getMessage())));
            }
        });
    }

    /**
     * 发请求并返回应答正文；应答码不是 200 时抛出 IOException
     */
    private static String request(String method, String url, String contentType, String body, String token) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT * 5);
            conn.setRequestMethod(method);
            if (token != null) {
                conn.setRequestProperty("token", token);
            }
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            // Any code other than 200, even another 2xx such as 204, throws, so the async callers
            // report it as FAILURE with this text as the message.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(method + " " + url + ": " + conn.getResponseCode());
            }
            try (InputStream in = conn.getInputStream()) {
                return new String(readAll(in), "UTF-8");
            }
        } finally {
            // Runs on every path, including the throw above, so each request closes its own
            // connection.
            conn.disconnect();
        }
    }

    /**
     * Reads in 4096-byte chunks until the end of the stream and returns all the bytes; an empty
     * stream gives an empty array.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
