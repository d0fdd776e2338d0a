/*
 * Wires two buttons of DriverTakeFragment's view to its reTakePic and takePicOk handlers. The
 * constructor looks up both views, failing if either is missing, and keeps them so unbind can
 * clear their listeners. target is nulled first in unbind, so a second unbind throws.
 */
package com.melbetra.forest.register.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melbetra.forest.redforest.R;

/**
 * Binds DriverTakeFragment's click handlers. unbind reverses every step.
 */
public class DriverTakeFragment_ViewBinding implements Unbinder {

    private DriverTakeFragment target;
    private View retakeButtonView;
    private View okButtonView;

    public DriverTakeFragment_ViewBinding(final DriverTakeFragment target, View source) {
        this.target = target;
        // findRequiredView throws when the id is absent; the string names the bound method in that
        // error.
        View retakeButton = Utils.findRequiredView(source, R.id.btn_takepic_retake, "method 'reTakePic'");
        retakeButtonView = retakeButton;
        // DebouncingOnClickListener drops clicks that follow another too closely, so a quick
        // double tap runs the handler once.
        retakeButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.reTakePic(clickedView);
            }
        });
        View okButton = Utils.findRequiredView(source, R.id.btn_takepic_ok, "method 'takePicOk'");
        okButtonView = okButton;
        okButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.takePicOk(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        // Guards against a second unbind after the fields were cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
        retakeButtonView.setOnClickListener(null);
        retakeButtonView = null;
        okButtonView.setOnClickListener(null);
        okButtonView = null;
    }
}
