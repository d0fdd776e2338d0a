/* Stand-in for the map SDK's polyline description (com.baidu.mapapi.map.PolylineOptions). */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
    private List<LatLng> mPoints = new ArrayList<>();
    private int mWidth = 5;
    private int mColor = 0xFF000000;

    public PolylineOptions width(int width) {
        mWidth = width;
        return this;
    }

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }

    public PolylineOptions points(List<LatLng> points) {
        mPoints = new ArrayList<>(points);
        return this;
    }

    public PolylineOptions zIndex(int zIndex) {
        mZIndex = zIndex;
        return this;
    }

    @Override
    Overlay newOverlay() {
        Polyline polyline = new Polyline();
        polyline.mPoints = mPoints;
        polyline.mWidth = mWidth;
        polyline.mColor = mColor;
        polyline.mZIndex = mZIndex;
        return polyline;
    }
}
