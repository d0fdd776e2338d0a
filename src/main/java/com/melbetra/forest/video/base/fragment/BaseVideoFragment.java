/*
 * Base fragment for multi-channel video screens. It reads an account and a channel list from its
 * arguments, then places either a single-channel pager or a grouped pager with up to sMaxChannels
 * channels per page into its container. EventBus handlers, registered in onCreate and unregistered
 * in onDestroy, react to page, focus, double-tap and page-change events by updating the focus
 * index and current page, rebuilding the pager and relabelling channels. A channel number maps to
 * its list position through getChannelIndex, and that position maps to a page and a slot by
 * dividing by sMaxChannels and taking the remainder. Focus, frame type and stream flags are
 * mirrored into the GlobalDataUtils singleton.
 */
package com.melbetra.forest.video.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.melbetra.forest.base.entity.MessageEvent;
import com.melbetra.forest.base.fragment.BaseFragment;
import com.melbetra.forest.listener.OnGroupListener;
import com.melbetra.forest.listener.OnPlayBackListener;
import com.melbetra.forest.listener.OnScaleListener;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.GlobalDataUtils;
import com.melbetra.forest.utils.LogUtils;
import com.melbetra.forest.utils.SharedPreferencesUtil;
import com.melbetra.forest.utils.StringUtil;
import com.melbetra.forest.video.base.entity.Account;
import com.melbetra.forest.video.base.entity.ChannelInfo;
import com.melbetra.forest.video.base.entity.VideoFrameType;
import com.melbetra.forest.video.base.utils.PlayBackUtils;
import com.melbetra.forest.video.base.view.VideoSurfaceView;
import com.symetia.netplayback.MVSPTimeSeg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseVideoFragment extends BaseFragment implements OnScaleListener {

  protected static final String TAG = BaseVideoFragment.class.getSimpleName();

  /**
   * Bundle keys read by initArguments; whoever builds this fragment's arguments must use the same
   * keys.
   */
  protected static final String ACCOUNT = "account";
  protected static final String CHANNELSTATUS = "channelstatus";
  protected static final String START_TIME = "startTime";
  protected static final String END_TIME = "endTime";
  protected static final String VIDEO_SIZE = "videoSize";
  protected static final String MVSP_TIMESEGS = "mvspTimeSegs";
  protected static final String IS_MUTE = "isMute";
  protected static final String GPS_INDEX = "gpsIndex";
  protected static final String CURRENT_TIME = "currentSeconds";

  protected boolean isPause;
  protected OnPlayBackListener onPlayBackListener;

  protected VideoFrameType mVideoFrameType = VideoFrameType.GROUP_FOUR;
  /**
   * Keyed by channel number; initArguments swaps in the map held by GlobalDataUtils, so the flags
   * are shared with that singleton.
   */
  protected Map<Integer, Boolean> isOpenStreamTag = new ConcurrentHashMap<>();//保存打开音、视频流的状态

  protected OnGroupListener mGroupListener;
  protected FragmentManager mFragmentManager;
  protected FragmentTransaction mFragmentTransaction;
  protected BaseFragmentViewPager mBaseFragmentViewPager;

  /**
   * Sized in onCreate from mChannelCount and indexed by list position; getGroupSurfaceView and
   * getSingleSurfaceView fill it.
   */
  protected VideoSurfaceView[] mNativeSurfaceViews;

  protected Activity mParentActivity;

  protected Account mAccount;

  protected int mChannelCount;
  protected int mVisibleChannel;
  protected int mSelectChannel;

  protected int mFocusChannelIndex = 0;//单画面的时候通道的的真实位置
  protected int mFirstChannelOfPage = 0;//分组的时候，当前页面的第一个通道的真实位置
  /**
   * Static, so every instance shares it; addFragment sets it and recycle puts it back to 4. It is
   * the number of channels per page.
   */
  protected static int sMaxChannels = 4;
  protected int mCreatedChannels = 0;

  protected int mUserId;
  protected List<ChannelInfo> mChannelInfoStates;      //网络状态

  protected String mDeviceName;
  protected long mVideoSize;
  protected String mStartTime;
  protected String mEndTime;
  protected boolean isMute;
  protected int gpsIndex = 0;
  protected int mCurrentSeconds;
  protected List<MVSPTimeSeg> mMvspTimeSegs = new ArrayList<>();
  private String mMvspTimeSegStr = "";
  protected int mCurrentPosition = 0;

  protected static final int TIME_MINLEN = 14;


  protected final GlobalDataUtils mGlobalDataUtils = GlobalDataUtils.getInstance();
  /**
   * Scale 3 is the value onChangeVideoSize treats specially; onCreate replaces this default with
   * the value stored in preferences.
   */
  protected int mCurrentScale = 3;
  /**
   * Aspect ratio per channel key, replayed for every channel when scale 3 is chosen; this class
   * only reads it.
   */
  protected Map<Integer, Float> mVideoSizeMapOfChannel = new ConcurrentHashMap<>();

  @Override
  public void onDestroy() {
    super.onDestroy();
    unRegisterEventBus();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    registerEventBus();
    // initArguments must run before the array is sized, because it sets mChannelCount; without
    // arguments the count stays 0 and the array is empty.
    initArguments();
    mUserId = mGlobalDataUtils.getUserId();
    mNativeSurfaceViews = new VideoSurfaceView[mChannelCount];
    // The time segments are parsed only when a non-empty string came in; otherwise the empty list
    // stays in place.
    if (StringUtil.isNotEmpty(mMvspTimeSegStr)) {
      mMvspTimeSegs = PlayBackUtils.getInstance().array2EntityList(mMvspTimeSegStr);
    }
    mCurrentScale = SharedPreferencesUtil.getInstance().getVideoScale();
  }

  private void initArguments() {
    Bundle args = getArguments();
    // Runs only while no account is held, so a later onCreate does not overwrite an account set by
    // addFragment; recycle nulls the account so the arguments can be read again.
    if (args != null && args.size() > 0 && mAccount == null) {
      // The class loader is needed so the bundle can rebuild the app's own ChannelInfo objects.
      args.setClassLoader(ChannelInfo.class.getClassLoader());
      LogUtils.INSTANCE.d(TAG, "getArguments()=" + args + "\nargs.size()=" + args.size());
      mAccount = args.getParcelable(ACCOUNT);
      mChannelInfoStates = (List<ChannelInfo>) args.getSerializable(CHANNELSTATUS);
      mStartTime = args.getString(START_TIME);
      mEndTime = args.getString(END_TIME);
      gpsIndex = args.getInt(GPS_INDEX);
      mCurrentSeconds = args.getInt(CURRENT_TIME);
      mVideoSize = args.getLong(VIDEO_SIZE);
      mMvspTimeSegStr = args.getString(MVSP_TIMESEGS);
      // getChannelIndex searches mChannelInfoStates, so this line has to stay after the
      // CHANNELSTATUS read.
      mFocusChannelIndex = getChannelIndex(mAccount.getCurChannel());//初始化默认焦点通道
      mSelectChannel = mAccount.getShowChannel();
      mVisibleChannel = mAccount.getVisibleChannel();
      mChannelCount = mAccount.getRealChannelCount();
      // Any frame type other than SINGLE falls back to GROUP_FOUR.
      if (mAccount.getFrameType() == VideoFrameType.SINGLE.get()) {
        mVideoFrameType = VideoFrameType.SINGLE;
      } else {
        mVideoFrameType = VideoFrameType.GROUP_FOUR;
      }

      mDeviceName = mAccount.getDevName();

      isOpenStreamTag = GlobalDataUtils.getInstance().getIsOpenStreamTag();
      // The shared map is kept only when it has one entry per channel; a missing map or one of a
      // different size is replaced by a fresh empty map.
      if (isOpenStreamTag == null || mChannelCount != isOpenStreamTag.size()) {
        isOpenStreamTag = new ConcurrentHashMap<>(mChannelCount);
      }

    }
  }

  public void addFragment(VideoFrameType videoFrameType, Account account, List<ChannelInfo> channelStates, int maxChannels) {
    mVideoFrameType = videoFrameType;
    mAccount = account;
    mChannelInfoStates = channelStates;
    // A stored focus of 0 counts as unset, so the list position of the first channel is used; any
    // other stored value is taken as a list position directly.
    mFocusChannelIndex = mGlobalDataUtils.getFocusChannel() == 0 ? getChannelIndex(mChannelInfoStates.get(0).getChannel()) : mGlobalDataUtils.getFocusChannel();
    sMaxChannels = maxChannels;
    double bottomHeight = (int) (getResources().getDimension(R.dimen.video_bottom_heigth) + getResources().getDimension(R.dimen.tab_bottom_height));

    // The bottom height is divided by the square root of the page size, and a size of 1 is treated
    // as 4: 4 or 1 per page divides by 2, and 9 per page divides by 3.
    GlobalDataUtils.sBottomHeight = (int) (bottomHeight / Math.pow(sMaxChannels == 1 ? 4 : sMaxChannels, 0.5));

    // Page holding the focused channel, e.g. focus position 5 with 4 per page gives page 1.
    mCurrentPosition = mFocusChannelIndex / sMaxChannels;
    if (mBaseFragmentViewPager != null) {
      mFragmentTransaction.hide(mBaseFragmentViewPager);
    }

    // mFragmentManager comes from initViews, so addFragment needs the view to be set up first;
    // commitAllowingStateLoss lets this run even after the state is saved.
    mFragmentTransaction = mFragmentManager.beginTransaction();
    if (videoFrameType == VideoFrameType.SINGLE) {
      mBaseFragmentViewPager = FragmentSingleViewPager.newInstance(mChannelCount, mFocusChannelIndex, mChannelInfoStates);
    } else if (videoFrameType == VideoFrameType.GROUP_FOUR) {
      //四个分组情况
      setFirstChannelOfPage(mFirstChannelOfPage);
      mBaseFragmentViewPager = FragmentGroupViewPager.newInstance(mDeviceName, mChannelCount, mCurrentPosition, mChannelInfoStates, sMaxChannels);
    }
    mFragmentTransaction.replace(R.id.container, mBaseFragmentViewPager);
    mFragmentTransaction.commitAllowingStateLoss();

    // The listener is told the new page size and frame type only after the transaction is
    // committed.
    if (mGroupListener != null) {
      mGroupListener.updateChannel(sMaxChannels, videoFrameType);
    }
  }

  /**
   * 记录一个页面第一个通道位置
   *
   * @param channelId 当前页面的第一个通道的ID值
   */
  protected void setFirstChannelOfPage(int channelId) {
    // Stores a slot within the page rather than an id, e.g. 6 with 4 per page gives 2.
    mFirstChannelOfPage = channelId % sMaxChannels;
  }

  /**
   * 切换视频画面比例
   */
  @Override
  public void onChangeVideoSize(int channel, int scale, float aspectRatio) {
    int index = getChannelIndex(channel);
    // With scale 3 and stored ratios, each stored channel gets its own ratio again and the channel
    // argument is not used; otherwise only the scale is sent for one position.
    if (scale == 3 && !mVideoSizeMapOfChannel.isEmpty()) {
      Set<Integer> set = mVideoSizeMapOfChannel.keySet();
      for (Integer key : set) {
        Float videoSize = mVideoSizeMapOfChannel.get(key);
        if (mBaseFragmentViewPager != null) {
          if (videoSize == null) continue;
          mBaseFragmentViewPager.onChangeVideoSize(key, 3, videoSize);
        }
      }
    } else {
      setChangeVideoSize(index, scale);
    }
    mCurrentScale = scale;
  }

  private void setChangeVideoSize(int index, int scale) {
    if (mBaseFragmentViewPager == null) {
      return;
    }
    // In group mode -1 is passed to the pager in place of the index; in single mode the list index
    // is passed. The ratio argument is always 0 here.
    int position = mVideoFrameType == VideoFrameType.GROUP_FOUR ? -1 : index;
    mBaseFragmentViewPager.onChangeVideoSize(position, scale, 0);
  }

  /**
   * 页面切换(分组画面情况下)
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onPageSelected(MessageEvent.PageEvent event) {
    int msgId = event.getWhat();
    // Only events whose what is 1 are handled; the message text must parse as an integer page, and
    // the page is kept only in group mode.
    if (msgId == 1) {
      int position = Integer.parseInt(event.getMsg().toString());
      if (mVideoFrameType == VideoFrameType.GROUP_FOUR) {
        mCurrentPosition = position;
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onVideoFrameFocusListener(MessageEvent.FocusEvent event) {
    updateFocusChannelIndex((Integer) event.getMsg());
  }

  /**
   * Linear search for the channel's list position; an unknown channel falls back to channel modulo
   * sMaxChannels, e.g. 6 gives 2 with 4 per page.
   */
  private int getIndex(int channel) {
    for (int i = 0; i < mChannelInfoStates.size(); i++) {
      if (channel == mChannelInfoStates.get(i).getChannel()) {
        return i;
      }
    }
    return channel % sMaxChannels;
  }

  private void updateFocusChannelIndex(int channel) {
    mFocusChannelIndex = getIndex(channel);
  }

  /**
   * 双击切换单画面/分组画面，并发送画面切换事件
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onVideoFrameDoubleTapListener(MessageEvent.DoubleTapEvent event) {
    int channel = event.getWhat();
    VideoFrameType videoFrameType = (VideoFrameType) event.getMsg();
    // The focus is updated before the frame change, and setFocusChannel runs only when the
    // position found really holds the tapped channel, not the modulo fallback.
    updateFocusChannelIndex(channel);
    mVideoFrameType = videoFrameType;
    mGlobalDataUtils.setVideoFrameType(mVideoFrameType);
    if (channel == mChannelInfoStates.get(mFocusChannelIndex).getChannel()) {
      setFocusChannel(mFocusChannelIndex);
    }
    // The pager is rebuilt, then relabelled, then FrameChangedEvent carries the new focus position
    // and frame type to subscribers.
    addFragment(videoFrameType, mAccount, mChannelInfoStates, sMaxChannels);
    resetChannelName();
    eventPostMsg(new MessageEvent.FrameChangedEvent(mFocusChannelIndex, videoFrameType));
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onVideoPageChangeListener(MessageEvent.PageChangeEvent event) {
    VideoFrameType videoFrameType = event.getVideoFrameType();
    int channel = event.getChannel();
    int currentPosition = event.getPosition();
    if (videoFrameType == VideoFrameType.GROUP_FOUR) {
      mCurrentPosition = currentPosition;
    }

    // The focus becomes the list position of the channel, and setFirstChannelOfPage below reduces
    // it to its slot on the page.
    mFocusChannelIndex = getChannelIndex(channel);

    resetChannelName();
    setChangeVideoSize(channel, mCurrentScale);
    setFirstChannelOfPage(mFocusChannelIndex);
  }



  /**
   * 获取ViewPager 中的当前图层
   *
   * @return 返回通道对应的画面
   */

  protected VideoSurfaceView getGroupSurfaceView(int channel) {
    int index = getChannelIndex(channel);
    // Page holding the channel: 6 with 4 per page gives page 1, and slot 6 % 4 = 2 picks the view
    // within that page.
    int currentPosition = (int) Math.floor((index * 1.0f) / sMaxChannels);
    VideoSurfaceView[] groupSurfaceViews = null;
    List<BasePageFragment> fragments = mBaseFragmentViewPager.getFragmentList();
    if (fragments == null || fragments.get(currentPosition) == null) {
      return null;
    }
    Object object = fragments.get(currentPosition).getVideoSurfaceViews();
    // A page can return one view or an array; a lone view is wrapped in a one-element array so the
    // slot lookup works the same way.
    if (object instanceof VideoSurfaceView) {
      groupSurfaceViews = new VideoSurfaceView[]{(VideoSurfaceView) object};
    } else {
      groupSurfaceViews = (VideoSurfaceView[]) object;
    }
    TextView[] groupTextViews = (TextView[]) fragments.get(currentPosition).getChannelNameTextViews();
    // Returns null unless both the views and the name labels exist.
    if (groupSurfaceViews == null || groupTextViews == null) {
      return null;
    }
    LogUtils.INSTANCE.d(TAG, "groupVideoPlay is " + System.currentTimeMillis());
    int modIndex = index % sMaxChannels;
    VideoSurfaceView surfaceView = groupSurfaceViews[modIndex];
    mNativeSurfaceViews[index] = surfaceView;
    return surfaceView;
  }

  /**
   * In single mode each page holds one channel, so the list position is used directly as the page
   * index.
   */
  protected VideoSurfaceView getSingleSurfaceView(int channel) {
    int index = getChannelIndex(channel);
    if (mBaseFragmentViewPager == null) {
      return null;
    }
    List<BasePageFragment> fragments = mBaseFragmentViewPager.getFragmentList();
    if (fragments == null || fragments.size() == 0) {
      return null;
    }
    VideoSurfaceView singleSurfaceViews = (VideoSurfaceView) fragments.get(index).getVideoSurfaceViews();
    TextView singleTextView = (TextView) fragments.get(index).getChannelNameTextViews();
    if (singleSurfaceViews == null || singleTextView == null) {
      return null;
    }
    // The label reads "device - n", where n is the channel number plus one, e.g. channel 0 shows
    // 1; the text is set through post on the view.
    if (!StringUtil.isEmpty(mDeviceName)) {
      singleTextView.post(() -> {
        singleTextView.setText(String.format("%s - %s", mDeviceName, channel + 1));
      });
    }
    mNativeSurfaceViews[index] = singleSurfaceViews;
    return singleSurfaceViews;
  }

  protected void setFocusChannel(int channel) {
    if (mAccount != null) {
      mAccount.setCurChannel(channel);
    }
    mFocusChannelIndex = channel;
    mGlobalDataUtils.setFocusChannel(channel);
    // On the current page, each channel marked not enabled has its frame highlight restored; then
    // the given channel is highlighted. Both calls do nothing in single mode.
    for (int i = 0; i < mChannelCount; i++) {
      int position = i / sMaxChannels;
      if (mCurrentPosition == position) {
        if (!mChannelInfoStates.get(i).isEnable()) {
          restoreCheckedChannelFrameColor(i);
        }
      }
    }
    setCheckedChannelFrameColor(channel);
  }

  /**
   * 设置选中通道框
   *
   * @param channel 传进去的是channel 将会变成0-3
   */
  protected void setCheckedChannelFrameColor(int channel) {
    if (mVideoFrameType != VideoFrameType.SINGLE && mBaseFragmentViewPager != null) {
      LogUtils.INSTANCE.d(TAG, "channel is --->" + channel);
      mBaseFragmentViewPager.setCheckedChannelFrameColor(channel);
    }
  }

  /**
   * 释放当前选中通道框
   *
   * @param channel 传进去的是channel 将会变成0-3
   */
  protected void restoreCheckedChannelFrameColor(int channel) {
    if (mVideoFrameType != VideoFrameType.SINGLE) {
      if (mBaseFragmentViewPager != null) {
        mBaseFragmentViewPager.restoreCheckedChannelFrameColor(channel);
      }
    }
  }


  public void setParentActivity(Activity parentActivity) {
    mParentActivity = parentActivity;
  }

  /*获取通道在列表中的位置*/
  protected int getChannelIndex(int channel) {
    // A null or empty list gives 0; a channel that is not found gives channel modulo sMaxChannels.
    if (mChannelInfoStates == null || mChannelInfoStates.size() == 0) return 0;
    for (int i = 0; i < mChannelInfoStates.size(); i++) {
      if (channel == mChannelInfoStates.get(i).getChannel()) {
        return i;
      }
    }
    return channel % sMaxChannels;
  }

  protected void resetChannelName(String deviceName, int channelIndex, int id) {
    if (mVideoFrameType != VideoFrameType.SINGLE && mBaseFragmentViewPager != null) {
      mBaseFragmentViewPager.resetChannelName(deviceName, channelIndex, id);
    }
  }

  public void resetChannelName() {
    if (mChannelInfoStates == null) return;
    for (int i = 0; i < mChannelInfoStates.size(); i++) {
      // Only channels on the current page are relabelled; the last argument is the slot within
      // that page.
      if (mCurrentPosition == i / sMaxChannels) {
        resetChannelName(mDeviceName, mChannelInfoStates.get(i).getChannel(), i % sMaxChannels);
      }
    }
  }

  protected boolean isCanPlay(int channel) {
    // Bit n of both masks must be set: select 0b0101 with visible 0b0100 lets channel 2 play but
    // not channel 0.
    boolean isSelected = (mSelectChannel >> channel & 1) != 0;
    boolean isVisible = (mVisibleChannel >> channel & 1) != 0;
    return isSelected && isVisible;
  }

  protected boolean isHasPlayChannel() {
    boolean isOpen = false;
    // True as soon as any stream flag is true; an empty map gives false.
    for (Boolean open : isOpenStreamTag.values()) {
      if (open) {
        isOpen = true;
        break;
      }
    }
    return isOpen;
  }

  /**
   * 清除所有数据
   */
  public void recycle() {
    // Resets the page size shared by every instance; afterwards the flags are set to false, the
    // map is cleared, and the empty map is stored in GlobalDataUtils.
    sMaxChannels = 4;//切换至4画面
    for (int i = 0; i < isOpenStreamTag.size(); i++) {
      ChannelInfo channelInfo = mChannelInfoStates.get(i);
      if (channelInfo != null) {
        isOpenStreamTag.put(channelInfo.getChannel(), false);
      }
    }
    mAccount = null;
    isOpenStreamTag.clear();
    mGlobalDataUtils.setIsOpenStreamTag(isOpenStreamTag);
  }

  public void setGroupListener(OnGroupListener groupListener) {
    mGroupListener = groupListener;
  }

  @Override
  public void setOnPlayBackListener(OnPlayBackListener l) {
    onPlayBackListener = l;
  }

 
  @Override
  public void initViews(View view) {
    // Child manager that addFragment uses for its transactions.
    mFragmentManager = getChildFragmentManager();
  }

  @Override
  public int bindLayout() {
    return R.layout.video_fragmentview;
  }

  @Override
  public void doBusiness(Context mContext) {

  }
}
