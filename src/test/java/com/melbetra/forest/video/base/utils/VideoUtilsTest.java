/*
 * Checks that addVideoTips adds one page dot per page and sizes it from dp at the hdpi density of
 * 1.5.
 */
package com.melbetra.forest.video.base.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class VideoUtilsTest {

    @Test
    @Config(qualifiers = "hdpi")
    public void pageDotsAreFifteenDpAtAFractionalDensity() {
        Context context = RuntimeEnvironment.getApplication();
        RadioGroup dots = new RadioGroup(context);
        VideoUtils.getInstance().addVideoTips(context, dots, 3);
        assertEquals(3, dots.getChildCount());
        // 15 dp at a density of 1.5 gives 22.5 px. The expected width of 22 means the half pixel
        // is dropped.
        assertEquals(22, dots.getChildAt(0).getLayoutParams().width);
    }
}
