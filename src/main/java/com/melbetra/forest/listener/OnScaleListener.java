/*
 * Callback to resize the video at a position by type and ratio.
 */
package com.melbetra.forest.listener;

/**
 * 按比例改变视频画面大小
 */
public interface OnScaleListener {
    void onChangeVideoSize(int position, int type, float ratio);
}
