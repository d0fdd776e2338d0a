/*
 * Full-screen popup for sending preset text messages to one connected device. The constructor
 * inflates the layout and loads the saved messages into a TextPopAdapter, whose row clicks come
 * back here through DragView.OnDragListener. It then logs in to the device at once, first asking
 * the load-balance service for a gateway when balancing is on. Tapping a row sends that message on
 * an io thread and reports the result on the main thread; deleting a row rewrites the saved list.
 * Rx requests share one CompositeDisposable, which the close button clears after logout.
 */
package com.melbetra.forest.monitor.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melbetra.forest.activesafe.entity.HandleType;
import com.melbetra.forest.adapter.TextPopAdapter;
import com.melbetra.forest.base.entity.BalanceServer;
import com.melbetra.forest.base.entity.ConnectedCarInfoEntity;
import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.biz.ILoginBiz;
import com.melbetra.forest.biz.IMarkBiz;
import com.melbetra.forest.biz.LoginBizImpl;
import com.melbetra.forest.biz.MarkBizImpl;
import com.melbetra.forest.listener.OnDealListener;
import com.melbetra.forest.listener.OnLoadListener;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.utils.SharedPreferencesUtil;
import com.melbetra.forest.utils.SoftKeyBoardListener;
import com.melbetra.forest.utils.StringUtil;
import com.melbetra.forest.utils.ToastUtils;
import com.symetia.netdevice.STNetDeviceCallback;
import com.symetia.netdevice.devtype.STLinkType;
import com.symetia.netdevice.devtype.STNetDevMsgType;
import com.symetia.rmmapdemo.utils.LogManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Locale;

/**
 * 下发文本窗口：预设消息列表（点击下发，左滑删除），可新增消息；打开时登录设备，关闭时退出
 */
public class TextPopWindow extends PopupWindow implements DragView.OnDragListener, STNetDeviceCallback,
        SoftKeyBoardListener.OnSoftKeyBoardChangeListener {

    private static final String TAG = TextPopWindow.class.getSimpleName();

    private final IMarkBiz mMarkBiz = MarkBizImpl.getInstance();
    private final ILoginBiz mLoginBiz = LoginBizImpl.getInstance();
    private final ServerUtils mServerUtils = ServerUtils.getInstance();
    /**
     * Holds the send, login and logout subscriptions; cleared in the logout success path.
     */
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private final Activity mContext;
    /**
     * The device that the title and all requests refer to; loginServer may write a balanced
     * gateway ip and port into it.
     */
    private final ConnectedCarInfoEntity mInfoEntity;
    private final TextPopAdapter mAdapter;
    /**
     * Replaced by a freshly loaded list on each refresh; adapter positions index into it.
     */
    private List<String> mMessageList;
    /**
     * Last keyboard height seen, handed to TextEditWindow; 0 until the keyboard has been shown
     * once.
     */
    private int mKeyBoardHeight;
    private OnLoadListener onLoadListener;
    private OnDealListener onDealListener;

    /**
     * The context must be an Activity. As in TalkPopView, the device login starts at once.
     */
    public TextPopWindow(Context context, ConnectedCarInfoEntity entity) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_window_text_send, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // A non-Activity context fails this cast; the Activity's decor view later anchors the
        // popup.
        mContext = (Activity) context;
        mInfoEntity = entity;
        View view = getContentView();
        ((TextView) view.findViewById(R.id.tv_text_pop_title))
                .setText(mContext.getString(R.string.text_pop_title, entity.getDeviceName()));
        view.findViewById(R.id.tv_text_pop_close).setOnClickListener(v -> logoutAndDismiss());
        view.findViewById(R.id.btn_text_pop_add).setOnClickListener(v -> addMessage());
        mMessageList = SharedPreferencesUtil.getInstance().getMessageList();
        mAdapter = new TextPopAdapter(mContext, mMessageList, R.layout.item_text_pop);
        mAdapter.setOnDragListener(this);
        ((ListView) view.findViewById(R.id.lv_text_pop)).setAdapter(mAdapter);
        setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(R.style.markPopWindow);
        // Registers for keyboard changes so the edit window can receive the last known keyboard
        // height.
        SoftKeyBoardListener.setListener(mContext, this);
        // Runs before any setter can be called, so this first login's showLoadDialog reaches no
        // listener. A listener set meanwhile can still get the dismiss when the login finishes.
        loginServer();
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void setOnDealListener(OnDealListener onDealListener) {
        this.onDealListener = onDealListener;
    }

    /**
     * Toggles visibility; a call while showing closes the window without logging out.
     */
    public void showPopupWindow() {
        if (isShowing()) {
            dismiss();
        } else {
            showAtLocation(mContext.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 新增预设消息，编辑窗口关闭后刷新列表
     */
    private void addMessage() {
        TextEditWindow editWindow = new TextEditWindow(mContext, mKeyBoardHeight);
        // The list is reloaded from storage after the edit window closes, whether or not a message
        // was added.
        editWindow.setOnDismissListener(this::refreshMessages);
        editWindow.showWindow();
    }

    private void refreshMessages() {
        // Reads storage again, so the adapter shows the list as last saved.
        mMessageList = SharedPreferencesUtil.getInstance().getMessageList();
        mAdapter.setDatas(mMessageList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 点击消息：下发给设备
     */
    @Override
    public void onForegroundClick(int position) {
        // position comes from the adapter, which was given this same list.
        String message = mMessageList.get(position);
        showLoadDialog();
        // The device id is parsed inside the callable, so a non-numeric id reaches the error
        // handler as NumberFormatException instead of throwing here.
        mCompositeDisposable.add(Observable
                .fromCallable(() -> mMarkBiz.sendSMSToDevice(Integer.parseInt(mInfoEntity.getDeviceId()), message))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    dismissLoadDialog();
                    // Error code 0 means sent; any other value shows the failure toast and skips
                    // onStartDeal.
                    boolean sent = response.getError() == 0;
                    ToastUtils.getInstance().showToast(mContext,
                            mContext.getString(sent ? R.string.text_pop_sent : R.string.text_pop_send_fail));
                    if (sent && onDealListener != null) {
                        onDealListener.onStartDeal(mInfoEntity, HandleType.TEXT);
                    }
                }, throwable -> {
                    // Errors close the loading dialog and are only logged; no toast is shown.
                    dismissLoadDialog();
                    LogManager.e(TAG, throwable.getLocalizedMessage());
                }));
    }

    /**
     * 左滑后点删除：从预设消息中删除
     */
    @Override
    public void onBackgroundClick(int position) {
        // Removes the item from the in-memory list and saves it, then reloads, so the adapter
        // receives a fresh list.
        mMessageList.remove(position);
        SharedPreferencesUtil.getInstance().putMessageList(mMessageList);
        refreshMessages();
    }

    private void logoutAndDismiss() {
        showLoadDialog();
        mCompositeDisposable.add(Observable.fromCallable(() -> mLoginBiz.logout(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    // On logout failure the window stays open and the error is only logged.
                    dismissLoadDialog();
                    dismiss();
                    // Clearing disposes the finished logout along with any send or login still
                    // pending.
                    mCompositeDisposable.clear();
                }, throwable -> LogManager.e(TAG, throwable.getLocalizedMessage())));
    }

    /**
     * 登录设备；负载均衡开启时先取均衡后的网关地址（同TalkPopView）
     */
    private void loginServer() {
        showLoadDialog();
        // Without load balancing, login goes straight to realLoginServer.
        if (!mServerUtils.isLoadBalance()) {
            realLoginServer();
            return;
        }
        String key;
        String productKey;
        if (mInfoEntity.getLinkType() == STLinkType.LINK_1078) {
            // For 1078 links the key is the device name, a percent-encoded plus, then the SIM
            // number zero-padded to 12 digits. For example, name ABC with SIM 13800 gives
            // ABC%2B000000013800.
            key = mInfoEntity.getDeviceName() + "%2B" + String.format(Locale.getDefault(), "%012d",
                    StringUtil.convertToLong(mInfoEntity.getSimCarNum()));
            productKey = "JT1078";
        } else {
            // Other links append the plate color id as two digits; for example, ABC with color 2
            // gives ABC02.
            key = mInfoEntity.getDeviceName() + String.format(Locale.getDefault(), "%02d", mInfoEntity.getPlateColorID());
            productKey = "ST808";
        }
        String url = String.format("http://%s:%s%s", mInfoEntity.getS17LoginIp(), mInfoEntity.getTransmitPort(),
                "/api/v1/loadBalance");
        mServerUtils.loadBalance(url, key, productKey, linkMsg -> {
            // A getWhat of -1, a null message or an unusable reply all leave the entity's gateway
            // unchanged.
            if (linkMsg != null && linkMsg.getWhat() != -1) {
                BalanceServer balanceServer = new Gson().fromJson(linkMsg.getMsg().toString(), BalanceServer.class);
                // The balanced address is taken only when the ip is non-empty and the port is
                // non-zero.
                if (balanceServer != null && balanceServer.getData() != null
                        && StringUtil.isNotEmpty(balanceServer.getData().getIp()) && balanceServer.getData().getGtPort() != 0) {
                    mInfoEntity.setBalanceGtIp(balanceServer.getData().getIp());
                    mInfoEntity.setBalanceGtPort(balanceServer.getData().getGtPort());
                }
            }
            // Login runs whatever the balancing outcome.
            realLoginServer();
        });
    }

    private void realLoginServer() {
        // Read once on the calling thread, so the io callable uses the value from call time.
        final boolean isS17Login = mServerUtils.isS17();
        // This window is passed as the device callback. Any returned value closes the loading
        // dialog, while errors are only logged.
        mCompositeDisposable.add(Observable.fromCallable(() -> isS17Login
                        ? mLoginBiz.loginDeviceByS17(mInfoEntity, this) : mLoginBiz.loginServer(mInfoEntity, this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> dismissLoadDialog(),
                        throwable -> LogManager.e(TAG, throwable.getLocalizedMessage())));
    }

    private void showLoadDialog() {
        if (onLoadListener != null) {
            onLoadListener.showLoadDialog();
        }
    }

    private void dismissLoadDialog() {
        if (onLoadListener != null) {
            onLoadListener.dismissLoadDialog();
        }
    }

    @Override
    public void keyBoardShow(int height) {
        // Kept for the next TextEditWindow.
        mKeyBoardHeight = height;
    }

    @Override
    public void keyBoardHide(int height) {
    }

    @Override
    public void deviceMsgCallback(STNetDevMsgType nDeviceMsgType, byte[] pDeviceMsg, int nDeviceMsgLen, int nDevCall) {
    }
}
