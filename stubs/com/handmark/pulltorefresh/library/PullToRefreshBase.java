// Stands for the pull-to-refresh library's PullToRefreshBase: a view wrapping a scrollable view
// that, when pulled down at its start or up at its end (as the Mode allows) far enough and let go,
// shows the refreshing label and calls OnRefreshListener2 until onRefreshComplete.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Pulling changes only the label's text and visibility here, while the library scrolls the header
 * or footer into view with the finger.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean showHeader() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean showFooter() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    final LoadingLayout mHeaderLayout;
    final LoadingLayout mFooterLayout;
    private final T mRefreshableView;
    private final int mTouchSlop;
    private final float mRefreshDistance;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mOnRefreshListener;
    private LoadingLayout mPulling;
    private boolean mRefreshing;
    private float mDownY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The release point is a fixed 60 dp of pull here, while the library uses the size of the
        // header or footer.
        mRefreshDistance = 60 * context.getResources().getDisplayMetrics().density;
        mHeaderLayout = new LoadingLayout(context);
        mFooterLayout = new LoadingLayout(context);
        mRefreshableView = createRefreshableView(context);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Makes the wrapped view and places the header and footer layouts in it. */
    protected abstract T createRefreshableView(Context context);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * The labels hide at once here, while the library scrolls the header or footer back out of
     * view.
     */
    public final void onRefreshComplete() {
        mRefreshing = false;
        mHeaderLayout.reset();
        mFooterLayout.reset();
    }

    /** The labels of the header (start), the footer (end) or both. */
    public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                if (includeStart) mHeaderLayout.setPullLabel(label);
                if (includeEnd) mFooterLayout.setPullLabel(label);
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                if (includeStart) mHeaderLayout.setRefreshingLabel(label);
                if (includeEnd) mFooterLayout.setRefreshingLabel(label);
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                if (includeStart) mHeaderLayout.setReleaseLabel(label);
                if (includeEnd) mFooterLayout.setReleaseLabel(label);
            }
        };
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
            mPulling = null;
            return false;
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && startPull(event.getY() - mDownY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dy = event.getY() - mDownY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                return mMode != Mode.DISABLED;
            case MotionEvent.ACTION_MOVE:
                if (mPulling != null || startPull(dy)) {
                    mPulling.pulled(Math.abs(dy) >= mRefreshDistance);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                LoadingLayout pulled = mPulling;
                mPulling = null;
                if (pulled == null) {
                    return false;
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy) >= mRefreshDistance) {
                    mRefreshing = true;
                    pulled.refreshing();
                    if (mOnRefreshListener != null && pulled == mHeaderLayout) {
                        mOnRefreshListener.onPullDownToRefresh(this);
                    } else if (mOnRefreshListener != null) {
                        mOnRefreshListener.onPullUpToRefresh(this);
                    }
                } else {
                    pulled.reset();
                }
                return true;
            default:
                return false;
        }
    }

    private boolean startPull(float dy) {
        if (mRefreshing || mPulling != null) {
            return mPulling != null;
        }
        if (dy > mTouchSlop && mMode.showHeader() && isReadyForPullStart()) {
            mPulling = mHeaderLayout;
        } else if (dy < -mTouchSlop && mMode.showFooter() && isReadyForPullEnd()) {
            mPulling = mFooterLayout;
        }
        return mPulling != null;
    }
}
