package com.melbetra.forest.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melbetra.forest.utils.SharedPreferencesUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    // J1: on a fresh install (no auto-login) the splash animation ends in the login screen
    @Test
    public void freshInstallOpensLoginWhenTheSplashEnds() {
        SharedPreferencesUtil.getInstance().setAutoLogin(false); // the preferences singleton outlives a test
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }
}
