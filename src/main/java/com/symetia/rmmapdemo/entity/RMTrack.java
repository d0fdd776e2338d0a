/*
 * Holds a track's identity, its points and drawing settings for an engine to render. Colours and
 * the replay line width start at defaults, and the replay line values have no setters, so they
 * keep those defaults.
 */
package com.symetia.rmmapdemo.entity;

import java.io.Serializable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A track: its points and how its line and its replayed line are drawn
 */
public class RMTrack implements Serializable {
    private int trackID;
    private String trackName;
    private String vehicleId;
    private int trackColor = 0xFF0000FF;
    private int trackLineType;
    private int callbackLineWidth = 5;
    private int callbackLineColor = 0xAAFF0000;
    /**
     * Null until setPointList; the list is kept as given, and a copy-on-write list lets points be
     * appended while another thread iterates it.
     */
    private CopyOnWriteArrayList<RMGPSPoint> pointList;

    public int getTrackID() {
        return trackID;
    }

    public void setTrackID(int trackID) {
        this.trackID = trackID;
    }

    public String getTrackName() {
        return trackName;
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public int getTrackColor() {
        return trackColor;
    }

    public void setTrackColor(int trackColor) {
        this.trackColor = trackColor;
    }

    public void setTrackLineType(int trackLineType) {
        this.trackLineType = trackLineType;
    }

    public int getCallbackLineWidth() {
        return callbackLineWidth;
    }

    public int getCallbackLineColor() {
        return callbackLineColor;
    }

    public CopyOnWriteArrayList<RMGPSPoint> getPointList() {
        return pointList;
    }

    public void setPointList(CopyOnWriteArrayList<RMGPSPoint> pointList) {
        this.pointList = pointList;
    }
}
