/*
 * Callback carrying the new channel count and frame type for the video layout.
 */
package com.melbetra.forest.listener;

import com.melbetra.forest.video.base.entity.VideoFrameType;

/**
 * 视频分屏/通道数变化
 */
public interface OnGroupListener {
    void updateChannel(int channelNums, VideoFrameType videoFrameType);
}
