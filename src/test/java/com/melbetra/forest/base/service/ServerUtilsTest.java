package com.melbetra.forest.base.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonElement;
import com.melbetra.forest.base.entity.HttpMsg;
import com.melbetra.forest.login.model.UserEntity;
import com.melbetra.forest.monitor.entity.CarListBean;
import com.melbetra.forest.utils.PathMap;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class ServerUtilsTest {

    private final ServerUtils serverUtils = ServerUtils.getInstance();

    @Before
    public void setUp() throws Exception {
        int port = PlatformServer.start();
        CompletableFuture<HttpMsg> login = new CompletableFuture<>();
        // The callback completes the future with the reply; 0 is success.
        serverUtils.loginServer(new UserEntity("admin", "admin123", "127.0.0.1:" + port), login::complete);
        assertEquals(0, login.get(20, TimeUnit.SECONDS).getWhat());
    }

    @After
    public void tearDown() {
        serverUtils.recycle();
    }

    @Test
    public void carListIsCutIntoPages() {
        assertEquals(3, serverUtils.getCarGroups().getParam().getGroupList().size());
        // Page 1 of size 2: the total count is 3 but only 2 entries come back. Page 2 then holds
        // the single remaining vehicle, 103.
        CarListBean first = serverUtils.getCarListbean(1, 2);
        assertEquals(3, first.getParam().getCarInfoCount());
        assertEquals("Truck 101", first.getParam().getCarInfos().get(0).getVehicleLicense());
        assertEquals(2, first.getParam().getCarInfos().size());
        List<CarListBean.Param.CarInfos> second = serverUtils.getCarListbean(2, 2).getParam().getCarInfos();
        assertEquals(1, second.size());
        assertEquals("103", second.get(0).getVehicleId());

        serverUtils.recycle();
        // After recycle the cached list is gone, so a page comes back without its param.
        assertNull(serverUtils.getCarListbean(1, 2).getParam());
    }

    private HttpMsg unhandledAlarms() throws Exception {
        CompletableFuture<HttpMsg> reply = new CompletableFuture<>();
        // Searches the span from 2000 to 2099 for up to 30 rows and waits up to 20 s for the
        // callback.
        serverUtils.searchSafetyAlarmList("", 0, "2000-01-01 00:00:00", "2099-01-01 00:00:00", 0, 30, -1, reply::complete);
        return reply.get(20, TimeUnit.SECONDS);
    }

    @Test
    public void alarmListComesFromTheAddressOfTheLogin() throws Exception {
        // Before initServerAddress the same search fails.
        assertEquals(HttpMsg.FAILURE, unhandledAlarms().getWhat());
        serverUtils.initServerAddress();
        HttpMsg reply = unhandledAlarms();
        assertEquals(0, reply.getWhat());
        List<PathMap> rows = new PathMap(reply.getMsg()).getList("result", PathMap.class);
        int unhandled = 0;
        for (JsonElement alarm : PlatformServer.data().getAsJsonArray("alarms")) {
            unhandled += alarm.getAsJsonObject().get("handle").getAsInt() == 0 ? 1 : 0;
        }
        assertEquals(unhandled, rows.size());
        for (PathMap row : rows) {
            assertEquals(0, row.getInt("handle"));
            assertNotNull(row.getString("img"));
        }
    }
}
