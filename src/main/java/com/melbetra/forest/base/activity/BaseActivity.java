/*
 * Provides a shared base for the app's screens. onCreate keeps the screen on, adapts density,
 * starts watching connectivity, inflates the subclass layout, runs the subclass hooks, then wires
 * a logout observer and registers the screen with AppManager. Screens coordinate through EventBus:
 * logout, other-login, platform-check, off-duty and processed-check events are handled on the main
 * thread once registerEventBus has run. dialogType records which check dialog is pending, so
 * onPause can dismiss it and onResume can show it again. Helpers turn a tree Node into a
 * ConnectedCarInfoEntity, mapping its protocol number to a link type and a device type code.
 */
package com.melbetra.forest.base.activity;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;
import com.lidroid.xutils.ViewUtils;
import com.melbetra.forest.ForestApplication;
import com.melbetra.forest.base.entity.ConnectedCarInfoEntity;
import com.melbetra.forest.base.entity.MessageEvent;
import com.melbetra.forest.base.entity.Node;
import com.melbetra.forest.base.fragment.FragmentCommonDialog;
import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.biz.NetImpl;
import com.melbetra.forest.login.view.LoginActivity;
import com.melbetra.forest.login.viewmodel.LoginViewModel;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.setting.view.OffDutyDialogFragment;
import com.melbetra.forest.setting.view.ReplyCheckDialogFragment;
import com.melbetra.forest.utils.AppManager;
import com.melbetra.forest.utils.BaseUtils;
import com.melbetra.forest.utils.DateUtils;
import com.melbetra.forest.utils.GlobalDataUtils;
import com.melbetra.forest.utils.LogUtils;
import com.melbetra.forest.utils.MangroveUtils;
import com.melbetra.forest.utils.PermissionsChecker;
import com.melbetra.forest.utils.ScreenUtil;
import com.melbetra.forest.utils.SharedPreferencesUtil;
import com.melbetra.forest.utils.StringUtil;
import com.melbetra.forest.utils.ToastUtils;
import com.symetia.netdevice.devtype.STLinkType;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 基类
 */
public abstract class BaseActivity extends AppCompatActivity implements IBaseActivity {
    /**
     * Serves both as the log tag and as the fragment tag of the other-login dialog.
     */
    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Built lazily on the first disconnect and reused, so later disconnects show the same dialog
     * again instead of creating new ones.
     */
    private AlertDialog mNetWorkAlertDialog;
    private LoginViewModel mLoginViewModel;//退出登陆后销毁所有activity 所用的逻辑处理

    /**
     * 808 1078 n9m
     */
    private static final int PROTOCOL_808 = 0;
    private static final int PROTOCOL_1078 = 1;
    private static final int PROTOCOL_N9M = 2;
    /**
     * Device type codes returned by getDeviceType: protocol 0 gives 2, protocol 1 gives 11 and
     * protocol 2 gives 3.
     */
    private static final int DEVICE_1078 = 11;
    private static final int DEVICE_808 = 2;
    private static final int DEVICE_N9M = 3;

    protected final MangroveUtils mMangroveUtils = MangroveUtils.getInstance();
    protected final ServerUtils mServerUtils = ServerUtils.getInstance();
    protected final GlobalDataUtils mGlobalDataUtils = GlobalDataUtils.getInstance();
    protected final NetImpl mNetBiz = NetImpl.getInstance();
    protected final ForestApplication application = ForestApplication.newInstance();

    /**
     * Holds the connectivity subscription from observeNetworkConnected; onDestroy clears it.
     */
    protected final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    private final PermissionsChecker mPermissionsChecker = PermissionsChecker.getInstance();

    /*车辆停运*/
    private OffDutyDialogFragment offDutyDialogFragment;
    /*平台应答结果检查*/
    private ReplyCheckDialogFragment replyCheckDialogFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //按长边适配屏幕密度
        ScreenUtil.setCustomDensityByLongEdge(this, getApplication());
        //检测网络连接
        observeNetworkConnected();
        // The layout must be set before ViewUtils.inject and ButterKnife.bind, because both look
        // up views in it; findViews and doBusiness then run with the views bound.
        setContentView(bindLayout());
        ViewUtils.inject(BaseActivity.this);
        ButterKnife.bind(this);
        findViews();
        doBusiness(this);
        // Runs after doBusiness, so mLoginViewModel is still null while doBusiness executes, and
        // logoutServer depends on it being set.
        initViewModel();
        // Registering here lets finishAllActivity in logoutToLogin close this screen too.
        AppManager.Companion.get().addActivity(BaseActivity.this);
    }

    /**
     * 初始化viewModel
     */
    private void initViewModel() {
        // ViewModelProviders returns the same LoginViewModel for this activity across
        // configuration changes.
        mLoginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        // A fresh MutableLiveData replaces any earlier one on every onCreate, so only this
        // lifecycle's observer is attached to it.
        mLoginViewModel.mLogoutLiveData = new MutableLiveData<>();
        // Any value set on the live data posts a Logout event, which logoutToLogin handles in
        // every registered screen.
        mLoginViewModel.mLogoutLiveData.observe(this,integer -> //退出登陆后销毁所有activity
                EventBus.getDefault().post(new MessageEvent.Logout()));
    }

    /**
     * Accepts a String, skipped when empty, or an Integer string resource id; objects of any other
     * type show nothing.
     */
    public void showToast(Object object) {
        if (object instanceof String) {
            String showMsg = (String) object;
            if (StringUtil.isNotEmpty(showMsg)) {
                ToastUtils.getInstance().showToast(this, showMsg);
            }
        } else if (object instanceof Integer) {
            int showMsg = (int) object;
            // getString throws Resources.NotFoundException if the Integer is not a valid string
            // resource.
            String result = getResources().getString(showMsg);
            ToastUtils.getInstance().showToast(this, result);
        }
    }

    protected void hideView(int id) {
        // GONE, unlike INVISIBLE, also removes the view from layout.
        BaseUtils.hideOrShowView(this, id, View.GONE);
    }

    protected void showView(int id) {
        BaseUtils.hideOrShowView(this, id, View.VISIBLE);
    }

    /**
     * 权限检查
     *
     * @return PermissionsChecker
     */
    public PermissionsChecker getPermissionsChecker() {
        return mPermissionsChecker;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 15 is forwarded to the permissions checker; super is called for every
        // code.
        if (requestCode == 15) {
            if (mPermissionsChecker == null) return;
            mPermissionsChecker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * 从列表中获取当前节点信息
     */
    protected Node getNodeInfoById(String id, List<Node> nodes) {
        // Returns null for a null or empty list and when nothing matches.
        if (nodes == null || nodes.size() == 0) {
            return null;
        }
        for (int i = 0; i < nodes.size(); i++) {
            // Only nodes of type Node.VHICLE match, so a node of another type with the same id is
            // skipped; id must not be null, since equals is called on it.
            if (id.equals(nodes.get(i).getId()) && nodes.get(i).getType() == Node.VHICLE) {
                return nodes.get(i);
            }
        }
        return null;
    }


    /**
     * 通道节点转成车辆节点
     */
    public ConnectedCarInfoEntity node2ConnectedCarInfoEntity(Node node) {
        ConnectedCarInfoEntity connectedCarInfoEntity = new ConnectedCarInfoEntity();
        // Stays "0" when the node has no time (0); otherwise DateUtils formats it.
        String time = "0";
        if (node.getTime() != 0) {
            time = DateUtils.strToStrLong(node.getTime());
        }
        connectedCarInfoEntity.setCarName(node.getName());
        connectedCarInfoEntity.setChannelCount(node.getChannelCount());
        // Channel 1 is always preselected.
        connectedCarInfoEntity.setSelectedChannel(1);
        connectedCarInfoEntity.setSpeed(node.getSpeed());
        connectedCarInfoEntity.setTime(time);
        // ONALARM and any other state except OFFLINE and DORMANT count as online.
        connectedCarInfoEntity.setOnLine(node.getOnline() != Node.OFFLINE && node.getOnline() != Node.DORMANT);
        connectedCarInfoEntity.setRegisterIp(node.getUapIp());
        connectedCarInfoEntity.setTransmitIp(node.getMrsIp());
        // Ports are parsed only when non-empty; a non-numeric port throws NumberFormatException
        // here.
        if (StringUtil.isNotEmpty(node.getUapPort())) {
            connectedCarInfoEntity.setRegisterPort(Integer.parseInt(node.getUapPort()));
        }
        if (StringUtil.isNotEmpty(node.getMrsPort())) {
            connectedCarInfoEntity.setTransmitPort(Integer.parseInt(node.getMrsPort()));
        }
        connectedCarInfoEntity.setPlateColorID(node.getColor());
        connectedCarInfoEntity.setLinkType(getLinkType(node.getProtocol()));
        // The alarm type is kept only while the node is ONALARM; in every other state it is -1.
        connectedCarInfoEntity.setAlarmType(node.getOnline() == Node.ONALARM ? node.getAlarmType() : -1);
        connectedCarInfoEntity.setS17LoginIp(node.getMrsIp());
        connectedCarInfoEntity.setS17SearchPort(node.getMrsSearchPort());
        connectedCarInfoEntity.setSimCarNum(node.getSimCardNo());
        // Example: protocol 1 yields link type LINK_1078 and device type 11, protocol 0 yields
        // LINK_808 and 2.
        connectedCarInfoEntity.setDeviceType(getDeviceType(node.getProtocol()));
        connectedCarInfoEntity.setDeviceId(node.getId());
        connectedCarInfoEntity.setClassisNo(node.getClassisNo());
        // The long channel bits are cast to int, so bits above the low 32 are dropped.
        connectedCarInfoEntity.setChannelBit((int) node.getChannelBit());
        connectedCarInfoEntity.setVinCode(node.getVinCode());

        return connectedCarInfoEntity;
    }

    /**
     * 设置drawableTop或drawableBottom的图片及大小
     *
     * @param textView     TextView
     * @param resid        resid
     * @param drawableTop  true为top，否则为bottom
     * @param drawableSize size
     */
    public void setRadioButton(TextView textView, int resid, boolean drawableTop, Integer... drawableSize) {
        Drawable drawable = getResources().getDrawable(resid);
        int size = getResources().getDimensionPixelOffset(R.dimen.video_fullscreen_size);
        // Only the first varargs value is used, overriding the dimension resource; further values
        // are ignored.
        if (drawableSize.length > 0) {
            size = drawableSize[0];
        }
        // setCompoundDrawables uses these bounds as given, so the icon is square at size by size
        // pixels.
        drawable.setBounds(0, 0, size, size);
        if (drawableTop) {//top
            textView.setCompoundDrawables(null, drawable, null, null);
        } else {
            textView.setCompoundDrawables(null, null, null, drawable);
        }
    }

    /**
     * 退出登录
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void otherLogoutTask(MessageEvent.OtherLoginEvent otherLoginEvent) {
        showLogoutDialogAlter();
    }

    public void showLogoutDialogAlter() {
        // Skipped once the activity is finishing or destroyed, so no dialog is attached to a dying
        // screen.
        if (!isFinishing() && !isDestroyed()) {
            FragmentCommonDialog dialog = FragmentCommonDialog.getInstance(true, getString(R.string.tip_otheruser));
            // Confirming the dialog runs logoutServer.
            dialog.setOnSelectListener(this::logoutServer);
            dialog.show(getSupportFragmentManager(), TAG);
        }
    }

    public void showNetWorkDialogAlter() {
        if (!isFinishing() && !isDestroyed()) {
            if (mNetWorkAlertDialog == null) {
                // Non-cancelable; the positive button posts Logout, which leads every registered
                // screen back to login through logoutToLogin.
                mNetWorkAlertDialog = new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.tip_net_disconnected))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.alert_sure), (dialog, which) -> EventBus.getDefault().post(new MessageEvent.Logout())).create();
            }
            mNetWorkAlertDialog.show();
            // The toast repeats the message each time a disconnect is reported.
            showToast(R.string.tip_net_disconnected);
        }
    }

    public void logoutServer() {
        // Server state is recycled before the view model logout starts.
        mServerUtils.recycle();
        mLoginViewModel.logoutServer();//观察者模式释放所有数据并退出登陆
    }

    /**
     * Protocol 0 maps to LINK_808, 1 to LINK_1078, and any other value, 2 included, to LINK_MVSP.
     */
    protected STLinkType getLinkType(int protocol) {
        switch (protocol) {
            case PROTOCOL_808:
                return STLinkType.LINK_808;
            case PROTOCOL_1078:
                return STLinkType.LINK_1078;
            default:
                return STLinkType.LINK_MVSP;
        }
    }

    /**
     * 注册EventBus
     */
    protected void registerEventBus() {
        // EventBus throws when the same subscriber registers twice, so repeated calls return early
        // instead.
        if (EventBus.getDefault().isRegistered(this)) {
            return;
        }
        EventBus.getDefault().register(this);
    }

    /**
     * 反注册EventBus
     */
    protected void unRegisterEventBus() {
        // Makes a second unregister call a no-op.
        if (!EventBus.getDefault().isRegistered(this)) {
            return;
        }
        EventBus.getDefault().unregister(this);
    }

    protected void eventPostMsg(Object message) {
        // Sticky posts are kept by EventBus and also delivered to sticky subscribers that register
        // later.
        EventBus.getDefault().postSticky(message);
    }
    /**
     * 订阅只观察网络变化连接
     */
    private void observeNetworkConnected() {
        //仅在网络信息发生变化时发出数据
        Disposable disposable = ReactiveNetwork
                .observeNetworkConnectivity(BaseActivity.this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(connectivity -> {
                    // Only a CONNECTED state is treated as online; every other state shows the
                    // disconnect dialog.
                    if (connectivity.state() == NetworkInfo.State.CONNECTED) {
                        LogUtils.INSTANCE.d("检测到网络已连接");

                    } else {
                        LogUtils.INSTANCE.d("检测到网络已断开");
                        showNetWorkDialogAlter();
                    }

                }, throwable -> {
                    // An error ends the stream; it is logged and reported to Bugly, and no further
                    // connectivity changes are observed.
                    LogUtils.INSTANCE.e("observeNetworkConnected", throwable.getLocalizedMessage());
                    CrashReport.postCatchedException(throwable);
                });
        // Adding it to the composite ties its disposal to onDestroy.
        mCompositeDisposable.add(disposable);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void logoutToLogin(MessageEvent.Logout event) {
        // The login screen ignores Logout so it is not restarted or finished by its own event.
        if (this instanceof LoginActivity) {
            return;
        }
        //清除缓存和本地登录信息
        SharedPreferencesUtil.getInstance().setLogout(true);
        ServerUtils.getInstance().recycle();
        GlobalDataUtils.getInstance().recycle();
        //跳转到登陆界面
        push(LoginActivity.class);
        finish();
        //移除监听
        EventBus.getDefault().post(new MessageEvent.UnRegisterIOListener());
        //退出所有activity
        AppManager.Companion.get().finishAllActivity();
    }

    /**
     * REPLYCHECK and OFFDUTY record which check dialog should be visible; NOTHING means none.
     */
    private enum DialogType {
        REPLYCHECK, OFFDUTY, NOTHING
    }

    private DialogType dialogType = DialogType.NOTHING;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showPlatformCheckDialog(MessageEvent.PlatformCheckMsg platformCheckMsg) {
        // Both dialogs are dismissed first, so at most one check dialog is shown at a time.
        dismissOffDutyDialogFragment();
        dismissReplyCheckDialog();
        dialogType = DialogType.REPLYCHECK;
        LogUtils.INSTANCE.d(TAG, "showPlatformCheckDialog");
        // A new fragment is built for each event with that event's task id and message.
        replyCheckDialogFragment = ReplyCheckDialogFragment.Companion.newInstance(platformCheckMsg.getTaskId(), platformCheckMsg.getMsg());
        replyCheckDialogFragment.show(getSupportFragmentManager(), "replyCheckDialogFragment");
    }

    private void dismissReplyCheckDialog() {
        if (replyCheckDialogFragment != null) {
            replyCheckDialogFragment.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showOffDutyDialog(MessageEvent.OffDutyEvent offDutyEvent) {
        dismissReplyCheckDialog();
        dismissOffDutyDialogFragment();
        // Example: an off-duty event while a reply check is open dismisses the reply check and
        // leaves OFFDUTY as the pending type.
        dialogType = DialogType.OFFDUTY;
        LogUtils.INSTANCE.d(TAG, "showOffDutyDialog");
        offDutyDialogFragment = new OffDutyDialogFragment();
        offDutyDialogFragment.show(getSupportFragmentManager(), "offDutyDialogFragment");
    }

    private void dismissOffDutyDialogFragment() {
        if (offDutyDialogFragment != null) {
            offDutyDialogFragment.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processedCheckEvent(MessageEvent.ProcessedCheckEvent processedCheckEvent) {
        // Resetting the type stops onResume from showing either dialog again.
        dialogType = DialogType.NOTHING;
        dismissReplyCheckDialog();
        dismissOffDutyDialogFragment();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear disposes the connectivity subscription but leaves the composite usable.
        mCompositeDisposable.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-shows the dialog that onPause dismissed: an off-duty dialog hidden when the user
        // leaves comes back on return until a ProcessedCheckEvent sets NOTHING.
        if (dialogType == DialogType.REPLYCHECK && replyCheckDialogFragment != null) {
            replyCheckDialogFragment.show(getSupportFragmentManager(), "replyCheckDialogFragment");
        } else if (dialogType == DialogType.OFFDUTY && offDutyDialogFragment != null) {
            offDutyDialogFragment.show(getSupportFragmentManager(), "offDutyDialogFragment");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing on pause avoids keeping dialog fragments attached while the screen is in the
        // background; onResume restores them.
        dismissReplyCheckDialog();
        dismissOffDutyDialogFragment();
    }

    protected void push(Class<? extends BaseActivity> cls) {
        // Starts the screen with no extras.
        push(cls, null);
    }

    protected void push(Class<? extends BaseActivity> cls, Bundle bundle) {
        // The Intent targets the application context, but startActivity runs on this activity, so
        // the new screen joins the current task.
        Intent i = new Intent(getApplicationContext(), cls);
        if (bundle != null) {
            i.putExtras(bundle);
        }
        startActivity(i);
    }


    /**
     * Protocol 0 gives 2, 1 gives 11 and 2 gives 3; any other protocol falls back to 2, the same
     * as 0.
     */
    protected int getDeviceType(int protocol) {
        int type;
        switch (protocol) {
            case PROTOCOL_808:
                type = DEVICE_808;
                break;
            case PROTOCOL_1078:
                type = DEVICE_1078;
                break;
            case PROTOCOL_N9M:
                type = DEVICE_N9M;
                break;
            default:
                type = DEVICE_808;
                break;
        }
        return type;

    }

}
