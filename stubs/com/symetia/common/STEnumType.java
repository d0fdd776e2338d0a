package com.symetia.common;

/**
 * Stand-in for the recorder SDK's enum holder: the stream types (main and sub stream).
 */
public class STEnumType {

    public enum STStreamType {
        MAIN, SUB
    }
}
