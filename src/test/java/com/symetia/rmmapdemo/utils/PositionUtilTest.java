package com.symetia.rmmapdemo.utils;

import static org.junit.Assert.assertEquals;

import com.symetia.rmmapdemo.entity.RMGPSPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PositionUtilTest {

    @Test
    public void gcjOffsetInsideChinaUndoesBackToGps84AndLeavesOutsidePointsAlone() {
        RMGPSPoint gcj = PositionUtil.gps84_To_Gcj02(114.0579, 22.5431);
        RMGPSPoint back = PositionUtil.gcj_To_Gps84(gcj.getLongitude(), gcj.getLatitude());
        assertEquals(22.5431, back.getLatitude(), 1e-5);
        assertEquals(114.0579, back.getLongitude(), 1e-5);
        RMGPSPoint paris = PositionUtil.gps84_To_Gcj02(2.35, 48.85);
        assertEquals(48.85, paris.getLatitude(), 0);
        assertEquals(2.35, paris.getLongitude(), 0);
    }

    @Test
    public void bd09BackToGps84UndoesGps84ToBd09() {
        RMGPSPoint bd = PositionUtil.gps84_to_Bd09(114.0579, 22.5431);
        RMGPSPoint back = PositionUtil.bd09_To_Gps84(bd.getLongitude(), bd.getLatitude());
        assertEquals(22.5431, back.getLatitude(), 1e-5);
        assertEquals(114.0579, back.getLongitude(), 1e-5);
    }
}
