package com.symetia.calendar.listener;

import java.util.Date;

/**
 * Taps on the days of a {@link com.symetia.calendar.view.CalendarView}.
 */
public interface OnItemClickListener {
    /**
     * A day was tapped.
     *
     * @param date      the day of the month
     * @param isFromNet whether the day carries a video or GPS mark searched from the server
     */
    void OnItemClick(int date, boolean isFromNet);

    /**
     * A day was held; date is midnight of that day, in the default time zone, in the month on
     * show.
     */
    void OnLongPressClick(Date date);

    /**
     * The selected day's marks, reported by {@link com.symetia.calendar.view.CalendarView#setOnClickData(int)}.
     */
    void onClickData(boolean hasVideo, boolean hasGps);
}
