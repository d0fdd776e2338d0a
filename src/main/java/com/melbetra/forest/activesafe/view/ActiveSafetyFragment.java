/*
 * Drives a pull-to-refresh list of safety alarm records. Query state is held in fields: keyword,
 * handled filter, alarm type code, time window and row offset. That state is sent through
 * ActiveSafeViewModel, and four LiveData observers route each response back into the list, into
 * the evidence screen, or into a reload. Rows live in mEvidenceDatas, the list the adapter is
 * built over, while mSaveEvidenceDatas holds a copy of the last query result so the favourites
 * view can be left without a new request. Opening a row chains two requests, alarm detail and then
 * the GPS track, before pushing EvidenceCenterActivity. A successful quick handling restarts the
 * list from its first page.
 */
package com.melbetra.forest.activesafe.view;

import android.Manifest;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.melbetra.forest.activesafe.entity.HandleType;
import com.melbetra.forest.activesafe.viewmodel.ActiveSafeViewModel;
import com.melbetra.forest.adapter.CloseLoopAdapter;
import com.melbetra.forest.base.entity.ConnectedCarInfoEntity;
import com.melbetra.forest.base.entity.HttpMsg;
import com.melbetra.forest.base.entity.Node;
import com.melbetra.forest.base.fragment.BaseFragment;
import com.melbetra.forest.listener.OnDealListener;
import com.melbetra.forest.listener.OnLoadListener;
import com.melbetra.forest.monitor.view.TalkPopView;
import com.melbetra.forest.monitor.view.TextPopWindow;
import com.melbetra.forest.redforest.R;
import com.melbetra.forest.tab.view.MainTabActivity;
import com.melbetra.forest.utils.DateUtils;
import com.melbetra.forest.utils.LogUtils;
import com.melbetra.forest.utils.PathMap;
import com.melbetra.forest.utils.PermissionsChecker;
import com.melbetra.forest.utils.SharedPreferencesUtil;
import com.melbetra.forest.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 主动安全中心
 */
public class ActiveSafetyFragment extends BaseFragment implements CloseLoopAdapter.OnCloseLoopListener,
        PullToRefreshBase.OnRefreshListener2<ListView>, OnLoadListener, OnDealListener,
        PermissionsChecker.PermissionCheckListener, FastDealWindow.OnFastDealListener {

    //刷新视图
    @BindView(R.id.active_safety_listview)
    public PullToRefreshListView mRefreshListView;

    @BindView(R.id.et_search)
    public EditText mSearchEdit;

    @BindView(R.id.checkbox_filter_handled)
    public CheckBox mFilterHandledBox;

    @BindView(R.id.lay_search)
    public View mSearchLayout;

    @BindView(R.id.hs_alarm_type)
    public View mAlarmTypeView;
    @BindView(R.id.rg_alarmtype)
    public RadioGroup mAlarmTypeRadioGroup;


    /**
     * Created lazily by setLoopAdapter on the first non-empty result; until then it is null, which
     * favorite checks before notifying.
     */
    private CloseLoopAdapter mCloseLoopAdapter; //数据适配器

    /**
     * Handled-status codes sent with every list query: the filter checkbox switches between
     * UN_PROCESSED (checked) and ALL (unchecked), and ALL is the starting value.
     */
    private static final int UN_PROCESSED = 0;
    private static final int ALL = 2;
    private int mHandleStatus = ALL;

    /**
     * PAGE_SIZE equals OFFSET_ADDNUM, so each non-empty response moves offset forward by exactly
     * one page and the next pull-up asks for the rows after those already shown.
     */
    private static final int PAGE_SIZE = 30;
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Rows currently displayed, in either the query view or the favourites view; adapter positions
     * index straight into this list.
     */
    private final List<PathMap> mEvidenceDatas = new ArrayList<>(); //证据集合
    /**
     * Refreshed after every successful list response, and read by evidenceCenter to rebuild the
     * query view after favourites replaced mEvidenceDatas.
     */
    private final List<PathMap> mSaveEvidenceDatas = new ArrayList<>(); //缓存的证据集合






    private static final int OFFSET_ADDNUM = 30;
    private static final String TAG = ActiveSafetyFragment.class
            .getSimpleName();

    /**
     * Only decides whether a successful response replaces the list (value 1) or appends to it; the
     * request itself is positioned by offset.
     */
    private int mPageNum = 1;
    private String mKeyWord = "";
    /**
     * Row offset passed to the server; reset to 0 by clearRequestData and raised by 30 after each
     * non-empty response, e.g. 0, 30, 60 over three pages.
     */
    private int offset = 0;

    /**
     * Both bounds use DATE_FORMAT; they stay empty until setDefaultData runs from doBusiness.
     */
    private String mEndTime = ""; //查询结束时间
    private String mStartTime = ""; //查询开始时间
    private int mAlarmType = -1;//事件类型，-1:表示全部查询
    private ActiveSafeViewModel mActiveSafeViewModel;

    /**
     * Set when a row with evidence is tapped and read again when the detail response arrives, to
     * pick that row's record.
     */
    private int mCurrentPosition;
    private PathMap mPathMapDetail;
    private PathMap mPathMapInfo;

    /**
     * Window length in milliseconds, 15 min = 900000 by default; doBusiness replaces it from
     * preferences and the time dialog replaces it on each choice.
     */
    private long mCurrentDurationTime = 15 * 60 * 1000; //查询时间段
    private PermissionsChecker mPermissionsChecker;
    private String mCurrentLoginUser;
    private List<Node> mAllNodes = new ArrayList<>();

    /**
     * Stashed by onInterCom so the asynchronous permission callbacks know which vehicle and which
     * anchor view to use.
     */
    private ConnectedCarInfoEntity mCarInfoEntity;
    private View mTriggerView;
    private MainTabActivity mMainTabActivity;
    /**
     * GPS query bounds set by searchGpsTime; they keep their previous values (initially empty)
     * when a detail has no startTime.
     */
    private String mSearchMapStartTime = "";
    private String mSearchMapEndTime = "";


    /**
     * Only flips the adapter between favourite and normal mode; callers must already have created
     * the adapter.
     */
    private void notifyDataSetChanged(boolean onlyFavor) {
        LogUtils.INSTANCE.d(TAG, "notifyDataSetChanged");
        mCloseLoopAdapter.setCollect(onlyFavor);
    }

    private void initViewModel() {
        // Scoped to this fragment, and each observer below is tied to its lifecycle, so responses
        // are only delivered while the fragment is active.
        mActiveSafeViewModel = ViewModelProviders.of(this).get(ActiveSafeViewModel.class);

        mActiveSafeViewModel.mSearchSafetyAlarmLiveData.observe(this, this::refreshComplete);
        mActiveSafeViewModel.mHandleAlarmLiveData.observe(this, this::afterHandleAlarm);
        mActiveSafeViewModel.mDetailLiveData.observe(this, this::afterSearchActiveSafetyDetail);
        mActiveSafeViewModel.mGpsDetailLiveData.observe(this, this::afterSearchGpsDetail);

    }

    private void afterHandleAlarm(HttpMsg httpMsg) {
        if (httpMsg == null) {
            return;
        }
        // A what of -1 marks a failed handling; the message is shown and the list is left
        // untouched.
        if (httpMsg.getWhat() == -1) {
            showToast(httpMsg.getMsg().toString());
            return;
        }
        LogUtils.INSTANCE.d(TAG, httpMsg.toString());
        //报警处理成功后刷新数据
        clearRequestData();
        searchByTimeAndAlarmType(true);
    }

    private void afterSearchActiveSafetyDetail(HttpMsg httpMsg) {

        if (httpMsg == null) {
            return;
        }
        // Success code 0; the loading dialog stays open because a second request follows, and
        // afterSearchGpsDetail closes it.
        if (httpMsg.getWhat() == 0) {
            //再查询安全中心对应的定位信息
            PathMap map = new PathMap(httpMsg.getMsg().toString());
            // A result without uuid means there is no evidence record, so the chain stops here
            // with a toast.
            if (map.getPathMap("result").get("uuid") == null) {
                dismissLoadDialog();
                showToast(getString(R.string.tip_evidence_notexist));
                return;
            }
            // mCurrentPosition was saved in safetyCenterListener before the request; the row
            // supplies vehicleId for the GPS query.
            mPathMapInfo = mEvidenceDatas.get(mCurrentPosition);
            mPathMapDetail = map.getPathMap("result");
            searchGpsTime(mPathMapDetail);
            mActiveSafeViewModel
                    .searchActiveSafetyGpsDetail(mPathMapInfo.getString("vehicleId"), mSearchMapStartTime,
                            mSearchMapEndTime);

        } else {
            dismissLoadDialog();
            showToast(httpMsg.getMsg().toString());
        }
    }

    private void afterSearchGpsDetail(HttpMsg httpMsg) {
        // Dismissed before any check because this is the last step of the detail chain, whatever
        // the outcome.
        dismissLoadDialog();
        if (httpMsg == null) {
            return;
        }
        if (httpMsg.getWhat() == 0) {
            PathMap gpsDatas = new PathMap(httpMsg.getMsg().toString());
            List<PathMap> gpsList = gpsDatas.getList("result", PathMap.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("pathMapDetail", mPathMapDetail);
            bundle.putSerializable("pathMap", mPathMapInfo);
            // The track list is cast to Serializable to fit into the Bundle alongside the two
            // records.
            bundle.putSerializable("mapListLocation", (Serializable) gpsList);
            push(EvidenceCenterActivity.class, bundle);
        } else {
            showToast(httpMsg.getMsg().toString());
        }
    }

    /**
     * Builds a two-hour GPS window centred on the alarm's startTime, e.g. 10:30:00 gives 09:30:00
     * to 11:30:00.
     */
    private void searchGpsTime(PathMap pathMap) {

        String stime = pathMap.getString("startTime");
        if (stime == null) {
            return;
        }

        long endTime = DateUtils.addTime(stime, DATE_FORMAT, 60 * 60 * 1000);
        long startTime = DateUtils.subTime(stime, DATE_FORMAT, 60 * 60 * 1000);
        mSearchMapEndTime = DateUtils.longToString(endTime, DATE_FORMAT);
        mSearchMapStartTime = DateUtils.longToString(startTime, DATE_FORMAT);

    }

    /**
     * Handles every list response. On page 1 it replaces the rows, otherwise it appends, then
     * shows either the list or the empty view.
     */
    private void refreshComplete(HttpMsg httpMsg) {
        if (httpMsg.getWhat() == 0) {
            LogUtils.INSTANCE.d(TAG, httpMsg.getMsg().toString());
            PathMap pathMap = new PathMap(httpMsg.getMsg().toString());

            if (mPageNum == 1) {
                mEvidenceDatas.clear();
            }
            List<PathMap> datas = pathMap.getList("result", PathMap.class);
            // An empty page adds nothing; if earlier pages exist the list stays visible, and only
            // a fully empty list switches to the empty view.
            if (datas != null && !datas.isEmpty()) {
                dealData(datas);
                hideView(R.id.linear_empty);
                showView(R.id.active_safety_listview);
                setLoopAdapter(false);
            }
            // 备份当前列表，切回证据列表时直接恢复
            mSaveEvidenceDatas.clear();
            mSaveEvidenceDatas.addAll(mEvidenceDatas);
            if (mEvidenceDatas.isEmpty()) {
                showView(R.id.linear_empty);
                hideView(R.id.active_safety_listview);
            } else {
                // Only a non-empty list advances the offset, so an empty first result keeps offset
                // at 0.
                offset = offset + OFFSET_ADDNUM;
            }
        } else {
            LogUtils.INSTANCE.d(TAG, httpMsg.getMsg().toString());
            showView(R.id.linear_empty);
            hideView(R.id.active_safety_listview);
            showToast(httpMsg.getMsg().toString());
        }

        dismissLoadDialog();
        // 刷新完成
        mRefreshListView.onRefreshComplete();
    }

    /**
     * 设置下拉刷新text
     */
    void setPTRText(PullToRefreshBase<ListView> pullToRefreshListView) {
        // Mode BOTH is set first so the proxy reaches both loading layouts and both can be
        // labelled.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout headerLayout = pullToRefreshListView.getLoadingLayoutProxy(true, false);
        // 下拉刷新上拉加载更多
        headerLayout.setPullLabel(getResources().getString(R.string.MJRefreshHeaderIdleText)); // 初始提示
        headerLayout.setRefreshingLabel(getResources().getString(R.string.MJRefreshHeaderRefreshingText)); // 加载提示
        headerLayout.setReleaseLabel(getResources().getString(R.string.MJRefreshHeaderPullingText)); // 释放提示

        ILoadingLayout footLayout = pullToRefreshListView.getLoadingLayoutProxy(false, true);
        footLayout.setPullLabel(getResources().getString(R.string.MJRefreshBackFooterIdleText)); // 初始提示
        footLayout.setRefreshingLabel(getResources().getString(R.string.MJRefreshBackFooterRefreshingText)); // 加载提示
        footLayout.setReleaseLabel(getResources().getString(R.string.MJRefreshBackFooterPullingText)); // 释放提示
        // Pull-up stays off until setLoopAdapter switches back to BOTH once data exists.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    /**
     * Appends to mEvidenceDatas without clearing, and gives rows with an empty img a fixed default
     * image address.
     */
    private void dealData(List<PathMap> datas) {
        for (PathMap map : datas) {
            if (StringUtil.isEmpty(map.getString("img"))) {
                map.put("img", "http://www.ynszxc.gov.cn/Templates/Default/XZ/images/pic.jpg");
            }
            mEvidenceDatas.add(map);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a MainTabActivity host is stored; doBusiness and the popups dereference
        // mMainTabActivity, so this fragment expects that host.
        if (context instanceof MainTabActivity) {
            mMainTabActivity = (MainTabActivity) context;
        }
    }

    @Override
    public void initViews(View rootView) {
        mAlarmTypeRadioGroup.check(R.id.rb_alarmtype_all_type);
        setPTRText(mRefreshListView);
    }

    private void setLoopAdapter(boolean onlyFavor) {
        // The first call wires the adapter to mEvidenceDatas and re-enables pull-up; later calls
        // only pass the favourite flag.
        if (mCloseLoopAdapter == null) {
            mCloseLoopAdapter = new CloseLoopAdapter(getActivity(), mEvidenceDatas);
            mCloseLoopAdapter.setOnCloseLoopListener(this);
            mRefreshListView.setAdapter(mCloseLoopAdapter);
            mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            notifyDataSetChanged(onlyFavor);
        }
    }

    /**
     * 根据时间段查询请求时间
     */
    private void setDefaultData(long time) {
        // Window ends now and starts one duration earlier, e.g. 900000 ms and an end of 10:30:00
        // give a start of 10:15:00.
        mEndTime = DateUtils.getCurrentTime();
        mStartTime = getStartTime(mEndTime, time);
    }

    /**
     * 重置状态
     */
    private void clearRequestData() {
        // Both must be reset together: page 1 makes the response replace the list, and offset 0
        // requests its first rows.
        mPageNum = 1;
        offset = 0;
    }

    /**
     * 根据endTime和duration计算接口请求的startTime
     */
    private String getStartTime(String endTime, long duration) {
        return DateUtils.longToString(DateUtils
                        .subTime(endTime, DATE_FORMAT, duration),
                DATE_FORMAT);
    }

    private void addListeners() {
        // The keyboard search keeps the current time window, unlike the search button; returning
        // false leaves the IME's default handling in place.
        mSearchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                mKeyWord = v.getText().toString();
                clearRequestData();
                getListInfo();
            }
            return false;
        });

        mRefreshListView.setOnRefreshListener(this);

        mFilterHandledBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Every toggle restarts from the first page within the current window.
            mHandleStatus = isChecked ? UN_PROCESSED : ALL;
            clearRequestData();
            getListInfo();
        });
    }

    /**
     * 切回证据列表，有缓存数据时直接恢复，否则重新查询
     */
    @OnClick({R.id.rb_data_center})
    public void evidenceCenter(View v) {
        setViewVisibility(View.VISIBLE);
        // The favourites view disabled pulling, so the listener and mode are restored here before
        // the data is rebuilt.
        mRefreshListView.setOnRefreshListener(this);
        mEvidenceDatas.clear();
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // Restoring from the backup skips the network and keeps the time window and paging of the
        // restored rows, so a pull-up goes on after them.
        if (mSaveEvidenceDatas.size() != 0) {
            dealData(mSaveEvidenceDatas);
            hideView(R.id.linear_empty);
            setLoopAdapter(false);
        } else {
            // With no saved rows the window is rebuilt from now before querying from page 1.
            setDefaultData(mCurrentDurationTime);
            clearRequestData();
            getListInfo();
        }
    }

    /**
     * 收藏逻辑，显示收藏的数据
     */
    @OnClick({R.id.rb_favorite})
    public void favorite(View v) {
        // Favourites replace the shown rows; the search and type bars are hidden and pulling is
        // disabled because favourites come from local storage.
        mEvidenceDatas.clear();
        setViewVisibility(View.GONE);
        mRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        // Saved favourites are read from the preference map and filtered to the current login user
        // by map2List.
        List<PathMap> sharedPreDatas = mMangroveUtils
                .map2List(SharedPreferencesUtil.getInstance().getEvidenceMap(),
                        mCurrentLoginUser);
        if (sharedPreDatas != null && !sharedPreDatas.isEmpty()) {
            dealData(sharedPreDatas);
            hideView(R.id.linear_empty);
            showView(R.id.active_safety_listview);
            setLoopAdapter(true);
        } else if (mCloseLoopAdapter != null) {
            notifyDataSetChanged(true);
        }
    }

    @OnClick({R.id.linear_empty})
    public void linearEmpty(View v) {
        clearRequestData();
        searchByTimeAndAlarmType(true);
    }

    /**
     * @param useDefaultTime true 时按当前时间段重新计算查询时间
     */
    private void searchByTimeAndAlarmType(boolean useDefaultTime) {
        if (useDefaultTime) {
            setDefaultData(mCurrentDurationTime);
        }
        getListInfo();
    }

    @OnClick({R.id.search_data})
    public void searchEvidence(View v) {
        // The search button takes a fresh window ending now, resets paging and reads the keyword
        // at the moment of the click.
        setDefaultData(mCurrentDurationTime);
        clearRequestData();
        mKeyWord = mSearchEdit.getText().toString();
        getListInfo();
    }


    @Override
    public void doBusiness(Context mContext) {
        // The observers must be registered before the first query below is sent.
        initViewModel();
        mCurrentLoginUser = mGlobalDataUtils.getUserName();

        mPermissionsChecker = mMainTabActivity.getPermissionsChecker();

        mAllNodes = mMainTabActivity.getTreeNodes();
        // The stored minutes are turned into milliseconds, e.g. 30 gives 1800000.
        mCurrentDurationTime = SharedPreferencesUtil.getInstance().getSearchSafetyTime() * 60 * 1000;
        addListeners();
        searchByTimeAndAlarmType(true);
    }

    /**
     * Sends the full current query state; the response arrives in refreshComplete, which also
     * closes the dialog.
     */
    private void getListInfo() {
        showLoadDialog();
        mActiveSafeViewModel
                .searchSafetyAlarmList(mKeyWord, mHandleStatus, mStartTime, mEndTime, offset, PAGE_SIZE, mAlarmType);
    }

    /**
     * adapter列表点击事件
     */
    @Override
    public void safetyCenterListener(int position) {
        // Only hasEvidence equal to 1 opens the detail chain; any other value, including a missing
        // one, shows the no-evidence toast.
        boolean evidentStatus = mEvidenceDatas.get(position).getInt("hasEvidence") == 1;
        if (!evidentStatus) {
            //hasEvidence不为1时表示无证据，提示“无证据可查”
            showToast(R.string.evidence_none);
            return;
        }
        mCurrentPosition = position;
        showLoadDialog();
        mActiveSafeViewModel.searchActiveSafetyDetail(mEvidenceDatas.get(position).getString("uuid"));
    }

    /**
     * adapter快速处理事件
     *
     * @param position 当前点击的是第几条item
     * @param collect  当前是否处于收藏状态<br/> true 从收藏状态点击快速处理<br/> false 从所有item点击快速处理
     */
    @Override
    public void fastDealListener(int position, View anchor, boolean collect) {
        PathMap pathMap = mEvidenceDatas.get(position);

        // In favourite mode the action removes the favourite: its key is uuid_user, and the row is
        // dropped locally without a server call.
        if (collect) {
            Map<String, String> map = SharedPreferencesUtil.getInstance().getEvidenceMap();
            map.remove(pathMap.getString("uuid") + "_" + mCurrentLoginUser);
            SharedPreferencesUtil.getInstance().putEvidenceMap(map);
            mEvidenceDatas.remove(position);
            setLoopAdapter(true);

        } else {
            // The vehicle must exist in the tree nodes taken from the host; otherwise the tap is
            // ignored silently.
            Node node = getNodeInfoById(pathMap.getString("vehicleId"), mAllNodes);
            if (node == null) {
                return;
            }
            ConnectedCarInfoEntity connectedCarInfoEntity = mMainTabActivity.node2ConnectedCarInfoEntity(node);
            // The alarm uuid rides on the entity so onStartDeal can send it with the handling
            // request.
            connectedCarInfoEntity.setUuid(pathMap.getString("uuid"));
            FastDealWindow window = new FastDealWindow(mMainTabActivity, connectedCarInfoEntity);
            window.showPopupWindow(anchor);
            window.setOnFastDealListener(this);
        }

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down always restarts with a new window ending now.
        clearRequestData();
        searchByTimeAndAlarmType(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Any page number above 1 makes refreshComplete append; the window is kept so the offset
        // continues within it.
        mPageNum++;
        searchByTimeAndAlarmType(false);
    }

    private void setPullUpDate(String endTime) {
        mEndTime = endTime;
        mStartTime = getStartTime(endTime, mCurrentDurationTime);
    }

    @Override
    public int bindLayout() {
        return R.layout.fragment_active_safety;
    }

    private void setViewVisibility(int visibility) {
        mSearchLayout.setVisibility(visibility);
        mAlarmTypeView.setVisibility(visibility);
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
     * 快速处理
     */
    @Override
    public void onStartDeal(ConnectedCarInfoEntity carInfoEntity, HandleType handleType) {
        // The result of this request arrives in afterHandleAlarm.
        String uuid = carInfoEntity.getUuid();
        String deviceId = carInfoEntity.getDeviceId();
        mActiveSafeViewModel.handAlarmMsg(uuid, deviceId, mGlobalDataUtils.getUserId(), handleType.get());
    }

    @Override
    public void permissionAccess(final String permission) {
        // Built from the vehicle and anchor stored by onInterCom, since the permission result
        // comes back later.
        TalkPopView talkPopView = new TalkPopView(mMainTabActivity, mCarInfoEntity);
        talkPopView.setOnLoadListener(this);
        talkPopView.setOnDealListener(this);
        talkPopView.showPopupWindow(mTriggerView);
    }


    @Override
    public void permissionDenied() {
        if (mTriggerView != null) {
            // The anchor is re-enabled only if onInterCom stored one.
            mTriggerView.setEnabled(true);
        }
    }

    /**
     * 开启对讲
     */
    @Override
    public void onInterCom(View anchor, ConnectedCarInfoEntity carInfoEntity) {
        // Offline vehicles are refused before the permission check, so no prompt appears for them.
        if (!carInfoEntity.isOnLine()) {
            showToast(getString(R.string.map_tip_offline));
            return;
        }
        mCarInfoEntity = carInfoEntity;
        mTriggerView = anchor;
        mPermissionsChecker.doCheck(mMainTabActivity, Manifest.permission.RECORD_AUDIO, this);
    }

    @Override
    public void onSendText(ConnectedCarInfoEntity carInfoEntity) {
        if (!carInfoEntity.isOnLine()) {
            showToast(getString(R.string.map_tip_offline));
            return;
        }
        TextPopWindow textPopWindow = new TextPopWindow(mMainTabActivity, carInfoEntity);
        textPopWindow.setOnLoadListener(this);
        textPopWindow.setOnDealListener(this);
        textPopWindow.showPopupWindow();
    }

    @OnClick({R.id.hardware_all})
    public void searchByAllType(View view) {
        // Each filter button stores its type code (-1 for all), resets paging and re-queries a
        // window ending now; the handlers differ only in the code.
        mAlarmType = -1;
        clearRequestData();
        searchByTimeAndAlarmType(true);
    }

    @OnClick({R.id.forward_collision})
    public void searchByForwardCollision(View view) {
        mAlarmType = 180;
        clearRequestData();
        searchByTimeAndAlarmType(true);
    }

    @OnClick({R.id.lane_departure})
    public void searchByVehicleDeviation(View view) {
        mAlarmType = 181;
        clearRequestData();
        searchByTimeAndAlarmType(true);
    }

    @OnClick({R.id.front_distance})
    public void searchByFrontDistance(View view) {
        mAlarmType = 182;
        clearRequestData();
        searchByTimeAndAlarmType(true);
    }

    @OnClick({R.id.pedestrian_collision})
    public void searchByPedestrianCollision(View view) {
        mAlarmType = 184;
        clearRequestData();
        searchByTimeAndAlarmType(true);
    }

    @OnClick({R.id.change_early})
    public void searchByChangeEarly(View view) {
        mAlarmType = 185;
        clearRequestData();
        searchByTimeAndAlarmType(true);
    }

    @OnClick({R.id.fatigue_driving})
    public void searchByFatigueDriving(View view) {
        mAlarmType = 186;
        clearRequestData();
        searchByTimeAndAlarmType(true);
    }

    @OnClick({R.id.call_phone})
    public void searchByCallPhone(View view) {
        mAlarmType = 187;
        clearRequestData();
        searchByTimeAndAlarmType(true);
    }

    @OnClick({R.id.smoking})
    public void searchBySmoking(View view) {
        mAlarmType = 188;
        clearRequestData();
        searchByTimeAndAlarmType(true);
    }

    @OnClick({R.id.distraction})
    public void searchByDistraction(View view) {
        mAlarmType = 189;
        clearRequestData();
        searchByTimeAndAlarmType(true);
    }

    @OnClick({R.id.abnormal})
    public void searchByAbnormal(View view) {
        mAlarmType = 190;
        clearRequestData();
        searchByTimeAndAlarmType(true);
    }

    /**
     * 显示时间选择框
     */
    @OnClick({R.id.tv_time})
    public void showTimerSelect(View view) {
        TimeSelectDialog dialog = new TimeSelectDialog();
        dialog.show(getFragmentManager(), "showTimerSelect");
        dialog.setOnTimeSelectListener(min -> {
            // Turns the chosen minutes into milliseconds by way of a float, e.g. 15 gives 15/60 =
            // 0.25 hours, then 0.25*60*60*1000 = 900000.
            mCurrentDurationTime = (long) (min * 1.0f / 60 * 60 * 60 * 1000);
            clearRequestData();
            searchByTimeAndAlarmType(true);
        });
    }
}
