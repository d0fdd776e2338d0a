/*
 * Callback handing over a channel's surface holder once its surface exists.
 */
package com.melbetra.forest.listener;

import android.view.SurfaceHolder;

/**
 * 通道画面创建
 */
public interface OnSurfaceViewListener {
    void surfaceCreated(int channel, SurfaceHolder holder);
}
