/*
 * Stand-in for SEARCH_RESP of the WansView P2P camera SDK (com.p2p): one camera's answer to a LAN
 * search, as the little-endian C struct the stand-in's P2PApi hands to the search callback:
 *   char did[32]; char ipaddr[16]; unsigned char mac[6]; char pad[2]; int port; char product[16]
 */
package com.p2p;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import standin.Cameras;

public class SEARCH_RESP {

    static final int SIZE = 32 + 16 + 6 + 2 + 4 + 16;

    private final byte[] buf;

    public SEARCH_RESP(byte[] buf) {
        this.buf = buf;
    }

    public String getDID() {
        return Cameras.readCString(buf, 0, 32);
    }

    public String getIpAddr() {
        return Cameras.readCString(buf, 32, 16);
    }

    public byte[] getMacAddr() {
        return Arrays.copyOfRange(buf, 48, 54);
    }

    public int getPort() {
        return ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN).getInt(56);
    }

    public String getProductType() {
        return Cameras.readCString(buf, 60, 16);
    }

    static byte[] pack(Cameras.Camera c) {
        ByteBuffer b = ByteBuffer.allocate(SIZE).order(ByteOrder.LITTLE_ENDIAN);
        b.put(Cameras.cString(c.id, 32));
        b.put(Cameras.cString(c.ip, 16));
        String[] octets = c.mac.split(":");
        for (int i = 0; i < 6; i++) {
            b.put((byte) Integer.parseInt(octets[i], 16));
        }
        b.put(new byte[2]);
        b.putInt(c.port);
        b.put(Cameras.cString(c.product, 16));
        return b.array();
    }
}
