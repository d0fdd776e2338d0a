/*
 * Holds one device connection object, implicitly static and final, shared by all implementers.
 */
package com.melbetra.forest.biz;

import com.symetia.netdevice.STNetDevice;

/**
 * 业务接口的基类：所有业务共用一个设备连接对象
 */
public interface IBaseBiz {

    STNetDevice mNetDevice = new STNetDevice();
}
