/*
 * Holds a year, month and day plus an integer property as plain public fields.
 */
package com.melbetra.forest.video.base.entity;

public class CalendarData {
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
}
