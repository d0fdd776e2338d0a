package com.melbetra.forest.activesafe.view;

import static com.melbetra.forest.tab.view.MainTabActivityTest.idleUntil;
import static com.melbetra.forest.tab.view.MainTabActivityTest.loginAndOpen;
import static com.melbetra.forest.tab.view.MainTabActivityTest.pressTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melbetra.forest.activesafe.entity.HandleType;
import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.monitor.view.TextPopWindow;
import com.melbetra.forest.biz.NetImpl;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.tab.view.MainTabActivity;
import com.melbetra.forest.tab.view.MainTabActivityTest;
import com.melbetra.forest.utils.PathMap;
import com.melbetra.forest.utils.SharedPreferencesUtil;
import com.symetia.baidumapsdk.BDMapView;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class ActiveSafetyFragmentTest {

    private JsonArray savedAlarms;
    /**
     * Time of alarm a0, the newest one; the evidence test checks its date.
     */
    private LocalDateTime firstAlarmTime;
    private ActivityController<MainTabActivity> controller;
    private ActiveSafetyFragment fragment;

    /** 33 alarms of the last minutes: even ones forward collision (180) and unhandled, odd ones fatigue (186) and handled. */
    @Before
    public void setUp() throws Exception {
        PlatformServer.start();
        savedAlarms = PlatformServer.data().getAsJsonArray("alarms").deepCopy();
        JsonArray alarms = new JsonArray();
        LocalDateTime now = LocalDateTime.now();
        firstAlarmTime = now.minusSeconds(10);
        // Alarm i is 10 + 10·i seconds old: a0 is 10 s old and a32 is 330 s old, so the list runs
        // newest first. The even i give 17 forward collisions, all unhandled; the odd i give 16
        // fatigue alarms, all handled.
        for (int i = 0; i < 33; i++) {
            LocalDateTime t = now.minusSeconds(10 + i * 10);
            JsonObject alarm = new JsonObject();
            alarm.addProperty("uuid", "a" + i);
            alarm.addProperty("vehicle", "101");
            alarm.addProperty("type", i % 2 == 0 ? 180 : 186);
            // Day offset from today: 0 normally, or -1 when an alarm falls before midnight.
            alarm.addProperty("day", ChronoUnit.DAYS.between(LocalDate.now(), t.toLocalDate()));
            alarm.addProperty("time", t.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
            alarm.addProperty("speed", 40 + i);
            alarm.addProperty("driverName", "Li Wei");
            alarm.addProperty("handle", i % 2);
            alarm.addProperty("images", 2);
            alarm.addProperty("videos", 0);
            alarms.add(alarm);
        }
        PlatformServer.data().add("alarms", alarms);
        controller = loginAndOpen("admin", "admin123");
        ListView tree = controller.get().mTreeListView.getRefreshableView();
        // The label carries the online count, so waiting for it means the online states have also
        // arrived before the tab is switched.
        idleUntil(() -> MainTabActivityTest.labels(tree).contains("Fleet [2/3]")); // tree loaded, online states known
        pressTab(controller.get().mSofetyButton);
        // Looked up by the tag it is added under in the main screen.
        fragment = (ActiveSafetyFragment) controller.get().getSupportFragmentManager().findFragmentByTag("sofety");
        // The first page holds 30 of the 33 alarms.
        idleUntil(() -> rows() == 30);
    }

    @After
    public void tearDown() {
        PlatformServer.data().add("alarms", savedAlarms);
        controller.pause().stop().destroy();
        NetImpl.getInstance().logoutServer();
        ServerUtils.getInstance().recycle();
    }

    private ListView list() {
        return fragment.mRefreshListView.getRefreshableView();
    }

    private int rows() {
        // The adapter also counts the pull header and footer. So 32 adapter items mean 30 alarms,
        // and no adapter yet counts as no rows.
        return list().getAdapter() == null ? 0 : list().getAdapter().getCount() - 2; // less the pull header and footer
    }

    private View row(int position) {
        // Position + 1 skips the pull header, so row(0) is the first alarm.
        return list().getAdapter().getView(position + 1, null, list());
    }

    private void click(int id) {
        fragment.getView().findViewById(id).performClick();
        // Runs the main-thread work the click posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alarmListPagesAndFilters() throws Exception {
        click(R.id.btn_favorite); // to the favourites and back: the kept first page pages on
        click(R.id.btn_evidence_center);
        // Pulling up loads page 2, which holds the remaining 3 alarms (30 + 3 = 33).
        fragment.onPullUpToRefresh(fragment.mRefreshListView);
        // Waits for any change and then asserts the exact count, so a wrong count fails at once
        // rather than timing out.
        idleUntil(() -> rows() != 30);
        assertEquals(33, rows());

        click(R.id.rb_alarmtype_fatigue_driving);
        idleUntil(() -> rows() == 16);
        // Each of the 16 fatigue rows must carry the same type label as the first one.
        String fatigue = ((TextView) row(0).findViewById(R.id.tv_alarm_type)).getText().toString();
        for (int i = 1; i < 16; i++) {
            assertEquals(fatigue, ((TextView) row(i).findViewById(R.id.tv_alarm_type)).getText().toString());
        }

        fragment.mFilterHandledBox.setChecked(true); // unhandled only: the fatigue alarms are all handled
        idleUntil(() -> fragment.getView().findViewById(R.id.linear_empty).getVisibility() == View.VISIBLE);
        // An empty result hides the list itself rather than showing zero rows.
        assertEquals(View.GONE, fragment.mRefreshListView.getVisibility());
        click(R.id.rb_alarmtype_forward_collision); // the forward collisions are all unhandled
        idleUntil(() -> rows() == 17);
    }

    @Test
    public void evidenceScreenShowsTheAlarmDetailsAndKeepsItAsFavourite() throws Exception {
        // Row 0 is alarm a0: the newest, a forward collision at speed 40. The checks below follow
        // from that.
        row(0).findViewById(R.id.lay_sofe_item).performClick();
        idleUntil(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(EvidenceCenterActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<EvidenceCenterActivity> screen = Robolectric.buildActivity(EvidenceCenterActivity.class, intent).setup();
        EvidenceCenterActivity evidence = screen.get();

        assertEquals("Truck 101", texts(evidence.mLinearContentLeft).get(0));
        assertEquals(firstAlarmTime.toLocalDate().toString(), texts(evidence.mLinearContentLeft).get(1));
        assertEquals("North depot", texts(evidence.mLinearContentLeft).get(2));
        assertEquals(evidence.getString(R.string.alarm_forward_collision), texts(evidence.mLinearContentLeft).get(3));
        assertEquals("40 KM/H", texts(evidence.mLinearContentRight).get(0));
        assertEquals("Li Wei", texts(evidence.mLinearContentRight).get(2));
        assertEquals("1 Harbour Road, Central District", texts(evidence.mLinearContentBottom).get(0));
        assertEquals(1, evidence.mLinearImage.getChildCount()); // two images, one row

        // home and back: the landscape rows and the map's alarm marker are not added again
        List<String> land = texts(evidence.findViewById(R.id.linear_content_land));
        // Taken before leaving the screen, to compare after returning.
        int overlays = overlays(evidence);
        // Simulates going home and coming back without the activity being destroyed.
        screen.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(land, texts(evidence.findViewById(R.id.linear_content_land)));
        assertEquals(overlays, overlays(evidence));

        evidence.findViewById(R.id.header_right_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The favourite is stored under the alarm's uuid joined with the user name.
        assertNotNull(SharedPreferencesUtil.getInstance().getEvidenceMap().get("a0_admin"));
        click(R.id.btn_favorite);
        // The favourites list holds just the alarm kept above, and the search bar is hidden there.
        assertEquals(1, rows());
        assertEquals(View.GONE, fragment.mSearchLayout.getVisibility());
        evidence.findViewById(R.id.header_right_iv).performClick(); // no longer a favourite
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.btn_favorite);
        assertEquals(2, list().getCount()); // the list shows no row, only the pull header and footer

        // a record without a start time opens too, its date and time left blank
        PathMap detail = (PathMap) intent.getSerializableExtra("pathMapDetail");
        // Drops the start time from the same extra; the screen must go through its whole lifecycle
        // without throwing.
        detail.remove("startTime");
        intent.putExtra("pathMapDetail", detail);
        Robolectric.buildActivity(EvidenceCenterActivity.class, intent).setup().pause().stop().destroy();
    }

    @Test
    public void fastDealByTextSendsTheMessageAndMarksTheAlarmHandled() throws Exception {
        // One preset message, so the text window's list has a row 0 to tap.
        SharedPreferencesUtil.getInstance().putMessageList(new ArrayList<>(Collections.singletonList("Take a break")));
        fragment.onPullUpToRefresh(fragment.mRefreshListView); // page 2 is loaded before the deal
        idleUntil(() -> rows() == 33);
        row(0).findViewById(R.id.rl_item_fast_deal).performClick();
        shadowOf(controller.get().getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_fastdeal_text).performClick();
        TextPopWindow textWindow = (TextPopWindow) shadowOf(controller.get().getApplication()).getLatestPopupWindow();
        // the window logs in to the device at once; its end hides the main screen's loading view
        controller.get().mProgressView.setVisibility(View.VISIBLE);
        idleUntil(() -> controller.get().mProgressView.getVisibility() == View.GONE);
        ListView presets = textWindow.getContentView().findViewById(R.id.lv_text_pop);
        presets.getAdapter().getView(0, null, presets).findViewById(R.id.text_item_tv).performClick();
        JsonObject alarm = PlatformServer.data().getAsJsonArray("alarms").get(0).getAsJsonObject();
        idleUntil(() -> alarm.get("handle").getAsInt() == 1);
        assertEquals(HandleType.TEXT.get(), alarm.get("handleType").getAsInt());
        idleUntil(() -> rows() == 30); // the list is loaded anew from page 1, each alarm once
    }

    private static int overlays(EvidenceCenterActivity evidence) throws Exception {
        // The map view is the first child of the evidence map container.
        BaiduMap map = ((BDMapView) ((ViewGroup) evidence.findViewById(R.id.evidenceMapView)).getChildAt(0)).getBaiduMap();
        // Reads the map's private overlay list by reflection to count its overlays.
        Field field = BaiduMap.class.getDeclaredField("mOverlays");
        field.setAccessible(true);
        return ((List<?>) field.get(map)).size();
    }

    private static List<String> texts(LinearLayout layout) {
        List<String> texts = new ArrayList<>();
        // Expects every child to be a TextView; any other child makes the cast throw.
        for (int i = 0; i < layout.getChildCount(); i++) {
            texts.add(((TextView) layout.getChildAt(i)).getText().toString());
        }
        return texts;
    }
}
