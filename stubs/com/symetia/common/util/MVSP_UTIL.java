package com.symetia.common.util;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Stand-in for the recorder SDK's byte reader: unsigned fields read in the buffer's own byte
 * order (little- or big-endian as the caller set it), and GBK text stored as a uint16 byte length
 * followed by the bytes.
 */
public class MVSP_UTIL {

    public static int uint8(ByteBuffer buffer) {
        return buffer.get() & 0xFF;
    }

    public static int uint16(ByteBuffer buffer) {
        return buffer.getShort() & 0xFFFF;
    }

    public static long uint32(ByteBuffer buffer) {
        return buffer.getInt() & 0xFFFFFFFFL;
    }

    public static String gbk(ByteBuffer buffer) {
        byte[] bytes = new byte[uint16(buffer)];
        buffer.get(bytes);
        return new String(bytes, Charset.forName("GBK"));
    }
}
