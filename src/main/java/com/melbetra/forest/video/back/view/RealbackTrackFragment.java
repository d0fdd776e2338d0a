/*
 * Plays back a vehicle's recorded GPS track on a map, with a seek bar, a speed choice and live
 * readouts of time, speed, distance and signed-in driver. onCreate reads the car entity from the
 * arguments and builds the track. doBusiness creates the playback helper and starts two view-model
 * queries, driver sign records and history points. Each LiveData callback counts one finished
 * task, and once both have counted a PlayTrack event reaches playTrack on the main thread, which
 * loads the points and sets up the seek bar. The helper then reports each point through
 * onUpdateTime, which refreshes the labels and seek position. The speed choice lives in a static
 * field, so it is shared by all instances until recycle or onDestroy resets it.
 */
package com.melbetra.forest.video.back.view;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.baidu.mapapi.map.TextureMapView;
import com.welvorix.common.GpsInfo;
import com.melbetra.forest.base.entity.ConnectedCarInfoEntity;
import com.melbetra.forest.base.entity.MessageEvent;
import com.melbetra.forest.listener.OnUpdateTrackTimeListener;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.tab.utils.UserPower;
import com.melbetra.forest.utils.DateUtils;
import com.melbetra.forest.utils.LogUtils;
import com.melbetra.forest.utils.MangroveUtils;
import com.melbetra.forest.utils.StringUtil;
import com.melbetra.forest.video.back.viewmodel.BackViewModel;
import com.melbetra.forest.video.base.entity.DriverMsg;
import com.melbetra.forest.video.base.utils.MathUtils;
import com.melbetra.forest.video.base.utils.PlayBackUtils;
import com.melbetra.forest.video.base.utils.VideoUtils;
import com.melbetra.forest.video.base.view.XSeekBar;
import com.symetia.rmmapdemo.entity.RMTrack;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RealbackTrackFragment extends BaseBackFragment implements OnUpdateTrackTimeListener, RadioGroup.OnCheckedChangeListener, XSeekBar.OnSeekBarChangeListener {

    private static final String TAG = RealbackTrackFragment.class.getSimpleName();
    private RealPlaybackActivity mRealPlaybackActivity;
    private RMTrack mRmTrack;
    @BindView(R.id.tv_realback_vehile)
    public TextView mVehicleText;
    @BindView(R.id.tv_realback_time)
    public TextView mTimeText;
    @BindView(R.id.tv_realback_speed)
    public TextView mSpeedText;
    @BindView(R.id.tv_realback_miles)
    public TextView mMilesText;
    @BindView(R.id.tv_realback_driver)
    public TextView mDriverText;
    @BindView(R.id.rg_realback_speed)
    public RadioGroup mSpeedGroup;
    @BindView(R.id.iv_realback_play)
    public ImageView mPlayImageView;
    @BindView(R.id.realback_start_time)
    public TextView mStartTimeText;
    @BindView(R.id.realback_end_time)
    public TextView mLastTimeText;
    @BindView(com.test.lakemvspplus.redforest.R.id.header_right_iv)
    public ImageView mRightImageView;

    /**
     * Number of query callbacks that must arrive before playback starts: the driver sign query and
     * the history track query.
     */
    private static final int ALL_TASK = 2;
    private static final int SPEED_HALF = 0;
    private static final int SPEED_ONE = 1;
    private static final int SPEED_TWO = 2;
    private static final int SPEED_FOUR = 3;
    private static final int INIT_SPEED = 1000;
    private static final int SIGN_IN = 1;//已登入
    private static final int SIGN_OFF = 2;//已登出

    /**
     * Step values indexed by the SPEED_* constants and passed to setSpeed. The value halves as the
     * rate doubles: half speed is 2000, normal is 1000, double is 500 and four times is 250.
     */
    private static final int[] ITEM = {INIT_SPEED * 2, INIT_SPEED, INIT_SPEED / 2, INIT_SPEED / 4};
    /**
     * Static, so a speed picked in one instance carries over to a new one unless recycle or
     * onDestroy has reset it.
     */
    private static int mCurrentItem = SPEED_ONE;
    @BindView(R.id.gps_mapview)
    public TextureMapView mMapView;
    @BindView(R.id.lay_track)
    public View mTrackLayView;
    private String mDeviceName = "";
    /**
     * Set by initSeekBar from the first point's time, then added back to seek-bar offsets to get
     * absolute seconds.
     */
    private long mStartSeconds;
    /**
     * Starts as the seconds of mEndTime in doBusiness, then initSeekBar replaces it with the track
     * length, which is the divisor when scaling seconds to progress.
     */
    private long mEndSeconds;
    /**
     * Seconds since the first point, updated on each reported point and used to resume position
     * when the track is restarted.
     */
    private int mCurrentSeconds;
    private String mDeviceId;
    private String mDeviceIp;
    private int mDevicePort;
    private String mStartTime;
    private String mEndTime;
    protected long mTrackId = 1;
    private boolean isPause;

    private ConnectedCarInfoEntity mCarInfoEntity;
    /**
     * Offset in seconds computed on every progress change and applied when the user lifts the
     * finger.
     */
    private volatile int mSeekSeconds;
    /**
     * Full seek-bar scale, so progress is a fraction of the track length in ten-thousandths.
     */
    private int SEEKBAR_PROGRESS_MAX = 10000;
    private double mTotalMiles = 0;
    private double mCurrentMiles = 0;
    private volatile List<DriverMsg> mDriverMsgList = new ArrayList<>();//登录登出数据
    private List<GpsInfo> mHistoryGpsInfos = new ArrayList<>();//回放轨迹点
    private BackViewModel mBackViewModel;
    /**
     * Counts finished query callbacks; compared with ALL_TASK and reset by playTrack.
     */
    private int mCompletedTask = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments must be read before initDrawTrack, because the track name comes from
        // mDeviceName.
        super.onCreate(savedInstanceState);
        registerEventBus();
        initArguments();
        initDrawTrack();
        initBackViewModel();
    }

    /**
     * 初始化回放轨迹数据
     */
    private void initDrawTrack() {
        mRmTrack = new RMTrack();
        // The id is truncated to int here, and the same (int) mTrackId is passed to prepare,
        // setSpeed and stop, so all those calls address one track.
        mTrackId = System.currentTimeMillis();
        mRmTrack.setTrackID((int) mTrackId);
        // ARGB value with full alpha.
        mRmTrack.setTrackColor(0xff0000ff);//BLUE
        mRmTrack.setTrackLineType(2);
        mRmTrack.setTrackName(mDeviceName);
    }

    private void initBackViewModel() {
        mBackViewModel = ViewModelProviders.of(this).get(BackViewModel.class);
        // The driver list is replaced only when the message carries a List, but a task is counted
        // either way.
        mBackViewModel.mDriverMsgLiveData.observe(this, msg -> {
            if (null == msg) return;
            Object object = msg.getMsg();
            if (object instanceof List) {
                mDriverMsgList = MangroveUtils.castList(object, DriverMsg.class);
            }
            // A failed sign query leaves no driver names but still lets the track play.
            sendPlayTrackMsg();
        });
        mBackViewModel.mHistoryTrackLiveData.observe(this, msg -> {
            // A null message or a what of -1 is a failed history query: loading is dismissed and
            // no task is counted, so PlayTrack is not posted.
            if (null != msg && -1 != msg.getWhat()) {
                if (msg.getMsg() instanceof List) {
                    mHistoryGpsInfos = MangroveUtils.castList(msg.getMsg(), GpsInfo.class);
                }
                sendPlayTrackMsg();
            } else {
                dismissLoading();
            }
        });
    }

    /**
     * 发送绘制历史轨迹信息
     */
    private void sendPlayTrackMsg() {
        // First callback brings the count to 1 and posts nothing; the second brings it to 2 and
        // posts PlayTrack.
        mCompletedTask++;
        if (ALL_TASK <= mCompletedTask) {
            EventBus.getDefault().post(new MessageEvent.PlayTrack());
        }
        dismissLoading();
    }

    private void initArguments() {
        Bundle bundle = getArguments();
        if (null == bundle) return;
        mCarInfoEntity = (ConnectedCarInfoEntity) bundle.getSerializable("ConnectedCarInfoEntity");
        if (null == mCarInfoEntity) return;
        mDeviceId = mCarInfoEntity.getDeviceId();
        mDeviceIp = mCarInfoEntity.getRegisterIp();
        mDevicePort = mCarInfoEntity.getRegisterPort();
        mDeviceName = mCarInfoEntity.getDeviceName();//车辆名称
        mStartTime = mCarInfoEntity.getStartTime();
        mEndTime = mCarInfoEntity.getEndTime();
    }

    public static RealbackTrackFragment getInstance(ConnectedCarInfoEntity entity) {
        RealbackTrackFragment fragment = new RealbackTrackFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ConnectedCarInfoEntity", entity);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_realback_track;
    }

    @Override
    public void recycle() {
        mCurrentItem = SPEED_ONE;
    }

    /**
     * 获取当前播放速度
     */
    @Override
    protected String getCurrentSpeed() {
        // Factor is 2 to the distance from normal speed: item 0 gives " X1/2", item 1 " X1", item
        // 2 " X2", item 3 " X4".
        int speed = (int) Math.pow(2, Math.abs(SPEED_ONE - mCurrentItem));
        return " X" + (mCurrentItem >= SPEED_ONE ? speed : "1/" + speed);
    }

    /**
     * 查询设备历史轨迹点集合
     */
    private void searchHistoryTrackList() {
        // Both queries go to the registered IP with the port one above the registered port.
        String ip = StringUtil.mergeMutableArgs("", mDeviceIp, ":", mDevicePort + 1);
        showLoading();
        // A device id that is not numeric makes parseInt throw NumberFormatException.
        int devId = Integer.parseInt(mDeviceId);
        // Query times are epoch seconds, so the millisecond results are divided by 1000.
        long beginTime = DateUtils.date2Millisecond(mStartTime) / 1000;
        long endTime = DateUtils.date2Millisecond(mEndTime) / 1000;
        LogUtils.INSTANCE.d(TAG, "mStartTime is " + mStartTime + ",mEndTime is " + mEndTime);
        //查询司机登录登出数据
        mBackViewModel.searchDriveSignMsg(ip, devId, beginTime, endTime);
        //查询历史轨迹点
        mBackViewModel.searchHistoryTrack(ip, devId, beginTime, endTime);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RealPlaybackActivity) {
            mRealPlaybackActivity = (RealPlaybackActivity) context;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void playTrack(MessageEvent.PlayTrack msg) {
        // With no points the task counter is left as it is and nothing is drawn.
        if (mHistoryGpsInfos.isEmpty()) {
            return;
        }
        // Total distance is taken over every point once, before playback, and shown as the right
        // side of the miles label.
        mTotalMiles = mMangroveUtils.getTodaysMiles(mHistoryGpsInfos, mHistoryGpsInfos.size());
        startPlayTrack(mHistoryGpsInfos);
        //获取第一个和最后一个点信息
        GpsInfo startGpsInfo = mHistoryGpsInfos.get(0);
        GpsInfo endGpsInfo = mHistoryGpsInfos.get(mHistoryGpsInfos.size() - 1);
        //格式化时间
        initSeekBar(startGpsInfo, endGpsInfo);
        dismissLoading();
        // Resetting the counter lets a later pair of query callbacks trigger playback again.
        mCompletedTask = 0;
    }

    /**
     * 开始播放历史轨迹
     */
    private void startPlayTrack(List<GpsInfo> gpsInfos) {
        // Order matters: the track is added and prepared, played from the start, then moved to
        // mCurrentSeconds and given the stored speed and pause state, so a rebuilt track keeps its
        // position and rate.
        mPlayBackUtils.addTrack(mRmTrack, mDeviceName, gpsInfos);
        mPlayBackUtils.prepare((int) mTrackId, true);
        mPlayBackUtils.play(0);
        mPlayBackUtils.seekTrack(mCurrentSeconds, isPause);
        mPlayBackUtils.setSpeed((int) mTrackId, ITEM[mCurrentItem], isPause);
    }

    /**
     * 格式化时间
     */
    private void initSeekBar(GpsInfo startGpsInfo, GpsInfo endGpsInfo) {
        long startTime = (long) startGpsInfo.getGpsTime();
        long endTime = (long) endGpsInfo.getGpsTime();
        // GPS times are seconds and are multiplied by 1000 for timestamp2Date.
        String startDate = DateUtils.timestamp2Date(startTime * 1000, 0L);
        String endDate = DateUtils.timestamp2Date(endTime * 1000, 0L);
        mStartSeconds = DateUtils.dateStr2Seconds(startDate);
        // Track length in seconds; for example points at 08:00:00 and 09:00:00 give 3600.
        mEndSeconds = DateUtils.dateStr2Seconds(endDate) - DateUtils.dateStr2Seconds(startDate);
        mXSeekBar.setProgress(0);
        // Only the text after the first 11 characters is shown, and a shorter string leaves the
        // label unchanged.
        if (startDate.length() > 11) {
            mStartTimeText.post(() -> mStartTimeText.setText(startDate.substring(11)));
        }
        if (endDate.length() > 11) {
            mLastTimeText.post(() -> mLastTimeText.setText(endDate.substring(11)));
        }
    }

    @OnClick(R.id.iv_realback_play)
    public void play(View view) {
        if (null == mPlayBackUtils) return;
        // Each tap flips the pause state; the icon and the helper follow it.
        isPause = !isPause;
        mPlayImageView.setImageResource(isPause ? R.drawable.play : R.drawable.puse);
        mPlayBackUtils.pause(isPause);
    }

    @OnClick(com.test.lakemvspplus.redforest.R.id.header_left_iv)
    public void back(View view) {
        if (mOnHeaderListener != null) {
            mOnHeaderListener.onLeftListener();
        }
    }

    @OnClick(com.test.lakemvspplus.redforest.R.id.header_right_iv)
    public void rightClick(View view) {
        if (mOnHeaderListener != null) {
            mOnHeaderListener.onRightListener(0);
        }
    }

    /**
     * 实时更新GpsInfo
     *
     * @param upGpsInfo 上次更新GpsInfo
     * @param gpsInfo   当前GpsInfo
     */
    @Override
    public void onUpdateTime(GpsInfo upGpsInfo, GpsInfo gpsInfo) {
        // Points may arrive off the UI thread, so the view update is posted to the activity's UI
        // thread.
        if (null == gpsInfo) return;
        LogUtils.INSTANCE.d(TAG, "upGpsInfo is " + "" + " gpsInfo is " + gpsInfo.getMiles());
        mRealPlaybackActivity.runOnUiThread(() -> updateGpsInfo(upGpsInfo, gpsInfo));
    }

    /**
     * 跳转进度完成
     */
    @Override
    public void onSeekFinish() {
        mCurrentMiles = mPlayBackUtils.getCurrentMiles();
        dismissLoading();
    }

    private void updateGpsInfo(GpsInfo upGpsInfo, GpsInfo gpsInfo) {
        int createTime = gpsInfo.getGpsTime();
        String createTimeStr = DateUtils.timestamp2Date(createTime, 0);
        LogUtils.INSTANCE.d(TAG, createTimeStr);
        // Stops here once the fragment is detached, since getResources and the views below need it
        // attached.
        if (!isAdded()) return;
        String driverName = getDriveNameStr(createTime);
        mDriverText.setVisibility(StringUtil.isEmpty(driverName) ? View.GONE : View.VISIBLE);
        mDriverText.setText(driverName);
        // Drops the first five characters of the formatted time; shorter strings leave the label
        // unchanged.
        if (createTimeStr.length() > 5) {
            mTimeText.setText(createTimeStr.substring(5));
        }
        // Speed value is divided by 10 before display.
        mSpeedText.setText(StringUtil.mergeMutableArgs("", (gpsInfo.getSpeed() / 10), "KM/H"));
        int upGpsMiles = upGpsInfo == null ? 0 : upGpsInfo.getMiles();
        int gpsMiles = gpsInfo.getMiles();
        String milesUnit = getResources().getString(R.string.mark_action_milesunit);
        LogUtils.INSTANCE.d(TAG, "miles - upMiles is " + (gpsMiles - upGpsMiles) + " miles is " + gpsMiles + ", upMiles is " + upGpsMiles + "");

        // Distance between this point and the previous one, in tenths of the miles value: a change
        // from 1000 to 1020 over 60 s gives 2.0, under the limit 60 × 150 / 3600 = 2.5, so it is
        // added. Negative steps or larger jumps, such as after a seek, are skipped.
        double upCreateTime = upGpsInfo == null ? 0 : upGpsInfo.getGpsTime();
        double betweenTime = gpsInfo.getGpsTime() - upCreateTime;
        double distance = (gpsMiles - upGpsMiles) / 10f;
        // 只累加不超过每小时150公里可达到的距离
        if (distance >= 0 && distance <= (betweenTime * 150) / 3600f) {
            mCurrentMiles += distance;
        }

        String currentMiles = MathUtils.div(mCurrentMiles, 1, 1) + milesUnit;
        String totalMiles = MathUtils.div(mTotalMiles, 1, 1) + milesUnit;
        mMilesText.setText(StringUtil.mergeMutableArgs("", currentMiles, "/", totalMiles));

        // Progress is the elapsed share of the track: 900 s into a 3600 s track gives 900 × 10000
        // / 3600 = 2500.
        int todaySeconds = DateUtils.dateStr2Seconds(createTimeStr);
        mCurrentSeconds = (int) (todaySeconds - mStartSeconds);
        setTimestampAndProgress(todaySeconds, (int) (mCurrentSeconds * (1.0f * SEEKBAR_PROGRESS_MAX) / mEndSeconds), getCurrentSpeed());
    }

    /**
     * 根据GPS Info时间戳查询登录登出员工
     */
    private String getDriveNameStr(int timestamp) {
        String signOff = getResources().getString(R.string.gpsback_no_driver);
        if (0 == mDriverMsgList.size()) return signOff;
        for (int i = 0; i < mDriverMsgList.size(); i++) {
            DriverMsg driverMsg = mDriverMsgList.get(i);
            DriverMsg nextMsg;
            if (i <= mDriverMsgList.size() - 2) {
                nextMsg = mDriverMsgList.get(i + 1);
            } else {
                nextMsg = mDriverMsgList.get(i);
            }
            if (timestamp >= driverMsg.getTime() && SIGN_IN == driverMsg.getStatus()
                    && timestamp <= nextMsg.getTime() && SIGN_OFF == nextMsg.getStatus()) {
                LogUtils.INSTANCE.d(TAG, "timestamp is " + timestamp + ", driverMsg is " + driverMsg.getTime() + ",, nextMsg is " + nextMsg.getTime());
                return driverMsg.getDriverName();
            }
        }
        return signOff;
    }

    @Override
    public void seekDone(int progress, int tick) {
        // progress here is an offset in seconds, turned into absolute seconds by adding
        // mStartSeconds.
        mPlayBackUtils.seekTrack((int) (progress + mStartSeconds), isPause);
    }

    @Override
    public void onDestroy() {
        // Stops the track by the same id it was prepared with, unregisters from the bus and resets
        // the shared speed.
        super.onDestroy();
        if (null != mPlayBackUtils) {
            mPlayBackUtils.stop((int) mTrackId);
        }
        unRegisterEventBus();
        mCurrentItem = SPEED_ONE;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Checks made in code leave the button unpressed and are ignored, so only user taps change
        // the speed.
        if (!radioGroup.findViewById(checkedId).isPressed()) return;
        switch (checkedId) {
            case R.id.rb_speed_half:
                mCurrentItem = SPEED_HALF;
                break;
            case R.id.rb_speed_two:
                mCurrentItem = SPEED_TWO;
                break;
            case R.id.rb_speed_four:
                mCurrentItem = SPEED_FOUR;
                break;
            default:
                mCurrentItem = SPEED_ONE;
                break;
        }
        if (null != mPlayBackUtils) {
            mPlayBackUtils.setSpeed((int) mTrackId, ITEM[mCurrentItem], isPause);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (null == mPlayBackUtils) return;
        // Shown again, playback stays paused if the user paused it.
        mPlayBackUtils.pause(hidden || isPause);
    }

    @Override
    public void initViews(View parentView) {
        super.initViews(parentView);
        // The seek bar and text layout are fields of the base class, looked up here rather than
        // bound.
        mXSeekBar = parentView.findViewById(R.id.realback_seekBar);
        mTextMoveLayout = parentView.findViewById(R.id.realback_textmovelayout);
        // Relies on mCarInfoEntity having been read in onCreate.
        mVehicleText.setText(mCarInfoEntity.getDeviceName());
        // The right header icon shows when the car has video and the user has playback rights;
        // otherwise it is INVISIBLE, keeping its space.
        mRightImageView.setVisibility(mCarInfoEntity.isHasVideo() && UserPower.Companion.get().isOpenBack() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void doBusiness(Context context) {
        // The helper must exist before searchHistoryTrackList, whose results are played through
        // it.
        mPlayBackUtils = new PlayBackUtils(mRealPlaybackActivity, mMapView);
        mPlayBackUtils.setOnUpdateTrackTimeListener(this);
        mEndSeconds = DateUtils.dateStr2Seconds(mEndTime);
        mXSeekBar.setMax(SEEKBAR_PROGRESS_MAX);
        // Initial progress from the current offset, posted with the normal-speed label before any
        // point is known.
        int currentPosition = (int) (mCurrentSeconds * (1.0f * SEEKBAR_PROGRESS_MAX) / mEndSeconds);
        EventBus.getDefault().post(new MessageEvent.ProgressEvent(VideoUtils.getSecond2Timestamp(mCurrentSeconds, ":") + " X1", currentPosition));
        mXSeekBar.setOnSeekBarChangeListener(this);
        mSpeedGroup.setOnCheckedChangeListener(this);
        searchHistoryTrackList();
    }

    @Override
    public void onStartTrackingTouch(XSeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(XSeekBar bar) {
        // Applies the offset last set in onProgressChanged; loading shown there is dismissed in
        // onSeekFinish.
        seekDone(mSeekSeconds, mCurrentSeconds);
    }

    @Override
    public void onProgressChanged(XSeekBar bar, int progress, boolean fromUser) {
        // Maps progress back to seconds: 5000 on a 3600 s track gives 1800.
        mSeekSeconds = (int) (progress * (1.0f * mEndSeconds) / SEEKBAR_PROGRESS_MAX);
        if (fromUser) {
            showLoading();
            int startSeconds = (int) (mSeekSeconds + mStartSeconds);
            setTimestampAndProgress(startSeconds, progress, getCurrentSpeed());
        }
    }
}
