/*
 * Shows a popup with four video scale choices, each with a check mark, and persists the chosen
 * one. Construction sizes the window from the screen and marks the scale stored in
 * SharedPreferencesUtil. Clicking a row moves the mark, closes the popup, passes the scale code to
 * the optional listener and then stores it. Codes are 0 for the 4:3 row, 1 for 16:9, 2 for
 * adaptive and 3 for original ratio.
 */
package com.melbetra.forest.video.base.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.SharedPreferencesUtil;

public class VideoPopWindow extends PopupWindow implements View.OnTouchListener {
    private static final String TAG = VideoPopWindow.class.getSimpleName();

    /**
     * An Activity rather than a plain Context because init needs its window manager to read the
     * display size.
     */
    private Activity mContext;
    private ImageView m4Match3Mark, m16Match9Mark, mAdaptiveMark, mOriginalMark;
    private OnrefreshListener mOnrefreshListener;

    public VideoPopWindow(Activity context) {
        this.mContext = context;
        init();
    }

    private void init() {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a root, so the layout's own root size is ignored and the window size is
        // set explicitly below.
        View popupWindowView = layoutInflater.inflate(R.layout.pop_window_video_scale, null);

        DisplayMetrics dm = new DisplayMetrics();
        Display display = mContext.getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;
        setContentView(popupWindowView);
        // The window takes 42% of the display width and 80% of its height, truncated: on a 1920 by
        // 1080 display that gives 806 by 864 pixels.
        setWidth((int) (width * 0.42));
        setHeight((int) (height * 0.8));

        setFocusable(true);
        setOutsideTouchable(true);
        // Focusable and outside-touchable together with a background drawable let a touch outside
        // or the back key close the popup on platform versions that require a background for that.
        setBackgroundDrawable(new BitmapDrawable());

        OnListener listener = new OnListener();
        m4Match3Mark = popupWindowView.findViewById(R.id.iv_scale_4match3);
        popupWindowView.findViewById(R.id.lay_scale_4match3).setOnClickListener(listener);

        m16Match9Mark = popupWindowView.findViewById(R.id.iv_scale_16match9);
        popupWindowView.findViewById(R.id.lay_scale_16match9).setOnClickListener(listener);

        mAdaptiveMark = popupWindowView.findViewById(R.id.iv_scale_adaptive);
        popupWindowView.findViewById(R.id.lay_scale_adaptive).setOnClickListener(listener);

        mOriginalMark = popupWindowView.findViewById(R.id.iv_scale_original_ratio);
        popupWindowView.findViewById(R.id.lay_scale_original_ratio).setOnClickListener(listener);
        // Stored values 0, 1 and 2 select their own marks, and any other value, not just 3, marks
        // original ratio.
        switch (SharedPreferencesUtil.getInstance().getVideoScale()) {
            case 0:
                setVisibility(m4Match3Mark);
                break;
            case 1:
                setVisibility(m16Match9Mark);
                break;
            case 2:
                setVisibility(mAdaptiveMark);
                break;
            default:
                setVisibility( mOriginalMark);
                break;
        }

        setAnimationStyle(R.style.AnimationPreview);
        update();
    }

    /**
     * Exactly one mark is left visible; INVISIBLE keeps the space of the hidden marks so the rows
     * do not shift.
     */
    private void setVisibility(ImageView mark) {
        m4Match3Mark.setVisibility(View.INVISIBLE);
        m16Match9Mark.setVisibility(View.INVISIBLE);
        mAdaptiveMark.setVisibility(View.INVISIBLE);
        mOriginalMark.setVisibility(View.INVISIBLE);
        mark.setVisibility(View.VISIBLE);
    }

    /**
     * 显示popupWindow
     *
     * @param parent
     */
    public void showPopupWindow(View parent) {
        // Works as a toggle: a second call closes the popup. It opens at the right edge, centred
        // vertically and raised by 30 pixels.
        if (!this.isShowing()) {
            showAtLocation(parent, Gravity.RIGHT, 0, -30);
        } else {
            this.dismiss();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (isShowing()) {
            dismiss();
        }
        // Returning false leaves the event unconsumed, so the touched view still handles it after
        // the popup closes.
        return false;
    }

    /**
     * Only one listener is held; a new call replaces it, and null turns notification off.
     */
    public void setOnrefreshListener(OnrefreshListener onrefreshListener) {
        this.mOnrefreshListener = onrefreshListener;
    }

    public interface OnrefreshListener {
        void onRefreshData(int scale);
    }

    private class OnListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Starts at 2, so the adaptive row, which sets no value, and any unmatched id both
            // report 2.
            int scale = 2;
            switch (v.getId()) {
                case R.id.lay_scale_4match3: {
                    setVisibility(m4Match3Mark);
                    scale = 0;
                    break;
                }
                case R.id.lay_scale_16match9:
                    setVisibility(m16Match9Mark);
                    scale = 1;
                    break;
                case R.id.lay_scale_adaptive:
                    setVisibility(mAdaptiveMark);
                    break;
                case R.id.lay_scale_original_ratio:
                    setVisibility(mOriginalMark);
                    scale = 3;
                    break;
            }
            // The popup closes first, the listener then gets the new code, and only afterwards is
            // it passed to SharedPreferencesUtil.
            dismiss();
            if (mOnrefreshListener != null) {
                mOnrefreshListener.onRefreshData(scale);
            }
            SharedPreferencesUtil.getInstance().setVideoScale(scale);
        }
    }
}
