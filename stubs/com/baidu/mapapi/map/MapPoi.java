/* Stand-in for the map SDK's point of interest (com.baidu.mapapi.map.MapPoi): the stand-in map has
   none, so it is never handed to a listener. */
package com.baidu.mapapi.map;

public final class MapPoi {
}
