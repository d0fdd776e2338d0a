/* Stand-in for the map SDK's overlay (com.baidu.mapapi.map.Overlay): something added to a map, kept
   by it until removed. */
package com.baidu.mapapi.map;

public class Overlay {
    BaiduMap mMap;
    int mZIndex;
    boolean mVisible = true;

    public void remove() {
        if (mMap != null) {
            mMap.mOverlays.remove(this);
            mMap = null;
        }
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }
}
