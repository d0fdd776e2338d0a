package com.melbetra.forest.tab.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melbetra.forest.MangroveService;
import com.melbetra.forest.base.entity.HttpMsg;
import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.biz.NetImpl;
import com.melbetra.forest.login.model.LoginResult;
import com.melbetra.forest.login.model.LoginUtils;
import com.melbetra.forest.login.viewmodel.LoginViewModel;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import standin.platform.PlatformServer;

/**
 * Tests of the main tab screen, plus static helpers that other test classes use to log in, open
 * screens and wait.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    private static ServiceController<MangroveService> service;
    private ActivityController<MainTabActivity> controller;
    /**
     * Screens built by open(), newest at index 0.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Idles the main looper until done holds (background work lands there), for up to 30 s. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 1200 rounds of 25 ms sleep give about 30 s. The condition is checked again after the
        // loop so a timeout fails the test.
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Builds and shows a screen as the host does; closeOpened() destroys it when the test ends. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> opening = Robolectric.buildActivity(screen, intent).setup();
        // Inserted at the front so closeOpened() destroys the newest screen first.
        opened.add(0, opening);
        return opening.get();
    }

    /**
     * Destroys the screens open() built, newest first. A screen left alive stays registered on the
     * process-wide EventBus and takes the next test's events (a video fragment counts its surfaces).
     */
    public static void closeOpened() {
        opened.forEach(ActivityController::close);
        opened.clear();
    }

    /** Logs in as the login screen does and opens the main screen. */
    public static ActivityController<MainTabActivity> loginAndOpen(String user, String password) throws Exception {
        int port = PlatformServer.start();
        // The service exists before the login, as it does in the running app.
        service = Robolectric.buildService(MangroveService.class).create(); // the host's part: the bound service
        LoginViewModel viewModel = new LoginViewModel();
        viewModel.loginWebServer(LoginUtils.getInstance().getUserEntity(user, password, "127.0.0.1:" + port));
        idleUntil(() -> viewModel.mLoginWebLiveData.getValue() != null);
        HttpMsg msg = viewModel.mLoginWebLiveData.getValue();
        assertEquals(LoginResult.SUCCESS, ((LoginResult) msg.getMsg()).getErrorCode());
        ServerUtils.getInstance().initServerAddress();
        // This screen is not added to opened, so the caller must destroy it; tearDown does this
        // through controller.
        return Robolectric.buildActivity(MainTabActivity.class).setup();
    }

    /**
     * Builds each row afresh and skips rows without a label view, such as the list's pull header.
     * Label indexes are therefore offset from adapter positions.
     */
    public static List<String> labels(ListView list) {
        List<String> labels = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView label = adapter.getView(i, null, list).findViewById(R.id.id_treenode_label);
            if (label != null) labels.add(label.getText().toString());
        }
        return labels;
    }

    @After
    public void tearDown() {
        // Runs pause and stop before destroy, so the screen goes through the same lifecycle order
        // as on a device.
        if (controller != null) controller.pause().stop().destroy();
        NetImpl.getInstance().logoutServer();
        if (service != null) service.destroy();
        ServerUtils.getInstance().recycle();
    }

    @Test
    public void treeShowsGroupsAndVehiclesAndChecksAndSearches() throws Exception {
        controller = loginAndOpen("admin", "admin123");
        MainTabActivity activity = controller.get();
        ListView tree = activity.mTreeListView.getRefreshableView();
        // groups with their online/total counts from the session's online pushes, vehicles under them
        idleUntil(() -> labels(tree).contains("Fleet [2/3]"));
        // Depth-first order: each group is followed by its subgroups and vehicles.
        assertEquals(java.util.Arrays.asList("Fleet [2/3]", "North depot [2/2]", "Truck 101", "Van 102",
                "South depot [0/1]", "Bus 103"), labels(tree));

        // the map's vehicle button opens the drawer with check boxes; checking Truck 101 is saved
        activity.findViewById(R.id.btn_vehicle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int truck = labels(tree).indexOf("Truck 101") + 1; // the list's first row is the pull header
        View row = tree.getAdapter().getView(truck, null, tree);
        View box = row.findViewById(R.id.car_mark);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.performClick();
        // The subscription list stores the vehicle's id, "101", not its label.
        idleUntil(() -> SharedPreferencesUtil.getInstance().getSubscribeCarList().contains("101"));

        // typing a name shows only the matching vehicles
        activity.mSearchEditText.setText("Van");
        assertEquals(View.VISIBLE, activity.mSearchListView.getVisibility());
        assertEquals(View.GONE, activity.mTreeListView.getVisibility());
        assertEquals(Collections.singletonList("Van 102"), labels(activity.mSearchListView));
    }

    /** Presses a tab as a user does (the tab handler ignores checks made by code). */
    public static void pressTab(View tab) {
        tab.setPressed(true);
        tab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsFollowTheUserRightsAndTheSettingsTabLocksTheDrawer() throws Exception {
        PlatformServer.start();
        // The viewer is added to the server's user list in place and removed in finally. Other
        // tests see the original users even if this login fails.
        JsonArray users = PlatformServer.data().getAsJsonArray("users");
        // Gson parses this text leniently, so unquoted keys and single quotes are accepted.
        JsonObject viewer = new com.google.gson.Gson().fromJson("{userName:'viewer', password:'viewer123', userId:5, enable:1,"
                + " validUntil:'2099-12-31', videoTime:10, rights:['B1-M-4115-a', 'B1-M-4117-b']}", JsonObject.class);
        users.add(viewer);
        try {
            controller = loginAndOpen("viewer", "viewer123");
        } finally {
            users.remove(viewer);
        }
        MainTabActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.mRealTimeButton.getVisibility());
        assertEquals(View.VISIBLE, activity.mRealBackButton.getVisibility()); // track playback right
        assertEquals(View.GONE, activity.mSofetyButton.getVisibility()); // no active-safety right
        assertEquals(View.GONE, activity.mRealVideoButton.getVisibility()); // not single-centre
        assertTrue(activity.mRealTimeButton.isChecked());

        pressTab(activity.mSettingButton);
        // The settings tab locks the drawer closed, and returning to the real-time tab unlocks it.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.mDrawerLayout.getDrawerLockMode(Gravity.START));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("setting"));
        pressTab(activity.mRealTimeButton);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, activity.mDrawerLayout.getDrawerLockMode(Gravity.START));
    }
}
