/*
 * Rescales display density so layouts see a long edge of exactly 640dp, and converts dp values to
 * pixels.
 */
package com.melbetra.forest.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {

    /**
     * 设计稿长边的 dp 数
     */
    private static final float DESIGN_LONG_EDGE_DP = 640f;

    /**
     * 按屏幕长边调整 density，使长边固定为 640dp；字体缩放比例保持不变
     */
    public static void setCustomDensityByLongEdge(Activity activity, Application application) {
        DisplayMetrics appMetrics = application.getResources().getDisplayMetrics();
        // Must be read before the metrics are overwritten; for example, scaledDensity 3.3 over
        // density 3.0 keeps a font scale of 1.1.
        float fontScale = appMetrics.scaledDensity / appMetrics.density;
        // A 1920x1080 screen gives 1920/640 = 3.0 and a densityDpi of 480, applied to both the
        // application and the activity metrics.
        float density = Math.max(appMetrics.widthPixels, appMetrics.heightPixels) / DESIGN_LONG_EDGE_DP;
        for (DisplayMetrics metrics : new DisplayMetrics[]{appMetrics, activity.getResources().getDisplayMetrics()}) {
            metrics.density = density;
            metrics.scaledDensity = density * fontScale;
            metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
        }
    }

    public static int getScreenWidthPix(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 rounds positive values: 10dp at density 2.75 is 27.5, which becomes 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
