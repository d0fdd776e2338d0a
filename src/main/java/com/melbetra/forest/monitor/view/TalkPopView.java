/*
 * A full-screen popup for voice talk with one vehicle's device. It logs into the device as soon as
 * it is built and logs out whenever it is dismissed. The start/stop button runs the talk request
 * on an IO thread and then switches the GIF, the button label, the record checkbox and a
 * one-second elapsed counter on the main thread. Login may first ask a load-balancing service for
 * another gateway address, and stores it on the vehicle entity before the real login. One
 * CompositeDisposable holds the timer and every background task, so resetting the timer also
 * cancels any request still pending.
 */
package com.melbetra.forest.monitor.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melbetra.forest.activesafe.entity.HandleType;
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
import com.melbetra.forest.utils.DateUtils;
import com.melbetra.forest.utils.StringUtil;
import com.symetia.netdevice.STNetDeviceCallback;
import com.symetia.netdevice.devtype.STLinkType;
import com.symetia.netdevice.devtype.STNetDevMsgType;
import com.symetia.rmmapdemo.utils.LogManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * FileName: TalkPopView<br>
 * Description: 对讲窗口<br>
 */
public class TalkPopView extends PopupWindow implements View.OnClickListener, STNetDeviceCallback {

    /**
     * 开启对讲
     */
    private static final int OPEN_TALK = 0;
    /**
     * 关闭对讲
     */
    private static final int CLOSE_TALK = 1;
    /**
     * 登录
     */
    private static final int LOGIN = 2;
    /**
     * 退出登录
     */
    private static final int LOGOUT = 3;

    /**
     * 打点业务处理类
     */
    private final IMarkBiz mMarkBiz = MarkBizImpl.getInstance();
    /**
     * 登录业务处理类
     */
    private final ILoginBiz mLoginBiz = LoginBizImpl.getInstance();

    /**
     * 动画播放控件
     */
    private GifDrawable mGifDrawable;
    /**
     * 开始录音按钮
     */
    private Button mStartRecordBtn;
    /**
     * 是否录制该对讲
     */
    private CheckBox mIsRecordCb;
    /**
     * 对讲录制时间控件
     */
    private TextView mTimeText;

    /**
     * 当前activity的上下文
     */
    private final Activity mContext;
    /**
     * 需要打点的车辆
     */
    private final ConnectedCarInfoEntity mInfoEntity;
    /**
     * 录制时间
     */
    private int mStartRecordTime = 0;

    /**
     * 窗口内容视图
     */
    private View mTalkView;

    /**
     * Told the vehicle and the TALK handle type each time a talk request succeeds in opening.
     */
    private OnDealListener onDealListener;
    /**
     * Shows and hides a loading dialog around each background request. The constructor starts the
     * first login before a caller can set it, so that login shows no dialog.
     */
    private OnLoadListener onLoadListener;

    /**
     * RxJava Disposable,方便取消订阅
     */
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * 指定定时器1秒
     */
    private static final int DELAY_TIME = 1000;

    private static final String TAG = TalkPopView.class.getSimpleName();
    private final ServerUtils mServerUtils = ServerUtils.getInstance();
    /**
     * Parses the load-balancing reply into a BalanceServer.
     */
    private final Gson gson = new Gson();

    /**
     * The context is cast to Activity, so any other Context fails here. The views must exist
     * before any login task runs, because the logout path stops the GIF.
     */
    public TalkPopView(Context context, ConnectedCarInfoEntity entity) {
        super();
        this.mContext = (Activity) context;
        this.mInfoEntity = entity;
        init();
        loginTask(LOGIN);
    }

    /**
     * 初始化窗口信息
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTalkView = inflater.inflate(R.layout.pop_window_intercom, null);
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager manager = mContext.getWindowManager();
        manager.getDefaultDisplay().getMetrics(metrics);
        // 获得手机屏幕的宽和高
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        setContentView(mTalkView);
        setWidth(width);
        setHeight(height);
        setTouchable(true);
        setOutsideTouchable(true);
        // Used together with outside-touchable, so that touches outside the content can dismiss
        // the window.
        setBackgroundDrawable(new BitmapDrawable());
        // However the window goes (close, outside touch, back key), the talk and the device
        // session end with it.
        setOnDismissListener(() -> loginTask(LOGOUT));
        setAnimationStyle(R.style.markPopWindow);
        update();
        initViews();
    }

    /**
     * 初始化所有控件
     */
    private void initViews() {
        mStartRecordBtn = mTalkView.findViewById(R.id.btn_start_record);
        mStartRecordBtn.setOnClickListener(this);
        mIsRecordCb = mTalkView.findViewById(R.id.cb_save_intercom);
        TextView currentVehicleText = mTalkView.findViewById(R.id.tv_intercom_vehicle);
        currentVehicleText.setText(mInfoEntity.getDeviceName());
        mTimeText = mTalkView.findViewById(R.id.tv_intercom_time);
        View closeTalkWindowText = mTalkView.findViewById(R.id.tv_intercom_close);
        closeTalkWindowText.setOnClickListener(this);

        GifImageView talkImageView = mTalkView.findViewById(R.id.sound_imageview_gif);
        try {
            mGifDrawable = new GifDrawable(mContext.getResources(), R.drawable.sound_recording);
        } catch (IOException exp) {
            LogManager.e(TAG, exp.getMessage());
        }
        talkImageView.setImageDrawable(mGifDrawable);
        // The animation stays frozen until a talk opens, so it only moves while talk is active.
        mGifDrawable.stop();
        talkImageView.setFreezesAnimation(false);
    }

    /**
     * 开启录制定时器
     */
    private void startTimerTask() {
        freeTimerTask();
        // The first tick comes one second after subscribing, and the next ones follow each second
        // on the main thread. Each tick adds one to the counter and shows it through
        // DateUtils.second2Date, so the counter reads 65 after 65 ticks.
        Disposable sub = Observable.interval(DELAY_TIME, DELAY_TIME, TimeUnit.MILLISECONDS,
                AndroidSchedulers.mainThread()).subscribe(aLong -> {
                    mStartRecordTime++;
                    mTimeText.setText(DateUtils.second2Date(mStartRecordTime));
                }
        );
        mCompositeDisposable.add(sub);
    }

    /**
     * 释放上一次的计时器
     */
    private void freeTimerTask() {
        // Resets the count and clears the composite. Clearing disposes every subscription in it,
        // including talk or login requests still in flight, and the composite can still take new
        // subscriptions afterwards.
        mStartRecordTime = 0;
        mCompositeDisposable.clear();
    }

    /**
     * 展示该对话框
     * @param parent 展示在该父布局的中心位置
     */
    public void showPopupWindow(View parent) {
        // Works as a toggle. When hidden, the window is shown centred on the parent. When showing,
        // the timer is cleared, the window is dismissed (which starts logout), and a playing GIF
        // is stopped.
        if (!this.isShowing()) {
            showAtLocation(parent, Gravity.CENTER, 0, 0);
        } else {
            freeTimerTask();
            this.dismiss();
            if (mGifDrawable == null) {
                return;
            }
            if (mGifDrawable.isPlaying()) {
                mGifDrawable.stop();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_start_record:
                // The counter is reset before either request, so a new talk counts from zero.
                freeTimerTask();
                // openTalk and closeTalk swap the label, so the button text is the record of
                // whether talk is open. Any text other than the start string sends a close.
                if (mStartRecordBtn.getText().toString().equals(mContext.getString(R.string.talk_btn_start))) {
                    talkTask(OPEN_TALK);
                } else {
                    talkTask(CLOSE_TALK);
                }
                break;
            case R.id.tv_intercom_close:
                // Closing the window logs out through its dismiss listener.
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 开启对讲成功
     */
    private void openTalk() {
        // Runs only when the request completes without throwing. The value it returned is not
        // examined.
        if (onDealListener != null) {
            onDealListener.onStartDeal(mInfoEntity, HandleType.TALK);
        }
        mGifDrawable.start();
        mStartRecordBtn.setText(R.string.talk_btn_stop);
        // The record choice is read when the talk opens, so the checkbox stays locked while
        // talking.
        mIsRecordCb.setEnabled(false);
        startTimerTask();
    }

    /**
     * 关闭对讲
     */
    private void closeTalk() {
        mGifDrawable.stop();
        mStartRecordBtn.setText(R.string.talk_btn_start);
        mIsRecordCb.setEnabled(true);
        freeTimerTask();
    }

    /**
     * 设置加载中监听
     *
     * @param onLoadListener 加载中监听
     */
    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    /**
     * 展示加载中对话框
     */
    private void showLoadDialog() {
        if (onLoadListener != null) {
            onLoadListener.showLoadDialog();
        }
    }

    /**
     * 隐藏加载中对话框
     */
    private void dismissLoadDialog() {
        if (onLoadListener != null) {
            onLoadListener.dismissLoadDialog();
        }
    }

    public void setOnDealListener(OnDealListener onDealListener) {
        this.onDealListener = onDealListener;
    }

    /**
     * 对讲任务
     */
    private void talkTask(int talkType) {
        // On failure only the error is logged, and the button, GIF and timer stay as they were.
        showLoadDialog();
        Disposable sub = Observable.fromCallable(() -> {
                    if (talkType == OPEN_TALK) {
                        // The checkbox state passed here decides whether this talk is recorded.
                        return mMarkBiz.openTalk(mIsRecordCb.isChecked());
                    }
                    return mMarkBiz.closeTalk();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    if (talkType == OPEN_TALK) {
                        openTalk();
                    } else {
                        closeTalk();
                    }
                    dismissLoadDialog();
                }, throwable -> LogManager.e("talkTask", throwable.getLocalizedMessage()));
        mCompositeDisposable.add(sub);
    }

    /**
     * 后台登录或者退出登录任务
     * @param loginState 是否是退出登录
     */
    private void loginTask(int loginState) {
        // Only LOGOUT takes the logout path; any other value logs in.
        showLoadDialog();
        if (LOGOUT == loginState) {
            mGifDrawable.stop();
            Disposable sub = Observable.fromCallable(this::logout)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(integer -> {
                        dismissLoadDialog();
                        // The window is dismissed again after a successful logout, then the timer
                        // and any remaining tasks are cleared.
                        dismiss();
                        freeTimerTask();
                    }, throwable -> {
                        // A failed logout still ends the loading dialog and the timer.
                        LogManager.e("loginTask", throwable.getLocalizedMessage());
                        dismissLoadDialog();
                        freeTimerTask();
                    });
            mCompositeDisposable.add(sub);
        } else {
            loginServer();
        }
    }

    /**
     * 退出登录
     */
    private int logout() {
        // The talk is closed before the session ends. Its result is ignored, and only the logout
        // result is returned.
        mMarkBiz.closeTalk();
        return mLoginBiz.logout(this);
    }

    /**
     * 登陆设备
     */
    private void loginServer() {
        // The lookup key depends on the link type. For a 1078 link it is the device name, an
        // encoded plus sign, then the SIM number padded to 12 digits: device "A1" with SIM 12345
        // gives "A1%2B000000012345" and product key JT1078. For other links it is the name plus a
        // two-digit plate colour: colour 1 gives "A101" with ST808.
        if (ServerUtils.getInstance().isLoadBalance()) {
            StringBuilder sb = new StringBuilder();
            Long carNum = StringUtil.convertToLong(mInfoEntity.getSimCarNum());
            String productKey;
            if (mInfoEntity.getLinkType() == STLinkType.LINK_1078) {
                sb.append(mInfoEntity.getDeviceName());
                sb.append("%2B");
                sb.append(String.format(Locale.getDefault(), "%012d", carNum));
                productKey = "JT1078";
            } else {
                sb.append(mInfoEntity.getDeviceName());
                sb.append(String.format(Locale.getDefault(), "%02d", mInfoEntity.getPlateColorID()));
                productKey = "ST808";
            }
            // The load-balancing endpoint is built from the vehicle's login IP and transmit port.
            String url = String.format("http://%s:%s%s", mInfoEntity.getS17LoginIp(),
                    mInfoEntity.getTransmitPort(),
                    "/api/v1/loadBalance");
            ServerUtils.getInstance().loadBalance(url, sb.toString(), productKey, linkMsg -> {
                // Every path through this callback ends in exactly one realLoginServer call. A
                // failed or unusable reply leaves the entity's balance address unchanged.
                if (linkMsg == null || linkMsg.getWhat() == -1) {
                    realLoginServer();
                    return;
                }
                BalanceServer balanceServer = gson.fromJson(linkMsg.getMsg().toString(), BalanceServer.class);
                // A reply without a data object falls back like any other unusable reply.
                if (balanceServer == null || balanceServer.getData() == null || StringUtil.isEmpty(balanceServer.getData().getIp())
                        || balanceServer.getData().getGtPort() == 0) {
                    realLoginServer();
                    return;
                }
                // Stores the balanced gateway on the entity, where the login that follows can read
                // it.
                mInfoEntity.setBalanceGtIp(balanceServer.getData().getIp());
                mInfoEntity.setBalanceGtPort(balanceServer.getData().getGtPort());
                realLoginServer();
            });
        } else {
            realLoginServer();
        }
    }

    /**
     * 实际调用登录
     */
    private void realLoginServer() {
        // The login method is chosen once, before the IO work starts. Success only hides the
        // loading dialog, and a failure is only logged.
        final boolean isS17Login = mServerUtils.isS17();
        Disposable sub = Observable.fromCallable(() -> {
                    if (isS17Login) {
                        return mLoginBiz.loginDeviceByS17(mInfoEntity, TalkPopView.this);
                    } else {
                        return mLoginBiz.loginServer(mInfoEntity, TalkPopView.this);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> dismissLoadDialog(), throwable ->
                        LogManager.e("realLoginServer", throwable.getLocalizedMessage()));
        mCompositeDisposable.add(sub);
    }

    /**
     * This object is passed as the device callback for login and logout, and ignores every device
     * message.
     */
    @Override
    public void deviceMsgCallback(STNetDevMsgType nDeviceMsgType, byte[] pDeviceMsg, int nDeviceMsgLen, int nDevCall) {
    }
}
