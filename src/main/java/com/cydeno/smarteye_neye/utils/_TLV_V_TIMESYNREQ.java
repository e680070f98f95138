package com.cydeno.smarteye_neye.utils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The time-sync request (IO control 0x03EF): the little-endian C struct
 * {char istwelve; char pad; short zone; int dst; int sec; int usec;}. zone is in minutes and dst
 * in seconds, sec and usec the phone's clock.
 */
public class _TLV_V_TIMESYNREQ {

    public static final int SIZE = 16;

    public char istwelve;
    public short zone;
    public int dst;
    public int sec;
    public int usec;

    public byte[] serialize() throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(SIZE).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put((byte) istwelve);
        buffer.put((byte) 0);
        buffer.putShort(zone);
        buffer.putInt(dst);
        buffer.putInt(sec);
        buffer.putInt(usec);
        return buffer.array();
    }
}
