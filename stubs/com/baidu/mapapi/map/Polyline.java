/* Stand-in for the map SDK's polyline (com.baidu.mapapi.map.Polyline): a line through points, with
   its width and colour. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class Polyline extends Overlay {
    List<LatLng> mPoints;
    int mWidth;
    int mColor;
}
