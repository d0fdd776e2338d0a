/*
 * Sets the visibility of a view found by id under an activity's window or under a given parent,
 * and does nothing when the parent is null or no view has that id.
 */
package com.melbetra.forest.utils;

import android.app.Activity;
import android.view.View;

public class BaseUtils {

    public static void hideOrShowView(Activity activity, int id, int visibility) {
        hideOrShowView(activity.getWindow().getDecorView(), id, visibility);
    }

    public static void hideOrShowView(View parent, int id, int visibility) {
        View view = parent == null ? null : parent.findViewById(id);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
