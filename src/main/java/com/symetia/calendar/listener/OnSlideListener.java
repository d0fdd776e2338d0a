package com.symetia.calendar.listener;

/**
 * Horizontal swipes over a {@link com.symetia.calendar.view.CalendarView}.
 */
public interface OnSlideListener {
    /**
     * The finger swiped to the left (towards the next month).
     */
    void onLeftSlideListener();

    /**
     * The finger swiped to the right (towards the previous month).
     */
    void onRightSlideListener();
}
