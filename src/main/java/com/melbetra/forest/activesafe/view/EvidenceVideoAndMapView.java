/*
 * Shows up to three evidence video channels, each playing a first and a second clip, beside a map
 * of recorded locations. It keeps one shared seek bar, play button and time label in step with
 * them. setData copies the inputs, registers for EventBus events and starts setVideoInfo, which
 * sets up surfaces and placeholder durations on an io thread and then starts channel 0 on the main
 * thread. Each Player reports back through onPreParedFinish, which stores the real duration,
 * resizes the surface and starts the next channel, so channels prepare one after another until the
 * controls are enabled. Sizes recorded in mPointMap let a double-click enlarge one video or the
 * map, and a second double-click restore the layout, while recycle stops the players, drops
 * pending work and unregisters from EventBus.
 */
package com.melbetra.forest.activesafe.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melbetra.forest.base.entity.MessageEvent;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.DateUtils;
import com.melbetra.forest.utils.LogUtils;
import com.melbetra.forest.utils.MangroveUtils;
import com.melbetra.forest.utils.PathMap;
import com.melbetra.forest.utils.Player;
import com.melbetra.forest.utils.StringUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 预览证据视频和位置信息视图
 */
public class EvidenceVideoAndMapView extends LinearLayout implements View.OnClickListener, Player.PreparedListener {
    private final static String TAG = EvidenceVideoAndMapView.class.getSimpleName();

    /**
     * Created in init and used here only by recycle, which releases it.
     */
    private MediaMetadataRetriever mRetriever;
    private long mVideoMaxDuration;
    private Button mBtnPlay;
    private TextView mTvTimeDuration;
    private EvidenceMapView mEvidenceMapView;
    private SeekBar mSkbProgress;
    private Activity mActivity;
    private Context mContext;

    private View mBottomBarView;
    private View mContentView;

    /**
     * Surfaces in channel order, filled by initSurfaceViews; a view's position in this list is its
     * channel number, which onPreParedFinish and surfaceViewDoubleClick index by.
     */
    private List<EvidenceSurfaceView> mEvidenceSurfaceViews = new ArrayList<>();
    private List<PathMap> mFirstVideo = new ArrayList<>();
    private List<PathMap> mSecondVideo = new ArrayList<>();
    private List<PathMap> mMapListLocation = new ArrayList<>();
    /**
     * Scratch list for the channel being set up: setVideoViewSize appends one entry per clip, then
     * initSurfaceViews stores it in mDurationMap.
     */
    private List<Integer> mDurationArrs;
    /**
     * Channel to [first clip duration, second clip duration]; entries start as placeholders (10000
     * for a clip with a URL, 0 without) and onPreParedFinish replaces the first with the real
     * value.
     */
    private Map<Integer, List<Integer>> mDurationMap;

    private int mChannelCount = 0, mPreparedCount;
    /**
     * Channel 3 is not a video: it keys the map view's normal size in mPointMap and is passed for
     * the map to setVideoViewStatus.
     */
    private final int VIDEO_CHANNEL_0 = 0, VIDEO_CHANNEL_1 = 1, VIDEO_CHANNEL_2 = 2, VIDEO_CHANNEL_3 = 3;
    /**
     * isPlayings holds one flag per channel, set once that channel's URLs have been handed to its
     * player; isPlay mirrors the play button.
     */
    private boolean isPlayings[], isPlay = false;
    private Player player1, player2, player3;
    private EvidenceSurfaceView mEvidenceSurfaceView1, mEvidenceSurfaceView2, mEvidenceSurfaceView3;

    /**
     * Normal, not enlarged, size per view: keys 0 to 2 for the video surfaces and 3 for the map.
     * Entries are written only when absent, except the map's at enlarge time, so the first size
     * recorded is the one restored.
     */
    private Map<Integer, Point> mPointMap = new ConcurrentHashMap<>();

    private boolean isTouchSeekBar = false;
    private PathMap mPathMapDetail;
    /**
     * Channel with the longest total duration, chosen by getDuration; only seek events from this
     * channel move the shared seek bar.
     */
    private int mMaxChannel;

    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * No-argument Handler, so it posts to the looper of the thread that constructs the view;
     * initSurfaceViews uses it to show surfaces from the io thread.
     */
    private final Handler mSurfaceHandler = new Handler();
    /**
     * Toggled by each map double-click; when true, the map branch of setVideoViewStatus enlarges
     * regardless of the measured size.
     */
    private boolean isDoubleClickToEnlarge = false;

    /**
     * One position shared by all channels: playChannel stores it on pause and seeks to it on
     * resume, and initialize sets it back to 0.
     */
    private int mediaPlayerPosition;
    private Map<Integer, Integer> updatingNumMap = new ConcurrentHashMap<>();
    /**
     * Completion callbacks counted since the last full round; onCompletion resets it.
     */
    private int mCountPlayFinishChannels = 0;

    public EvidenceVideoAndMapView(Context context) {
        super(context);
        init(context);
    }

    public EvidenceVideoAndMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EvidenceVideoAndMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 初始化流程
     *
     * @param mContext
     */
    private void init(Context mContext) {
        this.mContext = mContext;
        // Inflated without a parent, so the layout root's own layout attributes are not applied;
        // addView below gives it this LinearLayout's default params.
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.layout_evidence_video_and_map, null);
        findViews();
        mRetriever = new MediaMetadataRetriever();
        addView(mContentView);
    }

    /**
     * 查找view
     */
    private void findViews() {
        Button mBtnFullScreen = mContentView.findViewById(R.id.btn_fullscreen);
        mBtnPlay = mContentView.findViewById(R.id.btn_play);
        mBtnFullScreen.setOnClickListener(this);
        mBtnPlay.setOnClickListener(this);
        mEvidenceMapView = mContentView.findViewById(R.id.evidenceMapView);
        mEvidenceSurfaceView1 = mContentView.findViewById(R.id.evidenceSurfaceView1);
        mEvidenceSurfaceView2 = mContentView.findViewById(R.id.evidenceSurfaceView2);
        mEvidenceSurfaceView3 = mContentView.findViewById(R.id.evidenceSurfaceView3);
        mBottomBarView = mContentView.findViewById(R.id.relative_video_bottom);
        mSkbProgress = mContentView.findViewById(R.id.skbProgress);
        // The seek bar stays off until every channel has prepared; setPlayBtnStatus enables it.
        mSkbProgress.setEnabled(false);
        mTvTimeDuration = mContentView.findViewById(R.id.tv_time_duration);
        // Passing true only constructs the players; media players are set up later, by initialize.
        initPlayer(true);
    }

    private void initPlayer(boolean isFirst) {
        // All three players share the one seek bar, and each gets its own surface even if that
        // channel has no video.
        player1 = new Player(mEvidenceSurfaceView1, mSkbProgress);
        player2 = new Player(mEvidenceSurfaceView2, mSkbProgress);
        player3 = new Player(mEvidenceSurfaceView3, mSkbProgress);
        // Only findViews passes true, and mChannelCount is still 0 then, so nothing is initialised
        // at that point.
        if (isFirst) {
            return;
        }
        player1.initMediaPlayer();
        // Only players for channels counted by initSurfaceViews get a media player; for example,
        // two channels initialise player1 and player2.
        if (mChannelCount > 1) {
            player2.initMediaPlayer();
        }
        if (mChannelCount > 2) {
            player3.initMediaPlayer();
        }
    }

    public void setData(Activity mActivity, PathMap data, List<PathMap> mapListLocation) {
        this.mActivity = mActivity;
        mPathMapDetail = data;
        // With null data the previous video lists stay as they were.
        if (data != null) {
            mFirstVideo = data.getList("videoArray/first", PathMap.class);
            mSecondVideo = data.getList("videoArray/second", PathMap.class);
        }
        // Location entries are copied anew, so a second call (each resume) replaces them.
        mMapListLocation.clear();
        for (int i = 0; i < mapListLocation.size(); i++) {
            mMapListLocation.add(new PathMap(mapListLocation.get(i)));
        }
        // Registration is guarded, so repeated setData calls do not register twice.
        registerEventBus();
        doBusiness();
    }

    private void doBusiness() {
        setVideoInfo();
        getMapInfo();
        // Disables the seek bar again whenever the second-clip list was read; only
        // setPlayBtnStatus enables it, once all channels are prepared.
        if (mSecondVideo != null) {
            mSkbProgress.setEnabled(false);
        }
    }

    private void testData() {
        PathMap map1 = new PathMap();
        map1.put("mediaPath", "http://203.0.113.10:6006/vehicleAlarmData/20180405/31dfb2360e804bad88d0b549ba98bc25/02_09_6403_0_31dfb2360e804bad88d0b549ba98bc25.mp4");
        PathMap map2 = new PathMap();
        map2.put("mediaPath", "http://203.0.113.10:6006/vehicleAlarmData/20180405/bdfdd759cb7c440f9fe5982e64c62ce7/02_09_6403_0_bdfdd759cb7c440f9fe5982e64c62ce7.mp4");
        mFirstVideo.add(map1);
        mFirstVideo.add(map2);
    }

    /**
     * Starts or resumes channel 0 only; the other channels follow through setPlayBtnStatus or
     * startPlayAll.
     */
    public void setVideoPlay(boolean isReset) {
        startPlayVideo(isReset, VIDEO_CHANNEL_0, player1);
    }

    private void setVideoInfo() {
        //隐藏3个视图，等视频信息准备完成后再显示
        mEvidenceSurfaceView1.setVisibility(GONE);
        mEvidenceSurfaceView2.setVisibility(GONE);
        mEvidenceSurfaceView3.setVisibility(GONE);
        mDurationMap = new ConcurrentHashMap<>();
        mDurationArrs = new ArrayList<>();
        // Each call (each resume) counts and lists the channels anew.
        mChannelCount = 0;
        mEvidenceSurfaceViews.clear();
        // initSurfaceViews runs on an io thread; surfaces are shown and resized through posted
        // runnables, so only the flag array and the first play happen on the main thread below.
        Disposable disposable = Observable.create((ObservableOnSubscribe<Integer>) e -> {
            initSurfaceViews();
            LogUtils.INSTANCE.d(TAG, "setVideoInfo before");
            e.onNext(0);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> {
            // Sized from the channel count reached on the io thread, so playChannel's bound check
            // matches the number of surfaces.
            isPlayings = new boolean[mChannelCount];
            LogUtils.INSTANCE.d(TAG, "setVideoInfo after");
            // With no first clips there is no channel to play; setMapInfo sends the prepared event
            // in that case.
            if (isPlayings.length == 0) {
                return;
            }
            // Starts channel 0 with isReset true; since its flag is false, this loads the URLs,
            // and the prepare chain continues from onPreParedFinish.
            setVideoPlay(true);
        }, throwable -> LogUtils.INSTANCE.e("setVideoInfo", throwable.getLocalizedMessage()));
        // Kept so recycle can drop this work if the view goes away first.
        mCompositeDisposable.add(disposable);
    }

    private void initSurfaceViews() {
        // A null first-clip list leaves mChannelCount at 0, so no channel plays.
        if (mFirstVideo == null) {
            return;
        }
        //current limit at most show 3 videos,more than 3 ignore
        if (!mFirstVideo.isEmpty()) {
            initSurfaceViews(0, mEvidenceSurfaceView1);
        }
        if (mFirstVideo.size() >= 2) {
            initSurfaceViews(1, mEvidenceSurfaceView2);
        }
        if (mFirstVideo.size() >= 3) {
            initSurfaceViews(2, mEvidenceSurfaceView3);
        }
    }

    private void initSurfaceViews(int index, EvidenceSurfaceView evidenceSurfaceView) {
        // mChannelCount counts the channels set up on this pass; setVideoInfo resets it. It sizes
        // isPlayings and gates the player2/player3 paths, so it must match the number of surface
        // views added.
        mChannelCount++;
        // A fresh list per channel, so the two setVideoViewSize calls below fill it with [first,
        // second] for this index; for example, a first URL alone gives [10000, 0].
        mDurationArrs = new ArrayList<>();
        // Posted because this runs on the io thread.
        mSurfaceHandler.post(() -> evidenceSurfaceView.setVisibility(VISIBLE));
        evidenceSurfaceView.setTag(index);
        evidenceSurfaceView.getSurfaceView().setChannel(index);
        // Order matters: the first clip's entry goes in at position 0 and the second's at 1, which
        // onPreParedFinish and getDuration rely on.
        setVideoViewSize(getMediaPath(mFirstVideo, index), evidenceSurfaceView, index);
        setVideoViewSize(getMediaPath(mSecondVideo, index), evidenceSurfaceView, index);
        mDurationMap.put(index, mDurationArrs);
        mEvidenceSurfaceViews.add(evidenceSurfaceView);
    }

    private void getMapInfo() {
        setMapInfo();
    }

    private void setMapInfo() {
        mEvidenceMapView.setData(mMapListLocation, mPathMapDetail);
        // The listener records the map's normal size before the first toggle, then flips the flag
        // and lets setVideoViewStatus enlarge or restore the map.
        mEvidenceMapView.setOnMapListener(() -> {
            if (mPointMap.get(VIDEO_CHANNEL_3) == null) {
                mPointMap.put(VIDEO_CHANNEL_3, new Point(mEvidenceMapView.getWidth(), mEvidenceMapView.getHeight()));
            }
            isDoubleClickToEnlarge = !isDoubleClickToEnlarge;
            setVideoViewStatus(mEvidenceMapView, VIDEO_CHANNEL_3);
        });
        // When there are first clips, onPreParedFinish posts the prepared event later; with none
        // it is posted here, since no channel will prepare.
        if (!mFirstVideo.isEmpty()) {
            return;
        }
        EventBus.getDefault().post(new MessageEvent.ActiveSafePreParedFinish());
    }

    //设置双击后变成大屏看
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void surfaceViewDoubleClick(MessageEvent.ActivesafeDoubleEvent evt) {
        int position = evt.getChannel();
        // The event's channel indexes the surfaces list, so it must be below the number of
        // channels set up.
        View view = mEvidenceSurfaceViews.get(position);
        setVideoViewStatus(view, position);
    }

    //双击小屏后,变成大屏.
    private void setVideoViewStatus(View view, int position) {
        // Trace: a view still at its recorded normal size (for example 540x303) is enlarged; an
        // enlarged view no longer matches, and the else branch restores every view.
        Point point = mPointMap.get(position);
        if ((point != null && view.getWidth() == point.x
                && view.getHeight() == point.y) || (position == VIDEO_CHANNEL_3 && isDoubleClickToEnlarge)) {
            setVideoViewSmallSize(mEvidenceSurfaceView1, false);
            setVideoViewSmallSize(mEvidenceSurfaceView2, false);
            setVideoViewSmallSize(mEvidenceSurfaceView3, false);
            setVideoViewSmallSize(mEvidenceMapView, false);
            // Recorded after the map's params are zeroed but before layout runs, so getWidth and
            // getHeight still give the map's current on-screen size.
            mPointMap.put(VIDEO_CHANNEL_3, new Point(mEvidenceMapView.getWidth(), mEvidenceMapView.getHeight()));
            // Only the chosen view is enlarged, after all four were set to 0x0.
            setVideoViewSmallSize(view, true);
        } else {
            // Restores each recorded size; the map ignores its point and goes back to MATCH_PARENT
            // in setVideoViewSize.
            point = mPointMap.get(VIDEO_CHANNEL_0);
            if (point != null) {
                setVideoViewSize(mEvidenceSurfaceView1, point.x, point.y);
            }
            point = mPointMap.get(VIDEO_CHANNEL_1);
            if (point != null) {
                setVideoViewSize(mEvidenceSurfaceView2, point.x, point.y);
            }
            point = mPointMap.get(VIDEO_CHANNEL_2);
            if (point != null) {
                setVideoViewSize(mEvidenceSurfaceView3, point.x, point.y);
            }
            point = mPointMap.get(VIDEO_CHANNEL_3);
            if (point != null) {
                setVideoViewSize(mEvidenceMapView, point.x, point.y);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_fullscreen:
                // Flips between portrait and landscape; mActivity comes from setData, so this
                // needs setData to have been called.
                int orientation = getResources().getConfiguration().orientation;
                boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
                mActivity.setRequestedOrientation(isPortrait ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case R.id.btn_play:
                // startPlayAll receives the new state as isReset: true resumes each channel from
                // the stored position, and false records the position.
                isPlay = !isPlay;
                mBtnPlay.setBackgroundResource(isPlay ? R.drawable.icon_pause : R.drawable.icon_play);
                startPlayAll(isPlay);
                break;

        }
    }

    /**
     * 根据url判断多视频时SurfaceView的比例,并设置自适应大小
     *
     * @param url
     * @param evidenceSurfaceView
     */
    private void setVideoViewSize(String url, EvidenceSurfaceView evidenceSurfaceView, int index) {
        // An empty URL yields a 0 placeholder and no resize.
        if (StringUtil.isEmpty(url)) {
            mDurationArrs.add(0);
            return;
        }
        try {
            // Placeholder until the real duration arrives in onPreParedFinish.
            mDurationArrs.add(10000);
            // Size 2 means this is the second clip, so only the first clip sizes the surface; if
            // the first URL was empty (list [0]), the second call also returns here and the
            // surface stays unsized.
            if (mDurationArrs.size() == 2) { //the list of mDurationArrs is 2
                return;
            }
            // Until the real size is known, the surface is laid out at 16:9.
            setSurfaceSize(evidenceSurfaceView, index, 16f / 9);
        } catch (Exception e) {
            mDurationArrs.add(0);
        }
    }

    private void setSurfaceSize(EvidenceSurfaceView evidenceSurfaceView, int index, float videoRatio) {
        // Half the screen width, so surfaces fit two side by side; mContext must be an Activity
        // for this cast.
        int screenWidth = (int) (MangroveUtils.getScreenWidth((Activity) mContext) / 2.0f); //获取屏宽
        // For example, a 1080-pixel-wide screen gives width 540 and, at 16:9, height 540 / 1.777…
        // = 303 after truncation; a 640x480 video gives 405.
        int screenHeight = (int) (screenWidth / videoRatio); //根据视频尺寸计算高度
        ViewGroup.LayoutParams params = evidenceSurfaceView.getLayoutParams();
        params.width = screenWidth;
        params.height = screenHeight;
        // Only the first size per index is kept, so when the first clip has a URL, the 16:9
        // placeholder size is what setVideoViewStatus restores, not the later real ratio.
        if (mPointMap.get(index) == null) {
            mPointMap.put(index, new Point(screenWidth, screenHeight));
        }
        // Posted to the view, so the params are applied on the UI thread even when this is called
        // from the io thread.
        evidenceSurfaceView.post(() -> evidenceSurfaceView.setLayoutParams(params));
    }

    private void startPlayAll(boolean isReset) {
        startPlayVideo(isReset, VIDEO_CHANNEL_0, player1);
        // Players 2 and 3 are used only for channels that exist.
        if (mChannelCount > 1) {
            startPlayVideo(isReset, VIDEO_CHANNEL_1, player2);
        }
        if (mChannelCount > 2) {
            startPlayVideo(isReset, VIDEO_CHANNEL_2, player3);
        }
    }

    private void startPlayVideo(boolean isReset, int channel, Player player) {
        playChannel(player, getMediaPath(mFirstVideo, channel), getMediaPath(mSecondVideo, channel), isReset, channel);
        LogUtils.INSTANCE.d(TAG, "startPlayVideo");
    }

    private String getMediaPath(List<PathMap> mVideo, int mIndex) {
        // An index past the end, or a missing entry or mediaPath, gives an empty string, which
        // setVideoViewSize treats as no clip.
        if (mIndex > (mVideo.size() - 1)) {
            return "";
        }
        if (mVideo.size() == 0 || mVideo.get(mIndex) == null || mVideo.get(mIndex).get("mediaPath") == null) {
            return "";
        }
        return mVideo.get(mIndex).getString("mediaPath");
    }

    /**
     * 手动设置视图大小
     *
     * @param view
     * @param width
     * @param height
     */
    private void setVideoViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Surfaces get the given size; any other view, here the map, fills its parent instead.
        if (view instanceof EvidenceSurfaceView) {
            params.width = width;
            params.height = height;
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        view.setLayoutParams(params);
    }

    //双击小屏
    private void setVideoViewSmallSize(View view, boolean toSmall) {
        int width = 0;
        int height = 0;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (toSmall) {
            // The enlarged width is always the bottom bar's width.
            params.width = mBottomBarView.getWidth();
            if (mPointMap.get(VIDEO_CHANNEL_3) == null) {
                mPointMap.put(VIDEO_CHANNEL_3, new Point(mEvidenceMapView.getWidth(), mEvidenceMapView.getHeight()));
            }
            if (view instanceof EvidenceSurfaceView) {
                // The tag set in initSurfaceViews is the channel, used to keep the recorded
                // aspect; for example, a recorded 540x303 and a 1080-wide bar give height 1080 *
                // 303 / 540 = 606.
                Integer videoIndex = (Integer) view.getTag();
                Point point = mPointMap.get(videoIndex);
                if (point != null) {
                    params.height = (int) (mBottomBarView.getWidth() * point.y * 1.0f / point.x);
                }
            } else {
                Point mapPoint = mPointMap.get(VIDEO_CHANNEL_0);
                Point point = mPointMap.get(VIDEO_CHANNEL_3);
                if (point != null) {
                    // For the map, the width is twice channel 0's recorded width minus 0.5,
                    // truncated (540 gives 1079), and the height is channel 0's height plus the
                    // map's (303 + 600 = 903); without a channel 0 size, the map's own width is
                    // used.
                    width = mapPoint == null ? point.x : (int) (mapPoint.x * 2 - 0.5);
                    height = (mapPoint != null ? mapPoint.y : 0) + point.y;
                    params.height = height;
                    params.width = width;
                }
            }
        } else {
            // 0x0 takes the view out of the layout while another view is enlarged.
            params.width = 0;
            params.height = 0;
        }
        view.setLayoutParams(params);
    }


    private void playChannel(Player player, String first, String second, boolean isReset, int index) {
        // isPlayings must already exist from setVideoInfo; a channel beyond its length is ignored.
        if (player == null || (index > isPlayings.length - 1)) {
            return;
        }
        player.setChannel(index);
        player.setDuration((int) mVideoMaxDuration);
        // Already loaded means pause or resume; not yet loaded means handing both URLs over, after
        // which the player reports back through onPreParedFinish.
        if (isPlayings[index]) {
            if (!isReset) {
                // Because the position field is shared, with several channels the value from the
                // last channel paused is the one all channels seek to on resume.
                mediaPlayerPosition = player.getCurrentPosition();
            } else {
                player.seekTo(mediaPlayerPosition);
            }
            player.play(isReset);
        } else {
            isPlayings[index] = true;
            player.playUrl(first, second);
            player.setPreparedListener(this);
        }
    }

    @Override
    public void onPreParedFinish(EvidenceSurfaceView evidenceSurfaceView, int videoWidth, int videoHeight, int duration, int channel) {
        // Each prepared channel replaces its first video's placeholder with the real duration and
        // keeps its second video's entry; the total and the longest channel are then computed
        // again from all channels.
        if (mDurationMap.get(channel) != null) {
            List<Integer> list = new ArrayList<>();
            list.add(duration);
            // For example, [10000, 10000] with a prepared duration of 12345 becomes [12345,
            // 10000].
            list.add(mDurationMap.get(channel).get(1));
            mDurationMap.put(channel, list);
            mVideoMaxDuration = getDuration();
            // Shows a current time of 0 over the newly computed total.
            refreshPlayTime(mVideoMaxDuration, 0);
        }
        // Resizes with the real aspect ratio (width over height); the channel must index
        // mEvidenceSurfaceViews.
        setSurfaceSize(mEvidenceSurfaceViews.get(channel), channel, videoWidth / (videoHeight * 1.0f));
        EventBus.getDefault().post(new MessageEvent.ActiveSafePreParedFinish());
        setPlayBtnStatus();
    }

    //第一个视频读取完后再读取第二个视频
    private void setPlayBtnStatus() {
        // Channels are prepared one after another. Each prepare callback starts the next player,
        // and the play button and seek bar are enabled only once the count equals mChannelCount.
        // The counter is then reset to 0 so a later round counts from the beginning again.
        mPreparedCount++;
        if (mChannelCount == mPreparedCount) {
            setEnable(true);
            mBtnPlay.setBackgroundResource(R.drawable.icon_play);
            mPreparedCount = 0;
        } else if (mPreparedCount == 1) {
            startPlayVideo(true, mPreparedCount, player2);
        } else {
            startPlayVideo(true, mPreparedCount, player3);
        }
    }

    @Override
    public void onLoadingUpdate(int progress) {
        updatingNumMap.put(progress, progress);
    }

    @Override
    public void onLoadFinish(int channel) {
        updatingNumMap.remove(channel);
    }

    @Override
    public void onCompletion(int index) {
        mCountPlayFinishChannels++; //获取每个视频播放完成的回调
        // For example, with three channels the third completion resets the counter to 0 for the
        // next round.
        if (mCountPlayFinishChannels < mChannelCount) { // add all channel
            return;
        }
        mCountPlayFinishChannels = 0;
    }

    private void setEnable(boolean enable) {
        mBtnPlay.setEnabled(enable);
        mSkbProgress.setEnabled(enable);
    }

    public void recycle() throws IOException {
        isPlay = false;
        stopMediaPlayer();
        // Drops the setVideoInfo subscription if it has not delivered yet.
        mCompositeDisposable.clear();
        unRegisterEventBus();
        if (mRetriever == null) {
            return;
        }
        mRetriever.release();
    }

    public void recycleMap() {
        mEvidenceMapView.recycleMap();
    }

    private void initialize() {
        mBtnPlay.setBackgroundResource(R.drawable.icon_play);
        isPlay = false;
        // The played flags are cleared so that the next playChannel call reloads URLs instead of
        // resuming.
        for (int i = 0; i < mChannelCount; i++) {
            isPlayings[i] = false;
        }
        // Recreates all three players and initialises media players for the existing channels
        // before channel 0 is reloaded.
        initPlayer(false);
        // With channel 0's flag cleared, false still takes the load path, so the prepare chain
        // through onPreParedFinish runs again.
        setVideoPlay(false);
        mediaPlayerPosition = 0;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSeekBarChangeListener(MessageEvent.SeekerProMsg seekerProMsg) {
        int pos = seekerProMsg.getChannel();
        // Events from other channels are ignored, so the bar follows the channel with the longest
        // total.
        if (pos != mMaxChannel) {
            return;
        }
        // getPro is a percentage: for example, 50 gives 0.5, so a bar max of 1000 is set to 500
        // and a total of 21484 shows 10742 as the current time.
        float progress = seekerProMsg.getPro() / 100f;
        // A total of 0 means no prepare callback has computed it yet.
        if (mVideoMaxDuration == 0) {
            mVideoMaxDuration = getDuration();
        }
        mSkbProgress.setProgress((int) (mSkbProgress.getMax() * progress));
        int time = (int) (mVideoMaxDuration * progress);
        refreshPlayTime(mVideoMaxDuration, time);
        LogUtils.INSTANCE.d(TAG, "progress is " + progress);
        // From 98 percent on, playback counts as finished: players are reset, the bar and label go
        // back to 0 and initialize reloads for a fresh start.
        if (progress >= 0.98) {
            resetMediaPlayer();
            mSkbProgress.setProgress(0);
            refreshPlayTime(mVideoMaxDuration, 0);
            initialize();
        }
    }

    private void resetMediaPlayer() {
        // All three are reset regardless of channel count.
        player1.resetMediaPlayer();
        player2.resetMediaPlayer();
        player3.resetMediaPlayer();
    }

    /**
     * 双视频时计算时间时使用最大的时间.三视频时使用最大的时间作为seekBar的时间.
     *
     * @return
     */
    private int getDuration() {
        // Each channel's total is first clip plus second clip; the largest total wins and is
        // divided by 1.024 and floored.
        List<Integer> list0 = mDurationMap.get(0);
        int duration = 0;

        // With one channel mMaxChannel is left as it was, which is 0 unless an earlier call
        // changed it.
        if (mChannelCount == 1) {
            if (list0 != null) {
                duration = list0.get(0) + list0.get(1);
            }
        } else if (mChannelCount == 2) {
            List<Integer> list1 = mDurationMap.get(1);
            // Until both channels have entries, the total stays 0.
            if (list0 == null || list1 == null) {
                return duration;
            }
            int temp1 = list0.get(0) + list0.get(1);
            int temp2 = list1.get(0) + list1.get(1);
            duration = Math.max(temp1, temp2);
            // Equal totals pick channel 1.
            mMaxChannel = temp1 > temp2 ? 0 : 1;
        } else if (mChannelCount == 3) {
            List<Integer> list1 = mDurationMap.get(1);
            List<Integer> list2 = mDurationMap.get(2);
            if (list0 == null || list1 == null || list2 == null) {
                return duration;
            }
            int time1 = list0.get(0) + list0.get(1);
            int time2 = list1.get(0) + list1.get(1);
            int time3 = list2.get(0) + list2.get(1);
            int[] arrays = new int[]{time1, time2, time3};
            Arrays.sort(arrays);
            duration = arrays[2];
            mMaxChannel = maxChannel(time1, time2, time3);
        }
        // For example, totals 22000 and 15000 give max 22000 and mMaxChannel 0, and 22000 / 1.024
        // = 21484.375 floors to 21484. Any channel count other than 1 to 3 gives 0.
        return (int) Math.floor(duration / 1.024);
    }

    public void stopMediaPlayer() {
        // Only players for existing channels are released; with 0 channels only player1 is.
        player1.release();
        if (mChannelCount == 1) {
            return;
        }
        if (mChannelCount == 2) {
            player2.release();
        } else if (mChannelCount == 3) {
            player2.release();
            player3.release();
        }
    }

    /**
     * 注册EventBus.
     */
    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 取消注册EventBus.
     */
    private void unRegisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 刷新播放时间
     *
     * @param duration     影像持续时间
     * @param currentTimes 影像当前时间
     */
    private void refreshPlayTime(long duration, long currentTimes) {
        // Both values use the minutes:seconds pattern and are shown as current/total.
        String strDuration = DateUtils.longToString(duration, "mm:ss");
        String strCurrentTime = DateUtils.longToString(currentTimes, "mm:ss");
        mTvTimeDuration.setText(String.format("%s/%s", strCurrentTime, strDuration));
    }

    /**
     * Returns the index of the largest of three values; ties go to the higher index, for example
     * (5, 5, 3) gives 1 and (7, 3, 7) gives 2.
     */
    private int maxChannel(int a, int b, int c) {
        int channel;
        if (a > b) {
            channel = a > c ? 0 : 2;
        } else {
            channel = b > c ? 1 : 2;
        }
        return channel;
    }
}
