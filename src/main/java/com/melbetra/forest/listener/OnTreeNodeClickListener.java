/*
 * Callback for a click on a tree node, with its position and check state.
 */
package com.melbetra.forest.listener;

import com.melbetra.forest.base.entity.Node;

/**
 * 车辆树节点点击
 */
public interface OnTreeNodeClickListener {
    void onClick(Node node, int position, boolean isCheck);
}
