/*
 * Tests LoginViewModel against a local PlatformServer. loginWebServer posts an HttpMsg whose
 * payload is a LoginResult to mLoginWebLiveData. On success, the session from the reply is kept in
 * the ServerUtils singleton, GlobalDataUtils and UserPower. A refused login leaves no reg key, and
 * a port with no listener gives SERVER_FAILED. loginServer for a device posts -1 to
 * mLoginServerLiveData when there is no platform session. ServerUtils is shared and reset after
 * each test.
 */
package com.melbetra.forest.login.viewmodel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melbetra.forest.base.entity.ConnectedCarInfoEntity;
import com.melbetra.forest.base.entity.HttpMsg;
import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.biz.NetImpl;
import com.melbetra.forest.login.model.LoginResult;
import com.melbetra.forest.login.model.LoginUtils;
import com.melbetra.forest.tab.utils.UserPower;
import com.melbetra.forest.utils.GlobalDataUtils;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class LoginViewModelTest {

    /**
     * This is the process-wide instance, so a session set in one test would remain unless tearDown
     * resets it.
     */
    private final ServerUtils serverUtils = ServerUtils.getInstance();

    @After
    public void tearDown() {
        serverUtils.recycle();
    }

    /**
     * A new view model is made for each login, so the LiveData starts out null and a non-null
     * value can only be this call's reply. The loop idles the looper and yields until that value
     * arrives or 20 seconds pass.
     */
    private static LoginResult login(String user, String password, String address) {
        LoginViewModel viewModel = new LoginViewModel();
        viewModel.loginWebServer(LoginUtils.getInstance().getUserEntity(user, password, address));
        long end = System.currentTimeMillis() + 20000;
        while (viewModel.mLoginWebLiveData.getValue() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        HttpMsg msg = viewModel.mLoginWebLiveData.getValue();
        assertNotNull("no login result", msg);
        // The HttpMsg payload is cast to LoginResult; a payload of another type would throw
        // ClassCastException here.
        return (LoginResult) msg.getMsg();
    }

    @Test
    public void loginKeepsTheSessionOfTheReply() {
        int port = PlatformServer.start();
        assertEquals(LoginResult.SUCCESS, login("admin", "admin123", "127.0.0.1:" + port).getErrorCode());

        assertFalse(serverUtils.getRegKey().isEmpty());
        assertArrayEquals(new String[]{"127.0.0.1"}, serverUtils.getUapIPArr());
        assertArrayEquals(new int[]{port}, serverUtils.getUapPortArr());
        assertEquals(port, serverUtils.getActiveSafetyPort());
        assertFalse(serverUtils.isDriverLogin);
        assertEquals(10, serverUtils.videoRecordLen);
        assertEquals(1, GlobalDataUtils.getInstance().getUserId());
        assertTrue(UserPower.Companion.get().isActiveSafe());

        // The driver logs in on the same port without a reset in between. The driver flag turns on
        // and the active-safety power turns off, so the flags are overwritten on each login and do
        // not build up.
        assertEquals(LoginResult.SUCCESS, login("driver", "driver123", "127.0.0.1:" + port).getErrorCode());
        assertTrue(serverUtils.isDriverLogin);
        assertFalse(UserPower.Companion.get().isActiveSafe());

        // recycle clears the session to fixed values: port -1, driver flag false and an empty reg
        // key.
        serverUtils.recycle();
        assertEquals(-1, serverUtils.getActiveSafetyPort());
        assertFalse(serverUtils.isDriverLogin);
        assertEquals("", serverUtils.getRegKey());
    }

    @Test
    public void deviceLoginWithoutAPlatformSessionAnswersAFailure() {
        // Logging out first ensures there is no platform session for the device login to use.
        NetImpl.getInstance().logoutServer();
        LoginViewModel viewModel = new LoginViewModel();
        ConnectedCarInfoEntity car = new ConnectedCarInfoEntity();
        car.setDeviceId("101");
        viewModel.loginServer(car);
        // No server is involved, so a 5-second deadline is enough for the failure to be posted.
        long end = System.currentTimeMillis() + 5000;
        while (viewModel.mLoginServerLiveData.getValue() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertEquals(Integer.valueOf(-1), viewModel.mLoginServerLiveData.getValue());
    }

    @Test
    public void refusedLoginsGiveTheirErrorCodes() throws Exception {
        int port = PlatformServer.start();
        String address = "127.0.0.1:" + port;
        assertEquals(LoginResult.USERPWD_ERROR, login("admin", "wrong", address).getErrorCode());
        assertEquals(LoginResult.USER_DISUSER, login("disabled", "disabled123", address).getErrorCode());
        assertEquals(LoginResult.USER_EXPIRE, login("expired", "expired123", address).getErrorCode());
        // None of the three refusals stored a reg key.
        assertEquals("", serverUtils.getRegKey());

        int closedPort;
        // Binding to port 0 takes a free port. Closing the socket leaves nothing listening there,
        // so the connection is refused and the login reports SERVER_FAILED.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals(LoginResult.SERVER_FAILED, login("admin", "admin123", "127.0.0.1:" + closedPort).getErrorCode());
    }
}
