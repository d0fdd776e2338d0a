/*
 * Pairs plain public per-day fields with the nested Calender, which Gson fills from a server
 * RESPONSE object. BackViewModel parses RESPONSE text into Calender and reads its arrays to build
 * day and channel bitmasks. The outer fields have no logic beyond a constructor flag and a
 * readable toString.
 */
package com.melbetra.forest.video.base.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class MonthData {
    /**
     * 当前的年份
     */
    public int year;
    /**
     * 当前的月份
     */
    public int month;
    /**
     * 当前的日
     */
    public int day;
    public int property;

    /**
     * 通道有视频取决于哪个bit位上为1
     */
    public int[] channelState;

    /**
     * 是否存在gps
     */
    public boolean isHasGps;

    /**
     * 是否有视频
     */
    public boolean isHasVideo;

    public MonthData() {
        isHasVideo = property >= 1 && property <= 64;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the elements of channelState, or null when it is unset.
        return "MonthData{" +
                "year=" + year +
                ", month=" + month +
                ", day=" + day +
                ", property=" + property +
                ", channelState=" + Arrays.toString(channelState) +
                ", isHasGps=" + isHasGps +
                ", isHasVideo=" + isHasVideo +
                '}';
    }

    /**
     * Gson fills each field from the uppercase key named in SerializedName; a key absent from the
     * reply leaves that array null, which callers of getCalenders and getChannelArr check for.
     */
    public static class Calender {
        @SerializedName("CALENDER")
        private String[] calenders;//日历信息
        @SerializedName("STARTTIME")
        private String[] startTimes;//开始时间
        @SerializedName("ENDTIME")
        private String[] endTimes;//结束时间
        @SerializedName("CHANNEL")
        private int[] mChannelArr;//视频通道

        /**
         * The getters return the stored arrays themselves, so a caller's changes are seen by every
         * other holder.
         */
        public String[] getCalenders() {
            return calenders;
        }

        public String[] getStartTimes() {
            return startTimes;
        }

        public String[] getEndTimes() {
            return endTimes;
        }

        public int[] getChannelArr() {
            return mChannelArr;
        }
    }
}
