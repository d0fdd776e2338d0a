/*
 * Plays recorded video from a device for one or more channels and reports the playback time. After
 * doBusiness registers with the event bus and builds the video frames, each surfaceCreated event
 * triggers playback: in four-frame mode it waits until every channel surface exists and then
 * starts groupVideoPlay after one second, and in single mode it plays the event's channel.
 * isOpenStreamTag records per channel whether a stream is open, so later passes only move open
 * streams onto new surfaces and call openStreamTask just for the rest. The SDK callback,
 * registered in onResume and unregistered in onPause, reports frame sizes and frame times that
 * update the aspect ratios and the playback listener.
 */
package com.melbetra.forest.video.back.view;

import android.content.Context;
import android.os.Bundle;

import com.melbetra.forest.base.entity.MessageEvent;
import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.biz.IPlaybackVideoBiz;
import com.melbetra.forest.biz.PlaybackVideoImpl;
import com.melbetra.forest.utils.DateUtils;
import com.melbetra.forest.utils.GlobalDataUtils;
import com.melbetra.forest.utils.LogUtils;
import com.melbetra.forest.video.base.entity.Account;
import com.melbetra.forest.video.base.entity.BackCapture;
import com.melbetra.forest.video.base.entity.ChannelInfo;
import com.melbetra.forest.video.base.entity.VideoFrameType;
import com.melbetra.forest.video.base.fragment.BaseVideoFragment;
import com.melbetra.forest.video.base.view.VideoSurfaceView;
import com.symetia.common.STEnumType;
import com.symetia.decode.NativeSurfaceView;
import com.symetia.netplayback.STNetPlaybackCallback;
import com.symetia.rmmiddleware.RMNetSDK;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * info    : 播放录像的视屏控件View
 */
public class FragmentBackView extends BaseVideoFragment implements STNetPlaybackCallback {
    private static final String TAG = FragmentBackView.class.getSimpleName();

    private static final int OPEN_STREAM = 0;
    private static final int CLOSE_STREAM = 1;

    private final IPlaybackVideoBiz mPlaybackVideoBiz = PlaybackVideoImpl.getInstance();

    private final ServerUtils mServerUtils = ServerUtils.getInstance();
    /**
     * Read once when the fragment is created; it selects whether openPlayBack gets the end time or
     * the segment string.
     */
    private final boolean isS17Device = mServerUtils.isS17();

    @Override
    public void doBusiness(Context mContext) {
        super.doBusiness(mContext);
        registerEventBus();
        addFragment(mVideoFrameType, mAccount, mChannelInfoStates, sMaxChannels);

    }

    /**
     * 获取当前对象的实例
     *
     * @return 当前Fragment
     */
    public static FragmentBackView getInstance(Account account, List<ChannelInfo> channelStatus,
                                               String startTime, String endTime,
                                               String mvspTimeSegs) {
        FragmentBackView fragmentBack = new FragmentBackView();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ACCOUNT, account);
        // The cast needs a Serializable list implementation such as ArrayList, otherwise it throws
        // ClassCastException.
        bundle.putSerializable(CHANNELSTATUS, (Serializable) channelStatus);
        bundle.putString(START_TIME, startTime);
        bundle.putString(END_TIME, endTime);
        bundle.putSerializable(MVSP_TIMESEGS, mvspTimeSegs);
        fragmentBack.setArguments(bundle);
        return fragmentBack;
    }

    @Override
    public void addFragment(VideoFrameType videoFrameType, Account account, List<ChannelInfo> channelStates, int maxChannels) {
        super.addFragment(videoFrameType, account, channelStates, maxChannels);
        // Focusing a channel also opens its audio unless the fragment is muted.
        setFocusChannel(mFocusChannelIndex);

    }

    @Override
    public void onVideoFrameDoubleTapListener(MessageEvent.DoubleTapEvent doubleTapEvent) {
        super.onVideoFrameDoubleTapListener(doubleTapEvent);
        setFocusChannel(mFocusChannelIndex);
    }

    @Override
    public void onVideoPageChangeListener(MessageEvent.PageChangeEvent pageChangeEvent) {
        super.onVideoPageChangeListener(pageChangeEvent);
        setFocusChannel(mFocusChannelIndex);
        VideoFrameType videoFrameType = pageChangeEvent.getVideoFrameType();
        if (VideoFrameType.SINGLE == videoFrameType) {
            // Switching to the single layout plays the focused channel right away.
            singleVideoPlay(mChannelInfoStates.get(mFocusChannelIndex).getChannel());
        }

    }

    @Override
    public void onVideoFrameFocusListener(MessageEvent.FocusEvent event) {
        super.onVideoFrameFocusListener(event);
        setFocusChannel(mFocusChannelIndex);
    }

    @Override
    protected void setFocusChannel(int focusChannelIndex) {
        super.setFocusChannel(focusChannelIndex);
        // Voice follows focus: the focused channel's audio is opened unless the fragment is muted.
        ChannelInfo channelInfo = mChannelInfoStates.get(mFocusChannelIndex);
        if (channelInfo != null && !isMute) {
            mPlaybackVideoBiz.openVoice(channelInfo.getChannel());
        }
    }

    /**
     * 画面组播放
     */
    private void groupVideoPlay() {
        List<VideoSurfaceView> visibleSurfaceViews = new ArrayList<>();
        if (mBaseFragmentViewPager == null) {
            return;
        } else {
            resetChannelName();
        }
        int channel;
        Boolean isPlay;
        boolean isNeedOpen = false;
        // Each channel's surface is recorded; a channel that can play either has its open stream
        // moved onto the new surface or has its surface queued for opening.
        for (int i = 0; i < mChannelCount; i++) {
            channel = mChannelInfoStates.get(i).getChannel();
            VideoSurfaceView sv = getGroupSurfaceView(channel);
            mNativeSurfaceViews[i] = sv;
            if (isCanPlay(channel)) {
                isPlay = isOpenStreamTag.get(channel);
                if (null != isPlay && isPlay) {
                    switchSurface(channel, sv);
                    int focusChannel = mChannelInfoStates.get(mFocusChannelIndex).getChannel();
                    if (channel == focusChannel) {
                        setFocusChannel(mFocusChannelIndex);
                    }
                } else {
                    visibleSurfaceViews.add(sv);
                    // The tag is set before the open completes, so a later pass does not open the
                    // stream again; a failed open clears it.
                    isOpenStreamTag.put(channel, true);
                    GlobalDataUtils.getInstance().setIsOpenStreamTag(isOpenStreamTag);
                    isNeedOpen = true;
                }
            }
        }
        // When every playable channel is already open, no request is made.
        if (!isNeedOpen) {
            return;
        }
        int startPlayChannel = mVisibleChannel;
        // openStreamTask reads the channel argument as a bit mask of channels.
        openStreamTask(OPEN_STREAM, startPlayChannel, visibleSurfaceViews);
    }

    /**
     * 单视图播放
     */
    private void singleVideoPlay(int channel) {
        VideoSurfaceView sv = getSingleSurfaceView(channel);
        if (sv == null) {
            return;
        }
        List<VideoSurfaceView> visibleSurfaceViews = new ArrayList<>();
        if (isCanPlay(channel)) {
            // Only the focused channel is opened in single mode; any other channel is left alone.
            int focusChannel = mChannelInfoStates.get(mFocusChannelIndex).getChannel();
            if (channel == focusChannel) {
                Boolean isPlay = isOpenStreamTag.get(channel);
                if (null != isPlay && isPlay) {
                    switchSurface(channel, sv);
                    return;
                }
                isOpenStreamTag.put(channel, true);
                visibleSurfaceViews.add(sv);
                // Channel 3 gives mask 8, binary 1000.
                int openChannel = 1 << channel;
                openStreamTask(OPEN_STREAM, openChannel, visibleSurfaceViews);
            }
        }
        // The tag map is published even when nothing was opened.
        GlobalDataUtils.getInstance().setIsOpenStreamTag(isOpenStreamTag);
    }

    /**
     * 调用NetSDK接口切换Surface
     *
     * @param channel  通道
     * @param surfaces 切换的Surface
     */
    private void switchSurface(int channel, NativeSurfaceView surfaces) {
        mPlaybackVideoBiz.switchSurface(channel,surfaces);
    }

    /**
     * 设置视屏的宽高
     * {"KEY":"VIDEOPROPERTY","PARAM":{"CH":4,"WIDTH":640,"HEIGHT":360}}
     * @param json json
     * @throws JSONException
     */
    private void setVideoSize(JSONObject json) throws JSONException {
        int channel = json.getInt("CH");
        int height = json.getInt("HEIGHT");
        // For the documented message, 640 / 360 gives about 1.78; a height of 0 gives Infinity,
        // because the division is in float.
        float ratio = (json.getInt("WIDTH") * 1.0f) / height;
        int realIndex = getChannelIndex(channel);
        mVideoSizeMapOfChannel.put(realIndex,ratio);
        // Other scales only store the ratio; the frame is resized only at scale 3.
        if (mCurrentScale != 3) {
            return;
        }
        if(mBaseFragmentViewPager!=null){
            mBaseFragmentViewPager.onChangeVideoSize(realIndex, 3, ratio);
        }
    }

    /**
     * 更新回放的时间
     *
     * @param json {"KEY":"FRAMEINFO","PARAM":{"TIME":"20181014153309","FRAMEID":1}}
     * @throws JSONException
     */
    private void refreshBackTime(JSONObject json) throws JSONException {
        String time = json.getString("TIME");
        // Times of any other length are ignored.
        if (TIME_MINLEN != time.length()) {
            return;
        }
        String dateTime = DateUtils.formatDateTime(time);
        int currentSeconds = DateUtils.dateStr2Seconds(dateTime);
        // mStartTime follows the latest frame, so a later open resumes from that point.
        mStartTime = time;
        if (null != onPlayBackListener) {
            onPlayBackListener.onCallback(currentSeconds);
        }
    }

    @Override
    public void netPlaybackCallback(int channel, String message, int len) {
        try {
            JSONObject json = new JSONObject(message);
            if (!json.has("KEY")) {
                return;
            }
            String key = json.getString("KEY");
            // getJSONObject throws when PARAM is missing, and the catch below logs it; other keys
            // are ignored.
            JSONObject param = json.getJSONObject("PARAM");
            if ("VIDEOPROPERTY".equals(key)){
                LogUtils.INSTANCE.d(TAG,message);
                //设置视屏的宽高
                setVideoSize(param);
            }else if ("FRAMEINFO".equals(key)){
                refreshBackTime(param);
            }
        } catch (JSONException e) {
            LogUtils.INSTANCE.e(TAG, e.getMessage());
        }
    }
    /**
     * The open or stop call runs on an IO thread and its result comes back on the main thread; the
     * Disposable is kept in mCompositeDisposable.
     */
    private void openStreamTask(int mode, int channel, List<VideoSurfaceView> surfaces) {
        showLoading();
        Disposable disposable = Observable.fromCallable(() -> {
            if (mode == OPEN_STREAM) {
                mPlaybackVideoBiz.openPlayBack(channel, GlobalDataUtils.getInstance().getUserId(), STEnumType.STStreamType.MAIN,
                        surfaces.toArray(new NativeSurfaceView[0]), mStartTime, isS17Device ? mEndTime : mMvspTimeSegs);
                int speed = mPlaybackVideoBiz.getPlaySpeed();
                // Reapplies the current play speed to the newly opened stream.
                mPlaybackVideoBiz.setSpeed(speed);

            } else {
                mPlaybackVideoBiz.stop();
            }
            return 0;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                integer -> {
                    if (mode == OPEN_STREAM) {
                        setFocusChannel(mFocusChannelIndex);
                    } else {
                        // After a close, listeners are told through a CloseStream event.
                        EventBus.getDefault().post(new MessageEvent.CloseStream());
                    }
                    dismissLoading();
                }, throwable -> {
                    LogUtils.INSTANCE.e("openStreamTask", throwable.getLocalizedMessage());
                    // A failed open leaves its channels untagged, so the next pass opens them again.
                    for (int i = 0; mode == OPEN_STREAM && i < Integer.SIZE; i++) {
                        // Each set bit clears one channel's tag: mask 10, binary 1010, clears
                        // channels 1 and 3.
                        if ((channel >> i & 1) != 0) {
                            isOpenStreamTag.put(i, false);
                        }
                    }
                    dismissLoading();
                });
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void recycle() {
        super.recycle();
        mCurrentSeconds = 0;
        // Close mode ignores the channel and the surfaces, so 0 and null are passed.
        openStreamTask(CLOSE_STREAM, 0, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterEventBus();
    }

    public void slowPlay() {
        mPlaybackVideoBiz.slowPlay();
    }

    public void fastPlay() {
        mPlaybackVideoBiz.fastForward();
    }

    public void pausePlay(boolean pause) {
        // isPause is kept so that onResume can apply the same pause state again.
        isPause = pause;
        mPlaybackVideoBiz.pause(pause);
    }

    public String getPlaySpeedStr() {
        return mPlaybackVideoBiz.getPlaySpeedStr();
    }

    public int seek(String strTime) {
        return mPlaybackVideoBiz.seek(strTime);
    }

    public BackCapture captureImage(String path) {
        return mPlaybackVideoBiz.captureImage(mVisibleChannel, path);
    }

    @Override
    public void onPause() {
        super.onPause();
        mPlaybackVideoBiz.closeVoice();
        mPlaybackVideoBiz.pause(true);
        // SDK playback messages stop until onResume registers the callback again.
        RMNetSDK.unregisterPlaybackMsgCallback(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        RMNetSDK.registerPlaybackMsgCallback(this);
        if (!isHasPlayChannel()) {
            // When isHasPlayChannel is false, the saved pause state and the focused channel's
            // audio are applied again.
            mPlaybackVideoBiz.pause(isPause);
            setFocusChannel(mFocusChannelIndex);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void surfaceCreated(MessageEvent.PlayChannelEvent event) {

        if (mVideoFrameType == VideoFrameType.GROUP_FOUR) {
            // Counts the created surfaces; the counter is reset once all mChannelCount surfaces
            // exist, so the next layout counts from zero.
            ++mCreatedChannels;
            if (mCreatedChannels < mChannelCount) {
                return;
            }
            mCreatedChannels = 0;
            // The one-second timer emits on a computation thread, so groupVideoPlay is moved to
            // the main thread, where the views and the stream tags are used.
            Disposable subscribe = Observable.timer(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> groupVideoPlay());
            mCompositeDisposable.add(subscribe);
        } else if (mVideoFrameType == VideoFrameType.SINGLE) {
            // The event message must hold a channel number; any other text throws
            // NumberFormatException.
            singleVideoPlay(Integer.parseInt(event.getMsg().toString()));
        }

    }


}
