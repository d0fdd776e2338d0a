/*
 * Checks that MainActivity, started through Robolectric, shows the app name in the first text view
 * of its layout.
 */
package com.symetia.ceibaapi;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // J25: the demo screen shows its layout
    @Test
    public void showsItsLayout() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content view's first child is the layout root, and that root's first child is the
        // text view.
        TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(activity.getString(R.string.app_name), text.getText().toString());
    }
}
