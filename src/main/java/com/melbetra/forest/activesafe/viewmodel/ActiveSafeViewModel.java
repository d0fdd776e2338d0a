/*
 * Holds one LiveData per server query for the active-safety screens. Each public method forwards
 * its arguments to the shared ServerUtils singleton and passes the matching LiveData's postValue
 * as the result callback. Because postValue is used, results may come from any thread and
 * observers receive them on the main thread. If several results arrive before delivery, only the
 * latest is kept.
 */
package com.melbetra.forest.activesafe.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.melbetra.forest.base.entity.HttpMsg;
import com.melbetra.forest.base.service.ServerUtils;

public class ActiveSafeViewModel extends ViewModel {

    private static final String TAG = ActiveSafeViewModel.class.getSimpleName();

    private final ServerUtils mServerUtils = ServerUtils.getInstance();
    /**
     * Views observe these public fields directly, and each new result replaces the previous value.
     */
    public final MutableLiveData<HttpMsg> mSearchSafetyAlarmLiveData = new MutableLiveData<>();
    public final MutableLiveData<HttpMsg> mHandleAlarmLiveData = new MutableLiveData<>();
    public final MutableLiveData<HttpMsg> mDetailLiveData = new MutableLiveData<>();
    public final MutableLiveData<HttpMsg> mGpsDetailLiveData = new MutableLiveData<>();

    public void searchSafetyAlarmList(String carId, int type, String startTime,
                                      String endTime, int videoType, int pageNo, int handleType) {
        mServerUtils.searchSafetyAlarmList(carId, type, startTime, endTime, videoType, pageNo,
                handleType, mSearchSafetyAlarmLiveData::postValue);
    }

    public void handAlarmMsg(String alarmId, String handleResult, int isAutoStore, int handleType) {
        // The handling time goes out in whole seconds: the milliseconds are divided by 1000 with
        // truncation, so 12,345 ms becomes 12.
        mServerUtils.handAlarmMsg(alarmId, handleResult, isAutoStore,
                System.currentTimeMillis() / 1000, handleType, mHandleAlarmLiveData::postValue);
    }

    public void searchActiveSafetyDetail(String alarmId) {
        mServerUtils.searchActiveSafetyDetail(alarmId, mDetailLiveData::postValue);
    }

    public void searchActiveSafetyGpsDetail(String carId, String sTime, String eTime) {
        mServerUtils.searchGpsDetail(carId, sTime, eTime, mGpsDetailLiveData::postValue);
    }
}
