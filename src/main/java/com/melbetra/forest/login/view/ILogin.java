/*
 * Login view contract: supplies the user to log in and receives the login result.
 */
package com.melbetra.forest.login.view;

import com.melbetra.forest.login.model.LoginResult;
import com.melbetra.forest.login.model.UserEntity;

/**
 * 登录界面：取得登录用户，处理登录结果
 */
public interface ILogin {

    UserEntity getUserEntity();

    void attemptLogin(LoginResult loginResult);
}
