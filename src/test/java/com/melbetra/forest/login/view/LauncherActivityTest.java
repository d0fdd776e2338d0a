/*
 * Robolectric tests of what the launcher opens. With auto-login off, the splash timer ends in
 * LoginActivity. With auto-login on and one saved server and user pointing at a local
 * PlatformServer, the launcher logs in and opens the main tabs for an admin or driver registration
 * for a driver. The SharedPreferencesUtil, NetImpl and ServerUtils singletons outlive each test,
 * so every test sets the preferences it needs and tearDown clears the network session.
 */
package com.melbetra.forest.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.biz.NetImpl;
import com.melbetra.forest.login.model.ServerEntity;
import com.melbetra.forest.login.model.UserEntity;
import com.melbetra.forest.register.view.DriverRegisterActivity;
import com.melbetra.forest.tab.view.MainTabActivity;
import com.melbetra.forest.utils.SharedPreferencesUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /**
     * Ends the platform session and resets ServerUtils after each test, so a login made by one
     * test is not still held when the next one starts.
     */
    @After
    public void tearDown() {
        NetImpl.getInstance().logoutServer();
        ServerUtils.getInstance().recycle();
    }

    // J1: on a fresh install (no auto-login) the splash animation ends in the login screen
    @Test
    public void freshInstallOpensLoginWhenTheSplashEnds() {
        SharedPreferencesUtil.getInstance().setAutoLogin(false); // the preferences singleton outlives a test
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        // The main looper is paused under Robolectric, so the splash delay only elapses when its
        // clock is advanced; the assertion below holds only if that delay is at most two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // getNextStartedActivity returns the intent the launcher started; if nothing was started
        // it is null and this line fails with a NullPointerException instead of an assertion
        // message.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        // The launcher must finish itself after handing over, so back from the next screen does
        // not return to the splash.
        assertTrue(launcher.isFinishing());
    }

    /** Launches with auto-login on and this user as the first saved one; returns the screen opened. */
    private static String autoLogin(String user, String password) {
        // PlatformServer.start() returns the port it listens on, which becomes the saved server
        // address.
        String server = "127.0.0.1:" + PlatformServer.start();
        ServerEntity saved = new ServerEntity();
        saved.setServerName(server);
        saved.setUserList(new ArrayList<>(Collections.singletonList(new UserEntity(user, password, server))));
        SharedPreferencesUtil preferences = SharedPreferencesUtil.getInstance();
        // The saved list holds exactly one server with one user, so that user is the first saved
        // one the launcher logs in with.
        preferences.putServerList(new ArrayList<>(Collections.singletonList(saved)));
        preferences.setAutoLogin(true);
        preferences.setLogout(false);

        // The login reply comes from a socket on another thread, so idling the looper once is not
        // enough. The loop advances looper time in 100 ms steps and checks for a started screen
        // until 20 s of wall-clock time have passed.
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        Intent next = null;
        long end = System.currentTimeMillis() + 20000;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(launcher).getNextStartedActivity();
        }
        assertNotNull("the launcher opened nothing", next);
        assertTrue(launcher.isFinishing());
        return next.getComponent().getClassName();
    }

    // J3: auto-login with the first saved server and user opens the main tabs, or for a driver the registration
    @Test
    public void autoLoginOpensTheMainTabsOrTheDriverRegistration() {
        // The second call runs in the same test without tearDown in between. It saves a new server
        // list and flags and logs the driver in while the admin's session from the first call is
        // still set.
        assertEquals(MainTabActivity.class.getName(), autoLogin("admin", "admin123"));
        assertEquals(DriverRegisterActivity.class.getName(), autoLogin("driver", "driver123"));
    }
}
