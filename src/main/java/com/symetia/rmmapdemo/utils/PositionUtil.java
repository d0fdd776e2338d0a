/*
 * Converts points between WGS-84, GCJ-02 and bd09 coordinates. The WGS-84 to GCJ-02 step is done
 * by both gps84_To_Gcj02 and transform with the same code. It adds offsets from transformLat and
 * transformLon, scaled to degrees, and leaves points outside a fixed longitude and latitude box
 * unchanged. gcj_To_Gps84 undoes it by subtracting the offset computed at the GCJ-02 point. The
 * bd09 steps apply a small polar perturbation and a fixed shift, and the chained methods compose
 * these steps. Methods take longitude first, while RMGPSPoint is built latitude first.
 */
package com.symetia.rmmapdemo.utils;

import com.symetia.rmmapdemo.entity.RMGPSPoint;

/**
 * GPS location conversion class
 */
public class PositionUtil {

    private static double pi = 3.14159265358979324;

    public static final String BAIDU_LBS_TYPE = "bd09ll";
    public static double earthRadius = 6378245;

    /**
     * Returns true when the point lies outside the bounding box of China
     */
    public static boolean outOfChina(double lon, double lat) {
        // Both tests are strict, so points exactly on the box edges count as inside.
        if (lon < 72.004 || lon > 137.8347) {
            return true;
        }
        if (lat < 0.8293 || lat > 55.8271) {
            return true;
        }
        return false;
    }

    /**
     * 功能：84转国测局GCJ-02坐标系
     */
    public static RMGPSPoint gps84_To_Gcj02(double wgsLon, double wgsLat) {

        if (outOfChina(wgsLon, wgsLat)) {
            return new RMGPSPoint(wgsLat, wgsLon);
        }

        double dLat = transformLat(wgsLon - 105.0, wgsLat - 35.0);
        double dLon = transformLon(wgsLon - 105.0, wgsLat - 35.0);
        // The offsets become degrees by multiplying by 180/pi and dividing by a radius. For
        // latitude the radius is earthRadius*(1-ee)/magic^1.5, and for longitude it is
        // earthRadius/sqrt(magic)*cos(lat), where magic = 1 - ee*sin²(lat). Through the cosine,
        // the longitude step grows as latitude rises.
        double radLat = wgsLat / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((earthRadius * (1 - ee)) / (magic * sqrtMagic) * pi);
        dLon = (dLon * 180.0) / (earthRadius / sqrtMagic * Math.cos(radLat) * pi);
        double gcjLat = wgsLat + dLat;
        double gcjLon = wgsLon + dLon;
        return new RMGPSPoint(gcjLat, gcjLon);
    }

    /**
     * Declared after its use in the methods above. All static fields are set before any static
     * method here can run, so the order does not matter.
     */
    private static double ee = 0.00669342162296594323;


    /**
     * 功能：国测局GCJ-02坐标系转84
     * <p>
     * 算法：使用零点偏移计算
     */
    public static RMGPSPoint gcj_To_Gps84(double gcjLon, double gcjLat) {
        // transform treats the GCJ-02 point as WGS-84, so gps minus gcj approximates the offset
        // that was added, and subtracting it gives 2*gcj - gps. Outside the box, transform returns
        // the point unchanged, so the input comes back as is.
        RMGPSPoint gps = transform(gcjLon, gcjLat);
        double longitude = gcjLon * 2 - gps.getLongitude();
        double latitude = gcjLat * 2 - gps.getLatitude();
        return new RMGPSPoint(latitude, longitude);
    }

    /**
     * 功能：将GCJ-02坐标系转成百度坐标系
     * <p>
     * 算法：百度逆向解析密文->火星坐标系(GCJ-02)->百度坐标系
     */
    public static RMGPSPoint gcj02_To_Bd09(double gcjLon, double gcjLat) {
        // Works in polar form. z is the distance from (0,0) plus 0.00002*sin(lat*pi), and theta is
        // the angle plus 0.000003*cos(lon*pi). Then 0.0065 is added to longitude and 0.006 to
        // latitude.
        double x = gcjLon, y = gcjLat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * pi);
        double bd_lon = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;
        return new RMGPSPoint(bd_lat, bd_lon);
    }

    /**
     * 功能：将百度坐标系转成GCJ-02坐标系
     * <p>
     * 算法：百度逆向解析密文->火星坐标(GCJ-02)
     */
    public static RMGPSPoint bd09_To_Gcj02(double bdLon, double bdLat) {
        // Reverses gcj02_To_Bd09 in the opposite order: the shift is removed first, then both
        // perturbations are subtracted using the shifted values.
        double x = bdLon - 0.0065, y = bdLat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * pi);
        double gcjLon = z * Math.cos(theta);
        double gcjLat = z * Math.sin(theta);
        return new RMGPSPoint(gcjLat, gcjLon);
    }

    /**
     * 功能：将百度坐标系转成WGS-84坐标系
     * <p>
     * 算法：百度逆向解析密文->国测局GCJ-02->WGS-84坐标系
     */
    public static RMGPSPoint bd09_To_Gps84(double bdLon, double bdLat) {
        RMGPSPoint gcj02 = bd09_To_Gcj02(bdLon, bdLat);
        RMGPSPoint map84 = gcj_To_Gps84(gcj02.getLongitude(),
                gcj02.getLatitude());
        return map84;

    }

    /**
     * 功能：将84坐标系转成百度坐标系
     * <p>
     * 算法: WGS-84转换->GCJ-02->百度坐标系
     *
     * @param gpsLatitude 纬度
     * @param gpsLongitude 经度
     */
    public static RMGPSPoint gps84_to_Bd09(double gpsLongitude, double gpsLatitude) {
        // The bd09 step has no box check, so a point outside the box still gets the perturbation
        // and shift even though the GCJ-02 step left it unchanged.
        RMGPSPoint gcj02 = gps84_To_Gcj02(gpsLongitude, gpsLatitude);
        RMGPSPoint bd09 = gcj02_To_Bd09(gcj02.getLongitude(),
                gcj02.getLatitude());
        return bd09;

    }

    /**
     * Conversion of world coordinate system to Chinese coordinate system
     */
    public static RMGPSPoint transform(double wgLon, double wgLat) {
        if (outOfChina(wgLon, wgLat)) {
            return new RMGPSPoint(wgLat, wgLon);
        }
        double dLat = transformLat(wgLon - 105.0, wgLat - 35.0);
        double dLon = transformLon(wgLon - 105.0, wgLat - 35.0);
        double radLat = wgLat / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((earthRadius * (1 - ee)) / (magic * sqrtMagic) * pi);
        dLon = (dLon * 180.0) / (earthRadius / sqrtMagic * Math.cos(radLat) * pi);
        double mgLat = wgLat + dLat;
        double mgLon = wgLon + dLon;
        return new RMGPSPoint(mgLat, mgLon);
    }

    public static double transformLat(double x, double y) {
        // A polynomial term plus three sine series; sqrt(abs(x)) keeps the term defined for
        // negative shifted longitudes.
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    public static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }
}
