/*
 * Wraps a Baidu MapView inside the RmMapView abstraction: initView creates and attaches the native
 * map view, and the lifecycle methods onCreate, onResume, onPause and onDestroy forward to it.
 * onCreate and onResume fetch the BaiduMap and its Projection and register click, double-click,
 * load and status-change listeners, guarded by isLoadListener so they are attached once per map.
 * When map data finishes loading, setScale derives pixel-per-degree factors from the visible
 * bounds. Marker clicks are routed by the numeric marker title, looked up against the vehicle
 * markers held by the shared BaseMapBDUtil, and passed to the outer click listener. The map helper
 * utilities are created lazily on first request.
 */
package com.symetia.baidumapsdk;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.symetia.rmmapdemo.api.BaseInfoMap;
import com.symetia.rmmapdemo.api.RmMapView;
import com.symetia.rmmapdemo.api.TrackInfoMap;
import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmmapdemo.utils.LogManager;
import com.symetia.rmmapdemo.view.ViewUtil;

import java.util.Map;

public class BDMapView extends RmMapView {

    private static final String TAG = BDMapView.class.getSimpleName();
    /**
     * Static, so it is shared by every instance and the SDK is initialised once per process even
     * when several map views are created.
     */
    private static boolean isInit = false;

    public MapView mMapView;
    public BaiduMap mBaiduMap;
    public float mZoom;  //获取地图当前缩放级别
    public LatLngBounds bound; //获取当前可视范围
    public BaseMapBDUtil mBaseInfoMapUtil;
    public TrackMapBDUtil mTrackMapBDUtil;
    /**
     * Screen pixels per degree of longitude and latitude for the current visible area, recomputed
     * by setScale; they stay 0 until the map first finishes loading.
     */
    public double xScale = 0;
    public double yScale = 0;
    public LatLng mSouthWestLatlng; //西南坐标
    public LatLng mNorthEastLatlng; //东北坐标
    public Projection mProjection;
    /**
     * Set after listeners are registered so that repeated onResume calls do not register them
     * again; onDestroy clears it.
     */
    private boolean isLoadListener = false;

    public Context mContext;
    /**
     * Last reported map centre; together with mMapStatusZoom it filters out status-change events
     * that moved neither the centre nor the zoom.
     */
    private RMGPSPoint mMapStatusPoint;

    public BDMapView(Context context) {
        super(context);
        this.mContext=context;
    }

    public BDMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext=context;
    }

    public BDMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext=context;
    }

    @Override
    public void initView(Context context, AttributeSet attrs) {
        if (!isInit) {
            SDKInitializer.initialize(context.getApplicationContext());
            isInit = true;
        }
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.BDMapView, 0, 0 );
        if (a != null) {
            a.getBoolean(R.styleable.BDMapView_showCommonMap, true);
            mMapView = new MapView(context);
            a.recycle();
        }
        addView(mMapView);
        // The first child of the MapView is treated as its GL surface; raising its Z-order keeps
        // the map surface drawn above other surfaces in the window.
        GLSurfaceView mGLSurfaceView = (GLSurfaceView) mMapView.getChildAt(0);
        if (mGLSurfaceView != null) {
            //设置GLSurfaceView的Z-order
            mGLSurfaceView.setZOrderOnTop(true);
            //置于媒体层之上
            mGLSurfaceView.setZOrderMediaOverlay(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The native map must be created before getBaiduMapFunc runs, because that method reads
        // the BaiduMap from it.
        mMapView.onCreate(getContext(), savedInstanceState);
        getBaiduMapFunc();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
    }

    /**
     *  获取地图相关功能
     */
    private void getBaiduMapFunc() {
        if(mMapView == null){
            return;
        }
        mBaiduMap = mMapView.getMap();
        //设置地图可以显示的最大缩放级别和最小缩放级别
        mBaiduMap.setMaxAndMinZoomLevel(18,5);
        if(mBaiduMap == null){
            return;
        }
        mProjection = mBaiduMap.getProjection();

        // The Projection is refreshed on every call, but listeners are attached only on the first
        // call after creation or after onDestroy.
        if(isLoadListener){
            return;
        }

        setBDMapListenerInit();
        isLoadListener = true;
    }

    @Override
    public void onResume() {
        mMapView.onResume();
        getBaiduMapFunc();
    }

    @Override
    public void onDestroy() {
        if(mMapView == null){
            return;
        }
        // Clears overlays and resets isLoadListener so listeners can be registered again on a
        // later map; mMapView is nulled so a second onDestroy returns early.
        mBaiduMap.clear();
        isLoadListener = false;
        mMapView.onDestroy();
        mMapView = null;
    }

    @Override
    public void setScale() {
        bound = mBaiduMap.getMapStatus().bound;
        mProjection = mBaiduMap.getProjection();
        mSouthWestLatlng = bound.southwest;
        mNorthEastLatlng = bound.northeast;

        // Converts both corners of the visible bounds to screen points, so the scale is measured
        // across the whole visible area.
        Point p1 = PointUtil.changeBDPoint(mSouthWestLatlng,mProjection);
        Point p2 = PointUtil.changeBDPoint(mNorthEastLatlng,mProjection);

        // With an unrotated map the southwest corner sits bottom-left, so p2.x > p1.x and p1.y >
        // p2.y. Example: p1 = (0, 800), p2 = (600, 0), longitude span 0.06 and latitude span 0.08
        // give xScale = 600 / 0.06 = 10000 and yScale = 800 * -1 / -0.08 = 10000 pixels per
        // degree.
        xScale = (p2.x-p1.x)/(mNorthEastLatlng.longitude - mSouthWestLatlng.longitude);
        yScale = (p1.y - p2.y)*-1 /(mSouthWestLatlng.latitude - mNorthEastLatlng.latitude );
    }

    /**
     * 初始化地图监听
     */
    private void setBDMapListenerInit() {
        // Disables the tilt gesture, then captures zoom and bounds as they are at registration
        // time.
        mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
        mZoom = mBaiduMap.getMapStatus().zoom;  //获取地图当前缩放级别
        bound = mBaiduMap.getMapStatus().bound; //获取当前可视范围
        /**
         *  监听Marker点击事件
         */
        mBaiduMap.setOnMarkerClickListener(mOnMarkerClickListener);
        /**
         * 监听地图的单击事件
         * */
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap on the map closes any open info window before the outer touch listener is
                // notified.
                mBaiduMap.hideInfoWindow();
                if (mOnMyMapTouchListener != null) {
                    mOnMyMapTouchListener.onMyMapTouch();
                }

            }

            @Override
            public void onMapPoiClick(MapPoi mapPoi) {
            }
        });
        /**
         * 地图当中的数据加载完成时的回调
         */
        mBaiduMap.setOnMapLoadedCallback(this::setScale);
        /**
         * 监听地图的双击事件
         */
        mBaiduMap.setOnMapDoubleClickListener(latLng -> {
            if (mOnMyMapDoubleClickListener == null) {
                return;
            }
            mOnMyMapDoubleClickListener.onMyMapDoubleClick();
        });
        /**
         * 地图状态改变相关接口
         */
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
            }

            /**
             * 地图状态改变开始
             * @param mapStatus 当前地图状态
             * @param i  地图操作的原因
             */
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
            }

            /**
             * 地图状态改变结束
             * @param mapStatus 当前地图状态
             */
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                RMGPSPoint mapCenter = new RMGPSPoint(mapStatus.target.latitude, mapStatus.target.longitude);
                // The first event, and every event while no status listener is set, only records
                // the baseline centre and zoom without notifying; a stored zoom of 0 means no
                // baseline exists yet.
                if (null == onMapStatusChangeListener || 0 == mMapStatusZoom || mMapStatusPoint == null) {
                    mMapStatusPoint = mapCenter;
                    mMapStatusZoom = mapStatus.zoom;
                    return;
                }
                boolean zoomChange = mMapStatusZoom != mapStatus.zoom;
                // The listener fires only when the zoom or the centre differs from the last
                // reported values, compared with exact equality; for example a pan at unchanged
                // zoom 15 reports zoomChange false with the new centre.
                if (zoomChange || !(mMapStatusPoint.latitude == mapCenter.latitude && mMapStatusPoint.longitude == mapCenter.longitude)) {
                    mMapStatusPoint = mapCenter;
                    mMapStatusZoom = mapStatus.zoom;
                    onMapStatusChangeListener.onMapStatusChange(zoomChange, mMapStatusPoint, mMapStatusZoom);
                }
            }

            /**
             * 地图状态变化中
             * @param mapStatus 当前地图状态
             */
            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }
        });
    }

    @Override
    public BaseInfoMap getBaseInfoMapUtil() {
        // Created on first request and reused; the marker click handler reads vehicle data from
        // this instance, so no vehicle lookup happens until it has been requested.
        if(mBaseInfoMapUtil == null){
            mBaseInfoMapUtil = new BaseMapBDUtil(mContext,this);
        }
        return mBaseInfoMapUtil;
    }

    @Override
    public TrackInfoMap getTrackInfoMapUtil() {
        if(mTrackMapBDUtil == null){
            mTrackMapBDUtil = new TrackMapBDUtil(mContext,this);
        }
        return mTrackMapBDUtil;
    }

    /**
     *  marker点击事件
     */
    private BaiduMap.OnMarkerClickListener mOnMarkerClickListener = new BaiduMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // A marker without a title is treated as type 1; any other title must be an integer
            // string, otherwise parseInt throws NumberFormatException.
            String markerTitle = marker.getTitle()==null?"1":marker.getTitle();
            int markerType = Integer.parseInt(markerTitle);
            LogManager.e("devuser","marker"+marker.getPosition().toString());
            // With no custom info window view, handling depends on marker type; with one, the
            // supplied view is placed at the marker for every type that does not return early.
            View view = getInfoWindowView();
            if (view == null) {
                LogManager.e(TAG,String.valueOf(markerType));
                if(markerType == MARKER_VEHICLE){
                    InfoWindow mInfoWindow;
                    ViewUtil viewUtil = new ViewUtil(mContext);
                    view = viewUtil.getDefaultInfoWindowView(markerType,"xxx",null);
                    mInfoWindow = new InfoWindow(view, marker.getPosition(), -70);
                    if (mOnMyMarkerClickListener != null && mBaseInfoMapUtil!= null && !mBaseInfoMapUtil.allVehicleNameMarker.isEmpty()) {
                        String vehicleName = "";
                        Map<String, Marker> locationMarkerMap = mBaseInfoMapUtil.allVehicleNameMarker;
                        // The vehicle name is found by comparing the clicked marker's toString
                        // with each registered vehicle marker; the last match wins, and an empty
                        // name means the marker is not registered.
                        for (String id : locationMarkerMap.keySet()) {
                            Marker focusMarker = locationMarkerMap.get(id);
                            if(focusMarker.toString().equalsIgnoreCase(marker.toString())){
                                vehicleName = id;
                            }
                        }
                        // An unregistered vehicle marker is removed from the map, the view is
                        // redrawn, and the listener then receives null.
                        if(TextUtils.isEmpty(vehicleName)){
                            marker.remove();
                            postInvalidate();
                        }
                        if (!"".equals(vehicleName)){
                            mOnMyMarkerClickListener.onMyMarkerClick(mBaseInfoMapUtil.allSourceDataHashMap.get(vehicleName));
                        }else {
                            mOnMyMarkerClickListener.onMyMarkerClick(null);
                        }

                    }
                }else if(markerType == MARKER_CLUSTER){
                    return false;
                }
                else if (markerType == MARKER_STATION) {
                    InfoWindow mInfoWindow;
                    ViewUtil viewUtil = new ViewUtil(mContext);
                    view = viewUtil.getDefaultInfoWindowView(markerType,"xxx",null);
                    mInfoWindow = new InfoWindow(view, marker.getPosition(), -70);
                } else if (markerType == MARKER_OTHER) {
                    return false;
                }
            } else {
                InfoWindow mInfoWindow;
                mInfoWindow = new InfoWindow(view, marker.getPosition(), -70);
                if (markerType == MARKER_VEHICLE) {
                    if (mOnMyMarkerClickListener != null && mBaseInfoMapUtil!= null && !mBaseInfoMapUtil.allVehicleNameMarker.isEmpty()) {
                        String vehicleName = "";
                        Map<String, Marker> locationMarkerMap = mBaseInfoMapUtil.allVehicleNameMarker;
                        for (String id : locationMarkerMap.keySet()) {
                            Marker focusMarker = locationMarkerMap.get(id);
                            if(focusMarker.toString().equalsIgnoreCase(marker.toString())){
                                vehicleName = id;
                            }
                        }
                        if (!"".equals(vehicleName)){
                            mOnMyMarkerClickListener.onMyMarkerClick(mBaseInfoMapUtil.allSourceDataHashMap.get(vehicleName));
                        }
                    }
                } else if (markerType == MARKER_CLUSTER) {
                    return false;
                } else if (markerType == MARKER_STATION) {
                } else if (markerType == MARKER_OTHER) {
                    return false;
                }
                // Vehicle and station markers reach this point and get the custom view shown at
                // their position with the -70 y offset set above.
                mBaiduMap.showInfoWindow(mInfoWindow);
            }
            return false;
        }
    };
    /**
     * 0 means no baseline zoom has been recorded yet; onMapStatusChangeFinish relies on this to
     * skip its first notification.
     */
    private float mMapStatusZoom = 0;

    public MapView getMapView() {
        return mMapView;
    }

    public BaiduMap getBaiduMap() {
        return mBaiduMap;
    }

    public LatLngBounds getBound() {
        return bound;
    }

    public Projection getProjection() {
        return mProjection;
    }

    public float getZoom() {
        // Reads the live zoom rather than mZoom, which is captured only when listeners are
        // registered; returns 0 while no map or map status exists.
        if (mBaiduMap != null && mBaiduMap.getMapStatus() != null) {
            return mBaiduMap.getMapStatus().zoom;
        } else {
            return 0;
        }
    }

}
