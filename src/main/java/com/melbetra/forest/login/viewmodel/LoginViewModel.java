/*
 * Runs the login and logout network calls off the main thread and reports their results through
 * LiveData fields that the screen observes. Web login goes through ServerUtils, and on success a
 * second, blocking login through NetImpl. Device login goes through LoginBizImpl, either directly
 * or after a load-balance query that may replace the gateway address. Every subscription is added
 * to one CompositeDisposable, and onCleared() clears it.
 */
package com.melbetra.forest.login.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.melbetra.forest.base.entity.BalanceServer;
import com.melbetra.forest.base.entity.ConnectedCarInfoEntity;
import com.melbetra.forest.base.entity.HttpMsg;
import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.biz.ILoginBiz;
import com.melbetra.forest.biz.LoginBizImpl;
import com.melbetra.forest.biz.NetImpl;
import com.melbetra.forest.login.model.LoginResult;
import com.melbetra.forest.login.model.UserEntity;
import com.melbetra.forest.utils.GlobalDataUtils;
import com.melbetra.forest.utils.LogUtils;
import com.melbetra.forest.utils.StringUtil;
import com.symetia.netdevice.STNetDeviceCallback;
import com.symetia.netdevice.devtype.STLinkType;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

public class LoginViewModel extends ViewModel {

    private final ServerUtils mServerUtils = ServerUtils.getInstance();
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private final NetImpl mNetBiz = NetImpl.getInstance();
    private final GlobalDataUtils mGlobalDataUtils = GlobalDataUtils.getInstance();
    private final ILoginBiz mLoginBiz = LoginBizImpl.getInstance();

    /**
     * Web login results; the error code inside the LoginResult, not the HttpMsg status, tells
     * success from failure.
     */
    public final MutableLiveData<HttpMsg> mLoginWebLiveData = new MutableLiveData<>();
    /**
     * Shared by loginServer and realLoginServer, so an observer gets the same kind of int from
     * both paths and cannot tell which one produced it.
     */
    public MutableLiveData<Integer> mLoginServerLiveData = new MutableLiveData<>();
    private final Gson gson = new Gson();
    public MutableLiveData<Integer> mLogoutLiveData = new MutableLiveData<>();

    /**
     * The ServerUtils callback feeds onNext without completing, so the stream stays open until
     * disposed and each callback produces one more posted result. A reply whose message is not a
     * LoginResult fails the cast in flatMap, and that error is only logged.
     */
    public void loginWebServer(final UserEntity userEntity) {
        Disposable disposable = Observable.create((ObservableOnSubscribe<HttpMsg>) e -> {
            mServerUtils.loginServer(userEntity, httpMsg -> e.onNext(httpMsg));
        })
                .subscribeOn(Schedulers.io())
                .flatMap(httpMsg -> Observable.fromCallable(() -> getLoginWebResult((LoginResult) httpMsg.getMsg(), userEntity)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mLoginWebLiveData::postValue, e -> LogUtils.INSTANCE.e("loginWebServer", e.getLocalizedMessage()));
        mCompositeDisposable.add(disposable);
    }

    /**
     * Success needs all three conditions, for example enable == ENABLE, validTime 30 and errorCode
     * SUCCESS. With validTime 0 the same reply goes to loginFailed and becomes USER_EXPIRE. The
     * wrapper is always HttpMsg.SUCCESS, even for a failed login.
     */
    private HttpMsg getLoginWebResult(LoginResult loginResult, UserEntity userEntity) {
        boolean loginSuccess = LoginResult.ENABLE == loginResult.getEnable() && loginResult.getValidTime() != 0 && loginResult.getErrorCode() == LoginResult.SUCCESS;
        if (loginSuccess) {
            loginResult = loginSuccess(loginResult, userEntity);
        } else {
            loginResult = loginFailed(loginResult);
        }
        return new HttpMsg(HttpMsg.SUCCESS, loginResult);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Disposes every pending login and logout subscription, so results that arrive after the
        // ViewModel is gone are not posted.
        mCompositeDisposable.clear();
    }

    /**
     * Runs on the io thread. It reads the reg key and UAP address and port arrays from
     * ServerUtils, stores the login IP and user name globally, then makes a blocking login whose
     * duration is logged.
     */
    private LoginResult loginSuccess(LoginResult loginResult, UserEntity userEntity) {
        String regKey = mServerUtils.getRegKey();
        String[] uapIpArray = mServerUtils.getUapIPArr();
        int[] uapPorts = mServerUtils.getUapPortArr();
        mGlobalDataUtils.setServerIP(userEntity.getLoginIp());
        mGlobalDataUtils.setUserName(userEntity.getUserName());
        long start = System.currentTimeMillis();
        int ret = mNetBiz.loginServer(uapIpArray, uapPorts, userEntity, regKey);
        long end = System.currentTimeMillis();
        LogUtils.INSTANCE.d("getLoginWebResult", "times is " + (end - start) + ",loginResult == " + loginResult);
        // Reset before the outcome of the blocking login is checked, so it is false on both
        // branches below.
        mGlobalDataUtils.isLogout = false;
        // A nonzero return maps to SUCCESS and zero maps to SERVER_FAILED.
        if (ret != 0) {
            loginResult.setErrorCode(LoginResult.SUCCESS);
        } else {
            loginResult.setErrorCode(LoginResult.SERVER_FAILED);
        }
        return loginResult;
    }

    /**
     * A user/password error is kept as it is. Otherwise the expiry check runs last, so a user who
     * is both disabled and expired ends with USER_EXPIRE. When neither check applies, the server's
     * error code is left unchanged.
     */
    private LoginResult loginFailed(LoginResult loginResult) {
        if (LoginResult.USERPWD_ERROR == loginResult.getErrorCode()) {
            loginResult.setErrorCode(LoginResult.USERPWD_ERROR);
        } else {
            if (LoginResult.ENABLE != loginResult.getEnable()) {
                loginResult.setErrorCode(LoginResult.USER_DISUSER);
            }
            if (loginResult.getValidTime() == 0) {
                loginResult.setErrorCode(LoginResult.USER_EXPIRE);
            }
        }
        return loginResult;
    }

    /**
     * Emits 0 once, without completing, after an optional blocking lookup by device id when the
     * transmit address is incomplete. getLoginResult then reads the video address from NetImpl.
     */
    public void loginServer(ConnectedCarInfoEntity connectedCarInfo) {
        Disposable disposable = Observable.create((ObservableOnSubscribe<Integer>) e -> {
            if (StringUtil.isEmpty(connectedCarInfo.getTransmitIp())
                    || connectedCarInfo.getTransmitPort() == 0) {
                mNetBiz.searchVideoAddressById(connectedCarInfo.getDeviceId());
            }
            e.onNext(0);
        })
                .subscribeOn(Schedulers.io())
                .flatMap(integer -> Observable.fromCallable(() -> getLoginResult(connectedCarInfo)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mLoginServerLiveData::postValue, e -> LogUtils.INSTANCE.e("loginServer", e.getLocalizedMessage()));
        mCompositeDisposable.add(disposable);
    }

    /**
     * An empty IP or a zero port makes the entity take both values from NetImpl's video address
     * before the blocking device login.
     */
    private int getLoginResult(ConnectedCarInfoEntity connectedCarInfo) {
        String ip = connectedCarInfo.getTransmitIp();
        int port = connectedCarInfo.getTransmitPort();
        if (StringUtil.isEmpty(ip) || port == 0) {
            connectedCarInfo.setTransmitIp(mNetBiz.getVideoIp());
            connectedCarInfo.setTransmitPort(mNetBiz.getVideoPort());
        }
        // The second argument is passed as null.
        return mLoginBiz.loginServer(connectedCarInfo, null);
    }

    /**
     * Every path ends in realLoginServer. The load-balance reply only decides whether the balance
     * gateway IP and port are set on the entity first.
     */
    public void loginS17Server(final ConnectedCarInfoEntity connectedCarInfo, final STNetDeviceCallback netDeviceCallback) {
        if (ServerUtils.getInstance().isLoadBalance()) {
            StringBuilder sb = new StringBuilder();
            String protocol = "";
            Long simCarNum = StringUtil.convertToLong(connectedCarInfo.getSimCarNum());
            // The 1078 key is the device name, "%2B" (a URL-encoded '+'), then the SIM number
            // zero-padded to 12 digits, so 13800 becomes 000000013800. Other link types use the
            // name plus the plate colour as two digits, so 3 becomes 03.
            if (connectedCarInfo.getLinkType() == STLinkType.LINK_1078) {
                sb.append(connectedCarInfo.getDeviceName());
                sb.append("%2B");
                sb.append(String.format(Locale.getDefault(), "%012d", simCarNum));
                protocol = "JT1078";
            } else {
                sb.append(connectedCarInfo.getDeviceName());
                sb.append(String.format(Locale.getDefault(), "%02d", connectedCarInfo.getPlateColorID()));
                protocol = "ST808";
            }
            // The host is the S17 login IP, but the port is the transmit port.
            String url = String.format("http://%s:%s%s", connectedCarInfo.getS17LoginIp(), connectedCarInfo.getTransmitPort(), "/api/v1/loadBalance");
            ServerUtils.getInstance().loadBalance(url, sb.toString(), protocol, msg -> {
                if (msg == null || msg.getWhat() == HttpMsg.FAILURE) {
                    // load balance request failed
                    realLoginServer(connectedCarInfo, netDeviceCallback);
                } else {
                    String strMsg = msg.getMsg().toString();
                    BalanceServer server = null;
                    try {
                        // A reply that parses but lacks data, IP or gateway port is treated the
                        // same as a reply that does not parse.
                        server = gson.fromJson(strMsg, BalanceServer.class);
                    } catch (JsonParseException notJson) {
                        // not a balance reply: the login goes ahead below as for an empty one
                    }
                    if (server == null || server.getData() == null
                            || StringUtil.isEmpty(server.getData().getIp())
                            || server.getData().getGtPort() == 0) {
                        // no usable balance server
                        realLoginServer(connectedCarInfo, netDeviceCallback);
                    } else {
                        // The balance fields are set only on a complete reply. Otherwise the
                        // entity keeps whatever balance address it already had.
                        connectedCarInfo.setBalanceGtIp(server.getData().getIp());
                        connectedCarInfo.setBalanceGtPort(server.getData().getGtPort());
                        realLoginServer(connectedCarInfo, netDeviceCallback);
                    }
                }
            });
        } else {
            realLoginServer(connectedCarInfo, netDeviceCallback);
        }
    }

    /**
     * Runs the blocking S17 device login on the io thread and posts its int result. An error is
     * only logged, so observers receive nothing for that attempt.
     */
    private void realLoginServer(final ConnectedCarInfoEntity connectedCarInfo, final STNetDeviceCallback netDeviceCallback) {
        Disposable disposable = Observable.fromCallable(() -> mLoginBiz.loginDeviceByS17(connectedCarInfo, netDeviceCallback))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mLoginServerLiveData::postValue, e -> LogUtils.INSTANCE.e("loginS17Server", "realLoginServer err = " + e.getLocalizedMessage()));
        mCompositeDisposable.add(disposable);
    }

    /**
     * Posts 0 once logoutServer returns. If it throws, the error is only logged and
     * mLogoutLiveData stays unchanged.
     */
    public void logoutServer() {
        Disposable disposable = Observable.fromCallable(() -> {
            mNetBiz.logoutServer();
            return 0;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mLogoutLiveData::postValue, e -> LogUtils.INSTANCE.e("logoutServer", e.getLocalizedMessage()));
        mCompositeDisposable.add(disposable);
    }
}
