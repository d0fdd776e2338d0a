/*
 * Serializable login record with name, password and login address.
 */
package com.melbetra.forest.login.model;

import java.io.Serializable;

/**
 * 登录用户：用户名、密码和服务器地址（ip:port），登录历史中序列化保存
 */
public class UserEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userName;
    private String passWord;
    private String loginIp;

    public UserEntity(String userName, String passWord, String loginIp) {
        this.userName = userName;
        this.passWord = passWord;
        this.loginIp = loginIp;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassWord() {
        return passWord;
    }

    /**
     * The only setter, so a saved user keeps its name and address while the password can be
     * updated.
     */
    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getLoginIp() {
        return loginIp;
    }
}
