/*
 * Callbacks for the title bar's left button and its typed right button.
 */
package com.melbetra.forest.listener;

/**
 * 标题栏左右按钮
 */
public interface OnHeaderListener {
    void onLeftListener();

    void onRightListener(int type);
}
