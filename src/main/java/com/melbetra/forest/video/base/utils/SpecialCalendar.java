package com.melbetra.forest.video.base.utils;

import java.util.Calendar;

public class SpecialCalendar {
	private int daysOfMonth = 0; // 一个月有多少天
	private int dayOfWeek = 0; // this month first day of week

	/**
	 * Gregorian rule: 2000 is leap, 1900 is not, 2024 is.
	 */
	public boolean isLeapYear(int year) {
		if (year % 100 == 0 && year % 400 == 0)
			return true;
		else if (year % 100 != 0 && year % 4 == 0)
			return true;
		else
			return false;
	}

	/**
	 * 判断这个月有多少天
	 * 
	 * @param isLeapyear 是否闰年
	 * @param month 月份
	 * @return 这个月一共有多少天
	 */
	public int getDaysOfMonth(boolean isLeapyear, int month) {
		// Any month outside 1-12 returns the value left from the previous call, 0 on a new object.
		switch (month) {
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				daysOfMonth = 31;
				break;
			case 4:
			case 6:
			case 9:
			case 11:
				daysOfMonth = 30;
				break;
			case 2:
				if (isLeapyear) {
					daysOfMonth = 29;
				} else {
					daysOfMonth = 28;
				}
		}

		return daysOfMonth;
	}

	/**
	 * 计算这个月第一天是星期几
	 * 
	 * @param year 年份
	 * @param month 月份
	 * @return 星期几（0 为星期日）
	 */
	public int getWeekdayOfMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		// Calendar months start at 0, so month 1 maps to January.
		cal.set(year, month - 1, 1);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; subtracting 1 gives 0 to 6.
		dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
		return dayOfWeek;
	}
}
