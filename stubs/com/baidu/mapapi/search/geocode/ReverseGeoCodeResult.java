/* Stand-in for the map SDK's reverse geocode result (com.baidu.mapapi.search.geocode.ReverseGeoCodeResult):
   the location asked about and its address. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    private final LatLng mLocation;
    private final String mAddress;

    ReverseGeoCodeResult(LatLng location, String address) {
        mLocation = location;
        mAddress = address;
        error = address == null ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
    }

    public LatLng getLocation() {
        return mLocation;
    }

    public String getAddress() {
        return mAddress;
    }
}
