/* Stand-in for the map SDK's gesture settings (com.baidu.mapapi.map.UiSettings): keeps the switches;
   the stand-in map has no pan, zoom or tilt gestures. */
package com.baidu.mapapi.map;

public final class UiSettings {
    boolean overlookingGesturesEnabled = true;
    boolean allGesturesEnabled = true;

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlookingGesturesEnabled = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }
}
