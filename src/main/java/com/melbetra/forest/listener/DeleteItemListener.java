/*
 * Callback asking the owner to delete the list item at a position.
 */
package com.melbetra.forest.listener;

/**
 * 删除列表中的一项
 */
public interface DeleteItemListener {
    void onDeleteItem(int position);
}
