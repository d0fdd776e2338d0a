/*
 * Callback that starts handling for a connected vehicle; TextPopWindow passes HandleType.TEXT
 * after a successful send.
 */
package com.melbetra.forest.listener;

import com.melbetra.forest.activesafe.entity.HandleType;
import com.melbetra.forest.base.entity.ConnectedCarInfoEntity;

/**
 * 报警快速处理开始
 */
public interface OnDealListener {
    void onStartDeal(ConnectedCarInfoEntity carInfoEntity, HandleType handleType);
}
