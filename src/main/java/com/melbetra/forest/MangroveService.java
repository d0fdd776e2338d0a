/*
 * Receives binary messages from the network layer through receviceSessionInfo and decodes GPS,
 * alarm, online-status, protocol-version and platform-check payloads. It keeps the latest Node per
 * device in mAllGpsMap and the server-side online status in mOnLineMap. Each changed node is
 * queued in mUploadGpsQueue. A one-second timer drains up to MAX_POP_NUMS of them and posts the
 * batch as an UpLoadVehicle event, which this service also receives in order to copy status fields
 * back into its map. EventBus events attach and detach the service as the network listener, and
 * the maps and queue are touched from the callback, timer and main threads.
 */
package com.melbetra.forest;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.baidu.mapapi.model.LatLng;
import com.welvorix.apis.IRegisterIOTCListener;
import com.welvorix.common.GpsInfo;
import com.welvorix.common.VehicleStatusInfo;
import com.melbetra.forest.base.entity.MessageEvent;
import com.melbetra.forest.base.entity.Node;
import com.melbetra.forest.base.entity.ProtocolType;
import com.melbetra.forest.biz.INetBiz;
import com.melbetra.forest.biz.NetImpl;
import com.melbetra.forest.utils.DateUtils;
import com.melbetra.forest.utils.GlobalDataUtils;
import com.melbetra.forest.utils.LogUtils;
import com.melbetra.forest.utils.MapDealUtils;
import com.melbetra.forest.version.VersionHolder;
import com.symetia.common.util.MVSP_UTIL;
import com.symetia.rmmapdemo.entity.RMGPSPoint;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MangroveService extends Service implements IRegisterIOTCListener {

    private final static String TAG = MangroveService.class.getSimpleName();

    /**
     * Returned from onBind; its getService hands same-process clients this instance.
     */
    private final IBinder mBinder = new LocalBinder(); // interface for clients that bind

    private final INetBiz mNetBiz = NetImpl.getInstance();

    /**
     * With the one-second timer, at most 100 nodes are pushed per second; the rest wait for later
     * ticks.
     */
    private final static int MAX_POP_NUMS = 100;    /* 推送的包数 */

    /**
     * Keyed by the vehicle id as a decimal string, e.g. vehicle 2663 under "2663".
     */
    private final ConcurrentHashMap<String, Node> mAllGpsMap = new ConcurrentHashMap<>();    /* 所有gps点 */

    /**
     * offerUploadNodes removes an equal entry before adding, so a node is queued at most once and
     * moves to the tail when it is updated again.
     */
    private final Queue<Node> mUploadGpsQueue = new ConcurrentLinkedQueue<>();   /* 需要上传的gps点队列 */

    /**
     * A missing entry or Node.OFFLINE makes updateNodes force the device offline.
     */
    private final Map<String, Integer> mOnLineMap = new ConcurrentHashMap<>();

    /**
     * Makes the other-login event fire only once per login; a new login clears it.
     */
    private boolean isLogout = false;

    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    private Disposable mDisposable;

    /**
     * A single object refilled for every record in addOnLineStatusNode. Its fields are read right
     * after each fill, so nothing carries over between records.
     */
    private final VehicleStatusInfo mStatusInfo = new VehicleStatusInfo();

    private boolean isFirstCallback = true;


    @Override
    public void onCreate() {
        // EventBus is registered before the timer starts, so the UpLoadVehicle events the timer
        // posts can already reach this service.
        super.onCreate();
        registerEventBus();
        startTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelTimer();
        unRegisterEventBus();
        mNetBiz.unRegisterIOListener(this);
        mCompositeDisposable.clear();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void registerIOListener(MessageEvent.RegisterIOListener listener) {
        LogUtils.INSTANCE.i(TAG, "registerIOListener()");
        isLogout = false;
        mNetBiz.registerIOListener(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void unRegisterIOListener(MessageEvent.UnRegisterIOListener listener) {
        LogUtils.INSTANCE.i(TAG, "unRegisterIOListener()");
        mNetBiz.unRegisterIOListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void receviceSessionInfo(int cmd, byte[] b, int dataLen) {
        // Null or empty payloads are dropped here, so no parser below sees zero bytes.
        if (null == b || b.length == 0)
            return;

        switch (cmd) {
            // GPS batches; 4609 selects the 2019 record layout.
            case 4104:
            case 4609:
                addGpsNode(b, cmd);
                break;
            case 4096:
                LogUtils.INSTANCE.d(TAG, "0xA001 heart live!!");
                if (isFirstCallback) {
                    isFirstCallback = false;
                }
                // Every heartbeat posts ReSubscribe; the flag above only records that one has
                // arrived.
                EventBus.getDefault().post(new MessageEvent.ReSubscribe());
                break;
            case 4099:
                // Repeated messages post OtherLoginEvent once, until registerIOListener clears the
                // flag.
                if (isLogout)
                    return;
                isLogout = true;
                EventBus.getDefault().post(new MessageEvent.OtherLoginEvent());
                break;
            // Alarm batches; 4610 selects the 2019 record layout in fillGpsAlarm.
            case 4105:
            case 4610:
                LogUtils.INSTANCE.d(TAG, "MVSP_MSG_GPS_ALARM");
                addAlarmGpsNode(b, cmd);
                break;
            case 4103:
                addOnLineStatusNode(b);
                break;
            case 4115:
                //todo 如果后续加上新的协议，这了需要重写修改
                dealProtocolVersion(b);
                break;
            case 5120:
                platformCheck(b);
                break;
            default:
                LogUtils.INSTANCE.d(TAG, "cmd == " + cmd);
                break;
        }
    }

    /* 平台在线检测 */
    private void platformCheck(byte[] b) {
        if (!VersionHolder.INSTANCE.getSetup().dealPlatformCheck()) {
            return;
        }
        // Little-endian payload: a uint32 task id, a uint32 message type, then a GBK string. Type
        // 0 stops before the string is read.
        ByteBuffer buffer = ByteBuffer.wrap(b);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        long taskId = MVSP_UTIL.uint32(buffer);
        long msgType = MVSP_UTIL.uint32(buffer);

        if (0 == msgType) {
            return;
        }

        String msg = MVSP_UTIL.gbk(buffer);
        LogUtils.INSTANCE.d(TAG, "taskId = " + taskId + ", msgType = " + msgType + ",msg = " + msg);
        // The task id is narrowed to int, so values above Integer.MAX_VALUE wrap; for example,
        // 4294967295 becomes -1.
        EventBus.getDefault().post(new MessageEvent.PlatformCheckMsg((int) taskId, msg));
    }

    private void dealProtocolVersion(byte[] b) {
        if (b.length == 0) {
            return;
        }
        // Layout: a uint32 count and that many uint32 ids for 2019, then a second count and its
        // ids for 2013. An id in both lists ends as 2013 because the later put wins. For example,
        // lists {7, 9} and {9} map 7 to 2019 and 9 to 2013.
        ByteBuffer buffer = ByteBuffer.wrap(b);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        long num_2019 = MVSP_UTIL.uint32(buffer);
        for (int i = 0; i < num_2019; i++) {
            int deviceId = (int) MVSP_UTIL.uint32(buffer);
            GlobalDataUtils.getInstance().protocolTypeMap.put(deviceId, ProtocolType.PROTOCOL_2019);
        }
        long num_2013 = MVSP_UTIL.uint32(buffer);
        for (int i = 0; i < num_2013; i++) {
            int deviceId = (int) MVSP_UTIL.uint32(buffer);
            GlobalDataUtils.getInstance().protocolTypeMap.put(deviceId, ProtocolType.PROTOCOL_2013);
        }

        LogUtils.INSTANCE.d(TAG, "protocolTypeMap == " + GlobalDataUtils.getInstance().protocolTypeMap);
    }

    private void addAlarmGpsNode(byte[] b, int msgType) {
        ByteBuffer buffer = ByteBuffer.wrap(b);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // A uint8 stream type that is only logged, then a uint16 record count.
        int type = MVSP_UTIL.uint8(buffer);//流类型
        LogUtils.INSTANCE.d(TAG, "type is " + type);
        int nodeSize = MVSP_UTIL.uint16(buffer);
        GpsInfo alarmInfo;
        for (int i = 0; i < nodeSize; i++) {
            alarmInfo = new GpsInfo();
            alarmInfo.fillGpsAlarm(buffer, msgType == 4610);
            LogUtils.INSTANCE.d("addAlarmGpsNode", "msgType = " + msgType + "alarmInfo == " + alarmInfo.toString());
            // Records with no alarm types are skipped. dealAlarmOlStatus reads the last array
            // element, which an empty array lacks.
            if (alarmInfo.getAlarmType().length == 0)
                continue;
            updateNodes(alarmInfo, true, msgType);
        }
    }

    private void addGpsNode(byte[] b, int msgType) {
        ByteBuffer buffer = ByteBuffer.wrap(b);
        // Unlike the other payloads, this one is read big-endian: a uint16 count, then that many
        // records.
        buffer.order(ByteOrder.BIG_ENDIAN);
        int nodeSize = MVSP_UTIL.uint16(buffer);
        GpsInfo gpsInfo;
        for (int i = 0; i < nodeSize; i++) {
            gpsInfo = new GpsInfo();
            boolean is2019 = msgType == 4609;
            gpsInfo.fillGps(buffer, is2019);
            updateNodes(gpsInfo, false, msgType);
        }
    }

    private void addOnLineStatusNode(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        int nodeSize = (int) MVSP_UTIL.uint32(buffer);
        String deviceId;
        for (int i = 0; i < nodeSize; i++) {
            mStatusInfo.fillInfo(buffer);
            deviceId = String.valueOf(mStatusInfo.vehicleId);
            Node node = mAllGpsMap.get(deviceId);
            if (node == null) {
                // Unknown devices get a fresh node, which is stored and queued below even when the
                // status is not applied.
                node = new Node();
            }
            node.setId(deviceId);

            /* 报警车辆不再刷新在线状态 */
            if (!node.isHasAlarm() || node.isOverUpDateAlarm() || mStatusInfo.onlineStatus == Node.OFFLINE) {
                node.setOnline(mStatusInfo.onlineStatus);
                mOnLineMap.put(deviceId, mStatusInfo.onlineStatus);
            }

            LogUtils.INSTANCE.d("addOnLineStatusNode", "deviceId = " + deviceId + ",olstatus = " + mStatusInfo.onlineStatus);
            mAllGpsMap.put(node.getId(), node);
            offerUploadNodes(node, "MVSP_MSG_DEV_OL_STATUS");
        }
    }

    private void setNodePoint(GpsInfo gpsInfo, Node node) {
        // A fix of exactly 0,0 counts as no position and leaves the node's earlier points
        // unchanged.
        if (gpsInfo.getGpsLat() == 0 && gpsInfo.getGpsLong() == 0) {
            return;
        }
        // Raw values are millionths of a degree, e.g. 22543096 becomes 22.543096. The converted
        // point is stored with setPoint and the raw one with setOriginalpoint.
        float gpsLat = gpsInfo.getGpsLat() / 1000000f;
        float gpsLong = gpsInfo.getGpsLong() / 1000000f;
        MapDealUtils mapDealUtils = new MapDealUtils();
        RMGPSPoint latLng = mapDealUtils.transBdGpsSub(true, gpsLat, gpsLong);
        node.setPoint(latLng);
        node.setOriginalpoint(new LatLng(gpsLat, gpsLong));
    }

    private void updateNodes(GpsInfo gpsInfo, boolean isAlarm, int msgType) {
        String deviceId = String.valueOf(gpsInfo.getVehicleId());
        Node node = mAllGpsMap.get(deviceId);
        if (null == node) {
            node = new Node();
        }

        // Bit 0 is the acc flag and bit 1 the position flag; for example, stateBit 2 gives acc 0
        // and position 1. Both are only logged.
        int stateBit = gpsInfo.getStatus();

        int accStatus = stateBit & 0x00000001;
        int positionStatus = (stateBit >> 1) & 1;
        LogUtils.INSTANCE.d(TAG, "updateNodes stateBit = " + stateBit + ", accStatus = " + accStatus + ",positionStatus = " + positionStatus + ", vId = " + deviceId);

        node.setCource(gpsInfo.getAngle());
        setNodePoint(gpsInfo, node);
        node.setSpeed(gpsInfo.getSpeed());
        // For alarm messages, dealAlarmOlStatus later replaces this with the alarm time.
        node.setTime(gpsInfo.getGpsTime());
        node.setId(String.valueOf(gpsInfo.getVehicleId()));

        if ("2663".equals(node.getId())) {
            LogUtils.INSTANCE.d("pollUploadNodes", "updateNodes gpsTime = " + DateUtils.strToStrLong(node.getTime()));
        }
        // The server status decides first. A missing or offline entry overrides even an alarm
        // message, and only otherwise does the alarm or normal branch run.
        Integer olStatus = mOnLineMap.get(deviceId);
        if (olStatus == null || olStatus == Node.OFFLINE) {    // 服务器维护的车辆在线状态为空/0时，直接置为离线
            node.setOnline(Node.OFFLINE);
            mOnLineMap.put(deviceId, Node.OFFLINE);
        } else {
            if (isAlarm) {
                dealAlarmOlStatus(gpsInfo, node);
            } else {
                dealOnlineOlStatus(gpsInfo, node, olStatus);
            }
        }
        // 2为报警车辆，不再更新状态位
        if (Node.ONALARM != node.getOnline()) {
            node.setStatus(stateBit);
        }
        mAllGpsMap.put(node.getId(), node);

        String gpsMsgType = isAlarm ? "MVSP_MSG_ALARM_MSG" : "MVSP_MSG_GPS_MSG";
        offerUploadNodes(node, gpsMsgType);
    }

    // 保证下位机报警在线与服务器维护报警在线一致
    private void dealOnlineOlStatus(GpsInfo gpsInfo, Node node, int olStatus) {
        String deviceId = String.valueOf(gpsInfo.getVehicleId());
        // A server-side alarm sets the GPS time as the alarm time. An expired alarm is cleared at
        // once: record time 0, alarm type -1, and ONLINE in both the node and the map.
        if (olStatus == Node.ONALARM) {
            node.setAlarmTime(gpsInfo.getGpsTime());
            node.setOnline(Node.ONALARM);
            mOnLineMap.put(deviceId, Node.ONALARM);
            if (node.isOverUpDateAlarm()) {
                node.setRecordTime(0L);
                node.setAlarmType(-1);
                node.setOnline(Node.ONLINE);
                mOnLineMap.put(deviceId, Node.ONLINE);
            }
        } else {
            node.setOnline(olStatus);
            mOnLineMap.put(deviceId, olStatus);
        }
        if ("4720573".equals(deviceId)) {
            LogUtils.INSTANCE.d("dealOnlineOlStatus", "deviceId = " + deviceId + ",olstatus = " + node.getOnline());
        }
    }

    private void dealAlarmOlStatus(GpsInfo gpsInfo, Node node) {
        int[] alarmType = gpsInfo.getAlarmType();
        node.setAlarmTime(gpsInfo.getAlarmTime());
        // The last alarm type wins, e.g. types {3, 8} store 8. The record time becomes the current
        // wall-clock milliseconds.
        node.setAlarmType(alarmType[alarmType.length - 1]);
        node.setTime(gpsInfo.getAlarmTime());
        node.setRecordTime(System.currentTimeMillis());
        node.setOnline(Node.ONALARM);
        mOnLineMap.put(String.valueOf(gpsInfo.getVehicleId()), Node.ONALARM);
    }

    /**
     * 开启定时器，用于每次推送一定的包数<br>
     * 1.从队列里出包<br>
     * 2.比较<br>
     * 3.重置最新的包<br>
     * 4.发送
     */
    private void startTimer() {
        // The first tick comes after one second, then one each second. pollUploadNodes runs on an
        // RxJava worker thread, not the main thread.
        mDisposable = Observable.interval(1, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .subscribe(aLong -> pollUploadNodes());
    }

    /**
     * 需要上传的gps队列，记得加锁
     *
     * @param node 新产生的点
     */
    private synchronized void offerUploadNodes(Node node, String msgType) {
        // Synchronized so that two producers cannot interleave contains, remove and offer and
        // queue one node twice.
        if (mUploadGpsQueue.contains(node)) {
            mUploadGpsQueue.remove(node);
        }
        mUploadGpsQueue.offer(node);
    }

    /**
     * 出队（每次最多MAX_POP_NUMS个），过滤掉被报警车辆覆盖的点后，通过EventBus发送需要更新的车辆
     */
    private void pollUploadNodes() {
        ConcurrentHashMap<String, Node> updateNodes = new ConcurrentHashMap<>();
        Node node;
        int count = 0;
        // A null poll caused by a concurrent drain is skipped without counting toward the limit.
        while (!mUploadGpsQueue.isEmpty() && count < MAX_POP_NUMS) {
            node = mUploadGpsQueue.poll();
            if (node == null) {
                continue;
            }

            String deviceId = node.getId(); // 获取在线的车辆的id

            count++;

            Node tempNode = mAllGpsMap.get(deviceId);
            // A node without an alarm is left out of the batch when the stored node for that id
            // has one. For example, an ordinary fix for "5" is dropped while "5" is alarmed, but
            // the polled node still replaces the map entry below.
            if (node.isHasAlarm() || tempNode == null || !tempNode.isHasAlarm()) {
                // Keyed by id, so a later node for the same id in this tick replaces an earlier
                // one.
                updateNodes.put(deviceId, node);
            }
            if ("2663".equals(deviceId)) {
                LogUtils.INSTANCE.d("pollUploadNodes", "deviceId = " + deviceId + ",olstatus = " + node.getOnline() + ",pollUploadNodes time == " + DateUtils.strToStrLong(node.getTime()));
            }
            mAllGpsMap.put(deviceId, node);
        }
        if (updateNodes.size() == 0)
            return;

        EventBus.getDefault().post(new MessageEvent.UpLoadVehicle(updateNodes));
    }

    private void cancelTimer() {
        mAllGpsMap.clear();
        if (mDisposable == null)
            return;
        mDisposable.dispose();
    }

    protected void registerEventBus() {
        //EventBus设置
        if (EventBus.getDefault().isRegistered(this))
            return;
        EventBus.getDefault().register(this);
    }

    protected void unRegisterEventBus() {
        if (!EventBus.getDefault().isRegistered(this))
            return;
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void upLoadVehicleStatus(MessageEvent.UpLoadVehicle event) {
        // Runs on the main thread for each batch posted above. For each stored id found in the
        // batch, it copies online status, record time and alarm type onto the stored node.
        Map<String, Node> vehicleMap = event.getVehicleMap();
        Node node2;
        for (String id : mAllGpsMap.keySet()) {
            node2 = vehicleMap.get(id);
            if (node2 == null)
                continue;
            mAllGpsMap.get(id).setOnline(node2.getOnline());
            mAllGpsMap.get(id).setRecordTime(node2.getRecordTime());
            mAllGpsMap.get(id).setAlarmType(node2.getAlarmType());
        }
    }

    /**
     * 返回MangroveService的对象句柄
     */
    public class LocalBinder extends Binder {
        public MangroveService getService() {
            return MangroveService.this;
        }
    }
}
