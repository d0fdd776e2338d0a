/*
 * Shows a modal confirmation dialog with a message, a Yes button and an optional No button, sized
 * as a fraction of the screen. getInstance stores the message and the one-button flag as fragment
 * arguments, and onCreate reads them back. onCreateDialog then builds the view from those fields.
 * Back and Menu keys, outside touches and cancel are all blocked, so only the buttons or dismiss()
 * close it, and only Yes notifies the OnSelectListener.
 */
package com.melbetra.forest.base.fragment;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.ScreenUtil;
import com.symetia.rmmapdemo.utils.LogManager;

public class FragmentCommonDialog extends DialogFragment {
    private static final String TAG = FragmentCommonDialog.class.getSimpleName();
    private static final String TITLE = "TITLE";
    private static final String SHOW_ONE = "SHOW_ONE";
    /**
     * Null until onCreateDialog runs, so an earlier setText is dropped; setText never changes
     * mText either, so a recreated dialog shows the original title.
     */
    private TextView mTextView;
    private String mText;
    /**
     * Optional; when it is null, Yes only dismisses.
     */
    private OnSelectListener onSelectListener;
    private boolean isShowOne;

    public FragmentCommonDialog() {

    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }


    public void setText(String text) {
        if (mTextView != null) {
            mTextView.setText(text);
        }
    }

    /**
     * Arguments go into a Bundle so they survive fragment recreation, which plain fields would
     * not.
     */
    public static FragmentCommonDialog getInstance(boolean isShowOne, String title) {
        LogManager.d(TAG, "FragmentLogoutDialog()");
        FragmentCommonDialog alertDialog = new FragmentCommonDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean(SHOW_ONE, isShowOne);
        bundle.putString(TITLE, title);
        alertDialog.setArguments(bundle);
        return alertDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtil.setCustomDensityByLongEdge(getActivity(), getActivity().getApplication());
        // With no arguments, mText stays null and isShowOne stays false, giving empty text and two
        // buttons.
        if (getArguments() != null) {
            mText = getArguments().getString(TITLE);
            isShowOne = getArguments().getBoolean(SHOW_ONE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getDialog is non-null here because DialogFragment creates the dialog before asking for
        // the view. Returning true consumes Back and Menu; every other key returns false and keeps
        // its normal handling.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if(keyCode== KeyEvent.KEYCODE_BACK) {
                //监听返回键,点击返回键不会关闭dialog
                return true;
            }else if(keyCode==KeyEvent.KEYCODE_MENU) {
                //监听Menu键
                return true;
            }
            return false;
        });
        // The base implementation returns null, so the dialog keeps the content view set in
        // onCreateDialog.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(
                R.layout.fragment_common_dialog, null);

        mTextView = view.findViewById(R.id.dialog_textView);
        mTextView.setText(mText);

        Button btnYes = view.findViewById(R.id.common_dialog_yes);
        // The listener is called before dismiss, so it runs while the dialog is still showing.
        btnYes.setOnClickListener(view1 -> {
            if (onSelectListener != null){
                onSelectListener.onOkClick();
            }
            dismiss();
        });

        View centerLine = view.findViewById(R.id.common_center_line);
        // When isShowOne is true, both the divider and the No button are hidden, leaving Yes
        // alone.
        centerLine.setVisibility(isShowOne ? View.GONE : View.VISIBLE);
        Button btnNo = view.findViewById(R.id.common_dialog_no);
        btnNo.setVisibility(!isShowOne ? View.VISIBLE : View.GONE);
        // No closes the dialog without notifying any listener.
        btnNo.setOnClickListener(view1 ->
                dismiss()
        );

        Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
        dialog.setContentView(view);
        // Together with the next line and the key listener, this leaves the buttons as the only
        // way to close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);

        DisplayMetrics d = new DisplayMetrics();
        dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(d);
        int screenWidth = d.widthPixels;
        int screenHeight = d.heightPixels;

        // 根据屏幕方向设置窗口大小
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { //横屏
            // Landscape uses half of each dimension; a 1920x1080 window gives 960x540.
            layoutParams.width = screenWidth / 2;
            layoutParams.height = screenHeight / 2;
        } else {  //竖屏
            // Portrait uses half the width and a 16:9 height from it in integer math; a width of
            // 1080 gives 540 and 540*9/16 = 303.
            layoutParams.width = (int) (screenWidth * 0.5);
            layoutParams.height = layoutParams.width * 9 / 16;
        }

        dialogWindow.setAttributes(layoutParams);

        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // First removes any earlier add of this fragment, then shows it again through the
            // normal commit.
            manager.beginTransaction().remove(this).commit();
            super.show(manager, tag);
        } catch (Exception e) {
            // Any exception from either step is only logged, and the dialog is then not shown.
            LogManager.e(TAG, e.getMessage());
        }
    }

    public interface OnSelectListener{
        void onOkClick();
    }
}
