/*
 * Robolectric tests that drive LoginActivity through its fields. They cover the edit texts, the
 * login button and the saved server and user drop-downs. loginScreen sets the privacy flag and the
 * storage permission before the activity is built. login fills the three fields, clears old toasts
 * and clicks. waitFor then polls until a screen opens or a condition holds, because platform
 * replies arrive off the main thread. The drop-down tests seed the saved servers through
 * LoginUtils and GlobalDataUtils and read the result back from SharedPreferencesUtil.
 */
package com.melbetra.forest.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.login.model.LoginUtils;
import com.melbetra.forest.login.model.ServerEntity;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.tab.view.MainTabActivity;
import com.melbetra.forest.utils.GlobalDataUtils;
import com.melbetra.forest.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @After
    public void tearDown() {
        ServerUtils.getInstance().recycle();
    }

    private static LoginActivity loginScreen() {
        // Both settings are in place before setupActivity, so they apply while the screen is
        // created.
        SharedPreferencesUtil.getInstance().setAgreedUserPrivacy(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.setupActivity(LoginActivity.class);
    }

    private static void login(LoginActivity activity, String server, String user, String password) {
        activity.mServerAddressEdit.setText(server);
        activity.mUserNameEdit.setText(user);
        activity.mPasswordEdit.setText(password);
        // Clearing the toasts makes getTextOfLatestToast null until this click shows one. The
        // platform test relies on that null to tell whether the reply has arrived yet.
        ShadowToast.reset();
        activity.mLoginBtn.performClick();
        // This runs only the main-looper work posted by the click. A network reply that comes
        // later on another thread has to be awaited with waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // J4: each empty field is refused with its own tip and nothing is opened
    @Test
    public void emptyFieldsAreRefusedWithTheirTips() {
        LoginActivity activity = loginScreen();
        // Each call leaves exactly one field empty: the server first, then the user name, then the
        // password. Each must give its own string resource as the toast.
        login(activity, "", "admin", "admin123");
        assertEquals(activity.getString(R.string.login_tb_placeholder_server), ShadowToast.getTextOfLatestToast());
        login(activity, "127.0.0.1:6006", "", "admin123");
        assertEquals(activity.getString(R.string.login_tip_input_username), ShadowToast.getTextOfLatestToast());
        login(activity, "127.0.0.1:6006", "admin", "");
        assertEquals(activity.getString(R.string.login_tip_input_password), ShadowToast.getTextOfLatestToast());
        // None of the three refused attempts started an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // J4: against the platform a wrong password gets its tip, the right one opens the main tabs
    @Test
    public void platformLoginTellsAWrongPasswordAndOpensTheMainTabs() {
        String server = "127.0.0.1:" + PlatformServer.start();
        LoginActivity activity = loginScreen();

        login(activity, server, "admin", "wrong");
        // The condition becomes true as soon as any toast appears, which here means the
        // wrong-password reply was handled.
        waitFor(activity, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.login_tip_userpwd_error), ShadowToast.getTextOfLatestToast());

        login(activity, server, "admin", "admin123");
        // A condition that is always false makes waitFor return only when an activity has started,
        // or throw after 20 seconds.
        Intent next = waitFor(activity, () -> false);
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // A successful login saves the server address as the first entry of the stored server
        // list.
        assertEquals(server, SharedPreferencesUtil.getInstance().getServerList().get(0).getServerName());
    }

    // J4: with a saved address typed by hand, a user deleted from its drop-down leaves that server's list
    @Test
    public void deletingAUserOfATypedSavedServerRemovesItFromThatServer() {
        GlobalDataUtils.getInstance().setLoginList(new ArrayList<>());
        LoginUtils.getInstance().writeLoginList("10.0.0.2:6006", "bob", "bob123");
        LoginUtils.getInstance().writeLoginList("10.0.0.1:6006", "admin", "admin123");
        LoginActivity activity = loginScreen();
        assertEquals("10.0.0.1:6006", activity.mServerAddressEdit.getText().toString());

        // The address is typed by hand instead of being picked from the drop-down. The user list
        // must still follow the typed server, so row 0 is bob.
        activity.mServerAddressEdit.setText("10.0.0.2:6006");
        ListView users = activity.mUserRecordListView;
        // getView with a null convertView builds a new row for position 0, and clicking its delete
        // button runs that row's delete handler.
        users.getAdapter().getView(0, null, users).findViewById(R.id.login_delete_record).performClick();
        List<ServerEntity> saved = SharedPreferencesUtil.getInstance().getServerList();
        assertTrue(saved.get(1).getUserList().isEmpty());
        assertEquals("admin", saved.get(0).getUserList().get(0).getUserName());
    }

    // J4: after a user was chosen, choosing a saved server left with no users still lets the user name be typed
    @Test
    public void typingAUserAfterChoosingAServerWithoutUsers() {
        GlobalDataUtils.getInstance().setLoginList(new ArrayList<>());
        LoginUtils.getInstance().writeLoginList("10.0.0.2:6006", "bob", "bob123");
        LoginUtils.getInstance().writeLoginList("10.0.0.1:6006", "admin", "admin123");
        LoginUtils.getInstance().writeLoginList("10.0.0.1:6006", "carl", "carl123");
        GlobalDataUtils.getInstance().getLoginList().get(1).getUserList().clear();
        SharedPreferencesUtil.getInstance().putServerList(GlobalDataUtils.getInstance().getLoginList());
        LoginActivity activity = loginScreen();

        // Position 1 of the current server's users is admin, because carl was written last and
        // comes first.
        activity.mUserRecordListView.performItemClick(null, 1, 1);
        assertEquals("admin", activity.mUserNameEdit.getText().toString());
        activity.mServerRecordListView.performItemClick(null, 1, 1);
        activity.mUserNameEdit.setText("dave");
        // Typing a user name after that choice must leave the chosen server in the address field.
        assertEquals("10.0.0.2:6006", activity.mServerAddressEdit.getText().toString());
    }

    /** Runs the main looper until an activity is started or the condition holds; returns the started one. */
    private static Intent waitFor(LoginActivity activity, java.util.function.BooleanSupplier condition) {
        // The loop alternates between running main-looper tasks and yielding to the network
        // thread, and it checks for a started activity before the condition.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null || condition.getAsBoolean()) {
                return next;
            }
            Thread.yield();
        }
        // Raised when neither a new screen nor the condition appears within 20 seconds of
        // wall-clock time.
        throw new AssertionError("no login result");
    }
}
