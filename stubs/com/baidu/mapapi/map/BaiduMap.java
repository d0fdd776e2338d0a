/* Stand-in for the map SDK's map controller (com.baidu.mapapi.map.BaiduMap): keeps the map status
   (centre, zoom within its limits), the map type, the overlays, the info window and the listeners.
   Setting a status calls the status listeners at once (no animation); a tap on the view goes to the
   marker under it or, with none, to the map click listener. No tiles and no map service. */
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private final View mView;
    volatile LatLng mTarget = new LatLng(0, 0);
    volatile float mZoom = 12;
    private float mMaxZoom = 21;
    private float mMinZoom = 3;
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mMyLocationEnabled;
    final List<Overlay> mOverlays = new CopyOnWriteArrayList<>();
    private InfoWindow mInfoWindow;
    private final UiSettings mUiSettings = new UiSettings();
    private final Projection mProjection = new Projection(this);
    private OnMarkerClickListener mMarkerClickListener;
    private OnMapClickListener mMapClickListener;
    private OnMapLoadedCallback mMapLoadedCallback;
    private OnMapDoubleClickListener mMapDoubleClickListener;
    private OnMapStatusChangeListener mMapStatusChangeListener;

    BaiduMap(View view) {
        mView = view;
    }

    /** View size, or the screen's while the view is not laid out */
    int width() {
        return mView.getWidth() > 0 ? mView.getWidth() : mView.getResources().getDisplayMetrics().widthPixels;
    }

    int height() {
        return mView.getHeight() > 0 ? mView.getHeight() : mView.getResources().getDisplayMetrics().heightPixels;
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        mMaxZoom = max;
        mMinZoom = min;
        mZoom = clampZoom(mZoom);
    }

    public float getMaxZoomLevel() {
        return mMaxZoom;
    }

    public float getMinZoomLevel() {
        return mMinZoom;
    }

    private float clampZoom(float zoom) {
        return Math.max(mMinZoom, Math.min(mMaxZoom, zoom));
    }

    public MapStatus getMapStatus() {
        LatLngBounds bound = new LatLngBounds.Builder()
                .include(mProjection.fromScreenLocation(new Point(0, height())))
                .include(mProjection.fromScreenLocation(new Point(width(), 0)))
                .build();
        return new MapStatus(mTarget, mZoom, bound);
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.bounds != null) {
            LatLngBounds box = update.bounds;
            double latSpan = box.northeast.latitude - box.southwest.latitude;
            double lngSpan = box.northeast.longitude - box.southwest.longitude;
            if (latSpan < 0 || lngSpan < 0) {
                return;
            }
            mTarget = new LatLng(box.southwest.latitude + latSpan / 2, box.southwest.longitude + lngSpan / 2);
            double pixelsPerDegree = Math.min(width() / Math.max(lngSpan, 1e-9), height() / Math.max(latSpan, 1e-9));
            mZoom = clampZoom((float) (Math.log(pixelsPerDegree * 360 / 256) / Math.log(2)));
        } else {
            if (update.target != null) {
                mTarget = update.target;
            }
            if (!Float.isNaN(update.zoom)) {
                mZoom = clampZoom(update.zoom);
            }
        }
        MapStatus status = getMapStatus();
        OnMapStatusChangeListener listener = mMapStatusChangeListener;
        if (listener != null) {
            listener.onMapStatusChangeStart(status);
            listener.onMapStatusChange(status);
            listener.onMapStatusChangeFinish(status);
        }
    }

    /** The stand-in does not animate: the new status is set at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public Projection getProjection() {
        return mProjection;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * Only the type is stored, so nothing drawn changes; in the Baidu SDK this switches between
     * the normal and satellite maps.
     */
    public void setMapType(int mapType) {
        mMapType = mapType;
    }

    /**
     * Only a flag is kept here, and nothing reads it; in the Baidu SDK this turns the location
     * layer on.
     */
    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlay.mMap = this;
        mOverlays.add(overlay);
        return overlay;
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        for (Overlay overlay : mOverlays) {
            overlay.mMap = null;
        }
        mOverlays.clear();
        mInfoWindow = null;
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        mInfoWindow = infoWindow;
    }

    public void hideInfoWindow() {
        mInfoWindow = null;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mMapLoadedCallback = callback;
    }

    public void setOnMapDoubleClickListener(OnMapDoubleClickListener listener) {
        mMapDoubleClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mMapStatusChangeListener = listener;
    }

    /** The view has its first size: the map is loaded. */
    void onLoaded() {
        if (mMapLoadedCallback != null) {
            mMapLoadedCallback.onMapLoaded();
        }
    }

    /** A tap at a view point: the top visible marker whose icon covers it, else a map click. */
    void onTap(int x, int y) {
        Marker hit = null;
        for (Overlay overlay : mOverlays) {
            if (overlay instanceof Marker && overlay.mVisible && ((Marker) overlay).covers(mProjection, x, y)
                    && (hit == null || overlay.mZIndex >= hit.mZIndex)) {
                hit = (Marker) overlay;
            }
        }
        if (hit != null) {
            if (mMarkerClickListener != null) {
                mMarkerClickListener.onMarkerClick(hit);
            }
        } else if (mMapClickListener != null) {
            mMapClickListener.onMapClick(mProjection.fromScreenLocation(new Point(x, y)));
        }
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        void onMapPoiClick(MapPoi mapPoi);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapDoubleClickListener {
        void onMapDoubleClick(LatLng latLng);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }
}
