package com.symetia.netplayback;

/**
 * Stand-in for the recorder SDK's recording segment: start and end in epoch seconds, the channel
 * and the storage location.
 */
public class MVSPTimeSeg {

    public int STARTTIME;
    public int ENDTIME;
    public int CHANNEL;
    public int LOCATION;
}
