/*
 * Connects the track fragment's view fields and click handlers to a layout, and removes them
 * again. The constructor looks up each required view by id, casts it to the field's type, and
 * attaches debouncing click listeners that forward taps on the play icon and the two header icons
 * to play, rightClick and back. The three clicked views are kept so that unbind can detach their
 * listeners after clearing every field.
 */
package com.melbetra.forest.video.back.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.mapapi.map.TextureMapView;
import com.melbetra.forest.redforest.R;

public class RealbackTrackFragment_ViewBinding implements Unbinder {
    /**
     * Non-null until unbind; clearing it first makes a second unbind throw.
     */
    private RealbackTrackFragment target;

    private View playView;
    private View rightView;
    private View backView;

    public RealbackTrackFragment_ViewBinding(final RealbackTrackFragment target, View source) {
        this.target = target;

        target.mMapView = Utils.findRequiredViewAsType(source, R.id.gps_mapview, "field 'mMapView'", TextureMapView.class);
        target.mVehicleText = Utils.findRequiredViewAsType(source, R.id.tv_realback_vehile, "field 'mVehicleText'", TextView.class);
        target.mTimeText = Utils.findRequiredViewAsType(source, R.id.tv_realback_time, "field 'mTimeText'", TextView.class);
        target.mSpeedText = Utils.findRequiredViewAsType(source, R.id.tv_realback_speed, "field 'mSpeedText'", TextView.class);
        target.mMilesText = Utils.findRequiredViewAsType(source, R.id.tv_realback_miles, "field 'mMilesText'", TextView.class);
        target.mDriverText = Utils.findRequiredViewAsType(source, R.id.tv_realback_driver, "field 'mDriverText'", TextView.class);
        target.mSpeedGroup = Utils.findRequiredViewAsType(source, R.id.rg_realback_speed, "field 'mSpeedGroup'", RadioGroup.class);
        // One lookup serves both the field and the click method; the text names them in the error
        // raised when the id is absent from the layout.
        View view = Utils.findRequiredView(source, R.id.iv_realback_play, "field 'mPlayImageView' and method 'play'");
        target.mPlayImageView = Utils.castView(view, R.id.iv_realback_play, "field 'mPlayImageView'", ImageView.class);
        playView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.play(p0);
            }
        });
        target.mStartTimeText = Utils.findRequiredViewAsType(source, R.id.realback_start_time, "field 'mStartTimeText'", TextView.class);
        target.mLastTimeText = Utils.findRequiredViewAsType(source, R.id.realback_end_time, "field 'mLastTimeText'", TextView.class);
        // The local variable shadows the field of the same name, so it is stored through
        // this.rightView.
        View rightView = Utils.findRequiredView(source, com.test.lakemvspplus.redforest.R.id.header_right_iv, "field 'mRightImageView' and method 'rightClick'");
        target.mRightImageView = Utils.castView(rightView, com.test.lakemvspplus.redforest.R.id.header_right_iv, "field 'mRightImageView'", ImageView.class);
        this.rightView = rightView;
        rightView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.rightClick(p0);
            }
        });
        target.mTrackLayView = Utils.findRequiredView(source, R.id.lay_track, "field 'mTrackLayView'");
        // The left header icon gets only a click handler and no field.
        View backView = Utils.findRequiredView(source, com.test.lakemvspplus.redforest.R.id.header_left_iv, "method 'back'");
        this.backView = backView;
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back(p0);
            }
        });
    }

    @Override
    public void unbind() {
        RealbackTrackFragment target = this.target;
        // A second unbind is rejected rather than clearing views that are already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The fragment's view fields are nulled so it no longer holds the layout.
        target.mMapView = null;
        target.mVehicleText = null;
        target.mTimeText = null;
        target.mSpeedText = null;
        target.mMilesText = null;
        target.mDriverText = null;
        target.mSpeedGroup = null;
        target.mPlayImageView = null;
        target.mStartTimeText = null;
        target.mLastTimeText = null;
        target.mRightImageView = null;
        target.mTrackLayView = null;

        // Listeners are removed so the views stop calling into the fragment.
        playView.setOnClickListener(null);
        playView = null;
        rightView.setOnClickListener(null);
        rightView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
