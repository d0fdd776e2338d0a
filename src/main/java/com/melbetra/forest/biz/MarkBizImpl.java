/*
 * Passes talk open and close straight to mNetDevice, and sends a text message after looking up the
 * vehicle's protocol type in GlobalDataUtils. All of this goes through one lazily created shared
 * instance.
 */
package com.melbetra.forest.biz;

import com.melbetra.forest.base.entity.ProtocolType;
import com.melbetra.forest.utils.GlobalDataUtils;
import com.symetia.common.STResponseData;

public class MarkBizImpl implements IMarkBiz {

    private static MarkBizImpl instance;

    private MarkBizImpl() {

    }

    public static MarkBizImpl getInstance() {
        if (instance == null) {
            synchronized (MarkBizImpl.class) {
                if (instance == null) {
                    instance = new MarkBizImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public int openTalk(boolean isTwoWay) {
        return mNetDevice.openTalk(isTwoWay);
    }

    @Override
    public int closeTalk() {
        return mNetDevice.closeTalk();
    }

    @Override
    public STResponseData sendSMSToDevice(int carId,String msg) {
        // A vehicle counts as the 2019 protocol only when its id has a map entry equal to
        // PROTOCOL_2019; a missing entry gives false.
        boolean isProtocol_J2019 = (GlobalDataUtils.getInstance().protocolTypeMap.get(carId) != null)
                && (GlobalDataUtils.getInstance().protocolTypeMap.get(carId) == ProtocolType.PROTOCOL_2019);
        // carId only chooses the protocol flag and is not itself passed to the send call.
        return mNetDevice.MVSPsendSMSToDevice(msg, "0", isProtocol_J2019);
    }
}
