package com.melbetra.forest.video.back.view;

import static com.melbetra.forest.tab.view.MainTabActivityTest.closeOpened;
import static com.melbetra.forest.tab.view.MainTabActivityTest.idleUntil;
import static com.melbetra.forest.tab.view.MainTabActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.tab.view.MainTabActivity;
import com.melbetra.forest.utils.DateUtils;
import com.melbetra.forest.video.base.view.VideoSurfaceView;
import com.melbetra.forest.video.base.view.XSeekBar;
import com.symetia.calendar.view.CalendarView;

import java.time.LocalDate;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Playback tests open the screen through login, the calendar page and a day button.
 */
@RunWith(RobolectricTestRunner.class)
public class RealbackVideoFragmentTest {

    /** The host's part: the window creates every video surface of the screen. */
    public static void createSurfaces(View view) {
        // Walks the whole tree depth first. Calling it again after a layout change reaches
        // surfaces added since the last call.
        if (view instanceof VideoSurfaceView) {
            ((VideoSurfaceView) view).surfaceCreated(((VideoSurfaceView) view).getHolder());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) createSurfaces(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Opens the calendar page of vehicle 101, taps the day and the given button; the main screen starts playback. */
    static RealPlaybackActivity openPlayback(int button, LocalDate day) throws Exception {
        PlaybackFragmentTest.MonthCounter counter = new PlaybackFragmentTest.MonthCounter();
        EventBus.getDefault().register(counter);
        MainTabActivity main = PlaybackFragmentTest.login();
        PlaybackFragment calendar = PlaybackFragmentTest.openCalendar(main, counter);
        CalendarView view = calendar.mCalendarView;
        // Only month numbers are compared, and at most one swipe is made. A day must be in this
        // month or the month before.
        if (day.getMonthValue() != LocalDate.now().getMonthValue()) { // a swipe to the right shows the month before
            PlaybackFragmentTest.touch(view, view.getWidth() * 0.1f, view.getWidth() * 0.9f, view.getHeight() / 2f, 100);
            // Three, because openCalendar already waited for two searches.
            idleUntil(() -> counter.months == 3);
        }
        // Unregistered before the day tap, so later month events are not counted.
        EventBus.getDefault().unregister(counter);
        PlaybackFragmentTest.tapDay(view, day.getDayOfMonth());
        calendar.getView().findViewById(button).performClick();
        // Waits for the main screen to start the playback activity. getNextStartedActivity then
        // takes that intent.
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        RealPlaybackActivity activity = open(RealPlaybackActivity.class, shadowOf(main).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The time on the label that follows the seek bar of the page, in seconds of the day. */
    static int shownSeconds(View page) {
        ViewGroup label = page.findViewById(R.id.realback_textmovelayout);
        // Reads the time before the first space. A label like "00:22:27 X2" gives "00:22:27".
        return DateUtils.dateStr2Seconds(((TextView) label.getChildAt(0)).getText().toString().split(" ")[0]);
    }

    @After
    public void tearDown() {
        closeOpened();
        ServerUtils.getInstance().recycle();
    }

    @Test
    public void playsTheDaysRecordingAndSeeksWhereTheBarIsDragged() throws Exception {
        RealPlaybackActivity activity = openPlayback(R.id.btn_playback_video, LocalDate.now());
        View page = activity.getWindow().getDecorView();
        createSurfaces(page);
        // today's recording of vehicle 101 runs 00:05:00 - 00:35:00: playback starts at its beginning and moves on
        int start = 5 * 60;
        // 300 seconds is the recording's 00:05:00 start, so the time must move past it.
        idleUntil(() -> shownSeconds(page) > start);
        XSeekBar bar = activity.findViewById(R.id.realback_seekBar);

        // dragging the bar to about 00:22 plays on from there
        float x = bar.getWidth() * 1347f / 86399;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, 1, 0));
        int seek = shownSeconds(page);
        // Allows 300 seconds either way around 1347.
        assertEquals(1347, seek, 300);
        idleUntil(() -> shownSeconds(page) > seek);

        // faster play shows its rate
        activity.findViewById(R.id.realback_fast).performClick();
        TextView label = (TextView) ((ViewGroup) activity.findViewById(R.id.realback_textmovelayout)).getChildAt(0);
        assertTrue(label.getText().toString().endsWith("X2"));

        // back leaves the screen
        activity.findViewById(R.id.imgv_menu).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDayWithoutTrackHidesTheMapButton() throws Exception {
        // vehicle 101 recorded three days ago but has no track of that day
        RealPlaybackActivity activity = openPlayback(R.id.btn_playback_video, LocalDate.now().minusDays(3));
        // The map button is gone, not just disabled.
        assertEquals(View.GONE, activity.findViewById(R.id.realback_map).getVisibility());
    }
}
