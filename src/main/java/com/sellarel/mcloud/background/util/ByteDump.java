package com.sellarel.mcloud.background.util;

/**
 * Hex text of byte arrays for the logs, e.g. {0xAA, 0x02} gives "AA 02".
 */
public class ByteDump {

    public static String dump(byte[] data) {
        if (data == null) {
            return "";
        }
        return toHexString(data, data.length);
    }

    /**
     * The first len bytes (at most the whole array) as upper-case hex pairs separated by spaces.
     */
    public static String toHexString(byte[] data, int len) {
        if (data == null) {
            return "";
        }
        int n = Math.min(len, data.length);
        StringBuilder sb = new StringBuilder(n * 3);
        for (int i = 0; i < n; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }
}
