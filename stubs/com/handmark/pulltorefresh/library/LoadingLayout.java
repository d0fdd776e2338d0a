// Stands for the pull-to-refresh library's loading layout: the header or footer label, hidden
// until a pull starts, then showing the pull, release or refreshing label.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Text only; the real layout also shows an image that turns while pulled and spins while
 * refreshing.
 */
class LoadingLayout extends TextView implements ILoadingLayout {
    private CharSequence mPullLabel = "";
    private CharSequence mRefreshingLabel = "";
    private CharSequence mReleaseLabel = "";

    LoadingLayout(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        reset();
    }

    /** Shown while pulled: the release label once far enough, else the pull label. */
    void pulled(boolean farEnough) {
        setVisibility(View.VISIBLE);
        setText(farEnough ? mReleaseLabel : mPullLabel);
    }

    void refreshing() {
        setVisibility(View.VISIBLE);
        setText(mRefreshingLabel);
    }

    void reset() {
        setVisibility(View.GONE);
        setText(mPullLabel);
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        mPullLabel = pullLabel;
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        mRefreshingLabel = refreshingLabel;
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        mReleaseLabel = releaseLabel;
    }
}
