/*
 * Playback callbacks: a node chosen for playback, a connected vehicle to play back, and progress
 * in seconds.
 */
package com.melbetra.forest.listener;

import com.melbetra.forest.base.entity.ConnectedCarInfoEntity;
import com.melbetra.forest.base.entity.Node;

/**
 * 回放：选车回放、开始回放、回放进度（秒）
 */
public interface OnPlayBackListener {
    void onPlayBack(Node node);

    void onBackListener(ConnectedCarInfoEntity entity);

    void onCallback(int seconds);
}
