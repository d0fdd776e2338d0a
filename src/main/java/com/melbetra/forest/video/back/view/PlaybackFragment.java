/*
 * Shows a month calendar marking the days on which a device has recorded video or GPS tracks, and
 * starts playback for a chosen day. Each month change goes through upDateView, which starts up to
 * two searches through BackViewModel. Their LiveData observers store day bitmasks and bump
 * mCompletedTask. Once ALL_TASK results are counted, a MonthEvent posted on EventBus makes
 * getMonthDatas paint the marks. A playback button fills the shared ConnectedCarInfoEntity with
 * times and channels, may first fetch the day's file segments, and hands the entity to
 * onPlayBackListener. updateGridView switches device by logging in first, and a successful login
 * redraws the current month.
 */
package com.melbetra.forest.video.back.view;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melbetra.forest.base.entity.ConnectedCarInfoEntity;
import com.melbetra.forest.base.entity.HttpMsg;
import com.melbetra.forest.base.entity.MessageEvent;
import com.melbetra.forest.base.fragment.BaseFragment;
import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.base.view.CustomDatePicker;
import com.melbetra.forest.login.viewmodel.LoginViewModel;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.tab.utils.UserPower;
import com.melbetra.forest.tab.view.MainTabActivity;
import com.melbetra.forest.utils.DateUtils;
import com.melbetra.forest.utils.GlobalDataUtils;
import com.melbetra.forest.utils.LogUtils;
import com.melbetra.forest.utils.MangroveUtils;
import com.melbetra.forest.utils.StringUtil;
import com.melbetra.forest.utils.TextUtils;
import com.melbetra.forest.video.back.viewmodel.BackViewModel;
import com.melbetra.forest.video.base.entity.MonthData;
import com.melbetra.forest.video.base.utils.PlayBackUtils;
import com.melbetra.forest.video.base.utils.VideoUtils;
import com.symetia.calendar.listener.OnItemClickListener;
import com.symetia.calendar.listener.OnSlideListener;
import com.symetia.calendar.view.CalendarView;
import com.symetia.netdevice.devtype.STLinkType;
import com.symetia.netplayback.MVSPTimeSeg;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlaybackFragment extends BaseFragment implements OnItemClickListener {
    private static final String TAG = PlaybackFragment.class.getSimpleName();
    private static final int MAX_MONTH = 12;
    /**
     * Number of month searches, video and track, that must be counted in mCompletedTask before the
     * calendar marks are drawn.
     */
    private static final int ALL_TASK = 2;
    private BackViewModel mBackViewModel;
    private LoginViewModel mLoginViewModel;
    @BindView(R.id.tv_playback_device_name)
    public TextView mDeviceNameText;
    @BindView(R.id.btn_playback_video)
    public Button mPlayButton;
    @BindView(R.id.btn_playback_gps)
    public Button mGpsPlayButton;
    @BindView(R.id.btn_playback_current_date)
    public Button mDateButton;
    @BindView(R.id.calendar_view)
    public CalendarView mCalendarView;
    @BindView(R.id.ll_playback_video)
    public View mPlayBackVideoView;
    @BindView(R.id.ll_playback_gps)
    public View mPlayBackTrackView;
    /**
     * Pending month offset from mCurrentMonth added by a swipe. upDateView() resolves it into a
     * year and month and then puts it back to 0.
     */
    private int jumpMonth = 0;      //月份跳转
    private int jumpYear = 0;       //年份跳转
    private String mDeviceName = "";
    private int mChannelCount = 4;
    private int mSelectedChannel = 0;
    private int mCurrentYear, mToDayYear, mCurrentMonth, mToDayMonth, mCurrentDay, mCurrentSelectedMonth, mCurrentSelectedYear, mCurrentSelectedDay;
    /**
     * Set by onClickData for the tapped day. toPlayBack uses it to choose between fetching the
     * day's file list first and handing the entity over at once.
     */
    private boolean isHasVideo = true;
    private final ServerUtils mServerUtils = ServerUtils.getInstance();
    /**
     * Counts finished month searches. A search skipped for lack of permission counts as finished.
     * getMonthDatas sets it back to 0 after each draw.
     */
    private int mCompletedTask = 0;
    private final VideoUtils mVideoUtils = VideoUtils.getInstance();
    /**
     * Read once when the fragment is built. It picks the S17 server forms of the login, month
     * search and day search calls.
     */
    private final boolean isS17Device = mServerUtils.isS17();
    private ConnectedCarInfoEntity mCarInfoEntity;
    private MainTabActivity mMainTabActivity;

    /**
     * Day bitmasks for the shown month. Bit n set means day n+1 has GPS or video data. Each new
     * month search replaces them.
     */
    private int mVideoMonthDayBits, mGpsMonthDayBits;
    private String mDeviceId, mDeviceIp;
    private int mDevicePort;


    /**
     * The entity goes into the arguments under the key that initArguments reads back in onCreate.
     * With null data no arguments are set, so the device fields keep their defaults.
     */
    public static PlaybackFragment getInstance(ConnectedCarInfoEntity data) {
        PlaybackFragment instance = new PlaybackFragment();
        if (data != null) {
            Bundle args = new Bundle();
            args.putSerializable("ConnectedCarInfoEntity", data);
            instance.setArguments(args);
        }
        return instance;
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_playbackback;
    }

    /**
     * Reads today's date with the "yyyy-M-d" pattern. Month and day come without padding, and each
     * part is parsed as an int. mToDayYear and mToDayMonth keep today's year and month, while
     * mCurrentYear and mCurrentMonth later move as the user browses.
     */
    public PlaybackFragment() {
        Date date = new Date();
        String dateCalendar = new SimpleDateFormat("yyyy-M-d", Locale.CHINESE).format(date);
        mToDayYear = mCurrentYear = Integer.parseInt(dateCalendar.split("-")[0]);
        mToDayMonth = mCurrentMonth = Integer.parseInt(dateCalendar.split("-")[1]);
        mCurrentDay = Integer.parseInt(dateCalendar.split("-")[2]);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.INSTANCE.e(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        registerEventBus();
        initArguments();
        setSelectedDate(mCurrentYear, mCurrentMonth, mCurrentDay);
        initBackViewModel();
    }

    private void initBackViewModel() {
        mBackViewModel = ViewModelProviders.of(this).get(BackViewModel.class);
        mLoginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        // Fresh LiveData objects are installed before observing, so each fragment only sees
        // results of requests made through its own view models.
        mLoginViewModel.mLoginServerLiveData = new MutableLiveData<>();
        // A login result of 0 means success and redraws the current month. Any other id shows a
        // connect-failure toast. Results that arrive while the fragment is hidden are dropped.
        final Observer<Integer> loginServerObserver = linkId -> {
            if (!isVisible()) {
                return;
            }
            if (linkId == null) {
                return;
            }
            if (linkId != 0) {
                showToast(getString(R.string.preview_connect_device_fail));
                return;
            }
            afterLoginServer(linkId);
        };
        mLoginViewModel.mLoginServerLiveData.observe(this, loginServerObserver);
        mBackViewModel.mSearchVideoFileListLiveData = new MutableLiveData<>();
        // Loading is dismissed before the null check, so the spinner from toPlayBack goes away
        // even when no data came back.
        final Observer<HttpMsg> fileListObserver = data -> {
            dismissLoading();
            if (data == null) {
                return;
            }
            afterSearchFileListByDay(data.getMsg());
        };
        mBackViewModel.mSearchVideoFileListLiveData.observe(this, fileListObserver);
        mBackViewModel.mSearchAllVideoCalendarByMonthLiveData = new MutableLiveData<>();
        final Observer<HttpMsg> searchMonthObserver = data -> {
            if (data == null) {
                return;
            }
            Object result = data.getMsg();
            // An S17 reply maps year-month keys to day bitmasks. For year 2024 and month 3 the key
            // is "202403", and that entry's value becomes the mask passed on.
            if (isS17Device && result instanceof Map) {
                String dateToSearch = StringUtil.mergeMutableArgs("", mCurrentSelectedYear, String.format(Locale.getDefault(), "%02d", mCurrentMonth));
                result = MangroveUtils.castMap(result, String.class, Integer.class).get(dateToSearch);
            }
            afterSearchMonth(result);
        };
        mBackViewModel.mSearchAllVideoCalendarByMonthLiveData.observe(this, searchMonthObserver);
        mBackViewModel.mSearchCalendarByGpsLiveData = new MutableLiveData<>();
        final Observer<HttpMsg> searchGpsMonthObserver = data -> {
            if (data == null) {
                return;
            }
            // The GPS reply's text is taken as the track day bitmask. Counting this reply may
            // complete the pair and trigger the calendar redraw.
            mGpsMonthDayBits = StringUtil.convertToInt(data.getMsg().toString());
            sendSearchMonthMsg();
        };
        mBackViewModel.mSearchCalendarByGpsLiveData.observe(this, searchGpsMonthObserver);
    }

    private void initArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        mCarInfoEntity = (ConnectedCarInfoEntity) args.getSerializable("ConnectedCarInfoEntity");
        getDeviceAttributesByEntity();
    }

    /**
     * Copies the connection and display fields out of the entity. With no entity the previous
     * values, or the defaults of 4 channels and an empty name, remain.
     */
    private void getDeviceAttributesByEntity() {
        if (mCarInfoEntity == null) {
            return;
        }
        mDeviceId = mCarInfoEntity.getDeviceId();
        mDeviceIp = mCarInfoEntity.getRegisterIp();
        mDevicePort = mCarInfoEntity.getRegisterPort();
        mChannelCount = mCarInfoEntity.getChannelCount();
        mDeviceName = mCarInfoEntity.getDeviceName();
    }

    private void setDeviceName() {
        if (StringUtil.isEmpty(mDeviceName)) {
            return;
        }
        // The text is set through post, so it runs on the UI thread after the view is laid out.
        mDeviceNameText.post(() -> mDeviceNameText.setText(mDeviceName));
        if (mCarInfoEntity != null) {
            mCarInfoEntity.setCarName(mDeviceName);
        }
    }

    /**
     * Builds a time for the selected day from the year and month shown in the header, the last
     * tapped day, and the given clock part and separator.
     */
    private String getPlayTime(String time, String separator) {
        return mVideoUtils.getPlayTime(mCurrentSelectedYear, mCurrentSelectedMonth, mCurrentSelectedDay, time, separator);
    }

    /**
     * Type 0 is video playback and type 1 is GPS playback. The entity gets "000000"/"235959" with
     * no separator for video, or "00:00:00"/"23:59:59" with "-" for GPS. When the day has video,
     * the day's file list is searched first, and afterSearchFileListByDay passes the entity on.
     * Otherwise the entity goes straight to the listener.
     */
    private void toPlayBack(int playBackType) {
        mSelectedChannel = TextUtils.int2Bits(mChannelCount);
        boolean isStartBack = 0 == playBackType;
        String timeStart = isStartBack ? "000000" : "00:00:00";
        String timeEnd = isStartBack ? "235959" : "23:59:59";
        String separator = isStartBack ? "" : "-";
        // The time strings are built before this check, but nothing is changed when no device
        // entity is set.
        if (mCarInfoEntity == null) {
            return;
        }
        mCarInfoEntity.setCarName(mDeviceName);
        mCarInfoEntity.setSelectedChannel(mSelectedChannel);
        mCarInfoEntity.setVisibleChannels(mSelectedChannel);
        mCarInfoEntity.setChannelBit(mSelectedChannel);
        mCarInfoEntity.setStartTime(getPlayTime(timeStart, separator));
        mCarInfoEntity.setEndTime(getPlayTime(timeEnd, separator));
        LogUtils.INSTANCE.d(TAG, mCarInfoEntity.toString());
        mCarInfoEntity.setPlaybackType(playBackType);
        if (isHasVideo) {
            showLoading();
            // The file search always uses the compact yyyyMMddHHmmss form, whichever playback type
            // was chosen.
            String startTime = getPlayTime("000000", "");
            String endTime = getPlayTime("235959", "");
            if (isS17Device) {
                // The S17 key joins the device name, the plate colour as two digits, and "+0"
                // followed by the SIM number. Colour 2 gives name + "02" + "+0" + SIM.
                String plate = StringUtil.mergeMutableArgs("", mCarInfoEntity.getDeviceName(), String.format(Locale.getDefault(), "%02d", mCarInfoEntity.getPlateColorID()), String.format("+0%s", mCarInfoEntity.getSimCarNum()));
                String ipPortAddress = StringUtil.mergeMutableArgs("", mCarInfoEntity.getS17LoginIp(), ":", mCarInfoEntity.getS17SearchPort());
                mBackViewModel.searchVideoFileListByS17Day(ipPortAddress, plate, mCarInfoEntity.getDeviceType(), startTime, endTime, 1);
            } else {
                mBackViewModel.searchFileListByDay(startTime, endTime);
            }
        } else {
            if (onPlayBackListener != null) {
                onPlayBackListener.onBackListener(mCarInfoEntity);
            }
        }
    }

    /**
     * Converts mCurrentMonth plus jumpMonth into a real year and month. From December of year Y,
     * +1 gives 13, so 13 % 12 = 1 gives January of Y+1. A total of 12 gives December of Y. From
     * January, -1 gives 0, which takes the else branch to December of Y-1.
     */
    private void upDateView() {
        int tempMonth = mCurrentMonth + jumpMonth;
        int year, month;
        if (tempMonth > 0) {
            int i = tempMonth % MAX_MONTH;
            if (i == 0) {
                year = mCurrentYear + tempMonth / MAX_MONTH - 1;
                month = MAX_MONTH;
            } else {
                year = mCurrentYear + tempMonth / MAX_MONTH;
                month = i;
            }
        } else {
            // For totals of 0 or below, Java's remainder keeps the sign. A total of -1 gives year
            // Y-1 and month 12 + (-1) = 11, which is November.
            year = mCurrentYear - 1 + tempMonth / MAX_MONTH;
            month = MAX_MONTH + tempMonth % MAX_MONTH;
        }
        upDateView(year, month);
    }

    /**
     * Resets the GPS mask and the header, stores the month being shown, then starts both month
     * searches. Without a device id no search runs, and the loading spinner is closed here.
     */
    private void upDateView(int year, int month) {
        setDeviceName();
        mGpsMonthDayBits = 0;
        addGridView();
        addTextToTopTextView(mDateButton, year, month);
        setCurrentDate(year, month);
        resetJumpDate();
        if (mDeviceId == null) {
            dismissLoading();
            return;
        }
        showLoading();
        searchAllVideoCalendar(year, month);
        searchTrackCalendar(year, month);
    }

    /**
     * Without track permission the search is counted as finished, so the video result alone
     * reaches ALL_TASK. Track searches use the register port plus one. Port 7000 gives ip:7001.
     */
    private void searchTrackCalendar(int year, int month) {
        if (!UserPower.Companion.get().isTrackBack()) {
            ++mCompletedTask;
            return;
        }
        String ipAddress = mDeviceIp + ":" + (mDevicePort + 1);
        mBackViewModel.searchCalendarByGps(mDeviceId, ipAddress, year, month);
    }

    /**
     * Without video permission the search is counted as finished. S17 devices search by plate and
     * channels, and the reply's month is picked out by the observer. Other devices go through
     * searchMonth.
     */
    private void searchAllVideoCalendar(int year, int month) {
        if (!UserPower.Companion.get().isOpenBack()) {
            ++mCompletedTask;
            return;
        }
        if (isS17Device) {
            String ipPortAddress = StringUtil.mergeMutableArgs("", mCarInfoEntity.getS17LoginIp(), ":", mCarInfoEntity.getS17SearchPort());
            String plate = StringUtil.mergeMutableArgs("", mCarInfoEntity.getDeviceName(), String.format("%02d", mCarInfoEntity.getPlateColorID()), String.format("+0%s", mCarInfoEntity.getSimCarNum()));
            mBackViewModel.searchAllVideoCalendarByS17(ipPortAddress, plate, mCarInfoEntity.getDeviceType(), mMangroveUtils.int2Bits(mCarInfoEntity.getChannelCount()), 1);
        } else {
            searchMonth(year, month);
        }
    }

    /**
     * Public entry for switching devices. The calendar is not redrawn here. It is redrawn by
     * afterLoginServer once the login observer gets a result of 0.
     */
    public void updateGridView(ConnectedCarInfoEntity carInfo) {
        mCarInfoEntity = carInfo;
        getDeviceAttributesByEntity();
        showLoading();
        if (isS17Device) {
            mLoginViewModel.loginS17Server(carInfo, null);
        } else {
            mLoginViewModel.loginServer(carInfo);
        }
    }

    /**
     * The year and month are stored as the selected month even when the view is null or detached.
     * The text reads "2024-3" for Chinese and "3-2024" otherwise.
     */
    private void addTextToTopTextView(TextView textView, int year, int month) {
        mCurrentSelectedYear = year;
        mCurrentSelectedMonth = month;
        if (null == textView || !isAdded()) {
            return;
        }
        StringBuffer textDate = new StringBuffer();
        if (TextUtils.isChinese(mMainTabActivity)) {
            textDate.append(year);
            textDate.append("-");
            textDate.append(month);
        } else {
            textDate.append(month);
            textDate.append("-");
            textDate.append(year);
        }
        textView.setText(textDate);
        textView.setTextColor(Color.WHITE);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * The listeners are set again on every upDateView call, replacing the previous ones.
     */
    private void addGridView() {
        mCalendarView.setOnSlideListener(new OnSlideListener() {
            @Override
            public void onLeftSlideListener() {
                mCalendarView.clickRightMonth();
                Animation rightIn = AnimationUtils.loadAnimation(mMainTabActivity, R.anim.push_right_in);
                mCalendarView.setAnimation(rightIn);

                // Sliding left moves forward one month. upDateView then resolves the offset and
                // resets it to 0 through resetJumpDate.
                jumpMonth++;
                showLoading();
                upDateView();
            }

            @Override
            public void onRightSlideListener() {
                mCalendarView.clickLeftMonth();
                Animation leftIn = AnimationUtils.loadAnimation(mMainTabActivity, R.anim.push_left_in);
                mCalendarView.setAnimation(leftIn);

                // Sliding right moves back one month.
                jumpMonth--;
                showLoading();
                upDateView();
            }
        });
        mCalendarView.setOnItemClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The entity is cleared so that a late result cannot reach a destroyed fragment's device
        // data.
        resetJumpDate();
        mCarInfoEntity = null;
        unRegisterEventBus();
        dismissLoading();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainTabActivity) {
            mMainTabActivity = (MainTabActivity) context;
        }

    }

    @OnClick(R.id.title_video_left_menu)
    public void toggleMenu(View view) {
        GlobalDataUtils.getInstance().setShowCheckbox(false);
        if (null == mOnToggleMenuListener) {
            return;
        }
        mOnToggleMenuListener.onToggleMenu(view);
    }

    @OnClick(R.id.btn_playback_video)
    public void playBackVideo(View view) {
        toPlayBack(0);
    }

    @OnClick(R.id.btn_playback_gps)
    public void playBackGps(View view) {
        toPlayBack(1);
    }

    /**
     * The picker runs from a fixed start to today at midnight, with time and day columns hidden.
     * The chosen text is split on '-', and its first two parts become the year and month to load.
     */
    @OnClick(R.id.btn_playback_current_date)
    public void playBackSelectedDate(View view) {
        String endDate = new SimpleDateFormat("yyyy-MM-dd 00:00", Locale.CHINESE).format(new Date());
        final CustomDatePicker datePicker = new CustomDatePicker(mMainTabActivity, "2018-01-01 00:00", endDate);
        datePicker.setHandler(dateText -> {
            LogUtils.INSTANCE.d(TAG, dateText);
            String[] date = dateText.split("-");
            int year = Integer.parseInt(date[0]);
            int month = Integer.parseInt(date[1]);
            mDateButton.setText(StringUtil.mergeMutableArgs("", year, "-", month));
            // The calendar jumps using today's day number. Only year and month come from the
            // picker.
            mCalendarView.jumpDate(year, month, mCurrentDay);
            showLoading();
            upDateView(year, month);
            datePicker.dismiss();
        });
        datePicker.showSpecificTime(false);
        datePicker.showSpecifiDay(false);
        datePicker.setIsLoop(true);
        datePicker.show(endDate, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMonthDatas(MessageEvent.MonthEvent messageEvent) {
        // Reset first so the next month change counts its two results from zero.
        mCompletedTask = 0;
        List<MonthData> monthDatas = new CopyOnWriteArrayList<>();
        int dayNum = mCalendarView.getDaysOfMonth(mCalendarView.getYear(), mCalendarView.getMonth());
        Map<Integer, Boolean> monthGpsRecord = new ConcurrentHashMap<>();
        Map<Integer, Boolean> monthVideoRecord = new ConcurrentHashMap<>();
        // Bit index day stands for calendar day day+1. A mask of 5 has bits 0 and 2, which marks
        // days 1 and 3.
        for (int day = 0; day <= dayNum; day++) {
            MonthData monthData = new MonthData();
            monthData.year = mCurrentYear;
            monthData.month = mCurrentMonth;
            monthData.day = day + 1;
            if (((mGpsMonthDayBits >> day) & 1) != 0) {
                monthData.isHasGps = true;
                monthGpsRecord.put(day + 1, true);
            }
            if (((mVideoMonthDayBits >> day) & 1) != 0) {
                monthData.isHasVideo = true;
                monthData.property = 1;
                monthVideoRecord.put(day + 1, true);
            } else if (mCarInfoEntity.getLinkType() == STLinkType.LINK_1078 && (mCurrentYear == mToDayYear && mCurrentMonth == mToDayMonth ? day < mCurrentDay
                    : (mCurrentYear * MAX_MONTH + mCurrentMonth < mToDayYear * MAX_MONTH + mToDayMonth) && (day < dayNum))) {
                monthData.isHasVideo = true;
                monthData.property = 1;
                monthVideoRecord.put(day + 1, true);
            }
            monthDatas.add(monthData);

        }
        mCalendarView.setGpsMarkerMap(monthGpsRecord);
        mCalendarView.setVideoNormalRecordMap(monthVideoRecord);
        mCalendarView.postInvalidate();
        // Re-applies the remembered day so the selection survives the redraw.
        mCalendarView.setOnClickData(mCurrentSelectedDay);
        LogUtils.INSTANCE.d(TAG, "monthDatas is " + monthDatas.toString());
        dismissLoading();
    }

    @Override
    public void initViews(View view) {
        setDeviceName();
        setPlayBackTabViewStatus();
    }

    /**
     * Each playback panel is shown only when the user has the matching playback permission.
     */
    private void setPlayBackTabViewStatus() {
        mPlayBackVideoView.setVisibility(UserPower.Companion.get().isOpenBack() ? View.VISIBLE : View.GONE);
        mPlayBackTrackView.setVisibility(UserPower.Companion.get().isTrackBack() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void doBusiness(Context mContext) {
        // The first load shows the month built from today's date in the constructor.
        upDateView(mCurrentYear, mCurrentMonth);
    }

    private void afterLoginServer(Object result) {
        if (Integer.parseInt(result.toString()) == 0) {
            upDateView(mCurrentYear, mCurrentMonth);
        } else {
            LogUtils.INSTANCE.d(TAG, "Login Failed");
        }
    }

    /**
     * A String reply is a segment list stored raw on the entity and converted to start and end
     * arrays. A HashMap reply carries START and END arrays and VISIBLE channel bits. Playback only
     * starts when at least one start time exists. Otherwise a no-data toast is shown.
     */
    private void afterSearchFileListByDay(Object msg) {
        if (msg instanceof String) {
            String timeSegStr = msg.toString();
            mCarInfoEntity.setTimeSegStr(timeSegStr);
            // The segments give the day's start and end times too, in the S17 form yyyyMMddHHmmss.
            List<MVSPTimeSeg> timeSegs = PlayBackUtils.getInstance().array2EntityList(timeSegStr);
            String[] startTimes = new String[timeSegs.size()], endTimes = new String[timeSegs.size()];
            for (int i = 0; i < timeSegs.size(); i++) {
                // Stripping every non-digit turns a formatted date such as 2024-03-05 08:30:00
                // into 20240305083000.
                startTimes[i] = DateUtils.timestamp2Date(timeSegs.get(i).STARTTIME, 0L).replaceAll("\\D", "");
                endTimes[i] = DateUtils.timestamp2Date(timeSegs.get(i).ENDTIME, 0L).replaceAll("\\D", "");
            }
            mCarInfoEntity.setStartTimes(startTimes);
            mCarInfoEntity.setEndTimes(endTimes);
        } else if (msg instanceof HashMap) {
            mCarInfoEntity.setStartTimes((String[]) ((HashMap) msg).get("START"));
            mCarInfoEntity.setEndTimes((String[]) ((HashMap) msg).get("END"));
            mCarInfoEntity.setChannelBit((Integer) ((HashMap) msg).get("VISIBLE"));
            LogUtils.INSTANCE.d(TAG, msg.toString());
        }

        if (mCarInfoEntity.getStartTimes() == null || mCarInfoEntity.getStartTimes().length == 0) {
            showToast(R.string.tip_backvideo_no_channel_data);
            return;
        }
        if (onPlayBackListener != null) {
            onPlayBackListener.onBackListener(mCarInfoEntity);
        }
    }

    /**
     * Takes year and month as objects and parses their text. The query uses the two-digit year
     * plus the two-digit month, so 2024 and 3 give "2403".
     */
    private void searchMonth(Object... objects) {
        int year = Integer.parseInt(objects[0].toString());
        int month = Integer.parseInt(objects[1].toString());
        setCurrentDate(year, month);
        if (mCarInfoEntity != null && mCarInfoEntity.getDeviceId() != null) {
            String segmentDate = StringUtil.mergeMutableArgs("", String.valueOf(year).substring(2), String.format(Locale.getDefault(), "%02d", month));
            mBackViewModel.searchVideoCalendarByNormal(segmentDate);
        }
    }

    /**
     * An empty or null reply leaves the mask at 0, so no day gets a video bit.
     */
    private void afterSearchMonth(Object msg) {
        mVideoMonthDayBits = 0;
        if (msg != null && StringUtil.isNotEmpty(msg.toString())) {
            mVideoMonthDayBits = StringUtil.convertToInt(msg.toString());
        }
        resetJumpDate();
        sendSearchMonthMsg();
    }

    /**
     * Each finished search calls this. Only the call that brings the count to ALL_TASK or above
     * posts the MonthEvent.
     */
    private void sendSearchMonthMsg() {
        ++mCompletedTask;
        if (ALL_TASK <= mCompletedTask) {
            EventBus.getDefault().post(new MessageEvent.MonthEvent());
        }
    }

    /**
     * Set Current Date Data
     */
    private void setCurrentDate(int year, int month) {
        mCurrentYear = year;
        mCurrentMonth = month;
    }

    /**
     * Set Reset Date Data
     */
    private void resetJumpDate() {
        jumpMonth = 0;
        jumpYear = 0;
    }

    /**
     * SetCurrentSelectedDate; only the day is stored.
     */
    private void setSelectedDate(int year, int month, int day) {
        mCurrentSelectedDay = day;
    }

    @Override
    public void OnLongPressClick(Date date) {
        LogUtils.INSTANCE.d(TAG, "OnLongPressClick date is " + date);
    }

    @Override
    public void onClickData(boolean hasVideo, boolean hasGps) {
        mPlayBackTrackView.setEnabled(hasGps);
        mPlayBackVideoView.setEnabled(hasVideo);
        isHasVideo = hasVideo;
        mSelectedChannel = hasVideo ? mSelectedChannel : 0;
        if (mCarInfoEntity != null) {
            mCarInfoEntity.setHasGps(hasGps);
            mCarInfoEntity.setHasVideo(hasVideo);
        }
    }

    @Override
    public void OnItemClick(int date, boolean isFromNet) {
        LogUtils.INSTANCE.d(TAG, "OnItemClick date is " + date);
        mCalendarView.invalidate();
        setSelectedDate(mCalendarView.getYear(), mCalendarView.getMonth(), mCalendarView.getDay());
        mCalendarView.setOnClickData(date);
    }
}
