/*
 * Starts the local PlatformServer and calls the two S17 queries of BackViewModel against it. It
 * then checks the month bitmask and the channels of one day's video list. await polls the query's
 * LiveData, idling the main looper, for up to 20 s. It fails if no reply arrives or if the reply's
 * what is not 0, and otherwise returns the reply's msg.
 */
package com.melbetra.forest.video.back.viewmodel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.MutableLiveData;
import android.os.Looper;

import com.melbetra.forest.base.entity.HttpMsg;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class BackViewModelTest {

    private static Object await(MutableLiveData<HttpMsg> data) {
        long end = System.currentTimeMillis() + 20000;
        // Thread.yield gives the reply's worker threads a chance to run between idles of the main
        // looper.
        while (data.getValue() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertNotNull("no reply", data.getValue());
        assertEquals(0, data.getValue().getWhat());
        return data.getValue().getMsg();
    }

    @Test
    public void s17CalendarMarksOneBitPerRecordedDayAndDayVideoItsChannels() {
        String address = "127.0.0.1:" + PlatformServer.start();
        BackViewModel viewModel = new BackViewModel();
        viewModel.searchAllVideoCalendarByS17(address, "Truck 101", 0, 7, 1);

        Map<String, Integer> expected = new HashMap<>();
        // Days 0, 1 and 3 ago may fall in different months, so bits are summed per yyyyMM key. For
        // example, days on the 10th, 9th and 7th set bits 9, 8 and 6: 512 + 256 + 64 = 832 under
        // one key.
        for (int ago : new int[]{0, 1, 3}) {
            LocalDate day = LocalDate.now().minusDays(ago);
            expected.merge(day.format(DateTimeFormatter.ofPattern("yyyyMM")), 1 << (day.getDayOfMonth() - 1), Integer::sum);
        }
        assertEquals(expected, await(viewModel.mSearchAllVideoCalendarByMonthLiveData));

        String yesterday = LocalDate.now().minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);
        // The time range runs from 00:00:00 to 23:59:59 of yesterday in yyyyMMddHHmmss form. The
        // reply must show 3 visible channels and 3 start times.
        viewModel.searchVideoFileListByS17Day(address, "Truck 101", 0, yesterday + "000000", yesterday + "235959", 1);
        Map<?, ?> day = (Map<?, ?>) await(viewModel.mSearchVideoFileListLiveData);
        assertEquals(3, day.get("VISIBLE"));
        assertEquals(3, ((String[]) day.get("START")).length);
    }
}
