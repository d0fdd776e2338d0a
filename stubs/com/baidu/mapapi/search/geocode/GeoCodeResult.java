/* Stand-in for the map SDK's geocode result (com.baidu.mapapi.search.geocode.GeoCodeResult); the
   stand-in geocoder makes no forward geocodes. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
