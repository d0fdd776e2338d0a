/*
 * Adapts the Baidu map SDK to the BaseInfoMap interface: it moves and zooms the map, draws
 * vehicles as markers grouped into screen-space clusters, and manages mark icons and standalone
 * overlays. Vehicle records enter through addVehicleGPSOnMap or updateVehicleGPS. filterOnScreen
 * stores each record as the latest data for its device id and queues off-screen ids.
 * clusterAlgorithm assigns on-screen vehicles to RMBDClusterItem groups and records pending add,
 * update and remove ids. addClusterItemToMapVehicle then turns those pending sets into markers:
 * one count marker for a cluster of two or more, individual markers otherwise. All these steps
 * share the stored records, the cluster list, the id-to-cluster map and the id-to-marker map;
 * mapMoveNoPaint and resetClusterAll replay stored records through the same path.
 */
package com.symetia.baidumapsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.symetia.rmmapdemo.R;
import com.symetia.rmmapdemo.api.BaseInfoMap;
import com.symetia.rmmapdemo.api.RmMapView;
import com.symetia.rmmapdemo.entity.RMGPSData;
import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmmapdemo.entity.RMMarkData;
import com.symetia.rmmapdemo.utils.LogManager;
import com.symetia.rmmapdemo.view.ViewUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaseMapBDUtil extends BaseInfoMap {


    private static final String TAG = BaseMapBDUtil.class.getSimpleName();

    /**
     * Captured on each addVehicleGPSOnMap call and returned by getProjection, so it is null until
     * the first such call.
     */
    private Projection mProjection;
    private BaiduMap mBaiduMap;
    private MapView mMapView;
    private Context mContext;
    private String lockVehicle = "";

    /**
     * Latest GPS record per device id, taken from mDeviceId; every redraw and marker position is
     * read from here, so a record must be stored before its id is clustered or drawn.
     */
    Map<String, RMGPSData> allSourceDataHashMap = new ConcurrentHashMap<>();
    /**
     * Live clusters in creation order; clustering scans them in this order, so the first cluster
     * whose area contains a point wins.
     */
    private List<RMBDClusterItem> allSourceClusterItemList = new ArrayList<>();
    /**
     * Device id to the cluster holding it. It must agree with each cluster's deviceIds, or
     * updates and removals will look in the wrong cluster.
     */
    private Map<String,RMBDClusterItem> allVehicleClusterHashMap = new ConcurrentHashMap<>();
    /**
     * Device ids held back because they were outside the visible bounds; mapMoveNoPaint replays
     * them.
     */
    private ArrayList<String> allNoPaintVehicleList = new ArrayList<>();
    /**
     * Device id to the individual vehicle marker drawn for it, used by peakInMap, recycle and the
     * public getter.
     */
    Map<String, Marker> allVehicleNameMarker = new ConcurrentHashMap<>();
    /**
     * A cluster with this many members or more is drawn as one count marker instead of individual
     * markers.
     */
    private static final int MAX_CLUSTER_NUM = 2;
    /**
     * Static, so it is shared by every instance and overwritten by each constructor;
     * setVehicleToMapCenter zooms to it.
     */
    private static int sMaxClusterZoom = 15;

    private static final int Z_INDEX = 5;
    private BDMapView mBDMapView;

    /**
     * While true, filterOnScreen skips storing records, because they are being replayed from the
     * stored data itself.
     */
    private boolean isRedrawingStored = false;
    /**
     * Every descriptor built by getBitmapDescriptor is appended here.
     */
    public List<BitmapDescriptor> descriptors = new CopyOnWriteArrayList<>();
    private Disposable addMarkIconToMapDisposable;
    /**
     * Mark or icon markers by id; written by both addMarkIconToMap overloads and read by the
     * removal methods.
     */
    private Map<String, Marker> markMarkerMap = new HashMap<>();
    private Map<String, RMMarkData> markerDataHashMap = new HashMap<>();
    /**
     * Markers created by addOverlay, keyed by the caller's device id so that a later call moves
     * the existing marker.
     */
    private Map<String, Marker> mDeviceId_MarkerMap = new HashMap<>();

    BaseMapBDUtil(Context context, BDMapView mapView) {
        mContext = context;
        mBDMapView = mapView;
        this.mMapView = mapView.getMapView();
        this.mBaiduMap = mapView.getBaiduMap();
        mMapView.showZoomControls(false);
        // For example, a maximum zoom of 21 gives a centering zoom of 14.
        sMaxClusterZoom = (int) (mBaiduMap.getMaxZoomLevel() - 7.0F);
    }

    /**
     * Keeps the zoom currently reported by mBDMapView and animates only the target, so centering
     * never changes the zoom level.
     */
    @Override
    public void setMapCenter(double latitude, double longitude) {
        LatLng latLng = new LatLng(latitude, longitude);
        if (mBDMapView != null && mBaiduMap != null) {
            LogManager.d(TAG, "mBDMapView.getZoom() is " + mBDMapView.getZoom());
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(latLng).zoom(mBDMapView.getZoom());
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(builder.build());
            mBaiduMap.animateMapStatus(mapStatusUpdate);
        }
    }

    @Override
    public void setMapZoomLevel(float zoomLevel) {
        // The maximum is truncated to an int, so a request above that whole number is ignored even
        // when the SDK allows it; out-of-range requests are dropped without any change.
        int max = (int) mBaiduMap.getMaxZoomLevel();
        if (zoomLevel >= mBaiduMap.getMinZoomLevel() && zoomLevel <= max) {
            LogManager.d(TAG, "max is " + max);
            MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(zoomLevel);
            mBaiduMap.setMapStatus(msu);
        }
    }

    @Override
    public void updateVehicleGPS(String vehicleName, RMGPSData gpsData) {

    }

    /**
     * Runs the full add path: store and filter, cluster, then draw. It redraws every cluster with
     * pending changes, not only those touched by this call.
     */
    @Override
    public synchronized void addVehicleGPSOnMap(List<RMGPSData> gpsData) {
        // Taken before the empty check, so even an empty call refreshes the projection returned by
        // getProjection.
        mProjection = mBaiduMap.getProjection();
        if (gpsData == null || gpsData.isEmpty()) {
            return;
        }

        // Called before filtering and clustering, which read the bounds and scale held by
        // mBDMapView.
        mBDMapView.setScale();
        CopyOnWriteArrayList<RMGPSData> gpsDataList = filterOnScreen(gpsData);
        clusterAlgorithm(gpsDataList);
        addClusterItemToMapVehicle(allSourceClusterItemList);
    }


    private void removeMarker(Marker marker) {

        if (marker == null) {
            LogManager.d("removeMarker","null == marker");
            return;
        }

        marker.remove();
    }

    /**
     * Tears down every drawn vehicle marker and all cluster state, then rebuilds from the stored
     * records. reInitPoint additionally clears every overlay on the map, marks included.
     */
    @Override
    public void resetClusterAll(boolean reInitPoint) {
        // A cluster drawn as a count marker has only that marker to remove; a smaller one has its
        // individual markers in noClusterMap.
        for (RMBDClusterItem clusterItem : allSourceClusterItemList) {
            if (clusterItem.mClusterMarker != null) {
                removeMarker(clusterItem.mClusterMarker);
            } else {
                for (Marker marker : clusterItem.noClusterMap.values()) {
                    removeMarker(marker);
                }
                clusterItem.noClusterMap.clear();
            }
        }
        allVehicleClusterHashMap.clear();
        allSourceClusterItemList.clear();
        allNoPaintVehicleList.clear();
        if (reInitPoint) {
            clearOverlay();
        }
        // Replays all stored records; with isRedrawingStored false here, each is written back into
        // the same slot it came from.
        addVehicleGPSOnMap(new ArrayList<>(allSourceDataHashMap.values()));
        isRedrawingStored = false;
    }

    /**
     * Replays the vehicles queued while off screen through the normal add path, so those now
     * inside the bounds are clustered and drawn.
     */
    public void mapMoveNoPaint() {
        if (allNoPaintVehicleList.isEmpty()) {
            return;
        }
        // A vehicle removed from allSourceDataHashMap meanwhile has no record and is skipped.
        ArrayList<RMGPSData> gpsData = new ArrayList<>(allNoPaintVehicleList.size());
        for (String vehicleName : allNoPaintVehicleList) {
            RMGPSData record = allSourceDataHashMap.get(vehicleName);
            if (record != null) {
                gpsData.add(record);
            }
        }
        // Cleared before the re-add, because filterOnScreen puts back any that are still off screen.
        allNoPaintVehicleList.clear();
        // isRedrawingStored stops filterOnScreen from writing these records back into
        // allSourceDataHashMap; they came from it already.
        isRedrawingStored = true;
        addVehicleGPSOnMap(gpsData);
        isRedrawingStored = false;
    }

    /**
     * Recomputes each cluster's screen anchor from its LatLng with the given bounds and scale.
     * Containment tests compare against mPoint, so stale anchors would group vehicles by an
     * earlier view. When the conversion returns null, the old point is kept.
     */
    protected void updateClusterItemPointData(LatLng southWestLatlng, LatLng northEastLatlng, double xScale, double yScale) {
        if (allSourceClusterItemList == null || allSourceClusterItemList.isEmpty()) {
            return;
        }

        for (RMBDClusterItem clusterItem : allSourceClusterItemList) {
            Point point = PointUtil.changeBDPoint(southWestLatlng, northEastLatlng, clusterItem.mLatLng, xScale, yScale);
            if (point != null) {
                clusterItem.mPoint = point;
            }
        }
    }

    /**
     * Applies each cluster's pending add, update and remove sets to the map, choosing the drawing
     * by comparing the current member count with lastCount. Afterwards it clears the sets and
     * stores the count, so a later call redraws only clusters that changed again.
     */
    private void addClusterItemToMapVehicle(List<RMBDClusterItem> clusterItemList) {
        if (clusterItemList == null || clusterItemList.isEmpty()) {
            return;
        }
        Iterator<RMBDClusterItem> iterator = clusterItemList.iterator();

        RMBDClusterItem clusterItem;
        while (iterator.hasNext()) {
            clusterItem = iterator.next();

            int curCount = clusterItem.deviceIds.size();
            int lastCount = clusterItem.lastCount;
            Set<String> addSet = clusterItem.addList;
            Set<String> updateSet = clusterItem.updateList;
            Set<String> removeSet = clusterItem.removeList;
            // A cluster with nothing pending is left as drawn, whatever its count.
            if (addSet.isEmpty() && updateSet.isEmpty() && removeSet.isEmpty()) {
                continue;
            }

            // An empty cluster loses all its markers and is removed from the list through the
            // iterator, which here is the shared allSourceClusterItemList.
            if (curCount == 0) {

                if (clusterItem.mClusterMarker != null) {
                    clusterItem.mClusterMarker.remove();
                }

                if (!clusterItem.noClusterMap.isEmpty()) {
                    for (String id : clusterItem.noClusterMap.keySet()) {
                        removeMarker(clusterItem.noClusterMap.get(id));
                        if (allVehicleNameMarker.containsKey(id)) {
                            allVehicleNameMarker.remove(id);
                        }
                    }
                    clusterItem.noClusterMap.clear();
                }

                // An id that moved on to another cluster keeps its mapping to that one.
                for (String removeId : removeSet) {
                    if (allVehicleClusterHashMap.get(removeId) == clusterItem) {
                        allVehicleClusterHashMap.remove(removeId);
                    }
                }

                iterator.remove();
            } else if (curCount >= MAX_CLUSTER_NUM) {

                // An unchanged count needs no redraw: a vehicle moving inside a count marker does
                // not change that marker.
                if (curCount != lastCount) {
                    // Already drawn as a count marker, so only the number changes. For example, 3
                    // members last time and 4 now swaps the icon text to 4.
                    if (lastCount >= MAX_CLUSTER_NUM) {
                        BitmapDescriptor descriptor = getClusterIcon(curCount);
                        // 更新
                        clusterItem.mClusterMarker.setIcon(descriptor);

                    } else {
                        // Was drawn as individual markers, for example 1 member last time and 2
                        // now: the individual markers are removed before one count marker is
                        // placed at the cluster's LatLng.
                        for (Map.Entry<String, Marker> entry : clusterItem.noClusterMap.entrySet()) {
                            String key = entry.getKey();
                            removeMarker(entry.getValue());
                            clusterItem.noClusterMap.remove(key);
                        }
                        clusterItem.noClusterMap.clear();

                        MarkerOptions markerOptions = new MarkerOptions();

                        BitmapDescriptor descriptor = getClusterIcon(curCount);
                        // Continuing here skips the set clearing and lastCount update below, so
                        // the next pass tries this cluster again.
                        if (descriptor == null || descriptor.getBitmap().isRecycled()) {

                            continue;
                        }
                        markerOptions.icon(descriptor)
                                .position(clusterItem.mLatLng)
                                .zIndex(Z_INDEX);
                        // 添加聚合图
                        Marker marker = (Marker) mBaiduMap.addOverlay(markerOptions);
                        marker.setTitle(String.valueOf(RmMapView.MARKER_CLUSTER));
                        // 获取属性存储 —— 用于清空有无聚合的数据 (关联)
                        clusterItem.mClusterMarker = marker;
                    }
                }
            } else {
                // Dropping from a count marker to one member: the count marker goes and an
                // individual marker is drawn for each remaining id.
                if (lastCount >= MAX_CLUSTER_NUM) {
                    clusterItem.mClusterMarker.remove();
                    clusterItem.mClusterMarker = null;
                    // 转化 ClusterData，实现位置与简要信息加载

                    for (String keyId : clusterItem.deviceIds) {
                        if (!clusterItem.deviceIds.contains(keyId)) {
                            continue;
                        }
                        RMGPSData gpsData = allSourceDataHashMap.get(keyId);
                        LatLng position = new LatLng(gpsData.mRMGPSPoint.latitude, gpsData.mRMGPSPoint.longitude);
                        View view = ViewUtil.getVehicleView(mContext, gpsData);
                        if (view == null) {
                            continue;
                        }

                        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(view);
                        // 通过MarkerOptions对Marker进行描述
                        MarkerOptions markerOptions = new MarkerOptions().position(position).icon(descriptor).zIndex(Z_INDEX);
                        // 把Marker绘制到地图上
                        Marker vehicleMarker = (Marker) mBaiduMap.addOverlay(markerOptions);
                        vehicleMarker.setTitle(String.valueOf(RmMapView.MARKER_VEHICLE));
                        allVehicleNameMarker.put(keyId, vehicleMarker);
                        clusterItem.noClusterMap.put(gpsData.mDeviceId, vehicleMarker);
                        clusterItem.deviceIds.add(gpsData.mDeviceId);
                    }
                }
                // 非同比, 绘制简要图
                addMarker(clusterItem);
                // Removals and moves follow the additions. addMarker skips ids that already have
                // an individual marker, so ids drawn by the step above are not drawn twice.
                removeMarker(clusterItem);
                updateMarker(clusterItem);
            }

            addSet.clear();
            updateSet.clear();
            removeSet.clear();
            // Recording the count here is what the next pass compares against to detect a change
            // between clustered and individual drawing.
            clusterItem.lastCount = curCount;
        }
    }

    /**
     * Draws an individual marker for each pending id that is still a member and has none yet. Each
     * marker is recorded both in the cluster and in allVehicleNameMarker.
     */
    private void addMarker(RMBDClusterItem clusterItem) {
        for (String keyId : clusterItem.addList) {
            if (!clusterItem.deviceIds.contains(keyId) || clusterItem.noClusterMap.containsKey(keyId)) {
                continue;
            }
            RMGPSData gpsData = allSourceDataHashMap.get(keyId);
            LatLng position = new LatLng(gpsData.mRMGPSPoint.latitude, gpsData.mRMGPSPoint.longitude);
            View newView = ViewUtil.getVehicleView(mContext, gpsData);
            if (newView == null) {
                continue;
            }

            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(newView);
            // 通过MarkerOptions对Marker进行描述
            MarkerOptions markerOptions = new MarkerOptions().position(position).icon(descriptor).zIndex(Z_INDEX);
            // 把Marker绘制到地图上
            Marker vehicleMarker = (Marker) mBaiduMap.addOverlay(markerOptions);
            vehicleMarker.setTitle(String.valueOf(RmMapView.MARKER_VEHICLE));
            allVehicleNameMarker.put(keyId, vehicleMarker);
            clusterItem.noClusterMap.put(keyId, vehicleMarker);

            mBDMapView.invalidate();
        }
    }

    /**
     * For each pending removal, removes the id's individual marker if it has one and drops it from
     * both marker maps.
     */
    private void removeMarker(RMBDClusterItem clusterItem) {
        for (String name : clusterItem.removeList) {
            if (clusterItem.noClusterMap.containsKey(name)) {
                clusterItem.noClusterMap.get(name).remove();
                clusterItem.noClusterMap.remove(name);
            }

            if (allVehicleNameMarker.containsKey(name)) {
                allVehicleNameMarker.remove(name);
            }
        }
    }

    /**
     * Moves existing individual markers to the stored position; ids without an individual marker,
     * such as those inside a count marker, are not drawn.
     */
    private void updateMarker(RMBDClusterItem clusterItem) {
        for (String keyId : clusterItem.updateList) {
            RMGPSData gpsData = allSourceDataHashMap.get(keyId);
            LatLng newLatLng = new LatLng(gpsData.mRMGPSPoint.latitude, gpsData.mRMGPSPoint.longitude);

            if (clusterItem.noClusterMap.containsKey(keyId)) {
                Marker marker = clusterItem.noClusterMap.get(keyId);
                marker.setPosition(newLatLng);
            }
        }
    }

    /**
     * Tests against the bounds held by mBDMapView, not the live map status, so the result follows
     * its last recorded view.
     */
    private boolean isInScreen(LatLng vehicle) {
        return mBDMapView.getBound().contains(vehicle);
    }

    /**
     * Splits input into on-screen records, which are returned, and off-screen ids, which are
     * queued in allNoPaintVehicleList. Unless isRedrawingStored is set, every record is also stored
     * as the latest data.
     */
    private CopyOnWriteArrayList<RMGPSData> filterOnScreen(List<RMGPSData> gpsData) {
        CopyOnWriteArrayList<RMGPSData> gpsDataList = new CopyOnWriteArrayList<>();
        for (Iterator<RMGPSData> iterator = gpsData.iterator(); iterator.hasNext(); ) {
            RMGPSData oneGPS = iterator.next();
            String keyId = oneGPS.mDeviceId;
            if (!isRedrawingStored) {
                allSourceDataHashMap.put(keyId, oneGPS);
            }

            LatLng vehicle = new LatLng(oneGPS.mRMGPSPoint.latitude, oneGPS.mRMGPSPoint.longitude);
            if (isInScreen(vehicle)) {
                gpsDataList.add(oneGPS);
            } else {
                allNoPaintVehicleList.add(keyId);
            }
        }

        return gpsDataList;
    }

    /**
     * Greedy grouping: each vehicle not kept by its own cluster joins the first existing cluster
     * whose area contains its screen point, else starts a new cluster anchored at its own point.
     * Results depend on input order. Points that cannot be mapped are skipped and left unclustered.
     */
    private void clusterAlgorithm(CopyOnWriteArrayList<RMGPSData> gpsDataList) {
        List<RMBDClusterItem> newClusterItemList = new ArrayList<>();
        for (RMGPSData oneGPS : gpsDataList) {
            String keyId = oneGPS.mDeviceId;
            LatLng latLng = new LatLng(oneGPS.mRMGPSPoint.latitude, oneGPS.mRMGPSPoint.longitude);
            // Converts the position to a screen point using the bounds and scale held by
            // mBDMapView; null means it cannot be placed in that view.
            Point addVehiclePoint = PointUtil.changeBDPoint(mBDMapView.mSouthWestLatlng, mBDMapView.mNorthEastLatlng, latLng, mBDMapView.xScale, mBDMapView.yScale);
            if (addVehiclePoint == null) {
                continue;
            }

            // A vehicle already in a cluster stays there while that area holds it, else leaves it.
            RMBDClusterItem oldClusterItem = allVehicleClusterHashMap.get(keyId);
            if (oldClusterItem != null && oldClusterItem.deviceIds.contains(keyId)) {
                if (PointUtil.isContains(oldClusterItem.mPoint, addVehiclePoint)) {
                    oldClusterItem.updateList.add(keyId);
                    continue;
                }
                oldClusterItem.deviceIds.remove(keyId);
                oldClusterItem.removeList.add(keyId);
            }

            /** 重合判断，非首次为算法体现点 **/
            boolean isJoined = false;
            // For example, if A starts a cluster and B's point lies in A's area, B joins it,
            // giving deviceIds {A, B}; the drawing pass then shows one marker labelled 2.
            for (int i = 0; i < allSourceClusterItemList.size(); ++i) {
                RMBDClusterItem clusterItem = allSourceClusterItemList.get(i);
                if (!PointUtil.isContains(clusterItem.mPoint, addVehiclePoint)) {
                    continue;
                }
                allVehicleClusterHashMap.put(keyId, clusterItem);
                clusterItem.deviceIds.add(keyId);
                clusterItem.addList.add(keyId);
                isJoined = true;
                break;
            }

            if (!isJoined) {
                RMBDClusterItem clusterItem = new RMBDClusterItem(oneGPS, addVehiclePoint);
                clusterItem.deviceIds.add(keyId);
                clusterItem.addList.add(keyId);
                allSourceClusterItemList.add(clusterItem);
                allVehicleClusterHashMap.put(keyId,clusterItem);
                newClusterItemList.add(clusterItem);
            }
        }
    }

    /**
     * Picks the background by number of digits: 1 to 9 use cluster_1, 10 to 99 cluster_2, 100 to
     * 999 cluster_3, and 1000 up cluster_4. For 42, 42/10 is 4, not below 1, while 42/100 is 0, so
     * cluster_2 is used. Zero or negative counts fall into the first case.
     */
    private BitmapDescriptor getClusterIcon(int count) {
        BitmapDescriptor descriptor;
        if (count / 10 < 1) {
            descriptor = BitmapDescriptorFactory.fromView(getView(count, R.drawable.cluster_1));
        } else if (count / 100 < 1) {
            descriptor = BitmapDescriptorFactory.fromView(getView(count, R.drawable.cluster_2));
        } else if (count / 1000 < 1) {
            descriptor = BitmapDescriptorFactory.fromView(getView(count, R.drawable.cluster_3));
        } else {
            descriptor = BitmapDescriptorFactory.fromView(getView(count, R.drawable.cluster_4));
        }
        return descriptor;
    }

    /**
     * Inflates a fresh cluster_item view on each call, sets the given background and shows the
     * count as text.
     */
    private View getView(int count, int id) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.cluster_item, null);
        TextView myCarNum_tv = view.findViewById(R.id.my_car_num_tv);
        RelativeLayout carBg_rl = view.findViewById(R.id.cluster_car_bg_rl);
        carBg_rl.setBackgroundResource(id);
        myCarNum_tv.setText(String.valueOf(count));
        return view;
    }

    /**
     * Applies a batch of position updates. Unknown ids go through the full add path one by one;
     * known ids are re-stored and re-clustered in place. A single drawing pass at the end renders
     * all pending changes.
     */
    @Override
    public void updateVehicleGPS(List<RMGPSData> gpsDataList, boolean reInitPoint) {
        // A reinit with an empty list drops all stored data before the rebuild, so the map is
        // cleared and nothing is redrawn. A reinit with a non-empty list is handled as an ordinary
        // update.
        if (reInitPoint && gpsDataList.isEmpty()) {
            allSourceDataHashMap.clear();
            resetClusterAll(true);
            return;
        }

        RMGPSData gpsData;
        for (int i = 0; i < gpsDataList.size(); ++i) {
            gpsData = gpsDataList.get(i);
            String keyId = gpsData.mDeviceId;
            LatLng curDataLatLng;
            if (!allSourceDataHashMap.containsKey(keyId)) {
                List<RMGPSData> newDataList = new ArrayList<>();
                newDataList.add(gpsData);
                // This draws immediately, so each new vehicle triggers its own drawing pass before
                // the final one.
                addVehicleGPSOnMap(newDataList);
            } else {
                curDataLatLng = new LatLng(gpsData.mRMGPSPoint.latitude, gpsData.mRMGPSPoint.longitude);
                allSourceDataHashMap.put(keyId, gpsData);
                // An off-screen vehicle is only queued once and stays in its cluster, so its
                // marker keeps the last drawn position until it is replayed.
                if (!isInScreen(curDataLatLng)) {
                    if (!allNoPaintVehicleList.contains(keyId)) {
                        allNoPaintVehicleList.add(keyId);
                    }
                } else {
                    // Back on screen, so it is taken off the queue and handled here rather than by
                    // mapMoveNoPaint.
                    allNoPaintVehicleList.remove(keyId);
                    Point curDataPoint = PointUtil.changeBDPoint(mBDMapView.mSouthWestLatlng, mBDMapView.mNorthEastLatlng, curDataLatLng, mBDMapView.xScale, mBDMapView.yScale);
                    RMBDClusterItem vehicleClusterItem = allVehicleClusterHashMap.get(keyId);
                    if (allVehicleClusterHashMap.containsKey(keyId) && curDataPoint != null && vehicleClusterItem != null) {

                        // Outside its cluster's area, the vehicle leaves the cluster and joins the
                        // first cluster in list order whose area contains it, or else starts a new
                        // one. This mirrors clusterAlgorithm, except that the old mapping is
                        // dropped first.
                        if (!PointUtil.isContains(vehicleClusterItem.mPoint, curDataPoint)) {
                            vehicleClusterItem.deviceIds.remove(keyId);
                            vehicleClusterItem.removeList.add(keyId);
                            allVehicleClusterHashMap.remove(keyId);

                            boolean isJoined = false;
                            for (int j = 0; j < allSourceClusterItemList.size(); ++j) {
                                RMBDClusterItem clusterItem = allSourceClusterItemList.get(j);
                                if (!PointUtil.isContains(clusterItem.mPoint, curDataPoint)) {
                                    continue;
                                }
                                isJoined = true;
                                clusterItem.deviceIds.add(keyId);
                                clusterItem.addList.add(keyId);
                                allVehicleClusterHashMap.put(keyId,clusterItem);
                                break;
                            }

                            if (!isJoined) {
                                RMBDClusterItem clusterItem = new RMBDClusterItem(gpsData, curDataPoint);
                                clusterItem.deviceIds.add(keyId);
                                clusterItem.addList.add(keyId);
                                allSourceClusterItemList.add(clusterItem);
                                allVehicleClusterHashMap.put(keyId,clusterItem);
                            }
                        } else {

                            // Still inside its cluster's area, so only its marker position is
                            // refreshed by the drawing pass.
                            vehicleClusterItem.updateList.add(keyId);
                        }
                    } else {
                        // Known but in no cluster, as when it was off screen until now: clustered
                        // like a new one.
                        clusterAlgorithm(new CopyOnWriteArrayList<>(Collections.singletonList(gpsData)));
                    }
                }
            }
        }

        addClusterItemToMapVehicle(allSourceClusterItemList);
    }

    /**
     * Removes a vehicle by editing its cluster's markers directly, bypassing the pending sets. For
     * this reason it sets lastCount itself, so the next drawing pass sees no count change.
     */
    @Override
    public void removeVehicle(String deviceId, String vehicleName) {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }

        // Ids with no stored record are ignored.
        if (!allSourceDataHashMap.containsKey(deviceId)) {
            return;
        }

        // An off-screen vehicle is dropped from the queue with its record; if it is still in a
        // cluster from before it went off screen, it leaves that below.
        if (allNoPaintVehicleList.contains(deviceId)) {
            allNoPaintVehicleList.remove(deviceId);
            allSourceDataHashMap.remove(deviceId);
        }

        if (!allVehicleClusterHashMap.containsKey(deviceId)) {
            return;
        }

        RMBDClusterItem rmBDClusterItem = allVehicleClusterHashMap.get(deviceId);
        if (rmBDClusterItem == null) {
            LogManager.d("mBaiduMap","null == rmBDClusterItem vehicleId = " + deviceId);
            return;
        }
        Set<String> dataList = rmBDClusterItem.deviceIds;
        LogManager.d("mBaiduMap","dataList size == " + dataList.size() + ", rmBDClusterItem.noClusterMap size == " + rmBDClusterItem.noClusterMap.size());
        if (!dataList.contains(deviceId)) {
            LogManager.d("mBaiduMap","!dataList.contains vehicleId = " + deviceId + ", vehicleName = " + vehicleName);
            return;
        }

        // More than two members means the cluster is still a count marker afterwards. For example,
        // 5 members are redrawn as 4 before the id is removed. An unusable icon returns before
        // anything is removed.
        if (dataList.size() > 2) {
            if (rmBDClusterItem.mClusterMarker != null) {
                BitmapDescriptor descriptor = getClusterIcon(dataList.size() - 1);
                if (descriptor == null || descriptor.getBitmap().isRecycled()) {
                    LogManager.d("removeMarker", "null == descriptor || descriptor.getBitmap().isRecycled()");
                    return;
                }
                rmBDClusterItem.mClusterMarker.setIcon(descriptor);
            }

            dataList.remove(deviceId);
        } else if (dataList.size() == MAX_CLUSTER_NUM) {
            // From two members down to one: the count marker is replaced by an individual marker
            // for the single remaining id.
            dataList.remove(deviceId);

            rmBDClusterItem.mClusterMarker.remove();
            rmBDClusterItem.mClusterMarker = null;

            // After the removal, exactly one id remains, so index 0 is that vehicle.
            ArrayList<String> list = new ArrayList<>(dataList);
            String keyId = list.get(0);
            if (!allSourceDataHashMap.containsKey(keyId)) {
                return;
            }

            RMGPSData gpsData = allSourceDataHashMap.get(keyId);
            LatLng position = new LatLng(gpsData.mRMGPSPoint.latitude, gpsData.mRMGPSPoint.longitude);
            View view = ViewUtil.getVehicleView(mContext, gpsData);
            if (view == null) {
                return;
            }

            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(view);

            MarkerOptions markerOptions = new MarkerOptions().position(position).icon(descriptor).zIndex(Z_INDEX);

            Marker vehicleMarker = (Marker) mBaiduMap.addOverlay(markerOptions);
            vehicleMarker.setTitle(String.valueOf(RmMapView.MARKER_VEHICLE));
            allVehicleNameMarker.put(keyId, vehicleMarker);
            rmBDClusterItem.noClusterMap.put(keyId, vehicleMarker);
            dataList.add(keyId);
        } else {

            // A single-member cluster shows an individual marker; removing it leaves the cluster
            // empty.
            if (rmBDClusterItem.noClusterMap.containsKey(deviceId)) {
                Marker marker = rmBDClusterItem.noClusterMap.get(deviceId);
                removeMarker(marker);
                if (allVehicleNameMarker.containsKey(deviceId)) {
                    allVehicleNameMarker.remove(deviceId);
                }
                rmBDClusterItem.noClusterMap.remove(deviceId);
            } else {
                LogManager.d("mBaiduMap","rmBDClusterItem.noClusterMap.containsKey(vehicleId) vehicleId = " + deviceId + ", vehicleName = " + vehicleName);
            }

            dataList.remove(deviceId);
        }

        rmBDClusterItem.lastCount = dataList.size();

        allSourceDataHashMap.remove(deviceId);

        // An empty cluster is dropped from the list so that clustering no longer matches points
        // against it.
        if (dataList.isEmpty()) {
            LogManager.d("mBaiduMap","dataList.isEmpty()");
            allSourceClusterItemList.remove(rmBDClusterItem);
            allVehicleClusterHashMap.remove(deviceId);
        }
    }

    /**
     * Only the mark maps and the stored record are touched, all keyed by the same string; cluster
     * membership and vehicle markers stay as they are.
     */
    @Override
    public void removeVehicleFromMap(String vehicleName) {

        if (markMarkerMap.get(vehicleName) != null) {
            markMarkerMap.get(vehicleName).remove();
            markMarkerMap.remove(vehicleName);
        }

        if (markerDataHashMap.get(vehicleName) != null) {
            markerDataHashMap.remove(vehicleName);
        }

        if (allSourceDataHashMap.get(vehicleName) != null) {
            allSourceDataHashMap.remove(vehicleName);
        }
    }

    /**
     * Clears every overlay on the Baidu map, whether vehicle, cluster, mark or overlay marker; the
     * maps in this class that hold Marker references are not emptied here.
     */
    @Override
    public void clearOverlay() {
        mBaiduMap.clear();
    }

    /**
     * Looks up the stored record by the given key, which is the device id under which records are
     * stored. It returns null for a null, empty or unknown key.
     */
    @Override
    public RMGPSData queryGPSDataByVehicleName(String vehicleName) {
        if (vehicleName == null || "".equals(vehicleName)) {
            return null;
        }
        if (allSourceDataHashMap.containsKey(vehicleName)) {
            return allSourceDataHashMap.get(vehicleName);
        }
        return null;
    }

    /**
     * Locking stores the name and centers on the vehicle once; unlocking only clears the stored
     * name.
     */
    @Override
    public void lockVehicleByName(String vehicleName, boolean lock) {
        if (vehicleName == null || "".equals(vehicleName)) {
            return;
        }
        if (lock) {
            lockVehicle = vehicleName;
            setVehicleToMapCenter(vehicleName);
        } else {
            lockVehicle = "";
        }
    }

    /**
     * Animates to the stored position at the sMaxClusterZoom level; unknown names and null records
     * leave the map as it is.
     */
    @Override
    public void setVehicleToMapCenter(String vehicleName) {
        if (vehicleName == null || "".equals(vehicleName)) {
            return;
        }
        if (allSourceDataHashMap.containsKey(vehicleName)) {
            RMGPSData gpsData = allSourceDataHashMap.get(vehicleName);
            if (gpsData == null) {
                return;
            }
            LatLng latLng = new LatLng(gpsData.mRMGPSPoint.latitude, gpsData.mRMGPSPoint.longitude);
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(latLng).zoom(sMaxClusterZoom);
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }

    /**
     * Unknown type values fall through to the default case and leave the map type unchanged.
     */
    @Override
    public void setMapDrawType(int maptype) {
        switch (maptype) {
            case RmMapView.MAP_TYPE_NORMAL: //地图
                mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                break;
            case RmMapView.MAP_TYPE_SATELLITE: //卫星地图
                mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                break;
            case RmMapView.MAP_TYPE_NONE:
                mBaiduMap.setMapType(3);
                break;
            default:
                break;
        }
    }

    /**
     * Ids that already have a marker are skipped, so repeated calls do not stack duplicates. Each
     * new mark gets the map_loc icon and is recorded with its data.
     */
    @Override
    public void addMarkIconToMap(List<RMMarkData> markDataList) {
        if (markDataList == null) {
            return;
        }
        for (RMMarkData markData : markDataList) {
            if (markMarkerMap.get(markData.mMarkID) != null) {
                continue;
            }
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.drawable.map_loc);
            String id = markData.mMarkID;
            LatLng latLng = new LatLng(markData.mRMGPSPoint.latitude, markData.mRMGPSPoint.longitude);
            MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(descriptor).zIndex(Z_INDEX);
            Marker marker = (Marker) mBaiduMap.addOverlay(markerOptions);
            marker.setTitle(String.valueOf(RmMapView.MARKER_STATION));
            markMarkerMap.put(id, marker);
            markerDataHashMap.put(id, markData);

        }
    }

    /**
     * Disposes only a subscription that is still live; null or already disposed ones are left
     * alone.
     */
    private void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Drops any earlier pending request, so only the latest view-to-marker conversion is kept.
     * Both the conversion and the result handler run on the Android main thread. The handler
     * ignores the returned code: it records a mark entry for the id and notifies the listener even
     * when no marker was drawn.
     */
    @Override
    public void addMarkIconToMap(View markView, RMGPSData markData) {
        LatLng latLng = new LatLng(markData.mRMGPSPoint.latitude, markData.mRMGPSPoint.longitude);
        dispose(addMarkIconToMapDisposable);
        addMarkIconToMapDisposable = Observable.fromCallable(() -> getBitmapDescriptor(markView, markData))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    RMGPSPoint point = markData.mRMGPSPoint;
                    String id = markData.mDeviceId;
                    mBDMapView.invalidate();
                    RMMarkData markData1 = new RMMarkData(id, id, point, "");
                    markerDataHashMap.put(id, markData1);
                    if (onBaseInfoListener != null) {
                        onBaseInfoListener.onRefreshData(id, markData.mRMGPSPoint);
                    }
                });

    }

    /**
     * Measures with UNSPECIFIED specs so the view takes its own preferred size, lays it out at the
     * origin, then renders it into the drawing cache. The cache is returned, or null when it is
     * missing or recycled.
     */
    private Bitmap convertViewToBitmap(View view) {

        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        //设置View显示的大小尺寸
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        //打开绘图缓存
        view.buildDrawingCache();

        Bitmap drawingCache = view.getDrawingCache();
        if (drawingCache != null && !drawingCache.isRecycled()) {
            return drawingCache;
        }
        return null;
    }

    /**
     * Creates or updates the marker for markData's device id from the rendered view. It returns -1
     * when no descriptor was built and 0 otherwise, including when a mapped id holds a null
     * marker.
     */
    private Integer getBitmapDescriptor(View markView, RMGPSData markData) {

        Bitmap bitmap = convertViewToBitmap(markView);
        BitmapDescriptor pointBitmap = BitmapDescriptorFactory.fromBitmap(bitmap);
        descriptors.add(pointBitmap);

        RMGPSPoint point = markData.mRMGPSPoint;
        String id = markData.mDeviceId;


        LatLng latLng = new LatLng(point.latitude, point.longitude);
        int zIndex = Z_INDEX;
        // The descriptor was already added to descriptors before this check.
        if (pointBitmap == null) {
            return -1;
        }
        Marker marker;
        // An existing marker is reused: its icon and position change, and its z-index stays as
        // first set.
        if (markMarkerMap.containsKey(id)) {
            marker = markMarkerMap.get(id);
            if (marker == null) {
                return 0;
            }
            marker.setIcon(pointBitmap);
            marker.setPosition(latLng);
            markMarkerMap.put(id, Objects.requireNonNull(markMarkerMap.get(id)));
        } else {

            // A record with a non-empty alarm name is drawn at z-index 9, above the z-index 5 used
            // by the other markers.
            if (!TextUtils.isEmpty(markData.mAlarmName)) {
                zIndex = 9;
            }
            MarkerOptions markerOptions = new MarkerOptions().position(latLng)
                    .icon(pointBitmap)
                    .zIndex(zIndex);
            // 把Marker绘制到地图上
            marker = (Marker) mBaiduMap.addOverlay(markerOptions);
            marker.setTitle(String.valueOf(RmMapView.MARKER_VEHICLE));
            markMarkerMap.put(id, marker);
        }

        // The record is stored without any clustering, so a later resetClusterAll replays it into
        // the cluster path.
        allSourceDataHashMap.put(id, markData);
        allVehicleNameMarker.put(id, marker);

        return 0;
    }

    @Override
    public void removeMarkIconFromMap(List<Integer> removeIdList) {
        if (removeIdList == null) {
            return;
        }
        for (int num : removeIdList) {
            // Mark ids are kept as strings.
            String id = String.valueOf(num);
            if (markMarkerMap.get(id) != null) {
                markMarkerMap.get(id).remove();
                markMarkerMap.remove(id);
                markerDataHashMap.remove(id);
            }
        }
    }

    /**
     * The current map status bounds, returned as a LatLngBounds typed as Object.
     */
    @Override
    public Object getBounds() {
        return mBaiduMap.getMapStatus().bound;
    }

    @Override
    public RMGPSPoint getMapCenter() {
        LatLng latLng = mBaiduMap.getMapStatus().target;
        if (latLng != null) {
            return new RMGPSPoint(latLng.latitude, latLng.longitude);
        }
        return null;
    }

    /**
     * The bound is only checked for null and printed. The returned corners come from projecting
     * the MapView's pixel corners, in this order: top-right, bottom-left, top-left, bottom-right.
     */
    @Override
    public List<RMGPSPoint> getMapRange() {
        LatLngBounds bounds = mBaiduMap.getMapStatus().bound;
        if (bounds == null) {
            return null;
        }
        List<RMGPSPoint> rangePoints = new ArrayList<>();
        Projection projection = mBaiduMap.getProjection();
        // Corners of the visible map area in screen coordinates
        LatLng northeastPoint1 = projection.fromScreenLocation(new Point(mMapView.getWidth(), 0));
        LatLng northeastPoint2 = bounds.northeast;
        LatLng southwestPoint1 = projection.fromScreenLocation(new Point(0, mMapView.getHeight()));
        LatLng southwestPoint2 = bounds.southwest;
        LatLng northwestPoint1 = projection.fromScreenLocation(new Point(0, 0));
        LatLng southeastPoint1 = projection.fromScreenLocation(new Point(mMapView.getWidth(), mMapView.getHeight()));
        System.out.println("northeastPoint1: " + northeastPoint1.toString());
        System.out.println("northeastPoint2: " + northeastPoint2.toString());
        System.out.println("southwestPoint1: " + southwestPoint1.toString());
        System.out.println("southwestPoint2: " + southwestPoint2.toString());
        System.out.println("northwestPoint1: " + northwestPoint1.toString());
        System.out.println("southeastPoint1: " + southeastPoint1.toString());
        rangePoints.add(new RMGPSPoint(northeastPoint1.latitude, northeastPoint1.longitude));
        rangePoints.add(new RMGPSPoint(southwestPoint1.latitude, southwestPoint1.longitude));
        rangePoints.add(new RMGPSPoint(northwestPoint1.latitude, northwestPoint1.longitude));
        rangePoints.add(new RMGPSPoint(southeastPoint1.latitude, southeastPoint1.longitude));
        return rangePoints;
    }

    @Override
    public float getMaxZoomLevel() {
        return mBaiduMap.getMaxZoomLevel();
    }

    @Override
    public float getMinZoomLevel() {
        return mBaiduMap.getMinZoomLevel();
    }

    /**
     * Falls back to the minimum zoom when the map or its status is unavailable.
     */
    @Override
    public float getMapZoomLevel() {
        if (mBaiduMap != null && mBaiduMap.getMapStatus() != null) {
            return mBaiduMap.getMapStatus().zoom;
        }
        return getMinZoomLevel();
    }

    @Override
    public Object getProjection() {
        return mProjection;
    }

    @Override
    public void setAllGesturesEnabled(boolean b) {
        mBaiduMap.getUiSettings().setAllGesturesEnabled(b);
    }

    @Override
    public void setMyLocationEnabled(boolean b) {
        mBaiduMap.setMyLocationEnabled(b);
    }

    @Override
    public void showInfoWindow(View bubleView, RMGPSPoint gpsPoint) {
        InfoWindow infoWindow = new InfoWindow(bubleView, new LatLng(gpsPoint.latitude, gpsPoint.longitude), -45);
        mBaiduMap.showInfoWindow(infoWindow);
    }

    @Override
    public void hideInfoWindow() {
        mBaiduMap.hideInfoWindow();
    }

    /**
     * Hides both the SDK MapView and its wrapping BDMapView; showMapView restores their visibility
     * but not their backgrounds.
     */
    @Override
    public void hideMapView() {
        mMapView.setBackgroundColor(Color.TRANSPARENT);
        mMapView.setVisibility(View.GONE);
        mBDMapView.setBackgroundColor(Color.TRANSPARENT);
        mBDMapView.setVisibility(View.GONE);
    }

    @Override
    public void showMapView() {
        mMapView.setVisibility(View.VISIBLE);
        mBDMapView.setVisibility(View.VISIBLE);
    }

    /**
     * Raises the vehicle's individual marker above the others; ids without one are ignored.
     */
    @Override
    public void peakInMap(String vehicleName) {
        if (allVehicleNameMarker.get(vehicleName) != null) {
            Marker marker = allVehicleNameMarker.get(vehicleName);
            marker.setToTop();
        }
    }

    @Override
    public void showZoomControls(boolean select) {
        mMapView.showZoomControls(select);
    }

    /**
     * Removes every individual vehicle marker and empties the id-to-marker map; cluster items and
     * count markers are left as they are.
     */
    @Override
    public void recycle() {
        for (String av : allVehicleNameMarker.keySet()) {
            Marker marker = allVehicleNameMarker.get(av);
            marker.remove();
        }
        allVehicleNameMarker.clear();
    }

    /**
     * Casts the context to Activity to get its inflater, so this requires an Activity context.
     * Each call renders a new icon with the given background and text; an existing marker for the
     * id is moved and re-iconed instead of a second one being added.
     */
    @Override
    public void addOverlay(String deviceId, String carID, int resId, RMGPSPoint point) {
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        View view = inflater.inflate(R.layout.map_marker_outer_new, null);
        ImageView outer = view.findViewById(R.id.map_outer_outer);
        outer.setBackgroundResource(resId);
        TextView map_outer_txt = view.findViewById(R.id.map_outer_txt);
        map_outer_txt.setText(carID);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(view);
        LatLng latLng = new LatLng(point.latitude, point.longitude);
        Marker marker;
        if (mDeviceId_MarkerMap.containsKey(deviceId)) {
            marker = mDeviceId_MarkerMap.get(deviceId);
            marker.setIcon(bitmapDescriptor);
            marker.setPosition(latLng);
        } else {
            MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(bitmapDescriptor).zIndex(Z_INDEX);
            marker = (Marker) mBaiduMap.addOverlay(markerOptions);
        }
        mDeviceId_MarkerMap.put(deviceId, marker);
        marker.setToTop();
    }

    /**
     * Removes and forgets the addOverlay marker for the id; unknown ids are ignored.
     */
    @Override
    public void removeOverlay(String idInfo) {
        if (mDeviceId_MarkerMap.get(idInfo) != null) {
            mDeviceId_MarkerMap.get(idInfo).remove();
            mDeviceId_MarkerMap.remove(idInfo);
        }
    }

    /**
     * Returns the live map itself, so changes made by the caller act on this class's state.
     */
    public Map<String, Marker> getAllVehicleNameMarker() {
        return allVehicleNameMarker;
    }
}
