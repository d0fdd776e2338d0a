package com.melbetra.forest.video.back.view;

import static com.melbetra.forest.tab.view.MainTabActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.DateUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RealbackTrackFragmentTest {

    @After
    public void tearDown() {
        ServerUtils.getInstance().recycle();
    }

    @Test
    public void trackPlaybackPlaysTheDaysTrackAndSwitchesToItsVideo() throws Exception {
        RealPlaybackActivity activity = RealbackVideoFragmentTest.openPlayback(R.id.btn_playback_gps);
        // today's track of vehicle 101 runs 00:05:00 - 00:35:00
        TextView start = activity.findViewById(R.id.realback_start_time), end = activity.findViewById(R.id.realback_end_time);
        idleUntil(() -> end.getText().length() > 0);
        assertEquals("00:05:00", start.getText().toString());
        assertEquals("00:35:00", end.getText().toString());
        TextView time = activity.findViewById(R.id.tv_realback_time);
        idleUntil(() -> time.getText().length() > 0 && DateUtils.dateStr2Seconds(time.getText().toString()) > 5 * 60);
        assertTrue(((TextView) activity.findViewById(R.id.tv_realback_speed)).getText().toString().endsWith("KM/H"));

        // the header's right button turns to the same day's video, which plays from its first recording
        activity.findViewById(R.id.header_right_iv).performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("realback_video") != null);
        View video = activity.getSupportFragmentManager().findFragmentByTag("realback_video").getView();
        RealbackVideoFragmentTest.createSurfaces(video);
        idleUntil(() -> RealbackVideoFragmentTest.shownSeconds(video) > 5 * 60);
        video.findViewById(R.id.imgv_menu).performClick();
        assertTrue(activity.isFinishing());
    }
}
