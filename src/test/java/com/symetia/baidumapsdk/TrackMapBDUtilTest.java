/*
 * Robolectric tests of track replay through TrackMapBDUtil on a BDMapView. Each test builds a
 * track, prepares it, steps it with play(time) or playTrack(id, index), and checks the map
 * controller's overlay list and the position of the vehicle's marker. The overlay list is read by
 * reflection because it is package-private in another package. One test blocks the timer through
 * the callback hook to see which point a posted tick draws; another checks the icon of a live
 * vehicle.
 */
package com.symetia.baidumapsdk;

import static com.melbetra.forest.tab.view.MainTabActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.symetia.rmmapdemo.entity.RMGPSData;
import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmmapdemo.entity.RMTrack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TrackMapBDUtilTest {
    private BDMapView mapView;
    private BaseMapBDUtil map;
    private TrackMapBDUtil tracks;

    @Before
    public void setUp() {
        // setup() runs create, start, resume and visible in one call.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mapView = new BDMapView(activity);
        activity.setContentView(mapView);
        mapView.onCreate(null);
        shadowOf(Looper.getMainLooper()).idle();
        map = (BaseMapBDUtil) mapView.getBaseInfoMapUtil();
        tracks = (TrackMapBDUtil) mapView.getTrackInfoMapUtil();
    }

    /** A track of five points northward from (30, 120), ten seconds apart. */
    private static RMTrack track(int id, String vehicle) {
        // Latitudes run from 30.00 to 30.04 at longitude 120, with GPS times from 100 to 140.
        CopyOnWriteArrayList<RMGPSPoint> points = new CopyOnWriteArrayList<>();
        for (int i = 0; i < 5; i++) {
            RMGPSPoint point = new RMGPSPoint(30.0 + 0.01 * i, 120.0);
            point.setGpsTime(100 + 10 * i);
            points.add(point);
        }
        RMTrack track = new RMTrack();
        track.setTrackID(id);
        track.setTrackName(vehicle);
        // The vehicle id doubles as the track name and is the key of the vehicle marker.
        track.setVehicleId(vehicle);
        track.setPointList(points);
        return track;
    }

    private List<?> overlays() {
        try {
            Field field = BaiduMap.class.getDeclaredField("mOverlays");
            field.setAccessible(true);
            return (List<?>) field.get(mapView.getBaiduMap());
        } catch (ReflectiveOperationException e) {
            // A reflection failure fails the test instead of being hidden.
            throw new AssertionError(e);
        }
    }

    private double vehicleLatitude() {
        return map.getAllVehicleNameMarker().get("dev7").getPosition().latitude;
    }

    @Test
    public void stopRemovesTheReplayedLinesAndSteppingAfterStopStartsAgain() throws Exception {
        tracks.addTrack(track(7, "dev7"));
        tracks.prepare(7, false);
        tracks.play(120); // seeks: a line up to point 2 and the segment on to point 3
        idleUntil(() -> overlays().size() == 6); // the track's line and end markers, the vehicle, both lines
        // This steps on to point 3; stop then leaves only the track's line and its two end
        // markers.
        tracks.playTrack(7, 3);
        tracks.stop(7);
        assertEquals(3, overlays().size());

        tracks.playTrack(7, 0); // one vehicle marker and one segment
        assertEquals(5, overlays().size());
    }

    @Test
    public void preparingAgainAfterStopReplaysTheTrackOnce() {
        RMTrack track = track(7, "dev7");
        tracks.addTrack(track);
        tracks.prepare(7, false);
        tracks.stop(7);
        // After prepare, stop and prepare again, stepping indices 0 to 4 must leave the vehicle on
        // point 4, at 30.04.
        tracks.prepare(7, false);
        for (int i = 0; i < 5; i++) {
            tracks.playTrack(7, i);
        }
        assertEquals(track.getPointList().get(4).latitude, vehicleLatitude(), 1e-9);
    }

    @Test
    public void theLastAddedTrackPlaysWithItsOwnDataAlsoAtZeroPoints() {
        tracks.addTrack(track(1, "other"));
        RMTrack track = track(2, "dev2");
        List<RMGPSPoint> points = track.getPointList();
        points.get(1).latitude = 0; // a point without a fix
        points.get(1).longitude = 0;
        tracks.addTrack(track);
        tracks.prepare(2, false);
        // assertSame checks that the vehicle's source data holds the prepared track's own first
        // point object, not a point of the other track.
        assertSame(points.get(0), map.allSourceDataHashMap.get("dev2").mRMGPSPoint);
        // Playing at time 130 sets the source data to point 3, even though point 1 has zero
        // coordinates.
        tracks.play(130);
        assertSame(points.get(3), map.allSourceDataHashMap.get("dev2").mRMGPSPoint);
    }

    @Test
    public void timerPlaybackDrawsEachTickForThePointItWasPostedAt() throws Exception {
        RMTrack track = track(7, "dev7");
        tracks.addTrack(track);
        tracks.prepare(7, true);
        CompletableFuture<Void> secondTick = new CompletableFuture<>(), release = new CompletableFuture<>();
        // The hook runs on the timer's thread; at the second tick it signals and waits, so the
        // main looper still holds the first tick's drawing.
        tracks.callback = index -> {
            if (index == 1) { // holds the timer after its second tick
                secondTick.complete(null);
                release.join();
            }
        };
        // Runs the work posted by prepare before the timer starts.
        shadowOf(Looper.getMainLooper()).idle();
        tracks.play(0);
        try {
            // The timeout makes the test fail instead of hanging.
            secondTick.get(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).runOneTask(); // the first tick's drawing
            // The first tick draws point 1, the point it was posted for, although the timer has
            // already moved on.
            assertEquals(track.getPointList().get(1).latitude, vehicleLatitude(), 1e-9);
        } finally {
            // finally stops the timer and releases the blocked thread even when an assertion
            // fails.
            tracks.stop(7);
            release.complete(null);
        }
    }

    @Test
    public void theFirstLivePointShowsTheVehicleIcon() throws Exception {
        RMTrack track = new RMTrack();
        track.setTrackID(9);
        track.setPointList(new CopyOnWriteArrayList<>(new RMGPSPoint[]{new RMGPSPoint(30.0, 120.0)}));
        // A real-time track of one point gets its first live data at the same position.
        tracks.addRealTimeTrack(track);
        tracks.addRealTimeRMGPSData(9, new RMGPSData.RMGPSDataBuild().setVehicleName("Truck 9")
                .setRMGPSPoint(new RMGPSPoint(30.0, 120.0)).build());
        // The marker's icon field is read by reflection; the first overlay on the map must have
        // one.
        Field icon = Marker.class.getDeclaredField("mIcon");
        icon.setAccessible(true);
        assertNotNull(icon.get(overlays().get(0)));
    }
}
