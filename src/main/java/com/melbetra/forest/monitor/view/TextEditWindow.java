/*
 * A full-screen focusable popup for typing a new message. The input method opens on construction.
 * Cancel closes the window, and OK appends the trimmed, non-empty text to the message list in
 * shared preferences before closing. While the user types, the content scrolls so the last line
 * stays above the keyboard height given by the caller.
 */
package com.melbetra.forest.monitor.view;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.InputMethodManagerUtils;
import com.melbetra.forest.utils.SharedPreferencesUtil;
import com.melbetra.forest.utils.ToastUtils;

import java.util.List;

public class TextEditWindow extends PopupWindow implements View.OnClickListener {

    private final View mContentView;
    private final EditText mEditText;
    /**
     * Subtracted from the edit box height to get the part that stays visible above the keyboard.
     */
    private final int mKeyBoardHeight;
    private final Activity mContext;

    TextEditWindow(Activity context, int keyBoardHeight) {
        super();
        this.mContext = context;
        this.mKeyBoardHeight = keyBoardHeight;
        InputMethodManagerUtils.openInputMethod(context);
        mContentView = LayoutInflater.from(context).inflate(R.layout.text_edit_window, null);
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager manager = context.getWindowManager();
        manager.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        setContentView(mContentView);
        setWidth(width);
        setHeight(height);
        // Focusable, so that the EditText can take key input inside the popup.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);

        Button btnCancel = mContentView.findViewById(R.id.text_edit_cancel_btn);
        btnCancel.setOnClickListener(this);
        Button btnOk = mContentView.findViewById(R.id.text_edit_ok_btn);
        btnOk.setOnClickListener(this);
        mEditText = mContentView.findViewById(R.id.text_edit_et);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                scrollEditTextContent();
            }
        });
    }

    /**
     * 编辑框内容滚动
     */
    private void scrollEditTextContent() {
        //当输入文字内容大于编辑框可见高度时，内容自动向上滚动
        mEditText.setMovementMethod(ScrollingMovementMethod.getInstance());
        // For example, 10 lines of 40 px make 400 px of text. A 500 px box with a 200 px keyboard
        // leaves 300 px visible, so the content scrolls up by 100 px. When the text fits, the
        // scroll position is left alone.
        int textContentTotalHeight = mEditText.getLineCount() * mEditText.getLineHeight();
        int visibleHeight = mEditText.getHeight() - mKeyBoardHeight;
        if (textContentTotalHeight > visibleHeight) {
            mEditText.scrollTo(0, textContentTotalHeight - visibleHeight);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.text_edit_cancel_btn) {
            dismiss();
        } else if (id == R.id.text_edit_ok_btn) {
            String content = mEditText.getText().toString().trim();
            // Text that is blank after trimming shows a toast and keeps the window open.
            if ("".equals(content) || content.length() == 0) {
                ToastUtils.getInstance().showToast(mContext, mContext.getResources().getString(R.string.message_add_input_content));
                return;
            }
            // The stored list is read, extended and written back. Duplicates are allowed, and new
            // text goes at the end.
            List<String> messageList = SharedPreferencesUtil.getInstance().getMessageList();
            messageList.add(content);
            SharedPreferencesUtil.getInstance().putMessageList(messageList);
            dismiss();
        }
    }

    /**
     * Works as a toggle: it shows the window at the bottom, anchored on its own content view, or
     * dismisses it if it is already showing.
     */
    void showWindow() {
        if (!isShowing()) {
            showAtLocation(mContentView, Gravity.BOTTOM, 0, 0);
        } else {
            dismiss();
        }
    }
}
