package com.cydeno.smarteye_neye.utils;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The camera's time-sync reply (IO control 1008): the little-endian C struct {int result;}, 1 when
 * the camera set its clock.
 */
public class TLV_T_TIMESYNRSP {

    public static final int SIZE = 4;

    public int result;

    public static TLV_T_TIMESYNRSP deserialize(byte[] data, int offset) throws IOException {
        if (data == null || data.length - offset < SIZE) {
            throw new EOFException("time sync reply too short");
        }
        TLV_T_TIMESYNRSP rsp = new TLV_T_TIMESYNRSP();
        rsp.result = ByteBuffer.wrap(data, offset, SIZE).order(ByteOrder.LITTLE_ENDIAN).getInt();
        return rsp;
    }
}
