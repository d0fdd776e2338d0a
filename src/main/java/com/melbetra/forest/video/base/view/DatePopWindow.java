/*
 * Bottom popup the size of the screen with a year-and-month picker; OK passes the picked year and
 * month to the listener, and cancel only closes. Months come in 1-based and the picker uses
 * 0-based months, so month 3 goes in as 2 and comes back out as 3.
 */
package com.melbetra.forest.video.base.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.TextUtils;

public class DatePopWindow extends PopupWindow {
    private static final String TAG = DatePopWindow.class.getSimpleName();
    private MangroveDatePicker mDatePicker;

    public interface OnDateRefreshListener {
        void onFreshDate(int year, int month);
    }

    private OnDateRefreshListener onDateRefresh;
    private int mYear;
    private int mMonth;
    private Activity mContext;
    private View view;

    public DatePopWindow(Context context, int year, int month) {
        // The context must be an Activity; any other Context fails this cast.
        this.mContext = (Activity) context;
        this.mYear = year;
        this.mMonth = month;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.pop_window_date_select, null);
        // 获取手机屏幕的宽、高
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        setContentView(view);
        setWidth(screenWidth);
        setHeight(screenHeight);
        setTouchable(true);
        // With outside touch on and a background drawable set, taps outside the content close the
        // popup.
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.markPopWindow);
        update();
        initViews();
    }

    private void initViews() {
        mDatePicker = view.findViewById(R.id.datepicker);

        // Hides one child of the picker's nested field row, the third in Chinese and the second
        // otherwise; the casts assume that nesting.
        if (TextUtils.isChinese(mContext)) {
            ((ViewGroup) ((ViewGroup) mDatePicker.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
        } else {
            ((ViewGroup) ((ViewGroup) mDatePicker.getChildAt(0)).getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
        }

        // The day is fixed at 1 and changes are ignored; the values are read only when OK is
        // pressed.
        mDatePicker.init(mYear, mMonth - 1, 1, (view, year, monthOfYear, dayOfMonth) -> {
        });
        mDatePicker.setPickerMargin(180);
        mDatePicker.setDividerColor(mContext.getResources().getColor(R.color.light_blue));
        view.findViewById(R.id.btn_date_cancel).setOnClickListener(v -> {
            dismiss();
        });
        view.findViewById(R.id.btn_date_ok).setOnClickListener((v) -> {
            // The popup closes before the callback runs, and with no listener set OK only closes
            // it.
            dismiss();
            if (onDateRefresh != null) {
                onDateRefresh.onFreshDate(mDatePicker.getYear(), mDatePicker.getMonth() + 1);
            }
        });
    }

    public void showPopupWindow(View parent) {
        // Toggles: a call while showing closes the popup instead of showing it again.
        if (!this.isShowing()) {
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        } else {
            this.dismiss();
        }
    }

    public void setOnDateRefresh(OnDateRefreshListener onDateRefresh) {
        this.onDateRefresh = onDateRefresh;
    }
}
