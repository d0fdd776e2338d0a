package com.symetia.netplayback;

/**
 * Stand-in for the recorder SDK's playback callback: JSON messages with KEY VIDEOPROPERTY
 * (PARAM CH/WIDTH/HEIGHT) and FRAMEINFO (PARAM TIME yyyyMMddHHmmss, FRAMEID).
 */
public interface STNetPlaybackCallback {

    void netPlaybackCallback(int channel, String json, int len);
}
