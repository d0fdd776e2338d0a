package com.welvorix.apis;

/**
 * Stand-in for the platform session SDK's push listener: one call per pushed message, with its
 * command code and payload bytes.
 */
public interface IRegisterIOTCListener {

    void receviceSessionInfo(int cmd, byte[] data, int dataLen);
}
