/*
 * Represents one entry of a group and vehicle tree, with check box and expand state, that also
 * carries a vehicle's map marker, GPS point, speed, course, online status and alarm details.
 * Vehicle nodes are filled from a CarListBean entry by carInfos2Node, which also marks the node as
 * a vehicle; other nodes can be built with the four-argument constructor and an explicit type.
 * Each node keeps a parent link, set apart from its children list, and getLevel, isRoot,
 * isParentExpand and setExpand follow these links. setStatus then refines the online code from
 * status bits.
 */
package com.melbetra.forest.base.entity;

import android.graphics.Bitmap;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.melbetra.forest.monitor.entity.CarListBean;
import com.melbetra.forest.utils.LogUtils;
import com.melbetra.forest.utils.StringUtil;
import com.symetia.rmmapdemo.entity.RMGPSPoint;

import java.io.Serializable;
import java.util.concurrent.CopyOnWriteArrayList;

public class Node implements Serializable {
    /**
     * When the enable-channel string is empty this is -1L, which has all 64 bits set; otherwise it
     * comes from Long.parseLong, which throws NumberFormatException for anything that is not a
     * plain decimal number.
     */
    private long channelBit;  //通道位
    /**
     * Holds one of the five status codes below, starting at OFFLINE; setStatus only moves it away
     * from ONLINE or ONALARM.
     */
    private int online = OFFLINE;
    private boolean isChecked = false;
    private Marker marker;
    /**
     * 0 is CARGROUP and 1 is VHICLE, so a node made with the no-argument constructor counts as a
     * group until carInfos2Node runs.
     */
    private int type = 0;
    public final static int VHICLE = 1;
    public final static int CARGROUP = 0;

    public final static int OFFLINE = 0;    //未上车
    public final static int ONLINE = 1;    //在线
    public final static int ONALARM = 2;   //报警
    public final static int DORMANT = 3;   //休眠
    public final static int UNPOSITION = 4; //未定位


    private int cource;

    private int speed;

    private RMGPSPoint point;

    /**
     * Parent id, defaulting to "0"; isRoot and getLevel look at the parent field, not at this id.
     */
    private String pId = "0";

    private long time = 0;
    private int oldtime = 0;

    private String id;

    /**
     * Copies one vehicle record into this node and sets type to VHICLE, which makes isLeaf true;
     * fields it does not touch, such as online, point and children, keep their current values.
     */
    public void carInfos2Node(CarListBean.Param.CarInfos infos) {
        id = infos.getVehicleId();
        pId = infos.getGroupId();
        name = infos.getVehicleLicense();
        deviceId = infos.getDeviceId();
        channelCount = infos.getChannelNum();
        color = infos.getPlateColorId();
        uapIp = infos.getUapIp();
        uapPort = infos.getUapPort();
        mrsIp = infos.getMrsIp();
        mrsPort = infos.getMrsPort();
        simCardNo = infos.getSimCardNo();
        mrsSearchIp = infos.getMrsSearchIp();
        mrsSearchPort = infos.getMrsSearchPort();
        protocol = infos.getProtocol();
        classisNo = infos.getChassisNo();
        // 未配置启用通道时为 -1
        channelBit = StringUtil.isEmpty(infos.getEnableChannel()) ? -1L : Long.parseLong(infos.getEnableChannel());
        vinCode = infos.getVinCode();
        type = VHICLE;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public int getCource() {
        return cource;
    }

    public void setCource(int cource) {
        this.cource = cource;
    }

    public RMGPSPoint getPoint() {
        return point;
    }

    public void setPoint(RMGPSPoint point) {
        this.point = point;
    }


    public LatLng getOriginalpoint() {
        return originalpoint;
    }

    public void setOriginalpoint(LatLng originalpoint) {
        this.originalpoint = originalpoint;
    }

    private LatLng originalpoint;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }


    private String name;
    private int channelCount;
    private int level;
    private boolean isExpand = false;
    private int logo = -1;
    private int color;

    private String uapIp;
    private String uapPort;
    private String mrsIp;
    private String mrsPort;
    private int oldonline = -2;  //上一次在线状态，默认-2
    private String simCardNo;
    private String mrsSearchIp;
    private int mrsSearchPort;
    private String deviceId;

    private String vinCode;

    private String classisNo;


    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getUapIp() {
        return uapIp;
    }

    public void setUapIp(String uapIp) {
        this.uapIp = uapIp;
    }

    public String getUapPort() {
        return uapPort;
    }

    public void setUapPort(String uapPort) {
        this.uapPort = uapPort;
    }

    public String getMrsIp() {
        return mrsIp;
    }

    public void setMrsIp(String mrsIp) {
        this.mrsIp = mrsIp;
    }

    public String getMrsPort() {
        return mrsPort;
    }

    public void setMrsPort(String mrsPort) {
        this.mrsPort = mrsPort;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    public void setOnMap(boolean onMap) {
        isOnMap = onMap;
    }

    private boolean isOnMap = false;

    /**
     * Copy-on-write list: setExpand iterates over a snapshot, so children added or removed
     * meanwhile neither throw nor show up in that pass.
     */
    private CopyOnWriteArrayList<Node> children = new CopyOnWriteArrayList<>();
    private Node parent;

    /**
     * Defaults to true, so each node has a check box unless setCheckBox(false) is called.
     */
    private boolean hasCheckBox = true;

    public Node() {
    }

    public Node(String id, String pId, String name, int type) {
        this.id = id;
        this.pId = pId;
        this.name = name;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    private int icon;

    public int getLogo() {
        return logo;
    }

    public void setLogo(int logo) {
        this.logo = logo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isExpand() {
        return isExpand;
    }

    /**
     * 设置展开状态，收起时同时收起所有子节点
     */
    public void setExpand(boolean isExpand) {
        // Collapsing recurses through every descendant, but expanding sets only this node:
        // collapse a root and expand it again, and its children stay collapsed.
        this.isExpand = isExpand;
        if (!isExpand) {
            for (Node node : children) {
                node.setExpand(isExpand);
            }
        }
    }

    public CopyOnWriteArrayList<Node> getChildren() {
        return children;
    }

    public void setChildren(CopyOnWriteArrayList<Node> children) {
        this.children = children;
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }


    /**
     * 是否为根节点
     */
    public boolean isRoot() {
        // Decided by the parent link alone, so a node whose parent was never set counts as a root
        // whatever its pId holds.
        return parent == null;
    }


    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setCheckBox(boolean hasCheckBox) {
        this.hasCheckBox = hasCheckBox;
    }

    public boolean hasCheckBox() {
        return hasCheckBox;
    }

    /**
     * 判断父节点是否展开
     */
    public boolean isParentExpand() {
        if (parent == null)
            return false;
        return parent.isExpand();
    }

    /**
     * 是否是叶子节点
     */
    public boolean isLeaf() {
        // Depends on type only: a VHICLE node is a leaf even if it has children, and a group with
        // no children is not.
        return VHICLE == type;
    }

    /**
     * 获取level
     */
    public int getLevel() {
        // Counts links up the parent chain: a root gives 0, its child 1, a grandchild 2.
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    /**
     * 告警类型
     */
    private int mAlarmType = -1;
    /**
     * 报警的触发报警的时间
     */
    private long mAlarmTime = -1;

    /**
     * 报警bitmap 用于重用
     */
    private Bitmap markerView;

    /**
     * 记录时间
     */
    private long mRecordTime = 0;

    public void setAlarmType(int alarmType) {
        mAlarmType = alarmType;
    }

    public int getAlarmType() {
        return mAlarmType;
    }

    public long getAlarmTime() {
        return mAlarmTime;
    }

    public void setAlarmTime(long alarmTime) {
        mAlarmTime = alarmTime;
    }

    public void setMarkerView(Bitmap markerView) {
        this.markerView = markerView;
    }

    public Bitmap getMarkerView() {
        return markerView;
    }

    /**
     * 报警
     */
    public boolean isHasAlarm(){
        // True only while online holds ONALARM; setStatus can turn that into DORMANT, after which
        // this returns false.
        return ONALARM == online;
    }

    public int getMrsSearchPort() {
        return mrsSearchPort;
    }

    public String getMrsSearchIp() {
        return mrsSearchIp;
    }

    public String getSimCardNo() {
        return simCardNo;
    }

    public int getProtocol() {
        return protocol;
    }

    private int protocol;

    public String getDeviceId() {
        return deviceId;
    }

    public String getClassisNo() {
        return classisNo;
    }

    public long getRecordTime() {
        return mRecordTime;
    }

    /**
     * 距记录时间是否已超过30s
     */
    public boolean isOverUpDateAlarm() {
        // Compares against System.currentTimeMillis, so recordTime must be in epoch milliseconds;
        // recorded at t, it gives false at t+30000 and true from t+30001, and with the default 0
        // it is true at once.
        return System.currentTimeMillis() - mRecordTime > 30 * 1000;
    }


    public void setRecordTime(long recordTime) {
        mRecordTime = recordTime;
    }

    public long getChannelBit() {
        return channelBit;
    }

    public String getVinCode() {
        return vinCode;
    }

    /**
     * A null point prints 0.0 for both coordinates instead of throwing, and each dump ends in a
     * run of plus signs and a newline.
     */
    @Override
    public String toString() {
        return "Node{" +
                "online=" + online +
                ", isChecked=" + isChecked +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", point.latitude=" + (point== null ? 0.0 :point.latitude) +
                ", point.longitude=" + (point== null ? 0.0 :point.longitude) +
                ", isOnMap=" + isOnMap +
                ", mAlarmType=" + mAlarmType +
                ", mAlarmTime=" + mAlarmTime +
                ", time=" + time +
                ", deviceId='" + deviceId + '\'' +
                '}'+"+++++ \n";
    }

    /**
     * 设置状态
     *
     * @param status bit0: 休眠标志(0:休眠), bit1: 定位标志(0:未定位)
     */
    public void setStatus(int status) {
        // For example status 2 yields state 0 and gpsSts 1, status 1 yields state 1 and gpsSts 0,
        // and status 3 yields 1 and 1.
        int state = status & 0x01;
        int gpsSts = (status >> 1) & 0x01;
        // From ONLINE, status 2 gives DORMANT, status 1 gives UNPOSITION and status 3 leaves
        // ONLINE; status 0 gives DORMANT even though positioning is off too.
        if (online == ONLINE) {
            if (state == 0) {
                online = DORMANT;
            } else if (gpsSts == 0) {
                //先判断休眠状态，其次判断定位状态
                online = UNPOSITION;
            }
        } else if (online == ONALARM) {
            // From ONALARM only dormancy counts: status 0 or 2 gives DORMANT, 1 or 3 keeps
            // ONALARM. OFFLINE, DORMANT and UNPOSITION are left as they are, so online must be
            // reset with setOnline before setStatus can apply new bits.
            online = state == 0 ? DORMANT : ONALARM;
        }
        // Logs the outcome on each call, with the point printed through its own toString, or as
        // null when unset.
        LogUtils.INSTANCE.d("setStatus", "name = " + name
                + ",online = " + online + ", dormantStatus = " + state
                + ",positionStatus = " + gpsSts + ", point = " + point);

    }

}
