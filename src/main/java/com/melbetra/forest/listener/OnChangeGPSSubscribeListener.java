/*
 * Callback reporting a node whose check state changed, plus a window flag.
 */
package com.melbetra.forest.listener;

import com.melbetra.forest.base.entity.Node;

/**
 * 车辆勾选变化时改变 GPS 订阅
 */
public interface OnChangeGPSSubscribeListener {
    void onChangeGPSSubscribe(Node node, boolean showWindow);
}
