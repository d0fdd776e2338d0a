/*
 * Robolectric tests of the map layer behind BDMapView. Each test drives BaseMapBDUtil or
 * TrackMapBDUtil, then taps points: a LatLng is turned into a screen point through the view's
 * projection, and touch events are dispatched to the inner map view. The marker click listener
 * records which vehicle was hit, so the recorded list shows which markers exist at a spot after
 * clustering, moves, removals or replay. setUp attaches the view to a resumed activity and calls
 * the view's onCreate and onResume before any test. Tests idle the main looper wherever work is
 * posted to it.
 */
package com.symetia.baidumapsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;
import com.symetia.rmmapdemo.entity.RMGPSData;
import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmmapdemo.entity.RMMarkData;
import com.symetia.rmmapdemo.entity.RMTrack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BDMapViewTest {
    private Activity activity;
    private BDMapView mapView;

    @Before
    public void setUp() {
        // Only create() runs here; the activity is started, resumed and made visible after the map
        // view is set as its content, so the view is attached before the rest of the lifecycle
        // runs.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        activity = controller.get();
        mapView = new BDMapView(activity);
        activity.setContentView(mapView);
        controller.start().resume().visible();
        mapView.onCreate(null);
        mapView.onResume();
        // Runs the tasks posted to the main looper during creation, so the map is ready before a
        // test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The id is used as both device id and vehicle name, which is why removeVehicle is later
     * called with the same string twice; every vehicle gets GPS status 1.
     */
    private static RMGPSData vehicle(String id, double latitude, double longitude) {
        return new RMGPSData.RMGPSDataBuild().setDeviceId(id).setVehicleName(id).setGPSStatus(1)
                .setRMGPSPoint(new RMGPSPoint(latitude, longitude)).build();
    }

    /** Taps the map just above the anchor of a marker at the point. */
    private void tap(double latitude, double longitude) {
        Point p = mapView.getProjection().toScreenLocation(new LatLng(latitude, longitude));
        long now = SystemClock.uptimeMillis();
        mapView.getMapView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
        mapView.getMapView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
    }

    /** Centres the map on 30, 120 at zoom 10; the ids of tapped vehicles go to the list, null for a marker of none. */
    private List<String> tappedAtZoom10(BaseMapBDUtil map) {
        List<String> tapped = new ArrayList<>();
        // A marker without vehicle data is recorded as null instead of failing, so any leftover
        // marker at a tapped spot still shows up in the list.
        mapView.setOnMyMarkerClickListener(data -> tapped.add(data == null ? null : data.mDeviceId));
        map.setMapCenter(30.0, 120.0);
        map.setMapZoomLevel(10);
        return tapped;
    }

    @Test
    public void nearVehiclesClusterWhenZoomedOutAndSplitWhenZoomedIn() {
        BaseMapBDUtil map = (BaseMapBDUtil) mapView.getBaseInfoMapUtil();
        List<String> tapped = new ArrayList<>();
        // This listener reads data.mDeviceId directly, so a marker without vehicle data would make
        // it throw.
        mapView.setOnMyMarkerClickListener(data -> tapped.add(data.mDeviceId));
        // as the realtime map does: clusters are worked out again after each move
        mapView.setOnMapStatusChangeListener((zoomChange, center, zoom) -> map.resetClusterAll(false));
        // Centred between A and B so both lie on screen; at zoom 10 the 0.001 degree gap puts them
        // in one cluster.
        map.setMapCenter(30.0, 120.0005);
        map.setMapZoomLevel(10);
        map.addVehicleGPSOnMap(Arrays.asList(vehicle("A", 30.0, 120.0), vehicle("B", 30.0, 120.001)));

        // While clustered, the tap reaches no vehicle marker and no name markers are kept.
        tap(30.0, 120.0);
        assertTrue(tapped.isEmpty());
        assertTrue(map.getAllVehicleNameMarker().isEmpty());

        // The zoom change fires the status listener above, which reclusters; at zoom 18 the two
        // vehicles split and each tap records its own id in order.
        map.setMapZoomLevel(18);
        tap(30.0, 120.0);
        tap(30.0, 120.001);
        assertEquals(Arrays.asList("A", "B"), tapped);

        // Zooming out merges them again, so the tap adds nothing and the count stays at two.
        map.setMapZoomLevel(10);
        tap(30.0, 120.0);
        assertEquals(2, tapped.size());
    }

    @Test
    public void aVehicleMovingBetweenClustersIsStillFollowedAndAResetLeavesNoOldMarker() {
        BaseMapBDUtil map = (BaseMapBDUtil) mapView.getBaseInfoMapUtil();
        List<String> tapped = tappedAtZoom10(map);
        // B and A lie 0.2 degrees apart, each in its own cluster at zoom 10.
        map.addVehicleGPSOnMap(Arrays.asList(vehicle("B", 30.0, 120.1), vehicle("A", 30.0, 119.9)));
        // A joins B's cluster, which shows a count icon, and its own empties; then A moves back out
        map.updateVehicleGPS(Collections.singletonList(vehicle("A", 30.0, 120.1)), false);
        map.updateVehicleGPS(Collections.singletonList(vehicle("A", 30.0, 119.9)), false);
        // Each tap finds its vehicle at its last position, so the marker followed A through both
        // moves.
        tap(30.0, 120.1);
        tap(30.0, 119.9);
        assertEquals(Arrays.asList("B", "A"), tapped);

        // After a full recluster B is removed; the tap at its spot adding nothing shows that the
        // reset left no older marker behind.
        map.resetClusterAll(false);
        map.removeVehicle("B", "B");
        tap(30.0, 120.1);
        assertEquals(Arrays.asList("B", "A"), tapped);
    }

    @Test
    public void offScreenVehiclesAreDrawnOnceInViewAndGoWhenRemoved() {
        BaseMapBDUtil map = (BaseMapBDUtil) mapView.getBaseInfoMapUtil();
        List<String> tapped = tappedAtZoom10(map);
        // C starts at longitude 121, off screen for this centre and zoom, while E at 119.9 is in
        // view.
        map.addVehicleGPSOnMap(Arrays.asList(vehicle("C", 30.0, 121.0), vehicle("E", 30.0, 119.9)));
        // C comes into view through an update, then leaves it again and is removed while away
        map.updateVehicleGPS(Collections.singletonList(vehicle("C", 30.0, 120.0)), false);
        // Recording C here shows the update drew it once it came into view.
        tap(30.0, 120.0);
        map.updateVehicleGPS(Collections.singletonList(vehicle("C", 30.0, 121.0)), false);
        map.removeVehicle("C", "C");
        // The tap adds nothing and the query finds no data, so removing C while off screen dropped
        // both its marker and its record.
        tap(30.0, 120.0);
        assertEquals(Arrays.asList("C"), tapped);
        assertNull(map.queryGPSDataByVehicleName("C"));

        // E leaves the view through an update, F is added off screen and taken off the map; the map
        // moves to E and back
        map.updateVehicleGPS(Collections.singletonList(vehicle("E", 30.0, 121.0)), false);
        // F is added off screen and then taken off the map only.
        map.addVehicleGPSOnMap(Collections.singletonList(vehicle("F", 30.0, 121.0)));
        map.removeVehicleFromMap("F");
        map.setMapCenter(30.0, 120.9);
        // The map moves to E's new position without repainting, then back to the first centre.
        map.mapMoveNoPaint();
        map.setMapCenter(30.0, 120.0);
        // Nothing is recorded at E's old spot, so no marker of E stayed there.
        tap(30.0, 119.9);
        assertEquals(Arrays.asList("C"), tapped);
    }

    @Test
    public void markIconsAreRemovedByIdAndTheMapRangeIsItsFourCorners() {
        BaseMapBDUtil map = (BaseMapBDUtil) mapView.getBaseInfoMapUtil();
        List<String> mapTouches = new ArrayList<>();
        mapView.setOnMyMapTouchListener(() -> mapTouches.add("map"));
        map.setMapCenter(30.0, 120.0);
        // The mark's id is the string 7, but removal takes the integer 7.
        map.addMarkIconToMap(Collections.singletonList(new RMMarkData("7", "Depot", new RMGPSPoint(30.0, 120.0), "")));
        map.removeMarkIconFromMap(Collections.singletonList(7));
        // With the mark gone, the tap reaches the map touch listener exactly once.
        tap(30.0, 120.0);
        assertEquals(1, mapTouches.size());
        assertEquals(4, map.getMapRange().size());
    }

    @Test
    public void trackReplayMovesTheVehicleOnToTheLastPoint() {
        TrackMapBDUtil tracks = (TrackMapBDUtil) mapView.getTrackInfoMapUtil();
        BaseMapBDUtil map = (BaseMapBDUtil) mapView.getBaseInfoMapUtil();
        RMTrack track = new RMTrack();
        track.setTrackID(7);
        track.setTrackName("Truck 7");
        track.setVehicleId("dev7");
        CopyOnWriteArrayList<RMGPSPoint> points = new CopyOnWriteArrayList<>();
        for (int i = 0; i < 5; i++) {
            RMGPSPoint point = new RMGPSPoint(30.0 + 0.01 * i, 120.0);
            point.setGpsTime(100 + 10 * i);
            points.add(point);
        }
        track.setPointList(points);
        tracks.addTrack(track);
        // the track's start and end markers span it
        tracks.zoomToSpan(7);
        // The span runs from 30.00 to 30.04, so its centre is 30.02.
        assertEquals(30.02, map.getMapCenter().latitude, 1e-9);

        tracks.prepare(7, false);
        for (int i = 0; i < 4; i++) {
            // Each play moves the vehicle marker one point on: play(100) gives point 1 at 30.01,
            // and play(130) gives the last point at 30.04. Idling runs the drawing posted to the
            // main looper.
            tracks.play(100 + 10 * i);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(points.get(i + 1).latitude, map.getAllVehicleNameMarker().get("dev7").getPosition().latitude, 1e-9);
        }
        assertEquals(30.04, map.getMapCenter().latitude, 1e-9);
    }

    @Test
    public void reverseGeoCodeAnswersForThePointAskedOrToastsWhenNotFound() {
        List<String> addresses = new ArrayList<>();
        GeoCodeBDUtil geoCode = new GeoCodeBDUtil(activity, addresses::add);
        // The address handed to the callback is the point's own coordinates as text, latitude
        // first.
        geoCode.reverseGeoCode(new RMGPSPoint(22.543096, 114.057865));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("22.543096, 114.057865"), addresses);

        // Latitude 122.5 is out of range, so no address comes back and the not-found toast is
        // shown instead.
        geoCode.reverseGeoCode(new RMGPSPoint(122.5, 114.0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, addresses.size());
        assertEquals("抱歉，未能找到结果", ShadowToast.getTextOfLatestToast());
    }
}
