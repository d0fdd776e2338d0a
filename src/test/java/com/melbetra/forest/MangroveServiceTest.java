/*
 * Tests MangroveService end to end against a local platform server: each test logs in as admin the
 * way the login screen does, triggers a push or a second login, and waits up to 20 seconds for the
 * EventBus event the service turns it into. This test registers itself on the bus, and each
 * subscriber completes a future or releases a semaphore that the test blocks on. tearDown
 * unregisters, logs out, destroys the service, recycles ServerUtils and restores the standard
 * version, so nothing leaks into the next test.
 */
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

import com.google.gson.JsonObject;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import com.melbetra.forest.version.BkxingVersion;
import com.melbetra.forest.version.StandardVersion;
import com.melbetra.forest.version.VersionHolder;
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
import standin.platform.PlatformSessions;

@RunWith(RobolectricTestRunner.class)
public class MangroveServiceTest {

    /**
     * Completes on the first upload that shows vehicle 101 online with a point; later uploads are
     * ignored, because a future completes only once.
     */
    private final CompletableFuture<Node> vehicle101 = new CompletableFuture<>();
    private ServiceController<MangroveService> service;

    @Subscribe
    public void onUpLoadVehicle(MessageEvent.UpLoadVehicle event) {
        Node node = event.getVehicleMap().get("101");
        if (node != null && node.getPoint() != null && node.getOnline() == 1) {
            vehicle101.complete(node);
        }
    }

    /**
     * One permit per other-login event, so each round of the loop can wait for its own report,
     * which a single future could not do.
     */
    private final Semaphore otherLogins = new Semaphore(0);

    @Subscribe
    public void onOtherLogin(MessageEvent.OtherLoginEvent event) {
        otherLogins.release();
    }

    /**
     * Keeps only the first check event; since the test expects task 9, the flag-0 check sent
     * before it must raise none.
     */
    private final CompletableFuture<MessageEvent.PlatformCheckMsg> check = new CompletableFuture<>();

    @Subscribe
    public void onPlatformCheck(MessageEvent.PlatformCheckMsg event) {
        check.complete(event);
    }

    private final CompletableFuture<MessageEvent.ReSubscribe> heartbeat = new CompletableFuture<>();

    @Subscribe
    public void onReSubscribe(MessageEvent.ReSubscribe event) {
        heartbeat.complete(event);
    }

    @After
    public void tearDown() {
        // Unregistered first, so events raised while logging out and destroying reach no
        // subscriber of this test.
        EventBus.getDefault().unregister(this);
        NetImpl.getInstance().logoutServer();
        service.destroy();
        ServerUtils.getInstance().recycle();
        // The platform-check test switches the version; resetting it keeps that from carrying into
        // later tests.
        VersionHolder.INSTANCE.setVersion(new StandardVersion());
    }

    private int port;

    /** The service is up, the platform session of admin logged in as the login screen does it. */
    private NetImpl login() throws Exception {
        service = Robolectric.buildService(MangroveService.class).create();
        // Registered before logging in, so an event the login itself triggers, such as the
        // heartbeat, is not missed.
        EventBus.getDefault().register(this);
        port = PlatformServer.start();
        UserEntity admin = new UserEntity("admin", "admin123", "127.0.0.1:" + port);
        ServerUtils serverUtils = ServerUtils.getInstance();
        CompletableFuture<HttpMsg> login = new CompletableFuture<>();
        serverUtils.loginServer(admin, login::complete);
        // The login answers through a callback; waiting here makes the addresses and registration
        // key read below available, and a timeout fails the test.
        login.get(20, TimeUnit.SECONDS);
        NetImpl net = NetImpl.getInstance();
        // The session login uses the addresses and registration key that the first login returned.
        net.loginServer(serverUtils.getUapIPArr(), serverUtils.getUapPortArr(), admin, serverUtils.getRegKey());
        return net;
    }

    @Test
    public void gpsPushBecomesAnUploadOfThatVehicle() throws Exception {
        NetImpl net = login();

        net.startRecvDevOnline(new Object[]{"101"});
        net.dynamicGpsSub(new Object[]{"101"});

        Node node = vehicle101.get(20, TimeUnit.SECONDS);
        // The pushed fix is expected converted with PositionUtil.gps84_to_Bd09, compared within
        // 1e-5 degrees.
        RMGPSPoint expected = PositionUtil.gps84_to_Bd09(114.057865, 22.543096);
        assertEquals(expected.getLatitude(), node.getPoint().getLatitude(), 1e-5);
        assertEquals(expected.getLongitude(), node.getPoint().getLongitude(), 1e-5);
        assertEquals(523, node.getSpeed());
    }

    @Test
    public void sessionHeartbeatAsksTheMainScreenToResubscribe() throws Exception {
        login();
        // Nothing is sent after login; the test passes only if a ReSubscribe event arrives within
        // 20 seconds.
        heartbeat.get(20, TimeUnit.SECONDS);
    }

    @Test
    public void otherLoginIsReportedAgainAfterTheUserLogsInAgain() throws Exception {
        NetImpl net = login();
        ServerUtils serverUtils = ServerUtils.getInstance();
        // Two rounds show that the report is not one-shot: after logging out and back in, a new
        // second login is reported again.
        for (int i = 0; i < 2; i++) {
            new WelvorixAPIs().MVSPLoginServer("127.0.0.1", port, 1, "admin", "admin123", 10, serverUtils.getRegKey(), null, 2);
            // tryAcquire returns false on timeout, which fails the test with the round number.
            assertTrue("other login " + i + " not reported", otherLogins.tryAcquire(20, TimeUnit.SECONDS));
            net.logoutServer();
            net.loginServer(serverUtils.getUapIPArr(), serverUtils.getUapPortArr(), new UserEntity("admin", "admin123", ""), serverUtils.getRegKey());
        }
    }

    @Test
    public void platformCheckWithTextIsShownAndItsReplyReachesThePlatform() throws Exception {
        NetImpl net = login();

        // Switched before the checks are pushed; tearDown restores StandardVersion.
        VersionHolder.INSTANCE.setVersion(new BkxingVersion());
        PlatformSessions.platformCheck(8, 0, "no text");
        PlatformSessions.platformCheck(9, 1, "Reply please");
        MessageEvent.PlatformCheckMsg msg = check.get(20, TimeUnit.SECONDS);
        assertEquals(9, msg.getTaskId());
        assertEquals("Reply please", msg.getMsg());

        net.replyPlatformCheck(1, "on duty");
        // Read right after the reply call with no wait, so the reply must reach the server before
        // replyPlatformCheck returns.
        JsonObject reply = PlatformServer.data().getAsJsonArray("checkReplies").get(0).getAsJsonObject();
        assertEquals("admin", reply.get("user").getAsString());
        assertEquals("on duty", reply.get("msg").getAsString());
    }
}
