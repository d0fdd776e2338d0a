/* Stand-in for the map SDK's overlay description (com.baidu.mapapi.map.OverlayOptions): what
   BaiduMap.addOverlay makes an overlay from. */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    int mZIndex;

    abstract Overlay newOverlay();
}
