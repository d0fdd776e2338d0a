/*
 * Swipe-to-reveal row built on ViewDragHelper. The second child slides left over the first,
 * limited to horizontal positions between minus the first child's width and 0. Touches go through
 * the helper, and a release settles the front view fully open or closed. computeScroll drives that
 * animation and then sets isOpened from where the view rests. Open and close changes, and clicks
 * on either child, are reported to one DragStateListener.
 */
package com.melbetra.forest.monitor.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 侧滑删除行：第一个子视图是背景（删除按钮，靠右），第二个是前景；前景向左拖出背景宽度即为打开
 */
public class DragView extends FrameLayout {

    private final ViewDragHelper mDragHelper;
    private View mBackgroundView;
    private View mForegroundView;
    private boolean isOpened;
    private DragStateListener mDragStateListener;

    public DragView(Context context) {
        this(context, null);
    }

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are read after inflation, so the layout must supply at least two, with the
        // background first.
        mBackgroundView = getChildAt(0);
        mForegroundView = getChildAt(1);
        mForegroundView.setOnClickListener(v -> {
            // 打开状态下点前景先收回
            if (isOpened) {
                closeAnim();
            } else if (mDragStateListener != null) {
                mDragStateListener.onForegroundViewClick(this, v);
            }
        });
        mBackgroundView.setOnClickListener(v -> {
            if (mDragStateListener != null) {
                mDragStateListener.onBackgroundViewClick(this, v);
            }
        });
    }

    public void setOnDragStateListener(DragStateListener listener) {
        mDragStateListener = listener;
    }

    public void closeAnim() {
        // smoothSlideViewTo returns true while movement remains, and computeScroll then animates
        // and updates the state at the end. False means the view is already at 0, so the closed
        // state is set directly.
        if (mDragHelper.smoothSlideViewTo(mForegroundView, 0, mForegroundView.getTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            setOpened(false);
        }
    }

    private void setOpened(boolean opened) {
        // Only real changes reach the listener, so repeated settles do not fire onOpened or
        // onClosed again.
        if (isOpened == opened) return;
        isOpened = opened;
        if (mDragStateListener == null) return;
        if (opened) {
            mDragStateListener.onOpened(this);
        } else {
            mDragStateListener.onClosed(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragHelper.processTouchEvent(event);
        // Returning true keeps the gesture's later events coming, so the helper sees the moves and
        // the release.
        return true;
    }

    @Override
    public void computeScroll() {
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            // When no settle is running, a left edge below 0 counts as open and 0 as closed.
            setOpened(mForegroundView != null && mForegroundView.getLeft() < 0);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the foreground can be dragged; the background stays in place beneath it.
            return child == mForegroundView;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Example: with an 80 px background, a requested left of -120 becomes -80, and +30
            // becomes 0.
            return Math.max(-mBackgroundView.getWidth(), Math.min(0, left));
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A positive range lets the helper take a horizontal drag away from the clickable
            // foreground. A zero-width background gives 0, and then no drag starts.
            return mBackgroundView.getWidth();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // 拖过背景一半或向左甩动则打开，否则收回
            boolean open = xvel < 0 || releasedChild.getLeft() < -mBackgroundView.getWidth() / 2;
            // Example: with an 80 px background and no fling, a release at -50 is below -40 and
            // settles at -80, while -30 returns to 0. Any leftward velocity opens.
            mDragHelper.settleCapturedViewAt(open ? -mBackgroundView.getWidth() : 0, releasedChild.getTop());
            // Starts the animation frames that computeScroll continues until settling ends.
            ViewCompat.postInvalidateOnAnimation(DragView.this);
        }
    }

    /**
     * Row-level callbacks: open and close come from setOpened, and clicks come from the listeners
     * set in onFinishInflate.
     */
    public interface DragStateListener {
        void onClosed(DragView dragView);

        void onOpened(DragView dragView);

        void onForegroundViewClick(DragView dragView, View foregroundView);

        void onBackgroundViewClick(DragView dragView, View backgroundView);
    }

    /**
     * 列表行的点击回调：前景（选中该条）与背景（删除该条）
     */
    public interface OnDragListener {
        void onForegroundClick(int position);

        void onBackgroundClick(int position);
    }
}
