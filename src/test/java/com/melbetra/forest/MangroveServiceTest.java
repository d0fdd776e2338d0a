package com.melbetra.forest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melbetra.forest.base.entity.HttpMsg;
import com.melbetra.forest.base.entity.MessageEvent;
import com.melbetra.forest.base.entity.Node;
import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.biz.NetImpl;
import com.melbetra.forest.login.model.UserEntity;
import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmmapdemo.utils.PositionUtil;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import com.welvorix.apis.WelvorixAPIs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import standin.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class MangroveServiceTest {

    private final CompletableFuture<Node> vehicle101 = new CompletableFuture<>();
    private ServiceController<MangroveService> service;

    @Subscribe
    public void onUpLoadVehicle(MessageEvent.UpLoadVehicle event) {
        Node node = event.getVehicleMap().get("101");
        if (node != null && node.getPoint() != null && node.getOnline() == 1) {
            vehicle101.complete(node);
        }
    }

    private final Semaphore otherLogins = new Semaphore(0);

    @Subscribe
    public void onOtherLogin(MessageEvent.OtherLoginEvent event) {
        otherLogins.release();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        NetImpl.getInstance().logoutServer();
        service.destroy();
        ServerUtils.getInstance().recycle();
    }

    @Test
    public void gpsPushBecomesAnUploadOfThatVehicle() throws Exception {
        service = Robolectric.buildService(MangroveService.class).create();
        EventBus.getDefault().register(this);
        int port = PlatformServer.start();
        UserEntity admin = new UserEntity("admin", "admin123", "127.0.0.1:" + port);
        ServerUtils serverUtils = ServerUtils.getInstance();
        CompletableFuture<HttpMsg> login = new CompletableFuture<>();
        serverUtils.loginServer(admin, login::complete);
        login.get(20, TimeUnit.SECONDS);
        NetImpl net = NetImpl.getInstance();
        net.loginServer(serverUtils.getUapIPArr(), serverUtils.getUapPortArr(), admin, serverUtils.getRegKey());

        net.startRecvDevOnline(new Object[]{"101"});
        net.dynamicGpsSub(new Object[]{"101"});

        Node node = vehicle101.get(20, TimeUnit.SECONDS);
        RMGPSPoint expected = PositionUtil.gps84_to_Bd09(114.057865, 22.543096);
        assertEquals(expected.getLatitude(), node.getPoint().getLatitude(), 1e-5);
        assertEquals(expected.getLongitude(), node.getPoint().getLongitude(), 1e-5);
        assertEquals(523, node.getSpeed());
    }

    @Test
    public void otherLoginIsReportedAgainAfterTheUserLogsInAgain() throws Exception {
        service = Robolectric.buildService(MangroveService.class).create();
        EventBus.getDefault().register(this);
        int port = PlatformServer.start();
        UserEntity admin = new UserEntity("admin", "admin123", "127.0.0.1:" + port);
        ServerUtils serverUtils = ServerUtils.getInstance();
        CompletableFuture<HttpMsg> login = new CompletableFuture<>();
        serverUtils.loginServer(admin, login::complete);
        login.get(20, TimeUnit.SECONDS);
        NetImpl net = NetImpl.getInstance();
        for (int i = 0; i < 2; i++) {
            net.loginServer(serverUtils.getUapIPArr(), serverUtils.getUapPortArr(), admin, serverUtils.getRegKey());
            new WelvorixAPIs().MVSPLoginServer("127.0.0.1", port, 1, "admin", "admin123", 10, serverUtils.getRegKey(), null, 2);
            assertTrue("other login " + i + " not reported", otherLogins.tryAcquire(20, TimeUnit.SECONDS));
            net.logoutServer();
        }
    }
}
