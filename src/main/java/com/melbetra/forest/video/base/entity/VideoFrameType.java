/*
 * Lists three frame layouts, each carrying a fixed integer code from 0 to 2 that get returns.
 */
package com.melbetra.forest.video.base.entity;

public enum VideoFrameType {
    SINGLE(0), GROUP_FOUR(1), GROUP_NINE(2);

    private final int value;

    VideoFrameType(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }
}
