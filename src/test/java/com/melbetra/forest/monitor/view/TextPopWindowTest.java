/*
 * Tests TextPopWindow and provides helpers that TalkPopViewTest also uses. loginAndTruck101 logs
 * ServerUtils into a local PlatformServer and builds the ConnectedCarInfoEntity for vehicle 101
 * from the car list. countLoads counts the load dialog. The test adds a preset through the edit
 * window and sends it. It checks the server's stored messages, shows that a tap on the right of a
 * row sends it rather than reaching the delete button, and then deletes a preset through that
 * button.
 */
package com.melbetra.forest.monitor.view;

import static com.melbetra.forest.tab.view.MainTabActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.melbetra.forest.activesafe.entity.HandleType;
import com.melbetra.forest.base.entity.ConnectedCarInfoEntity;
import com.melbetra.forest.base.entity.HttpMsg;
import com.melbetra.forest.base.entity.Node;
import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.listener.OnLoadListener;
import com.melbetra.forest.login.model.UserEntity;
import com.melbetra.forest.monitor.entity.CarListBean;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text metrics, so rows take the heights they have on a device
public class TextPopWindowTest {


    @After
    public void tearDown() {
        ServerUtils.getInstance().recycle();
    }

    /** Counts the popup's load dialog: [0] shown, [1] dismissed. */
    static OnLoadListener countLoads(int[] loads) {
        // Both callbacks run on the test's looper, so plain array increments are enough for the
        // polling checks.
        return new OnLoadListener() {
            @Override
            public void showLoadDialog() {
                loads[0]++;
            }

            @Override
            public void dismissLoadDialog() {
                loads[1]++;
            }
        };
    }

    /** Logs in as admin and returns vehicle 101 as the map's popup hands it on. */
    static ConnectedCarInfoEntity loginAndTruck101() throws Exception {
        // loginServer reports through a callback, so the callback completes a future and the
        // helper blocks on it for up to 20 seconds before checking the reply's code.
        int port = PlatformServer.start();
        ServerUtils serverUtils = ServerUtils.getInstance();
        CompletableFuture<HttpMsg> login = new CompletableFuture<>();
        serverUtils.loginServer(new UserEntity("admin", "admin123", "127.0.0.1:" + port), login::complete);
        assertEquals(0, login.get(20, TimeUnit.SECONDS).getWhat());
        Node node = new Node();
        // The node is filled from vehicle 101's entry in the car list, so the car below carries
        // the same id, name, colour and relay address that the tree would give.
        for (CarListBean.Param.CarInfos car : serverUtils.getCarListbean(1, 10).getParam().getCarInfos()) {
            if ("101".equals(car.getVehicleId())) node.carInfos2Node(car);
        }
        ConnectedCarInfoEntity car = new ConnectedCarInfoEntity();
        car.setDeviceId(node.getId());
        car.setCarName(node.getName());
        car.setPlateColorID(node.getColor());
        car.setTransmitIp(node.getMrsIp());
        // The relay port is stored as a string on the node and parsed here; a missing or
        // non-numeric value throws NumberFormatException.
        car.setTransmitPort(Integer.parseInt(node.getMrsPort()));
        return car;
    }

    @Test
    public void presetMessageIsSentToTheLoggedInDeviceAndPresetsAreAddedAndDeleted() throws Exception {
        ConnectedCarInfoEntity car = loginAndTruck101();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Preferences are initialised before the preset list is stored; "Call the office" is the
        // only preset at the start.
        SharedPreferencesUtil.initSharedPreference(RuntimeEnvironment.getApplication());
        SharedPreferencesUtil.getInstance().putMessageList(new ArrayList<>(Collections.singletonList("Call the office")));
        int[] loads = new int[2];
        List<HandleType> deals = new ArrayList<>();
        TextPopWindow window = new TextPopWindow(activity, car);
        window.setOnLoadListener(countLoads(loads));
        window.setOnDealListener((entity, type) -> deals.add(type));
        window.showPopupWindow();
        idleUntil(() -> loads[1] == 1); // device login done

        // add a preset through the edit window
        window.getContentView().findViewById(R.id.btn_text_pop_add).performClick();
        // The edit window opened by the add button is the latest popup the application has shown.
        View edit = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) edit.findViewById(R.id.text_edit_et)).setText("Stop at the depot");
        edit.findViewById(R.id.text_edit_ok_btn).performClick();
        ListView list = window.getContentView().findViewById(R.id.lv_text_pop);
        // Two rows: the original preset plus the one just added.
        assertEquals(2, list.getAdapter().getCount());

        // tap the second preset: it goes to vehicle 101 and the deal listener hears of a text deal
        list.getAdapter().getView(1, null, list).findViewById(R.id.text_item_tv).performClick();
        idleUntil(() -> !deals.isEmpty());
        assertEquals(HandleType.TEXT, deals.get(0));
        // The sent text and target vehicle are read from the last entry the server recorded.
        JsonArray messages = PlatformServer.data().getAsJsonArray("messages");
        assertEquals("Stop at the depot", messages.get(messages.size() - 1).getAsJsonObject().get("text").getAsString());
        assertEquals("101", messages.get(messages.size() - 1).getAsJsonObject().get("vehicle").getAsString());

        // before any swipe the message covers the whole row, and a tap on its right sends it: the delete button stays behind
        View row = list.getChildAt(0);
        // The message view fills the row's full height, so a touch anywhere on the row lands on
        // the message and not on the delete button behind it.
        assertEquals(row.getHeight(), row.findViewById(R.id.text_item_tv).getHeight());
        long now = SystemClock.uptimeMillis();
        // The touch goes down 5 px inside the row's right edge at half its height and comes up 50
        // ms later at the same point, so it is a tap and not a swipe. The second deal shows that
        // the message was sent.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, row.getRight() - 5, row.getTop() + row.getHeight() / 2f, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, row.getRight() - 5, row.getTop() + row.getHeight() / 2f, 0));
        idleUntil(() -> deals.size() == 2);
        // The tap deleted nothing; both presets remain.
        assertEquals(2, list.getAdapter().getCount());

        // delete the first preset through its swipe-out button
        list.getAdapter().getView(0, null, list).findViewById(R.id.text_btn_delete).performClick();
        assertEquals(Collections.singletonList("Stop at the depot"), SharedPreferencesUtil.getInstance().getMessageList());
        assertEquals(1, list.getAdapter().getCount());
    }
}
