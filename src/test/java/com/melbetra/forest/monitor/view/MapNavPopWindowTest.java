/*
 * Checks how the navigation popup chooses the map app. When the map app's package is not
 * installed, its entry opens that package's market page. Once the package is registered with the
 * shadow package manager, the same entry starts an intent for that package with a view-map URI
 * that ends with the place name passed to the constructor.
 */
package com.melbetra.forest.monitor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.melbetra.forest.redforest.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapNavPopWindowTest {

    @Test
    public void withoutTheMapAppTheMarketOpensAndWithItTheAppOpensAtThePlace() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapNavPopWindow window = new MapNavPopWindow(activity, 22.5431, 114.0578, "1 Harbour Road");
        // The window is shown before each click so its content view is laid out; the second click
        // reuses the same window.
        window.showPopupWindow();
        window.getContentView().findViewById(R.id.tv_map_nav_gaode).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.autonavi.minimap", market.getDataString());

        PackageInfo gaode = new PackageInfo();
        gaode.packageName = "com.autonavi.minimap";
        // After this call the package manager reports the map app as installed, which switches the
        // click to launching the app.
        shadowOf(activity.getPackageManager()).installPackage(gaode);
        window.showPopupWindow();
        window.getContentView().findViewById(R.id.tv_map_nav_gaode).performClick();
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", app.getPackage());
        // The data string is passed as the message, so a failure shows the URI that was actually
        // built.
        assertTrue(app.getDataString(), app.getDataString().startsWith("androidamap://viewMap?"));
        assertTrue(app.getDataString().endsWith("&poiname=1 Harbour Road"));
    }
}
