/*
 * Drives the GPS track playback screen of vehicle 101 end to end, reaching it through the calendar
 * helpers of RealbackVideoFragmentTest. It checks the day's shown time range, that played trail
 * steps chain without gaps, and that seeking while paused redraws the red trail. It then switches
 * to the same day's video page and checks that a paused page stays paused when shown again. The
 * played trail is read straight from the map's overlays by reflection, so the checks hold only
 * while the map SDK keeps those private fields.
 */
package com.melbetra.forest.video.back.view;

import static com.melbetra.forest.tab.view.MainTabActivityTest.closeOpened;
import static com.melbetra.forest.tab.view.MainTabActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.TextureMapView;
import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.DateUtils;
import com.melbetra.forest.video.base.view.XSeekBar;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RealbackTrackFragmentTest {

    @After
    public void tearDown() {
        // Runs after each test so that opened screens and the shared ServerUtils singleton do not
        // carry over into the next test.
        closeOpened();
        ServerUtils.getInstance().recycle();
    }

    @Test
    public void trackPlaybackPlaysTheDaysTrackAndSwitchesToItsVideo() throws Exception {
        RealPlaybackActivity activity = RealbackVideoFragmentTest.openPlayback(R.id.btn_playback_gps, LocalDate.now());
        // today's track of vehicle 101 runs 00:05:00 - 00:35:00
        TextView start = activity.findViewById(R.id.realback_start_time), end = activity.findViewById(R.id.realback_end_time);
        idleUntil(() -> end.getText().length() > 0);
        assertEquals("00:05:00", start.getText().toString());
        assertEquals("00:35:00", end.getText().toString());
        TextView time = activity.findViewById(R.id.tv_realback_time);
        // 5 * 60 = 300 s is 00:05:00, the track's start, so this waits until playback has really
        // moved past the start before the speed label is read.
        idleUntil(() -> time.getText().length() > 0 && DateUtils.dateStr2Seconds(time.getText().toString()) > 5 * 60);
        assertTrue(((TextView) activity.findViewById(R.id.tv_realback_speed)).getText().toString().endsWith("KM/H"));
        // each step of the played trail starts where the step before it ended, none is skipped
        idleUntil(() -> trails(activity).size() >= 3);
        List<List<?>> steps = trails(activity);
        for (int i = 1; i < steps.size(); i++) {
            // assertSame checks identity, not equality: the second point of each trail must be the
            // very object that opens the next one, so consecutive steps share their joint.
            assertSame(steps.get(i - 1).get(1), steps.get(i).get(0));
        }

        // paused, a drag late then back to the start leaves no red trail beyond the start
        activity.findViewById(R.id.iv_realback_play).performClick();
        // Lets the pause click be handled before the drags, so the played position is not moved on
        // by playback between them.
        shadowOf(Looper.getMainLooper()).idle();
        XSeekBar bar = activity.findViewById(R.id.realback_seekBar);
        // A tap at 80% of the bar's width lands well inside the 00:05 to 00:35 track, so the
        // redrawn trail must cover more than two points.
        drag(bar, bar.getWidth() * 0.8f);
        assertTrue(longestTrail(activity) > 2);
        drag(bar, 0);
        // At x = 0 no red polyline is left on the map, so longestTrail falls back to 0 through
        // orElse.
        assertEquals(0, longestTrail(activity));

        // the header's right button turns to the same day's video, which plays from its first recording
        activity.findViewById(R.id.header_right_iv).performClick();
        // The video fragment is added later than the click, so the test waits until the tag is
        // found before reading its view.
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("realback_video") != null);
        View video = activity.getSupportFragmentManager().findFragmentByTag("realback_video").getView();
        // The window would normally create the video surfaces, so the test calls surfaceCreated
        // itself before the video can play.
        RealbackVideoFragmentTest.createSurfaces(video);
        idleUntil(() -> RealbackVideoFragmentTest.shownSeconds(video) > 5 * 60);

        // a page the user paused stays paused when it is shown again
        video.findViewById(R.id.realback_puse).performClick();
        video.findViewById(R.id.realback_map).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String trackTime = time.getText().toString();
        idleFor(3000);
        // After the video is paused and the map is shown, the track time must stay the same for
        // three seconds.
        assertEquals(trackTime, time.getText().toString());
        // This goes back to the video page through the track fragment's own header button. The
        // check that follows expects the video to stay paused too.
        activity.getSupportFragmentManager().findFragmentByTag("realback_track").getView().findViewById(R.id.header_right_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int videoSeconds = RealbackVideoFragmentTest.shownSeconds(video);
        idleFor(3000);
        assertEquals(videoSeconds, RealbackVideoFragmentTest.shownSeconds(video));
        video.findViewById(R.id.imgv_menu).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void yesterdaysTrackNamesTheDriverSignedInWhileItPlays() throws Exception {
        // Li Wei signs in at 07:55 and off at 08:40; the track runs 08:00 - 08:30
        RealPlaybackActivity activity = RealbackVideoFragmentTest.openPlayback(R.id.btn_playback_gps, LocalDate.now().minusDays(1));
        TextView driver = activity.findViewById(R.id.tv_realback_driver);
        idleUntil(() -> "Li Wei".equals(driver.getText().toString()));
    }

    /** Lets the main looper run for the given time while the screen stays open. */
    private static void idleFor(long millis) throws InterruptedException {
        // Wall-clock loop: it sleeps in 100 ms steps and runs whatever the main looper has queued
        // after each step, until at least millis have passed.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void drag(XSeekBar bar, float x) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same x, 10 ms apart, act as a tap at that position. The y of 1
        // keeps the touch inside the bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, 1, 0));
    }

    /** The most points of a red (played) trail on the track's map. */
    private static int longestTrail(RealPlaybackActivity activity) {
        // With no red trail on the map the stream is empty, and the result is 0.
        return trails(activity).stream().mapToInt(List::size).max().orElse(0);
    }

    /** The points of each red (played) trail on the track's map, in the order they were drawn. */
    private static List<List<?>> trails(RealPlaybackActivity activity) {
        BaiduMap map = ((TextureMapView) activity.findViewById(R.id.gps_mapview)).getMap();
        List<List<?>> trails = new ArrayList<>();
        try {
            // The private fields mOverlays, mColor and mPoints of the map SDK classes are read by
            // reflection. A missing field fails the test through the AssertionError below.
            Field overlays = BaiduMap.class.getDeclaredField("mOverlays"), color = Polyline.class.getDeclaredField("mColor"),
                    points = Polyline.class.getDeclaredField("mPoints");
            overlays.setAccessible(true);
            color.setAccessible(true);
            points.setAccessible(true);
            for (Object overlay : (List<?>) overlays.get(map)) {
                // Only polylines whose color is exactly this value count as played trail. Other
                // overlays and polylines of other colors are skipped.
                if (overlay instanceof Polyline && color.getInt(overlay) == 0xaaff0000) {
                    trails.add((List<?>) points.get(overlay));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return trails;
    }
}
