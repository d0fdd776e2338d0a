/*
 * Declares opening and closing a talk session and sending a text message to a vehicle.
 */
package com.melbetra.forest.biz;

import com.symetia.common.STResponseData;

public interface IMarkBiz extends IBaseBiz {

    int openTalk(boolean isTwoWay);

    int closeTalk();

    STResponseData sendSMSToDevice(int carId, String msg);
}
