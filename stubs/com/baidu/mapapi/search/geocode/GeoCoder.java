/* Stand-in for the map SDK's geocoder (com.baidu.mapapi.search.geocode.GeoCoder). There is no map
   service to ask, so a reverse geocode answers from the location it is given: the address is the
   location's coordinates as text, and a missing or impossible location is not found. The result
   reaches the listener later, on the main thread. */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public class GeoCoder {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener mListener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    /** False when there is no request or no listener to answer. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final OnGetGeoCoderResultListener listener = mListener;
        if (option == null || listener == null) {
            return false;
        }
        LatLng location = option.mLocation;
        String address = null;
        if (location != null && Math.abs(location.latitude) <= 90 && Math.abs(location.longitude) <= 180) {
            // The real geocoder asks the map service and answers with a street address, not
            // coordinates.
            address = String.format(Locale.US, "%.6f, %.6f", location.latitude, location.longitude);
        }
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(location, address);
        mHandler.post(() -> listener.onGetReverseGeoCodeResult(result));
        return true;
    }
}
