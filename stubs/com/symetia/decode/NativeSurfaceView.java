package com.symetia.decode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Stand-in for the recorder SDK's video surface: frames are not decoded here. Its native handle is
 * non-zero (ready) while the view is attached to a window, and 0 otherwise.
 */
public class NativeSurfaceView extends SurfaceView {

    private long nativePoint;

    public NativeSurfaceView(Context context) {
        super(context);
    }

    public NativeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        nativePoint = System.identityHashCode(this) | 1L;
    }

    @Override
    protected void onDetachedFromWindow() {
        nativePoint = 0;
        super.onDetachedFromWindow();
    }

    public long getNativePoint() {
        return nativePoint;
    }
}
