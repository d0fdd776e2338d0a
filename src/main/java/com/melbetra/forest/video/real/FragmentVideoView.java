/*
 * Drives live preview of a device's channels in a fragment that shows either one channel or a
 * group of four, opening, rebinding, pausing and closing streams through an IPreviewBiz. Playback
 * requests pass through videoPlayTask: loading is shown on the caller's thread, the stream work
 * runs on an io thread, and sound, the shared open-stream map and the loading state are restored
 * on the main thread. The isOpenStreamTag map records per channel whether a stream is open, and it
 * decides between a full open and a surface change and which channels pause or close. Stream
 * messages from RMNetSDK, registered in onResume and unregistered in onPause, carry frame sizes
 * that become per-channel aspect ratios.
 */
package com.melbetra.forest.video.real;

import android.content.Context;
import android.os.Bundle;

import com.melbetra.forest.base.entity.MessageEvent;
import com.melbetra.forest.biz.IPreviewBiz;
import com.melbetra.forest.biz.PreviewBizImpl;
import com.melbetra.forest.utils.GlobalDataUtils;
import com.melbetra.forest.utils.LogUtils;
import com.melbetra.forest.utils.StringUtil;
import com.melbetra.forest.video.base.entity.Account;
import com.melbetra.forest.video.base.entity.BackCapture;
import com.melbetra.forest.video.base.entity.ChannelInfo;
import com.melbetra.forest.video.base.entity.VideoFrameType;
import com.melbetra.forest.video.base.fragment.BaseVideoFragment;
import com.melbetra.forest.video.base.view.VideoSurfaceView;
import com.symetia.common.STEnumType.STStreamType;
import com.symetia.netdevice.devtype.STNetDevMsgType;
import com.symetia.netstream.STNetStreamCallback;
import com.symetia.rmmapdemo.utils.LogManager;
import com.symetia.rmmiddleware.RMNetSDK;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentVideoView extends BaseVideoFragment implements STNetStreamCallback {

    /**
     * The values 0, 1 and 3 are the type codes that videoPlayTask receives and videoPlay
     * dispatches on.
     */
    private static final int SINGLE = 0; //单路视频

    private static final int GROUP = 1; //四路视频

    private static final int CONTROL_ALL = 3; //预览所有

    /**
     * This is assigned in onCreate, and every stream, voice and capture call goes through it, so
     * those paths need onCreate to have run.
     */
    private IPreviewBiz mPreviewBiz;

    @Override
    public void doBusiness(Context mContext) {
        super.doBusiness(mContext);
        // The override of addFragment sets the focus channel after the base class builds the
        // pages.
        addFragment(mVideoFrameType, mAccount, mChannelInfoStates, sMaxChannels);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void surfaceCreated(MessageEvent.PlayChannelEvent playChannelEvent) {
        // Integer.parseInt throws if the message text is not a decimal integer.
        int channel = Integer.parseInt(playChannelEvent.getMsg().toString());
        if (mVideoFrameType == VideoFrameType.GROUP_FOUR) {
            // start playback only once every surface of the group has been created
            mCreatedChannels++;
            // For example, with mChannelCount 4 the first three events return here, and the fourth
            // one plays all channels.
            if (mCreatedChannels < mChannelCount) {
                return;
            }
            // The counter is reset so that the next round of surface creation counts again from
            // zero.
            mCreatedChannels = 0;
            videoPlayTask(GROUP, -1);
        } else if (mVideoFrameType == VideoFrameType.SINGLE) {
            ChannelInfo channelInfo = mChannelInfoStates.get(mFocusChannelIndex);
            // In single mode only the event for the focused channel starts playback, and events
            // for other channels are ignored.
            if (channelInfo.getChannel() != channel) {
                return;
            }
            videoPlayTask(SINGLE, channel);
        }
    }

    /**
     * In group mode the target limits groupVideoPlay to that one channel. In single mode it names
     * the channel to play.
     */
    public void switchChannelPlay(int target, int selectChannel, List<ChannelInfo> list) {
        mSelectChannel = selectChannel;
        mChannelInfoStates = list;
        if (mVideoFrameType == VideoFrameType.GROUP_FOUR) {
            videoPlayTask(GROUP, target);
        } else if (mVideoFrameType == VideoFrameType.SINGLE) {
            videoPlayTask(SINGLE, target);
        }
    }

    public void controlAllVideo(int selectChannel) {
        mSelectChannel = selectChannel;
        // A selection of 0 closes every open stream in the background, and any other value opens
        // all channels.
        if (mSelectChannel == 0) {
            showLoading();
            Observable<List<Integer>> listObservable = closeAllVideoObservable();
            // closeAllVideoObservable emits one list per channel, so dismissLoading runs once for
            // each channel.
            listObservable.subscribe(data -> dismissLoading());
        } else {
            // No argument is passed because the CONTROL_ALL branch of videoPlay never reads
            // object[0].
            videoPlayTask(CONTROL_ALL);
        }
    }

    private void controlAllVideo() {
        // Each channel is bound to the surface at the same index, so mNativeSurfaceViews must hold
        // at least mChannelCount entries.
        for (int i = 0; i < mChannelCount; i++) {
            ChannelInfo channelInfo = mChannelInfoStates.get(i);
            int channel = channelInfo.getChannel();
            openStream(channel, mNativeSurfaceViews[i]);
        }
    }

    /**
     * Four-channel frames use the sub stream, and every other frame type uses the main stream.
     */
    private STStreamType getSTStreamType() {
        STStreamType type = STStreamType.SUB;
        if (mVideoFrameType != VideoFrameType.GROUP_FOUR) {
            type = STStreamType.MAIN;
        }
        return type;
    }

    /**
     * A playable channel has its voice closed and its stream opened or rebound. An unplayable
     * channel whose stream is open is paused and then closed. A channel with no entry in the map
     * is left alone.
     */
    private void groupVideo(int channel) {
        if (null == mBaseFragmentViewPager) {
            return;
        }
        VideoSurfaceView surfaceView = getGroupSurfaceView(channel);
        if (null == surfaceView) {
            return;
        }
        surfaceView.setChannel(channel);
        boolean canPlay = isCanPlay(channel);
        if (canPlay) {
            setSound(false);
            openStream(channel, surfaceView);
        } else {
            Boolean isOpenedStream = isOpenStreamTag.get(channel);
            if (null == isOpenedStream) {
                return;
            }
            if (isOpenedStream) {
                mPreviewBiz.pauseVideo(channel, true);
                closeStream(channel);
            }
        }
    }

    private void closeStream(int channel) {
        mPreviewBiz.closeStream(channel);
        // Marking the channel closed makes the next openStream do a full open rather than a
        // surface change.
        isOpenStreamTag.put(channel, false);
    }

    /**
     * Nothing happens without a device name. A stream already marked open is moved to the new
     * surface with changedSurface, and any other stream is opened fresh. Both paths then mark the
     * channel as open.
     */
    private void openStream(int channel, VideoSurfaceView surfaceView) {
        if (StringUtil.isEmpty(mDeviceName)) {
            return;
        }
        STStreamType type = getSTStreamType();
        Boolean hasOpenedStream = isOpenStreamTag.get(channel);
        if (null != hasOpenedStream && hasOpenedStream) {
            LogUtils.INSTANCE.d("openStream", "changedSurface channel = " + channel);
            mPreviewBiz.changedSurface(channel, surfaceView, type, isMute);
        } else {
            LogUtils.INSTANCE.d("openStream", "openStream channel = " + channel);
            mPreviewBiz.openStream(channel, type, surfaceView, isMute);
        }
        isOpenStreamTag.put(channel, true);
    }

    private void videoPlayTask(int type, Object... object) {
        beforeVideoPlay(type);
        // videoPlay runs on the io thread, and the 200 ms delay applies only to the emission that
        // follows it. If videoPlay throws, only the error log runs and afterVideoPlay is skipped.
        Disposable videoPlayTask = Observable.create((ObservableOnSubscribe<Integer>) e -> {
            videoPlay(type, object);
            e.onNext(type);
        }).delay(200, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(playType -> afterVideoPlay(playType), e -> LogManager.e("videoPlayTask", e.getLocalizedMessage()));
        // The disposable is kept in mCompositeDisposable with the fragment's other subscriptions.
        mCompositeDisposable.add(videoPlayTask);
    }

    private void beforeVideoPlay(int type) {
        showLoading();
        // Playing all channels leaves the current focus untouched.
        if (CONTROL_ALL == type) {
            return;
        }
        setFocusChannel(mFocusChannelIndex);
    }

    private void videoPlay(int type, Object... object) {
        // Voice is closed before any stream changes, and afterVideoPlay reopens it.
        setSound(false);
        switch (type) {
            case SINGLE:
                // SINGLE and GROUP need an int in object[0]. Calling them without an argument
                // throws inside the io task.
                singleVideoPlay((int) object[0]);
                break;
            case GROUP:
                groupVideoPlay((int) object[0]);
                break;
            case CONTROL_ALL:
                controlAllVideo();
                break;
            default:
                LogManager.d("videoPlay", " type == " + type);
        }
    }

    private void groupVideoPlay(int targetchannel) {
        resetChannelName();
        for (int position = 0; position < mChannelCount; position++) {
            ChannelInfo channelInfo = mChannelInfoStates.get(position);
            int channel = channelInfo.getChannel();
            // -1 means every channel of the group
            if (-1 == targetchannel || channel == targetchannel) {
                groupVideo(channel);
            }
        }
    }

    /**
     * A stream opens only when the channel is playable and is the focused channel. Any other
     * channel is paused.
     */
    private void singleVideoPlay(int channel) {
        VideoSurfaceView surfaceView = getSingleSurfaceView(channel);
        if (null == surfaceView) {
            return;
        }
        surfaceView.setChannel(channel);
        boolean canPlay = isCanPlay(channel);
        ChannelInfo channelInfo = mChannelInfoStates.get(mFocusChannelIndex);
        if (canPlay && channel == channelInfo.getChannel()) {
            openStream(channel, surfaceView);
        } else {
            mPreviewBiz.pauseVideo(channel, true);
        }
    }

    private void afterVideoPlay(int type) {
        // This reopens voice for the focused channel unless the fragment is muted, then publishes
        // the open-stream map globally.
        setSound(!isMute);
        GlobalDataUtils.getInstance().setIsOpenStreamTag(isOpenStreamTag);
        dismissLoading();
    }

    public void pauseVideo(boolean isPause) {
        // Each position maps to the result of pausing or resuming its channel, or to -1 when the
        // channel is unplayable or its stream is not open. The callables run one after another on
        // the new thread chosen by the first subscribeOn. The list of results is only logged.
        Disposable subscribe = Observable.range(0, mChannelCount).flatMap((Function<Integer, ObservableSource<Integer>>) integer -> Observable.fromCallable(() -> {
            int channel = mChannelInfoStates.get(integer).getChannel();
            if (!isCanPlay(channel)) {
                return -1;
            }
            Boolean isOpenedStream = isOpenStreamTag.get(channel);
            if (null != isOpenedStream && isOpenedStream) {
                return mPreviewBiz.pauseVideo(channel, isPause);
            } else {
                return -1;
            }
        })).subscribeOn(Schedulers.newThread()).toList().toObservable().subscribeOn(AndroidSchedulers.mainThread()).subscribe(ignored -> LogManager.d(TAG, "pauseVideoByChannel completed"), e -> LogManager.e("pauseVideoByChannel", e.getLocalizedMessage()));
        mCompositeDisposable.add(subscribe);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The same keys as getInstance's arguments are used. The cast throws if the list
        // implementation is not Serializable.
        outState.putParcelable(ACCOUNT, mAccount);
        outState.putSerializable(CHANNELSTATUS, (Serializable) mChannelInfoStates);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The channel numbers are collected in the order of mChannelInfoStates before the preview
        // instance is requested with them.
        List<Integer> integerList = new ArrayList<>();
        for (ChannelInfo channelInfo : mChannelInfoStates) {
            integerList.add(channelInfo.getChannel());
        }
        mPreviewBiz = PreviewBizImpl.getInstance(mChannelCount, integerList);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The mute flag is re-read from the activity because it may have changed while the
        // fragment was paused.
        isMute = RealVideoActivity.isMute();
        setSound(!isMute);
        RMNetSDK.registerStreamMsgCallback(this);
    }

    @Override
    public void addFragment(VideoFrameType videoFrameType, Account account, List<ChannelInfo> channelInfoStates, int max) {
        super.addFragment(videoFrameType, account, channelInfoStates, max);
        setFocusChannel(mFocusChannelIndex);
    }

    public static FragmentVideoView getInstance(Account account, List<ChannelInfo> channelInfoStates, boolean isMute) {
        FragmentVideoView videoView = new FragmentVideoView();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ACCOUNT, account);
        bundle.putSerializable(CHANNELSTATUS, (Serializable) channelInfoStates);
        // The fragment receives everything through its arguments, so it can be recreated without
        // extra setup.
        bundle.putBoolean(IS_MUTE, isMute);
        videoView.setArguments(bundle);
        return videoView;
    }


    /**
     * 关闭所有通道视频
     */
    public Observable<List<Integer>> closeAllVideoObservable() {
        // Each channel runs on its own new thread and yields a one-element list. The merged
        // observable therefore emits mChannelCount lists in completion order, for example four
        // separate lists for four channels. Nothing runs until the observable is subscribed.
        Observable<List<Integer>> listObservable = Observable.range(0, mChannelCount).flatMap((Function<Integer, ObservableSource<List<Integer>>>) integer -> Observable.fromCallable(() -> {
            ChannelInfo channelInfo = mChannelInfoStates.get(integer);
            int channel = channelInfo.getChannel();
            Boolean isOpenedStream = isOpenStreamTag.get(channel);
            if (null != isOpenedStream && isOpenedStream) {
                isOpenStreamTag.put(channel, false);
                LogUtils.INSTANCE.d("closeAllVideoObservable", "closeAllVideoObservable channel = " + channel);
                return mPreviewBiz.closeStream(channel);
            }
            return -1;
        }).subscribeOn(Schedulers.newThread()).toList().toObservable()).observeOn(AndroidSchedulers.mainThread());
        return listObservable;
    }

    @Override
    public void onVideoPageChangeListener(MessageEvent.PageChangeEvent pageChangeEvent) {
        super.onVideoPageChangeListener(pageChangeEvent);
        int channel = pageChangeEvent.getChannel();
        setSound(false);
        if (mVideoFrameType == VideoFrameType.GROUP_FOUR) {
            // In group mode every channel is replayed. In single mode only the page's channel is
            // played, and its index becomes the global focus.
            videoPlayTask(GROUP, -1);
        } else if (mVideoFrameType == VideoFrameType.SINGLE) {
            videoPlayTask(SINGLE, channel);
            mGlobalDataUtils.setFocusChannel(getChannelIndex(channel));
        }
    }

    @Override
    public void onVideoFrameDoubleTapListener(MessageEvent.DoubleTapEvent doubleTapEvent) {
        super.onVideoFrameDoubleTapListener(doubleTapEvent);
        VideoFrameType msg = (VideoFrameType) doubleTapEvent.getMsg();
        if (null != mGroupListener) {
            // The double tap is forwarded only when a group listener is set, passing the maximum
            // channel count and the tapped frame type.
            mGroupListener.updateChannel(sMaxChannels, msg);
        }
    }

    @Override
    public void onVideoFrameFocusListener(MessageEvent.FocusEvent focusEvent) {
        super.onVideoFrameFocusListener(focusEvent);
        setSound(false);
        setFocusChannel(mFocusChannelIndex);
    }

    public BackCapture captureImage(String filePath) {
        // The loop uses the account's real channel count, so mChannelInfoStates must be at least
        // that long. Skipped or failed channels leave a null entry at their index.
        int channelCount = mAccount.getRealChannelCount();
        BackCapture.PicInfo[] picInfos = new BackCapture.PicInfo[channelCount];
        for (int i = 0; i < channelCount; i++) {
            ChannelInfo channelInfo = mChannelInfoStates.get(i);
            int channel = channelInfo.getChannel();
            boolean canPlay = isCanPlay(channel);
            if (!canPlay) {
                continue;
            }
            // Every channel receives the same filePath argument.
            BackCapture.PicInfo picInfo = mPreviewBiz.captureImage(channel, filePath);
            if (null != picInfo) {
                picInfos[i] = picInfo;
            }
        }
        BackCapture backCapture = new BackCapture();
        backCapture.picInfos = picInfos;
        return backCapture;
    }

    @Override
    protected void setFocusChannel(int pos) {
        super.setFocusChannel(pos);
        // When the mute flag is true, setSound(false) closes voice on the new focus.
        isMute = RealVideoActivity.isMute();
        setSound(!isMute);
    }

    @Override
    public void onPause() {
        super.onPause();
        setSound(false);
        pauseVideo(true);
        RMNetSDK.unregisterStreamMsgCallback(this);
    }

    public void setMute(boolean isMute) {
        this.isMute = isMute;
        // Unmuting opens voice on the focused channel directly, without going through setSound.
        if (isMute) {
            mPreviewBiz.closeVoice();
        } else {
            mPreviewBiz.openVoice(mChannelInfoStates.get(mFocusChannelIndex).getChannel());
        }
    }

    public void setSound(boolean isOpen) {
        if (isOpen) {
            // When muted, opening does nothing and leaves the current voice state as it is, while
            // closing always reaches closeVoice.
            if (isMute) {
                return;
            }
            mPreviewBiz.openVoice(mChannelInfoStates.get(mFocusChannelIndex).getChannel());
        } else {
            mPreviewBiz.closeVoice();
        }
    }

    private void setVideoSize(JSONObject object) throws JSONException {
        int channel = object.getInt("CH");
        int height = object.getInt("HEIGHT");
        int width = object.getInt("WIDTH");
        // For example, 1920 by 1080 gives a ratio of about 1.78. A height of 0 gives Infinity, or
        // NaN when the width is also 0.
        float ratio = 1.0f * width / height;
        int channelIndex = getChannelIndex(channel);
        mVideoSizeMapOfChannel.put(channelIndex, ratio);
        // The ratio is always stored, but it is pushed to the pager only when the current scale is
        // 3.
        if (mCurrentScale != 3) {
            return;
        }
        mBaseFragmentViewPager.onChangeVideoSize(channelIndex, 3, ratio);
    }


    @Override
    public void netstreamCallback(STNetDevMsgType msgType, byte[] bytes, int len, int reserved) {
        // The whole array is decoded as UTF-8 and len is not used. The message type is never
        // checked either.
        String jsonStr = new String(bytes, 0, bytes.length, StandardCharsets.UTF_8);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (!jsonObject.has("PARAM")) {
                // Messages without PARAM are dropped before they are logged.
                return;
            }
            LogUtils.INSTANCE.d("netstreamCallback", jsonStr);
            JSONObject param = jsonObject.getJSONObject("PARAM");
            setVideoSize(param);
        } catch (JSONException e) {
            // Malformed JSON or a missing CH, HEIGHT or WIDTH key ends up here and is only logged.
            LogManager.e(TAG, e.getMessage());
        }
    }
}
