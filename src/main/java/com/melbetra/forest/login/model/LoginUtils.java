/*
 * Prepares login data and keeps the remembered login list. getUserEntity normalizes the address
 * and sets the single-center flag from its port. writeLoginList moves the used server and user to
 * the front of their lists, or adds them there if new. It then trims the server list to five and
 * writes it both to shared preferences and to GlobalDataUtils. getUserId and isExistInServers are
 * lookups that return 0 or -1 when nothing matches.
 */
package com.melbetra.forest.login.model;

import com.melbetra.forest.utils.GlobalDataUtils;
import com.melbetra.forest.utils.SharedPreferencesUtil;
import com.melbetra.forest.utils.StringUtil;
import com.symetia.rmmapdemo.utils.LogManager;

import java.util.ArrayList;
import java.util.List;

public class LoginUtils {

    private static final LoginUtils instance = new LoginUtils();

    private final GlobalDataUtils mGlobalDataUtils = GlobalDataUtils.getInstance();

    public static LoginUtils getInstance() {
        return instance;
    }

    public UserEntity getUserEntity(String userName, String password, String address) {

        if (!address.contains(":") && !address.contains("：")) {
            address = address + ":6006";
        } else if (address.contains("：")) {
            address = address.replace("：", ":");
        }

        if (address.contains(":")) {
            // The second colon-separated piece is taken as the port; only "8001" sets the
            // single-center flag, so "host:8001" sets it and "host:6006" clears it.
            String[] split = address.split(":");
            GlobalDataUtils.getInstance().setSingleCenterServer(split[1].equals("8001"));
        }
        LogManager.e("isSingleCenterServer", "isSingleCenterServer is " + mGlobalDataUtils.isSingleCenterServer());
        return new UserEntity(userName, password, address);
    }

    public int getUserId(LoginResult loginResult, String userName) {

        LoginResult.User[] groupUserList = loginResult.getGroupUserList();
        // Returns 0 when there is no group list and also when no name matches. Names are compared
        // with equals, so case matters.
        if (groupUserList == null || groupUserList.length == 0) {
            return 0;
        }
        for (LoginResult.User user : groupUserList) {
            if (user.getUserName().equals(userName)) {
                return user.getUserId();
            }
        }
        return 0;
    }

    public void writeLoginList(String address, String userName, String password) {
        // With no loaded list, nothing is changed or saved.
        List<ServerEntity> loginList = mGlobalDataUtils.getLoginList();
        if (loginList == null) {
            return;
        }
        boolean serverFound = false;
        for (ServerEntity serverEntity : loginList) {
            if (!serverEntity.getServerName().equals(address)) { //选择一个服务器地址
                continue;
            }
            serverFound = true;
            List<UserEntity> userList = serverEntity.getUserList(); //获取userList
            //更新userList
            boolean updateUserList = updateUserList(serverEntity, userName, password);
            // 将元素移到集合最前面
            addFirstUserForOut(updateUserList, userList, userName, password);
            // The loop breaks right after this remove, so the for-each iterator is never advanced
            // over the changed list.
            loginList.remove(serverEntity);
            loginList.add(0, serverEntity);
            break;
        }
        // 将元素移当前集合前面
        addFirstServerForOut(serverFound, loginList, address, userName, password);
        // 缓存个数大于5，移除
        removeOverServer(loginList);
        //保存缓存集合到共享存储中
        saveServerList(loginList);
    }

    /**
     * Moves the user with this name to the front of the server's list and stores the new password.
     * Returns false if no user matched, so the caller adds one.
     */
    private boolean updateUserList(ServerEntity serverEntity, String userName, String password) {

        for (UserEntity userEntity : serverEntity.getUserList()) {

            if (!userEntity.getUserName().equals(userName)) {
                continue;
            }
            updatePassWord(userEntity, password);
            // The return right after this remove keeps the for-each loop from continuing over the
            // changed list.
            serverEntity.getUserList().remove(userEntity);
            serverEntity.getUserList().add(0, userEntity);
            return true;
        }
        return false;
    }

    private void updatePassWord(UserEntity userEntity, String password) {

        // The password is replaced only when it differs from the stored one.
        if (userEntity.getPassWord().equals(password)) {
            return;
        }
        userEntity.setPassWord(password);
    }

    private void addFirstUserForOut(boolean updateUserList, List<UserEntity> userList, String userName, String password) {
        if (updateUserList) {
            return;
        }
        // New users are stored with an empty address; the server address is kept on the
        // ServerEntity.
        UserEntity userEntity = new UserEntity(userName, password, "");
        userList.add(0, userEntity);
    }

    private void addFirstServerForOut(boolean serverFound, List<ServerEntity> loginList, String address, String userName, String password) {
        if (serverFound) {
            return;
        }
        // A new server starts with just this one user.
        UserEntity userEntity = new UserEntity(userName, password, "");
        ServerEntity serverEntity = new ServerEntity();
        List<UserEntity> list = new ArrayList<>();
        list.add(0, userEntity);
        serverEntity.setServerName(address);
        serverEntity.setUserList(list);
        loginList.add(0, serverEntity);
    }

    private void removeOverServer(List<ServerEntity> loginList) {
        if (loginList.size() <= 5) {
            return;
        }
        // Only the last entry is dropped. Each writeLoginList call adds at most one server, so a
        // list of 5 that grows to 6 goes back to 5, and the least recently used server is the one
        // removed.
        loginList.remove(loginList.size() - 1);
    }

    private void saveServerList(List<ServerEntity> loginList) {

        // Persisted first, then the same list object is set as the in-memory copy.
        SharedPreferencesUtil.getInstance().putServerList(loginList);
        mGlobalDataUtils.setLoginList(loginList);
    }

    public int isExistInServers(String serverIp, List<ServerEntity> serverEntities) {

        // Returns the index of the first server whose name equals serverIp, or -1 when the ip is
        // empty, the list is empty or nothing matches.
        if (StringUtil.isEmpty(serverIp) || serverEntities.size() == 0) {
            return -1;
        }
        for (int i = 0; i < serverEntities.size(); i++) {
            if (serverIp.equals(serverEntities.get(i).getServerName())) {
                return i;
            }
        }
        return -1;
    }

}
