package com.symetia.rmmapdemo.entity;

import java.io.Serializable;

/**
 * A mark icon on the map
 */
public class RMMarkData implements Serializable {
    public String mMarkID;//Mark ID
    public String mMarkName;//Mark name
    public RMGPSPoint mRMGPSPoint;//Coordinate point
    public String mMarkDesc;//Description

    /**
     * Values are stored as given; nulls are not checked.
     */
    public RMMarkData(String markID, String markName, RMGPSPoint point, String markDesc) {
        mMarkID = markID;
        mMarkName = markName;
        mRMGPSPoint = point;
        mMarkDesc = markDesc;
    }
}
