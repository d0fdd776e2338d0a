/*
 * End-to-end test of the live map. It logs in as admin through MainTabActivityTest.loginAndOpen
 * and waits for the vehicle tree. It then checks Truck 101 so MapFragment draws a marker keyed by
 * its device number, and pushes a GPS change through PlatformSessions to move the marker. Finally
 * it taps the marker and reads the popup. The truck JsonObject is part of PlatformServer.data()
 * and is changed in place, so its original coordinates are kept in fields and written back in
 * tearDown.
 */
package com.melbetra.forest.monitor.view;

import static com.melbetra.forest.tab.view.MainTabActivityTest.idleUntil;
import static com.melbetra.forest.tab.view.MainTabActivityTest.labels;
import static com.melbetra.forest.tab.view.MainTabActivityTest.loginAndOpen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonObject;
import com.melbetra.forest.base.entity.Node;
import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.biz.NetImpl;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.tab.view.MainTabActivity;
import com.melbetra.forest.utils.SharedPreferencesUtil;
import com.symetia.baidumapsdk.BDMapView;
import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmmapdemo.utils.PositionUtil;

import java.util.HashSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.platform.PlatformServer;
import standin.platform.PlatformSessions;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

    /**
     * The controller is kept so tearDown can run the activity's lifecycle to destroy; lat and lng
     * hold the truck's position before the test moved it.
     */
    private ActivityController<MainTabActivity> controller;
    private JsonObject truck;
    private double lat, lng;

    @After
    public void tearDown() {
        // Writes the original position back into the shared server data, so later tests see the
        // truck where it started.
        truck.addProperty("lat", lat);
        truck.addProperty("lng", lng);
        controller.pause().stop().destroy();
        NetImpl.getInstance().logoutServer();
        ServerUtils.getInstance().recycle();
    }

    @Test
    public void checkedVehicleIsAMarkerThatFollowsGpsPushesAndOpensItsPopup() throws Exception {
        SharedPreferencesUtil.initSharedPreference(RuntimeEnvironment.getApplication());
        // The test starts with no subscribed cars and a fixed zoom level, so saved preferences
        // from earlier runs do not change what is drawn.
        SharedPreferencesUtil.getInstance().putSubscribeCarList(new HashSet<>());
        SharedPreferencesUtil.getInstance().setZoomLevel(16);
        PlatformServer.start();
        truck = PlatformServer.data().getAsJsonArray("vehicles").get(0).getAsJsonObject();
        lat = truck.get("lat").getAsDouble();
        lng = truck.get("lng").getAsDouble();
        controller = loginAndOpen("admin", "admin123");
        MainTabActivity activity = controller.get();
        ListView tree = activity.mTreeListView.getRefreshableView();
        idleUntil(() -> labels(tree).contains("Fleet [2/3]"));
        Node node = null;
        // Finds the tree node with id 101. If it is missing, node stays null and the reflective
        // set below fails.
        for (Node n : activity.getTreeNodes()) {
            if ("101".equals(n.getId())) node = n;
        }
        // a device number apart from the vehicle id, as platforms give (the stand-in gives both alike)
        java.lang.reflect.Field deviceId = Node.class.getDeclaredField("deviceId");
        deviceId.setAccessible(true);
        deviceId.set(node, "D-101");
        // An effectively final copy, so the lambda below can capture the node.
        Node truckNode = node;
        idleUntil(() -> truckNode.getPoint() != null); // its GPS came with the subscription

        // checking Truck 101 in the tree draws it on the map at its position
        MapFragment fragment = (MapFragment) activity.getSupportFragmentManager().findFragmentByTag("realTime");
        // Switches to the vehicle list and runs the posted work before the rows are looked up.
        activity.findViewById(R.id.btn_vehicle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int row = labels(tree).indexOf("Truck 101") + 1;
        // A row view is built for Truck 101 and its check mark is clicked, which runs the same
        // handler as a tap on the shown row.
        tree.getAdapter().getView(row, null, tree).findViewById(R.id.car_mark).performClick();
        idleUntil(() -> fragment.mBaseInfoMap.getAllVehicleNameMarker().containsKey("D-101"));
        // The marker sits at the truck's WGS-84 position converted to BD-09 with longitude first,
        // and it must match to 1e-6 degrees.
        RMGPSPoint at = PositionUtil.gps84_to_Bd09(lng, lat);
        assertEquals(at.latitude, marker(fragment).getPosition().latitude, 1e-6);

        // a live GPS push moves the marker
        synchronized (PlatformServer.class) {
            truck.addProperty("lat", lat + 0.001);
        }
        // Asks the server to push vehicle 101's current data to its sessions. The marker should
        // move 0.001 degrees north, to the converted point computed next.
        PlatformSessions.update("101");
        RMGPSPoint moved = PositionUtil.gps84_to_Bd09(lng, lat + 0.001);
        idleUntil(() -> Math.abs(marker(fragment).getPosition().latitude - moved.latitude) < 1e-6);

        // tapping the marker opens its popup: vehicle, speed, time and the platform's address
        BDMapView map = (BDMapView) fragment.mRmMapView;
        // The moved marker's position is projected to screen pixels, and the down and up events
        // are sent just above it as one tap.
        Point p = map.getProjection().toScreenLocation(new LatLng(moved.latitude, moved.longitude));
        long now = SystemClock.uptimeMillis();
        map.getMapView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
        map.getMapView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
        // The marker's popup is the latest popup window the application has shown.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // the address comes from the platform's reverse geocode of the marker's (BD-09) point
        idleUntil(() -> !text(pop, R.id.pop_position_content).isEmpty());
        assertEquals("Truck 101", text(pop, R.id.pop_title));
        assertEquals("52 KM/H", text(pop, R.id.pop_speed_content));
        assertEquals("1 Harbour Road, Central District", text(pop, R.id.pop_position_content));
        // The time must be formatted as year-month-day and hour:minute:second, for example
        // 2020-01-02 03:04:05.
        assertTrue(text(pop, R.id.pop_time_content).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    /**
     * Looks up the marker by device number; this returns null while it has not been drawn.
     */
    private static Marker marker(MapFragment fragment) {
        return fragment.mBaseInfoMap.getAllVehicleNameMarker().get("D-101");
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
