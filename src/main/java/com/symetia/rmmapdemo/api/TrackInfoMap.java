package com.symetia.rmmapdemo.api;

import com.symetia.rmmapdemo.entity.RMGPSData;
import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmmapdemo.entity.RMTrack;

/**
 * Map track operation tool class: stored tracks drawn and replayed, and live tracks drawn as GPS
 * data arrives. Each map engine supplies its own implementation through
 * RmMapView.getTrackInfoMapUtil().
 */
public abstract class TrackInfoMap {

    /**
     * Told when a marker set by setMarker is clicked
     */
    public OnMyMarkerClickListener onMarkerClickListener;

    /**
     * Told the data of the point reached while a track plays
     */
    public OnUpdateTrackTimeListener onUpdateTrackTimeListener;

    public interface OnUpdateTrackTimeListener {
        void onUpdateTrackTime(RMGPSData data);
    }

    /**
     * Told the index of the point reached while a track plays
     */
    public TrackCallback callback;

    public interface TrackCallback {
        void callback(int index);
    }

    /**
     * Stored tracks are then addressed by their RMTrack track ID in the int trackID parameters
     * below.
     */
    public abstract void addTrack(RMTrack track);

    public abstract void setMarker(RMGPSPoint point, int resId);

    public abstract void removeTrack(int trackID);

    public abstract void showOrHidenTrack(int trackID, boolean isShow);

    /**
     * @param args track ID, then "true" when only GPS drives the playback
     */
    public abstract void prepare(Object... args);

    public abstract void play(int gpsTime);

    public abstract void seekTrack(int gpsTime, boolean isPause);

    public abstract void pause(int trackID, boolean isPause);

    public abstract void setSpeed(int trackID, int speed, boolean isPause);

    public abstract void stop(int trackID);

    public abstract void setpTrackProcess(int trackID, int process);

    public abstract void playTrack(int trackID, int index);

    /**
     * Live tracks have their own calls: add with this, feed points under the same track ID with
     * addRealTimeRMGPSData, drop with removeRealTimeTrack.
     */
    public abstract void addRealTimeTrack(RMTrack track);

    public abstract void addRealTimeRMGPSData(int trackID, RMGPSData data);

    public abstract void removeRealTimeTrack(int trackID);
}
