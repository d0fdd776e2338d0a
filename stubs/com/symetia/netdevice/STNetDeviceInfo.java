package com.symetia.netdevice;

import com.symetia.netdevice.devtype.STLinkType;

/**
 * Stand-in for the recorder SDK's login parameters of one device connection: the device (its id in
 * the IP field, or its name, plate colour and SIM for 808/1078 links) reached through a proxy
 * (media gateway) address.
 */
public class STNetDeviceInfo {

    public String deviceIP = "";
    public String username = "";
    public String password = "";
    public String proxyServerIP = "";
    public int proxyServerPort;
    public int plateColorID;
    public String deviceName = "";
    public String simCardNum = "";
    public boolean bProxy;
    public STLinkType linkType = STLinkType.LINK_MVSP;

    public void setDeviceIP(String deviceIP) {
        this.deviceIP = deviceIP;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setProxyServerIP(String proxyServerIP) {
        this.proxyServerIP = proxyServerIP;
    }

    public void setProxyServerPort(int proxyServerPort) {
        this.proxyServerPort = proxyServerPort;
    }

    public void setPlateColorID(int plateColorID) {
        this.plateColorID = plateColorID;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setLinkType(STLinkType linkType) {
        this.linkType = linkType;
    }
}
