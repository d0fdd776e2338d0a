/*
 * Shows the settings screen and runs logout. initViews fills in the user name and server address
 * from mGlobalDataUtils and a fixed version string, and shows or hides the user-agreement and
 * server rows using flags from VersionHolder. Logout takes three steps: the button opens a
 * confirmation dialog, onOkClick shows loading and asks the LoginViewModel to log out, and the
 * observer added in initViewModel dismisses loading and posts MessageEvent.Logout on the default
 * EventBus. doBusiness must have run before the dialog's OK click, because onOkClick uses
 * mLoginViewModel.
 */
package com.melbetra.forest.setting.view;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melbetra.forest.base.entity.MessageEvent;
import com.melbetra.forest.base.fragment.BaseFragment;
import com.melbetra.forest.base.fragment.FragmentCommonDialog;
import com.melbetra.forest.login.viewmodel.LoginViewModel;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.user_argreement.UserAgreementDetail;
import com.melbetra.forest.version.VersionHolder;

import org.greenrobot.eventbus.EventBus;

public class SettingFragment extends BaseFragment implements FragmentCommonDialog.OnSelectListener {

    private static final String TAG = SettingFragment.class.getCanonicalName();


    @BindView(R.id.btn_setting_logout)
    public Button mLogoutButton;

    @BindView(R.id.tv_setting_user)
    public TextView mUserNameTextView;

    @BindView(R.id.tv_setting_server)
    public TextView mServerAddressTextView;

    @BindView(R.id.tv_setting_version)
    public TextView mVersionTextView;

    @BindView(R.id.rl_setting_user_agreement)
    public View mUserAgreementView;

    @BindView(R.id.line_setting_user_agreement)
    public View mUserAgreementLineView;

    private LoginViewModel mLoginViewModel;
    private FragmentCommonDialog mFragmentCommonDialog;

    private void initViewModel() {
        mLoginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        // A fresh MutableLiveData is assigned before observing, so the observer is attached to the
        // instance the view model holds from here on. It is tied to this fragment's lifecycle.
        mLoginViewModel.mLogoutLiveData = new MutableLiveData<>();
        mLoginViewModel.mLogoutLiveData.observe(this, integer -> {
            dismissLoading();
            EventBus.getDefault().post(new MessageEvent.Logout());
        });
    }

    @OnClick(R.id.btn_setting_logout)
    public void logout(View view) {
        // The dialog is built once on the first click and reused on later clicks.
        if (mFragmentCommonDialog == null) {
            mFragmentCommonDialog = FragmentCommonDialog.getInstance(false, getString(R.string.setting_signout_suresignout));
        }
        // The listener is set on every show, so OK clicks always reach onOkClick on this fragment.
        mFragmentCommonDialog.setOnSelectListener(this);
        mFragmentCommonDialog.show(getFragmentManager(), TAG);

    }

    @Override
    public void initViews(View parent) {
        String userName = mGlobalDataUtils.getUserName();
        String serverIP = mGlobalDataUtils.getServerIP();
        mUserNameTextView.setText(userName);
        mServerAddressTextView.setText(serverIP);
        mVersionTextView.setText("MVSP 3.0.2 (2021\u201305\u201311)");
        // Each divider line takes the same flag as the row above it, so a hidden row leaves no
        // stray separator.
        mUserAgreementView.setVisibility(VersionHolder.INSTANCE.getUserPrivacy().showUserPrivacy() ? View.VISIBLE : View.GONE);
        mUserAgreementLineView.setVisibility(VersionHolder.INSTANCE.getUserPrivacy().showUserPrivacy() ? View.VISIBLE : View.GONE);
        parent.findViewById(R.id.rl_server).setVisibility(VersionHolder.INSTANCE.getSetup().showServerLine() ? View.VISIBLE : View.GONE);
        parent.findViewById(R.id.rl_server_line).setVisibility(VersionHolder.INSTANCE.getSetup().showServerLine() ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.rl_setting_user_agreement)
    public void userAgreement(View view) {
        startActivity(new Intent(getContext(), UserAgreementDetail.class));
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_setting;
    }


    @Override
    public void doBusiness(Context context) {
        initViewModel();
    }

    /**
     * The dialog calls this when the user confirms. The result comes back later through the
     * mLogoutLiveData observer, not through a return value.
     */
    @Override
    public void onOkClick() {
        showLoading();
        mLoginViewModel.logoutServer();
    }
}
