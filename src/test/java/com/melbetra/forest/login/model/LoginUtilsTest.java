/*
 * Tests LoginUtils' address handling and login history, read back through GlobalDataUtils and
 * SharedPreferencesUtil. A bare host gets port 6006. Port 8001 sets the single-centre flag, and
 * another port clears it again. The history keeps at most five servers, moves the server used last
 * to the front, and within a server puts the user used last first with the new password.
 */
package com.melbetra.forest.login.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melbetra.forest.utils.GlobalDataUtils;
import com.melbetra.forest.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginUtilsTest {

    private final LoginUtils loginUtils = LoginUtils.getInstance();
    private final GlobalDataUtils global = GlobalDataUtils.getInstance();

    @Test
    public void addressGetsDefaultPortAndPort8001MeansSingleCentre() {
        assertEquals("10.0.0.1:6006", loginUtils.getUserEntity("u", "p", "10.0.0.1").getLoginIp());
        assertFalse(global.isSingleCenterServer());
        // The address uses a full-width colon, which comes back as an ASCII colon.
        assertEquals("10.0.0.1:8001", loginUtils.getUserEntity("u", "p", "10.0.0.1：8001").getLoginIp());
        assertTrue(global.isSingleCenterServer());
        loginUtils.getUserEntity("u", "p", "10.0.0.1:6006");
        assertFalse(global.isSingleCenterServer());
    }

    @Test
    public void loginHistoryPutsTheLatestFirstKeepsFiveServersAndIsRestored() {
        // Starts from an empty history so the order below is known.
        global.setLoginList(new ArrayList<>());
        for (int i = 1; i <= 6; i++) {
            // Writing s1 to s6 leaves s6, s5, s4, s3, s2: s1, the oldest, is dropped when the
            // sixth server arrives.
            loginUtils.writeLoginList("s" + i + ":6006", "admin", "old");
        }
        loginUtils.writeLoginList("s3:6006", "guest", "g");
        // Reusing s3 moves it ahead of s6. Within s3, guest then admin leaves admin first with
        // password "new" and guest second.
        loginUtils.writeLoginList("s3:6006", "admin", "new");

        List<ServerEntity> saved = SharedPreferencesUtil.getInstance().getServerList();
        assertEquals(5, saved.size());
        assertEquals("s3:6006", saved.get(0).getServerName());
        assertEquals("s6:6006", saved.get(1).getServerName());
        // -1 means the server is not in the list.
        assertEquals(-1, loginUtils.isExistInServers("s1:6006", saved));
        List<UserEntity> users = saved.get(0).getUserList();
        assertEquals(2, users.size());
        assertEquals("admin", users.get(0).getUserName());
        assertEquals("new", users.get(0).getPassWord());
        assertEquals("guest", users.get(1).getUserName());
    }
}
