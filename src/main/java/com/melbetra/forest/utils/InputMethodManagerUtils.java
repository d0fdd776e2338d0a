/*
 * Shows, toggles or hides the soft keyboard through the system input method service.
 */
package com.melbetra.forest.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputMethodManagerUtils {

    public static void openInputMethod(Context context, View view) {
        getManager(context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 切换软键盘显示
     */
    public static void openInputMethod(Context context) {
        // This call toggles, so if the keyboard is already showing it hides it.
        getManager(context).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public static void closeInputMethod(Context context, View view) {
        if (view != null) {
            // A null view is ignored; otherwise the keyboard is hidden for the window the view's
            // token identifies.
            getManager(context).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private static InputMethodManager getManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
