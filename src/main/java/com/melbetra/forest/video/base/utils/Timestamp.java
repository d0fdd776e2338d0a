/*
 * Immutable span; XSeekBar draws it from start/86400 to end/86400 of its width, so values outside
 * 0..86400 fall off the bar.
 */
package com.melbetra.forest.video.base.utils;

/**
 * 一段录像的时间范围：开始、结束（当天的秒数）和录像类型
 */
public class Timestamp {

    private final int start;
    private final int end;
    private final int type;

    public Timestamp(int start, int end, int type) {
        this.start = start;
        this.end = end;
        this.type = type;
    }

    public int getStartTime() {
        return start;
    }

    public int getEndTime() {
        return end;
    }
}
