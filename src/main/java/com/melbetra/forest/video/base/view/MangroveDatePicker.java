/*
 * Wraps the platform date picker so dates can be read and written as year-month-day strings joined
 * by hyphens, and so its spinners can be styled. Each constructor first lets the superclass build
 * its layout, then collects the spinner NumberPickers into a list. The margin and divider methods
 * run over that list, while the text methods style a single picker. Styling goes through
 * reflection on private NumberPicker fields or through lookups of framework view ids, so how it
 * behaves depends on the platform's internal layout.
 */
package com.melbetra.forest.video.base.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.melbetra.forest.utils.StringUtil;
import com.symetia.rmmapdemo.R;
import com.symetia.rmmapdemo.utils.LogManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MangroveDatePicker extends DatePicker {

    /**
     * Filled once per instance by findNumberPicker, in the order the spinners appear in the
     * layout; the margin and divider setters iterate it.
     */
    private List<NumberPicker> mPickers;

    public MangroveDatePicker(Context context) {
        super(context);
        findNumberPicker();
    }

    public MangroveDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        findNumberPicker();
    }

    public MangroveDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        findNumberPicker();
    }

    /**
     * Expects the first child to be a LinearLayout whose first child is a LinearLayout holding
     * only NumberPickers; any other structure makes the casts throw ClassCastException during
     * construction.
     */
    private void findNumberPicker(){
        mPickers = new ArrayList<>();
        LinearLayout vg1  = (LinearLayout)this.getChildAt(0);
        LinearLayout viewGroup = (LinearLayout)vg1.getChildAt(0);

        for (int k = 0; k < viewGroup.getChildCount(); k++) {
            NumberPicker picker = ((NumberPicker) viewGroup.getChildAt(k));
            mPickers.add(k,picker);

        }
    }

    /**
     * The string's month is 1-based and is converted to the 0-based month updateDate expects, so a
     * middle part of 3 becomes month index 2; a part that is not a number throws
     * NumberFormatException from parseInt.
     */
    public void setDate(String date){
        if (StringUtil.isNotEmpty(date)) {
            String[] split = date.split("-");
            if (split.length == 3) {
                updateDate(Integer.parseInt(split[0]), Integer.parseInt(split[1]) - 1, Integer.parseInt(split[2]));
                return;
            }
        }
        // Fallback when the string is rejected by StringUtil.isNotEmpty or does not split into
        // exactly three parts: today's date in the default time zone.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);
        updateDate(year, month, dayOfMonth);
    }

    public String getDate(){
        // Converts the 0-based month back to 1-based and pads each part to at least two digits, so
        // month index 2 and day 7 give "03" and "07"; a four-digit year passes through unchanged.
        return this.format2Digits(getYear()) + "-" + this.format2Digits(getMonth() + 1) + "-" + this.format2Digits(getDayOfMonth());
    }

    private String format2Digits(int decimal) {
        return String.format(Locale.getDefault(), "%02d", decimal);
    }

    /**
     * setMarginStart and setMarginEnd are set as well as left and right, so layouts that resolve
     * relative margins use the same value.
     */
    public void setPickerMargin(int margin){
        for (NumberPicker picker : mPickers) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) picker.getLayoutParams();
            layoutParams.setMargins(margin, 0, margin, 0);
            layoutParams.setMarginStart(margin);
            layoutParams.setMarginEnd(margin);
            picker.setLayoutParams(layoutParams);
        }
    }

    public void setDividerColor(int color){
        for (int i = 0; i < mPickers.size(); i++) {
            NumberPicker picker = mPickers.get(i);
            try {
                // Swaps the private selection divider for a solid colour drawable; if the field is
                // missing or inaccessible the stack trace is printed and the loop goes on with the
                // next picker.
                Field field = NumberPicker.class.getDeclaredField("mSelectionDivider");
                field.setAccessible(true);
                field.set(picker,new ColorDrawable(color));
            } catch (NoSuchFieldException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    public void setAllTextColor(NumberPicker numberPicker) {
        // Only the picker passed in is changed; after the first field named mSelectorWheelPaint is
        // replaced by a centred white paint sized from the dimen resource, the loop stops.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectorWheelPaint")) {
                pf.setAccessible(true);
                Paint paint = new Paint();//此处导包为  android.graphics.Paint
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(getResources().getDimension(R.dimen.text_small_size));//设置字号
                paint.setColor(getResources().getColor(com.melbetra.forest.redforest.R.color.white));//设置字体颜色
                try {
                    pf.set(numberPicker, paint);
                } catch (IllegalArgumentException | Resources.NotFoundException
                        | IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    private void changeDataPickerTextColor(NumberPicker picker) {
        try {
            // Scans the runtime class's declared fields; a field named mYearSpinner leads to the
            // "year" view and one named mMonthSpinner to the "day" view, and each view's inner
            // input box is given size 26 and white text.
            Field[] pickerFields = picker.getClass().getDeclaredFields();
            for (Field pf : pickerFields) {
                LogManager.d("hqtang", "name is " + pf.getName());
                if (pf.getName().equals("mYearSpinner")) {
                    pf.setAccessible(true);
                    View layout = findViewById(
                            Resources.getSystem().getIdentifier("year", "id", "android"));
                    EditText et = layout.findViewById(
                            Resources.getSystem().getIdentifier("numberpicker_input", "id", "android"));
                    et.setTextSize(26);
                    et.setTextColor(getResources().getColor(com.melbetra.forest.redforest.R.color.white));
                }
                if (pf.getName().equals("mMonthSpinner")) {
                    pf.setAccessible(true);
                    View layout = findViewById(
                            Resources.getSystem().getIdentifier("day", "id", "android"));
                    EditText et = layout.findViewById(
                            Resources.getSystem().getIdentifier("numberpicker_input", "id", "android"));
                    et.setTextSize(26);
                    et.setTextColor(getResources().getColor(com.melbetra.forest.redforest.R.color.white));
                }
            }
        } catch (Exception e) {
            // Any failure, such as a framework id that resolves to no view and so causes a null
            // dereference, is logged here and ends the remaining loop.
            LogManager.d("ERROR", e.getMessage());
        }
    }
}
