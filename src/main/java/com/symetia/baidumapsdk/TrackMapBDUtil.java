/*
 * Draws recorded vehicle tracks on a Baidu map, replays them segment by segment, and draws live
 * tracks one fix at a time. addTrack turns a track's points into a polyline with start and end
 * markers and keeps the overlays per track id in concurrent maps, which removeTrack,
 * showOrHidenTrack and zoomToSpan then act on. Replay needs prepare first, which builds
 * mLatLngList and the vehicle marker. play then either ticks a Timer that calls nativePlay() every
 * speed ms, or seeks by GPS time. pause, setSpeed, setpTrackProcess and stop all change shared
 * replay state: index, the static sTrackState and callbackOverlayList. Real-time tracks go through
 * addRealTimeTrack, then addRealTimeRMGPSData for each fix, then removeRealTimeTrack.
 */
package com.symetia.baidumapsdk;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.symetia.rmmapdemo.R;
import com.symetia.rmmapdemo.api.RmMapView;
import com.symetia.rmmapdemo.api.TrackInfoMap;
import com.symetia.rmmapdemo.entity.LineState;
import com.symetia.rmmapdemo.entity.RMGPSData;
import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmmapdemo.entity.RMTrack;
import com.symetia.rmmapdemo.utils.LogManager;
import com.symetia.rmmapdemo.utils.MapUtils;
import com.symetia.rmmapdemo.view.ViewUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * onMarkerClickListener, onUpdateTrackTimeListener and callback are used below but are not
 * declared in this class.
 */
public class TrackMapBDUtil extends TrackInfoMap {
    private static final String TAG = TrackMapBDUtil.class.getSimpleName();
    /**
     * Keyed by track id and shared by recorded tracks (addTrack) and real-time tracks
     * (addRealTimeTrack), so one id can be registered only once across both; a repeated id is
     * ignored.
     */
    private Map<Integer, RMTrack> rmTrackMap = new ConcurrentHashMap<>();
    /**
     * For each id the list holds, in this order, the polyline, the start marker and the end
     * marker.
     */
    private Map<Integer, ArrayList<Overlay>> trackOverlayMap = new ConcurrentHashMap<>();
    /**
     * addTrack stores a fresh list here with no entries; showTrack uses only the key's presence.
     */
    private Map<Integer, ArrayList<OverlayOptions>> trackOverlayOptionMap = new ConcurrentHashMap<>();
    /**
     * Read by showTrack to skip re-centering a track that is already shown; written by showTrack
     * and showOrHidenTrack.
     */
    private Map<Integer, Boolean> trackIsShowMap = new ConcurrentHashMap<>();

    private BaiduMap mBaiduMap;
    private BaseMapBDUtil mBaseInfoMap;
    private Context mContext;
    private RmMapView mBdMapView;
    //断开的索引
    private int breakOffIndex = -1;
    //轨迹播放位置的索引
    private int index = 0;
    //轨迹播放速度
    private int speed = 1000;

    //播放时小车的覆盖物选项
    private OverlayOptions mOverlayOptions;
    //小车图标
    private BitmapDescriptor mIconDescriptor = null;
    /**
     * Replay marker, created in prepare or playTrack, moved by addOverlayOptions, and removed and
     * set to null by stop.
     */
    private Marker mVehicleMarker = null;
    /**
     * Minimum gap in ms between onUpdateTrackTime callbacks. At a speed of 100 ms per tick, the
     * elapsed time reaches 200 only on every second tick, so about every other point is reported.
     */
    private static final long DELAY_TIME = 200;
    /**
     * When false, setMapCenter does nothing. stop sets it to false and no code in this class sets
     * it back to true.
     */
    private boolean isCenter = true;

    //轨迹坐标集合
    private List<LatLng> mLatLngList = new ArrayList<>();
    //停止播放时清除存储的覆盖物
    private ArrayList<Overlay> callbackOverlayList = new ArrayList<>();
    private String mRmTrackName;
    private String mVehicleId;
    /**
     * Set by prepare; picks the track in rmTrackMap that minGpsIndex and the segment drawing read.
     */
    private int mTrackID = -1;

    private static final int TRACK_STATE_PLAY = 1;
    private static final int TRACK_STATE_PAUSE = 2;
    private static final int TRACK_STATE_STOP = 3;
    /**
     * Static and volatile, so every instance shares it, and the Timer thread and UI thread both
     * see writes. It is 0 until play, pause, stop or setpTrackProcess sets it.
     */
    private static volatile int sTrackState = 0;

    //只有GPS时的轨迹播放
    private Timer mTimer;
    /**
     * A cancelled Timer or TimerTask can't be scheduled again, so resetTimer builds new ones each
     * time.
     */
    private TimerTask mTimerTask;

    //实时轨迹
    //小车View
    private View vehicleView;
    //实时小车图标
    private BitmapDescriptor realtimeIcon;
    private Marker realTimeMarker;
    /**
     * Segment overlays drawn for each real-time track id, removed by removeRealTimeTrack.
     */
    private SparseArray<ArrayList<Overlay>> realTimeOverlayListMap = new SparseArray<>();

    /**
     * Set from prepare's second argument. In play, true means Timer ticks and false means a seek
     * by GPS time.
     */
    private boolean isOnlyGps;
    /**
     * Last pause flag seen by seekTrack or nativePlay(int, boolean), so pause() runs only when the
     * flag changes.
     */
    private boolean isUpPause = false;
    /**
     * Time of the last onUpdateTrackTime callback, used for the DELAY_TIME throttle.
     */
    private long mStartTime = System.currentTimeMillis();

    /**
     * Point list of the last added track; minGpsIndex reloads it from the prepared track.
     */
    private List<RMGPSPoint> mRmgpsPoints;
    /**
     * One entry per point, including (0, 0) points, so its indices match mRmgpsPoints and
     * mLatLngList.
     */
    private List<RMGPSData> mRmgpsDataList;

    /**
     * The map view's base info util is cast to BaseMapBDUtil. Any other type fails here with
     * ClassCastException.
     */
    public TrackMapBDUtil(Context mContext,
                          BDMapView mBdMapView) {
        this.mContext = mContext;
        this.mBdMapView = mBdMapView;
        this.mBaiduMap = mBdMapView.getBaiduMap();
        mBaseInfoMap = (BaseMapBDUtil) mBdMapView.getBaseInfoMapUtil();
        mRmgpsDataList = new ArrayList<>();
        System.gc();
    }

    /**
     * Null tracks and known ids are ignored. Points at (0.0, 0.0) are left out of the drawn line
     * but still get an RMGPSData entry. For points A, (0,0), B, the line is A→B, the start is A,
     * the end is B, and mRmgpsDataList has 3 entries.
     */
    @Override
    public void addTrack(RMTrack track) {
        if (track == null) {
            return;
        }
        if (rmTrackMap.containsKey(track.getTrackID())) {
            return;
        }
        mRmTrackName = track.getTrackName();
        mVehicleId = track.getVehicleId();
        // Only the last added track's name, vehicle id, points and their data are kept in these
        // fields, and playback uses them.
        mRmgpsPoints = track.getPointList();
        // The data list is cleared before the null check below, so a track with no point list
        // leaves it empty.
        mRmgpsDataList.clear();

        List<LatLng> latLngList = new ArrayList<>();
        ArrayList<OverlayOptions> overlayOptions = new ArrayList<>();
        if (track.getPointList() == null) {
            return;
        }

        for (int i = 0; i < mRmgpsPoints.size(); i++) {
            RMGPSPoint point = mRmgpsPoints.get(i);
            LatLng latLng = new LatLng(point.latitude, point.longitude);
            RMGPSData gpsData = new RMGPSData.RMGPSDataBuild()
                    .setVehicleName(mRmTrackName)
                    .setDeviceId(mVehicleId)
                    .setRMGPSPoint(point)
                    .setAngle(point.angle)
                    .setSpeed(point.speed)
                    .build();
            mRmgpsDataList.add(gpsData);
            if (0.0 == point.getLatitude() && 0.0 == point.getLongitude()) {
                continue;
            }
            latLngList.add(latLng);
        }

        // A polyline needs two points. Returning here leaves the id unregistered, so later calls
        // for it are ignored, but the name, vehicle and point fields already refer to this track.
        if (latLngList.size() < 2) {
            return;
        }
        OverlayOptions lineOptions = new PolylineOptions()
                .width(5)
                .color(track.getTrackColor())
                .points(latLngList)
                .zIndex(8);

        // Start and end markers sit on the first and last usable points, not on skipped (0, 0)
        // points.
        OverlayOptions startOptions = new MarkerOptions()
                .position(latLngList.get(0))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_loc))
                .zIndex(8)
                .draggable(true);
        OverlayOptions endOptions = new MarkerOptions()
                .position(latLngList.get(latLngList.size() - 1))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_loc))
                .zIndex(8)
                .draggable(true);

        ArrayList<Overlay> overlays = new ArrayList<>();
        overlays.add(mBaiduMap.addOverlay(lineOptions));
        overlays.add(mBaiduMap.addOverlay(startOptions));
        overlays.add(mBaiduMap.addOverlay(endOptions));
        trackOverlayMap.put(track.getTrackID(), overlays);
        rmTrackMap.put(track.getTrackID(), track);
        trackOverlayOptionMap.put(track.getTrackID(), overlayOptions);
        // showTrack centers on the first raw point in mRmgpsPoints, which may be a (0, 0) point
        // left out of the line.
        showTrack(track.getTrackID());
    }

    /**
     * Each call adds a marker and replaces the map-wide click listener. The listener handles any
     * marker on the map, reports only its position in a new RMGPSData, and returns false when no
     * listener is set, so the map's default handling runs.
     */
    @Override
    public void setMarker(RMGPSPoint point, int resId) {
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(resId);
        LatLng bdLatLng = new LatLng(point.latitude, point.longitude);
        // 构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions()
                .position(bdLatLng)
                .icon(bitmap);
        // 在地图上添加Marker，并显示
        mBaiduMap.addOverlay(option);
        mBaiduMap.setOnMarkerClickListener(marker -> {
            if (onMarkerClickListener == null) {
                return false;
            }

            RMGPSData clickedData = new RMGPSData();
            LatLng item = marker.getPosition();
            clickedData.mRMGPSPoint = new RMGPSPoint(item.latitude, item.longitude);
            onMarkerClickListener.onMyMarkerClick(clickedData);
            return true;
        });
    }

    /**
     * 是否断开
     *
     * @return true 断开 false 不断开
     */
    private boolean calcIsBreakOff(ArrayList<LatLng> list) {
        return breakOffIndex == 5 || breakOffIndex == 9;
    }

    /**
     * Returns for unknown or already shown ids. Otherwise it centers on the first point of
     * mRmgpsPoints, which holds the list of the track last added or prepared, and marks the id as
     * shown. It doesn't change overlay visibility.
     */
    public void showTrack(int trackID) {
        if (!trackOverlayOptionMap.containsKey(trackID)) {
            return;
        }

        if (trackIsShowMap.containsKey(trackID) && trackIsShowMap.get(trackID)) {
            return;
        }

        ArrayList<OverlayOptions> overlayOptions = trackOverlayOptionMap.get(trackID);
        //默认是地图的中心点位第一个 点的位置
        setMapCenter(mRmgpsPoints.get(0).latitude, mRmgpsPoints.get(0).longitude);
        trackIsShowMap.put(trackID, true);
    }

    /**
     * Bounds are built only from the Marker overlays, the start and end points. The polyline's
     * inner points are not included.
     */
    public void zoomToSpan(int trackID) {
        if (!trackOverlayMap.containsKey(trackID)) {
            return;
        }
        ArrayList<Overlay> overlays = trackOverlayMap.get(trackID);
        if (overlays.size() > 0) {

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Overlay overlay : overlays) {
                if (overlay instanceof Marker) {
                    Marker marker = (Marker) overlay;
                    builder.include(marker.getPosition());
                }
            }
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
        }
    }

    /**
     * Removes the track's overlays from the map and drops the id from all four maps. Replay fields
     * such as index and mLatLngList are left as they are.
     */
    @Override
    public void removeTrack(int trackID) {
        if (!trackOverlayMap.containsKey(trackID)) {
            return;
        }
        ArrayList<Overlay> mylist = trackOverlayMap.get(trackID);
        if (mylist != null && !mylist.isEmpty()) {
            for (Overlay overlay : mylist) {
                overlay.remove();
            }
        }
        trackIsShowMap.remove(trackID);
        trackOverlayOptionMap.remove(trackID);

        ArrayList<Overlay> overlays = trackOverlayMap.get(trackID);
        for (Overlay overlay : overlays) {
            overlay.remove();
        }
        trackOverlayMap.remove(trackID);
        trackOverlayOptionMap.remove(trackID);
        rmTrackMap.remove(trackID);
        trackIsShowMap.remove(trackID);
    }

    /**
     * Toggles all three stored overlays and records the state that showTrack checks.
     */
    @Override
    public void showOrHidenTrack(int trackID, boolean isShow) {
        if (!trackOverlayMap.containsKey(trackID)) {
            return;
        }
        ArrayList<Overlay> mylist = trackOverlayMap.get(trackID);
        if (mylist != null && !mylist.isEmpty()) {
            for (Overlay overlay : mylist) {
                overlay.setVisible(isShow);
            }
        }
        trackIsShowMap.put(trackID, isShow);
    }

    /**
     * args[0] is parsed as the track id and throws NumberFormatException if it is not an integer.
     * args[1] becomes true only for the text "true", ignoring case. mLatLngList is built from
     * every point, (0, 0) included, so replay indices match mRmgpsPoints and mRmgpsDataList.
     */
    @Override
    public void prepare(Object... args) {

        this.mTrackID = Integer.valueOf(args[0].toString());
        this.isOnlyGps = Boolean.valueOf(args[1].toString());
        if (!rmTrackMap.containsKey(mTrackID) || mRmgpsPoints == null) {
            return;
        }

        mLatLngList.clear();
        for (RMGPSPoint point : mRmgpsPoints) {
            mLatLngList.add(new LatLng(point.latitude, point.longitude));
        }

        RMGPSPoint first = mRmgpsPoints.get(0);
        mIconDescriptor = BitmapDescriptorFactory.fromView(
                MapUtils.getMarkerView((Activity) mContext,
                        mRmTrackName,
                        first.direction * 100,
                        false,
                        mRmTrackName,
                        false,
                        LineState.ONLINE));

        LatLng bdLatLng = new LatLng(mLatLngList.get(0).latitude, mLatLngList.get(0).longitude);
        // The anchor puts the point at the horizontal center and three quarters of the way down
        // the icon.
        mOverlayOptions = new MarkerOptions()
                .position(bdLatLng)
                .icon(mIconDescriptor)
                .anchor(0.5f, 0.75f);

        // Removing the old marker keeps a repeated prepare from leaving extra vehicle markers on
        // the map.
        if (mVehicleMarker != null) {
            mVehicleMarker.remove();
        }
        mVehicleMarker = (Marker) mBaiduMap.addOverlay(mOverlayOptions);

        // Publishes the first point's data and the marker under the vehicle id in the base util's
        // shared maps; stop clears both maps.
        mBaseInfoMap.allSourceDataHashMap.put(mVehicleId, mRmgpsDataList.get(0));
        mBaseInfoMap.allVehicleNameMarker.put(mVehicleId, mVehicleMarker);
    }

    /**
     * The state is set to PLAY first because nativePlay() and addOverlayOptions return early
     * otherwise. The first timer tick comes after speed ms.
     */
    @Override
    public void play(int gpsTime) {
        sTrackState = TRACK_STATE_PLAY;
        if (isOnlyGps) {
            //逐点绘制
            resetTimer();
            mTimer.schedule(mTimerTask, speed, speed);
        } else {
            seekTrack(gpsTime, false);
        }
    }

    /**
     * Removes earlier replay segments, then finds the point nearest gpsTime. It draws one polyline
     * from the start up to that point, then calls nativePlay(int, boolean) to draw the next
     * segment. When isPause is false and the flag changed, pause() starts Timer ticks, so replay
     * continues from the new index.
     */
    @Override
    public void seekTrack(int gpsTime, boolean isPause) {

        //先删除已回放的线段
        if (!callbackOverlayList.isEmpty() && callbackOverlayList.size() > 0) {
            for (int i = 0; i < callbackOverlayList.size(); i++) {
                callbackOverlayList.get(i).remove();
            }
        }
        //将所有覆盖物清空
        callbackOverlayList.clear();

        int minGpsIndex = minGpsIndex(gpsTime);

        // If the nearest point is the last one, there is no segment ahead, so replay pauses.
        if (minGpsIndex + 1 >= mLatLngList.size()) {
            pause(mTrackID, true);
            return;
        }
        //暂停状态变化时更新定时器
        if (this.isUpPause != isPause) {
            pause(mTrackID, isPause);
            this.isUpPause = isPause;
        }

        List<LatLng> latLongList = new ArrayList<>();

        for (int i = 0; i <= minGpsIndex; i++) {
            latLongList.add(mLatLngList.get(i));
        }

        // A polyline needs at least two points, so a seek to index 0 draws nothing here.
        if (latLongList.size() >= 2) {
            // The options are built on an io thread, and the overlay is added to the map and
            // recorded on the main thread.
            Observable.fromCallable(() -> new PolylineOptions()
                            .width(5)
                            .color(0xAAFF0000)
                            .points(latLongList)
                            .zIndex(8))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            overlayOptions -> {
                                Overlay overlay = mBaiduMap.addOverlay(overlayOptions);
                                callbackOverlayList.add(overlay);
                            }
                    );
        }
        // When the index moves, gpsTime becomes that point's own time, so the startGpsTime ==
        // gpsTime test in nativePlay(int, boolean) matches.
        if (index != minGpsIndex) {
            index = minGpsIndex;
            gpsTime = mRmgpsPoints.get(minGpsIndex).getGpsTime();
        }
        nativePlay(gpsTime, isPause);
    }


    /**
     * 找到 差值最小的 点
     *
     * @param gpsTime 时间戳
     */
    private int minGpsIndex(int gpsTime) {

        // Returns 0 when the prepared track is unknown or has no points. The scan moves forward
        // while the next point is at least as close, and stops at the first point that is farther
        // away, so it expects times in rising order. With times 10, 20, 30, 40: a gpsTime of 24
        // gives index 1 (14 > 4, then 4 < 6). A gpsTime of 25 gives index 2, because the tie 5 ≥ 5
        // moves forward.
        if (rmTrackMap.get(mTrackID) == null) {
            return 0;
        }
        mRmgpsPoints = rmTrackMap.get(mTrackID).getPointList();
        int minIndex = 0;

        if (mRmgpsPoints == null || mRmgpsPoints.size() == 0) {
            return minIndex;
        }

        int nearestGpsTime = mRmgpsPoints.get(minIndex).getGpsTime();
        int secondIndex = 1;
        int nearestIndex = 0;

        while (secondIndex < mRmgpsPoints.size()) {
            //拖动的时间距离当前时间相差的秒数
            int secondGpsTime = mRmgpsPoints.get(secondIndex).getGpsTime();
            int nearestAbs = Math.abs((nearestGpsTime) - gpsTime);
            int secondAbs = Math.abs((secondGpsTime) - gpsTime);

            if (nearestAbs >= secondAbs) {
                nearestGpsTime = secondGpsTime;
                nearestIndex = secondIndex;
            } else {
                break;
            }
            secondIndex++;
        }
        return nearestIndex;
    }

    /**
     * 直接播放操作，
     */
    private void nativePlay() {
        // Runs on the Timer thread once per tick. It posts the drawing of segment index→index+1,
        // reports point index+1 to the update listener under the DELAY_TIME throttle, reports
        // index to callback, and then advances index.
        if (sTrackState != TRACK_STATE_PLAY) {
            return;
        }
        // At the last point there is no next segment, so the timer is cancelled through pause.
        if (index + 1 >= mLatLngList.size()) {
            pause(mTrackID, true);
            return;
        }

        // The index is copied because index++ below runs before the posted task does.
        int current = index;
        ((Activity) mContext).runOnUiThread(()-> this.addOverlayOptions(current));

        if (null != onUpdateTrackTimeListener && mRmgpsDataList.size() > 0) {
            // index + 1 is valid because mRmgpsDataList has one entry per point, the same count as
            // mLatLngList when both come from the same track.
            RMGPSData currentData = mRmgpsDataList.get(index + 1);
            long mCurrentTimeMillis = System.currentTimeMillis();
            if (mCurrentTimeMillis - mStartTime >= DELAY_TIME) {
                //限制回调时间的频率
                onUpdateTrackTimeListener.onUpdateTrackTime(currentData);
                mStartTime = mCurrentTimeMillis;
            }
        }

        if (null != callback) {
            //回调当前播放的索引
            callback.callback(index);
        }
        index++;
    }

    /**
     * Runs on the UI thread. It draws one segment from index to index + 1 and moves the marker to
     * its end point. The index is the one the caller had when it posted this task, as the timer
     * moves the field on before the task runs.
     */
    private void addOverlayOptions(int index) {

        if (sTrackState != TRACK_STATE_PLAY) {
            return;
        }
        // Both lists are checked because mLatLngList and mRmgpsPoints are filled separately. With
        // 10 points, drawing happens only while index is 8 or lower.
        if (index < mLatLngList.size() - 1 && index < mRmgpsPoints.size() - 1) {
            //当前段的两个点

            ArrayList<LatLng> latLongList = new ArrayList<>();
            latLongList.add(mLatLngList.get(index));
            latLongList.add(mLatLngList.get(index + 1));
            // Width and color come from the prepared track's replay line settings, not from the
            // track line drawn by addTrack.
            OverlayOptions overlayOptions = new PolylineOptions()
                    .width(rmTrackMap.get(mTrackID).getCallbackLineWidth())
                    .color(rmTrackMap.get(mTrackID).getCallbackLineColor())
                    .points(latLongList);

            Overlay overlay = mBaiduMap.addOverlay(overlayOptions);

            callbackOverlayList.add(overlay);

            if (mRmgpsPoints.size() == 0) {
                return;
            }
            // The icon uses the direction of the segment's start point, while the marker moves to
            // its end point.
            RMGPSPoint item = mRmgpsPoints.get(index);

            mIconDescriptor = BitmapDescriptorFactory.fromView(MapUtils.getMarkerView((Activity) mContext,
                    mRmTrackName,
                    item.direction * 100,
                    false,
                    mRmTrackName,
                    false,
                    LineState.ONLINE));

            setMapCenter(latLongList.get(1).latitude, latLongList.get(1).longitude);

            if (mIconDescriptor != null && mVehicleMarker != null) {
                mVehicleMarker.setIcon(mIconDescriptor);
                mVehicleMarker.setPosition(latLongList.get(1));
            }

            // Publishes the start point's data (index), not the end point's, to the base util's
            // map.
            if (mRmgpsDataList.size() > 0) {
                mBaseInfoMap.allSourceDataHashMap.put(mVehicleId, mRmgpsDataList.get(index));
            }
            mBaseInfoMap.allVehicleNameMarker.put(mVehicleId, mVehicleMarker);
        }
    }


    /**
     * 轨迹拖动
     *
     * @param gpsTime 时间戳
     * @param isPause 是否暂停
     */
    private void nativePlay(int gpsTime, boolean isPause) {
        // Stops at the last point, on an empty list, or whenever isPause is true. In those cases
        // it pauses and returns before the change check below.
        if (index + 1 >= mLatLngList.size() || mLatLngList.size() == 0 || isPause) {
            //搜索到 最后一点 暂停播放
            pause(mTrackID, true);
            return;
        }

        if (mRmgpsPoints == null || mRmgpsPoints.size() == 0) {
            //将一些资源释放
            pause(mTrackID, true);
            return;
        }

        if (this.isUpPause != isPause) {
            //只有状态改变时才执行 ，否则将过分频繁调用。
            pause(mTrackID, isPause);
            this.isUpPause = isPause;
        }

        int startGpsTime = mRmgpsPoints.get(index).getGpsTime();
        int endGpsTime = mRmgpsPoints.get(mRmgpsPoints.size() - 1).getGpsTime();

        // Draws one segment when gpsTime equals the current point's time or lies before the last
        // point's time. With times 10 to 40 after a seek to 24, index is 1 and gpsTime is 20. The
        // times match, so segment 1→2 is drawn and index becomes 2.
        if (startGpsTime == gpsTime || gpsTime < endGpsTime) {
            int current = index;
            ((Activity) mContext).runOnUiThread(()-> this.addOverlayOptions(current));
            index++;
        }
    }

    /**
     * 每次播放的时候 都需要 new 下 timer 和  timerTask 否则将出现异常问题
     */
    private void resetTimer() {
        // Both are freed first so only one Timer thread is ticking at a time.
        freeTimer();
        freeTimerTask();
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Ticks do nothing while there are no points to replay.
                if (mLatLngList != null && mLatLngList.size() > 0) {
                    nativePlay();
                }
            }
        };
    }

    /**
     * 释放定时器
     */
    private void freeTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * 释放定时器任务
     */
    private void freeTimerTask() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    @Override
    public void pause(int trackID, boolean isPause) {
        // Pausing cancels the ticks. Resuming starts a fresh Timer at the current speed, with the
        // first tick after speed ms.
        if (isPause) {
            sTrackState = TRACK_STATE_PAUSE;
            freeTimer();
            freeTimerTask();
        } else {
            sTrackState = TRACK_STATE_PLAY;
            resetTimer();
            mTimer.schedule(mTimerTask, speed, speed);
        }
    }

    /**
     * The timer is rebuilt each time, but the new speed is stored and scheduled only while the
     * state is PLAY. A paused replay keeps the old speed when pause(…, false) resumes it.
     */
    @Override
    public void setSpeed(int trackID, int speed, boolean isPause) {
        LogManager.e(TAG, "nativePlay(seconds, isPause) setSpeed" + System.currentTimeMillis());
        if (index + 1 >= mLatLngList.size()) {
            pause(mTrackID, true);
            return;
        }
        resetTimer();
        if(sTrackState == TRACK_STATE_PLAY){
            this.speed = speed;
            mTimer.schedule(mTimerTask, this.speed, this.speed);
        }
    }

    /**
     * Resets index, speed (1000) and centering, clears the base util's shared maps, and removes
     * the marker and all replay segments. The track line from addTrack stays, and so do
     * mLatLngList and the track maps.
     */
    @Override
    public void stop(int trackID) {
        sTrackState = TRACK_STATE_STOP;
        freeTimer();
        freeTimerTask();
        index = 0;
        speed = 1000;
        isCenter = false;
        mBaseInfoMap.allSourceDataHashMap.clear();
        mBaseInfoMap.allVehicleNameMarker.clear();
        if (null != mVehicleMarker) {
            mVehicleMarker.remove();
        }

        if (!callbackOverlayList.isEmpty() && callbackOverlayList.size() > 0) {
            for (int i = 0; i < callbackOverlayList.size(); i++) {
                callbackOverlayList.get(i).remove();
            }
        }
        callbackOverlayList.clear();
        mIconDescriptor = null;
        mVehicleMarker = null;
    }

    /**
     * Moves the replay to process points. The state is PAUSE while it works, so timer ticks skip,
     * and PLAY at the end even if replay was paused before. With 10 points and process 4, points 0
     * to 3 are drawn and index becomes 3, so the next tick draws 3→4.
     */
    @Override
    public void setpTrackProcess(int trackID, int process) {

        if (sTrackState == TRACK_STATE_STOP) {
            return;
        }
        sTrackState = TRACK_STATE_PAUSE;
        // Drawing the rest of the line from index and setting index to size − 2 lets the next tick
        // draw only the final segment.
        if (process == mLatLngList.size()) {
            List<LatLng> latLongList = mLatLngList.subList(index, mLatLngList.size());
            index = mLatLngList.size() - 2;
            Overlay overlay = mBaiduMap.addOverlay(new PolylineOptions()
                    .width(rmTrackMap.get(trackID).getCallbackLineWidth())
                    .color(rmTrackMap.get(trackID).getCallbackLineColor())
                    .points(latLongList));
            callbackOverlayList.add(overlay);
        } else {
            // Process 0 removes every replay segment and rewinds to the first point.
            if (process == 0) {
                index = 0;
                for (int i = 0; i < callbackOverlayList.size(); i++) {
                    callbackOverlayList.get(i).remove();
                }
                callbackOverlayList.clear();
            } else {
                List<LatLng> latLongList = mLatLngList.subList(0, process);
                // The test is > 2, so with process 2 no line is drawn and index becomes 1.
                if (latLongList.size() > 2) {
                    Overlay overlay = mBaiduMap.addOverlay(new PolylineOptions()
                            .width(rmTrackMap.get(trackID).getCallbackLineWidth())
                            .color(rmTrackMap.get(trackID).getCallbackLineColor())
                            .points(latLongList));
                    callbackOverlayList.add(overlay);
                }
                index = process - 1;
            }
        }
        sTrackState = TRACK_STATE_PLAY;
    }

    /**
     * Draws the single segment index→index+1 directly, without the timer, then moves the marker
     * and centers on the segment's end.
     */
    @Override
    public void playTrack(int trackID, int index) {

        ArrayList<LatLng> latLongList = new ArrayList<>();

        if (index + 1 >= mLatLngList.size()) {
            sTrackState = TRACK_STATE_STOP;
            return;
        }
        // The check above already returns when mLatLngList is empty (for index ≥ −1), so in
        // practice this branch runs when the marker is null, for example after stop. It then
        // rebuilds the points and creates a marker with direction 0.
        if (mLatLngList.size() == 0 || mVehicleMarker == null) {
            if (!rmTrackMap.containsKey(trackID)) {
                return;
            }
            if (rmTrackMap.get(trackID).getPointList() == null) {
                return;
            }
            mLatLngList.clear();
            for (RMGPSPoint item : rmTrackMap.get(trackID).getPointList()) {
                mLatLngList.add(new LatLng(item.latitude, item.longitude));
            }

            mIconDescriptor = BitmapDescriptorFactory.fromView(MapUtils.getMarkerView((Activity) mContext,
                    mRmTrackName,
                    0,
                    false,
                    mRmTrackName,
                    false,
                    LineState.ONLINE));

            OverlayOptions markerOptions = new MarkerOptions()
                    .position(mLatLngList.get(0))
                    .icon(mIconDescriptor);

            Overlay overlay = mBaiduMap.addOverlay(markerOptions);

            mVehicleMarker = (Marker) overlay;
        }

        latLongList.add(mLatLngList.get(index));
        latLongList.add(mLatLngList.get(index + 1));
        OverlayOptions overlayOptions = new PolylineOptions()
                .width(rmTrackMap.get(trackID).getCallbackLineWidth())
                .color(rmTrackMap.get(trackID).getCallbackLineColor())
                .points(latLongList);
        Overlay overlay = mBaiduMap.addOverlay(overlayOptions);
        callbackOverlayList.add(overlay);

        setMapCenter(latLongList.get(1).latitude, latLongList.get(1).longitude);
        mVehicleMarker.setPosition(latLongList.get(1));
    }

    /**
     * Registers the id with an empty segment list. Repeated ids are ignored, and they share
     * rmTrackMap with recorded tracks.
     */
    @Override
    public void addRealTimeTrack(RMTrack track) {

        if (track == null) {
            return;
        }
        int trackID = track.getTrackID();
        if (rmTrackMap.containsKey(trackID)) {
            return;
        }
        rmTrackMap.put(trackID, track);
        realTimeOverlayListMap.put(trackID, new ArrayList<>());
    }

    /**
     * Ignores null data or points and unknown ids. This method reads the track's point list but
     * does not add data's point to it. realTimeMarker is a single field, so each track's first fix
     * replaces it.
     */
    @Override
    public void addRealTimeRMGPSData(int trackID, RMGPSData data) {
        if (data == null || data.mRMGPSPoint == null) {
            return;
        }
        if (!rmTrackMap.containsKey(trackID)) {
            return;
        }
        RMTrack track = rmTrackMap.get(trackID);
        CopyOnWriteArrayList<RMGPSPoint> gpsList = track.getPointList();
        if (gpsList == null) {
            gpsList = new CopyOnWriteArrayList<>();
            track.setPointList(gpsList);
        }
        // A single stored point places the live marker, with its icon built from the data. After
        // that, each call draws a segment from the second-to-last stored point to the new data, then
        // moves the marker there.
        if (gpsList.size() == 1) {
            realtimeIcon = BitmapDescriptorFactory
                    .fromView(vehicleView = ViewUtil.getVehicleView(mContext, data));
            OverlayOptions options = new MarkerOptions()
                    .position(new LatLng(gpsList.get(0).latitude, gpsList.get(0).longitude))
                    .icon(realtimeIcon)
                    .zIndex(9);
            realTimeMarker = (Marker) mBaiduMap.addOverlay(options);
        } else {
            RMGPSPoint item = gpsList.get(gpsList.size() - 2);
            List<LatLng> points = new ArrayList<LatLng>(2);
            points.add(new LatLng(item.latitude, item.longitude));
            LatLng latLng = new LatLng(data.mRMGPSPoint.latitude, data.mRMGPSPoint.longitude);
            points.add(latLng);
            OverlayOptions ooPolyline = new PolylineOptions()
                    .width(5)
                    .color(0xAAFF0000)
                    .points(points);
            Overlay polyline = mBaiduMap.addOverlay(ooPolyline);

            // A segment is recorded only when addRealTimeTrack created a list for this id. Putting
            // the same list back leaves the map unchanged.
            if (realTimeOverlayListMap.get(trackID, null) != null) {
                ArrayList<Overlay> overlayArrayList = realTimeOverlayListMap.get(trackID);
                overlayArrayList.add(polyline);
                realTimeOverlayListMap.put(trackID,overlayArrayList);
            }
            realtimeIcon = BitmapDescriptorFactory
                    .fromView(vehicleView = ViewUtil.getVehicleView(mContext, data));
            realTimeMarker.setIcon(realtimeIcon);
            realTimeMarker.setPosition(latLng);
        }
    }

    /**
     * Acts only on known ids. It removes the id's segments and the single shared live marker, and
     * recycles the current icon.
     */
    @Override
    public void removeRealTimeTrack(int trackID) {
        if (rmTrackMap.containsKey(trackID)) {
            rmTrackMap.remove(trackID);
            if (realTimeOverlayListMap.get(trackID, null) != null) {
                ArrayList<Overlay> overlayArrayList = realTimeOverlayListMap.get(trackID);
                for (int j = 0; j < overlayArrayList.size(); j++) {
                    overlayArrayList.get(j).remove();
                }
            }
            realTimeOverlayListMap.remove(trackID);

            if (null != realTimeMarker) {
                realTimeMarker.remove();
            }
            if (realtimeIcon != null) {
                realtimeIcon.recycle();
            }
        }
    }

    /**
     * 设置地图中心点
     *
     * @param latitude  纬度
     * @param longitude 经度
     */
    private void setMapCenter(double latitude, double longitude) {
        // Does nothing after stop. The move is posted to the UI thread because nativePlay() runs
        // on the Timer thread.
        if (!isCenter) {
            return;
        }

        ((Activity) mContext).runOnUiThread(() ->
                mBaseInfoMap.setMapCenter(latitude, longitude));
    }
}
