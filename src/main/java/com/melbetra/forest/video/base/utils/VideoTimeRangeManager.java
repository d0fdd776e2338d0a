/*
 * newInstance always returns the one static instance; set stores the caller's map itself, not a
 * copy, and get returns null until set is first called.
 */
package com.melbetra.forest.video.base.utils;

import java.util.List;
import java.util.Map;

/**
 * 保存回放录像的时间段（键为通道），全局一份
 */
public class VideoTimeRangeManager {

    private static final VideoTimeRangeManager instance = new VideoTimeRangeManager();

    private Map<Integer, List<Timestamp>> mTimeRanges;

    public static VideoTimeRangeManager newInstance() {
        return instance;
    }

    public void set(Map<Integer, List<Timestamp>> timeRanges) {
        mTimeRanges = timeRanges;
    }

    public Map<Integer, List<Timestamp>> get() {
        return mTimeRanges;
    }
}
