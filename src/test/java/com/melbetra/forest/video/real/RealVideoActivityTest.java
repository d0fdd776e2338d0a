package com.melbetra.forest.video.real;

import static com.melbetra.forest.tab.view.MainTabActivityTest.closeOpened;
import static com.melbetra.forest.tab.view.MainTabActivityTest.idleUntil;
import static com.melbetra.forest.tab.view.MainTabActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.melbetra.forest.base.entity.ConnectedCarInfoEntity;
import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.biz.LoginBizImpl;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.tab.view.MainTabActivity;
import com.melbetra.forest.utils.GlobalDataUtils;
import com.melbetra.forest.video.back.view.PlaybackFragmentTest;
import com.melbetra.forest.video.back.view.RealbackVideoFragmentTest;
import com.melbetra.forest.video.base.view.VideoChannelHorizontalScrollView;

import standin.platform.PlatformServer;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RealVideoActivityTest {

    /**
     * A missing map or a missing channel entry both count as closed.
     */
    public static boolean isOpen(int channel) {
        Map<Integer, Boolean> open = GlobalDataUtils.getInstance().getIsOpenStreamTag();
        return open != null && Boolean.TRUE.equals(open.get(channel));
    }

    @After
    public void tearDown() {
        closeOpened();
        ServerUtils.getInstance().recycle();
    }

    /** As the map's vehicle popup does: the vehicle's device logs in, then the live video screen opens. */
    private static RealVideoActivity openLiveVideo(String vehicle) throws Exception {
        GlobalDataUtils.getInstance().setIsOpenStreamTag(null); // no stream is open at the start
        MainTabActivity main = PlaybackFragmentTest.login();
        ConnectedCarInfoEntity car = main.node2ConnectedCarInfoEntity(PlaybackFragmentTest.node(vehicle));
        // The device login must return 0 before the live screen opens.
        assertEquals(0, LoginBizImpl.getInstance().loginServer(car, null));
        Intent intent = new Intent(main, RealVideoActivity.class).putExtra("ConnectedCarInfoEntity", car);
        RealVideoActivity activity = open(RealVideoActivity.class, intent);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void liveVideoOpensTheCheckedChannelsAndSnapsThem() throws Exception {
        RealVideoActivity activity = openLiveVideo("101");
        RealbackVideoFragmentTest.createSurfaces(activity.getWindow().getDecorView());
        LinearLayout channels = activity.findViewById(R.id.video_channelcount_contianer);
        // Vehicle 101 has four channels.
        assertEquals(4, channels.getChildCount());
        // the first channel opens by itself, a checked box opens its channel too
        idleUntil(() -> isOpen(0));
        ((CheckBox) channels.getChildAt(2).findViewById(R.id.video_channel_cb)).performClick();
        idleUntil(() -> isOpen(2));

        // a snapshot takes one picture per open channel and saving hands them to the media scanner
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.lay_pop_capture).performClick();
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View viewer = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Channels 0 and 2 are open, so there are two pictures.
        assertEquals(2, ((LinearLayout) viewer.findViewById(R.id.lay_gallery)).getChildCount());
        viewer.findViewById(R.id.preview_capture_save).performClick();
        // One broadcast for each saved picture.
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
    }

    /** Presses a layout button as a user does (the handler ignores checks made by code). */
    static void press(View button) {
        button.setPressed(true);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits as a user does until the screen's loading indicator is gone, that is, until the play
     * that the last step started has ended. A play still running reads the channel mask that a
     * later press sets, and can open a channel after "open all" has closed them all.
     */
    static void settled(RealVideoActivity activity) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        idleUntil(() -> activity.mProgressView.getVisibility() == View.GONE);
    }

    @Test
    public void layoutsPageTheChannelsAndOpenAndCloseAll() throws Exception {
        // java.util.Timer threads are named "Timer-N". Taking the set before opening leaves only
        // the timers this screen started.
        Set<Thread> before = timers();
        RealVideoActivity activity = openLiveVideo("101");
        Set<Thread> timers = timers();
        timers.removeAll(before);
        View container = activity.findViewById(R.id.video_container);
        RadioGroup dots = activity.findViewById(R.id.rg_realvideo_tips);
        RealbackVideoFragmentTest.createSurfaces(container);
        idleUntil(() -> isOpen(0));
        settled(activity);
        assertEquals(1, dots.getChildCount()); // 4 channels, 4 a page

        // one a page: a page per channel, the page turned to takes the focus
        press(activity.findViewById(R.id.rb_segment1));
        assertEquals(4, dots.getChildCount());
        RealbackVideoFragmentTest.createSurfaces(container);
        settled(activity);
        ((ViewPager) container.findViewById(R.id.pager)).setCurrentItem(2);
        settled(activity);
        assertEquals(2, GlobalDataUtils.getInstance().getFocusChannel()); // the third page holds channel 2

        // nine a page: one page; open all opens every channel, pressed again closes them all
        press(activity.findViewById(R.id.rb_segment9));
        assertEquals(1, dots.getChildCount());
        RealbackVideoFragmentTest.createSurfaces(container);
        settled(activity);
        activity.findViewById(R.id.btn_open_all).performClick();
        idleUntil(() -> isOpen(0) && isOpen(1) && isOpen(2) && isOpen(3));
        activity.findViewById(R.id.btn_open_all).performClick();
        idleUntil(() -> !isOpen(0) && !isOpen(1) && !isOpen(2) && !isOpen(3));

        // back with a channel open closes it and resets the screen's shared state (layout, focus)
        LinearLayout channels = activity.findViewById(R.id.video_channelcount_contianer);
        channels.getChildAt(1).findViewById(R.id.video_channel_cb).performClick();
        idleUntil(() -> isOpen(1));
        activity.findViewById(R.id.header_left_iv).performClick();
        idleUntil(activity::isFinishing);
        // the host destroys the screen left; its idle timer (the user's 10 minute limit) ends with it
        assertEquals(1, timers.size());
        closeOpened();
        for (Thread timer : timers) {
            // Waits up to 5 seconds for each timer thread to end.
            timer.join(5000);
            assertFalse(timer.isAlive());
        }
    }

    private static Set<Thread> timers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
    }

    @Test
    public void fourALayoutComesBackOnThePageOfTheFocusedChannel() throws Exception {
        PlatformServer.start(); // loads the data that is changed here
        // The third entry of the vehicle list is bus 103.
        JsonObject bus = PlatformServer.data().getAsJsonArray("vehicles").get(2).getAsJsonObject();
        bus.addProperty("online", 1); // bus 103 has six channels: two pages of four
        try {
            RealVideoActivity activity = openLiveVideo("103");
            View container = activity.findViewById(R.id.video_container);
            RealbackVideoFragmentTest.createSurfaces(container);
            idleUntil(() -> isOpen(0));
            settled(activity);
            // an opened channel goes up the list: opening channel 5 gives 1, 5, 2, 3, 4, 6
            LinearLayout channels = activity.findViewById(R.id.video_channelcount_contianer);
            channels.getChildAt(4).findViewById(R.id.video_channel_cb).performClick();
            idleUntil(() -> isOpen(4));
            settled(activity);
            // the second page's first channel (list position 4, channel 4) takes the focus
            ((ViewPager) container.findViewById(R.id.pager)).setCurrentItem(1);
            settled(activity);
            assertEquals(4, GlobalDataUtils.getInstance().getFocusChannel());

            press(activity.findViewById(R.id.rb_segment9));
            RealbackVideoFragmentTest.createSurfaces(container);
            settled(activity);
            press(activity.findViewById(R.id.rb_segment4));
            // The page is read before back, because back resets the shared layout and focus.
            int page = ((ViewPager) container.findViewById(R.id.pager)).getCurrentItem();
            activity.findViewById(R.id.header_left_iv).performClick(); // back resets the shared layout and focus
            idleUntil(activity::isFinishing);
            // Page 1: with four a page, focused channel 4 sits on the second page.
            assertEquals(1, page);
        } finally {
            bus.addProperty("online", 0);
        }
    }

    @Test
    public void channelStripTurnsBackFromALittlePastAPageStart() {
        VideoChannelHorizontalScrollView strip = new VideoChannelHorizontalScrollView(RuntimeEnvironment.getApplication());
        View channels = new View(RuntimeEnvironment.getApplication());
        channels.setMinimumWidth(1200);
        strip.addView(channels);
        strip.setPagesScrollParms(100, 12); // twelve channels, three pages
        strip.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 100, 10);
        strip.scrollTo(130, 0); // a little into the second page
        // The wider content lets the strip hold a scroll of 130.
        assertEquals(130, strip.getScrollX());
        strip.computeScroll();
        strip.onScrollPages(VideoChannelHorizontalScrollView.SCROLLPAGES_LEFT);
        // From 130, turning left ends at 0.
        assertEquals(0, strip.getScrollX());
    }
}
