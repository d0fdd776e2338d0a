/*
 * Show and hide hooks for a loading dialog, which TextPopWindow calls around device requests.
 */
package com.melbetra.forest.listener;

/**
 * 加载框的显示与隐藏
 */
public interface OnLoadListener {
    void showLoadDialog();

    void dismissLoadDialog();
}
