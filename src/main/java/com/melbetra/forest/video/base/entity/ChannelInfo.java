/*
 * Serializable so that lists of it can travel in fragment arguments; compareTo sorts by open time,
 * then by channel.
 */
package com.melbetra.forest.video.base.entity;

import java.io.Serializable;

/**
 * 通道状态：通道号、打开时间（0 未打开，-1 不可用）、是否播放；按打开时间排序
 */
public class ChannelInfo implements Serializable, Comparable<ChannelInfo> {

    private static final long serialVersionUID = 1L;

    private int channel;
    private long time;
    private boolean play;
    private boolean enable = true;

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }

    public boolean isEnable() {
        return enable;
    }

    @Override
    public int compareTo(ChannelInfo other) {
        // Long.compare avoids overflow. For example, times -1, 0 and 5 sort in that order, and two
        // channels with time 0 sort by number, 2 before 3.
        return time != other.time ? Long.compare(time, other.time) : Integer.compare(channel, other.channel);
    }
}
