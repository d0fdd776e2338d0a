/*
 * Runs playback searches off the main thread and publishes each outcome as an HttpMsg on one of
 * five LiveData fields, with what 0 for success and -1 or the server's own code for failure. Local
 * queries go through the playback biz via fromCallable. Server queries go through ServerUtils
 * callbacks, which either Observable.create or direct lambdas turn into LiveData posts. Rx
 * subscriptions are collected in one CompositeDisposable that onCleared empties; the two S17
 * methods call ServerUtils directly and are not part of it. Private helpers rewrite a successful
 * server reply's JSON payload in place into maps before it is posted.
 */
package com.melbetra.forest.video.back.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.melbetra.forest.base.entity.HttpMsg;
import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.biz.IPlaybackVideoBiz;
import com.melbetra.forest.biz.PlaybackVideoImpl;
import com.melbetra.forest.utils.LogUtils;
import com.melbetra.forest.video.base.entity.DriverMsg;
import com.melbetra.forest.video.base.entity.MonthData;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extending ViewModel ties the instance to its owner's lifecycle, and the framework calls
 * onCleared when that owner is finished.
 */
public class BackViewModel extends ViewModel {

    private static final String TAG = BackViewModel.class.getSimpleName();

    /**
     * One Gson instance is reused by both JSON helpers to map the RESPONSE text onto
     * MonthData.Calender.
     */
    private final Gson gson = new Gson();

    private final IPlaybackVideoBiz mPlaybackVideoBiz = PlaybackVideoImpl.getInstance();
    private final ServerUtils mServerUtils = ServerUtils.getInstance();
    /**
     * Holds every Rx subscription made here so that onCleared can dispose of them all in one call.
     */
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * Shared by searchFileListByDay and searchVideoFileListByS17Day, so observers receive either
     * the biz result or, for S17, a map with START, END and VISIBLE, or else the unparsed reply.
     */
    public MutableLiveData<HttpMsg> mSearchVideoFileListLiveData = new MutableLiveData<>();
    public MutableLiveData<HttpMsg> mSearchCalendarByGpsLiveData = new MutableLiveData<>();
    public final MutableLiveData<HttpMsg> mDriverMsgLiveData = new MutableLiveData<>();
    public final MutableLiveData<HttpMsg> mHistoryTrackLiveData = new MutableLiveData<>();
    /**
     * Shared by searchVideoCalendarByNormal and searchAllVideoCalendarByS17. Failures arrive as
     * (-1, 0) from the first and as an empty map from the second, so observers must accept both
     * payload shapes.
     */
    public MutableLiveData<HttpMsg> mSearchAllVideoCalendarByMonthLiveData = new MutableLiveData<>();

    public void searchFileListByDay(final String beginDay, final String endDay) {
        // A null result from the biz call counts as an error in RxJava 2, so it also ends in the
        // -1 path.
        Disposable disposable = Observable
                .fromCallable(() -> mPlaybackVideoBiz.searchFileListByDay(beginDay, endDay))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> mSearchVideoFileListLiveData.postValue(new HttpMsg(0, result)),
                        throwable -> {
                            LogUtils.INSTANCE.e("searchFileListByDay", throwable.getLocalizedMessage());
                            CrashReport.postCatchedException(throwable);
                            // Failure carries -1 with an empty string, so observers can tell it
                            // from a success by getWhat alone.
                            mSearchVideoFileListLiveData.postValue(new HttpMsg(-1, ""));
                        });
        mCompositeDisposable.add(disposable);
    }

    /**
     * 查询普通录像日历
     */
    public void searchVideoCalendarByNormal(final String month) {
        // The month is passed as both the begin and the end of the range.
        final Disposable disposable = Observable
                .fromCallable(() -> new HttpMsg(0, mPlaybackVideoBiz.queryByMonth(month, month)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mSearchAllVideoCalendarByMonthLiveData::postValue,
                        throwable -> {
                            LogUtils.INSTANCE.e("searchVideoCalendarByNormal", throwable.getLocalizedMessage());
                            CrashReport.postCatchedException(throwable);
                            mSearchAllVideoCalendarByMonthLiveData.postValue(new HttpMsg(-1, 0));
                        });
        mCompositeDisposable.add(disposable);
    }

    public void searchCalendarByGps(final String vehicleId, final String ipPort,
                                    int year, int month) {
        // vehicleId is parsed inside the subscribe lambda on the new thread. The emitter sends one
        // HttpMsg per callback and never completes, so the subscription stays in the composite
        // until onCleared.
        final Disposable disposable = Observable
                .create((ObservableOnSubscribe<HttpMsg>) emitter -> mServerUtils.searchCalendarByGps(ipPort, Integer.parseInt(vehicleId), year, month, msg -> {
                    if (msg.getWhat() == 0) {
                        JSONObject jsonObj = null;
                        try {
                            // The reply nests JSON as text: PARAM holds a string that is itself an
                            // object with an integer DAY. A PARAM whose text parses to an object
                            // with DAY 5 yields HttpMsg(0, 5), and a missing key at either level
                            // yields (-1, 0).
                            jsonObj = new JSONObject(msg.getMsg().toString());
                            if (!jsonObj.has("PARAM")) {
                                emitter.onNext(new HttpMsg(-1, 0));
                                return;
                            }
                            String param = jsonObj.getString("PARAM");
                            jsonObj = new JSONObject(param);
                            if (!jsonObj.has("DAY")) {
                                emitter.onNext(new HttpMsg(-1, 0));
                                return;
                            }
                            int day = jsonObj.getInt("DAY");
                            emitter.onNext(new HttpMsg(0, day));
                        } catch (JSONException e) {
                            LogUtils.INSTANCE.e(TAG, "searchCalendarByGps " + e.getMessage());
                            CrashReport.postCatchedException(e);
                            emitter.onNext(new HttpMsg(-1, 0));
                        }
                    } else {
                        // Non-zero replies are logged at debug level and reduced to (-1, 0), which
                        // drops the server's own code.
                        LogUtils.INSTANCE.d(TAG, msg.toString());
                        emitter.onNext(new HttpMsg(-1, 0));
                    }
                }))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mSearchCalendarByGpsLiveData::postValue);
        mCompositeDisposable.add(disposable);
    }

    /**
     * Expects PARAM as JSON text containing INFO, an array of objects that each have DRIVERNAME,
     * TIME and STATUS. Any missing or mistyped key throws and discards the whole list, while an
     * empty INFO gives an empty list.
     */
    private List<DriverMsg> getDriverMsgList(Object msgObj) throws JSONException {
        final List<DriverMsg> result = new ArrayList<>();
        final JSONObject jsonObj = new JSONObject(msgObj.toString());
        final JSONObject param = new JSONObject(jsonObj.getString("PARAM"));
        final JSONArray array = new JSONArray(param.getString("INFO"));
        for (int i = 0; i < array.length(); i++) {
            final JSONObject obj = array.getJSONObject(i);
            final DriverMsg msg = new DriverMsg();
            msg.setDriverName(obj.getString("DRIVERNAME"));
            msg.setTime(obj.getLong("TIME"));
            msg.setStatus(obj.getInt("STATUS"));
            result.add(msg);
        }
        return result;
    }

    /**
     * 查询司机登录登出信息
     */
    public void searchDriveSignMsg(String ipPort, int vehicleId, long beginTime, long endTime) {
        final Disposable disposable = Observable
                .create((ObservableOnSubscribe<HttpMsg>) emitter -> mServerUtils.searchDriveSignMsg(ipPort, vehicleId, beginTime, endTime, msg -> {
                    if (msg.getWhat() == 0) {
                        LogUtils.INSTANCE.d(TAG, msg.toString());
                        try {
                            emitter.onNext(new HttpMsg(0, getDriverMsgList(msg.getMsg())));
                        } catch (JSONException e) {
                            LogUtils.INSTANCE.e("searchDriveSignMsg", e.getLocalizedMessage());
                            CrashReport.postCatchedException(e);
                            emitter.onNext(new HttpMsg(-1, 0));
                        }
                    } else {
                        // Non-zero replies are forwarded unchanged with the server's code and
                        // payload, unlike in searchCalendarByGps.
                        emitter.onNext(msg);
                    }
                }))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mDriverMsgLiveData::postValue);
        mCompositeDisposable.add(disposable);
    }

    /**
     * 查询历史轨迹信息
     */
    public void searchHistoryTrack(String ipPort, int vehicleId, long beginTime, long endTime) {
        // Every callback is forwarded unchanged, so observers must parse the track payload
        // themselves.
        final Disposable disposable = Observable
                .create((ObservableOnSubscribe<HttpMsg>) emitter -> mServerUtils.searchHistoryTrack(ipPort, vehicleId, beginTime, endTime, emitter::onNext))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mHistoryTrackLiveData::postValue);
        mCompositeDisposable.add(disposable);
    }

    /**
     * Replaces the payload with a map from the first six characters of each CALENDER entry to a
     * bitmask of that entry's days, where bit d-1 stands for day d. A reply without RESPONSE, or
     * with no entries, becomes an empty map. Each entry needs at least eight characters, with
     * digits at positions seven and eight.
     */
    private void getSearchAllHttpMsg(HttpMsg httpMsg) throws JSONException {
        final Map<String, Integer> map = new HashMap<>();
        final JSONObject jsonObject = new JSONObject(httpMsg.getMsg().toString());
        if (!jsonObject.has("RESPONSE")) {
            httpMsg.setMsg(map);
            return;
        }
        final String response = jsonObject.getString("RESPONSE");
        final MonthData.Calender calender = gson.fromJson(response, MonthData.Calender.class);
        final String[] calenderArr = calender.getCalenders();
        if (calenderArr == null || calenderArr.length == 0) {
            httpMsg.setMsg(map);
            return;
        }
        for (final String calenderItem : calenderArr) {
            final String yearMonth = calenderItem.substring(0, 6);
            // Example: day digits 05 give day 4 and bit 1<<4 = 16; day 31 gives 1<<30, which is
            // still a positive int.
            final int day = Integer.parseInt(calenderItem.substring(6, 8)) - 1;
            int dayBits = 1 << day;
            // Two entries in the same month with days 05 and 07 merge to 16 | 64 = 80.
            final Integer val = map.get(yearMonth);
            if (val != null) {
                // Merges days within one month into a single mask; a repeated date keeps its bit.
                dayBits |= val;
            }
            map.put(yearMonth, dayBits);
        }
        httpMsg.setMsg(map);
    }

    /**
     * The server callback posts straight to the LiveData with no Rx chain, so this request is not
     * tracked by the composite cleared in onCleared.
     */
    public void searchAllVideoCalendarByS17(String ipPort, String plate, int deviceType, int channelMask, int type) {
        mServerUtils.searchAllCalendar(ipPort, plate, deviceType, channelMask, type, httpMsg -> {
            final int msgWhat = httpMsg.getWhat();
            if (msgWhat == 0) {
                try {
                    getSearchAllHttpMsg(httpMsg);
                } catch (JSONException e) {
                    LogUtils.INSTANCE.e("searchAllVideoCalendarByS17", e.getLocalizedMessage());
                    CrashReport.postCatchedException(e);
                    // A parse failure swaps in a new message, so observers get -1 and an empty map
                    // instead of the raw reply string.
                    httpMsg = new HttpMsg(-1, new HashMap<>());
                }
            } else {
                // Non-zero replies keep their code but get an empty map, so the payload type
                // matches the success case.
                httpMsg.setMsg(new HashMap<>());
            }
            mSearchAllVideoCalendarByMonthLiveData.postValue(httpMsg);
        });
    }

    /**
     * On success, replaces the payload with a map of START and END string arrays, which may be
     * null if absent, plus a VISIBLE channel bitmask. Without RESPONSE it returns early, and the
     * raw reply stays as the payload with what still 0.
     */
    private void getSearchVideoDayMsg(HttpMsg httpMsg) throws JSONException {
        final Map<String, Object> map = new HashMap<>();
        final JSONObject jsonObject = new JSONObject(httpMsg.getMsg().toString());
        if (!jsonObject.has("RESPONSE")) {
            return;
        }
        final String response = jsonObject.getString("RESPONSE");
        final MonthData.Calender calender = gson.fromJson(response, MonthData.Calender.class);
        final String[] startTimes = calender.getStartTimes();
        final String[] endTimes = calender.getEndTimes();
        map.put("START", startTimes);
        map.put("END", endTimes);
        map.put("VISIBLE", countVisibleBits(calender));
        httpMsg.setMsg(map);
    }

    private int countVisibleBits(MonthData.Calender calender) {
        int visibleBits = 0;
        final int[] channelArr = calender.getChannelArr();
        if (channelArr == null || channelArr.length == 0) {
            return visibleBits;
        }
        // Duplicates are removed first because adding 1 << channel twice carries into the next
        // bit. Channels 0, 2, 2 give 1 + 4 = 5 here, but without the set they give 1 + 4 + 4 = 9,
        // which marks channel 3 instead of 2.
        final Set<Integer> channels = new HashSet<>();
        for (int i : channelArr) {
            channels.add(i);
        }
        for (Integer channel : channels) {
            visibleBits += 1 << channel;
        }
        return visibleBits;
    }

    /**
     * 查询日视频信息
     */
    public void searchVideoFileListByS17Day(String ipPort, String plate
            , int deviceType, String startTime, String endTime, int type) {
        mServerUtils.searchDayVideo(ipPort, plate, deviceType, startTime, endTime, type, httpMsg -> {
            final int msgWhat = httpMsg.getWhat();
            if (msgWhat == 0) {
                try {
                    getSearchVideoDayMsg(httpMsg);
                } catch (JSONException e) {
                    LogUtils.INSTANCE.e("searchVideoFileListByS17Day", e.getLocalizedMessage());
                    CrashReport.postCatchedException(e);
                }
            }
            // Posted even when parsing failed; observers then see what 0 with the unparsed reply.
            mSearchVideoFileListLiveData.postValue(httpMsg);
        });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // clear disposes of all tracked subscriptions but leaves the composite usable; requests
        // made by the S17 methods are not tracked here.
        mCompositeDisposable.clear();
    }
}
