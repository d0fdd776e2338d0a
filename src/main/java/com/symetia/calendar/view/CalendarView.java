/*
 * Draws one month as a seven-by-seven grid, with week names in the top row and days below, and
 * turns touches into day selections and month changes. A GestureDetector built in the constructor
 * maps taps and long presses to a day through getDayAt, and maps horizontal flings to the slide
 * listener. Marks are kept per day of the month in two maps that jumpDate replaces with empty
 * ones, so after every month change the caller must supply that month's marks again through the
 * two setters.
 */
package com.symetia.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.symetia.calendar.listener.OnItemClickListener;
import com.symetia.calendar.listener.OnSlideListener;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 月历：一行星期名，下面最多六行日期。有录像的日子底色标绿，有GPS的日子下面画橙点，
 * 选中的日子画蓝圈；左右滑动翻月，点击选日。
 */
public class CalendarView extends View {
    /**
     * Days per week; each cell is a seventh of the width, and the first column is Sunday, as
     * getFirstWeekday counts from it.
     */
    private static final int COLUMNS = 7;
    /**
     * One row of week names and six rows of days.
     */
    private static final int ROWS = 7;
    private static final int COLOR_VIDEO = 0xFFC8E6C9;
    private static final int COLOR_GPS = 0xFFFF9800;
    private static final int COLOR_SELECTED = 0xFF33B5E5;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mGestureDetector;
    /**
     * Indexed by the Calendar.DAY_OF_WEEK values, Sunday at 1 to Saturday at 7, which is why
     * onDraw reads index i + 1.
     */
    private final String[] mWeekNames = new DateFormatSymbols().getShortWeekdays();
    /**
     * mMonth runs 1 to 12, one more than Calendar.MONTH, so each Calendar call subtracts 1.
     */
    private int mYear, mMonth, mDay;
    /**
     * Day of the month to its mark; only a mapped TRUE counts, see isMarked.
     */
    private Map<Integer, Boolean> mVideoNormalRecordMap = new HashMap<>();
    private Map<Integer, Boolean> mGpsMarkerMap = new HashMap<>();
    private OnItemClickListener mOnItemClickListener;
    private OnSlideListener mOnSlideListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Calendar today = Calendar.getInstance();
        mYear = today.get(Calendar.YEAR);
        mMonth = today.get(Calendar.MONTH) + 1;
        mDay = today.get(Calendar.DAY_OF_MONTH);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Accepting the down event keeps the rest of the gesture coming to this view;
                // without it no tap, long press or fling would be detected.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int day = getDayAt(e.getX(), e.getY());
                if (day > 0 && mOnItemClickListener != null) {
                    // A tap selects the day only when a listener is set; the flag sent is true
                    // when the day has a video mark or a GPS mark.
                    mDay = day;
                    mOnItemClickListener.OnItemClick(day, isMarked(mVideoNormalRecordMap, day) || isMarked(mGpsMarkerMap, day));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int day = getDayAt(e.getX(), e.getY());
                if (day > 0 && mOnItemClickListener != null) {
                    Calendar date = Calendar.getInstance();
                    // clear() drops the current time of day, so the Date is midnight of the
                    // pressed day in the shown month.
                    date.clear();
                    date.set(mYear, mMonth - 1, day);
                    mOnItemClickListener.OnLongPressClick(date.getTime());
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The first event can be null; dx is then 0, which the width check below rejects.
                float dx = e2.getX() - (e1 == null ? e2.getX() : e1.getX());
                // 水平滑动超过一格宽度才翻月
                if (mOnSlideListener == null || Math.abs(velocityX) < Math.abs(velocityY) || Math.abs(dx) < getWidth() / COLUMNS) {
                    return false;
                }
                if (dx < 0) {
                    mOnSlideListener.onLeftSlideListener();
                } else {
                    mOnSlideListener.onRightSlideListener();
                }
                return true;
            }
        });
    }

    public int getYear() {
        return mYear;
    }

    public int getMonth() {
        return mMonth;
    }

    public int getDay() {
        return mDay;
    }

    /**
     * @param month 1..12
     */
    public int getDaysOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public void clickLeftMonth() {
        moveMonth(-1);
    }

    public void clickRightMonth() {
        moveMonth(1);
    }

    private void moveMonth(int step) {
        // Counting months from year 0 lets a step cross a year: month 1 of year 10 with step -1
        // gives 119, which is year 9, month 12.
        int months = mYear * 12 + mMonth - 1 + step;
        // The kept day is clamped by jumpDate, so day 31 becomes 30 when moving into a 30-day
        // month.
        jumpDate(months / 12, months % 12 + 1, mDay);
    }

    /**
     * Shows the given month; the marks of the month shown before are dropped.
     */
    public void jumpDate(int year, int month, int day) {
        mYear = year;
        mMonth = month;
        // Keeps the selection inside the month: 31 in a 30-day month gives 30, and 0 or less gives
        // 1.
        mDay = Math.max(1, Math.min(day, getDaysOfMonth(year, month)));
        mVideoNormalRecordMap = new HashMap<>();
        mGpsMarkerMap = new HashMap<>();
        invalidate();
    }

    public void setVideoNormalRecordMap(Map<Integer, Boolean> videoNormalRecordMap) {
        // Copied, so later changes to the caller's map show only after another call; a null map
        // throws NullPointerException.
        mVideoNormalRecordMap = new HashMap<>(videoNormalRecordMap);
        invalidate();
    }

    public void setGpsMarkerMap(Map<Integer, Boolean> gpsMarkerMap) {
        mGpsMarkerMap = new HashMap<>(gpsMarkerMap);
        invalidate();
    }

    /**
     * Selects the day and reports whether it has video and GPS.
     */
    public void setOnClickData(int day) {
        mDay = day;
        if (mOnItemClickListener != null) {
            // Video and GPS are reported separately here; the day is selected and redrawn whether
            // or not a listener is set.
            mOnItemClickListener.onClickData(isMarked(mVideoNormalRecordMap, day), isMarked(mGpsMarkerMap, day));
        }
        invalidate();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        mOnSlideListener = onSlideListener;
    }

    private static boolean isMarked(Map<Integer, Boolean> marks, int day) {
        // A missing day, a null value and FALSE all count as unmarked.
        return Boolean.TRUE.equals(marks.get(day));
    }

    /**
     * 月初是星期几（0为星期日）
     */
    private int getFirstWeekday() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(mYear, mMonth - 1, 1);
        // DAY_OF_WEEK is 1 for Sunday, so a month starting on a Wednesday gives 3, the number of
        // blank cells before day 1.
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * @return the day under the point, or 0 outside the days
     */
    private int getDayAt(float x, float y) {
        if (getWidth() == 0 || getHeight() == 0) {
            return 0;
        }
        int column = (int) (x * COLUMNS / getWidth());
        int row = (int) (y * ROWS / getHeight());
        // Row 0 holds the week names, so days start at row 1; in a 700 by 700 view of a month
        // starting on Wednesday, a tap at (350, 150) is column 3, row 1, day 1, while (250, 150)
        // gives 0, a blank cell.
        int day = (row - 1) * COLUMNS + column - getFirstWeekday() + 1;
        return row < 1 || day < 1 || day > getDaysOfMonth(mYear, mMonth) ? 0 : day;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees each event first; the default handling runs only for events it does
        // not consume.
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = getWidth() * 1f / COLUMNS;
        float cellHeight = getHeight() * 1f / ROWS;
        float radius = Math.min(cellWidth, cellHeight) * 0.4f;
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(cellHeight * 0.35f);
        mPaint.setColor(Color.GRAY);
        for (int i = 0; i < COLUMNS; i++) {
            canvas.drawText(mWeekNames[i + 1], cellWidth * (i + 0.5f), cellHeight * 0.6f, mPaint);
        }
        int firstWeekday = getFirstWeekday();
        int days = getDaysOfMonth(mYear, mMonth);
        for (int day = 1; day <= days; day++) {
            // Position counted from the first day row: with 3 blank cells, day 10 is index 12,
            // which is column 5 of the second day row.
            int index = firstWeekday + day - 1;
            float cx = cellWidth * (index % COLUMNS + 0.5f);
            float cy = cellHeight * (index / COLUMNS + 1.5f);
            // Later drawing covers earlier drawing, so the order is the video fill, then the
            // selection circle, then the GPS dot, then the number.
            if (isMarked(mVideoNormalRecordMap, day)) {
                mPaint.setColor(COLOR_VIDEO);
                canvas.drawRect(cx - cellWidth / 2 + 1, cy - cellHeight / 2 + 1, cx + cellWidth / 2 - 1, cy + cellHeight / 2 - 1, mPaint);
            }
            if (day == mDay) {
                mPaint.setColor(COLOR_SELECTED);
                canvas.drawCircle(cx, cy, radius, mPaint);
            }
            if (isMarked(mGpsMarkerMap, day)) {
                mPaint.setColor(COLOR_GPS);
                canvas.drawCircle(cx, cy + radius * 0.7f, radius * 0.15f, mPaint);
            }
            mPaint.setColor(day == mDay ? Color.WHITE : Color.BLACK);
            // drawText takes y as the baseline, so adding a third of the text size brings the
            // digits roughly to the cell's centre.
            canvas.drawText(String.valueOf(day), cx, cy + mPaint.getTextSize() / 3, mPaint);
        }
    }
}
