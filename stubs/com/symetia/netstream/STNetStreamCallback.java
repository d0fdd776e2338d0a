package com.symetia.netstream;

import com.symetia.netdevice.devtype.STNetDevMsgType;

/**
 * Stand-in for the recorder SDK's live-stream callback: JSON messages such as
 * {"KEY":"VIDEOPROPERTY","PARAM":{"CH":1,"WIDTH":1280,"HEIGHT":720}} as UTF-8 bytes.
 */
public interface STNetStreamCallback {

    void netstreamCallback(STNetDevMsgType msgType, byte[] bytes, int len, int reserved);
}
