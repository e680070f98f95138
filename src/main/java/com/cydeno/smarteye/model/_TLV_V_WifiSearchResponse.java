package com.cydeno.smarteye.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera's answer to the Wi-Fi search (0x01B2): the networks it can see, as the little-endian
 * C struct {int count; _TLV_V_WifiInfo info[count];}.
 */
public class _TLV_V_WifiSearchResponse {

    public List<_TLV_V_WifiInfo> WifiinfoList;

    /** One network: {char ssid[128];}, zero-terminated. */
    public static class _TLV_V_WifiInfo {
        public static final int SIZE = 128;

        public String ssid;
    }

    /** Reads count entries, as many as the data holds. */
    public void deserilize(byte[] data) {
        WifiinfoList = new ArrayList<_TLV_V_WifiInfo>();
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int count = buffer.getInt();
        for (int i = 0; i < count && buffer.remaining() >= _TLV_V_WifiInfo.SIZE; i++) {
            byte[] ssid = new byte[_TLV_V_WifiInfo.SIZE];
            buffer.get(ssid);
            int length = 0;
            while (length < ssid.length && ssid[length] != 0) {
                length++;
            }
            _TLV_V_WifiInfo info = new _TLV_V_WifiInfo();
            info.ssid = new String(ssid, 0, length);
            WifiinfoList.add(info);
        }
    }
}
