/*
 * Connects SettingFragment's annotated fields to views found in source and routes clicks on the
 * logout button and the user-agreement row to the fragment's logout and userAgreement methods. The
 * constructor fills every field and attaches both listeners. unbind reverses this and may run only
 * once per binding.
 */
package com.melbetra.forest.setting.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melbetra.forest.redforest.R;

public class SettingFragment_ViewBinding implements Unbinder {

    private SettingFragment target;
    private View logoutButtonView;
    private View userAgreementButtonView;

    public SettingFragment_ViewBinding(SettingFragment target, View source) {
        this.target = target;
        // findRequiredView throws if the id is missing from the layout. The description string
        // only names the field and method in that error message.
        View logoutButton = Utils.findRequiredView(source, R.id.btn_setting_logout, "field 'mLogoutButton' and method 'logout'");
        // castView also checks that the found view is a Button before assigning it.
        target.mLogoutButton = Utils.castView(logoutButton, R.id.btn_setting_logout, "field 'mLogoutButton'", Button.class);
        // The view is kept here so unbind can remove its listener after the fragment's field has
        // been cleared.
        logoutButtonView = logoutButton;
        // DebouncingOnClickListener suppresses rapid repeated clicks, so a double tap opens the
        // confirmation dialog only once.
        logoutButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.logout(clickedView);
            }
        });
        target.mUserNameTextView = Utils.findRequiredViewAsType(source, R.id.tv_setting_user, "field 'mUserNameTextView'",
                TextView.class);
        target.mServerAddressTextView = Utils.findRequiredViewAsType(source, R.id.tv_setting_server, "field 'mServerAddressTextView'",
                TextView.class);
        target.mVersionTextView = Utils.findRequiredViewAsType(source, R.id.tv_setting_version, "field 'mVersionTextView'",
                TextView.class);
        View userAgreementButton = Utils.findRequiredView(source, R.id.rl_setting_user_agreement, "field 'mUserAgreementView' and method 'userAgreement'");
        target.mUserAgreementView = userAgreementButton;
        userAgreementButtonView = userAgreementButton;
        userAgreementButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.userAgreement(clickedView);
            }
        });
        target.mUserAgreementLineView = Utils.findRequiredView(source, R.id.line_setting_user_agreement, "field 'mUserAgreementLineView'");
    }

    @Override
    public void unbind() {
        SettingFragment target = this.target;
        // Reading target into a local and nulling the field makes a second unbind throw instead of
        // clearing things twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mLogoutButton = null;
        target.mUserNameTextView = null;
        target.mServerAddressTextView = null;
        target.mVersionTextView = null;
        target.mUserAgreementView = null;
        target.mUserAgreementLineView = null;
        logoutButtonView.setOnClickListener(null);
        logoutButtonView = null;
        userAgreementButtonView.setOnClickListener(null);
        userAgreementButtonView = null;
    }
}
