/*
 * Hosts the vehicle tree in a side drawer and a bottom tab bar that swaps between map, playback,
 * active-safety, single-center video and settings fragments. queryCarList loads car groups and the
 * first page of cars on a worker thread. searchRemainCarList then fetches the remaining pages in
 * parallel, and all of them add nodes to the shared mAllNodesList and mAllNodeIdMap. A
 * TreeLoadCompleted event hands that list to the tree adapter, restores the saved checked vehicles
 * and subscribes the newly seen vehicles to online and GPS updates. EventBus events link these
 * steps and refresh the tree and search results. The checked selection is saved to preferences on
 * pause and after each tree click.
 */
package com.melbetra.forest.tab.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melbetra.forest.activesafe.view.ActiveSafetyFragment;
import com.melbetra.forest.adapter.CarListTreeAdapter;
import com.melbetra.forest.adapter.SearchCarAdapter;
import com.melbetra.forest.base.activity.BaseActivity;
import com.melbetra.forest.base.entity.ConnectedCarInfoEntity;
import com.melbetra.forest.base.entity.MessageEvent;
import com.melbetra.forest.base.entity.Node;
import com.melbetra.forest.base.fragment.BaseFragment;
import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.biz.ILoginBiz;
import com.melbetra.forest.biz.LoginBizImpl;
import com.melbetra.forest.listener.OnChangeGPSSubscribeListener;
import com.melbetra.forest.listener.OnLoadListener;
import com.melbetra.forest.listener.OnPlayBackListener;
import com.melbetra.forest.listener.OnToggleMenuListener;
import com.melbetra.forest.listener.OnTreeNodeClickListener;
import com.melbetra.forest.listener.TextWatcherImpl;
import com.melbetra.forest.monitor.entity.CarListBean;
import com.melbetra.forest.monitor.entity.CargroupBean;
import com.melbetra.forest.monitor.view.MapFragment;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.setting.view.SettingFragment;
import com.melbetra.forest.singleCenter.SingleCenterServerFragment;
import com.melbetra.forest.tab.utils.NameComparator;
import com.melbetra.forest.tab.utils.TypeComparator;
import com.melbetra.forest.tab.utils.UserPower;
import com.melbetra.forest.utils.GlobalDataUtils;
import com.melbetra.forest.utils.InputMethodManagerUtils;
import com.melbetra.forest.utils.LogUtils;
import com.melbetra.forest.utils.SharedPreferencesUtil;
import com.melbetra.forest.utils.StringUtil;
import com.melbetra.forest.utils.TreeHelper;
import com.melbetra.forest.video.back.view.PlaybackFragment;
import com.melbetra.forest.video.back.view.RealPlaybackActivity;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

/**
 *  车辆树页面
 */

public class MainTabActivity extends BaseActivity implements OnLoadListener, OnToggleMenuListener, OnPlayBackListener,
        OnTreeNodeClickListener, TextView.OnEditorActionListener, DrawerLayout.DrawerListener {

    private static final String TAG = MainTabActivity.class.getSimpleName();

    /**
     * Tab codes stored in sCurrentOption and passed to addFragment; each code selects one fragment
     * and one tag below.
     */
    private static final int OPTIONS_REALTIMES = 1; //实时监控
    private static final int OPTIONS_REALBACKLIST = 2; // 回放
    private static final int OPTIONS_SOFETY = 3; //主动安全
    private static final int OPTIONS_REALVIDEO = 4; //视频
    private static final int OPTIONS_SETTING = 5;  //设置
    /**
     * Fragment manager tags. Each add*Fragment method looks its fragment up by tag before creating
     * one, so a fragment the manager already holds is reused instead of duplicated.
     */
    private static final String REALTIME_TAG = "realTime";
    private static final String PLAYBACK_TAG = "playBack";
    private static final String SOFETY_TAG = "sofety";
    private static final String REALVIDEO_TAG = "realvideo";
    private static final String SETTING_TAG = "setting";
    /**
     * Milliseconds openDrawLayout waits before opening the drawer.
     */
    private static final int DELAY_TIME = 50;
    /**
     * Page size for every car list request, and the divisor used to work out how many pages
     * queryCarList must fetch.
     */
    private static final int SERACH_CARNUMS = 3000;
    @BindView(R.id.drawer_layout)
    public DrawerLayout mDrawerLayout;
    @BindView(R.id.carlist_search_et)
    public EditText mSearchEditText;
    @BindView(R.id.carlist_search_imageview)
    public ImageView mSearchImageView;
    @BindView(R.id.car_search_listView)
    public ListView mSearchListView;
    @BindView(R.id.car_listView)
    public PullToRefreshListView mTreeListView;
    @BindView(R.id.carlist_refresh)
    public Button mRefreshButton;
    @BindView(R.id.rb_realtime)
    public RadioButton mRealTimeButton;
    @BindView(R.id.rb_realback)
    public RadioButton mRealBackButton;
    @BindView(R.id.rb_sofety)
    public RadioButton mSofetyButton;
    @BindView(R.id.rb_realvideo)
    public RadioButton mRealVideoButton;
    @BindView(R.id.rb_setting)
    public RadioButton mSettingButton;
    @BindView(R.id.progress_view)
    public View mProgressView;
    @BindView(R.id.tab_radio_group)
    public RadioGroup mTabRadioGroup;

    /**
     * Created in initCarListTreeAdapter from findViews; several methods still check it for null
     * because events and clicks can arrive before it exists.
     */
    private CarListTreeAdapter<Node> mTreeAdapter;
    /**
     * Tab currently shown. onClick reads it to decide what a leaf click does, and
     * resetCheckboxStatus shows checkboxes only for the real-time tab. onDestroy resets it to the
     * real-time tab.
     */
    private int sCurrentOption = OPTIONS_REALTIMES;
    private MapFragment mMapFragment;
    private FragmentManager mFragmentManager;
    private ActiveSafetyFragment mActiveSafetyFragment;
    private SingleCenterServerFragment mRealVideoFragment;
    private SettingFragment mMainSettingFragment;
    /**
     * Fragment currently shown. addFragment hides it first, then lets an add*Fragment method
     * replace it with the target tab's fragment.
     */
    private BaseFragment mLastFragment;
    private PlaybackFragment mPlaybackFragment;
    /**
     * Time of the last back press that showed the exit toast, used by onKeyDown for double-press
     * exit.
     */
    private long mBackDelayTime;
    private SearchCarAdapter mSearchCarAdapter;

    private final ServerUtils mServerUtils = ServerUtils.getInstance();
    /**
     * Flat list of group and vehicle nodes. It is filled on worker threads by searchGroupList and
     * on the main thread by addToList, cleared by queryCarList, and given to the adapter both at
     * construction and when loading completes.
     */
    private List<Node> mAllNodesList = new ArrayList<>();
    /**
     * Node id to label cache: plate or device id for vehicles, group name for groups.
     * resetVehicleDatas and resetGroupDatas use it to skip nodes already added with the same
     * label.
     */
    private final Map<String, String> mAllNodeIdMap = new ConcurrentHashMap<>();  // id 和 编码的缓存Map
    /**
     * Vehicle ids seen for the first time by addToList; subscribeVehicleStatus sends all of its
     * values. queryCarList does not clear it, so ids persist across refreshes.
     */
    private final Map<String, String> mCurrentSubscribingCarIdMap = new ConcurrentHashMap<>(); // 缓存当前需要订阅的车辆列表
    /**
     * Every vehicle id addToList has seen; an id enters mCurrentSubscribingCarIdMap only when it
     * is absent here.
     */
    private final Map<String, String> mSubscribedCarIdMap = new ConcurrentHashMap<>(); // 历史订阅过的车辆列表
    private OnChangeGPSSubscribeListener mSubscribeListener;
    private Disposable mSearchCarListDisposable;
    /**
     * Starts empty and is replaced by the adapter's full node list in notifyTreeNodes. Search,
     * onNewIntent and the map fragment all read it.
     */
    private List<Node> mTreeNodes = new CopyOnWriteArrayList<>();
    /**
     * Search results list; SearchCarAdapter receives this same instance, and searchTreeList
     * refills it in place.
     */
    private final List<Node> mSearchNodes = new ArrayList<>();
    private final ILoginBiz mLoginBiz = LoginBizImpl.getInstance();
    private final UserPower mUserPower =  UserPower.Companion.get();
    /**
     * Time of the last ReSubscribe event, whether or not that event triggered a resubscription.
     */
    private long mPreUploadHeartbeatTime = 0;
    /**
     * Tag under which addFragment adds mLastFragment; set together with mLastFragment by each
     * add*Fragment method.
     */
    private String mLastTag = REALTIME_TAG;
    /**
     * Number of remaining car pages that have finished in the current searchRemainCarList run;
     * reset to 0 once all have arrived.
     */
    private int mCountThread = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Resize mode lets the layout shrink when the keyboard opens for the search box.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Registering before super.onCreate means the @Subscribe handlers are already active for
        // any event posted while the base class sets up the screen.
        registerEventBus();
        super.onCreate(savedInstanceState);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateNodesView(MessageEvent.TreeNodesEvent treeNodesEvent) {
        List<Node> updateNodes = treeNodesEvent.getNodes();
        if(updateNodes.size() == 0) return;

        final Map<Integer, Integer> updateMap = treeNodesEvent.getOnlineMap();

        // Online flags are applied to the given nodes on an io thread; the tree is refreshed by
        // posting TreeNotifyDataSetChanged back on the main thread.
        Disposable d = Observable.fromCallable(() -> TreeHelper.setNodeOnline(updateMap, updateNodes))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(nodes -> EventBus.getDefault().post(new MessageEvent.TreeNotifyDataSetChanged()), throwable -> {
                    // On failure the error is logged and sent to the crash reporter, and no
                    // refresh event is posted.
                    LogUtils.INSTANCE.e("updateOlNodesView", throwable.getLocalizedMessage());
                    CrashReport.postCatchedException(throwable);
                });

        // Collected with the other background jobs in mCompositeDisposable.
        mCompositeDisposable.add(d);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void treeNotifyDataSetChanged(MessageEvent.TreeNotifyDataSetChanged treeNotifyDataSetChanged){
        if(mTreeAdapter == null) return;
        mTreeAdapter.notifyDataSetChanged();
        if(mSearchListView.getVisibility() == View.GONE) return;
        setSearchByKey(getSearchTextStr());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reSubscribe(MessageEvent.ReSubscribe reSubscribe){
        long curTime = System.currentTimeMillis();
        long gap = curTime - mPreUploadHeartbeatTime;

        if(gap <= 30200L){
            mPreUploadHeartbeatTime = curTime;
            return;
        }

        LogUtils.INSTANCE.d("reSubscribe", "reSubscribe ....  time == " + gap);

        mPreUploadHeartbeatTime = curTime;
        subscribeVehicleStatus();
    }

    @Override
    public void logoutToLogin(MessageEvent.Logout logout) {
        if(mGlobalDataUtils.isSingleCenterServer() && mRealVideoFragment !=  null){
            Disposable d = Observable.fromCallable(() -> logoutDevice()).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(integer -> mRealVideoFragment.recycle(), throwable -> {
                        LogUtils.INSTANCE.e("logout", throwable.getLocalizedMessage());
                        CrashReport.postCatchedException(throwable);
                    });
            mCompositeDisposable.add(d);
        }
        // Runs straight away; it does not wait for the background logout above to finish.
        super.logoutToLogin(logout);
    }


    /**
     *
     * @param key  按汉字、数字等information查找
     */
    private void searchTreeList(String key){
        mSearchNodes.clear();
        for(Node nodes: mTreeNodes){
            if(!nodes.getName().contains(key)) continue;
            mSearchNodes.add(nodes);
        }
        if(mSearchCarAdapter == null) return;
        mSearchCarAdapter.setSearchNodes(mSearchNodes);
    }


    @Override
    public void findViews() {
        // Posted from the main thread to a MAIN-mode subscriber, the event is delivered
        // immediately. setOptionSelector therefore sets tab visibility first, and
        // setSingleCenterServerStatus can then hide tabs.
        EventBus.getDefault().post(new MessageEvent.SetUserPower());
        setSingleCenterServerStatus();
        LogUtils.INSTANCE.d("isSingleCenterServer", "isSingleCenterServer is " + mGlobalDataUtils.isSingleCenterServer());
        mGlobalDataUtils.isLogout = false;
        // The box starts unfocusable so the keyboard does not open on its own; searchEdit makes it
        // focusable on the first tap.
        mSearchEditText.setFocusable(false);
        mSearchEditText.addTextChangedListener(new MyTextWatcher());
        mSearchEditText.setOnEditorActionListener(this);
        mDrawerLayout.addDrawerListener(this);
        initCarListTreeAdapter();
    }


    private void resetCheckboxStatus() {
        // Checkboxes are shown only while the real-time tab is active; the refresh event redraws
        // the tree with that setting.
        GlobalDataUtils.getInstance().setShowCheckbox(OPTIONS_REALTIMES == sCurrentOption);
        EventBus.getDefault().post(new MessageEvent.TreeNotifyDataSetChanged());
    }

    private void setOptionSelector() {
        // The safety tab needs an active-safety port other than -1 and the active-safety
        // permission. The playback tab needs the same port and either open-back or track-back
        // permission.
        mSofetyButton.setVisibility(-1 != mServerUtils.getActiveSafetyPort() && mUserPower.isActiveSafe()
                ? View.VISIBLE : View.GONE);
        mRealBackButton.setVisibility(-1 != mServerUtils.getActiveSafetyPort()
                && (mUserPower.isOpenBack() || mUserPower.isTrackBack())
                ? View.VISIBLE : View.GONE);

        setRadioButton(mRealTimeButton, R.drawable.btn_realtime_selector);
        setRadioButton(mRealBackButton, R.drawable.btn_realback_selector);
        setRadioButton(mSofetyButton, R.drawable.btn_sofety_selector);
        setRadioButton(mRealVideoButton, R.drawable.btn_realback_selector);
        setRadioButton(mSettingButton, R.drawable.btn_setting_selector);
    }


    //单中心服务器
    private void setSingleCenterServerStatus(){
        if(mGlobalDataUtils.isSingleCenterServer()){
            mRealVideoButton.setVisibility(View.VISIBLE);
            mRealTimeButton.setVisibility(View.GONE);
            mRealBackButton.setVisibility(View.GONE);
            mSofetyButton.setVisibility(View.GONE);
            mRealVideoButton.setChecked(true);
            sCurrentOption = OPTIONS_REALVIDEO;
        }else {
            mRealTimeButton.setChecked(true);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String id = intent.getStringExtra("deviceId");
        if(StringUtil.isEmpty(id)) {
            addFragment(OPTIONS_REALTIMES);
        } else {
            Node node = getNodeInfoById(id, mTreeNodes);
            onPlayBack(node);
        }
    }

    private void setRadioButton(RadioButton radioButton, int resId) {
        setRadioButton(radioButton, resId, true, 70);
    }

    private void addFragment(int tabIndex, Object... args) {
        // Fetched before the switch because every add*Fragment method calls findFragmentByTag on
        // it.
        mFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        if (mLastFragment != null) {
            fragmentTransaction.hide(mLastFragment);
        }

        // Each add*Fragment method only chooses the target and sets mLastFragment and mLastTag. An
        // unknown index leaves mLastFragment unchanged, so that fragment is hidden and shown again
        // in the same transaction.
        switch (tabIndex) {
            case OPTIONS_REALTIMES: //monitor_tab
                addMapFragment();
                break;
            case OPTIONS_REALBACKLIST: //back_tab
                addBackFragment(args);
                break;
            case OPTIONS_SOFETY: //Sofety_tab
                addActiveSafetyFragment();
                break;
            case OPTIONS_REALVIDEO:
                addSingleCenterFragment();
                break;
            case OPTIONS_SETTING:
                addSettingFragment();
                break;
            default:
                break;
        }

        // Null only when no fragment has ever been chosen; the transaction is then dropped without
        // committing.
        if (mLastFragment == null) return;

        // Listeners are re-attached on every switch so the shown fragment reports loading, menu
        // toggles and playback requests back to this activity.
        mLastFragment.setOnLoadListener(this);
        mLastFragment.setOnToggleMenuListener(this);
        mLastFragment.setOnPlayBackListener(this);

        // A fragment is added under its tag only the first time; after that it is shown, so its
        // state survives tab switches.
        if (!mLastFragment.isAdded()) {
            fragmentTransaction.add(R.id.main_container, mLastFragment, mLastTag);
        } else {
            fragmentTransaction.show(mLastFragment);
        }

        // Allows the commit even after the activity state has been saved, accepting that this
        // change may be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void removeAllFragment() {
        // Removes only the fragment currently shown; other tabs' fragments stay with the manager.
        mFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        if(mLastFragment == null) return;
        fragmentTransaction.remove(mLastFragment).commitAllowingStateLoss();
    }

    private void addMapFragment() {
        // Order of lookup: the cached field, then the manager by tag, then a new instance. The
        // other add*Fragment methods follow the same order.
        if(mMapFragment == null) {
            mMapFragment = (MapFragment) mFragmentManager.findFragmentByTag(REALTIME_TAG);
            if (mMapFragment == null) {
                mMapFragment = new MapFragment();
            }
        }

        mLastFragment = mMapFragment;
        mLastTag = REALTIME_TAG;
    }

    private void addBackFragment(Object... args) {
        // The channel in args[0] is used only when the fragment is created here; an existing
        // playback fragment ignores it, and onPlayBack updates it through updateGridView instead.
        if(mPlaybackFragment == null) {
            mPlaybackFragment = (PlaybackFragment) mFragmentManager.findFragmentByTag(PLAYBACK_TAG);
            if (mPlaybackFragment == null) {
                ConnectedCarInfoEntity seletedChannel = null;
                if (args.length != 0) {
                    seletedChannel = (ConnectedCarInfoEntity) args[0];
                }
                mPlaybackFragment = PlaybackFragment.getInstance(seletedChannel);
            }
        }

        mLastFragment = mPlaybackFragment;
        mLastTag = PLAYBACK_TAG;
    }

    private void addActiveSafetyFragment() {
        // Same lookup order as addMapFragment, for the active-safety tab.
        if(mActiveSafetyFragment == null) {
            mActiveSafetyFragment = (ActiveSafetyFragment) mFragmentManager.findFragmentByTag(SOFETY_TAG);
            if (mActiveSafetyFragment == null) {
                mActiveSafetyFragment = new ActiveSafetyFragment();
            }
        }

        mLastFragment = mActiveSafetyFragment;
        mLastTag = SOFETY_TAG;
    }

    private void addSingleCenterFragment(){
        // Same lookup order, for the single-center video tab. logoutDevice and
        // loginSingleCenterServer rely on this field.
        if(mRealVideoFragment == null) {
            mRealVideoFragment = (SingleCenterServerFragment) mFragmentManager.findFragmentByTag(REALVIDEO_TAG);
            if (mRealVideoFragment == null) {
                mRealVideoFragment = new SingleCenterServerFragment();
            }
        }
        mLastFragment = mRealVideoFragment;
        mLastTag = REALVIDEO_TAG;
    }

    private void addSettingFragment() {
        // Same lookup order, for the settings tab.
        if(mMainSettingFragment == null) {
            mMainSettingFragment = (SettingFragment) mFragmentManager.findFragmentByTag(SETTING_TAG);
            if (mMainSettingFragment == null) {
                mMainSettingFragment = new SettingFragment();
            }
        }

        mLastFragment = mMainSettingFragment;
        mLastTag = SETTING_TAG;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the checked selection each time the screen leaves the foreground, so it can be
        // restored on the next load for the same user and server.
        saveCheckedCarNodes();
    }

    @Override
    protected void onDestroy() {
        // Clears tab state, stops event delivery and removes the shown fragment. It also writes 15
        // to the shared mSearchSafetyTime value.
        super.onDestroy();
        sCurrentOption = OPTIONS_REALTIMES;
        unRegisterEventBus();
        removeAllFragment();
        GlobalDataUtils.getInstance().mSearchSafetyTime = 15;
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_main_tab;
    }

    @Override
    public void doBusiness(Context context) {
        LogUtils.INSTANCE.d(TAG, "doBusiness");
        queryCarList();
        setSearchAdapter();
        addFragment(sCurrentOption);
    }

    private String getSearchTextStr(){
        return mSearchEditText.getText().toString();
    }

    @OnClick(R.id.carlist_search_imageview)
    public void searchByKey(View view) {
        if(mTreeAdapter == null) return;
        setSearchByKey(getSearchTextStr());
    }

    @OnClick(R.id.carlist_search_et)
    public void searchEdit(View view) {
        if(mSearchEditText.isFocusable()) return;
        mSearchEditText.setFocusable(true);
        mSearchEditText.setFocusableInTouchMode(true);
        mSearchEditText.requestFocus();
        mSearchEditText.requestFocusFromTouch();
        InputMethodManagerUtils.openInputMethod(this, mSearchEditText);
    }

    @OnClick(R.id.carlist_refresh)
    public void refresh(View view) {
        queryCarList();
    }

    private void setSearchByKey(String inputKey){
        // An empty key shows the tree and hides the result list; any other key does the reverse.
        // Either way mSearchNodes is refilled, for example with every node whose name contains
        // "A1".
        boolean isEmptyKey = StringUtil.isEmpty(inputKey);
        mSearchListView.setVisibility(isEmptyKey ? View.GONE : View.VISIBLE);
        mTreeListView.setVisibility(isEmptyKey ? View.VISIBLE : View.GONE);
        searchTreeList(isEmptyKey ? "" : inputKey);
    }

    public void toggleMenu(View view) {
        // Opens the drawer and redraws the tree so checkbox visibility matches the current tab.
        openDrawLayout();
        EventBus.getDefault().post(new MessageEvent.TreeNotifyDataSetChanged());
    }

    // 按键按下事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Double press to exit. The first back press shows a toast and records the time. A second
        // press within 2000 ms marks the user as logged out in preferences and kills the process.
        // Presses at t and t+1500 exit; a press at t+2500 shows the toast again. Other keys go to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - mBackDelayTime) > 2 * 1000) {
                showToast(getString(R.string.main_exit));
                mBackDelayTime = System.currentTimeMillis();
            } else {
                SharedPreferencesUtil.getInstance().setLogout(true);
                Process.killProcess(Process.myPid());
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == 15){
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }else if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                eventPostMsg(new MessageEvent.MarkEvent(MessageEvent.MarkEvent.OPEN_TALK_TYPE, "talk"));
            }
        } else if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                eventPostMsg(new MessageEvent.MarkEvent(MessageEvent.MarkEvent.OPEN_STORAGE_TYPE, "storage"));
            }
        }
    }

    @OnCheckedChanged({R.id.rb_realtime, R.id.rb_realback, R.id.rb_sofety, R.id.rb_realvideo, R.id.rb_setting})
    public void OnCheckedChangeListener(CompoundButton button, boolean isChecked) {
        // Ignores unchecking and programmatic checks, because setChecked calls leave isPressed
        // false. Only a user tap switches fragments here.
        if(!isChecked || !button.isPressed()){
            return;
        }
        switch (button.getId()){
            // Settings and safety lock the drawer closed; real-time, playback and video unlock it.
            // sCurrentOption is updated after addFragment, which does not read it.
            case R.id.rb_setting:
                addFragment(OPTIONS_SETTING);
                sCurrentOption = OPTIONS_SETTING;
                lockDrawerLayout();
                break;
            case R.id.rb_realtime:
                addFragment(OPTIONS_REALTIMES);
                sCurrentOption = OPTIONS_REALTIMES;
                unLockDrawerLayout();
                break;
            case R.id.rb_realback:
                addFragment(OPTIONS_REALBACKLIST);
                sCurrentOption = OPTIONS_REALBACKLIST;
                unLockDrawerLayout();
                break;
            case R.id.rb_sofety:
                addFragment(OPTIONS_SOFETY);
                sCurrentOption = OPTIONS_SOFETY;
                lockDrawerLayout();
                break;
            case R.id.rb_realvideo:
                addFragment(OPTIONS_REALVIDEO);
                sCurrentOption = OPTIONS_REALVIDEO;
                unLockDrawerLayout();
                break;
            default:
                break;
        }

    }


    private void openDrawLayout() {
        // HideMarkerOuter is posted even when the drawer view is missing. The drawer opens only if
        // closed, after DELAY_TIME ms.
        EventBus.getDefault().post(new MessageEvent.HideMarkerOuter());
        if(mDrawerLayout == null) return;
        if (!mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.postDelayed(() -> mDrawerLayout.openDrawer(Gravity.START), DELAY_TIME);
        }
    }

    private void closeDrawLayout() {
        if(mDrawerLayout == null) return;
        // Posted to the drawer's message queue so it runs on the UI thread after the current work.
        mDrawerLayout.post(() -> mDrawerLayout.closeDrawer(Gravity.START));
    }

    private void lockDrawerLayout(){
        if(mDrawerLayout == null) return;
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    private void unLockDrawerLayout(){
        if(mDrawerLayout == null) return;
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void showLoadDialog() {
        if (View.GONE != mProgressView.getVisibility()) {
            return;
        }
        mProgressView.post(() -> mProgressView.setVisibility(View.VISIBLE));
    }

    @Override
    public void dismissLoadDialog() {
        LogUtils.INSTANCE.d("dismissLoadDialog", "dismissLoadDialog");
        mProgressView.post(() -> mProgressView.setVisibility(View.GONE));
    }

    @Override
    public void onCallback(int type) {}

    @Override
    public void onToggleMenu(View view) {
        toggleMenu(view);
    }


    @Override
    public void onBackListener(ConnectedCarInfoEntity channel) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("ConnectedCarInfoEntity", channel);
        push(RealPlaybackActivity.class, bundle);
    }

    @Override
    public void onPlayBack(Node node) {
        ConnectedCarInfoEntity channelInfo = node2ConnectedCarInfoEntity(node);
        addFragment(OPTIONS_REALBACKLIST, channelInfo);
        sCurrentOption = OPTIONS_REALBACKLIST;
        mRealBackButton.setChecked(true);
        if (mPlaybackFragment.isAdded()) {
            mPlaybackFragment.updateGridView(channelInfo);
        }
    }


    /**
     *
     * @param node         车辆信息
     * @param position    节点位置
     * @param isCheck      当前点击的checkbox选中状态
     */
    @Override
    public void onClick(Node node, final int position, boolean isCheck) {
        if (node.isLeaf()) {
            if (isCheck) {
                clickedLeafShowFragment(node);
            }

            if(mGlobalDataUtils.isSingleCenterServer() && OPTIONS_REALVIDEO == sCurrentOption){
                // 单服务器建联
                loginSingleCenterServer(node);
                return;
            }
            if (OPTIONS_REALBACKLIST == sCurrentOption) {
                push2Back(node);
            } else if (OPTIONS_REALTIMES == sCurrentOption && mSubscribeListener != null) {
                mSubscribeListener.onChangeGPSSubscribe(node, isCheck);
            }
        }

        saveCheckedCarNodes();
    }

    /**
     * 跳转回放
     * @param node 车辆节点
     */
    private void push2Back(Node node){
        // Does nothing before the playback fragment exists. An offline vehicle shows a toast but
        // its channels are still loaded.
        if (mPlaybackFragment == null) return;
        ConnectedCarInfoEntity channelInfo = node2ConnectedCarInfoEntity(node);

        if(!channelInfo.isOnLine()){
            showToast(getString(R.string.map_tip_offline));
        }

        mPlaybackFragment.updateGridView(channelInfo);
    }


    /**
     * 单服务器建联
     * @param node 对应车辆
     */
    private void loginSingleCenterServer(Node node){
        // First, on an io thread, looks up the device's video address and logs out the previous
        // device. Then the login runs, and on the main thread the video fragment is initialised.
        // The login callable runs only at subscribe time, so it reads the video IP and port after
        // searchVideoAddressById has set them. On failure the progress view is hidden and the
        // error reported.
        showLoadDialog();
        ConnectedCarInfoEntity connectedCarInfoEntity = node2ConnectedCarInfoEntity(node);
        Observable<Integer> loginObservable = Observable.fromCallable(() -> {
            connectedCarInfoEntity.setTransmitIp(mNetBiz.getVideoIp());
            connectedCarInfoEntity.setTransmitPort(mNetBiz.getVideoPort());
            return mLoginBiz.loginServer(connectedCarInfoEntity, null);
        });

        Disposable d = Observable.fromCallable(() -> {
            mNetBiz.searchVideoAddressById(node.getDeviceId());
            return logoutDevice();
        }).subscribeOn(Schedulers.io())
                .flatMap(o -> loginObservable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(message -> {
                    mRealVideoFragment.initVideoData(connectedCarInfoEntity);
                    mRealVideoFragment.addVideoFragment();
                    dismissLoadDialog();
                }, throwable -> {
                    dismissLoadDialog();
                    LogUtils.INSTANCE.e("loginSingleCenterServer", throwable.getLocalizedMessage());
                    CrashReport.postCatchedException(throwable);
                });
        mCompositeDisposable.add(d);
    }

    private int logoutDevice(){
        // Closes every open video before the server logout and returns the logout result.
        // logoutToLogin checks the fragment for null before calling this.
        mRealVideoFragment.closeAllVideo();
        return  mLoginBiz.logout(null);
    }

    /**
     * 缓存选中的车辆和车组id，以及当前登录用户名和服务器地址
     */
    private void saveCheckedCarNodes(){
        // Saves checked vehicle ids, checked groups with no vehicle nodes, and the current user
        // name and server IP. updateSubscribeCarList compares that user and IP to decide whether
        // the saved selection belongs to the current login.
        if(mTreeAdapter == null) return;
        Set<String> checkedCarIds = mTreeAdapter.getCheckedCarNode();
        Set<String> checkedGroupIds = mTreeAdapter.getCheckedGroupNoCarNode();
        SharedPreferencesUtil.getInstance().putSubscribeCarList(checkedCarIds);
        SharedPreferencesUtil.getInstance().putSubscribeCarGroupList(checkedGroupIds);
        SharedPreferencesUtil.getInstance().setUserName(mGlobalDataUtils.getUserName());
        SharedPreferencesUtil.getInstance().setLoginIp(mGlobalDataUtils.getServerIP());
    }

    /**
     * DrawerLayout侧边栏打开事件
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        // Posts HideMarkerOuter on every drawer open, matching the post in openDrawLayout.
        LogUtils.INSTANCE.d(TAG, "onDrawerOpened");
        EventBus.getDefault().post(new MessageEvent.HideMarkerOuter());
    }

    /**
     * DrawerLayout侧边栏关闭事件
     */
    @Override
    public void onDrawerClosed(View drawerView) {
        LogUtils.INSTANCE.d(TAG, "onDrawerClosed");
    }

    /**
     * DrawerLayout滑动事件
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    /**
     * newState：表示滑动状态
     * STATE_IDLE:表示什么都没做
     * STATE_DRAGGING：表示正在滑动
     * STATE_SETTLING：表示滑动之后的加速移动
     */
    @Override
    public void onDrawerStateChanged(int newState) {
        // Only a user drag resets checkbox visibility; opens and closes in code do not reach this
        // branch.
        if (newState == DrawerLayout.STATE_DRAGGING) {
            // 重置checkbox显示状态
            resetCheckboxStatus();
        }
        LogUtils.INSTANCE.d(TAG, "onDrawerStateChanged newState == " + newState);
    }

    /**
     * 回车键处理
     * @return true
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Enter clicks the search icon when the box has text and is always consumed. Actions
        // without a key event return false and go to default handling.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if(StringUtil.isNotEmpty(getSearchTextStr())){
                mSearchImageView.performClick();
            }
            return true;
        }

        return false;
    }

    /**
     *  车辆树初始化
     */
    private void initCarListTreeAdapter() {
        // The adapter shares mAllNodesList. Pull-to-refresh is disabled because reloading happens
        // through the refresh button.
        mTreeAdapter = new CarListTreeAdapter<>(mTreeListView, getApplicationContext(), mAllNodesList,
                10);
        mTreeAdapter.setOnTreeNodeClickListener(this);
        mTreeListView.setAdapter(mTreeAdapter);
        mTreeListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    /**
     * 设置车辆数据显示
     */
    private void setCarListTreeAdapter(List<Node> sourceNodes){
        // Sorting and adapter refresh run on a new thread; notifyTreeNodes then runs on the main
        // thread. On error the refresh button is re-enabled and the progress view hidden.
        Disposable d = Observable.fromCallable(() -> {
            TreeHelper.getSortedNodes(sourceNodes, 10);
            mTreeAdapter.refreshTreeDatas(sourceNodes);
            return 0;
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> notifyTreeNodes(), throwable -> dealRefreshTreeException(throwable));

        mCompositeDisposable.add(d);
    }


    /**
     * 异常处理
     * @param throwable 异常
     */
    private void dealRefreshTreeException(Throwable throwable){
        // Restores the refresh button and hides progress, so the user can retry after a failed
        // build.
        setViewStatus();
        dismissLoadDialog();
        LogUtils.INSTANCE.e("setCarListTreeAdapter", throwable.getLocalizedMessage());
        CrashReport.postCatchedException(throwable);
    }

    private void notifyTreeNodes(){
        // Restores saved checks before the redraw event. mTreeNodes then takes the adapter's built
        // node list for search and the map. Subscription runs after that, and progress is hidden
        // last.
        updateSubscribeCarList();
        mTreeAdapter.setListViewOnItemListener(mTreeListView);
        EventBus.getDefault().post(new MessageEvent.TreeNotifyDataSetChanged());
        mTreeNodes = mTreeAdapter.getAllNodes();
        setTreeNodes();
        setViewStatus();
        subscribeVehicleStatus();
        dismissLoadDialog();
    }

    /**
     * 树刷新按钮状态设置
     */
    private void setViewStatus(){
        // Re-enables the refresh button that queryCarList disabled, and hides the progress view.
        setRefreshStatus(true);
        dismissLoadDialog();
    }

    // 已选中的车辆更新
    private void updateSubscribeCarList() {
        String preLoginName = SharedPreferencesUtil.getInstance().getUserName();
        String curLoginName = mGlobalDataUtils.getUserName();
        String preLoginIp = SharedPreferencesUtil.getInstance().getLoginIp();
        String curLoginIp = mGlobalDataUtils.getServerIP();
        LogUtils.INSTANCE.d("updateSubscribeCarList", "updateSubscribeCarList start");
        // Saved vehicle and group checks are applied only when both the user name and the server
        // IP match the last save; otherwise the tree keeps its default checks.
        if(preLoginName.equals(curLoginName) && preLoginIp.equals(curLoginIp)){
            Set<String> carSet = SharedPreferencesUtil.getInstance().getSubscribeCarList();
            Set<String> carGroupSet = SharedPreferencesUtil.getInstance().getSubscribeCarGroupList();
            LogUtils.INSTANCE.d("updateSubscribeCarList", "carSet = " + carSet + ", mTreeAdapter == " + mTreeAdapter);
            if(carSet != null && mTreeAdapter != null){
                mTreeAdapter.updateCarListChecked(carSet);
            }

            if(carGroupSet != null && mTreeAdapter != null){
                mTreeAdapter.updateCarGroupListChecked(carGroupSet);
            }
        }
    }


    /**
     * 将车辆树的所有节点缓存给地图
     */
    private void setTreeNodes(){
        // The map fragment exists only after the real-time tab has been shown; otherwise nothing
        // is passed.
        if(mMapFragment == null) return;
        mMapFragment.setAllNodes(mTreeNodes);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Node> getTreeNodes(){
        return mTreeNodes;
    }

    /**
     * 将车辆信息添加到节点列表，并记录需要订阅的车辆
     */
    private void addToList(CarListBean carListBean) {
        // Adds a node for each vehicle on the page. An id seen for the first time is queued in
        // mCurrentSubscribingCarIdMap, and every id is recorded as seen. A page without vehicle
        // entries adds nothing.
        if(carListBean == null) return;
        List<CarListBean.Param.CarInfos> carInfos = carListBean.getParam().getCarInfos();
        if(carInfos == null || carInfos.size() == 0) return;

        for (int i = 0; i < carInfos.size(); i++) {
            CarListBean.Param.CarInfos item = carInfos.get(i);
            final String vehicleId = item.getVehicleId();
            resetVehicleDatas(item);
            if (!mSubscribedCarIdMap.containsKey(vehicleId)) {
                mCurrentSubscribingCarIdMap.put(vehicleId, vehicleId);
            }

            mSubscribedCarIdMap.put(vehicleId, vehicleId);
        }
    }


    private void setSearchAdapter(){
        // The adapter receives mSearchNodes itself, so searchTreeList's refills show up through
        // setSearchNodes.
        mSearchCarAdapter = new SearchCarAdapter(this, mSearchNodes, R.layout.list_cars_item, mSearchListView);
        mSearchCarAdapter.setOnTreeNodeClickListener(this);
    }

    public void setSubscribeListener(OnChangeGPSSubscribeListener ol) {
        mSubscribeListener = ol;
    }


    /**
     * 关闭侧边栏，实时监控页下选中该节点
     */
    private void clickedLeafShowFragment(Node node) {
        // Closes the drawer; on the real-time tab it also checks the clicked node in the tree.
        closeDrawLayout();
        if(OPTIONS_REALTIMES != sCurrentOption) return;
        mTreeAdapter.checkNode(node, true);
    }

    //车和车组分别进行处理和缓存
    private void resetVehicleDatas(CarListBean.Param.CarInfos carInfos) {
        // Builds a vehicle node and labels it with its plate, or its device id when the plate is
        // empty. Ids that are empty are logged and dropped. A vehicle already cached with the same
        // label and a non-zero channel count is skipped. Otherwise it is cached and added, so the
        // same id with a changed label or zero channels is added again. For example, an id cached
        // with plate P and seen again with plate P and 4 channels is skipped; with 0 channels it
        // is added a second time.
        Node currentNode = new Node();
        String id = carInfos.getVehicleId();

        currentNode.carInfos2Node(carInfos);

        if (StringUtil.isEmpty(id)) {
            LogUtils.INSTANCE.d(TAG, "resetVehicleDatas id = "+ id + ", carInfos = "+carInfos);
            return;
        }

        String plateOrDeviceId = StringUtil.isEmpty(carInfos.getVehicleLicense())
                ? carInfos.getDeviceId() : carInfos.getVehicleLicense();


        if (mAllNodeIdMap.containsKey(id) && plateOrDeviceId.equals(mAllNodeIdMap.get(id))
                && carInfos.getChannelNum() != 0) {
            LogUtils.INSTANCE.d("searchRemainCarList", ", channelCount is " + carInfos);
            return;
        }

        mAllNodeIdMap.put(id, plateOrDeviceId);
        mAllNodesList.add(currentNode);
    }

    private void resetGroupDatas(String groupID, String parentId, String groupName) {
        // A group is skipped when its id is cached with the same name; a renamed group is added as
        // a new node.
        Node currentNode = new Node(groupID, parentId, groupName, Node.CARGROUP);
        if (mAllNodeIdMap.containsKey(groupID)
                && groupName.equals(mAllNodeIdMap.get(groupID))) { //名称变化也是该新建
            return;
        }

        mAllNodeIdMap.put(groupID, groupName);
        mAllNodesList.add(currentNode);
    }

    private void searchGroupList() {
        // Blocking request, so it runs on the caller's worker thread. On a missing response or a
        // non-zero error code it hides progress and returns, and the caller still goes on to load
        // vehicles.
        CargroupBean carGroupList = mServerUtils.getCarGroups();
        if (carGroupList == null || carGroupList.getParam() == null
                || carGroupList.getParam().getErrorCode() != 0) {

            dismissLoadDialog();
            return;
        }

        List<CargroupBean.Param.GroupList> groupLists = carGroupList.getParam().getGroupList();
        for (int i = 0; i < groupLists.size(); i++) {
            CargroupBean.Param.GroupList currentGroup = groupLists.get(i);
            resetGroupDatas(currentGroup.getGroupId(),
                    currentGroup.getParentId(), currentGroup.getGroupName());
        }

        // Collections.sort is stable, so sorting by name and then by type leaves nodes grouped by
        // type with name order kept within each type.
        Collections.sort(mAllNodesList, new NameComparator());
        Collections.sort(mAllNodesList, new TypeComparator());
        LogUtils.INSTANCE.d(TAG, "mAllNodesList = " + mAllNodesList);
    }

    /**
     * 获取车组或车辆列表<br>
     * <p>
     * pageNumber 为 -1 时取车组列表，否则为车辆列表的页码
     */
    private CarListBean searchCarList(int pageNumber) throws JSONException {
        LogUtils.INSTANCE.d(TAG, "addTotal is " + pageNumber + " thread = " + Thread.currentThread().getName());

        CarListBean carListBean = new CarListBean();
        if (-1 == pageNumber) {
            searchGroupList();
        } else {
            carListBean = mServerUtils.getCarListbean(pageNumber, SERACH_CARNUMS);
        }

        carListBean.pageIndex = pageNumber;
        return carListBean;
    }

    /**
     * 获取车组或车辆列表<br>
     * <p>
     * 当车辆列表大于3000条时，取出来自动再取
     */
    private void queryCarList() {

        showLoadDialog();
        mAllNodesList.clear();
        mAllNodeIdMap.clear();
        mTreeNodes.clear();
        setRefreshStatus(false);
        if (mSearchCarListDisposable != null && !mSearchCarListDisposable.isDisposed()) {
            mSearchCarListDisposable.dispose();
        }
        LogUtils.INSTANCE.d("queryCarList", "queryCarList start");

        mSearchCarListDisposable = Observable.fromCallable(() -> {
            searchGroupList();
            CarListBean carListBean = mServerUtils.getCarListbean(1, SERACH_CARNUMS);
            if (carListBean == null || carListBean.getParam() == null
                    || carListBean.getParam().getErrorCode() != 0) {

                dismissLoadDialog();
                LogUtils.INSTANCE.d("queryCarList", "queryCarList err");
                return 0;
            }

            addToList(carListBean);
            int countSize = carListBean.getParam().getCarInfoCount();
            // Page count is the ceiling of countSize / 3000: 6500 cars give result 2 and remainder
            // 500, so 3 pages; 6000 give exactly 2; 0 gives 0.
            int result = countSize / SERACH_CARNUMS;

            return countSize % SERACH_CARNUMS == 0 ? result : result + 1;
        }).flatMap(o -> Observable.fromCallable(() -> {
            // Lists the pages still to fetch: a total of 3 gives [2, 3]; a total of 0 or 1 gives
            // an empty list.
            int totalPage = o;
            List<Integer> index = new ArrayList<>();
            for (int i = 2; i < totalPage + 1; i++)
                index.add(i);
            return index;
        })).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::searchRemainCarList, throwable -> {
                    dismissLoadDialog();
                    CrashReport.postCatchedException(throwable);
                    LogUtils.INSTANCE.e("queryCarList", throwable.getLocalizedMessage());
                });
        mCompositeDisposable.add(mSearchCarListDisposable);
    }

    // 刷新按钮状态设置
    private void setRefreshStatus(boolean enabled) {
        // Switches the button icon and its enabled state together.
        int resId = enabled ? R.drawable.refresh_icon : R.drawable.refresh_icon_default;
        mRefreshButton.setBackgroundResource(resId);
        mRefreshButton.setEnabled(enabled);
    }

    /**
     * 开线程池一样取剩余车辆信息
     */
    private void searchRemainCarList(List<Integer> remainPageCounts) {
        // Each page is fetched on its own new thread, and the fetches run at the same time.
        // Results are merged on the main thread, so addToList is not run concurrently. The
        // completion count triggers TreeLoadCompleted when it reaches the number of pages. For
        // example, with pages [2, 3, 4] the third result brings mCountThread to 3, which resets it
        // and posts the event. An empty list posts the event at once.
        if (remainPageCounts.size() == 0) {
            EventBus.getDefault().post(new MessageEvent.TreeLoadCompleted());
            return;
        }

        for (int i = 0; i < remainPageCounts.size(); i++) {
            final int index = i;
            Observable.fromCallable(() -> searchCarList(remainPageCounts.get(index)))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(carListBean -> {
                        // A bean without param is still counted, so it does not hold back
                        // completion.
                        if(carListBean.getParam() != null)
                            addToList(carListBean);
                        LogUtils.INSTANCE.d("searchRemainCarList", "pageIndex == " + carListBean.pageIndex);
                        mCountThread += 1;

                        if(mCountThread == remainPageCounts.size()){
                            mCountThread = 0;
                            EventBus.getDefault().post(new MessageEvent.TreeLoadCompleted());
                        }
            }, throwable -> {
                LogUtils.INSTANCE.e("searchRemainCarList", throwable.getLocalizedMessage());
                CrashReport.postCatchedException(throwable);
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void treeLoadCompleted(MessageEvent.TreeLoadCompleted treeLoadCompleted) {
         setCarListTreeAdapter(mAllNodesList);
        LogUtils.INSTANCE.d("queryCarList", "queryCarList end");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setUserPower(MessageEvent.SetUserPower setUserPower) {
        setOptionSelector();
    }

    /**
     * 订阅车辆状态
     */
    private void subscribeVehicleStatus() {
        // Not used in single-center mode. Takes a snapshot of the queued vehicle ids and, on a new
        // thread, starts online notifications and the GPS subscription for them. Nothing happens
        // when no ids are queued.
        if(mGlobalDataUtils.isSingleCenterServer()) return; //单服务器不订阅
        Object[] carIDs = mCurrentSubscribingCarIdMap.values().toArray();
        if (carIDs.length == 0) return;

        Disposable d = Observable.fromCallable(() -> {
            mNetBiz.startRecvDevOnline(carIDs);
            mNetBiz.dynamicGpsSub(carIDs);
            LogUtils.INSTANCE.d("subscribeVehicleStatus", "startRecvDevOnline");
            return 0;
        }).subscribeOn(Schedulers.newThread())
                .subscribe();
        mCompositeDisposable.add(d);
    }

    /**
     * 点屏幕其他地方，自动隐藏键盘的实现
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a down press, hides the keyboard when the touch falls outside the focused input and
        // dispatches normally. Other events go to the window and then to onTouchEvent, the same
        // steps the platform's default dispatch uses.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (mMangroveUtils.isShouldHideInput(v, ev)) {
                InputMethodManagerUtils.closeInputMethod(this, v);
            }

            return super.dispatchTouchEvent(ev);
        }

        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }


    /**
     * Reruns the search after every text change; clearing the box brings back the tree.
     */
    private class MyTextWatcher extends TextWatcherImpl {
        @Override
        public void afterTextChanged(Editable s) {
            String content = s.toString();
            setSearchByKey(content);
        }
    }
}
