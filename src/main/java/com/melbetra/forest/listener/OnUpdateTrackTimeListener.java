/*
 * Track playback callbacks: two GPS points on each step, and a call when seeking ends.
 */
package com.melbetra.forest.listener;

import com.welvorix.common.GpsInfo;

/**
 * 轨迹回放：播放到新的点、拖动结束
 */
public interface OnUpdateTrackTimeListener {
    void onUpdateTime(GpsInfo upGpsInfo, GpsInfo gpsInfo);

    void onSeekFinish();
}
