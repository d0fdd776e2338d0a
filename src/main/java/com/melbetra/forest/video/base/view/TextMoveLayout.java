/*
 * Holds one white label and shifts it horizontally in proportion to a progress value. setProgress
 * stores the fraction and requests a layout, and onLayout then applies the offset.
 */
package com.melbetra.forest.video.base.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 跟随进度条滑块移动的时间标签
 */
public class TextMoveLayout extends FrameLayout {
    /**
     * The playback screens run their seek bars from 0 to 10000.
     */
    private static final int MAX_PROGRESS = 10000;
    private final TextView mMoveText;
    private float mFraction;

    public TextMoveLayout(Context context) {
        this(context, null);
    }

    public TextMoveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMoveText = new TextView(context);
        mMoveText.setTextColor(Color.WHITE);
        addView(mMoveText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setProgress(int progress, String text) {
        mMoveText.setText(text);
        // Clamped to 0..1, so values outside the seek range pin the label to one end.
        mFraction = Math.max(0f, Math.min(1f, progress * 1f / MAX_PROGRESS));
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // For example, width 400, a label 100 wide and progress 5000 give 0.5 × 300 = 150; a label
        // wider than the layout stays at 0.
        mMoveText.setTranslationX(Math.max(0, getWidth() - mMoveText.getWidth()) * mFraction);
    }
}
