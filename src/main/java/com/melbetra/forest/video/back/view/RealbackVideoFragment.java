/*
 * Drives the playback control panel for one connected device: it reads the device entity from the
 * fragment arguments, builds a per-channel visibility map and the seek-bar time ranges, then hosts
 * a FragmentBackView child that does the actual playback. Button handlers pass pause, speed, scale
 * and capture requests to that child. onCallback and the XSeekBar listener keep mCurrentSeconds
 * and the seek-bar progress in step through setTimestampAndProgress; progress runs from 0 to 10000
 * across mEndSeconds. Seeks and captures run on an RxJava io thread in playBackAsy and report back
 * on the main thread. mStartTime, mCurrentSeconds, mCurrentSpeed and mVideoStatusMap are static,
 * so they outlive an instance until recycle resets them.
 */
package com.melbetra.forest.video.back.view;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.melbetra.forest.base.entity.ConnectedCarInfoEntity;
import com.melbetra.forest.base.entity.MessageEvent;
import com.melbetra.forest.base.entity.Node;
import com.melbetra.forest.listener.OnLoadListener;
import com.melbetra.forest.listener.OnPlayBackListener;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.tab.utils.UserPower;
import com.melbetra.forest.utils.DateUtils;
import com.melbetra.forest.utils.FileUtils;
import com.melbetra.forest.utils.GlobalDataUtils;
import com.melbetra.forest.utils.LogUtils;
import com.melbetra.forest.utils.PermissionsChecker;
import com.melbetra.forest.utils.SharedPreferencesUtil;
import com.melbetra.forest.utils.StringUtil;
import com.melbetra.forest.video.base.entity.Account;
import com.melbetra.forest.video.base.entity.BackCapture;
import com.melbetra.forest.video.base.entity.ChannelInfo;
import com.melbetra.forest.video.base.entity.VideoFrameType;
import com.melbetra.forest.video.base.utils.Timestamp;
import com.melbetra.forest.video.base.utils.VideoTimeRangeManager;
import com.melbetra.forest.video.base.utils.VideoUtils;
import com.melbetra.forest.video.base.view.CapturePopWindow;
import com.melbetra.forest.video.base.view.VideoPopWindow;
import com.melbetra.forest.video.base.view.XSeekBar;
import com.symetia.netplayback.MVSPTimeSeg;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 回放播放控制面板
 */
public class RealbackVideoFragment extends BaseBackFragment implements
        OnLoadListener, VideoPopWindow.OnrefreshListener, OnPlayBackListener, PermissionsChecker.PermissionCheckListener, XSeekBar.OnSeekBarChangeListener {


    private static final String TAG = RealbackVideoFragment.class.getSimpleName();
    private static final String CONNECTED_INFO = "ConnectedCarInfoEntity";
    /**
     * Action codes for playBackAsy: SEEK makes the worker call seek with a timestamp, CAPTURE
     * makes it create the path and call captureImage.
     */
    private static final int SEEK = 0; //拖动
    private static final int CAPTURE = 1; //抓拍


    @ViewInject(R.id.realback_puse)
    public ImageView mPauseImageView;
    @ViewInject(com.test.lakemvspplus.redforest.R.id.header_right_iv)
    public ImageView mVideoScaleImageView;

    @ViewInject(R.id.realback_capture)
    public View mRealBackCaptureView;
    public View mRealBackMapView;



    //选中通道位
    private int mSelectedChannel = 1;
    // 设备通道数
    private int mChannelCount = 4;
    // 设备通道分配位
    private int mVisibleChannelBit = 1;
    //可见通道状态
    private static Map<Integer, ChannelInfo> mVideoStatusMap = new LinkedHashMap<>();
    private VideoPopWindow mVideoPopWindow;
    private final VideoUtils mVideoUtils = VideoUtils.getInstance();
    private final GlobalDataUtils mGlobalDataUtils = GlobalDataUtils.getInstance();
    //可见通道数
    private int mRealChannelCount = 0;
    private boolean isPause = false;
    private static int mCurrentSpeed = 1;
    private RadioGroup mVideoTipsGroup;
    private FragmentBackView mFragmentBackView;
    private static String mStartTime;
    private String mEndTime;
    private String mMvspTimeSegStr;
    private String[] mStartTimes;
    private String[] mEndTimes;
    private ConnectedCarInfoEntity mCarInfoEntity;
    private static int mCurrentSeconds;
    private String devName;
    private PermissionsChecker mPermissionsChecker;
    private int mEndSeconds;//结束时间秒数
    /**
     * Written by onProgressChanged as the thumb moves and read by onStopTrackingTouch to pick the
     * seek target.
     */
    private volatile int mSeekSeconds;//拖动某一刻的时间，播放定位使用



    /**
     * The entity is put into the arguments bundle rather than a field, so Android hands it back
     * when it recreates the fragment; initArguments reads it under the CONNECTED_INFO key.
     */
    public static RealbackVideoFragment newInstance(ConnectedCarInfoEntity entity) {
        RealbackVideoFragment fragment = new RealbackVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(CONNECTED_INFO, entity);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the next lines, which read mCarInfoEntity.
        initArguments();
        mVideoPopWindow = new VideoPopWindow(getActivity());
        mVideoPopWindow.setOnrefreshListener(this);
        mMvspTimeSegStr = mCarInfoEntity.getTimeSegStr();
        mPermissionsChecker = mRealPlaybackActivity.getPermissionsChecker();
    }


    @Override
    public int bindLayout() {
        return R.layout.fragment_realback_video;
    }


    @Override
    public void doBusiness(Context mContext) {

    }

    /**
     * Copies the device name, channel masks and time strings out of the entity. With no arguments
     * it returns early and leaves every field at its default.
     */
    private void initArguments() {
        if (getArguments() == null) {
            return;
        }
        mCarInfoEntity = (ConnectedCarInfoEntity) getArguments().getSerializable(CONNECTED_INFO);
        initDeviceChannel();
        devName = mCarInfoEntity.getDeviceName();
        mEndTime = mCarInfoEntity.getEndTime();
        mStartTimes = mCarInfoEntity.getStartTimes();
        mEndTimes = mCarInfoEntity.getEndTimes();
        mStartTime = getStartTime();
        if (mCarInfoEntity != null) {
            initDeviceChannel();
        }
    }


    /**
     * Returns mStartTime unchanged when it already holds a value or no start times exist. Because
     * mStartTime is static, a value from an earlier instance wins until recycle sets it to null.
     * Otherwise it picks the lexicographically smallest string in mStartTimes.
     */
    private String getStartTime() {
        if (mStartTimes == null || mStartTimes.length == 0) {
            return mStartTime;
        }
        if (mStartTime == null) {
            //获取开始时间最小值的时间
            return Collections.min(Arrays.asList(mStartTimes));
        }
        return mStartTime;

    }

    private void initDeviceChannel() {
        mSelectedChannel = mCarInfoEntity.getSelectedChannel();
        mChannelCount = mCarInfoEntity.getChannelCount();
        mVisibleChannelBit = mCarInfoEntity.getChannelBit();
    }

    /**
     * Converts mEndTime to seconds and places the thumb for mCurrentSeconds. For example, 3600 of
     * 7200 seconds gives 3600 * 10000 / 7200 = 5000. The speed suffix comes from the static
     * mCurrentSpeed, which starts at 1.
     */
    private void initPlayDates() {
        mEndSeconds = DateUtils.dateStr2Seconds(DateUtils.formatDateTime(mEndTime));
        mXSeekBar.setMax(SEEKBAR_PROGRESS_MAX);
        // A zero mEndSeconds makes this float division give infinity or NaN, which the int cast
        // turns into Integer.MAX_VALUE or 0.
        int progress = (int) ((mCurrentSeconds * 1.0f * SEEKBAR_PROGRESS_MAX) / mEndSeconds);
        mXSeekBar.setProgress(progress);
        mXSeekBar.setOnSeekBarChangeListener(this);
        String date = VideoUtils.getSecond2Timestamp(mCurrentSeconds, ":");
        //发布订阅消息，刷新UI
        EventBus.getDefault().post(new MessageEvent.ProgressEvent(date + " X" + mCurrentSpeed, progress));
    }

    /**
     * 获取第一个可用的通道
     *
     * @return 第一个可用的通道
     */
    private int getFirstSelectChannel() {
        for (int i = 0; i < mChannelCount; i++) {
            if (((mVisibleChannelBit >> i) & 1) != 0) {
                return i;
            }
        }
        return 0;
    }


    /**
     * 添加回放界面
     */
    private void addFragment() {
        // Uses the child fragment manager, so the playback view lives and dies with this fragment.
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Removes the previous playback view before a new one is built, so only one occupies the
        // container.
        if (mFragmentBackView != null) {
            fragmentTransaction.remove(mFragmentBackView);
        }
        VideoFrameType videoFrameType = mGlobalDataUtils.getVideoFrameType();
        mFragmentBackView = FragmentBackView.getInstance(new Account(devName, //设备名
                mChannelCount, //通道数
                mRealChannelCount, //可见通道数
                mMangroveUtils.int2Bits(mChannelCount),  //实时通道能掩码
                getFirstSelectChannel(), //默认显示通道
                getVisibleChannelBit(), // 设备通道分配位掩码
                videoFrameType.get()),
                mVideoUtils.getAllChannels(mVideoStatusMap),
                mStartTime,
                mEndTime,
                mMvspTimeSegStr);

        mFragmentBackView.setOnLoadListener(this);
        mFragmentBackView.setOnPlayBackListener(this);
        fragmentTransaction.replace(R.id.playback_container, mFragmentBackView).commit();
        // mVideoTipsGroup is only found in portrait, so landscape layouts get no page indicators.
        if (mVideoTipsGroup == null) {
            return;
        }
        int pages = getPages(videoFrameType, GlobalDataUtils.sCurrMaxChannels);
        mVideoUtils.addVideoTips(getContext(), mVideoTipsGroup, pages);

    }


    /**
     * 设备为4通道，若当前要显示4个通道，1+2+4+8=15,返回值也为15
     *
     * @return 设备通道分配位掩码
     */
    private int getVisibleChannelBit() {
        // Sums 1 << key over the channels in mVideoStatusMap. Keys {0, 2} give 1 + 4 = 5. Since
        // keys are distinct, the sum equals a bitwise OR.
        int bit = 0;
        Set<Integer> keys = mVideoStatusMap.keySet();
        for (Integer key : keys
        ) {
            bit += (1 << key);
        }
        return bit;
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        // Seek bar and text layout are fields of the base class, assigned here before
        // initPlayDates and initSeekerBar use them.
        mXSeekBar = rootView.findViewById(R.id.realback_seekBar);
        mTextMoveLayout = rootView.findViewById(R.id.realback_textmovelayout);
        if (VideoUtils.isPortrait(getContext())) {
            mVideoTipsGroup = rootView.findViewById(com.test.lakemvspplus.redforest.R.id.rg_realvideo_tips);
            mRealBackMapView = rootView.findViewById(R.id.realback_map);
        }
        setBottomViewStatus();
        initChannelInfo();
        // Time segments come from the segment string, and also from the paired start and end
        // arrays when those are present. mEndTimes must be at least as long as mStartTimes. The
        // arrays are handled second, so their ranges replace the segment ranges on the seek bar.
        if (StringUtil.isNotEmpty(mMvspTimeSegStr)) {
            List<MVSPTimeSeg> mvspTimeSegs = mPlayBackUtils.array2EntityList(mMvspTimeSegStr);
            saveTimestampMap(mvspTimeSegs);
        }

        if (mStartTimes != null && mStartTimes.length != 0) {
            int lens = mStartTimes.length;
            List<Timestamp> timestamps = new ArrayList<>();
            for (int i = 0; i < lens; i++) {
                timestamps.add(new Timestamp(
                        DateUtils.dateStr2SecondsByhms(mStartTimes[i]),
                        DateUtils.dateStr2SecondsByhms(mEndTimes[i]),
                        0));
            }
            initSeekerBar(timestamps);
        }
        initPlayDates();
    }


    /**
     * The map button needs both GPS on the device and the track-back permission. The capture
     * button needs only the capture permission.
     */
    private void setBottomViewStatus() {
        if (mRealBackMapView != null) {
            mRealBackMapView.setVisibility(mCarInfoEntity.isHasGps() && UserPower.Companion.get().isTrackBack() ? View.VISIBLE : View.GONE);
        }
        if (mRealBackCaptureView != null) {
            mRealBackCaptureView.setVisibility(UserPower.Companion.get().isBackCapture() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A channel plays only if its bit is set in both the selected mask and the visible mask. With
     * selected 3 (0011) and visible 6 (0110), channel 1 qualifies while channel 0 does not.
     */
    protected boolean isCanPlay(int channel) {
        return ((mSelectedChannel >> channel) & 1) != 0
                && ((mVisibleChannelBit >> channel) & 1) != 0;
    }

    /**
     * Only channels whose visible bit is set are counted in mRealChannelCount and stored in the
     * map; hidden channels are built and dropped. Visible channels get the current wall-clock
     * time, and their play flag comes from isCanPlay.
     */
    private void initChannelInfo() {
        for (int i = 0; i < mChannelCount; i++) {
            int visible = 0;
            if (((mVisibleChannelBit >> i) & 1) != 0) {
                visible = 1;
            }
            ChannelInfo channelInfo = new ChannelInfo();
            channelInfo.setChannel(i);
            boolean canPlay = isCanPlay(i);
            //可见通道、播放时间
            channelInfo.setTime(visible != 0 ? System.currentTimeMillis() : 0);
            channelInfo.setPlay(canPlay);
            if (visible != 0) {
                mRealChannelCount++;
                mVideoStatusMap.put(i, channelInfo);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // true forces a pause regardless of the user's pause state; onResume restores that state.
        if (mFragmentBackView != null) {
            mFragmentBackView.pausePlay(true);
        }
        if (mStartTime == null) {
            return;
        }
        // Keeps the first eight characters of the start time and appends the current seconds with
        // no separator, so a later addFragment starts from the position reached. mStartTime must
        // hold at least eight characters, or substring throws.
        mStartTime = mStartTime.substring(0, 8) + VideoUtils.getSecond2Timestamp(mCurrentSeconds, "");

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mFragmentBackView != null) {
            // Reapplies isPause, so playback stays paused after resume if the user paused it.
            mFragmentBackView.pausePlay(isPause);
        }
    }

    /**
     * 返回
     */
    @OnClick(com.test.lakemvspplus.redforest.R.id.imgv_menu)
    public void back(View view) {
        // In portrait the back button leaves through the header listener; in landscape it only
        // returns to portrait.
        if (VideoUtils.isPortrait(mRealPlaybackActivity)) {
            if (mOnHeaderListener != null) {
                mOnHeaderListener.onLeftListener();
            }
        } else {
            mRealPlaybackActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * 分辨率，画质,自定义布局
     *
     * @param view
     */
    @OnClick(com.test.lakemvspplus.redforest.R.id.header_right_iv)
    public void rightClick(View view) {
        videoScalePopWindow(mVideoScaleImageView);
    }


    /**
     * 全屏按钮
     *
     * @param view
     */
    @OnClick(R.id.realback_full_play_iv)
    public void fullScreen(View view) {
        mRealPlaybackActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * 地图
     *
     * @param view
     */
    @OnClick(R.id.realback_map)
    public void operationMap(View view) {
        if (mOnHeaderListener != null) {
            mOnHeaderListener.onRightListener(1);
        }

    }

    /**
     * 减速播放
     *
     * @param view
     */
    @OnClick(R.id.realback_slow)
    public void slowPlay(View view) {
        // Guarded because these buttons can be tapped before onViewCreated has built the playback
        // view.
        if (mFragmentBackView == null) {
            return;
        }
        mFragmentBackView.slowPlay();
        //刷新倍率
        int progress = (int) ((mCurrentSeconds * 1.0f * SEEKBAR_PROGRESS_MAX) / mEndSeconds);
        setTimestampAndProgress(mCurrentSeconds, progress, getCurrentSpeed());

    }

    /**
     * 加速播放
     *
     * @param view
     */
    @OnClick(R.id.realback_fast)
    public void fastPlay(View view) {
        if (mFragmentBackView == null) {
            return;
        }
        mFragmentBackView.fastPlay();
        //刷新倍率
        int progress = (int) ((mCurrentSeconds * 1.0f * SEEKBAR_PROGRESS_MAX) / mEndSeconds);
        setTimestampAndProgress(mCurrentSeconds, progress, getCurrentSpeed());
    }

    /**
     * 暂停播放
     *
     * @param view
     */
    @OnClick(R.id.realback_puse)
    public void pausePlay(View view) {
        if (mFragmentBackView == null) {
            return;
        }
        //改变当前值
        isPause = !isPause;
        mFragmentBackView.pausePlay(isPause);
        // While paused the icon offers play; while playing it offers pause.
        mPauseImageView.setBackgroundResource(isPause ? R.drawable.play : R.drawable.puse);

    }

    /**
     * 抓拍
     *
     * @param view
     */
    @OnClick(R.id.realback_capture)
    public void capture(View view) {
        if (mFragmentBackView == null) {
            return;
        }
        // Storage write permission is checked with request code 2. The capture itself starts only
        // in permissionAccess once the checker grants it.
        mPermissionsChecker.setRequestCode(2);
        mPermissionsChecker.doCheck(mRealPlaybackActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, this);
    }

    /**
     * 视频比例
     */
    protected void videoScalePopWindow(View videoScaleView) {
        if (mVideoPopWindow != null) {
            mVideoPopWindow.showPopupWindow(videoScaleView);
        }
    }


    @Override
    public void showLoadDialog() {
        if (mOnLoadListener != null) {
            mOnLoadListener.showLoadDialog();
        }
    }

    @Override
    public void dismissLoadDialog() {
        if (mOnLoadListener != null) {
            mOnLoadListener.dismissLoadDialog();
        }
    }

    /**
     * seek回调
     *
     * @param time  拖动到的秒数
     * @param value 当前秒数
     */
    @Override
    public void seekDone(int time, int value) {
        // Clamps the target. If the whole range is under 10 seconds it starts at 0. A target at or
        // past the end moves 5 seconds before it, so 600 of 600 becomes 595.
        int seconds = time;
        //最大时间
        int maxSeconds = mXSeekBar.getMaxSeconds();
        //小于10秒就从头播放
        if (maxSeconds < 10) {
            seconds = 0;
        } else if (seconds >= maxSeconds) {//大于时间，减去5秒
            seconds = maxSeconds - 5;
        }
        // Builds the same prefix-plus-time string that onPause writes into mStartTime.
        String timestamp = mStartTime.substring(0, 8) + VideoUtils.getSecond2Timestamp(seconds, "");
        LogUtils.INSTANCE.v(TAG, "seek to " + timestamp);
        //变换至异步线程seek
        playBackAsy(SEEK, timestamp);

    }

    /**
     * 委托监听，接收视频分屏布局
     *
     * @param event 视频分屏，监听广播
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoFrameChangedListener(MessageEvent.FrameChangedEvent event) {
        event.getWhat();
        // The message must be a VideoFrameType, or the cast throws.
        VideoFrameType frameType = (VideoFrameType) event.getMsg();
        if (mVideoTipsGroup == null) {
            return;
        }
        // Rebuilds the page indicators for the new layout, for example 6 visible channels at 4 per
        // page giving 2 pages.
        int pages = getPages(frameType, GlobalDataUtils.sCurrMaxChannels);
        mVideoUtils.addVideoTips(getContext(), mVideoTipsGroup, pages);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageScrolled(MessageEvent.PageEvent event) {
        int what = event.getWhat();
        // Only what == 0 carries a page index, parsed from the message text. An index with no
        // matching radio button is ignored.
        if (what == 0) {
            Object page = event.getMsg();
            int index = Integer.parseInt(page.toString());
            if (mVideoTipsGroup == null || mVideoTipsGroup.getChildAt(index) == null) {
                return;
            }
            ((RadioButton) mVideoTipsGroup.getChildAt(index)).setChecked(true);
        }


    }

    /**
     * 拖动或抓拍
     *
     * @param action 1抓拍，0拖动
     * @param path   action为0时为拖动的时间戳，action为1时为抓拍的文件路径
     */
    private void playBackAsy(int action, String path) {
        //播放、抓拍
        showLoadDialog();
        // The worker blocks on seek or capture off the main thread. Because it reads
        // mFragmentBackView when it runs, that view must still exist.
        Disposable disposable = Observable.create((ObservableEmitter<Object> emitter) -> {
            Object result;
            if (action == SEEK) {
                result = mFragmentBackView.seek(path);
            } else {
                FileUtils.createFile(path);
                result = mFragmentBackView.captureImage(path);
            }
            emitter.onNext(result);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                            // 更新UI
                            dismissLoadDialog();
                            // Clearing this lets onCallback move the seek bar again after a drag,
                            // on success and on error alike.
                            isTouchSeekBar = false;
                            // The popup is skipped if the fragment was detached while the capture
                            // ran.
                            if (isAdded() && CAPTURE == action) {
                                //抓拍
                                new CapturePopWindow(getActivity(), (BackCapture) result);
                            }
                        }, error -> {
                            LogUtils.INSTANCE.e("playBackAsy", error.getLocalizedMessage());
                            CrashReport.postCatchedException(error);
                            dismissLoadDialog();
                            isTouchSeekBar = false;
                        }
                );
        // Kept in the base class's composite so the subscription can be disposed together with the
        // others.
        mCompositeDisposable.add(disposable);
    }

    /**
     * 保存时间片段，刷新时间片段
     */
    private void saveTimestampMap(List<MVSPTimeSeg> beans) {
        // Null entries are skipped. Each segment's STARTTIME and ENDTIME become date strings, then
        // seconds.
        if (beans == null) {
            return;
        }
        List<Timestamp> timestamps = new ArrayList<>();
        for (int i = 0; i < beans.size(); i++) {
            MVSPTimeSeg bean = beans.get(i);
            if (bean == null) {
                continue;
            }
            String startDate = DateUtils.timestamp2Date(bean.STARTTIME, 0L);
            String stopDate = DateUtils.timestamp2Date(bean.ENDTIME, 0L);
            timestamps.add(new Timestamp(
                    DateUtils.dateStr2Seconds(startDate),
                    DateUtils.dateStr2Seconds(stopDate),
                    0));
            // Inside the loop, the seek bar is refreshed with the list gathered so far, so after
            // the last entry it shows every segment.
            initSeekerBar(timestamps);
        }

    }

    private void initSeekerBar(List<Timestamp> timestamps) {
        //保存时间片段
        Map<Integer, List<Timestamp>> map = new ConcurrentHashMap<>();
        map.put(0, timestamps);
        VideoTimeRangeManager.newInstance().set(map);
        //刷新时间片段
        mXSeekBar.setTimeRange(VideoTimeRangeManager.newInstance().get().get(0));
    }


    /**
     * 刷新请求数据
     */
    @Override
    public void onRefreshData(int selectedIndex) {
        // Persists the chosen scale index, then applies it to the live playback view.
        SharedPreferencesUtil.getInstance().setVideoScale(selectedIndex);

        if (mFragmentBackView != null) {
            mFragmentBackView.onChangeVideoSize(-1, selectedIndex, 0.0F);
        }
    }

    private boolean isTouchSeekBar = false;
    /**
     * Progress resolution: the seek bar spans 0 to 10000 whatever the clip length.
     */
    private final int SEEKBAR_PROGRESS_MAX = 10000;

    @Override
    public void onCallback(final int seconds) {
        // Ignores playback ticks while the user drags and ticks at or past the end.
        if (isTouchSeekBar || seconds >= mEndSeconds) {
            return;
        }
        mCurrentSeconds = seconds;
        final int progress = (int) ((seconds * 1.0f * SEEKBAR_PROGRESS_MAX) / mEndSeconds);
        // mCurrentSeconds is already updated here, but the display only moves forward. A repeated
        // or older second is dropped, so the label never steps back between seeks.
        if (seconds <= mLastReportedSeconds) {
            return;
        }
        mLastReportedSeconds = seconds;
        LogUtils.INSTANCE.d(TAG, "params is " + seconds);
        setTimestampAndProgress(seconds, progress, getCurrentSpeed());

    }

    @Override
    public void onBackListener(ConnectedCarInfoEntity entity) {

    }

    @Override
    public void onPlayBack(Node node) {

    }

    @Override
    public void recycle() {
        if (mFragmentBackView != null) {
            mFragmentBackView.recycle();
        }
        mStartTime = null;
        mCurrentSeconds = 0;
        mCurrentSpeed = 1;
        mVideoStatusMap.clear();
        mGlobalDataUtils.setFocusChannel(0);
        mGlobalDataUtils.setVideoFrameType(VideoFrameType.GROUP_FOUR);
    }

    protected int getPages(VideoFrameType frameType, int maxChannel) {
        // SINGLE gives one page per visible channel. Other layouts divide the visible count by
        // maxChannel and round up, so 5 channels at 4 give 2 pages.
        return frameType == VideoFrameType.SINGLE ? mRealChannelCount : (int) Math.ceil(mRealChannelCount * 1.0f / maxChannel);
    }

    @Override
    protected String getCurrentSpeed() {
        // Before the playback view exists the rate defaults to 1.
        if (mFragmentBackView == null) {
            return " X1";
        }
        return " X" + mFragmentBackView.getPlaySpeedStr();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (mFragmentBackView == null) {
            return;
        }
        // Shown again, playback stays paused if the user paused it.
        mFragmentBackView.pausePlay(hidden || isPause);
    }

    @Override
    public void permissionAccess(String permissionName) {
        // 获得授权
        playBackAsy(CAPTURE, getCapturePath());
    }

    /**
     * Builds a directory under external storage named after the device, ending in a slash.
     * playBackAsy creates it and passes it to captureImage.
     */
    private String getCapturePath() {
        StringBuffer sb = new StringBuffer();
        sb.append(Environment.getExternalStorageDirectory());
        sb.append("/MVSP2.1/playback/snapshot/");
        sb.append(mCarInfoEntity.getDeviceName());
        sb.append("/");
        return sb.toString();
    }

    @Override
    public void permissionDenied() {
        LogUtils.INSTANCE.e(TAG, "permissionDenied");
    }

    @Override
    public void onProgressChanged(XSeekBar seekBar, int progress, boolean fromUser) {
        // Maps progress back to seconds: 2500 of 10000 over 7200 seconds gives 1800.
        mSeekSeconds = (int) (progress * 1.0f * mEndSeconds / SEEKBAR_PROGRESS_MAX);
        // Only user drags move the label and mCurrentSeconds; programmatic progress updates just
        // refresh mSeekSeconds.
        if (fromUser) {
            setTimestampAndProgress(mSeekSeconds, progress, getCurrentSpeed());
            mCurrentSeconds = mSeekSeconds;
        }

    }

    @Override
    public void onStartTrackingTouch(XSeekBar seekBar) {
        // Blocks onCallback until playBackAsy finishes the seek.
        isTouchSeekBar = true;
    }


    @Override
    public void onStopTrackingTouch(XSeekBar seekBar) {
        seekDone(mSeekSeconds, mCurrentSeconds);
        // Resets the forward-only guard in onCallback to the dragged position. A backward seek
        // then reports again at once, instead of waiting until playback passes the old highest
        // second.
        mLastReportedSeconds = mCurrentSeconds;
    }

    private int mLastReportedSeconds = 0;
}
