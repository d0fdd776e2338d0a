package com.symetia.common;

/**
 * Stand-in for the recorder SDK's storage selector for searches and playback: the recorder's disk.
 */
public enum STSearchDiskType {
    DISK
}
