/*
 * Callback to open or close a side menu from a view.
 */
package com.melbetra.forest.listener;

import android.view.View;

/**
 * 打开/关闭侧边菜单
 */
public interface OnToggleMenuListener {
    void onToggleMenu(View view);
}
