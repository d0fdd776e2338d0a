package com.melbetra.forest.setting.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.melbetra.forest.base.fragment.FragmentCommonDialog;
import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.login.model.LoginUtils;
import com.melbetra.forest.login.view.LoginActivity;
import com.melbetra.forest.login.viewmodel.LoginViewModel;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.tab.view.MainTabActivity;
import com.melbetra.forest.utils.SharedPreferencesUtil;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    /**
     * Assigned in the test; tearDown destroys it with no null check.
     */
    private ActivityController<MainTabActivity> main;

    @After
    public void tearDown() {
        main.destroy();
        ServerUtils.getInstance().recycle();
    }

    /**
     * Runs the main-looper tasks that fall due within the next 100 ms of looper time; both polling
     * loops call it once per round.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    // J21 + J5: the settings tab shows user, server and version; its logout, confirmed, goes back to the login
    @Test
    public void settingsShowTheSessionAndTheirLogoutLeadsBackToLogin() {
        // PlatformServer.start returns the port, and the address built from it is the one the
        // settings tab must show.
        String server = "127.0.0.1:" + PlatformServer.start();
        LoginViewModel login = new LoginViewModel();
        login.loginWebServer(LoginUtils.getInstance().getUserEntity("admin", "admin123", server));
        // Polls until the login LiveData holds a value or 20 s of wall-clock time pass. The loop
        // fails nothing on timeout, so a login that never answers only shows up in the assertions
        // that follow.
        for (long end = System.currentTimeMillis() + 20000; login.mLoginWebLiveData.getValue() == null && System.currentTimeMillis() < end; ) {
            idle();
        }
        // The logout flag is cleared before the main screen opens, so the final isLogout check can
        // pass only if the logout sets it again.
        SharedPreferencesUtil.getInstance().setLogout(false);
        main = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity activity = main.get();
        activity.findViewById(R.id.rb_setting).setPressed(true); // the tab listener takes only a user's press
        activity.findViewById(R.id.rb_setting).performClick();
        idle();

        // The fragment is found under the "setting" tag that the tab switch adds it with.
        SettingFragment settings = (SettingFragment) activity.getSupportFragmentManager().findFragmentByTag("setting");
        assertTrue(settings.isVisible());
        assertEquals("admin", settings.mUserNameTextView.getText().toString());
        assertEquals(server, settings.mServerAddressTextView.getText().toString());
        // The version text is only required to be non-empty.
        assertFalse(settings.mVersionTextView.getText().toString().isEmpty());

        settings.mLogoutButton.performClick();
        idle();
        // The confirm dialog is looked up by SettingFragment's canonical class name, which is the
        // tag it was shown under.
        FragmentCommonDialog confirm = (FragmentCommonDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(SettingFragment.class.getCanonicalName());
        confirm.getDialog().findViewById(R.id.common_dialog_yes).performClick();

        Intent next = null;
        // Each round idles the looper and takes the next started intent; any other intent is
        // consumed and skipped. The loop stops at the first intent naming LoginActivity, or after
        // 20 s.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            idle();
            next = shadowOf(activity).getNextStartedActivity();
            if (next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
                break;
            }
        }
        // On timeout next may still hold an intent for some other screen, so both checks are
        // needed.
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Logout also finishes the main screen, and the shared preferences record the logged-out
        // state.
        assertTrue(activity.isFinishing());
        assertTrue(SharedPreferencesUtil.getInstance().isLogout());
    }
}
