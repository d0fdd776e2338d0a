/*
 * Serializable login-history record pairing a server name with the users who logged in there. It
 * is a plain mutable holder; both fields stay null until set, and the list reference is stored as
 * given.
 */
package com.melbetra.forest.login.model;

import java.io.Serializable;
import java.util.List;

/**
 * 登录历史中的一个服务器地址和在其上登录过的用户
 */
public class ServerEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String serverName;
    private List<UserEntity> userList;

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public List<UserEntity> getUserList() {
        return userList;
    }

    public void setUserList(List<UserEntity> userList) {
        this.userList = userList;
    }
}
