// Stand-in for the FastBle library (com.clj.fastble): hex strings of byte arrays.
package com.clj.fastble.utils;

public class HexUtil {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static String encodeHexStr(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(DIGITS[(b >> 4) & 0x0f]).append(DIGITS[b & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * Unlike FastBle, which trims the string first, surrounding spaces make parseInt throw here.
     */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }
}
