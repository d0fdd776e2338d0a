/*
 * Binds the login screen's views to the fields of LoginActivity and sends clicks on six of them to
 * its handler methods, through Butter Knife's Unbinder contract. The constructor does every
 * lookup, cast and listener registration in one pass and keeps each clicked view in a field of its
 * own. unbind() later nulls the activity's fields and detaches those listeners. It must be called
 * at most once per binding, since a second call throws.
 */
package com.melbetra.forest.login.view;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melbetra.forest.redforest.R;

public class LoginActivity_ViewBinding implements Unbinder {
    /**
     * Held only between construction and unbind(); null here is the marker that the bindings were
     * already cleared.
     */
    private LoginActivity target;

    /**
     * Views that got a click listener are kept so unbind() can remove the listener even after the
     * activity's own fields are nulled.
     */
    private View viewServerIndicator;
    private View viewPwdIndicator;
    private View viewUserIndicator;
    private View viewServerAddress;

    private View viewUserName;

    private View viewLoginConnect;

    /**
     * Uses the window's decor view as the search root, so any id in the activity's content
     * hierarchy can be found.
     */
    public LoginActivity_ViewBinding(LoginActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Each lookup is "required": a missing id stops binding with an error naming the quoted field
     * and method, so a layout change that drops one of these ids fails here rather than later with
     * a null field.
     */
    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
        this.target = target;

        View view;
        // Fetched once as a plain View so the same instance can be cast for the field, stored for
        // unbind() and given the listener.
        view = Utils.findRequiredView(source, R.id.login_server_indicator, "field 'mServerIndicator' and method 'loginServerIndicatorClick'");
        target.mServerIndicator = Utils.castView(view, R.id.login_server_indicator, "field 'mServerIndicator'", CheckBox.class);
        viewServerIndicator = view;
        // The debouncing listener drops clicks that arrive right after one it has just handled, so
        // a quick double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.loginServerIndicatorClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.login_pwd_indicator, "field 'mPwdIndicator' and method 'loginPwdIndicatorClick'");
        target.mPwdIndicator = Utils.castView(view, R.id.login_pwd_indicator, "field 'mPwdIndicator'", CheckBox.class);
        viewPwdIndicator = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.loginPwdIndicatorClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.login_user_indicator, "field 'mUserIndicator' and method 'loginUserIndicatorClick'");
        target.mUserIndicator = Utils.castView(view, R.id.login_user_indicator, "field 'mUserIndicator'", CheckBox.class);
        viewUserIndicator = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.loginUserIndicatorClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.login_serveraddress, "field 'mServerAddressEdit' and method 'loginServerAddress'");
        target.mServerAddressEdit = Utils.castView(view, R.id.login_serveraddress, "field 'mServerAddressEdit'", EditText.class);
        viewServerAddress = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.loginServerAddress(v);
            }
        });
        // Kept as a plain View with no cast and no listener.
        target.mServerLay = Utils.findRequiredView(source, R.id.relativelayout_serveraddress, "field 'mServerLay'");
        // Clicks on the user name field go to loginServerAddress, the same handler as the server
        // address field.
        view = Utils.findRequiredView(source, R.id.login_username, "field 'mUserNameEdit' and method 'loginServerAddress'");
        target.mUserNameEdit = Utils.castView(view, R.id.login_username, "field 'mUserNameEdit'", EditText.class);
        viewUserName = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.loginServerAddress(v);
            }
        });
        // For views without a click handler, lookup and type check happen in a single call and no
        // extra field is stored.
        target.mPasswordEdit = Utils.findRequiredViewAsType(source, R.id.login_userpassword, "field 'mPasswordEdit'", EditText.class);
        target.mServerRecordListView = Utils.findRequiredViewAsType(source, R.id.login_server_list, "field 'mServerRecordListView'", ListView.class);
        target.mUserRecordListView = Utils.findRequiredViewAsType(source, R.id.login_user_list, "field 'mUserRecordListView'", ListView.class);
        // This id comes from a different R class than the other ids, so it must still exist in
        // that package's resources.
        target.mProgressView = Utils.findRequiredView(source, com.test.lakemvspplus.redforest.R.id.progress_view, "field 'mProgressView'");
        target.mGlobalContainerLayout = Utils.findRequiredViewAsType(source, R.id.fragment_login, "field 'mGlobalContainerLayout'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.login_connect, "field 'mLoginBtn' and method 'login'");
        target.mLoginBtn = Utils.castView(view, R.id.login_connect, "field 'mLoginBtn'", Button.class);
        viewLoginConnect = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.login(v);
            }
        });
        target.mBodyLayout = Utils.findRequiredViewAsType(source, R.id.login_body_layout, "field 'mBodyLayout'", RelativeLayout.class);
        target.mLoginBtnLayout = Utils.findRequiredViewAsType(source, R.id.relativelayout_loginbtn, "field 'mLoginBtnLayout'", RelativeLayout.class);
    }

    /**
     * Nulls every bound field first, then removes the six click listeners.
     */
    @Override
    public void unbind() {
        LoginActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before any other step, so a second call fails the guard above.
        this.target = null;

        target.mServerIndicator = null;
        target.mPwdIndicator = null;
        target.mUserIndicator = null;
        target.mServerAddressEdit = null;
        target.mServerLay = null;
        target.mUserNameEdit = null;
        target.mPasswordEdit = null;
        target.mServerRecordListView = null;
        target.mUserRecordListView = null;
        target.mProgressView = null;
        target.mGlobalContainerLayout = null;
        target.mLoginBtn = null;
        target.mBodyLayout = null;
        target.mLoginBtnLayout = null;

        // Removing the listener stops the view from holding a callback into the activity after
        // unbinding.
        viewServerIndicator.setOnClickListener(null);
        viewServerIndicator = null;
        viewPwdIndicator.setOnClickListener(null);
        viewPwdIndicator = null;
        viewUserIndicator.setOnClickListener(null);
        viewUserIndicator = null;
        viewServerAddress.setOnClickListener(null);
        viewServerAddress = null;
        viewUserName.setOnClickListener(null);
        viewUserName = null;
        viewLoginConnect.setOnClickListener(null);
        viewLoginConnect = null;
    }
}
