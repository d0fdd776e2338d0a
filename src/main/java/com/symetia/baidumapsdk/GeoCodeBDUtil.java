/*
 * Adapts the Baidu GeoCoder to the GeoCodeMap interface for reverse geocoding: reverseGeoCode
 * turns an RMGPSPoint into a LatLng query, and the SDK answers asynchronously through
 * onGetReverseGeoCodeResult, which passes the address to the GeoCodeCallBack or shows a toast when
 * the lookup fails.
 */
package com.symetia.baidumapsdk;

import android.content.Context;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.symetia.rmmapdemo.api.GeoCodeCallBack;
import com.symetia.rmmapdemo.api.GeoCodeMap;
import com.symetia.rmmapdemo.entity.RMGPSPoint;

public class GeoCodeBDUtil extends GeoCodeMap implements OnGetGeoCoderResultListener {

    private GeoCoder mSearch = null; //定义地理位置编码对象

    private GeoCodeCallBack mGeoCodeCallBack;
    private Context mContext;

    public GeoCodeBDUtil(Context context,GeoCodeCallBack callback) {
        this.mContext=context;
        mGeoCodeCallBack = callback;
        mSearch = GeoCoder.newInstance();
        // The instance registers itself as the listener, so results arrive later in
        // onGetReverseGeoCodeResult instead of as a return value.
        mSearch.setOnGetGeoCodeResultListener(this);
    }

    @Override
    public void reverseGeoCode(RMGPSPoint geoPoint) {
        LatLng latLng = new LatLng(geoPoint.latitude,geoPoint.longitude); //传入参数
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
    }

    @Override
    public void geocode() {
    }

    /**
     * 地理编码查询结果回调函数
     *
     * @param result 地理编码查询结果
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {

    }


    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
       // With no callback set, every result is dropped, including errors, so no toast appears
       // either.
       if (mGeoCodeCallBack == null) {
           return;
       }
        // A null result or any error code shows a long toast and returns, so the callback is
        // called only for successful lookups.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(mContext, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
            return;
        }else{
            mGeoCodeCallBack.onReverseGeoCodeResult(result.getAddress());
        }
    }

}
