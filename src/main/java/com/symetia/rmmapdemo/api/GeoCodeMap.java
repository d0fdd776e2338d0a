package com.symetia.rmmapdemo.api;

import com.symetia.rmmapdemo.entity.RMGPSPoint;

/**
 * Address resolution tool class; results go to the GeoCodeCallBack given to the implementation.
 */
public abstract class GeoCodeMap {

    /**
     * Resolve the address of a point
     */
    public abstract void reverseGeoCode(RMGPSPoint geoPoint);

    /**
     * Resolve the point of an address
     */
    public abstract void geocode();
}
