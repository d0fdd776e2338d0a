/*
 * Bottom-anchored dialog for picking a date and time inside a fixed range and returning it as
 * text. The start and end are parsed once in the constructor. show seeds mSelectedCalendar. Each
 * picker change writes one field into the selection and calls refreshPickers, which clamps the
 * selection into the range and resets every picker's bounds and value from it. OK formats the
 * selection in a pattern chosen by the two show flags and hands it to the handler.
 */
package com.melbetra.forest.base.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.melbetra.forest.redforest.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择对话框：在开始和结束时间之间选年月日时分（日、时分可隐藏），确定后把选中的时间按
 * "yyyy-MM-dd HH:mm"、"yyyy-MM-dd" 或 "yyyy-MM" 交给 ResultHandler。
 */
public class CustomDatePicker {

    public interface ResultHandler {
        void handle(String time);
    }

    /**
     * Pattern for the start, end and show inputs, and for the output while hours and minutes are
     * shown.
     */
    private static final String FORMAT = "yyyy-MM-dd HH:mm";
    private final Dialog mDialog;
    private final Calendar mStartCalendar = Calendar.getInstance();
    private final Calendar mEndCalendar = Calendar.getInstance();
    /**
     * The one piece of state the pickers edit; the change listeners, refreshPickers and
     * getSelectedText all read or write it.
     */
    private final Calendar mSelectedCalendar = Calendar.getInstance();
    private final NumberPicker mYearPicker, mMonthPicker, mDayPicker, mHourPicker, mMinutePicker;
    private ResultHandler mHandler;
    private boolean isShowTime = true;
    private boolean isShowDay = true;

    /**
     * @param startDate earliest time, "yyyy-MM-dd HH:mm"
     * @param endDate   latest time, "yyyy-MM-dd HH:mm"
     */
    public CustomDatePicker(Context context, String startDate, String endDate) {
        // An unreadable start or end falls back to the current time (see parse), so the range can
        // collapse around now.
        mStartCalendar.setTime(parse(startDate).getTime());
        mEndCalendar.setTime(parse(endDate).getTime());
        mDialog = new Dialog(context);
        mDialog.setContentView(R.layout.dialog_custom_date_picker);
        if (mDialog.getWindow() != null) {
            mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mDialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        mYearPicker = initPicker(R.id.custom_date_year, Calendar.YEAR);
        mMonthPicker = initPicker(R.id.custom_date_month, Calendar.MONTH);
        mDayPicker = initPicker(R.id.custom_date_day, Calendar.DAY_OF_MONTH);
        mHourPicker = initPicker(R.id.custom_date_hour, Calendar.HOUR_OF_DAY);
        mMinutePicker = initPicker(R.id.custom_date_minute, Calendar.MINUTE);
        mDialog.findViewById(R.id.custom_date_cancel).setOnClickListener(v -> dismiss());
        // OK only reports the selection; the dialog stays open until dismiss is called.
        mDialog.findViewById(R.id.custom_date_ok).setOnClickListener(v -> {
            if (mHandler != null) {
                mHandler.handle(getSelectedText());
            }
        });
    }

    /**
     * Finds a picker in the dialog layout and binds its changes to one Calendar field of the
     * shared selection.
     */
    private NumberPicker initPicker(int id, int field) {
        NumberPicker picker = mDialog.findViewById(id);
        picker.setOnValueChangedListener((p, oldValue, newValue) -> {
            // Month pickers show 1..12, Calendar counts 0..11; the day is kept inside the new month
            int day = mSelectedCalendar.get(Calendar.DAY_OF_MONTH);
            // Dropping to day 1 first keeps a year or month change from rolling over: from Jan 31,
            // setting February would otherwise land in March.
            mSelectedCalendar.set(Calendar.DAY_OF_MONTH, 1);
            mSelectedCalendar.set(field, field == Calendar.MONTH ? newValue - 1 : newValue);
            if (field != Calendar.DAY_OF_MONTH) {
                // Example: 2024-01-31 with the month picker set to 2 gives 2024-02-01, then day
                // min(31, 29) = 29, so 2024-02-29. A day change keeps the day just set.
                mSelectedCalendar.set(Calendar.DAY_OF_MONTH, Math.min(day, mSelectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
            }
            // The new value may lie outside start or end; refreshing clamps it and narrows the
            // other pickers to match.
            refreshPickers();
        });
        return picker;
    }

    private static Calendar parse(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(FORMAT, Locale.ENGLISH).parse(date));
        } catch (ParseException e) {
            // an unreadable time stands for now
        }
        return calendar;
    }

    /**
     * Keeps the selection between start and end, then limits every picker to what that range
     * allows around the selection.
     */
    private void refreshPickers() {
        // Both bounds are inclusive: a selection equal to the start or the end is kept as is.
        if (mSelectedCalendar.before(mStartCalendar)) {
            mSelectedCalendar.setTime(mStartCalendar.getTime());
        } else if (mSelectedCalendar.after(mEndCalendar)) {
            mSelectedCalendar.setTime(mEndCalendar.getTime());
        }
        // first stays true while every larger field so far equals the start's, and last likewise
        // for the end; only then does the start or end limit the current field.
        boolean first = true, last = true;
        int[] fields = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE};
        NumberPicker[] pickers = {mYearPicker, mMonthPicker, mDayPicker, mHourPicker, mMinutePicker};
        for (int i = 0; i < fields.length; i++) {
            int field = fields[i];
            // Calendar months run 0..11, but the month picker shows 1..12.
            int offset = field == Calendar.MONTH ? 1 : 0;
            // Example: start 2023-03-15, end 2024-06-20, selection 2023-05-01. Years run
            // 2023..2024. Months run 3..12, because the year matches the start but not the end.
            // Days run 1..31, because May differs from March.
            int min = first ? mStartCalendar.get(field) : mSelectedCalendar.getActualMinimum(field);
            int max = last ? mEndCalendar.get(field) : mSelectedCalendar.getActualMaximum(field);
            int value = mSelectedCalendar.get(field);
            pickers[i].setMinValue(min + offset);
            pickers[i].setMaxValue(max + offset);
            // NumberPicker.setValue does not fire the change listener, so this loop does not call
            // back into refreshPickers.
            pickers[i].setValue(value + offset);
            first = first && value == mStartCalendar.get(field);
            last = last && value == mEndCalendar.get(field);
        }
    }

    private String getSelectedText() {
        // Hidden time gives yyyy-MM-dd, or yyyy-MM if the day is hidden too. With time shown, the
        // full pattern is used even when the day is hidden.
        String format = isShowTime ? FORMAT : isShowDay ? "yyyy-MM-dd" : "yyyy-MM";
        return new SimpleDateFormat(format, Locale.ENGLISH).format(mSelectedCalendar.getTime());
    }

    public void setHandler(ResultHandler handler) {
        mHandler = handler;
    }

    public void showSpecificTime(boolean show) {
        isShowTime = show;
        // Hiding only changes display and output format; the selection still carries hours and
        // minutes.
        mHourPicker.setVisibility(show ? View.VISIBLE : View.GONE);
        mMinutePicker.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showSpecifiDay(boolean show) {
        isShowDay = show;
        mDayPicker.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Whether the pickers wrap around from their last value to their first.
     */
    public void setIsLoop(boolean isLoop) {
        for (NumberPicker picker : new NumberPicker[]{mYearPicker, mMonthPicker, mDayPicker, mHourPicker, mMinutePicker}) {
            picker.setWrapSelectorWheel(isLoop);
        }
    }

    /**
     * @param time       "yyyy-MM-dd HH:mm"
     * @param selectTime true to start at the given time, false to start at the earliest one
     */
    public void show(String time, boolean selectTime) {
        // The given time or the start is copied in and then clamped. Picker ranges are set only
        // through refreshPickers, so show must run before the user picks.
        mSelectedCalendar.setTime((selectTime ? parse(time) : mStartCalendar).getTime());
        refreshPickers();
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
