/*
 * Declares, without implementing any of them, the map operations the app calls whatever the map
 * engine: camera and zoom, vehicle markers and their clustering, mark icons, overlays, info
 * windows and view visibility. Most vehicle methods take a vehicle name; removeVehicle and
 * addOverlay also take a device id. The only field, onBaseInfoListener, is public and is set by
 * callers for implementations to call back.
 */
package com.symetia.rmmapdemo.api;

import android.view.View;

import com.symetia.rmmapdemo.entity.RMGPSData;
import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmmapdemo.entity.RMMarkData;

import java.util.List;

/**
 * Map base operation tool class: vehicles, clusters, mark icons, info windows and the map status.
 * Each map engine supplies its own implementation through RmMapView.getBaseInfoMapUtil().
 */
public abstract class BaseInfoMap {

    /**
     * Told when a mark icon has been drawn or moved
     */
    public OnBaseInfoListener onBaseInfoListener;

    public interface OnBaseInfoListener {
        /**
         * Gets the id of the icon and the point where it now stands.
         */
        void onRefreshData(String id, RMGPSPoint point);
    }

    /**
     * Latitude comes first, unlike the longitude-first order some coordinate helpers use.
     */
    public abstract void setMapCenter(double latitude, double longitude);

    public abstract void setMapZoomLevel(float zoomLevel);

    /**
     * One vehicle by name; the list overload below updates many at once and takes the same
     * reInitPoint flag as resetClusterAll.
     */
    public abstract void updateVehicleGPS(String vehicleName, RMGPSData gpsData);

    public abstract void addVehicleGPSOnMap(List<RMGPSData> gpsData);

    public abstract void resetClusterAll(boolean reInitPoint);

    public abstract void updateVehicleGPS(List<RMGPSData> gpsDataList, boolean reInitPoint);

    public abstract void removeVehicle(String deviceId, String vehicleName);

    public abstract void removeVehicleFromMap(String vehicleName);

    public abstract void clearOverlay();

    public abstract RMGPSData queryGPSDataByVehicleName(String vehicleName);

    public abstract void lockVehicleByName(String vehicleName, boolean lock);

    public abstract void setVehicleToMapCenter(String vehicleName);

    /**
     * @param maptype RmMapView.MAP_TYPE_NORMAL, MAP_TYPE_SATELLITE or MAP_TYPE_NONE
     */
    public abstract void setMapDrawType(int maptype);

    public abstract void addMarkIconToMap(List<RMMarkData> markDataList);

    public abstract void addMarkIconToMap(View markView, RMGPSData markData);

    public abstract void removeMarkIconFromMap(List<Integer> removeIdList);

    /**
     * Returned as Object so each engine can hand back its own bounds type; a caller must cast to
     * the type of the implementation in use, as with getProjection.
     */
    public abstract Object getBounds();

    public abstract RMGPSPoint getMapCenter();

    public abstract List<RMGPSPoint> getMapRange();

    public abstract float getMaxZoomLevel();

    public abstract float getMinZoomLevel();

    public abstract float getMapZoomLevel();

    public abstract Object getProjection();

    public abstract void setAllGesturesEnabled(boolean b);

    public abstract void setMyLocationEnabled(boolean b);

    public abstract void showInfoWindow(View bubleView, RMGPSPoint gpsPoint);

    public abstract void hideInfoWindow();

    public abstract void hideMapView();

    public abstract void showMapView();

    public abstract void peakInMap(String vehicleName);

    public abstract void showZoomControls(boolean select);

    public abstract void recycle();

    public abstract void addOverlay(String deviceId, String carID, int resId, RMGPSPoint point);

    public abstract void removeOverlay(String idInfo);
}
