/*
 * Wraps a BDMapView that fills this frame and draws one alarm's evidence: the GPS track around the
 * alarm and, when present, the alarm point with a marker. setData converts each point through
 * toBdPoint before drawing, and setOnMapListener receives double taps. The owner must call
 * recycleMap to end the map life cycle that the constructor begins with onCreate.
 */
package com.melbetra.forest.activesafe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.PathMap;
import com.symetia.baidumapsdk.BDMapView;
import com.symetia.rmmapdemo.api.TrackInfoMap;
import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmmapdemo.entity.RMTrack;
import com.symetia.rmmapdemo.utils.PositionUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 证据地图：报警前后的GPS轨迹和报警点（坐标为WGS84，字段 lat/lng，画图前转百度坐标）
 */
public class EvidenceMapView extends FrameLayout {

    /**
     * Fixed id for the single track, so setData can remove the earlier track before adding the new
     * one.
     */
    private static final int TRACK_ID = 1;
    private final BDMapView mMapView;
    private OnMapListener mOnMapListener;

    public EvidenceMapView(Context context) {
        this(context, null);
    }

    public EvidenceMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMapView = new BDMapView(context);
        addView(mMapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mMapView.onCreate(null);
        // 双击地图切换放大/还原
        mMapView.setOnDoubleListener(() -> {
            if (mOnMapListener != null) {
                mOnMapListener.onMapDoubleClick();
            }
        });
    }

    public void setOnMapListener(OnMapListener onMapListener) {
        mOnMapListener = onMapListener;
    }

    /**
     * The order of gpsList is the drawing order of the track, and an empty list still adds an
     * empty track. The marker and the centering happen only when detail carries "lat"; otherwise
     * this method leaves the map center unchanged.
     */
    public void setData(List<PathMap> gpsList, PathMap detail) {
        TrackInfoMap trackMap = mMapView.getTrackInfoMapUtil();
        trackMap.removeTrack(TRACK_ID); // each call (each resume) draws track and alarm marker anew
        mMapView.getBaseInfoMapUtil().clearOverlay();
        CopyOnWriteArrayList<RMGPSPoint> points = new CopyOnWriteArrayList<>();
        for (PathMap gps : gpsList) {
            points.add(toBdPoint(gps));
        }
        RMTrack track = new RMTrack();
        track.setTrackID(TRACK_ID);
        track.setTrackColor(0xff0000ff);
        track.setPointList(points);
        trackMap.addTrack(track);
        if (detail == null || detail.get("lat") == null) {
            return;
        }
        RMGPSPoint alarmPoint = toBdPoint(detail);
        trackMap.setMarker(alarmPoint, R.drawable.img_alarm);
        mMapView.getBaseInfoMapUtil().setMapCenter(alarmPoint.latitude, alarmPoint.longitude);
    }

    /**
     * Reads the "lng" and "lat" strings and passes longitude first; a non-numeric value makes
     * parseDouble throw.
     */
    private RMGPSPoint toBdPoint(PathMap map) {
        return PositionUtil.gps84_to_Bd09(Double.parseDouble(map.getString("lng")),
                Double.parseDouble(map.getString("lat")));
    }

    public void recycleMap() {
        mMapView.onDestroy();
    }

    public interface OnMapListener {
        void onMapDoubleClick();
    }
}
