/*
 * Runs face-detection work from a FaceDetectImpl off the main thread for a settings screen. init
 * runs on the caller's thread. setRoi and release are fire-and-forget jobs on the io scheduler.
 * imgCheck runs on io and delivers its integer result into mImgCheckData, and any error is only
 * logged. Only imgCheck subscriptions are kept in mCompositeDisposable, which onCleared disposes.
 */
package com.melbetra.forest.setting.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.melbetra.forest.register.utils.FaceDetectImpl;
import com.melbetra.forest.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class SettingViewModel extends ViewModel {
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    private final FaceDetectImpl mFaceDetectImpl = FaceDetectImpl.Companion.newInstance();

    public final MutableLiveData<Integer> mImgCheckData = new MutableLiveData<>();


    public void init(String Path) {
        mFaceDetectImpl.init(Path);
    }

    public void setRoi(int nROI_X, int nROI_Y, int nROI_Width, int nROI_Height) {
        // The subscription is not stored, so onCleared does not cancel a pending setRoi, and its
        // return value is discarded.
        Observable.fromCallable(() ->
                mFaceDetectImpl.setRoi(nROI_X, nROI_Y, nROI_Width, nROI_Height)
        ).subscribeOn(Schedulers.io()).subscribe();
    }

    public void imgCheck(byte[] data, int width, int height) {
        // Each call starts its own job, so overlapping frames may finish and post in any order.
        Disposable disposable = Observable.fromCallable(() ->
                mFaceDetectImpl.imgCheck(data, width, height)
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mImgCheckData::postValue, (e) -> {
                    LogUtils.INSTANCE.e("imgCheck", e.getLocalizedMessage());
                });
        mCompositeDisposable.add(disposable);
    }

    public void release() {
        // onCleared does not call this, so callers must invoke release themselves to free the
        // detector.
        Observable.fromCallable(mFaceDetectImpl::release).subscribeOn(Schedulers.io()).subscribe();
    }


    @Override
    protected void onCleared() {
        super.onCleared();
        // clear disposes pending imgCheck jobs, which stops their results from reaching
        // mImgCheckData. The container stays usable afterwards.
        mCompositeDisposable.clear();
    }
}
