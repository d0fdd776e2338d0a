/*
 * Tests HttpServer against a local PlatformServer. LoginServer returns 0 on success, 1 on a wrong
 * password and -1 on a reply other than 200. The group, car list and route queries give null
 * unless the last login succeeded.
 */
package com.welvorix.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class HttpServerTest {

    @Test
    public void loginThenGroupsCarsAndRoutes() {
        // start returns the port the server listens on.
        String address = "127.0.0.1:" + PlatformServer.start();
        HttpServer server = new HttpServer();
        assertEquals(1, server.LoginServer(1, "admin", "wrong", 2, address));
        assertNull(server.GetCarGroups());

        assertEquals(0, server.LoginServer(1, "admin", "admin123", 2, address));
        assertFalse(server.getRegKey().isEmpty());
        // getIP gives the host part of the address used to log in.
        assertEquals("127.0.0.1", server.getIP());
        assertEquals(3, server.GetCarGroups().getParam().getGroupList().size());
        assertEquals(2, server.GetCarlistbean(1, 2).getParam().getCarInfos().size());
        assertEquals(0, server.GetRoutbean().getPARAM().getERRORCODE());
    }

    @Test
    public void aReplyOtherThan200FailsInsteadOfGivingTheLastReply() {
        String address = "127.0.0.1:" + PlatformServer.start();
        HttpServer server = new HttpServer();
        assertEquals(0, server.LoginServer(1, "admin", "admin123", 2, address));
        assertNotNull(server.GetCarGroups());
        assertNotNull(server.GetCarlistbean(1, 2));
        assertNotNull(server.GetRoutbean());

        // the stand-in answers 404 under a path it does not serve
        String missing = address + "/none";
        // A failed login clears what the earlier one gave, so each query then returns null rather
        // than the last reply.
        assertEquals(-1, server.LoginServer(1, "admin", "admin123", 2, missing));
        assertNull(server.GetCarGroups());
        assertNull(server.GetCarlistbean(1, 2));
        assertNull(server.GetRoutbean());
    }
}
