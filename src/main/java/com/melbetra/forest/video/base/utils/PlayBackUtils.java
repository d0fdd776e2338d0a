/*
 * Plays a recorded GPS track back on a Baidu map. addTrack converts the raw points, draws the
 * whole route as a blue line and pans to its start. prepare fills mLatLngList and places a marker
 * on the first point. Playback then either ticks through the points on a Timer (GPS-only mode) or
 * jumps to the point nearest a requested time. Each step draws a red segment, moves the marker and
 * reports times to the listener. The steps share index, the static TRACK_STATE, mGpsInfos,
 * mLatLngList and callbackOverlays, so the order is: two-argument constructor, addTrack, prepare,
 * then play, seekTrack, setSpeed or pause, and finally stop.
 */
package com.melbetra.forest.video.base.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.welvorix.common.GpsInfo;
import com.melbetra.forest.listener.OnUpdateTrackTimeListener;
import com.melbetra.forest.monitor.model.MapBaseUtils;
import com.melbetra.forest.utils.DateUtils;
import com.melbetra.forest.utils.MangroveUtils;
import com.melbetra.forest.utils.MapDealUtils;
import com.symetia.netplayback.MVSPTimeSeg;
import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmmapdemo.entity.RMTrack;
import com.symetia.rmmapdemo.utils.LogManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayBackUtils {
    private static final String TAG = PlayBackUtils.class.getSimpleName();
    /**
     * Used by getGpsSeconds to parse the date string that DateUtils.timestamp2Date produces back
     * into a Date.
     */
    private static final SimpleDateFormat mDateTimestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private MangroveUtils mangroveUtils = MangroveUtils.getInstance();
    private MapBaseUtils mMapBaseUtils = MapBaseUtils.getInstance();
    /**
     * Built by the private constructor, so this instance has a null mContext and mBaiduMap; every
     * method that draws needs an instance made with the two-argument constructor.
     */
    private static final PlayBackUtils instance = new PlayBackUtils();
    private Context mContext;
    private BaiduMap mBaiduMap;
    /**
     * 轨迹播放状态
     */
    private static volatile int TRACK_STATE = 0;
    // 播放中
    private static final int TRACK_STATE_PLAY = 1;
    // 暂停中
    private static final int TRACK_STATE_PAUSE = 2;
    // 停止
    private static final int TRACK_STATE_STOP = 3;
    /**
     * GPS coordinates are given in millionths of a degree.
     */
    private static final int UNIT = 1000000;
    /***
     * 轨迹日志
     */
    private Map<Integer, RMTrack> rmTrackMap = new ConcurrentHashMap<Integer, RMTrack>();
    /***
     * 轨迹覆盖物
     */
    private Map<Integer, ArrayList<Overlay>> trackOverlayMap = new ConcurrentHashMap<Integer, ArrayList<Overlay>>();
    /**
     * Holds an empty options list per added track; showTrack only tests whether the key exists, so
     * an entry here means addTrack accepted the track.
     */
    private Map<Integer, ArrayList<OverlayOptions>> trackOverlayOptionMap = new ConcurrentHashMap<Integer, ArrayList<OverlayOptions>>();
    /***
     * 对应的轨迹是否已经显示
     */
    private Map<Integer, Boolean> trackIsShowMap = new ConcurrentHashMap<Integer, Boolean>();
    // 当前播放位置
    private int index = 0;
    /**
     * Passed to MapBaseUtils when the marker bitmap is built in createIcon.
     */
    private String mRmTrackName;
    // 播放速度,
    private int speed = 1000;
    /**
     * The timer and its task are created together by resetTimer and released together by
     * freeTimer; only GPS-only play and setSpeed schedule them.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * Rebuilt by createIcon before each marker placement or step, then applied to marker.
     */
    private BitmapDescriptor icon = null;
    private Marker marker = null;
    /***
     * 是否是跟随位置，默认跟随
     */
    private boolean isCenter = true;
    /**
     * Converted points kept index-aligned with mGpsInfos, so the same index selects a point and
     * its GpsInfo.
     */
    private List<LatLng> mLatLngList = new ArrayList<LatLng>();
    /**
     * The list from the last addTrack call that got past the duplicate check, including a null
     * list.
     */
    private List<GpsInfo> mGpsInfos;
    /**
     * Red progress overlays from seekTrack and each step; seekTrack and stop remove them, but not
     * the blue route line.
     */
    private ArrayList<Overlay> callbackOverlays = new ArrayList<>();
    /**
     * Stays -1 until prepare sets it; minGpsIndex returns 0 while no track is stored under it.
     */
    private int mTrackID = -1;
    private double mCurrentMiles;
    /**
     * Set by prepare; chooses timer-driven stepping in play instead of a single time seek.
     */
    private boolean isOnlyGps;

    private PlayBackUtils() {
    }

    /**
     * The map is zoomed to level 20 at construction; setMapCenter later keeps whatever zoom the
     * map has.
     */
    public PlayBackUtils(Context context, TextureMapView mapView) {
        this.mContext = context;
        this.mBaiduMap = mapView.getMap();
        setMapZoomLevel(20);
    }

    public static PlayBackUtils getInstance() {
        return instance;
    }

    private void setMapZoomLevel(int zoomLevel) {
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(zoomLevel);
        mBaiduMap.setMapStatus(msu);
    }

    /**
     * Ignores a null track and any track ID already stored. The blue overlay it adds is not kept,
     * so stop leaves the full route drawn.
     */
    public void addTrack(RMTrack trackEntity,  String trackName, List<GpsInfo> gpsList) {
        if (trackEntity == null)
            return;
        if (rmTrackMap.containsKey(trackEntity.getTrackID()))
            return;
        // Set before the null and size checks, so the marker name changes even when the track is
        // then rejected.
        mRmTrackName = trackEntity.getTrackName();
        ArrayList<OverlayOptions> overlayOptions = new ArrayList<OverlayOptions>();

        // Assigned before the null check, so a null list also replaces the points of the earlier
        // track.
        mGpsInfos = gpsList;
        if (gpsList == null) {
            return;
        }
        List<LatLng> trackPointList = new ArrayList<LatLng>();
        final int size = gpsList.size();
        for (int i = 0; i < size; i++) {
            trackPointList.add(calibrationLatlng(gpsList.get(i)));
        }
        // With fewer than two points the track is not registered, and prepare will later skip it
        // and place no marker.
        if (trackPointList.size() < 2) {
            return;
        }
        PolylineOptions trackOptions = new PolylineOptions()
                .width(5)
                .color(0xFF0000FF)
                .points(trackPointList).zIndex(8);

        mBaiduMap.addOverlay(trackOptions);
        rmTrackMap.put(trackEntity.getTrackID(), trackEntity);
        trackOverlayOptionMap.put(trackEntity.getTrackID(), overlayOptions);
        showTrack(trackEntity.getTrackID());
    }

    /**
     * Does nothing for an unregistered or already shown track. mGpsInfos holds at least two points
     * here because addTrack checks that before it calls this method.
     */
    private void showTrack(int trackID) {
        if (!trackOverlayOptionMap.containsKey(trackID)) {
            return;
        }
        if (trackIsShowMap.containsKey(trackID)
                && trackIsShowMap.get(trackID))
            return;
        // Animates the map toward the track's first point at the current zoom.
        LatLng start = calibrationLatlng(mGpsInfos.get(0));
        setMapCenter(start.latitude, start.longitude);
        trackIsShowMap.put(trackID, true);
    }

    /**
     * Scales the raw millionths to degrees before conversion; for example a getGpsLat of 39915000
     * becomes 39.915.
     */
    private LatLng calibrationLatlng(GpsInfo gpsInfo) {
        RMGPSPoint rmGpsPoint = new MapDealUtils().transBdGpsSub(
                true, gpsInfo.getGpsLat() * 1f / UNIT,
                gpsInfo.getGpsLong() * 1f / UNIT);
        return new LatLng(rmGpsPoint.getLatitude(), rmGpsPoint.getLongitude());
    }

    /**
     * Expects the track ID in objects[0] and a true/false string in objects[1]. Both are read
     * through toString, so a missing argument throws. Nothing is drawn unless addTrack registered
     * that ID.
     */
    public void prepare(Object... objects) {
        mTrackID = Integer.parseInt(objects[0].toString());
        isOnlyGps = Boolean.parseBoolean(objects[1].toString());
        if (rmTrackMap.containsKey(mTrackID)) {
            if (mGpsInfos != null) {
                MarkerOptions overlay = null;
                // A redraw prepares again, so the points are refilled, not added twice.
                mLatLngList.clear();
                for (GpsInfo gpsInfo : mGpsInfos) {
                    this.mLatLngList.add(calibrationLatlng(gpsInfo));
                }
                // createIcon stores its result in the icon field, which the marker options read
                // two lines below.
                createIcon(mGpsInfos.get(0).getAngle(), 1);
                LatLng latLng = new LatLng(
                        mLatLngList.get(0).latitude,
                        mLatLngList.get(0).longitude);
                overlay = new MarkerOptions().position(latLng).icon(icon).anchor(0.5f, 0.75f);
                // Replaces any earlier marker so a repeated prepare leaves only one marker.
                if (marker != null) marker.remove();
                marker = (Marker) mBaiduMap.addOverlay(overlay);
            }
        }
    }

    /**
     * In GPS-only mode the first tick waits one full period (speed ms, 1000 by default). Otherwise
     * one seek draws the progress up to seconds and at most one more step.
     */
    public void play(int seconds) {
        TRACK_STATE = TRACK_STATE_PLAY;
        if (isOnlyGps) {
            resetTimer();
            mTimer.schedule(mTimerTask, speed, speed);
        } else {
            seekTrack(seconds, false);
        }
    }

    /**
     * Clears the old red overlays and picks the point nearest seconds. It draws the red line from
     * the first point up to that point, then lets nativePlay(int, boolean) add one step unless
     * isPause is set.
     */
    public void seekTrack(int seconds, boolean isPause) {
        if (!callbackOverlays.isEmpty())
            for (int i = 0; i < callbackOverlays.size(); i++)
                callbackOverlays.get(i).remove();
        callbackOverlays.clear();
        // This local shadows the field; the field is only updated at the check further down.
        int index = minGpsIndex(seconds);
        // 最后一个坐标点
        if (index + 1 >= mLatLngList.size()) {
            if (onUpdateTrackTimeListener != null) {
                onUpdateTrackTimeListener.onSeekFinish();
            }
            return;
        }
        pause(isPause);
        List<LatLng> trackPointList = new ArrayList<LatLng>();
        for (int i = 0; i <= index; i++) {
            trackPointList.add(mLatLngList.get(i));
        }
        if (trackPointList.size() >= 2) {
            PolylineOptions trackOptions = new PolylineOptions().width(5)
                    .color(0xaaff0000).points(trackPointList).zIndex(8);
            // Kept with the step segments, so the next seek or stop removes it.
            callbackOverlays.add(mBaiduMap.addOverlay(trackOptions));

        }
        // When the position moves, seconds becomes that point's raw getGpsTime, which is the value
        // nativePlay(int, boolean) compares against.
        if (this.index != index) {
            this.index = index;
            seconds = mGpsInfos.get(index).getGpsTime();
        }
        // Mileage is counted up to the new position, so it lags by the one step that nativePlay
        // may draw next.
        mCurrentMiles = MangroveUtils.getInstance().getTodaysMiles(mGpsInfos, this.index);
        nativePlay(seconds, isPause);
        // 回调
        if (onUpdateTrackTimeListener != null) {
            onUpdateTrackTimeListener.onSeekFinish();
        }
    }

    public double getCurrentMiles() {
        return mCurrentMiles;
    }

    /*获得最小的gps下标*/
    private int minGpsIndex(int seconds) {
        int index = 0;
        RMTrack trackEntity = rmTrackMap.get(mTrackID);
        if (trackEntity == null || mGpsInfos == null || mGpsInfos.size() == 0) {
            return index;
        }

        for (; index < mGpsInfos.size(); index++) {
            int gpsSeconds = getGpsSeconds(mGpsInfos.get(index).getGpsTime());
            if (gpsSeconds > seconds) {
                break;
            } else if (gpsSeconds == seconds) {
                return index;
            }
        }
        // 所有点都早于指定时间，取最后一个点
        if (index == mGpsInfos.size()) {
            return mGpsInfos.size() - 1;
        }
        if (index == 0) {
            return 0;
        }

        return seconds - getGpsSeconds(mGpsInfos.get(index - 1).getGpsTime()) < getGpsSeconds(mGpsInfos.get(index).getGpsTime())
                - seconds ? index - 1 : index;
    }

    /**
     * Formats the timestamp as a date string and parses it back. If parsing fails it logs and
     * falls back to the current time from new Date(), so the result is then unrelated to the
     * point.
     */
    private int getGpsSeconds(int gpsTime) {
        String time = DateUtils.timestamp2Date(gpsTime, 0L);
        Date date = new Date();
        try {
            date = mDateTimestampFormat.parse(time);
        } catch (ParseException e) {
            LogManager.d(TAG, e.getMessage());
        }
        return DateUtils.date2Seconds(date);
    }

    /**
     * Timer tick: draws one step on the UI thread, reports the current and previous point, then
     * advances index; the step drawn is the one at this tick's index, not at the advanced one.
     */
    private void nativePlay() {
        // 如果是播放的状态进行加入到轨迹
        if (TRACK_STATE == TRACK_STATE_PLAY) {
            // Reaching the last point only switches to paused; the timer keeps firing, and each
            // tick then does nothing.
            int size = mLatLngList.size();
            if (index + 1 >= size) {
                pause(true);
                return;
            }
            // The tick's index is copied because index is incremented below before the UI thread
            // runs the drawing.
            final int current = index;
            ((Activity) mContext).runOnUiThread(() -> {
                addOverlayOptions(current);
            });

            // 更新轨迹时间回调
            if (onUpdateTrackTimeListener != null && mGpsInfos.size() > 0) {
                GpsInfo gpsInfo = mGpsInfos.get(index);
                GpsInfo previousGpsInfo = null;
                // The first point has no predecessor, so the listener gets null as the previous
                // fix.
                if (index > 0) {
                    previousGpsInfo = mGpsInfos.get(index - 1);
                }
                onUpdateTrackTimeListener.onUpdateTime(previousGpsInfo, gpsInfo);
            }
            index++;
        }
    }

    /**
     * May stay null; every call site checks it first.
     */
    private OnUpdateTrackTimeListener onUpdateTrackTimeListener;

    public void setOnUpdateTrackTimeListener(OnUpdateTrackTimeListener onUpdateTrackTimeListener) {
        this.onUpdateTrackTimeListener = onUpdateTrackTimeListener;
    }

    /**
     * Draws the segment from the given index to the next, moves the marker to its end, and follows
     * it when isCenter is set.
     */
    private void addOverlayOptions(int index) {
        if (TRACK_STATE != TRACK_STATE_PLAY || mGpsInfos.size() == 0) {
            return;
        }
        if (index == mGpsInfos.size() - 1) {
            return;
        }
        List<LatLng> trackPointList = new ArrayList<LatLng>();
        // 标记下一个节点
        trackPointList.add(mLatLngList.get(index));
        if (index == mGpsInfos.size() - 1) {
            trackPointList.add(mLatLngList.get(index));
        } else {
            trackPointList.add(mLatLngList.get(index + 1));
        }
        PolylineOptions trackOptions = new PolylineOptions().width(rmTrackMap.get(mTrackID)
                .getCallbackLineWidth()).color(0xaaff0000).points(trackPointList);
        Overlay overlay = mBaiduMap.addOverlay(trackOptions);
        callbackOverlays.add(overlay);
        GpsInfo gpsInfo = mGpsInfos.get(index);
        // By this point the segment has already been added, so a null entry still leaves a drawn
        // segment but no marker move.
        if (gpsInfo == null) {
            return;
        }
        createIcon(gpsInfo.getAngle(), 1);
        // The map follows the end of the new segment; stop turns this off and nothing shown sets
        // it back to true.
        if (isCenter) {
            setMapCenter(trackPointList.get(1).latitude, trackPointList.get(1).longitude);
        }

        if (icon != null && marker != null) {
            marker.setIcon(icon);
            marker.setPosition(trackPointList.get(1));
        }
    }

    /**
     * Animates the pan and keeps the current zoom level.
     */
    private void setMapCenter(double latitude, double longitude) {
        LatLng latLng = new LatLng(latitude, longitude);
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(latLng).zoom(mBaiduMap.getMapStatus().zoom);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    /**
     * Pauses at the end, on empty data or when asked. Otherwise it draws one step if seconds
     * equals the current point's raw time or lies before the last point's raw time.
     */
    private void nativePlay(int seconds, boolean isPause) {
        int size = mLatLngList.size();
        if (index + 1 >= size || size == 0 || isPause || mGpsInfos == null || mGpsInfos.size() == 0) {
            pause(true);
            return;
        }
        int currentSeconds = mGpsInfos.get(index).getGpsTime();
        int gpsLastSeconds = mGpsInfos.get(mGpsInfos.size() - 1).getGpsTime();

        if (currentSeconds == seconds || seconds < gpsLastSeconds) {
            LogManager.d(TAG, "currentSeconds == seconds || seconds < gpsLastSeconds is " + isPause);
            addOverlayOptions(index);
            index++;
        }
    }

    /**
     * Cancels any running timer first, so at most one task steps the track at a time.
     */
    private void resetTimer() {
        freeTimer();
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (mLatLngList == null || mLatLngList.size() <= 0)
                    return;
                nativePlay();
            }
        };
    }

    /**
     * Checks only mTimer, relying on resetTimer always setting both fields together.
     */
    private void freeTimer() {
        if (mTimer != null) {
            mTimerTask.cancel();
            mTimer.cancel();
            mTimerTask = null;
            mTimer = null;
        }
    }

    /**
     * Only toggles between paused and playing; the timer is left running, so pause(false) resumes
     * stepping on the next tick.
     */
    public void pause(boolean isPause) {
        LogManager.d(TAG, "bPause TRACK_STATE is " + TRACK_STATE);
        if (isPause) {
            TRACK_STATE = TRACK_STATE_PAUSE;
        } else {
            TRACK_STATE = TRACK_STATE_PLAY;
        }
    }

    /**
     * At the last point it only pauses. Otherwise it stores the interval and restarts the timer
     * with no initial delay, unlike play; for example speed 500 steps twice a second.
     */
    public void setSpeed(int trackId, int speed, boolean isPause) {
        LogManager.e(TAG, "nativePlay(seconds, isPause) setSpeed" + System.currentTimeMillis());
        int size = mLatLngList.size();
        if (index + 1 >= size) {
            pause(true);
            return;
        }
        this.speed = speed;
        pause(isPause);
        if (TRACK_STATE == TRACK_STATE_PLAY) {
            this.resetTimer();
            this.speed = speed;
            mTimer.schedule(mTimerTask, 0, speed);
        }
    }


    /**
     * Resets the position and speed, removes the marker and red segments, and frees the timer. The
     * track stays in rmTrackMap, so calling addTrack again with the same ID is ignored.
     */
    public void stop(int trackId) {
        TRACK_STATE = TRACK_STATE_STOP;
        freeTimer();
        index = 0;
        speed = 1000;
        isCenter = false;
        if (marker != null)
            marker.remove();
        if (!callbackOverlays.isEmpty())
            for (int i = 0; i < callbackOverlays.size(); i++) {
                callbackOverlays.get(i).remove();
            }
        callbackOverlays.clear();
        icon = null;
        marker = null;
    }

    /**
     * state is passed through to MapBaseUtils unchanged, and the bitmap is recycled once the
     * descriptor has been built from it.
     */
    private void createIcon(int angle, int state) {
        Bitmap bitmap = mMapBaseUtils.getMarkerBitmap(mContext, mRmTrackName, angle, state);
        icon = BitmapDescriptorFactory.fromBitmap(bitmap);
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * Reads an array of objects with four integer keys. A bad array or a missing key raises
     * JSONException, which is logged, and the segments parsed before it are returned; a failure at
     * the start returns an empty list.
     */
    public List<MVSPTimeSeg> array2EntityList(String mvspTimeSegJsonArr) {
        List<MVSPTimeSeg> aliveTimes = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(mvspTimeSegJsonArr);
            MVSPTimeSeg curSeg = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                curSeg = new MVSPTimeSeg();
                JSONObject obj = jsonArray.getJSONObject(i);
                curSeg.STARTTIME = obj.getInt("STARTTIME");
                curSeg.ENDTIME = obj.getInt("ENDTIME");
                curSeg.CHANNEL = obj.getInt("CHANNEL");
                curSeg.LOCATION = obj.getInt("LOCATION");
                aliveTimes.add(curSeg);
            }
        } catch (JSONException e) {
            LogManager.e("array2EntityList", e.getMessage());
        }
        return aliveTimes;
    }


}
