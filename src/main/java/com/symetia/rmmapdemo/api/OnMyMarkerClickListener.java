package com.symetia.rmmapdemo.api;

import com.symetia.rmmapdemo.entity.RMGPSData;

/**
 * The user sets this listener for clicks on map markers; data is null for a marker of no vehicle
 */
public interface OnMyMarkerClickListener {
    void onMyMarkerClick(RMGPSData data);
}
