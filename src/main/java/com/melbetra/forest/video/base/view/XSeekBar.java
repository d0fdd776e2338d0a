/*
 * Custom seek bar drawn by hand: progress runs from 0 to mMax and follows the touch x position,
 * while recorded spans are drawn on a fixed day scale of 86400 seconds whatever mMax is. Touch
 * handling turns the x position into progress and reports start, change and stop to one listener;
 * setProgress reports too, with fromUser false.
 */
package com.melbetra.forest.video.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melbetra.forest.video.base.utils.Timestamp;

import java.util.ArrayList;
import java.util.List;

/**
 * 回放进度条：0..max 的进度，拖动滑块定位；底下按一天的秒数画出有录像的时间段。
 */
public class XSeekBar extends View {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(XSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(XSeekBar seekBar);

        void onStopTrackingTouch(XSeekBar seekBar);
    }

    private static final int DAY_SECONDS = 24 * 60 * 60;
    private static final int COLOR_TRACK = 0xFF9E9E9E;
    private static final int COLOR_RANGE = 0xFF4CAF50;
    private static final int COLOR_PROGRESS = 0xFF33B5E5;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mMax = 100;
    private int mProgress;
    private List<Timestamp> mTimeRange = new ArrayList<>();
    private OnSeekBarChangeListener mOnSeekBarChangeListener;

    public XSeekBar(Context context) {
        this(context, null);
    }

    public XSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(int max) {
        // Never below 1, so the progress math in onTouchEvent and onDraw never divides by zero.
        mMax = Math.max(1, max);
        invalidate();
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    private void setProgress(int progress, boolean fromUser) {
        // Clamped to 0..mMax: with max 10000, 12000 becomes 10000 and -5 becomes 0. The listener
        // hears the clamped value even when it has not changed.
        mProgress = Math.max(0, Math.min(progress, mMax));
        invalidate();
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onProgressChanged(this, mProgress, fromUser);
        }
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mOnSeekBarChangeListener = listener;
    }

    /**
     * @param timestamps recorded spans in seconds of the day
     */
    public void setTimeRange(List<Timestamp> timestamps) {
        // Stored as a copy, so later changes to the caller's list do not alter what is drawn; null
        // clears the spans.
        mTimeRange = timestamps == null ? new ArrayList<>() : new ArrayList<>(timestamps);
        invalidate();
    }

    /**
     * @return the end of the last recorded span in seconds of the day, 0 without spans
     */
    public int getMaxSeconds() {
        int maxSeconds = 0;
        for (Timestamp timestamp : mTimeRange) {
            maxSeconds = Math.max(maxSeconds, timestamp.getEndTime());
        }
        return maxSeconds;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled or not yet laid out, the bar lets touches pass to other views.
        if (!isEnabled() || getWidth() == 0) {
            return false;
        }
        // For example, width 500, x 250 and max 10000 give 5000; a drag past either edge is
        // clamped by setProgress.
        int progress = (int) (event.getX() * mMax / getWidth());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops a scrolling parent, such as a pager, from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mOnSeekBarChangeListener != null) {
                    mOnSeekBarChangeListener.onStartTrackingTouch(this);
                }
                setProgress(progress, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgress(progress, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel is treated like a lift: the last position is applied and tracking ends.
                setProgress(progress, true);
                if (mOnSeekBarChangeListener != null) {
                    mOnSeekBarChangeListener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float centerY = getHeight() / 2f;
        float radius = getHeight() / 3f;
        float half = Math.max(2f, getHeight() / 10f);
        mPaint.setColor(COLOR_TRACK);
        canvas.drawRect(0, centerY - half, width, centerY + half, mPaint);
        mPaint.setColor(COLOR_RANGE);
        for (Timestamp timestamp : mTimeRange) {
            // For example, width 864 puts a span from 43200 to 46800 seconds between x 432 and x
            // 468.
            canvas.drawRect(width * timestamp.getStartTime() / DAY_SECONDS, centerY - half,
                    width * timestamp.getEndTime() / DAY_SECONDS, centerY + half, mPaint);
        }
        float thumbX = width * mProgress / mMax;
        mPaint.setColor(COLOR_PROGRESS);
        // The progress fill is half the track's thickness and is drawn over the spans.
        canvas.drawRect(0, centerY - half / 2, thumbX, centerY + half / 2, mPaint);
        // The thumb centre is kept one radius from each edge, so the circle is never cut off.
        canvas.drawCircle(Math.max(radius, Math.min(thumbX, width - radius)), centerY, radius, mPaint);
    }
}
