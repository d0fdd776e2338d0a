/*
 * Persists the app's settings and small saved data in one private SharedPreferences file behind a
 * process-wide instance. initSharedPreference must run before getInstance, which returns null
 * until then. Each getter reads a fixed key and falls back to a hard-coded default when the key is
 * absent. Each setter writes with apply(). Lists are serialized to strings through
 * SerializableUtil, and the evidence map is stored as a JSON array string. Serialization or parse
 * failures are logged and reported to Bugly instead of thrown. Getters then return an empty
 * collection, and setters leave the stored value unchanged.
 */
package com.melbetra.forest.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.melbetra.forest.login.model.ServerEntity;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @des: 实现SharedPreferences记录数据
 */
public class SharedPreferencesUtil {

    private final static String TAG = SharedPreferencesUtil.class.getSimpleName();
    /**
     * Opened once in the constructor; every read and write in this class goes through this handle,
     * and all instance methods lock on the same object.
     */
    private final SharedPreferences mSharedPreferences;

    /**
     * Only initSharedPreference assigns this, so it stays null until that call has run.
     */
    private static SharedPreferencesUtil mSharedPreferencesUtil = null;

    /******************** key **************************/
    /* SharedPreferences文件名 */
    private static final String SHARED_PREFERENCES_NAME = "SharedPreferencesUtil";
    /* 登陆过的ip  */
    private static final String KEY_LOGINIP = "KEY_LOGINIP";
    /* 登陆过的用户名  */
    private static final String KEY_USERNAME = "KEY_USERNAME";
    /* 历史记录，最近登陆过的地址  */
    private static final String KEY_LOGIN_RECORD_LIST = "KEY_LOGINLRECORDIST";
    /* 软键盘高度  */
    private static final String KEY_SAVE_KEYBOARD = "KEY_SAVE_KEYBOARD";
    /* 消息界面的消息列表  */
    private static final String KEY_SAVE_MESSAAGE = "KEY_SAVE_MESSAAGE";
    /* 订阅的车辆列表  */
    private static final String KEY_CAR_SUBCRIBE = "KEY_CAR_SUBCRIBE";
    /* 订阅的车辆分组列表  */
    private static final String KEY_CARGROUP_SUBCRIBE = "KEY_CARGROUP_SUBCRIBE";
    /* 自动登录状态  */
    private static final String KEY_ISAUTO_LOGIN = "KEY_ISAUTO_LOGIN";
    /* 地图视图缩放级别  */
    private static final String KEY_SAVE_LEVEL = "KEY_SAVE_LEVEL";
    /* 经度信息  */
    private static final String KEY_SAVE_LOGITUDE = "KEY_SAVE_LOGITUDE";
    /* 纬度信息  */
    private static final String KEY_SAVE_LATITUDE = "KEY_SAVE_LATITUDE";
    /* 证据名称  */
    private static final String KEY_SAVE_EVIDENCES = "KEY_SAVE_EVIDENCES";
    /* 是否注销  */
    private static final String KEY_IS_LOGOUT = "KEY_IS_LOGOUT";
    /* 视频压缩比例 */
    private static final String KEY_VIDEO_SCALE = "KEY_VIDEO_SCALE";

    /* 是否同意过隐私政策 */
    private static final String KEY_USER_PRIVACY_AGREED = "KEY_USER_PRIVACY_AGREED";
    /* 警情查询保护时间 */
    private static final String KEY_SEARCH_SAFETY_TIME = "KEY_SEARCH_SAFETY_TIME";

    /**
     * Only the first call creates the instance; later calls ignore their context, so the file
     * handle is bound to whichever context came first.
     */
    public static synchronized void initSharedPreference(Context context) {
        if (mSharedPreferencesUtil == null) {
            mSharedPreferencesUtil = new SharedPreferencesUtil(context);
        }
    }

    /**
     * 获取单例
     *
     * @return
     */
    public synchronized static SharedPreferencesUtil getInstance() {
        // Returns null if initSharedPreference has not been called yet, so callers must initialise
        // first.
        return mSharedPreferencesUtil;
    }

    public SharedPreferencesUtil(Context context) {
        //实例化sp对象
        mSharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 获取服务器列表
     */
    public synchronized List<ServerEntity> getServerList() {
        // This empty list is what is returned when the key is missing or when deserialization
        // throws IOException.
        List<ServerEntity> addressHistorys = new ArrayList<>();
        try {
            String addressHistoryStr = mSharedPreferences.getString(KEY_LOGIN_RECORD_LIST, "");
            // An empty or missing saved string returns at once without calling string2List.
            if (StringUtil.isEmpty(addressHistoryStr)) return addressHistorys;
            addressHistorys = SerializableUtil.string2List(addressHistoryStr);
        } catch (IOException e) {
            // The failure is logged and reported but not rethrown, so the caller just sees the
            // empty list.
            LogUtils.INSTANCE.e(TAG, e.getMessage());
            CrashReport.postCatchedException(e);
        }
        return addressHistorys;
    }

    /**
     * 设置服务器列表
     */
    public synchronized void putServerList(List<ServerEntity> addressHistorys) {
        try {
            SharedPreferences.Editor edit = mSharedPreferences.edit();
            // Serializing before putString means an IOException here skips the write, and the
            // previously saved list stays in place.
            String historystr = SerializableUtil.list2String(addressHistorys);
            edit.putString(KEY_LOGIN_RECORD_LIST, historystr);
            // apply() updates the in-memory values at once and writes to disk in the background
            // without reporting success or failure.
            edit.apply();
        } catch (IOException e) {
            CrashReport.postCatchedException(e);
            LogUtils.INSTANCE.e(TAG, e.getMessage());
        }
    }

    /**
     * 设置自动登陆状态
     *
     * @param isAutoLogin
     */
    public synchronized void setAutoLogin(boolean isAutoLogin) {
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putBoolean(KEY_ISAUTO_LOGIN, isAutoLogin);
        edit.apply();
    }

    /**
     * 获取自动登陆状态
     *
     * @return isAutoLogin
     */
    public synchronized boolean isAutoLogin() {
        return mSharedPreferences.getBoolean(KEY_ISAUTO_LOGIN, false);
    }

    /**
     * 获取软键盘高度
     */
    public synchronized int getKeyBoardHeight() {
        // 704 is returned when no height has been saved yet.
        return mSharedPreferences.getInt(KEY_SAVE_KEYBOARD, 704);
    }


    /**
     * 设置软键盘高度
     *
     * @param values int
     */
    public synchronized void setKeyBoardHeight(int values) {
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putInt(KEY_SAVE_KEYBOARD, values);
        edit.apply();

    }


    /**
     * 获取消息列表
     */
    public synchronized List<String> getMessageList() {
        try {
            // Unlike getServerList, a missing key passes the empty string straight to string2List.
            List<String> messageList = SerializableUtil.string2List(mSharedPreferences.getString(KEY_SAVE_MESSAAGE, ""));
            // A null result is replaced by a new list, so on every path this method returns a
            // non-null list.
            if(messageList == null) return new ArrayList<>();
            return messageList;
        } catch (IOException e) {
            CrashReport.postCatchedException(e);
            LogUtils.INSTANCE.e(TAG, e.getMessage());
        }

        return new ArrayList<>();
    }

    /**
     * 设置消息列表
     */
    public synchronized void putMessageList(List<String> mList) {
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        try {
            // If list2String throws, putString is never reached and the edit is dropped without
            // being applied.
            edit.putString(KEY_SAVE_MESSAAGE, SerializableUtil.list2String(mList));
            edit.apply();
        } catch (IOException e) {
            CrashReport.postCatchedException(e);
            LogUtils.INSTANCE.e(TAG, e.getMessage());
        }
    }

    /**
     * 添加订阅车辆
     *
     * @param subCars
     */
    public synchronized void putSubscribeCarList(Set<String> subCars) {
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        // Pass a new set each time; editing the set returned by getSubscribeCarList and storing it
        // again may not be detected as a change.
        edit.putStringSet(KEY_CAR_SUBCRIBE, subCars);
        edit.apply();
    }

    /**
     * 获取订阅车辆
     *
     * @return Set
     */
    public synchronized Set<String> getSubscribeCarList() {
        // The returned set may be the stored instance itself, so copy it before modifying; a fresh
        // empty HashSet is returned when nothing is saved.
        return mSharedPreferences.getStringSet(KEY_CAR_SUBCRIBE, new HashSet<>());
    }

    /**
     * 添加订阅分组
     *
     * @param subCars
     */
    public synchronized void putSubscribeCarGroupList(Set<String> subCars) {
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putStringSet(KEY_CARGROUP_SUBCRIBE, subCars);
        edit.apply();
    }

    /**
     * 获取订阅车辆分组
     *
     * @return Set
     */
    public synchronized Set<String> getSubscribeCarGroupList() {
        // Same rule as getSubscribeCarList: copy before editing, and an empty set is the default.
        return mSharedPreferences.getStringSet(KEY_CARGROUP_SUBCRIBE, new HashSet<>());
    }


    /**
     * 保存上次登录的用户名
     */
    public synchronized void setUserName(String values) {
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putString(KEY_USERNAME, values);
        edit.apply();
    }

    /**
     * 返回上次保存的数据
     */
    public synchronized String getUserName() {
        // Returns the empty string when no user name has been saved.
        return mSharedPreferences.getString(KEY_USERNAME, "");
    }
    /**
     * 保存上次用过的服务器IP
     */
    public synchronized void setLoginIp(String loginIp) {
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putString(KEY_LOGINIP, loginIp);
        edit.apply();
    }

    /**
     * 返回上次保存的数据
     */
    public synchronized String getLoginIp() {
        return mSharedPreferences.getString(KEY_LOGINIP, "");
    }

    /**
     * 获取上次保存或者定位更新的纬度
     */
    public synchronized double getLatitude() {
        // The value is stored as a float and widened to double. A float keeps about seven
        // significant digits, so a coordinate like 103.123456 may come back slightly changed. 32.0
        // is returned when nothing has been saved.
        return mSharedPreferences.getFloat(KEY_SAVE_LATITUDE, 32.0f);
    }

    /**
     * 更新纬度
     * @param lat
     */
    public synchronized void setLatitude(float lat) {
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putFloat(KEY_SAVE_LATITUDE, lat);
        edit.apply();
    }
    /**
     * 获取上次保存或者定位更新的经度
     */
    public synchronized double getLogitude() {
        // Same float storage and precision as latitude, with 103.4 returned when unset.
        return mSharedPreferences.getFloat(KEY_SAVE_LOGITUDE, 103.4f);
    }

    /**
     * 更新经度
     * @param lon
     */
    public synchronized void setLogitude(float lon) {
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putFloat(KEY_SAVE_LOGITUDE, lon);
        edit.apply();
    }


    /**
     * Writes the map as a JSON array string under the evidence key. getEvidenceMap merges the
     * array's elements back into a single map.
     */
    public synchronized void putEvidenceMap(Map<String, String> evidenceMap) {
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        try {
            JSONArray jsonArray = new JSONArray();
            Iterator<Map.Entry<String, String>> iterator = evidenceMap.entrySet().iterator();
            // One JSONObject is created outside the loop and appended after each entry. With two
            // entries a=1 and b=2, the array becomes [{"a":"1","b":"2"},{"a":"1","b":"2"}].
            JSONObject jsonObject = new JSONObject();
            while (iterator.hasNext()) {
                Map.Entry<String, String> next = iterator.next();
                jsonObject.put(next.getKey(), next.getValue());
                jsonArray.put(jsonObject);
            }
            // An empty map produces the string "[]", which getEvidenceMap reads back as an empty
            // map.
            edit.putString(KEY_SAVE_EVIDENCES, jsonArray.toString());

            edit.apply();
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
            LogUtils.INSTANCE.e(TAG, e.getMessage());
        }
    }

    public synchronized Map<String, String> getEvidenceMap() {
        Map<String, String> evidenceMap = new HashMap<>();
        String evidenceJson = mSharedPreferences.getString(KEY_SAVE_EVIDENCES, "");
        // A missing or empty saved string returns an empty map without parsing.
        if (StringUtil.isEmpty(evidenceJson)) return evidenceMap;
        try {

            JSONArray jsonArray = new JSONArray(evidenceJson);
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // names() returns null for an object with no keys, which is why it is checked
                // before looping.
                JSONArray names = jsonObject.names();
                if (names != null){
                    for (int j = 0; j < names.length(); j++) {
                        String name = names.getString(j);
                        // A key that appears in several elements is overwritten by the later one.
                        // With the format putEvidenceMap writes, every element holds the same
                        // pairs, so the result matches the saved map.
                        evidenceMap.put(name, jsonObject.getString(name));
                    }
                }
            }

        } catch (JSONException e) {
            CrashReport.postCatchedException(e);
            LogUtils.INSTANCE.e(TAG, e.getMessage());
        }
        return evidenceMap;
    }


    /**
     * 获取是否注销
     *
     * @return isLogout
     */
    public synchronized boolean isLogout() {
        return mSharedPreferences.getBoolean(KEY_IS_LOGOUT, false);
    }


    /**
     * 设置是否注销
     *
     * @param isLogout
     */
    public synchronized void setLogout(boolean isLogout) {
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putBoolean(KEY_IS_LOGOUT, isLogout);
        edit.apply();
    }


    /**
     * 获取视频压缩比例
     *
     */
    public synchronized int getVideoScale() {
        // 3 is returned when no scale has been saved.
        return mSharedPreferences.getInt(KEY_VIDEO_SCALE, 3);
    }


    /**
     * 设置视频压缩比例
     *
     * @param scale
     */
    public synchronized void setVideoScale(int scale) {
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putInt(KEY_VIDEO_SCALE, scale);
        edit.apply();
    }


    /**
     * 获取地图视图缩放级别
     *
     * @return
     */
    public synchronized float getZoomLevel() {
        // Zoom level 6 is returned when nothing has been saved.
        return mSharedPreferences.getFloat(KEY_SAVE_LEVEL, 6);
    }

    /**
     * 设置地图视图缩放级别
     *
     * @param level
     */
    public synchronized void setZoomLevel(float level) {
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putFloat(KEY_SAVE_LEVEL, level);
        edit.apply();
    }

    /**
     * 是否同意过隐私政策
     * @return
     */
    public synchronized boolean isAgreedUserPrivacy() {
        // Returns false until setAgreedUserPrivacy(true) has been called.
        return mSharedPreferences.getBoolean(KEY_USER_PRIVACY_AGREED, false);
    }

    /**
     * 设置是否同意过隐私政策
     * @param agreed
     */
    public synchronized void setAgreedUserPrivacy(boolean agreed) {
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putBoolean(KEY_USER_PRIVACY_AGREED, agreed);
        edit.apply();
    }
    /**
     * 获取警情查询保护时间
     *
     * @return
     */
    public synchronized int getSearchSafetyTime() {
        // 15 is returned when no value has been saved.
        return mSharedPreferences.getInt(KEY_SEARCH_SAFETY_TIME, 15);
    }

    /**
     * 设置警情查询保护时间
     *
     * @param safetyTime
     */
    public synchronized void setSearchSafetyTime(int safetyTime) {
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putInt(KEY_SEARCH_SAFETY_TIME, safetyTime);
        edit.apply();
    }


}
