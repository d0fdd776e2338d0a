/*
 * Shows live video for one connected vehicle and lets the user choose which channels play, switch
 * between one-, four- and nine-tile layouts, mute, open every channel, take a still capture, talk,
 * send text or jump to playback. The chosen channels are held as a bitmask in mSelectChannel,
 * where bit i is channel index i. The channels that exist are held the same way in
 * mVisibleChannelBit. Per-channel play state lives in mVideoStatusMap. onResume rebuilds these
 * from the masks and hands them to FragmentVideoView, which does the actual playing. A
 * once-a-second timer hides the landscape controls after a short idle spell and closes all video
 * once the configured record length passes with no touch. The static isAllPlay, isMute and
 * sUpMaxChannels outlive a single screen and are reset in recycle.
 */
package com.melbetra.forest.video.real;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.melbetra.forest.base.activity.BaseActivity;
import com.melbetra.forest.base.entity.ConnectedCarInfoEntity;
import com.melbetra.forest.base.entity.MessageEvent;
import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.listener.AnimationListenerImpl;
import com.melbetra.forest.listener.OnGroupListener;
import com.melbetra.forest.listener.OnLoadListener;
import com.melbetra.forest.monitor.view.TalkPopView;
import com.melbetra.forest.monitor.view.TextPopWindow;
import com.melbetra.forest.tab.utils.UserPower;
import com.melbetra.forest.tab.view.MainTabActivity;
import com.melbetra.forest.utils.FileUtils;
import com.melbetra.forest.utils.GlobalDataUtils;
import com.melbetra.forest.utils.LogUtils;
import com.melbetra.forest.utils.PermissionsChecker;
import com.melbetra.forest.utils.StringUtil;
import com.melbetra.forest.video.base.entity.Account;
import com.melbetra.forest.video.base.entity.BackCapture;
import com.melbetra.forest.video.base.entity.ChannelInfo;
import com.melbetra.forest.video.base.entity.VideoFrameType;
import com.melbetra.forest.video.base.utils.VideoUtils;
import com.melbetra.forest.video.base.view.CapturePopWindow;
import com.melbetra.forest.video.base.view.VideoChannelHorizontalScrollView;
import com.melbetra.forest.video.base.view.VideoPopWindow;
import com.test.lakemvspplus.redforest.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Des:实时视频界面
 */
public class RealVideoActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
        OnGroupListener, OnLoadListener, VideoPopWindow.OnrefreshListener,
        PermissionsChecker.PermissionCheckListener {

    private static final String TAG = RealVideoActivity.class.getSimpleName();
    /**
     * Key for the vehicle entity, used both for the intent extra read in doBusiness and for the
     * saved instance state.
     */
    private static final String CONNECTED_CARINFO = "ConnectedCarInfoEntity";
    /**
     * Saved-state key under which mFirstSelectedChannel is written in onSaveInstanceState and read
     * back in onCreate.
     */
    private static final String FIRST_OPENCHANNEL = "FIRST_OPENCHANNEL";
    /**
     * Milliseconds without a touch after which the timer hides the landscape overlay controls.
     */
    private static final int DIFFERENCE_TIME = 1500;
    /**
     * Timer tick interval in milliseconds, so both idle checks run about once a second.
     */
    private static final int TIMER_PERIOD = 1000;

    /**
     * Tile count of the layout last applied, kept static so it carries over to a recreated screen;
     * addFragment skips a rebuild when the request equals it, and recycle puts it back to 4.
     */
    private static int sUpMaxChannels = 4;
    @ViewInject(R.id.video_rg)
    public RadioGroup mChannelRg;
    @ViewInject(R.id.progress_view)
    public View mProgressView;
    @ViewInject(R.id.header_right_iv)
    public ImageView mScaleImageView;
    @ViewInject(R.id.header_left_iv)
    public ImageView mBackImageView;
    @ViewInject(R.id.tv_segment_full)
    public TextView mFullScreenText;
    @ViewInject(R.id.btn_open_all)
    public CheckBox mOpenAllCheckBox;
    @ViewInject(R.id.video_channelcount_contianer)
    public LinearLayout mChannelCountLinearLayout;
    @ViewInject(R.id.video_videochannelhorizontalscrollview)
    public VideoChannelHorizontalScrollView mVideoChannelHorizontalScrollView;
    @ViewInject(R.id.rb_segment1)
    public RadioButton mSingleButton;
    @ViewInject(R.id.rb_segment4)
    public RadioButton mSegment4Button;
    @ViewInject(R.id.rb_segment9)
    public RadioButton mSegment9Button;
    @ViewInject(R.id.rg_realvideo_tips)
    public RadioGroup mVideoTipsGroup;
    @ViewInject(R.id.btn_open_voice)
    public CheckBox mMuteCheckBox;
    @ViewInject(com.melbetra.forest.redforest.R.id.lay_pop_playback)
    public View mPlayBackPopView;
    @ViewInject(com.melbetra.forest.redforest.R.id.lay_pop_talk)
    public View mTalkPopView;
    @ViewInject(com.melbetra.forest.redforest.R.id.lay_pop_sendtext)
    public View mSendTextPopView;
    @ViewInject(com.melbetra.forest.redforest.R.id.lay_pop_capture)
    public View mCapturePopView;
    /**
     * Landscape channel strip that openChannel slides in and out.
     */
    @ViewInject(com.melbetra.forest.redforest.R.id.video_checkbox_linearlayout)
    public View mVideoChannelView;
    /**
     * Not injected: initViews looks it up only in landscape, so it stays null in portrait.
     */
    public ImageView mOpenChannelView;
    /**
     * Landscape-only overlay bars that setLandViewVisibility shows on touch and the timer hides
     * when idle.
     */
    @ViewInject(com.melbetra.forest.redforest.R.id.lay_video_bottom)
    public View mLandBottomLay;
    @ViewInject(com.melbetra.forest.redforest.R.id.lay_video_right)
    public View mLandRightLay;

    /**
     * One box per channel index from 0 to mChannelCount - 1, rebuilt by initScrollCheckBox; hidden
     * channels keep a slot, so an index read from a view tag always lands on the right box.
     */
    private CheckBox[] mChannelCheckBox;
    private VideoUtils mVideoUtils;
    private FragmentVideoView mFragmentVideoView;
    //车辆支持的通道数
    private int mChannelCount = 4;
    //设备名称
    private String mDeviceName = "";
    /**
     * Keyed by channel index and holding only visible channels; entries go in during an ascending
     * loop, so iteration runs from the lowest index up.
     */
    private final Map<Integer, ChannelInfo> mVideoStatusMap = new LinkedHashMap<>();
    /**
     * Static so both toggles survive the screen being recreated on rotation; recycle clears them.
     */
    private static boolean isAllPlay = false, isMute = false;
    //设备车辆通道状态 选中的通道
    private int mSelectChannel = 1, mVisibleChannelBit = 1, mRealChannelCount = 0, mFirstSelectedChannel = -1;
    private final PermissionsChecker mPermissionsChecker;
    private boolean isPortrait = true;
    //车辆数据
    private ConnectedCarInfoEntity mInfoEntity;
    //调整视频尺寸弹窗
    protected VideoPopWindow mVideoPopWindow;
    //定时器
    private Timer mUpdateTimer;
    private TimerTask mUpdateTimerTask;
    //定时录像时间
    private long mRealVideoSetTime;
    /**
     * Time of the last touch; dispatchTouchEvent refreshes it, and the timer measures idle time
     * from it.
     */
    private long startTimeMillis = System.currentTimeMillis();
    /**
     * 用户权限
     */
    private final UserPower userPower;

    /**
     * Both final collaborators are fetched at construction, so they already exist when any
     * lifecycle method runs.
     */
    public RealVideoActivity() {
        //APP 是否拥有权限校验回调
        mPermissionsChecker = getPermissionsChecker();
        userPower = UserPower.Companion.get();
    }

    /**
     * 初始化控件并设置监听
     */
    private void initViews() {
        // Converts the record length from minutes to milliseconds, so 5 gives 300000; a zero here
        // makes startTimer skip the timer entirely.
        mRealVideoSetTime = mServerUtils.videoRecordLen * 60 * 1000;
        // The portrait layout wires the layout buttons; the landscape layout wires the icon that
        // toggles the channel strip instead.
        if (isPortrait) {
            setRadioButton(mFullScreenText, com.melbetra.forest.redforest.R.drawable.video_landscape_screen, false);
            mChannelRg.setOnCheckedChangeListener(this);
            setRadioButton(mSingleButton, com.melbetra.forest.redforest.R.drawable.video_segment1_selector, false);
            setRadioButton(mSegment4Button, com.melbetra.forest.redforest.R.drawable.video_segment4_selector, false);
            // Four tiles is the default; checking it here does not rebuild anything, because
            // onCheckedChanged ignores changes that were not pressed.
            mSegment4Button.setChecked(true);
            setRadioButton(mSegment9Button, com.melbetra.forest.redforest.R.drawable.video_segment9_selector, false);
        } else {
            mOpenChannelView = findViewById(com.melbetra.forest.redforest.R.id.video_open_channel_icon);
            mOpenChannelView.setOnClickListener(v -> openChannel());
        }
        startTimer();
        // Restores the static toggles into a freshly inflated layout, for example after rotation.
        mOpenAllCheckBox.setChecked(isAllPlay);
        mMuteCheckBox.setChecked(isMute);
        // Starts a landscape screen with its overlay hidden; this does nothing in portrait.
        setLandViewVisibility(false);
        setPopViewStatus();
    }

    private void setPopViewStatus() {
        // Each action entry is shown only when the user's rights allow it, and playback also needs
        // an active safety port other than -1; each view is null-checked, so a layout without it
        // is skipped.
        if (null != mPlayBackPopView) {
            boolean playback = -1 != ServerUtils.getInstance().getActiveSafetyPort()
                    && (userPower.isOpenBack() || userPower.isTrackBack());
            mPlayBackPopView.setVisibility(playback ? View.VISIBLE : View.GONE);
        }
        if (null != mTalkPopView) {
            mTalkPopView.setVisibility(userPower.isTalk() ? View.VISIBLE : View.GONE);
        }
        if (null != mSendTextPopView) {
            mSendTextPopView.setVisibility(userPower.isSendText() ? View.VISIBLE : View.GONE);
        }
        if (null != mCapturePopView) {
            mCapturePopView.setVisibility(userPower.isRealCapture() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation and the saved entity are read before super.onCreate; doBusiness falls
        // back to the intent only when mInfoEntity is still null, so a saved entity takes
        // priority.
        isPortrait = VideoUtils.isPortrait(this);
        if (null != savedInstanceState) {
            mInfoEntity = (ConnectedCarInfoEntity) savedInstanceState
                    .getSerializable(CONNECTED_CARINFO);
            mFirstSelectedChannel = savedInstanceState.getInt(FIRST_OPENCHANNEL);
        }
        super.onCreate(savedInstanceState);
        registerEventBus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.INSTANCE.d(TAG, "onResume mSelectChannel is " + mSelectChannel);
        // The order matters: getFirstSelectChannel may move the selection, initScrollCheckBox then
        // builds the boxes, the map and mRealChannelCount from it, and addVideoFragment needs all
        // three.
        getFirstSelectChannel();
        initScrollCheckBox(mChannelCount, mSelectChannel);
        checkChannelStatus(mSelectChannel);
        addVideoFragment();
    }

    /**
     * 初始化多通道滑动单元条
     *
     * @param channelCount 通道数
     * @param selectChan   选中通道
     */
    private void initScrollCheckBox(int channelCount, final int selectChan) {
        // The scroll view pages by the width of one item times the channel count.
        int itemWidth = (int) getResources().getDimension(com.melbetra.forest.redforest.R.dimen.video_channel_select_width);
        mVideoChannelHorizontalScrollView.setPagesScrollParms(itemWidth, channelCount);
        mChannelCountLinearLayout.removeAllViews();
        View[] channelView = new View[channelCount];
        mChannelCheckBox = new CheckBox[channelCount];
        TextView[] channelText = new TextView[channelCount];
        boolean selected = false;
        boolean isShowChannel = false;
        // Reset because onResume runs this again each time the screen returns.
        mRealChannelCount = 0;
        for (int i = 0; i < channelCount; i++) {
            channelView[i] = getLayoutInflater().inflate(com.melbetra.forest.redforest.R.layout.video_channel_item, null);
            mChannelCheckBox[i] = channelView[i].findViewById(com.melbetra.forest.redforest.R.id.video_channel_cb);
            mChannelCheckBox[i].setTag(i);
            channelText[i] = channelView[i].findViewById(com.melbetra.forest.redforest.R.id.video_channel_tv);
            channelText[i].setText(String.valueOf(i + 1));
            ChannelInfo channelInfo = new ChannelInfo();
            channelInfo.setChannel(i);
            // For example, with mVisibleChannelBit 0b1011 and i = 2, (11 >> 2) & 1 is 0, so
            // channel 2 is hidden.
            isShowChannel = ((mVisibleChannelBit >> i) & 1) != 0; // 该通道是否显示

            //默认选中通道
            selected = ((selectChan >> i) & 1) != 0;

            mChannelCheckBox[i].setChecked(selected);   //设置默认选中通道
            // Only selected channels get a start time; the others keep 0.
            channelInfo.setTime(selected ? System.currentTimeMillis() : 0);//设置时间

            //选择通道点击事件
            mChannelCheckBox[i].setOnClickListener(mChannelOnClickListener);
            //存储项 将打开的视屏状态状态存储
            if (isShowChannel) {
                mVideoStatusMap.put(i, channelInfo);
                mChannelCountLinearLayout.addView(channelView[i]);
                mRealChannelCount++;
            }
        }
        LogUtils.INSTANCE.d(TAG, "initScrollCheckBox mSelectChannel is " + mSelectChannel);
    }

    /**
     * 通道checkBox 设置点击事件
     */
    @SuppressLint("InflateParams")
    private final View.OnClickListener mChannelOnClickListener = new View.OnClickListener() {

        @SuppressLint("NewApi")
        @Override
        public void onClick(View v) {
            // The tag is the channel index set in initScrollCheckBox, and the box has already
            // toggled, so isChecked is its new state.
            int channelIndex = (int) v.getTag();
            LogUtils.INSTANCE.d(TAG, "channelIndex=" + channelIndex);
            boolean isChecked = mChannelCheckBox[channelIndex].isChecked();
            setChannelInfo(isChecked, channelIndex);
            LogUtils.INSTANCE.d(TAG, "mChannel = " + mSelectChannel);
            // The new mask is written back into the entity, which onSaveInstanceState persists.
            mInfoEntity.setSelectedChannel(mSelectChannel);
            mChannelCount = mInfoEntity.getChannelCount();
            List<ChannelInfo> videoStates = mVideoUtils.getAllChannels(mVideoStatusMap);
            LogUtils.INSTANCE.d(TAG, videoStates.toString());

            //切换通道
            mFragmentVideoView.switchChannelPlay(channelIndex, mSelectChannel, videoStates);
            // Re-syncs every box from the mask, which also updates the open-all box.
            checkChannelStatus(mSelectChannel);
        }
    };

    /**
     * 设置通道信息
     *
     * @param isChecked    是否选中
     * @param channelIndex 通道value
     */
    private void setChannelInfo(boolean isChecked, int channelIndex) {
        // Flips one bit with plus or minus rather than bitwise ops, so a set bit must be cleared
        // and a clear bit set; for example mask 0b0011 checking index 2 gives 0b0111, and then
        // unchecking index 0 gives 0b0110. With an empty mask, an uncheck returns before the map
        // is touched.
        ChannelInfo channelInfo = new ChannelInfo();
        channelInfo.setChannel(channelIndex);
        if (!isChecked) {
            if (mSelectChannel == 0) {
                return;
            } else {
                mSelectChannel -= (1 << channelIndex);
            }
        } else {
            mSelectChannel += (1 << channelIndex);
        }

        channelInfo.setPlay(isChecked);
        ChannelInfo videoMode = mVideoStatusMap.get(channelIndex);

        // The stored state is replaced unless a playing entry is checked again. Channels missing
        // from the map, meaning hidden ones, are never added here.
        if (videoMode != null && (!videoMode.isPlay() || !isChecked)) {
            // An existing start time is kept; a zero time is replaced by now.
            channelInfo.setTime(videoMode.getTime() == 0 ? System.currentTimeMillis() : videoMode.getTime());
            mVideoStatusMap.put(channelIndex, channelInfo);
        }
    }

    /**
     * 根据通道变化，刷新选择图标
     *
     * @param select 当前选中的通道
     */
    private void checkChannelStatus(int select) {
        // For example, select 0b0101 with four boxes checks boxes 0 and 2 and unchecks 1 and 3;
        // open-all ends up true only when every index bit is set, hidden channels included.
        boolean allPlay = true;
        for (int i = 0; i < mChannelCheckBox.length; i++) {
            boolean isChecked = (select >> i & 1) != 0;
            if (isChecked) {
                mChannelCheckBox[i].setChecked(true);
            } else {
                mChannelCheckBox[i].setChecked(false);
                allPlay = false;
            }
        }
        LogUtils.INSTANCE.d(TAG, "checkChannelStatus mSelectChannel is " + mSelectChannel);
        isAllPlay = allPlay;
        mOpenAllCheckBox.setChecked(allPlay);
    }

    /**
     * 全选按计算
     *
     * @param allPlay 是否全选
     */
    private void checkAllCheckBox(boolean allPlay) {
        // Sets every box and runs setChannelInfo for each; openAllChannel then recomputes the mask
        // from scratch through getSelectChannels.
        for (int i = 0; i < mChannelCheckBox.length; i++) {
            mChannelCheckBox[i].setChecked(allPlay);
            setChannelInfo(allPlay, i);
        }
        isAllPlay = allPlay;
        mOpenAllCheckBox.setChecked(allPlay);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer holds this screen; a recreated screen starts its own in initViews.
        freeTimer();
        unRegisterEventBus();
    }

    @OnClick(R.id.header_left_iv)
    public void back(View view) {
        backUp();
    }

    @OnClick(R.id.header_right_iv)
    public void videoScale(View view) {
        videoScalePopWindow(mScaleImageView);
    }

    @OnClick(R.id.tv_segment_full)
    public void full(View view) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    private void openChannel() {
        Animation push2RightIn = AnimationUtils.loadAnimation(this, com.melbetra.forest.redforest.R.anim.channelview_push_right_in);
        Animation push2RightOut = AnimationUtils.loadAnimation(this, com.melbetra.forest.redforest.R.anim.channelview_push_right_out);
        if (mVideoChannelView.getVisibility() == View.INVISIBLE) {
            setAnimation(push2RightIn, View.VISIBLE, mVideoChannelView, mOpenChannelView);
        } else {
            setAnimation(push2RightOut, View.INVISIBLE, mVideoChannelView, mOpenChannelView);
        }
    }

    @OnClick(R.id.lay_pop_talk)
    public void talk(View view) {
        talk();
    }

    @OnClick(R.id.lay_pop_sendtext)
    public void sendText(View view) {
        sendText();
    }

    @OnClick(R.id.lay_pop_capture)
    public void capture(View view) {
        capture();
    }

    @OnClick(R.id.lay_pop_playback)
    public void playBack(View view) {
        Intent intent = new Intent(this, MainTabActivity.class);
        intent.putExtra("deviceId", mInfoEntity.getDeviceId());
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.btn_open_all)
    public void openAllChannel(View view) {
        // Toggles the shared flag, updates boxes and map, rebuilds the mask from the map keys,
        // stores it in the entity and tells the fragment to open or close everything.
        isAllPlay = !isAllPlay;
        checkAllCheckBox(isAllPlay);
        getSelectChannels();
        mInfoEntity.setSelectedChannel(mSelectChannel);
        mOpenAllCheckBox.setChecked(isAllPlay);
        mFragmentVideoView.controlAllVideo(mSelectChannel);
    }

    private void getSelectChannels() {
        // With open-all on, sets one bit per visible channel, so keys 0, 1 and 3 give 1 + 2 + 8 =
        // 11; otherwise the mask becomes 0.
        mSelectChannel = 0;
        if (!isAllPlay) return;
        for (Integer channel : mVideoStatusMap.keySet()) {
            mSelectChannel += (1 << channel);
        }
    }

    @OnClick(R.id.btn_open_voice)
    public void openVoice(View view) {
        // The shared flag is also exposed through isMute() for code outside this screen.
        isMute = !isMute;
        mMuteCheckBox.setChecked(isMute);
        mFragmentVideoView.setMute(isMute);
    }

    public static boolean isMute() {
        return isMute;
    }

    @OnClick(R.id.video_left)
    public void videoLeft(View view) {
        mVideoChannelHorizontalScrollView.onScrollPages(VideoChannelHorizontalScrollView.SCROLLPAGES_LEFT);
    }

    @OnClick(R.id.video_right)
    public void videoRight(View view) {
        mVideoChannelHorizontalScrollView.onScrollPages(VideoChannelHorizontalScrollView.SCROLLPAGES_RIGHT);
    }

    private void talk() {
        // Talking is refused for an offline vehicle; request code 1 is the value
        // onRequestPermissionsResult matches to run talk again, and a grant ends up in
        // permissionAccess, which opens the talk popup.
        if (!mInfoEntity.isOnLine()) {
            showToast(getString(com.melbetra.forest.redforest.R.string.map_tip_offline));
            return;
        }
        mPermissionsChecker.setRequestCode(1);
        mPermissionsChecker.doCheck(this, Manifest.permission.RECORD_AUDIO, this);
    }

    private void sendText() {
        // Like talk, this is blocked while the vehicle is offline; the popup reports loading
        // through this screen's OnLoadListener methods.
        if (!mInfoEntity.isOnLine()) {
            showToast(getString(com.melbetra.forest.redforest.R.string.map_tip_offline));
            return;
        }
        //下发文本消息
        TextPopWindow textPopWindow = new TextPopWindow(this, mInfoEntity);
        textPopWindow.setOnLoadListener(this);
        textPopWindow.showPopupWindow();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Re-runs the action that asked for permission, using the codes set in talk (1) and
        // capture (2); any other code is ignored.
        if (requestCode == 1) {
            talk();
        } else if (requestCode == 2) {
            capture();
        }
    }

    /**
     * 实时视频按钮点击事件
     *
     * @param group     RadioGroup
     * @param checkedId 按钮ID
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reacts only to a real press, so a programmatic setChecked from initViews or
        // updateChannel never rebuilds the layout.
        if (!group.findViewById(checkedId).isPressed()) return;
        Account account = new Account(mDeviceName, mChannelCount,
                mRealChannelCount, mSelectChannel, mFirstSelectedChannel, mVisibleChannelBit, VideoFrameType.GROUP_FOUR.get());
        List<ChannelInfo> channels = mVideoUtils.getAllChannels(mVideoStatusMap);
        boolean isForeshortening = true;
        // Single view uses SINGLE with one tile, while four and nine tiles both use GROUP_FOUR
        // with a tile count of 4 or 9; the frame type passed to the Account is overwritten in
        // addFragment, and only the single view posts false for the surface status.
        switch (checkedId) {
            case R.id.rb_segment1:
                addFragment(VideoFrameType.SINGLE, 1, account, channels);
                isForeshortening = false;
                break;
            case R.id.rb_segment4:
                addFragment(VideoFrameType.GROUP_FOUR, 4, account, channels);
                break;
            case R.id.rb_segment9:
                addFragment(VideoFrameType.GROUP_FOUR, 9, account, channels);
                break;
            default:
                break;
        }
        eventPostMsg(new MessageEvent.SurfaceStatus(isForeshortening));
        // Copies the applied count back, so pressing the same button again is a no-op in
        // addFragment.
        sUpMaxChannels = GlobalDataUtils.sCurrMaxChannels;
    }

    /**
     * 获取本地选择通道
     */
    private void getFirstSelectChannel() {
        // Acts only when the mask is exactly 1, meaning only channel 0, and moves that selection
        // to the lowest visible channel; for example visible 0b1100 gives index 2 and mask 4. If
        // no bit is set within mChannelCount, nothing changes.
        if (1 != mSelectChannel) {
            return;
        }
        int bit = mVisibleChannelBit;
        for (int i = 0; i < mChannelCount; i++) {
            if (((bit >> i) & 1) != 0) {
                mFirstSelectedChannel = i;
                mSelectChannel = 1 << i;
                break;
            }
        }
    }

    /**
     * 添加/更新 视频操作窗口Fragment
     *
     * @param fragmentType 多屏 /单屏类型
     * @param maxChannel   选中最大通道
     */
    private void addFragment(VideoFrameType fragmentType, int maxChannel, Account account,
                             List<ChannelInfo> channelInfoList) {
        if (sUpMaxChannels == maxChannel) {
            return;//相等的话不刷新，防止反复刷新界面
        }
        // The shared count is updated before the fragment rebuilds, so readers such as
        // onVideoFrameChangedListener see the new tile count.
        GlobalDataUtils.sCurrMaxChannels = maxChannel;
        account.setFrameType(fragmentType.get());
        mGlobalDataUtils.setVideoFrameType(fragmentType);
        mFragmentVideoView.addFragment(fragmentType, account, channelInfoList, maxChannel);
    }

    private void setAnimation(Animation animation, final int visibility, View videoChannelView, View openChannelView) {
        // Clicks on the strip and on its icon are disabled while the slide runs, so repeated taps
        // cannot overlap animations; the new visibility is applied only at the end, so the strip
        // stays on screen while it slides out.
        videoChannelView.startAnimation(animation);
        animation.setAnimationListener(new AnimationListenerImpl() {

            @Override
            public void onAnimationStart(Animation animation) {
                setChannelViewStatus(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                videoChannelView.setVisibility(visibility);
                setChannelViewStatus(true);
            }


            private void setChannelViewStatus(boolean isClick) {
                videoChannelView.setClickable(isClick);
                openChannelView.setEnabled(isClick);
            }

        });
    }

    @Override
    public void updateChannel(int selectCount, VideoFrameType videoType) {
        // This fragment callback redraws the page tips first, which applies in both orientations;
        // the layout buttons exist only in portrait.
        int pages = getPages(videoType, selectCount);
        mVideoUtils.addVideoTips(this, mVideoTipsGroup, pages);
        if (!isPortrait) {
            return;
        }
        RadioButton radioButton;
        if (videoType == VideoFrameType.SINGLE) {
            // For SINGLE, the button is picked by selectCount (1, 4, anything else), but the
            // stored tile count is always 1; in group mode 4 picks four tiles and any other count
            // picks nine.
            radioButton = selectCount == 1 ? mSingleButton : selectCount == 4 ? mSegment4Button : mSegment9Button;
            setSelectButtonStatus(radioButton, 1);
        } else {
            if (4 == selectCount) {
                radioButton = mSegment4Button;
                setSelectButtonStatus(radioButton, selectCount);
            } else {
                radioButton = mSegment9Button;
                setSelectButtonStatus(radioButton, selectCount);
            }
        }
    }

    private void setSelectButtonStatus(RadioButton radioButton, int selectCount) {
        // Updates both counts so that the next pressed layout button is compared against what the
        // fragment actually shows.
        if (null != radioButton) {
            radioButton.setChecked(true);
        }
        GlobalDataUtils.sCurrMaxChannels = selectCount;
        sUpMaxChannels = selectCount;
    }

    /**
     * 实时视频截图
     */
    private void capture() {
        // Request code 2 routes back through onRequestPermissionsResult; a grant reaches
        // permissionAccess, which also requires an open channel.
        mPermissionsChecker.setRequestCode(2);
        mPermissionsChecker.doCheck(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, this);
    }

    @Override
    public void findViews() {
        initViews();
    }

    @Override
    public void doBusiness(Context mContext) {

        // A saved entity restored in onCreate wins over the intent extra.
        if (null == mInfoEntity) {//获取车辆数据
            mInfoEntity = (ConnectedCarInfoEntity) getIntent()
                    .getSerializableExtra(CONNECTED_CARINFO);
        }
        mVideoUtils = VideoUtils.getInstance();
        if (null != mInfoEntity) {
            // Without an entity the defaults stay: 4 channels, mask 1 and visible mask 1.
            mChannelCount = mInfoEntity.getChannelCount();//车辆支持的通道数
            mSelectChannel = mInfoEntity.getSelectedChannel();//选中的通道数
            mDeviceName = mInfoEntity.getDeviceName();
            mVisibleChannelBit = mInfoEntity.getChannelBit();//可显示的通道数
        }
        LogUtils.INSTANCE.d(TAG, "doBusiness mSelectChannel is " + mSelectChannel + ",visibleChannelBit == " + mVisibleChannelBit);
        // Half the bottom bar height is stored in a shared field.
        GlobalDataUtils.sBottomHeight = (int) (getResources().getDimension(com.melbetra.forest.redforest.R.dimen.video_bottom_heigth) / 2);
        mVideoPopWindow = new VideoPopWindow(this);
        mVideoPopWindow.setOnrefreshListener(this);
    }

    private void addVideoFragment() {
        // The old fragment is removed and the new one put in place within one transaction, and
        // executePendingTransactions runs it at once, so the fragment is attached before this
        // method returns.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (null != mFragmentVideoView) {
            transaction.remove(mFragmentVideoView);//remove 掉旧的 FragmentVideoView ，避免fragment重叠。
        }
        VideoFrameType videoFrameType = mGlobalDataUtils.getVideoFrameType();
        LogUtils.INSTANCE.d(TAG, "addVideoFragment mSelectChannel is " + mSelectChannel);
        Account account = new Account(mDeviceName, mChannelCount,
                mRealChannelCount, mSelectChannel, mFirstSelectedChannel, mVisibleChannelBit, videoFrameType.get());
        mFragmentVideoView = FragmentVideoView.getInstance(account, mVideoUtils.getAllChannels(mVideoStatusMap), isMute);
        mFragmentVideoView.setParentActivity(this);
        mFragmentVideoView.setOnLoadListener(this);
        mFragmentVideoView.setGroupListener(this);
        int maxChannels = 4;
        // Tips are counted at four per page here, whatever the layout; for example 6 visible
        // channels in GROUP_FOUR give ceil(6/4) = 2 tips.
        mVideoUtils.addVideoTips(this, mVideoTipsGroup, getPages(videoFrameType, maxChannels));
        transaction.replace(com.melbetra.forest.redforest.R.id.video_container, mFragmentVideoView, "fragmentvideo");
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    /**
     * 改变视频显示格式 4/9通道
     *
     * @param event FrameChangedEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoFrameChangedListener(MessageEvent.FrameChangedEvent event) {
        event.getWhat();
        VideoFrameType videoType = (VideoFrameType) event.getMsg();
        // Pages follow the tile count currently stored in GlobalDataUtils.
        mVideoUtils.addVideoTips(this, mVideoTipsGroup, getPages(videoType, GlobalDataUtils.sCurrMaxChannels));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoFrameFocusListener(MessageEvent.FocusEvent event) {
        // The focus event carries a channel index; it goes into the next Account and into the
        // saved state.
        mFirstSelectedChannel = (int) event.getMsg();
    }

    /**
     * 滑动监听
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageScrolled(MessageEvent.PageEvent event) {
        // A what value of 0 means a page change, and the message is the page index; an index
        // beyond the tips returns because getChildAt gives null.
        if (event.getWhat() == 0) {
            int page = Integer.parseInt(event.getMsg().toString());
            View childAt = mVideoTipsGroup.getChildAt(page);
            if (null == childAt) return;
            ((RadioButton) childAt).setChecked(true);
        }
    }

    @Override
    public void showLoadDialog() {
        // Visibility changes are posted to the view, so this can be called off the main thread;
        // checking the current state first avoids queueing a post when nothing would change.
        if (View.GONE == mProgressView.getVisibility()) {
            mProgressView.post(() -> mProgressView.setVisibility(View.VISIBLE));
        }
    }

    @Override
    public void dismissLoadDialog() {
        if (mProgressView.getVisibility() == View.VISIBLE) {
            mProgressView.post(() -> mProgressView.setVisibility(View.GONE));
        }
    }

    @Override
    public void onRefreshData(int videoScale) {
        // Forwards only the chosen scale; -1 and 0.0f are passed through unchanged.
        mFragmentVideoView.onChangeVideoSize(-1, videoScale, 0.0f);
    }

    /**
     * 截图
     */
    private void realVideoCaptureTask(final String filePath) {
        showLoadDialog();
        // Creating the file and grabbing the frame run on an io thread; the preview or the failure
        // toast runs on the main thread, and both paths hide the loading view.
        Disposable disposable = Observable.create((ObservableEmitter<BackCapture> subscriber) -> {
            FileUtils.createFile(filePath);
            BackCapture backCapture = mFragmentVideoView.captureImage(filePath);
            subscriber.onNext(backCapture);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                (BackCapture backCapture) -> {
                    dismissLoadDialog();
                    //弹出截图预览
                    new CapturePopWindow(this, backCapture);
                }, throwable -> {
                    LogUtils.INSTANCE.e("realVideoCaptureTask", throwable.getLocalizedMessage());
                    dismissLoadDialog();
                    showToast(getString(com.melbetra.forest.redforest.R.string.video_capture_tip_fail));
                });
        // The subscription is kept in mCompositeDisposable.
        mCompositeDisposable.add(disposable);

    }

    /**
     * 关闭实时视频
     */
    private void closeAllVideo(String isBackUp) {
        showLoadDialog();
        if (null != mFragmentVideoView) {
            // The mask is zeroed at once, so the timer's close condition is false on the next tick
            // and does not fire again.
            mSelectChannel = 0;
            //关闭视频
            mFragmentVideoView.closeAllVideoObservable()
                    .subscribe(voids -> {
                        dismissLoadDialog();
                        //关闭所有视频后，若为返回操作则跳转到主界面
                        checkAllCheckBox(false);
                        // An empty argument, as the timer passes, only closes the video; any other
                        // value also resets shared state and goes to the main tab.
                        if (StringUtil.isEmpty(isBackUp)) return;
                        recycle();
                        push(MainTabActivity.class);
                        finish();
                    });
        }
    }

    /**
     * 回收
     */
    private void recycle() {
        // Puts the static and shared video settings back to their defaults, so the next live-video
        // screen starts with four tiles, no focus, all-play off and sound on.
        GlobalDataUtils.sCurrMaxChannels = 4;
        sUpMaxChannels = 4;
        if (null != mFragmentVideoView) {
            mFragmentVideoView.recycle();
        }
        //重置通道位
        mGlobalDataUtils.setFocusChannel(0);
        mGlobalDataUtils.setVideoFrameType(VideoFrameType.GROUP_FOUR);
        isAllPlay = false;
        isMute = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through backUp, and returning false leaves finishing to closeAllVideo or
        // to the rotation.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            backUp();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 返回按钮
     */
    private void backUp() {
        // In portrait, back closes all channels and then leaves; in landscape it stops the timer
        // and asks for portrait.
        if (isPortrait) {
            closeAllVideo("back");
        } else {
            freeTimer();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * 调整尺寸
     *
     * @param downView 放大图标
     */
    protected void videoScalePopWindow(View downView) {
        if (null != mVideoPopWindow) {
            mVideoPopWindow.showPopupWindow(downView);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch restarts the idle clock and brings the landscape overlay back.
        startTimeMillis = System.currentTimeMillis();
        setLandViewVisibility(true);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 显示或者隐藏部分横屏控件
     *
     * @param isVisible %{true-可见} %{false-不可见}
     */
    private void setLandViewVisibility(final boolean isVisible) {
        // In portrait these bars are not used; the posts let the timer thread call this too.
        if (isPortrait) return;

        mLandBottomLay.post(() -> mLandBottomLay.setVisibility(isVisible ? View.VISIBLE : View.GONE));

        mLandRightLay.post(() -> mLandRightLay.setVisibility(isVisible ? View.VISIBLE : View.GONE));
        mBackImageView.post(() -> mBackImageView.setVisibility(isVisible ? View.VISIBLE : View.GONE));
    }

    private void freeTimer() {
        // Both the timer and its task are cancelled and nulled, so calling this again, or from
        // startTimer, is harmless.
        if (null != mUpdateTimer) {
            mUpdateTimer.cancel();
            mUpdateTimer = null;
        }
        if (null != mUpdateTimerTask) {
            mUpdateTimerTask.cancel();
            mUpdateTimerTask = null;
        }
    }

    private void startTimer() {
        // A zero record length means no timer at all, so in that case the landscape overlay is
        // never auto-hidden either.
        if (0 == mRealVideoSetTime) return;
        // Any earlier timer is freed first, so only one runs at a time.
        freeTimer();
        mUpdateTimer = new Timer();
        mUpdateTimerTask = new TimerTask() {
            @Override
            public void run() {
                long currentTimeMillis = System.currentTimeMillis();
                // With a 5-minute length in landscape, the overlay hides after 1500 ms idle, and
                // after 300000 ms idle with any channel open all video is closed.
                if (!isPortrait && (currentTimeMillis - startTimeMillis) >= DIFFERENCE_TIME) {
                    setLandViewVisibility(false);
                }
                if ((currentTimeMillis - startTimeMillis) >= mRealVideoSetTime &&
                        RealVideoActivity.this.mSelectChannel != 0) {
                    closeAllVideo("");
                }
            }
        };
        // Starts immediately and then repeats every TIMER_PERIOD ms on the Timer's background
        // thread.
        mUpdateTimer.schedule(mUpdateTimerTask, 0, TIMER_PERIOD);
    }

    /**
     * 视频分页
     *
     * @param videoFrameType 展示方式
     * @param totalChannels  每页通道数
     * @return 视频分页包括总页数
     */
    protected int getPages(VideoFrameType videoFrameType, int totalChannels) {
        // GROUP_FOUR gives ceil(visible / per page), so 10 visible channels at 9 per page make 2
        // pages; any other type gives one page per visible channel, so SINGLE with 6 visible gives
        // 6.
        int totals = mRealChannelCount;//可显示的通道数
        totals = videoFrameType == VideoFrameType.GROUP_FOUR
                ? (int) Math.ceil(mRealChannelCount * 1.0f / totalChannels) : totals;
        return totals;
    }

    @Override
    public void permissionAccess(String permission) {
        // The granted permission picks the action: audio opens the talk popup anchored on its
        // entry, and storage starts a capture.
        if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
            TalkPopView talkPopView = new TalkPopView(this, mInfoEntity);
            talkPopView.setOnLoadListener(this);
            talkPopView.showPopupWindow(mTalkPopView);
        } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // A capture needs at least one selected channel.
            if (mSelectChannel == 0) {
                showToast(getString(com.melbetra.forest.redforest.R.string.video_capture_tip_open_video));
                return;
            }
            if (mFragmentVideoView != null) {
                String name = getResources().getString(com.lazy.library.R.string.app_name);
                // Snapshots go to the app-name folder's snapshot/MVSP directory under external
                // storage.
                realVideoCaptureTask(Environment.getExternalStorageDirectory() + "/" + name + "/snapshot/" + "MVSP/");
            }
        }
    }

    @Override
    public void permissionDenied() {
        // The talk entry is enabled again after any denial, and nothing happens when the layout
        // lacks it.
        if (mTalkPopView == null) return;
        mTalkPopView.setEnabled(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the entity and the focused channel are saved; onCreate reads both back before
        // super.onCreate.
        outState.putSerializable(CONNECTED_CARINFO, mInfoEntity);
        outState.putInt(FIRST_OPENCHANNEL, mFirstSelectedChannel);
    }

    @Override
    public int bindLayout() {
        return com.melbetra.forest.redforest.R.layout.activity_real_video;
    }
}
