package com.melbetra.forest.video.back.view;

import static com.melbetra.forest.tab.view.MainTabActivityTest.closeOpened;
import static com.melbetra.forest.tab.view.MainTabActivityTest.idleUntil;
import static com.melbetra.forest.tab.view.MainTabActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melbetra.forest.base.entity.HttpMsg;
import com.melbetra.forest.base.entity.MessageEvent;
import com.melbetra.forest.base.entity.Node;
import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.login.model.UserEntity;
import com.melbetra.forest.monitor.entity.CarListBean;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.tab.view.MainTabActivity;
import com.melbetra.forest.utils.SharedPreferencesUtil;
import com.symetia.calendar.view.CalendarView;

import java.time.LocalDate;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class PlaybackFragmentTest {

    /** Counts the month searches the calendar screen finishes. */
    public static class MonthCounter {
        /**
         * Read by the idleUntil conditions; each one waits for one more than the count before its
         * action.
         */
        int months;

        @Subscribe
        public void onMonth(MessageEvent.MonthEvent event) {
            months++;
        }
    }


    /** The days of the month on which vehicle 101 has entries in the stand-in's list (days are offsets from today). */
    static Set<Integer> daysOf(String list, LocalDate month) {
        Set<Integer> days = new TreeSet<>();
        for (JsonElement vehicle : PlatformServer.data().getAsJsonArray("vehicles")) {
            // Only vehicle 101's entries are counted; every other vehicle is skipped.
            if (!"101".equals(((JsonObject) vehicle).get("id").getAsString())) continue;
            for (JsonElement e : ((JsonObject) vehicle).getAsJsonArray(list)) {
                // day is an offset from today: on 15 March, day -20 gives 24 February, which
                // counts only when month falls in February.
                LocalDate day = LocalDate.now().plusDays(((JsonObject) e).get("day").getAsInt());
                // Comparing the first of each month compares year and month together.
                if (day.withDayOfMonth(1).equals(month.withDayOfMonth(1))) days.add(day.getDayOfMonth());
            }
        }
        return days;
    }

    /**
     * Synthesizes one gesture: down at x1, one move at the midpoint after half the duration, and
     * up at x2 at the end, all at height y. It then idles the looper so the calendar's handlers
     * run; equal x1 and x2 make a tap.
     */
    static void touch(CalendarView calendar, float x1, float x2, float y, long duration) {
        long now = SystemClock.uptimeMillis();
        // MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState, so all three
        // events share one down time.
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now + duration / 2, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now + duration, MotionEvent.ACTION_UP, x2, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tapDay(CalendarView calendar, int day) {
        // getValue is 1 for Monday through 7 for Sunday, so % 7 puts Sunday in column 0. A month
        // that starts on a Wednesday gives 3, and day 10 lands in grid cell 3 + 9 = 12.
        int index = LocalDate.of(calendar.getYear(), calendar.getMonth(), 1).getDayOfWeek().getValue() % 7 + day - 1;
        // The x is the centre of one of seven equal columns; cell 12 is column 5, so on a
        // 700-px-wide view x = 700 * 5.5 / 7 = 550.
        float x = calendar.getWidth() * (index % 7 + 0.5f) / 7;
        // The y is the centre of one of seven equal bands, shifted by one band: cell 12 is in row
        // 1, giving 2.5 / 7 of the height, which is 250 on a 700-px view.
        touch(calendar, x, x, calendar.getHeight() * (index / 7 + 1.5f) / 7, 50);
    }

    /** The tree node of a vehicle, as the tree builds it from the car list. */
    public static Node node(String vehicleId) {
        // If no car in the list from getCarListbean(1, 10) has the id, the node comes back as the
        // no-argument constructor left it; if several match, the last one wins.
        Node node = new Node();
        for (CarListBean.Param.CarInfos car : ServerUtils.getInstance().getCarListbean(1, 10).getParam().getCarInfos()) {
            if (vehicleId.equals(car.getVehicleId())) node.carInfos2Node(car);
        }
        return node;
    }

    /** Opens the playback tab on vehicle 101 as a tree tap does, and waits for its month. */
    static PlaybackFragment openCalendar(MainTabActivity activity, MonthCounter counter) throws Exception {
        Node node = node("101");
        activity.onPlayBack(node);
        idleUntil(() -> counter.months == 1); // the first search ends before the next one starts
        activity.onPlayBack(node); // the fragment is added now: the device logs in and the month is searched again
        idleUntil(() -> counter.months == 2);
        // Returns the first PlaybackFragment the manager holds and fails with an AssertionError if
        // there is none.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PlaybackFragment) return (PlaybackFragment) fragment;
        }
        throw new AssertionError("no playback fragment");
    }

    /** Logs admin in on the stand-in platform and opens the main screen. */
    public static MainTabActivity login() throws Exception {
        int port = PlatformServer.start();
        // The preferences singleton is initialized with the application before the login call.
        SharedPreferencesUtil.initSharedPreference(RuntimeEnvironment.getApplication());
        CompletableFuture<HttpMsg> login = new CompletableFuture<>();
        ServerUtils.getInstance().loginServer(new UserEntity("admin", "admin123", "127.0.0.1:" + port), login::complete);
        // A what of 0 is taken as a successful login; get gives up after 20 s.
        assertEquals(0, login.get(20, TimeUnit.SECONDS).getWhat());
        // open records the activity so that tearDown's closeOpened destroys it.
        return open(MainTabActivity.class, null);
    }

    /**
     * Taps each day from 1 to the month's length and compares both buttons' enabled state with
     * daysOf, naming the day in any failure.
     */
    static void assertMarks(PlaybackFragment fragment, LocalDate month) {
        Set<Integer> video = daysOf("recordings", month), gps = daysOf("track", month);
        for (int day = 1; day <= month.lengthOfMonth(); day++) {
            tapDay(fragment.mCalendarView, day);
            assertEquals("video on " + day, video.contains(day), fragment.mPlayBackVideoView.isEnabled());
            assertEquals("gps on " + day, gps.contains(day), fragment.mPlayBackTrackView.isEnabled());
        }
    }

    @After
    public void tearDown() {
        // Closes the screens that login() opened before the ServerUtils singleton is recycled.
        closeOpened();
        ServerUtils.getInstance().recycle();
    }

    @Test
    public void calendarMarksTheDaysWithVideoAndWithGpsMonthByMonth() throws Exception {
        MonthCounter counter = new MonthCounter();
        EventBus.getDefault().register(counter);
        PlaybackFragment fragment = openCalendar(login(), counter);
        LocalDate today = LocalDate.now();
        assertMarks(fragment, today);

        // a swipe to the right shows the month before, searched anew
        CalendarView calendar = fragment.mCalendarView;
        // Moving from 10% to 90% of the width is a swipe to the right; it brings the month before,
        // and with it the third search.
        touch(calendar, calendar.getWidth() * 0.1f, calendar.getWidth() * 0.9f, calendar.getHeight() / 2f, 100);
        idleUntil(() -> counter.months == 3);
        LocalDate before = today.minusMonths(1);
        // Only the month value is compared, so the check does not depend on the year.
        assertEquals(before.getMonthValue(), calendar.getMonth());
        assertMarks(fragment, before);

        // the year-month picker runs up to this month and brings it back
        fragment.mDateButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is the dialog the date button showed most recently.
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.custom_date_ok).performClick();
        // OK with the picker's default selection brings the current month back and triggers the
        // fourth search.
        idleUntil(() -> counter.months == 4);
        assertEquals(today.getMonthValue(), calendar.getMonth());
        assertMarks(fragment, today);
        EventBus.getDefault().unregister(counter);
    }

    @Test
    public void a1078DeviceMarksNoVideoInAMonthOfNextYear() throws Exception {
        MonthCounter counter = new MonthCounter();
        EventBus.getDefault().register(counter);
        MainTabActivity activity = login();
        activity.onPlayBack(node("103")); // Bus 103 links over JT/T 1078
        // Only one search is waited for here, unlike openCalendar, which opens the tab twice.
        idleUntil(() -> counter.months == 1);
        PlaybackFragment fragment = (PlaybackFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PlaybackFragment).findFirst().get();
        CalendarView calendar = fragment.mCalendarView;
        // swipes to the left up to January of next year
        for (int month = LocalDate.now().getMonthValue(); month <= 12; month++) {
            // The expected count is fixed before the swipe so the lambda can capture it as an
            // effectively final value.
            int months = counter.months + 1;
            touch(calendar, calendar.getWidth() * 0.9f, calendar.getWidth() * 0.1f, calendar.getHeight() / 2f, 100);
            idleUntil(() -> counter.months == months);
        }
        assertEquals(LocalDate.now().getYear() + 1, calendar.getYear());
        // January has 31 days, so every day of the month is tapped; tapDay takes the year and
        // month from the calendar itself.
        for (int day = 1; day <= 31; day++) {
            tapDay(calendar, day);
            assertFalse("video on " + day, fragment.mPlayBackVideoView.isEnabled());
        }
        EventBus.getDefault().unregister(counter);
    }
}
