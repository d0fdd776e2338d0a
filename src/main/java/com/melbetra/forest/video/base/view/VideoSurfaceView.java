/*
 * Wraps a native decoding surface for one channel: the constructor registers the view as its own
 * holder callback and sets up a gesture detector for taps. Once the surface exists, the view
 * reports the channel and holder to the surface listener. Single taps and double taps report the
 * channel to their own listeners. Size changes and destruction are not passed on.
 */
package com.melbetra.forest.video.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.melbetra.forest.listener.OnSurfaceViewListener;
import com.symetia.decode.NativeSurfaceView;

/**
 * 一个通道的视频画面：画面建好后通知播放，单击设为焦点通道，双击切换单/多画面。
 */
public class VideoSurfaceView extends NativeSurfaceView implements SurfaceHolder.Callback {

    public interface OnVideoFrameDoubleTapListener {
        void onVideoFrameDoubleTapListener(int channel);
    }

    public interface OnVideoFrameFocusListener {
        void onVideoFrameFocusListener(int channel);
    }

    /**
     * Starts at 0, so reports made before setChannel carry channel 0.
     */
    private int mChannel;
    private OnSurfaceViewListener mOnSurfaceViewListener;
    private OnVideoFrameDoubleTapListener mVideoFrameDoubleTapListener;
    private OnVideoFrameFocusListener mVideoFrameFocusListener;
    private final GestureDetector mGestureDetector;

    public VideoSurfaceView(Context context) {
        this(context, null);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the detector receive the rest of the gesture,
                // because onTouchEvent returns the detector's result.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mVideoFrameFocusListener != null) {
                    mVideoFrameFocusListener.onVideoFrameFocusListener(mChannel);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mVideoFrameDoubleTapListener != null) {
                    mVideoFrameDoubleTapListener.onVideoFrameDoubleTapListener(mChannel);
                }
                return true;
            }
        });
    }

    public void setChannel(int channel) {
        mChannel = channel;
    }

    public void setOnSurfaceViewListener(OnSurfaceViewListener listener) {
        mOnSurfaceViewListener = listener;
    }

    public void setVideoFrameDoubleTapListener(OnVideoFrameDoubleTapListener listener) {
        mVideoFrameDoubleTapListener = listener;
    }

    public void setVideoFrameFocusListener(OnVideoFrameFocusListener listener) {
        mVideoFrameFocusListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touch handling goes through the detector, so the view reacts only to the gestures
        // handled above.
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // With no listener set, the new surface is not reported.
        if (mOnSurfaceViewListener != null) {
            mOnSurfaceViewListener.surfaceCreated(mChannel, holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
