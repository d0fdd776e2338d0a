/*
 * Shows the vehicle map and keeps vehicle markers in step with the nodes the user has checked and
 * with status reports that arrive as EventBus events. A checked node flows from
 * onChangeGPSSubscribe or resetMapMarker through updateMapMarker into the add and update batches,
 * which addOrUpdateGps then pushes to the map utility. A one-minute timer and the VehicleStatus
 * event prune markers through removeVehicleMarkerFromMap. mCurrentCheckedDeviceId holds the
 * highlighted vehicle, and DEFAULT_ID means no vehicle is highlighted. mBaseInfoMap is assigned in
 * onResume, so code that reaches it needs onResume to have run first.
 */
package com.melbetra.forest.monitor.view;

import android.Manifest;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.melbetra.forest.base.entity.ConnectedCarInfoEntity;
import com.melbetra.forest.base.entity.HttpMsg;
import com.melbetra.forest.base.entity.MessageEvent;
import com.melbetra.forest.base.entity.Node;
import com.melbetra.forest.base.fragment.BaseFragment;
import com.melbetra.forest.base.service.ServerUtils;
import com.melbetra.forest.listener.OnChangeGPSSubscribeListener;
import com.melbetra.forest.listener.OnLoadListener;
import com.melbetra.forest.login.viewmodel.LoginViewModel;
import com.melbetra.forest.monitor.model.MapBaseUtils;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.tab.utils.UserPower;
import com.melbetra.forest.tab.view.MainTabActivity;
import com.melbetra.forest.utils.DateUtils;
import com.melbetra.forest.utils.GlobalDataUtils;
import com.melbetra.forest.utils.PermissionsChecker;
import com.melbetra.forest.utils.SharedPreferencesUtil;
import com.melbetra.forest.video.real.RealVideoActivity;
import com.symetia.baidumapsdk.BaseMapBDUtil;
import com.symetia.rmmapdemo.api.OnMyMarkerClickListener;
import com.symetia.rmmapdemo.api.RmMapView;
import com.symetia.rmmapdemo.entity.RMGPSData;
import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmmapdemo.utils.LogManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object serves as popup action handler, GPS subscribe listener, load and permission callback,
 * and map touch, marker and status listener. All of these callbacks read and write the same
 * selection fields.
 */
public class MapFragment extends BaseFragment implements MarkPopWindow.OnActionListener, OnChangeGPSSubscribeListener,
        OnLoadListener, PermissionsChecker.PermissionCheckListener, RmMapView.OnMyMapTouchListener, OnMyMarkerClickListener, RmMapView.onMapStatusChangeListener {
    private static final String TAG = MapFragment.class.getSimpleName();

    /**
     * Sentinel device id meaning no vehicle is selected. It is always compared with equals, never
     * by reference.
     */
    private static final String DEFAULT_ID = "-1";
    /**
     * 60 * 1000 = 60,000 ms. It is used as both the initial delay and the period of the
     * marker-pruning timer.
     */
    private static final int DELAY_TIME = 60 * 1000;
    @BindView(R.id.bmapView)
    public RmMapView mRmMapView;

    /**
     * Holds a device id, not a node id. It names the vehicle whose outer overlay is currently
     * drawn.
     */
    private String mCurrentCheckedDeviceId = DEFAULT_ID;
    private ServerUtils mServerUtils = ServerUtils.getInstance();
    private MapBaseUtils mMapBaseUtils = MapBaseUtils.getInstance();
    private ConnectedCarInfoEntity mInfoEntity;
    private LoginViewModel mLoginViewModel;
    private boolean isRegisterLoginModel = false;
    private MainTabActivity mainTabActivity;
    /**
     * Last accepted click time per device id, used by the one-second debounce in onMyMarkerClick.
     * removeOuterOverlay drops the entry, so after a deselect the first click on that vehicle is
     * not debounced.
     */
    private final Map<String, Long> mClickTimeMap = new ConcurrentHashMap<>();
    /**
     * Keyed by node id. It holds every vehicle currently drawn, and the prune logic uses it to
     * decide whether a node is on the map.
     */
    private Map<String, RMGPSData> mCurrentAllRmGpsDataMap = new ConcurrentHashMap<>();
    /**
     * Add and update batches, keyed by node id, for the next addOrUpdateGps call. Callers clear
     * both before building a new batch.
     */
    private Map<String, RMGPSData> mCurrentAddRmGpsDataMap = new ConcurrentHashMap<>();
    private Map<String, RMGPSData> mCurrentUpdateRmGpsDataMap = new ConcurrentHashMap<>();
    private List<Node> mAllNodes;
    private ConnectedCarInfoEntity mCarInfoEntity;
    private PermissionsChecker mPermissionsChecker;
    protected BaseMapBDUtil mBaseInfoMap;
    /**
     * Set when a selection moves the map, so that the next onMapStatusChange does not save that
     * move as the user's position.
     */
    private boolean isClickMapMarker = false;
    private MarkPopWindow mMarkPopWindow;
    private Disposable mUpdateDisposable;
    private Node mCurrentNode;
    private View mTriggerView;
    private Disposable mOlDisposable;
    /**
     * Read only once, on the first registerLoginViewModel call. It chooses which login call
     * onPlayVideo makes.
     */
    private boolean isS17Device;

    /**
     * Guarded so the login observer is registered only once. It needs mLoginViewModel, which
     * initViewModel sets in doBusiness. The observer ignores null values and values that arrive
     * while the fragment is hidden. A value of 0 opens live video; any other value shows the
     * connect-failure toast.
     */
    private void registerLoginViewModel() {
        if (isRegisterLoginModel) return;
        isRegisterLoginModel = true;
        isS17Device = mServerUtils.isS17();
        mLoginViewModel.mLoginServerLiveData.observe(this, integer -> {
            if (!isVisible()) return;
            if (null == integer) return;
            dismissLoadDialog();
            if (0 != integer) {
                showToast(getString(R.string.preview_connect_device_fail));
                return;
            }
            LogManager.d(TAG, "strMap is " + integer);
            // mInfoEntity was stored by onPlayVideo just before the login started, so the video
            // screen gets the vehicle that was tapped.
            Intent intent = new Intent(mainTabActivity, RealVideoActivity.class);
            intent.putExtra("ConnectedCarInfoEntity", mInfoEntity);
            startActivity(intent);

        });
    }

    private void initViewModel() {
        mLoginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
    }

    /**
     * Sorts the node into the update batch when the map utility already has a name marker for its
     * device id, and into the add batch otherwise. The marker lookup uses the device id, while all
     * three maps are keyed by node id.
     */
    private void createMapMarker(Node node, boolean b) {
        RMGPSData data = createRmgpsData(node);
        if (mBaseInfoMap.getAllVehicleNameMarker().containsKey(node.getDeviceId())) {
            mCurrentUpdateRmGpsDataMap.put(node.getId(), data);
        } else {
            mCurrentAddRmGpsDataMap.put(node.getId(), data);
        }
        mCurrentAllRmGpsDataMap.put(node.getId(), data);
    }

    /**
     * Converts a Node into map data. A null node point leaves the RMGPSPoint coordinates unset.
     * The time string is converted through DateUtils.strToStrLong.
     */
    private RMGPSData createRmgpsData(Node node) {
        RMGPSPoint rmGpsPoint = new RMGPSPoint();
        if (null != node.getPoint()) {
            rmGpsPoint.latitude = node.getPoint().latitude;
            rmGpsPoint.longitude = node.getPoint().longitude;
        }
        return new RMGPSData.RMGPSDataBuild().setDeviceId(node.getDeviceId()).setVehicleId(node.getId())
                .setVisibleChannel(node.getChannelCount()).setVehicleName(node.getName()).setTime(DateUtils.strToStrLong(node.getTime()))
                .setRMGPSPoint(rmGpsPoint).setSpeed(node.getSpeed()).setGPSStatus(node.getOnline()).setAngle(node.getCource()).build();
    }

    /**
     * Replaces the node list, then removes from the map every vehicle in it that already has a
     * name marker and drops it from the drawn set. Those vehicles are drawn again as additions on
     * the next refresh. The method returns early when the list is null or no markers exist.
     */
    public synchronized void setAllNodes(List<Node> allNodes) {
        this.mAllNodes = allNodes;
        Map<String, Marker> map = mBaseInfoMap.getAllVehicleNameMarker();
        if (mAllNodes == null || map.size() == 0) return;
        for (Node node : mAllNodes) {
            if (node.getDeviceId() == null)
                continue;
            if (map.get(node.getDeviceId()) != null) {
                mBaseInfoMap.removeVehicle(node.getDeviceId(), node.getName());
                mCurrentAllRmGpsDataMap.remove(node.getId());
            }

        }
    }

    /**
     * Disposes any earlier timer first, so only one interval runs at a time. Ticks are observed on
     * the main thread, and a tick is skipped when the node list is null or empty. Errors are only
     * logged, and they end the interval.
     */
    private void startTimerTask() {
        freeTimerTask();
        mUpdateDisposable = Observable.interval(DELAY_TIME, DELAY_TIME, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(t -> {
                    if (mAllNodes == null || mAllNodes.size() == 0) return;
                    removeVehicleMarkerFromMap();
                }, e -> LogManager.e("startTimerTask", e.getLocalizedMessage()));
    }

    private void freeTimerTask() {
        if (mUpdateDisposable != null && !mUpdateDisposable.isDisposed())
            mUpdateDisposable.dispose();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRmMapView.onCreate(savedInstanceState);
    }

    /**
     * Centers the map on the coordinates that setCurrentLocationStatus last saved to preferences.
     */
    private void showUpLocation() {
        double latitude = SharedPreferencesUtil.getInstance().getLatitude();
        double logitude = SharedPreferencesUtil.getInstance().getLogitude();
        mBaseInfoMap.setMapCenter(latitude, logitude);

    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_map;
    }

    @Override
    public void initViews(View view) {

    }

    /**
     * Runs the fragment setup in order: timer, GPS subscribe listener, permission checker,
     * EventBus registration, view model, marker click listener. The view model must exist before
     * onPlayVideo can call registerLoginViewModel.
     */
    @Override
    public void doBusiness(Context mContext) {
        startTimerTask();
        mainTabActivity.setSubscribeListener(this);
        this.mPermissionsChecker = mainTabActivity.getPermissionsChecker();
        registerEventBus();
        initViewModel();
        mRmMapView.setOnMyMarkerClickListener(this);
    }


    /**
     * Removes the highlight and its debounce entry when a vehicle is selected, then resets the
     * selection. The posted DismissPopWindow event is handled by dismissPopWindow below.
     */
    private void removeOuterOverlay() {
        if (!DEFAULT_ID.equals(mCurrentCheckedDeviceId)) {
            mBaseInfoMap.removeOverlay(mCurrentCheckedDeviceId);
            mClickTimeMap.remove(mCurrentCheckedDeviceId);
        }
        mCurrentCheckedDeviceId = DEFAULT_ID;
        EventBus.getDefault().post(new MessageEvent.DismissPopWindow());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dismissPopWindow(MessageEvent.DismissPopWindow dismissPopWindow) {
        if (null != mMarkPopWindow && mMarkPopWindow.isShowing()) {
            mMarkPopWindow.dismiss();
        }
    }


    /**
     * Offline vehicles are refused with a toast. Otherwise the entity and view are stored for the
     * permission callbacks, and a RECORD_AUDIO check runs with request code 1. The result comes
     * back through permissionAccess or permissionDenied.
     */
    @Override
    public void onInterCom(View carView, ConnectedCarInfoEntity carInfoEntity) {
        if (!carInfoEntity.isOnLine()) {
            showToast(getString(R.string.map_tip_offline));
            return;
        }
        mCarInfoEntity = carInfoEntity;
        mTriggerView = carView;
        mPermissionsChecker.setRequestCode(1);
        mPermissionsChecker.doCheck(mainTabActivity, Manifest.permission.RECORD_AUDIO, this);
    }

    /**
     * A channel bit of 0 means the user has no channel permission, and a channel count of 0 means
     * the vehicle has no channels; either stops playback with a toast. The overlay is hidden
     * before the node is forwarded to the playback listener, if one is set.
     */
    @Override
    public void onPlayBack(Node node) {
        if (node.getOnline() == 0 || node.getOnline() == 3) {
            showToast(getString(R.string.map_tip_offline));
        }
        if (0L == node.getChannelBit()) {
            showToast(getString(R.string.map_tip_nochannelpower));
            return;
        }
        if (node.getChannelCount() == 0) {
            showToast(getString(R.string.map_tip_no_channel));
            return;
        }
        EventBus.getDefault().post(new MessageEvent.HideMarkerOuter());
        if (null != onPlayBackListener) {
            onPlayBackListener.onPlayBack(node);
        }
    }

    /**
     * Checks run in this order: online, the user's video power, channel count, channel bit. The
     * first failure shows its toast and returns. On success the loading dialog opens and the login
     * starts; the login observer dismisses the dialog when a result arrives.
     */
    @Override
    public void onPlayVideo(ConnectedCarInfoEntity carInfoEntity) {
        EventBus.getDefault().post(new MessageEvent.HideMarkerOuter());
        if (!carInfoEntity.isOnLine()) {
            showToast(getString(R.string.map_tip_offline));
            return;
        }
        if (!UserPower.Companion.get().isOpenVideo()) {
            showToast(getString(R.string.prompt_no_play_permission));
            return;
        }
        if (carInfoEntity.getChannelCount() == 0) {
            showToast(getString(R.string.map_tip_no_channel));
            return;
        }
        if (carInfoEntity.getChannelBit() == 0) {
            showToast(getString(R.string.map_tip_nochannelpower));
            return;
        }
        registerLoginViewModel();
        EventBus.getDefault().post(new MessageEvent.HideMarkerOuter());
        showLoadDialog();
        mInfoEntity = carInfoEntity;
        if (isS17Device) {
            mLoginViewModel.loginS17Server(carInfoEntity, null);
        } else {
            mLoginViewModel.loginServer(carInfoEntity);
        }

    }

    /**
     * The text popup receives this fragment as its load listener, so the popup drives this
     * fragment's loading dialog.
     */
    @Override
    public void onSendText(ConnectedCarInfoEntity carInfoEntity) {
        if (!carInfoEntity.isOnLine()) {
            showToast(getString(R.string.map_tip_offline));
            return;
        }
        TextPopWindow mPopWindow = new TextPopWindow(mainTabActivity, carInfoEntity);
        mPopWindow.setOnLoadListener(this);
        mPopWindow.showPopupWindow();

    }

    /**
     * A null point, or latitude and longitude both exactly 0, is treated as having no position,
     * and nothing is drawn. needResetZoom is true for background refreshes from resetMapMarker and
     * false for user checks. For example, a refresh for device A while B is selected only queues
     * A's data and returns at the next check.
     */
    private void updateMapMarker(Node node, boolean needResetZoom, boolean showWindow) {
        if (node.getPoint() == null || (0 == node.getPoint().latitude && 0 == node.getPoint().longitude)) return;
        createMapMarker(node, !needResetZoom);
        RMGPSPoint latLng = node.getPoint();
        mCurCarId = node.getDeviceId();
        // Background refreshes only move the map for the currently selected vehicle
        if (needResetZoom && !mCurCarId.equals(mCurrentCheckedDeviceId)) return;
        // Moving to a different vehicle removes the previous vehicle's highlight, so at most one
        // overlay stays drawn.
        if (!DEFAULT_ID.equals(mCurrentCheckedDeviceId) && !mCurCarId.equals(mCurrentCheckedDeviceId)) {
            mBaseInfoMap.removeOverlay(mCurrentCheckedDeviceId);
        }
        if (latLng != null) {
            // With showWindow, the vehicle becomes the selection, the map zooms to its maximum
            // level, and that center and zoom are saved as the user's location.
            if (showWindow) {
                mCurrentCheckedDeviceId = mCurCarId;
                mBaseInfoMap.setMapZoomLevel(mBaseInfoMap.getMaxZoomLevel());
                setCurrentLocationStatus((float) latLng.latitude, (float) latLng.longitude, mBaseInfoMap.getMapZoomLevel());
                addOverlay(mCurCarId, node);
                LogManager.d(TAG, "latLng is " + latLng.longitude + ", " + latLng.latitude);
            }
            LogManager.e(TAG, "updateMapMarker node is " + node);
            // Both address lookups report to formattedAddress. Each reply overwrites the popup's
            // address, so the later reply is the one shown.
            mServerUtils.getAddressByV2(latLng.latitude, latLng.longitude, this::formattedAddress);
            mServerUtils.getAddressByV3(latLng.latitude, latLng.longitude, this::formattedAddress);

            mBaseInfoMap.setMapCenter(latLng.latitude, latLng.longitude);

            // Redraws the selected vehicle's overlay, so its icon follows the node's current
            // online status.
            if (!DEFAULT_ID.equals(mCurrentCheckedDeviceId) && mCurCarId.equals(mCurrentCheckedDeviceId)) {
                mBaseInfoMap.removeOverlay(mCurCarId);
                addOverlay(mCurCarId, node);
            }
        } else {
            mBaseInfoMap.removeOverlay(mCurrentCheckedDeviceId);
        }
        updateMarkWindowView(node, latLng);
    }

    /**
     * Does nothing unless a popup is showing. The popup entity is rebuilt from the node, and the
     * popup moves only when the coordinates are not both 0.
     */
    private void updateMarkWindowView(Node node, RMGPSPoint latLng) {
        if (null == mMarkPopWindow || !mMarkPopWindow.isShowing())
            return;
        mInfoEntity = mainTabActivity.node2ConnectedCarInfoEntity(node);
        mMarkPopWindow.updateView(mInfoEntity);
        if (latLng != null && (0 != latLng.latitude || 0 != latLng.longitude))
            mMarkPopWindow.setPosition(latLng.latitude, latLng.longitude);
    }

    /**
     * Unchecked nodes are ignored. Resetting the selection first stops updateMapMarker from
     * removing an overlay that is no longer current. Clearing the batches means this call applies
     * only this node. The popup opens only when showWindow is true.
     */
    @Override
    public void onChangeGPSSubscribe(Node node, boolean showWindow) {
        if (!node.isChecked()) return;
        mCurrentCheckedDeviceId = DEFAULT_ID;
        mCurrentNode = node;
        isClickMapMarker = true;
        mCurrentAddRmGpsDataMap.clear();
        mCurrentUpdateRmGpsDataMap.clear();
        updateMapMarker(node, false, showWindow);
        addOrUpdateGps();
        if (!showWindow) return;
        RMGPSPoint latLng = node.getPoint();
        refreshWindowInfo(node, latLng);
    }

    /**
     * Applies the add batch and then the update batch, skipping either one when it is empty, and
     * then re-clusters every marker. It does not clear the batches.
     */
    private void addOrUpdateGps() {
        if (mCurrentAddRmGpsDataMap.size() != 0) {
            mBaseInfoMap.addVehicleGPSOnMap(getRmGpsDataByMap(
                    mCurrentAddRmGpsDataMap));
        }
        if (mCurrentUpdateRmGpsDataMap.size() != 0) {
            mBaseInfoMap.updateVehicleGPS(getRmGpsDataByMap(
                    mCurrentUpdateRmGpsDataMap), false);
        }
        mBaseInfoMap.resetClusterAll(false);
    }

    /**
     * A what of 0 marks success: the address is read from result.formatted_address in the reply
     * JSON. Any other code clears the popup's address to an empty string. A parse error is only
     * logged and leaves the popup unchanged.
     */
    private void formattedAddress(HttpMsg msg) {
        if (msg.getWhat() == 0) {
            try {
                String data = msg.getMsg().toString();
                JSONObject addressNode = new JSONObject(data);
                JSONObject result = addressNode.getJSONObject("result");
                String formatted = result.getString("formatted_address");
                updateLocation(formatted);
            } catch (JSONException e) {
                LogManager.e(TAG, e.getMessage());
            }
        } else {
            updateLocation("");
        }

    }

    private void updateLocation(String address) {
        if (null == mMarkPopWindow || !mMarkPopWindow.isShowing())
            return;
        mMarkPopWindow.updateLocation(address);
    }

    /**
     * The map view is destroyed and its reference nulled before super tears down the view.
     */
    @Override
    public void onDestroyView() {
        mRmMapView.onDestroy();
        mRmMapView = null;
        super.onDestroyView();
    }

    /**
     * Unregisters events, posts a final overlay hide, stops the timer, and then recycles the map
     * utility.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterEventBus();
        recycle();
        freeTimerTask();
        mBaseInfoMap.recycle();
    }

    private void recycle() {
        mGlobalDataUtils.recycle();
        EventBus.getDefault().post(new MessageEvent.HideMarkerOuter());
    }

    /**
     * Saves the zoom, hides any overlay, and clears the selection, so a resumed map starts with
     * nothing highlighted.
     */
    @Override
    public void onPause() {
        super.onPause();
        mRmMapView.onPause();
        saveLastLocation();
        EventBus.getDefault().post(new MessageEvent.HideMarkerOuter());
        mCurrentCheckedDeviceId = DEFAULT_ID;
    }

    private void saveLastLocation() {
        float level = mBaseInfoMap.getMapZoomLevel();
        SharedPreferencesUtil.getInstance().setZoomLevel(level);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainTabActivity) {
            mainTabActivity = (MainTabActivity) context;
        }
    }

    /**
     * Fetches the map utility again on each resume. It then restores the saved zoom and center and
     * re-attaches the touch and status listeners.
     */
    @Override
    public void onResume() {
        super.onResume();
        mRmMapView.onResume();
        mBaseInfoMap = (BaseMapBDUtil) mRmMapView.getBaseInfoMapUtil();
        mBaseInfoMap.setMapDrawType(1);
        float zoomLevel = SharedPreferencesUtil.getInstance().getZoomLevel();
        mBaseInfoMap.showZoomControls(false);
        mBaseInfoMap.setMapZoomLevel(zoomLevel);
        showUpLocation();
        mRmMapView.setOnMyMapTouchListener(this);
        mRmMapView.setOnMapStatusChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        recycleDescriptor();
    }

    /**
     * Recycles every bitmap descriptor the map utility has collected. Clearing the list afterwards
     * keeps a later onStop from recycling the same descriptors again.
     */
    private void recycleDescriptor() {
        if (mBaseInfoMap == null || mBaseInfoMap.descriptors.size() == 0) return;
        for (BitmapDescriptor b : mBaseInfoMap.descriptors) {
            b.recycle();
        }
        mBaseInfoMap.descriptors.clear();
    }

    @Override
    public void showLoadDialog() {
        showLoading();
    }

    @Override
    public void dismissLoadDialog() {
        dismissLoading();
    }

    /**
     * Device id of the vehicle last handled by updateMapMarker or onMyMarkerClick.
     */
    private String mCurCarId;

    /**
     * Creates a new popup anchored on the map view each time. The node is stored so refreshPopMsg
     * can update the popup later. Positioning and address lookups happen only when a point is
     * known.
     */
    private void refreshWindowInfo(Node node, RMGPSPoint latLng) {
        mInfoEntity = mainTabActivity.node2ConnectedCarInfoEntity(node);
        mMarkPopWindow = new MarkPopWindow(mainTabActivity, mInfoEntity, node);
        mMarkPopWindow.setOnActionListener(this);
        mMarkPopWindow.showPopupWindow(mRmMapView);
        mCurrentNode = node;
        if (latLng == null) return;
        mMarkPopWindow.setPosition(latLng.latitude, latLng.longitude);
        mServerUtils.getAddressByV2(latLng.latitude, latLng.longitude, this::formattedAddress);
        mServerUtils.getAddressByV3(latLng.latitude, latLng.longitude, this::formattedAddress);
    }

    /**
     * Ignored until setAllNodes has supplied the node list. The reported nodes are chosen by the
     * map utility. Their online states go to the tree, and TreeCheckRefresh redraws them through
     * resetMapMarker. VehicleStatus then triggers pruning through refreshVehicleMarker.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void upLoadVehicleStatus(MessageEvent.UpLoadVehicle upLoadVehicle) {
        if (mAllNodes == null) {
            LogManager.d("addOnLineStatusNode", "upLoadVehicleStatus null");
            return;
        }
        ConcurrentHashMap<String, Node> hashMap = upLoadVehicle.getVehicleMap();
        List<Node> updateNodes = mMapBaseUtils.getCurrentReportLastNode(hashMap, mAllNodes);
        mCurrentAddRmGpsDataMap.clear();
        mCurrentUpdateRmGpsDataMap.clear();
        updateOlNodesView(updateNodes);
        EventBus.getDefault().post(new MessageEvent.TreeCheckRefresh(updateNodes));
        EventBus.getDefault().post(new MessageEvent.VehicleStatus(mAllNodes));
    }


    /**
     * Builds a map from numeric node id to online status on a single background thread, then posts
     * TreeNodesEvent on the main thread. Disposing the earlier build means only the newest report
     * is posted. A non-numeric id throws inside the callable, and the error is only logged.
     */
    private void updateOlNodesView(List<Node> updateNodes) {
        if (updateNodes.size() == 0) return;
        if (null != mOlDisposable && !mOlDisposable.isDisposed())
            mOlDisposable.dispose();
        Map<Integer, Integer> map = new ConcurrentHashMap<>();
        mOlDisposable = Observable
                .fromCallable(() -> {
                    for (Node node : updateNodes) {
                        map.put(Integer.valueOf(node.getId()), node.getOnline());
                    }
                    return map;
                }).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(olMap -> EventBus.getDefault().post(new MessageEvent.TreeNodesEvent(olMap, mAllNodes)),
                        e -> LogManager.e("updateOlNodesView", e.getLocalizedMessage()));

    }


    /**
     * Checked nodes with a point are queued through updateMapMarker in background mode. Other
     * nodes are removed only when they are drawn. The whole batch is applied once at the end.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void resetMapMarker(MessageEvent.TreeCheckRefresh refresh) {
        for (Node node : refresh.getNodes()) {
            if (node.isChecked() && node.getPoint() != null) {
                updateMapMarker(node, true, false);
            } else {
                if (mCurrentAllRmGpsDataMap.containsKey(node.getId())) {
                    mBaseInfoMap.removeVehicle(node.getDeviceId(), node.getName());
                    mCurrentAllRmGpsDataMap.remove(node.getId());
                }

            }
        }
        addOrUpdateGps();
    }

    /**
     * Takes a snapshot list, so the map utility never iterates the live concurrent map.
     */
    private List<RMGPSData> getRmGpsDataByMap(Map<String, RMGPSData> map) {
        return new ArrayList<>(map.values());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateOnMapStatus(MessageEvent.VehicleEvent event) {
        if (mAllNodes == null) return;
        refreshPopMsg();
    }

    /**
     * An event with what equal to 10 runs the intercom flow again for the stored entity and
     * trigger view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateMarkerStatus(MessageEvent.MarkEvent event) {
        if (10 == event.getWhat()) {
            onInterCom(mTriggerView, mInfoEntity);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshVehicleMarker(MessageEvent.VehicleStatus status) {
        status.getNodes();
        removeVehicleMarkerFromMap();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void removeMarkerOuter(MessageEvent.HideMarkerOuter event) {
        removeOuterOverlay();
    }

    /**
     * The checkbox flag is set before the listener check, so it is set even when no menu listener
     * exists.
     */
    @OnClick(R.id.iv_menu)
    public void toggleMenu(View view) {
        GlobalDataUtils.getInstance().setShowCheckbox(true);
        if (null == mOnToggleMenuListener) return;
        mOnToggleMenuListener.onToggleMenu(view);
    }

    /**
     * Records the online status of every node, removed or not, for the tree event. A vehicle is
     * removed only when isNeedRemoveMarker agrees and the vehicle is drawn. For example, node 5
     * checked with a point is kept, while node 7 unchecked and drawn is removed. The posted map
     * still holds both 5 and 7.
     */
    private void removeVehicleMarkerFromMap() {
        if (mBaseInfoMap == null) return;
        String deviceId;
        Map<Integer, Integer> map = new ConcurrentHashMap<>();
        boolean isNeedRefresh = false;
        for (Node n : mAllNodes) {
            deviceId = n.getId();
            // Node ids must be numeric, or Integer.valueOf throws and stops the loop.
            map.put(Integer.valueOf(deviceId), n.getOnline());
            if (!isNeedRemoveMarker(n)) {
                continue;
            }
            if (mCurrentAllRmGpsDataMap.containsKey(deviceId)) {
                LogManager.e("removeVehicleMarkerFromMap", "==deviceId == " + deviceId + ", time == " + System.currentTimeMillis() + "==");
                mBaseInfoMap.removeVehicle(n.getDeviceId(), n.getName());
                mCurrentAllRmGpsDataMap.remove(deviceId);
                // The selection holds a device id, so it is compared with the node's device id,
                // not its node id.
                if (mCurrentCheckedDeviceId.equals(n.getDeviceId())) {
                    EventBus.getDefault().post(new MessageEvent.HideMarkerOuter());
                }
                isNeedRefresh = true;
            }

        }

        // After any removal, the remaining drawn vehicles are pushed again in one update, and the
        // tree gets the fresh status map.
        if (isNeedRefresh) {
            mBaseInfoMap.updateVehicleGPS(getRmGpsDataByMap(mCurrentAllRmGpsDataMap), true);
            EventBus.getDefault().post(new MessageEvent.TreeNodesEvent(map, mAllNodes));
        }


    }

    /**
     * A node of type 0 is never removed. A node not drawn on the map, or checked and holding a
     * point, is kept. Otherwise its marker is removed from the map utility before the method
     * returns true, so the caller must then take it off the map.
     */
    private boolean isNeedRemoveMarker(Node node) {
        boolean alarmed = node.isHasAlarm();
        node.getOnline();
        boolean overAlarm = node.isOverUpDateAlarm();
        boolean isChecked = node.isChecked();
        boolean hasPoint = node.getPoint() != null;
        if (node.getType() == 0) {
            return false;
        }
        // An expired alarm resets the vehicle to online and re-reports it instead of removing it
        if (alarmed && overAlarm) {
            // The node is set back to online with its record time at 0. The posted report is
            // handled by upLoadVehicleStatus, which processes it through the normal refresh path.
            mMapBaseUtils.removeMarker(node);
            node.setOnline(1);
            node.setRecordTime(0);
            ConcurrentHashMap<String, Node> pMap = new ConcurrentHashMap<>();
            pMap.put(node.getId(), node);
            EventBus.getDefault().post(new MessageEvent.UpLoadVehicle(pMap));
            return false;
        }
        if (null == mCurrentAllRmGpsDataMap.get(node.getId())) {
            return false;
        }

        if (isChecked && hasPoint) {
            return false;
        }
        mMapBaseUtils.removeMarker(node);
        LogManager.d("isNeedRemoveMarker", node.getId());
        return true;
    }


    /**
     * Does nothing until a node has been selected. The overlay and address are refreshed only
     * while that node is still the selection and has a point.
     */
    private void refreshPopMsg() {
        if (mCurrentNode == null) {
            return;
        }
        updateMarkWindowView(mCurrentNode, mCurrentNode.getPoint());
        RMGPSPoint latLng = mCurrentNode.getPoint();
        if (mCurrentCheckedDeviceId.equals(mCurrentNode.getDeviceId()) && latLng != null) {
            addOverlay(mCurrentCheckedDeviceId, mCurrentNode);
            mServerUtils.getAddressByV2(latLng.latitude, latLng.longitude, this::formattedAddress);
            mServerUtils.getAddressByV3(latLng.latitude, latLng.longitude, this::formattedAddress);
        }
    }


    /**
     * Draws nothing unless the node has a point and the vehicle already has a name marker. The
     * icon is picked from the node's online status. The point is copied into a new RMGPSPoint
     * before it is handed over.
     */
    private void addOverlay(String deviceId, Node node) {
        Map<String, Marker> map = mBaseInfoMap.getAllVehicleNameMarker();
        RMGPSPoint latLng = node.getPoint();
        if (latLng == null || map.get(node.getDeviceId()) == null) return;
        int icon = mMapBaseUtils.getMarkOuterId(node.getOnline());
        RMGPSPoint point = new RMGPSPoint(latLng.latitude, latLng.longitude);
        mBaseInfoMap.addOverlay(deviceId, node.getName(), icon, point);
    }


    /**
     * Opens the talk popup for the entity that onInterCom stored.
     */
    @Override
    public void permissionAccess(String permission) {
        TalkPopView mPopWindow = new TalkPopView(mainTabActivity, mCarInfoEntity);
        mPopWindow.setOnLoadListener(this);
        mPopWindow.showPopupWindow(mRmMapView);
    }

    /**
     * Re-enables the view that triggered the request, if one was stored.
     */
    @Override
    public void permissionDenied() {
        if (mTriggerView != null) {
            mTriggerView.setEnabled(true);
        }
    }

    /**
     * The timer stops while the fragment is hidden. When shown again, markers are pruned at once
     * instead of waiting one minute for the next tick.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            freeTimerTask();
        } else {
            startTimerTask();
            if (mAllNodes == null) return;
            removeVehicleMarkerFromMap();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onMyMapTouch() {
        EventBus.getDefault().post(new MessageEvent.HideMarkerOuter());
    }

    /**
     * The flag is set before the null checks, so even the hide-only path suppresses the next
     * status save. For example, clicks at 10,000 and 10,800 ms differ by 800, which is at most
     * 1000, so the second click is ignored. A click at 11,200 differs by 1200 and is processed.
     * The click time is stored only after the debounce passes.
     */
    @Override
    public void onMyMarkerClick(RMGPSData data) {
        isClickMapMarker = true;
        if (mBaseInfoMap == null || data == null) {
            EventBus.getDefault().post(new MessageEvent.HideMarkerOuter());
            return;
        }
        mCurCarId = data.mDeviceId;
        if (!DEFAULT_ID.equals(mCurrentCheckedDeviceId) && !mCurCarId.equals(mCurrentCheckedDeviceId)) {
            mBaseInfoMap.removeOverlay(mCurrentCheckedDeviceId);
        }
        mCurrentCheckedDeviceId = mCurCarId;
        long currentTime = System.currentTimeMillis();
        // Ignore repeated clicks on the same marker within one second
        if (null != mClickTimeMap.get(mCurCarId) && currentTime - mClickTimeMap.get(mCurCarId) <= 1 * 1000)
            return;
        mClickTimeMap.put(mCurCarId, currentTime);
        Node node = getNodeInfoById(data.mVehicleId, mAllNodes);
        if (node == null) return;
        mBaseInfoMap.peakInMap(mCurCarId);
        // The marker's own point is preferred over the node's point and is written back to the
        // node, so addOverlay and later refreshes use it.
        RMGPSPoint latLng = data.mRMGPSPoint == null ? node.getPoint() : data.mRMGPSPoint;
        refreshWindowInfo(node, latLng);
        node.setPoint(latLng);
        addOverlay(mCurCarId, node);
        mBaseInfoMap.setMapZoomLevel(mBaseInfoMap.getMaxZoomLevel());
        mBaseInfoMap.setMapCenter(latLng.latitude, latLng.longitude);
        setCurrentLocationStatus((float) latLng.latitude, (float) latLng.longitude, mBaseInfoMap.getMapZoomLevel());
    }


    /**
     * Only user-driven moves reach this point. They save center and zoom, and the markers are
     * re-clustered when any are drawn.
     */
    @Override
    public void onMapStatusChange(boolean finishType, RMGPSPoint latLng, float zoom) {
        // Map movement caused by selecting a vehicle is not saved as the user's position
        if (isClickMapMarker) {
            isClickMapMarker = false;
            return;
        }

        setCurrentLocationStatus((float) latLng.latitude, (float) latLng.longitude, zoom);

        if (mCurrentAllRmGpsDataMap.size() == 0) return;
        mBaseInfoMap.resetClusterAll(false);
    }

    /**
     * Values are stored as floats, so callers cast their doubles down. showUpLocation and onResume
     * read them back.
     */
    private void setCurrentLocationStatus(float latitude, float longitude, float level) {
        SharedPreferencesUtil.getInstance().setLatitude(latitude);
        SharedPreferencesUtil.getInstance().setLogitude(longitude);
        SharedPreferencesUtil.getInstance().setZoomLevel(level);
    }

}
