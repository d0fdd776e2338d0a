/*
 * Wires two buttons of SettingParaFragment's view to its settingParaRegister and backPre handlers.
 * The constructor looks up both views, failing if either is missing, and keeps them so unbind can
 * clear their listeners. target is nulled first in unbind, so a second unbind throws.
 */
package com.melbetra.forest.register.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melbetra.forest.redforest.R;

/**
 * Binds SettingParaFragment's click handlers. unbind reverses every step.
 */
public class SettingParaFragment_ViewBinding implements Unbinder {

    private SettingParaFragment target;
    private View registerButtonView;
    private View backPreButtonView;

    public SettingParaFragment_ViewBinding(final SettingParaFragment target, View source) {
        this.target = target;
        // findRequiredView throws when the id is absent; the string names the bound method in that
        // error.
        View registerButton = Utils.findRequiredView(source, R.id.btn_setting_para_register, "method 'settingParaRegister'");
        registerButtonView = registerButton;
        // DebouncingOnClickListener drops clicks that follow another too closely, so a quick
        // double tap triggers one registration call.
        registerButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.settingParaRegister(clickedView);
            }
        });
        View backPreButton = Utils.findRequiredView(source, R.id.btn_setting_para_backpre, "method 'backPre'");
        backPreButtonView = backPreButton;
        backPreButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.backPre(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        // Guards against a second unbind after the fields were cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
        registerButtonView.setOnClickListener(null);
        registerButtonView = null;
        backPreButtonView.setOnClickListener(null);
        backPreButtonView = null;
    }
}
