/*
 * Shows a splash image with an enlarge animation, then routes the user once it ends. If auto-login
 * is off or the user has logged out, it opens LoginActivity. Otherwise it logs in with the first
 * saved server and user through LoginViewModel. The view model's LiveData result then picks the
 * next screen. The animation listener relies on findViews having created mLoginViewModel before
 * the animation finishes.
 */
package com.melbetra.forest.login.view;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.melbetra.forest.base.activity.BaseActivity;
import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.listener.AnimationListenerImpl;
import com.melbetra.forest.login.model.LoginResult;
import com.melbetra.forest.login.model.LoginUtils;
import com.melbetra.forest.login.model.ServerEntity;
import com.melbetra.forest.login.model.UserEntity;
import com.melbetra.forest.login.viewmodel.LoginViewModel;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.register.view.DriverRegisterActivity;
import com.melbetra.forest.tab.view.MainTabActivity;
import com.melbetra.forest.utils.SharedPreferencesUtil;
import com.symetia.rmmapdemo.utils.LogManager;

///////////////////////////////////////////////////////////////////////////
// 说明：应用品牌启动页
///////////////////////////////////////////////////////////////////////////
public class LauncherActivity extends BaseActivity implements ILogin
{
    private static final String TAG = LauncherActivity.class.getSimpleName();

    private LoginViewModel mLoginViewModel;

    private boolean isAutoLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    private void initViewModel()
    {
        mLoginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);

        mLoginViewModel.mLoginWebLiveData.observe(this, responseData -> {

            // A null response sends the user to manual login and closes the splash, so the
            // LoginResult cast below is never reached.
            if(responseData == null)
            {
                push(LoginActivity.class);
                finish();
                return;
            }

            attemptLogin((LoginResult)responseData.getMsg());
        });
    }

    @Override
    public UserEntity getUserEntity()
    {
        // Takes the first stored server and its first user. An empty server or user list throws
        // IndexOutOfBoundsException here.
        ServerEntity serverEntity = SharedPreferencesUtil.getInstance().getServerList().get(0);
        UserEntity userEntity = serverEntity.getUserList().get(0);
        String addr = serverEntity.getServerName();
        String userName = userEntity.getUserName();
        String userPwd = userEntity.getPassWord();

        return LoginUtils.getInstance().getUserEntity(userName, userPwd, addr);
    }

    @Override
    public void attemptLogin(LoginResult loginResult)
    {
        LogManager.d(TAG, "attemptLogin loginResult = " + loginResult);

        int error = loginResult.getErrorCode();
        boolean loginSucess = error == LoginResult.SUCCESS;

        if (loginSucess)
        {
            // Setting the auto-login flag on success lets the next launch skip the login screen.
            SharedPreferencesUtil.getInstance().setAutoLogin(true);
            mServerUtils.initServerAddress();
        }

        // With isDriverLogin true, success goes to DriverRegisterActivity. With it false, success
        // goes to MainTabActivity. Any failure goes to LoginActivity in both cases.
        Class<? extends BaseActivity> nextActivity = ServerUtils.getInstance().isDriverLogin
                ? (loginSucess ? DriverRegisterActivity.class : LoginActivity.class)
                : (loginSucess ? MainTabActivity.class : LoginActivity.class);

        push(nextActivity);

        // Finishing removes the splash from the back stack, so Back never returns to it.
        finish();

    }

    @Override
    public void findViews()
    {
        initViewModel();
    }

    @Override
    public void doBusiness(Context mContext)
    {
        // Read once here, so the listener uses the flag's value from before the animation started.
        isAutoLogin = SharedPreferencesUtil.getInstance().isAutoLogin();
        Animation enlargeAnim = AnimationUtils.loadAnimation(this, R.anim.enlarge);
        // fillAfter keeps the image at its enlarged size after the animation ends instead of
        // snapping back.
        enlargeAnim.setFillAfter(true);

        enlargeAnim.setAnimationListener(new AnimationListenerImpl(){
            @Override
            public void onAnimationEnd(Animation animation) {
                boolean isLogout = SharedPreferencesUtil.getInstance().isLogout();

                // A logout flag overrides auto-login, so a logged-out user always sees the login
                // screen.
                if (!isAutoLogin || isLogout) {
                    push(LoginActivity.class);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();
                    return;
                }

                UserEntity userEntity = getUserEntity();
                // Navigation continues in the mLoginWebLiveData observer once the response
                // arrives.
                mLoginViewModel.loginWebServer(userEntity);
            }
        });

        ImageView launcherImg = findViewById(R.id.launcher_image);
        launcherImg.startAnimation(enlargeAnim);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public int bindLayout()
    {
        return R.layout.activity_launcher;
    }

}
