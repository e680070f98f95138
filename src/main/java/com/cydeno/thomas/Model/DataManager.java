package com.cydeno.thomas.Model;

/**
 * Byte and text conversions of the wire data: MAC addresses, hex and zero-padded text fields.
 */
public class DataManager {

    /** Two upper-case hex digits of the unsigned byte; a MAC is six of them joined with ':'. */
    public static String byteToStrHex(byte b) {
        return String.format("%02X", b & 0xFF);
    }

    /** Text of a fixed, zero-padded field: it stops at the first 0x00. */
    public static String bytesToString(byte[] b) {
        if (b == null) {
            return "";
        }
        int length = 0;
        while (length < b.length && b[length] != 0) {
            length++;
        }
        return new String(b, 0, length, java.nio.charset.StandardCharsets.UTF_8);
    }

    /** "AA:BB:CC:DD:EE:FF" to its six bytes. */
    public static byte[] stringMacToByte(String mac) {
        String[] parts = mac.split(":");
        byte[] result = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return result;
    }

    public static boolean compareByteArray(byte[] a, byte[] b) {
        return java.util.Arrays.equals(a, b);
    }

    public static boolean isStringAllNumber(String s) {
        return s != null && s.matches("[0-9]+");
    }

    /** For text that isStringAllNumber accepts: whether it is min to max, however many digits it has. */
    public static boolean isNumberInRange(String s, int min, int max) {
        java.math.BigInteger value = new java.math.BigInteger(s);
        return value.compareTo(java.math.BigInteger.valueOf(min)) >= 0 && value.compareTo(java.math.BigInteger.valueOf(max)) <= 0;
    }
}
