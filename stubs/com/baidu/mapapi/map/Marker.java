/* Stand-in for the map SDK's marker (com.baidu.mapapi.map.Marker): an icon at a position, drawn with
   its anchor point there (by default the middle of its bottom edge). */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    LatLng mPosition;
    BitmapDescriptor mIcon;
    float mAnchorX = 0.5f, mAnchorY = 1f;
    boolean mDraggable;
    private String mTitle;

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /** Above every other overlay of its map. */
    public void setToTop() {
        if (mMap != null) {
            for (Overlay overlay : mMap.mOverlays) {
                mZIndex = Math.max(mZIndex, overlay.mZIndex);
            }
            mMap.mOverlays.remove(this);
            mMap.mOverlays.add(this);
        }
    }

    /** Whether the icon, placed by the projection, covers the view point (x, y). */
    boolean covers(Projection projection, int x, int y) {
        if (mIcon == null || mPosition == null) {
            return false;
        }
        Point anchor = projection.toScreenLocation(mPosition);
        int width = mIcon.getBitmap().getWidth(), height = mIcon.getBitmap().getHeight();
        float left = anchor.x - width * mAnchorX, top = anchor.y - height * mAnchorY;
        return x >= left && x < left + width && y >= top && y < top + height;
    }
}
