/*
 * Robolectric tests of the coordinate conversions in PositionUtil, of MapUtils.getAddress with a
 * shadowed Geocoder, and of how OSIAlarmInfo compares. The converters take longitude first and
 * return points whose values are read through getters.
 */
package com.symetia.rmmapdemo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.location.Address;
import android.location.Geocoder;

import com.symetia.rmmapdemo.entity.OSIAlarmInfo;
import com.symetia.rmmapdemo.entity.RMGPSPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PositionUtilTest {

    @Test
    public void gcjOffsetInsideChinaUndoesBackToGps84AndLeavesOutsidePointsAlone() {
        // A point in Shenzhen is shifted into GCJ-02 and back; the round trip is approximate, so a
        // 1e-5 degree tolerance is allowed.
        RMGPSPoint gcj = PositionUtil.gps84_To_Gcj02(114.0579, 22.5431);
        RMGPSPoint back = PositionUtil.gcj_To_Gps84(gcj.getLongitude(), gcj.getLatitude());
        assertEquals(22.5431, back.getLatitude(), 1e-5);
        assertEquals(114.0579, back.getLongitude(), 1e-5);
        // Paris lies outside China, so the conversion returns it unchanged, with no tolerance at
        // all.
        RMGPSPoint paris = PositionUtil.gps84_To_Gcj02(2.35, 48.85);
        assertEquals(48.85, paris.getLatitude(), 0);
        assertEquals(2.35, paris.getLongitude(), 0);
    }

    @Test
    public void bd09BackToGps84UndoesGps84ToBd09() {
        // The same round trip, this time through BD-09.
        RMGPSPoint bd = PositionUtil.gps84_to_Bd09(114.0579, 22.5431);
        RMGPSPoint back = PositionUtil.bd09_To_Gps84(bd.getLongitude(), bd.getLatitude());
        assertEquals(22.5431, back.getLatitude(), 1e-5);
        assertEquals(114.0579, back.getLongitude(), 1e-5);
    }

    @Test
    @Config(shadows = OneLineGeocoder.class)
    public void anAddressOfOneLineIsReturnedWholeAndNoAnswerGivesNone() {
        assertEquals("Shennan Road, Shenzhen", MapUtils.getAddress(RuntimeEnvironment.getApplication(), 22.5431, 114.0579));
        // Latitude 0 gets null from the shadow, and getAddress turns that into an empty string.
        assertEquals("", MapUtils.getAddress(RuntimeEnvironment.getApplication(), 0, 0));
    }

    /** The geocoder's service, which knows one address of a single line; elsewhere, as with no service, null */
    @Implements(Geocoder.class)
    public static class OneLineGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Only the latitude is checked, so any point on the equator gets no answer.
            if (latitude == 0) {
                return null;
            }
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, "Shennan Road, Shenzhen");
            return Collections.singletonList(address);
        }
    }

    @Test
    public void alarmsNotYetProcessedCompareByTheirFields() {
        OSIAlarmInfo alarm = new OSIAlarmInfo();
        alarm.alarmId = "a1";
        alarm.deviceId = "dev7";
        OSIAlarmInfo same = new OSIAlarmInfo();
        same.alarmId = "a1";
        same.deviceId = "dev7";
        // Two alarms with the same id and device compare equal; setting a handler name on one
        // makes them differ.
        assertEquals(alarm, same);
        same.dealUsr = "admin";
        assertNotEquals(alarm, same);
    }
}
