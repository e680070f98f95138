package com.cydeno.smarteye.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The Wi-Fi config request (0x01B3) sent to a camera on its hotspot: the C struct
 * {char name[32]; char ssid[128]; char password[32];}, each string zero-terminated.
 */
public class TLV_V_WifiConfigRequest {

    public byte[] name = new byte[32];
    public byte[] ssid = new byte[128];
    public byte[] password = new byte[32];

    public byte[] serialize() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(name.length + ssid.length + password.length);
        out.write(name);
        out.write(ssid);
        out.write(password);
        return out.toByteArray();
    }
}
