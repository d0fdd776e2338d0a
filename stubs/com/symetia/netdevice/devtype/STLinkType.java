package com.symetia.netdevice.devtype;

/**
 * Stand-in for the recorder SDK's link protocols: the platform's own, JT/T 808 and JT/T 1078.
 */
public enum STLinkType {
    LINK_MVSP, LINK_808, LINK_1078
}
