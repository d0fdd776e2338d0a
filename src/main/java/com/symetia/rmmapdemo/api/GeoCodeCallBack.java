package com.symetia.rmmapdemo.api;

/**
 * Receives the address found by a reverse geocode
 */
public interface GeoCodeCallBack {
    /**
     * Called with the address found for the point given to GeoCodeMap.reverseGeoCode.
     */
    void onReverseGeoCodeResult(String address);
}
