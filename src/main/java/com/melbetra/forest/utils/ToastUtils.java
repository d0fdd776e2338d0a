/*
 * Shows toast messages through one Toast object kept in static fields. The first call creates it
 * with that call's context, message and current duration. Later calls only change its text, then
 * set its gravity and show it again. A quick run of messages therefore updates one toast instead
 * of stacking up several.
 */
package com.melbetra.forest.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

    private static ToastUtils mToastUtils;
    /**
     * Shared by all calls; once created it is never replaced.
     */
    private static Toast mToast;
    /**
     * Read only when the Toast is first created.
     */
    private static int duration = Toast.LENGTH_SHORT;

    public static ToastUtils getInstance() {
        if (mToastUtils == null) {
            mToastUtils = new ToastUtils();
        }
        return mToastUtils;
    }

    /**
     * 默认时长为Toast.LENGTH_SHORT ， 如果需要Toast显示更久，传入 Toast.LENGTH_LONG
     *
     * @param d
     */
    public void setDuration(int d) {
        // Has no effect on a toast that already exists, so set the duration before the first
        // showToast call.
        duration = d;
    }

    /**
     * 在Toast的默认位置（屏幕底部）显示Toast。
     *
     * @param message 待显示内容
     */
    public void showToast(Context context, String message) {
        showToast(context, message, Gravity.BOTTOM);
    }

    public void showToast(Context context, String message, int gravity) {
        initToast(context, message);
        // Gravity is set again on each call because the same Toast is reused, and the offsets are
        // always zero.
        mToast.setGravity(gravity, 0, 0);
        mToast.show();
    }

    private void initToast(Context context, String message) {
        if (mToast == null) {
            // The toast keeps the context from this first call for the rest of its life.
            mToast = Toast.makeText(context, message, duration);
        } else {
            // The existing toast just gets new text, so the original duration stays in effect.
            mToast.setText(message);

        }
    }
}
