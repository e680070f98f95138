package com.cydeno.thomas.Util;

/**
 * Hex text to bytes: two hex characters a byte.
 */
public class ItonAdecimalConver {

    public static byte[] hexStr2Bytes(String hex) {
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return result;
    }
}
