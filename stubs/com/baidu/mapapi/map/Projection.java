/* Stand-in for the map SDK's projection (com.baidu.mapapi.map.Projection): between coordinates and
   points of the map view, from the map's current centre and zoom and the view's size. The stand-in
   scales both axes linearly, 256 * 2^zoom pixels per 360 degrees, with the centre in the middle of
   the view and north up. */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
    private final BaiduMap mMap;

    Projection(BaiduMap map) {
        mMap = map;
    }

    static double pixelsPerDegree(float zoom) {
        return 256 * Math.pow(2, zoom) / 360;
    }

    /**
     * Latitude is scaled linearly here, unlike the real map's Mercator projection, so points far
     * from the centre land elsewhere.
     */
    public Point toScreenLocation(LatLng latLng) {
        LatLng target = mMap.mTarget;
        double k = pixelsPerDegree(mMap.mZoom);
        return new Point((int) Math.round(mMap.width() / 2.0 + (latLng.longitude - target.longitude) * k),
                (int) Math.round(mMap.height() / 2.0 - (latLng.latitude - target.latitude) * k));
    }

    public LatLng fromScreenLocation(Point point) {
        LatLng target = mMap.mTarget;
        double k = pixelsPerDegree(mMap.mZoom);
        return new LatLng(target.latitude - (point.y - mMap.height() / 2.0) / k,
                target.longitude + (point.x - mMap.width() / 2.0) / k);
    }
}
