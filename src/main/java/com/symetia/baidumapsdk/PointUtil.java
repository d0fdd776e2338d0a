package com.symetia.baidumapsdk;

import android.graphics.Point;

import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.symetia.rmmapdemo.api.RmMapView;

/**
 * Screen-point maths for clustering: coordinates to screen points, and whether a point falls in a
 * cluster's area (RmMapView.distance pixels each way from the cluster's point).
 */
public class PointUtil {

    /**
     * Screen point of a coordinate through the map's projection; null when either is missing
     */
    public static Point changeBDPoint(LatLng latLng, Projection projection) {
        if (latLng == null || projection == null) {
            return null;
        }
        return projection.toScreenLocation(latLng);
    }

    /**
     * Screen point of a coordinate from the visible bounds and the pixels per degree (xScale along
     * the longitude, yScale along the latitude); the north-west corner is (0, 0). Null when the
     * bounds or the coordinate are missing or the scales are not yet known.
     */
    public static Point changeBDPoint(LatLng southWestLatlng, LatLng northEastLatlng, LatLng latLng, double xScale, double yScale) {
        // Non-positive or infinite scales mean the bounds have no usable pixel size yet, so no
        // point is computed from them.
        if (southWestLatlng == null || northEastLatlng == null || latLng == null || xScale <= 0 || yScale <= 0
                || Double.isInfinite(xScale) || Double.isInfinite(yScale)) {
            return null;
        }
        // Example: 0.01 degrees east of the south-west corner at 50000 px per degree gives x 500.
        // Screen y grows downwards, so latitude is measured down from the north-east edge.
        int x = (int) Math.round((latLng.longitude - southWestLatlng.longitude) * xScale);
        int y = (int) Math.round((northEastLatlng.latitude - latLng.latitude) * yScale);
        return new Point(x, y);
    }

    /**
     * True when point lies within the cluster distance of the cluster's point on both axes
     */
    public static boolean isContains(Point clusterPoint, Point point) {
        if (clusterPoint == null || point == null) {
            return false;
        }
        // The area is a square of side 2 * RmMapView.distance, with its edges counted as inside.
        return Math.abs(point.x - clusterPoint.x) <= RmMapView.distance
                && Math.abs(point.y - clusterPoint.y) <= RmMapView.distance;
    }
}
