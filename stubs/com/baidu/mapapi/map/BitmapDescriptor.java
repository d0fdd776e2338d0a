/* Stand-in for the map SDK's marker image (com.baidu.mapapi.map.BitmapDescriptor): a bitmap of its
   own. */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap mBitmap;

    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void recycle() {
        mBitmap.recycle();
    }
}
