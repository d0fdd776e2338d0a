/*
 * Converts density-independent pixels to whole screen pixels using the display density.
 */
package com.symetia.rmmapdemo.utils;

import android.content.Context;

/**
 * dp and pixel conversion
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest: 10 dp at density 2.75 gives 28.
        return (int) (dpValue * scale + 0.5f);
    }
}
