package com.melbetra.forest.biz;

import static org.junit.Assert.assertEquals;

import com.melbetra.forest.base.entity.ConnectedCarInfoEntity;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class LoginBizImplTest {

    /**
     * The vehicle id is used as the device id the gateway looks up.
     */
    private static ConnectedCarInfoEntity car(String vehicleId, int gatewayPort) {
        ConnectedCarInfoEntity car = new ConnectedCarInfoEntity();
        car.setDeviceId(vehicleId);
        car.setTransmitIp("127.0.0.1");
        car.setTransmitPort(gatewayPort);
        return car;
    }

    @Test
    public void deviceLoginThroughTheGatewayAnswersThePlatformsCode() throws Exception {
        int port = PlatformServer.start();
        int closedPort;
        // Binding port 0 takes a free port; closing the socket right away leaves a port with
        // nothing listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        LoginBizImpl biz = LoginBizImpl.getInstance();

        assertEquals(0, biz.loginServer(car("101", port), null));
        // Logout after a successful login answers 0.
        assertEquals(0, biz.logout(null));
        // refusals come back as the platform's own code: 1 unknown device, 2 device offline
        assertEquals(1, biz.loginServer(car("999", port), null));
        assertEquals(2, biz.loginServer(car("103", port), null));
        // no gateway at the address: no answer
        assertEquals(-1, biz.loginServer(car("101", closedPort), null));
        assertEquals(-1, biz.logout(null));
    }
}
