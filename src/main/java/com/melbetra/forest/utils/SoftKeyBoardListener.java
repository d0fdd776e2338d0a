/*
 * Detects the soft keyboard opening and closing by watching how tall the activity window's visible
 * area is. A global layout listener on the decor view compares each new visible height with a
 * stored baseline. A drop of more than 200 pixels is reported as a show, and a rise of more than
 * 200 as a hide, each with the size of the change. The baseline is moved only when one of these
 * events fires. Callers use only setListener, which builds the instance and attaches the callback.
 */
package com.melbetra.forest.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

public class SoftKeyBoardListener {

    private final static String TAG = SoftKeyBoardListener.class.getSimpleName();
    private View rootView; //activity的根视图
    /**
     * Baseline visible height; 0 means the first layout pass has not been measured yet.
     */
    private int rootViewVisibleHeight; //纪录根视图的显示高度
    private OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener;
    /**
     * Blocks a second show event while the keyboard is already counted as shown.
     */
    private boolean isKeyboardShown = false;

    private SoftKeyBoardListener(Activity activity) {
        //获取activity的根视图
        rootView = activity.getWindow().getDecorView();

        //监听视图树中全局布局发生改变或者视图树中的某个视图的可视状态发生改变
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            //获取当前根视图再屏幕上显示的大小
            Rect r = new Rect();
            // The visible frame excludes the part of the window covered by the keyboard, so its
            // height shrinks when the keyboard opens.
            rootView.getWindowVisibleDisplayFrame(r);
            int visibleHeight = r.height();
            // The first layout only records the baseline and reports nothing.
            if (rootViewVisibleHeight == 0) {
                rootViewVisibleHeight = visibleHeight;
                return;
            }
            //根视图显示高度没有变化，可以看作软键盘显示或者隐藏状态没有改变
            if (rootViewVisibleHeight == visibleHeight) {
                return;
            }
            //根视图显示高度变小超过200可以看作软键盘显示了
            if (rootViewVisibleHeight - visibleHeight > 200 && !isKeyboardShown) {
                if (onSoftKeyBoardChangeListener != null) {
                    onSoftKeyBoardChangeListener.keyBoardShow(rootViewVisibleHeight - visibleHeight);
                }
                isKeyboardShown = true;
                rootViewVisibleHeight = visibleHeight;
                return;
            }
            //根视图显示高度变大超过200可以看作软键盘隐藏了
            if (visibleHeight - rootViewVisibleHeight > 200) {
                if (onSoftKeyBoardChangeListener != null) {
                    onSoftKeyBoardChangeListener.keyBoardHide(visibleHeight - rootViewVisibleHeight);
                }
                isKeyboardShown = false;
                rootViewVisibleHeight = visibleHeight;

            }
        });
    }

    /**
     * Returns no handle to the new instance, and nothing here removes the layout listener it adds.
     */
    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener) {
        SoftKeyBoardListener softKeyBoardListener = new SoftKeyBoardListener(activity);
        softKeyBoardListener.setOnSoftKeyBoardChangeListener(onSoftKeyBoardChangeListener);
    }

    private void setOnSoftKeyBoardChangeListener(OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener) {
        this.onSoftKeyBoardChangeListener = onSoftKeyBoardChangeListener;
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

}
