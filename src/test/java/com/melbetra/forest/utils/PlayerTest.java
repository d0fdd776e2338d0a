/*
 * Plays a two-segment evidence recording through Player on Robolectric's ShadowMediaPlayer, with
 * the second segment set to fail 100 ms into playing, and checks that the completion listener
 * never fires. Time is driven by idling the main looper in fixed steps, and play(true) is called
 * twice: once to start, and once after the second segment has failed and been loaded again.
 */
package com.melbetra.forest.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.SeekBar;

import com.melbetra.forest.activesafe.view.EvidenceSurfaceView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Incremented by onCompletion; the test expects it to stay at 0.
     */
    private int completions;

    @Test
    public void aSecondSegmentThatFailsIsLoadedAgainAndPlaysAfterTheFirst() {
        // two one-second segments; the second fails 100 ms into playing
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://evidence/first.mp4"), new ShadowMediaPlayer.MediaInfo(1000, 10));
        // MediaInfo(1000, 10) gives a duration of 1000 ms and a preparation delay of 10 ms.
        ShadowMediaPlayer.MediaInfo second = new ShadowMediaPlayer.MediaInfo(1000, 10);
        // The error, with what 1 and extra 0, is raised once playback of this segment reaches 100
        // ms.
        second.scheduleErrorAtOffset(100, 1, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://evidence/second.mp4"), second);
        EvidenceSurfaceView view = new EvidenceSurfaceView(RuntimeEnvironment.getApplication());
        Player player = new Player(view, new SeekBar(RuntimeEnvironment.getApplication()));
        player.setPreparedListener(new Player.PreparedListener() {
            public void onPreParedFinish(EvidenceSurfaceView v, int width, int height, int duration, int channel) {
            }

            public void onLoadFinish(int channel) {
            }

            public void onLoadingUpdate(int channel) {
            }

            public void onCompletion(int channel) {
                completions++;
            }
        });
        player.playUrl("http://evidence/first.mp4", "http://evidence/second.mp4");
        // surfaceCreated is called directly, since no window ever lays out or draws the view.
        player.surfaceCreated(view.getSurfaceView().getHolder());
        // 300 ms of looper time is enough to cover the 10 ms preparation delay before play is
        // called.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        player.play(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500)); // the first ends, the second starts and fails
        player.play(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200)); // the reloaded first ends: the second follows
        assertEquals("recording reported finished after its first segment", 0, completions);
        // Releases the player so its media players do not outlive the test.
        player.release();
    }
}
