/*
 * Drives TalkPopView for vehicle 101 after the admin login done by
 * TextPopWindowTest.loginAndTruck101. Showing the window logs into the device. The talk button
 * switches between start and stop and runs a once-a-second timer. Closing the window, or pressing
 * back while talking, ends the talk and logs the device out. One loads counter is shared by both
 * windows, so dismissals keep rising: 1 after the first login, then 2 for start, 3 for stop, 4 for
 * close, 5 for the second login, 6 for start and 7 after back.
 */
package com.melbetra.forest.monitor.view;

import static com.melbetra.forest.tab.view.MainTabActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melbetra.forest.activesafe.entity.HandleType;
import com.melbetra.forest.base.entity.ConnectedCarInfoEntity;
import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.redforest.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class TalkPopViewTest {

    @After
    public void tearDown() {
        ServerUtils.getInstance().recycle();
    }

    @Test
    public void talkLogsInStartsWithATimerStopsAndClosingLogsOut() throws Exception {
        ConnectedCarInfoEntity car = TextPopWindowTest.loginAndTruck101();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // loads[0] counts load dialogs shown and loads[1] counts dismissals; deals records each
        // handle type the window reports.
        int[] loads = new int[2];
        List<HandleType> deals = new ArrayList<>();
        TalkPopView window = new TalkPopView(activity, car);
        window.setOnLoadListener(TextPopWindowTest.countLoads(loads));
        window.setOnDealListener((entity, type) -> deals.add(type));
        window.showPopupWindow(activity.getWindow().getDecorView());
        idleUntil(() -> loads[1] == 1); // device login done
        assertEquals("Truck 101", ((TextView) window.getContentView().findViewById(R.id.tv_intercom_vehicle)).getText().toString());

        Button talk = window.getContentView().findViewById(R.id.btn_start_record);
        TextView time = window.getContentView().findViewById(R.id.tv_intercom_time);
        talk.performClick();
        idleUntil(() -> loads[1] == 2);
        assertEquals(activity.getString(R.string.talk_btn_stop), talk.getText().toString());
        assertEquals(HandleType.TALK, deals.get(0));
        // The main looper's clock only moves when advanced, so one second of looper time must show
        // exactly 00:00:01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:00:01", time.getText().toString());

        talk.performClick();
        idleUntil(() -> loads[1] == 3);
        assertEquals(activity.getString(R.string.talk_btn_start), talk.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("00:00:01", time.getText().toString()); // the timer stopped

        window.getContentView().findViewById(R.id.tv_intercom_close).performClick();
        idleUntil(() -> loads[1] == 4);
        assertFalse(window.isShowing());

        // the back key while talking also ends the talk, its timer and the device session
        TalkPopView second = new TalkPopView(activity, car);
        second.setOnLoadListener(TextPopWindowTest.countLoads(loads));
        second.showPopupWindow(activity.getWindow().getDecorView());
        idleUntil(() -> loads[1] == 5);
        second.getContentView().findViewById(R.id.btn_start_record).performClick();
        idleUntil(() -> loads[1] == 6);
        View root = second.getContentView().getRootView();
        // Back is sent to the popup's root view as a down and an up event, the way a key press
        // arrives.
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(second.isShowing());
        // Counting the shows: stop, start and close on the first window, and start and back on the
        // second, make five, because neither window counted its own login.
        assertEquals(5, loads[0]); // the logout began (each window's login is shown before its listener is set)
        idleUntil(() -> loads[1] == 7);
        TextView secondTime = second.getContentView().findViewById(R.id.tv_intercom_time);
        // The text is read once the logout is done, and two more seconds must leave it unchanged.
        String stopped = secondTime.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(stopped, secondTime.getText().toString());
    }
}
