/*
 * A SurfaceView tagged with a channel number that turns a double tap into a bus event. All three
 * constructors build a gesture detector with the inner listener, and every touch event is logged
 * and passed to that detector. Most gestures are only logged or left to the default handler. A
 * double tap posts an ActivesafeDoubleEvent carrying the current channel on the default EventBus,
 * so subscribers can tell which view was tapped.
 */
package com.melbetra.forest.activesafe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.melbetra.forest.base.entity.MessageEvent;
import com.symetia.rmmapdemo.utils.LogManager;

import org.greenrobot.eventbus.EventBus;

public class XSurfaceView extends SurfaceView {

    private static final String TAG = XSurfaceView.class.getSimpleName();

    /**
     * Stays 0 until setChannel is called; it is read when the double tap fires, so changing it
     * later changes what later taps report.
     */
    private int mChannel;

    public XSurfaceView(Context context) {
        super(context);
        init();
    }

    public XSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public XSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private GestureDetector mGestureDetector;

    private void init() {
        mGestureDetector = new GestureDetector(getContext(), new ChannelGestureListener());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) { // 触摸事件的处理
        LogManager.d(TAG, "onTouchEvent(" + event + ")");
        mGestureDetector.onTouchEvent(event); // 事件交给手势探测器进行逻辑处理
        // Returning true claims every sequence from its ACTION_DOWN onward; returning false would
        // stop the remaining events from reaching this view, and double taps could not be
        // detected.
        return true;
    }

    public void setChannel(int channel) {
        this.mChannel = channel;
    }

    private class ChannelGestureListener extends GestureDetector.SimpleOnGestureListener {
        //用户轻触触摸屏，由1个MotionEvent ACTION_DOWN触发
        @Override
        public boolean onDown(MotionEvent e) {
            // The default result is false, but onTouchEvent ignores what the detector returns, so
            // this does not stop later events from reaching the detector.
            return super.onDown(e);
        }

        //用户（轻触触摸屏后）松开，由一个1个MotionEvent ACTION_UP触发
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        //用户按下触摸屏、快速移动后松开由1个MotionEvent ACTION_DOWN, 多个ACTION_MOVE, 1个ACTION_UP触发
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            LogManager.d(TAG, "onFling()");
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        //用户按下触摸屏，并拖动，由1个MotionEvent ACTION_DOWN, 多个ACTION_MOVE触发
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            LogManager.d(TAG, "onScroll(" + distanceX + "," + distanceY + ")");
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        /**用户双击屏幕*/
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            LogManager.d(TAG, "onDoubleTap()");
            // The event is posted on the thread that delivers touches; the thread on which
            // subscribers receive it depends on their own EventBus thread mode.
            EventBus.getDefault().post(new MessageEvent.ActivesafeDoubleEvent(mChannel));
            return super.onDoubleTap(e);
        }
    }

}
