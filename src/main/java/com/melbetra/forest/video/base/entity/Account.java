/*
 * Parcelable holder of one device's video-view settings, in which only the current channel and the
 * frame type can change after construction. The private constructor reads the parcel in the order
 * writeToParcel writes it, first the name and then the six ints in constructor order. Adding or
 * reordering a field means changing both methods together.
 */
package com.melbetra.forest.video.base.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 视频页面的设备信息：设备名、通道数、可见通道数、打开的通道掩码、当前通道、可见通道掩码、分屏类型
 */
public class Account implements Parcelable {

    private final String devName;
    private final int channelCount;
    private final int realChannelCount;
    private final int showChannel;
    /**
     * Mutable, unlike the other fields, so a view can switch channel or split layout on the same
     * object.
     */
    private int curChannel;
    private final int visibleChannel;
    private int frameType;

    public Account(String devName, int channelCount, int realChannelCount, int showChannel,
                   int curChannel, int visibleChannel, int frameType) {
        this.devName = devName;
        this.channelCount = channelCount;
        this.realChannelCount = realChannelCount;
        this.showChannel = showChannel;
        this.curChannel = curChannel;
        this.visibleChannel = visibleChannel;
        this.frameType = frameType;
    }

    /**
     * Delegating to the public constructor ties the read order to its parameter order.
     */
    private Account(Parcel in) {
        this(in.readString(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
    }

    public String getDevName() {
        return devName;
    }

    public int getRealChannelCount() {
        return realChannelCount;
    }

    public int getShowChannel() {
        return showChannel;
    }

    public int getCurChannel() {
        return curChannel;
    }

    public void setCurChannel(int curChannel) {
        this.curChannel = curChannel;
    }

    public int getVisibleChannel() {
        return visibleChannel;
    }

    public int getFrameType() {
        return frameType;
    }

    public void setFrameType(int frameType) {
        this.frameType = frameType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(devName);
        dest.writeInt(channelCount);
        dest.writeInt(realChannelCount);
        dest.writeInt(showChannel);
        dest.writeInt(curChannel);
        dest.writeInt(visibleChannel);
        dest.writeInt(frameType);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    /**
     * Android uses this creator to rebuild instances and arrays when unparcelling.
     */
    public static final Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel in) {
            return new Account(in);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };
}
