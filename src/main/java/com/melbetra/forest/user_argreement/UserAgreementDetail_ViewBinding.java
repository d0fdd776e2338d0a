/*
 * Wires the user agreement screen's back bar so a click calls closeUserAgreement on the screen,
 * and keeps that view so unbind can detach the listener.
 */
package com.melbetra.forest.user_argreement;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melbetra.forest.redforest.R;

/**
 * Binds UserAgreementDetail's back button. unbind reverses every step.
 */
public class UserAgreementDetail_ViewBinding implements Unbinder {

    private UserAgreementDetail target;
    private View backView;

    public UserAgreementDetail_ViewBinding(UserAgreementDetail target) {
        this(target, target.getWindow().getDecorView());
    }

    public UserAgreementDetail_ViewBinding(final UserAgreementDetail target, View source) {
        this.target = target;
        // Only a method is bound, so the activity gets no field; the lookup throws if the id is
        // absent from source.
        View back = Utils.findRequiredView(source, R.id.user_agreement_bar_back, "method 'closeUserAgreement'");
        backView = back;
        back.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.closeUserAgreement(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        // A second call finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
