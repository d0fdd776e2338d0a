/* Stand-in for the map SDK's texture-backed map view (com.baidu.mapapi.map.TextureMapView): the same
   plain view as the stand-in MapView. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;

public class TextureMapView extends MapView {

    public TextureMapView(Context context) {
        super(context);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
