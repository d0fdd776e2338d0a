/*
 * A dialog fragment that cannot be cancelled and lets the user pick 15, 30, 45 or 60 from a radio
 * group. On creation it reads the saved value from shared preferences and checks the matching
 * button, and the change callback then sets mTime to match. The confirm button dismisses the
 * dialog, saves mTime back to preferences and reports it to the listener. show first removes this
 * fragment from the manager and logs any exception instead of throwing it.
 */
package com.melbetra.forest.activesafe.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;

import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.SharedPreferencesUtil;
import com.symetia.rmmapdemo.utils.LogManager;

public class TimeSelectDialog extends DialogFragment implements
        RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Holds 15 until onCreateDialog loads the stored value; after that the radio callback keeps it
     * in step with the checked button.
     */
    private int mTime = 15;

    private OnTimeSelectListener onTimeSelectListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getContext());
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_select_time, null);
        // requestFeature must come before setContentView, because the framework rejects it once
        // content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        RadioGroup rg = view.findViewById(R.id.rg_time_select);
        // The listener is registered before rg.check below, so the initial check also updates
        // mTime through onCheckedChanged.
        rg.setOnCheckedChangeListener(this);
        view.findViewById(R.id.btn_select_time).setOnClickListener(this);
        mTime = SharedPreferencesUtil.getInstance().getSearchSafetyTime();
        // Any stored value other than 15, 30 or 45, such as 20 or 0, selects the 60 button, so
        // mTime becomes 60 and that value is saved on confirm.
        if (mTime == 15) {
            rg.check(R.id.rb_time_15);
        } else if (mTime == 30) {
            rg.check(R.id.rb_time_30);
        } else if (mTime == 45) {
            rg.check(R.id.rb_time_45);
        } else {
            rg.check(R.id.rb_time_60);
        }

        final float screenWidth = getResources().getDisplayMetrics().widthPixels;
        final int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // The dialog is four fifths of the screen width, for example 1080 px gives 864 px, and it
        // wraps its content in height.
        final float dialogWidth = 4 * screenWidth / 5;
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) dialogWidth;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        // The fragment's flag, which it applies to the dialog after this method returns.
        setCancelable(false);
        // Touches outside the dialog are ignored as well, so the confirm button is the only way to
        // close it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // A failure here, such as an IllegalStateException from a transaction after state was
            // saved, is only logged under "show" and the dialog is not shown.
            manager.beginTransaction().remove(this).commit();
            super.show(manager, tag);
        } catch (Exception e) {
            LogManager.e("show", e.getLocalizedMessage());
        }
    }

    public void setOnTimeSelectListener(OnTimeSelectListener onTimeSelectListener) {
        this.onTimeSelectListener = onTimeSelectListener;
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(int time);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other id, including -1 when the group is cleared, resets the value to 15.
        switch (checkedId) {
            case R.id.rb_time_15:
                mTime = 15;
                break;
            case R.id.rb_time_30:
                mTime = 30;
                break;
            case R.id.rb_time_45:
                mTime = 45;
                break;
            case R.id.rb_time_60:
                mTime = 60;
                break;
            default:
                mTime = 15;
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_select_time:
                // The steps run as dismiss, persist, then notify; the listener is called without a
                // null check, so it must be set before the button can be clicked.
                dismiss();
                SharedPreferencesUtil.getInstance().setSearchSafetyTime(mTime);
                onTimeSelectListener.onTimeSelect(mTime);
                break;
            default:
                break;
        }
    }
}
