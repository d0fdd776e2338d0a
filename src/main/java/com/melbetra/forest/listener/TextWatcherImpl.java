/*
 * Text watcher whose three callbacks only write a debug log line through LogUtils.INSTANCE and
 * ignore the text and positions they receive.
 */
package com.melbetra.forest.listener;

import android.text.Editable;
import android.text.TextWatcher;

import com.melbetra.forest.utils.LogUtils;

public class TextWatcherImpl implements TextWatcher {

    private static final String TAG = TextWatcherImpl.class.getSimpleName();

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        LogUtils.INSTANCE.d(TAG, "beforeTextChanged");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        LogUtils.INSTANCE.d(TAG, "onTextChanged");
    }

    @Override
    public void afterTextChanged(Editable s) {
        LogUtils.INSTANCE.d(TAG, "afterTextChanged");
    }
}
