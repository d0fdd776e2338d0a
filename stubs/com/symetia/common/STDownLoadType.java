package com.symetia.common;

/**
 * Stand-in for the recorder SDK's remote-file mode: playback (as opposed to download).
 */
public enum STDownLoadType {
    PLAYBACK
}
