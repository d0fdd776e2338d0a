/*
 * Returns a map point for a latitude and longitude, converting GPS coordinates through
 * PositionUtil and passing other coordinates through unchanged.
 */
package com.melbetra.forest.utils;

import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmmapdemo.utils.PositionUtil;

/**
 * 坐标转换
 */
public class MapDealUtils {

    /**
     * GPS(WGS-84) 坐标转百度坐标；isGps 为 false 时原样返回
     */
    public RMGPSPoint transBdGpsSub(boolean isGps, double latitude, double longitude) {
        if (!isGps) {
            return new RMGPSPoint(latitude, longitude);
        }
        // PositionUtil takes longitude first.
        return PositionUtil.gps84_to_Bd09(longitude, latitude);
    }
}
