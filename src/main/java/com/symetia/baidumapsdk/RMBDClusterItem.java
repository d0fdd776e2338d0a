package com.symetia.baidumapsdk;

import android.graphics.Point;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.symetia.rmmapdemo.entity.RMGPSData;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One cluster: anchored at the coordinate and screen point of the vehicle that started it, with
 * the ids it holds and the ids added, moved or removed since it was last drawn.
 */
public class RMBDClusterItem {
    public LatLng mLatLng;
    public Point mPoint;
    /**
     * The count icon while the cluster holds MAX_CLUSTER_NUM or more vehicles
     */
    public Marker mClusterMarker;
    /**
     * Device id to its own marker while the cluster holds fewer
     */
    public Map<String, Marker> noClusterMap = new ConcurrentHashMap<>();
    /**
     * Backed by ConcurrentHashMap, so ids can change while another thread walks a set without
     * ConcurrentModificationException.
     */
    public Set<String> deviceIds = newSet();
    public Set<String> addList = newSet();
    public Set<String> updateList = newSet();
    public Set<String> removeList = newSet();
    /**
     * Vehicle count when last drawn
     */
    public int lastCount = 0;

    public RMBDClusterItem(RMGPSData gpsData, Point point) {
        // A new LatLng is built from the values, so the anchor does not follow later changes to
        // that vehicle's GPS point.
        mLatLng = new LatLng(gpsData.mRMGPSPoint.latitude, gpsData.mRMGPSPoint.longitude);
        mPoint = point;
    }

    /**
     * A set backed by ConcurrentHashMap rejects null ids.
     */
    private static Set<String> newSet() {
        return Collections.newSetFromMap(new ConcurrentHashMap<>());
    }
}
