/*
 * Binds MapFragment's map view and vehicle button to views found in a source view, routes
 * debounced button clicks to toggleMenu, and clears those references in unbind.
 */
package com.melbetra.forest.monitor.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melbetra.forest.redforest.R;
import com.symetia.rmmapdemo.api.RmMapView;

public class MapFragment_ViewBinding implements Unbinder {
    private MapFragment target;

    private View btnVehicle;

    public MapFragment_ViewBinding(final MapFragment target, View source) {
        this.target = target;

        target.mRmMapView = Utils.findRequiredViewAsType(source, R.id.bmapView, "field 'mRmMapView'", RmMapView.class);
        btnVehicle = Utils.findRequiredView(source, R.id.btn_vehicle, "method 'toggleMenu'");
        btnVehicle.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickView) {
                target.toggleMenu(clickView);
            }
        });
    }

    @Override
    public void unbind() {
        MapFragment target = this.target;
        // The first unbind sets target to null, so a second call throws here instead of clearing
        // views twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRmMapView = null;
        btnVehicle.setOnClickListener(null);
        btnVehicle = null;
    }
}
