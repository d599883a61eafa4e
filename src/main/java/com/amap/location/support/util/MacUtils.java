/*
 * Converts MAC text to a 48-bit long and back, with 0 and null marking rejected input.
 */
package com.amap.location.support.util;

public class MacUtils {
    public static long parseMac(String mac) {
        if (mac == null || mac.length() == 0) {
            return 0;
        }
        long ret = 0;
        int bits = 0;
        // Reads right to left, placing each hex digit of either case 4 bits higher; any other char
        // except ':' and '|' returns 0, and only 12 digits pass, so "00:11:22:33:44:55" gives
        // 0x001122334455.
        for (int index = mac.length() - 1; index >= 0; index--) {
            long value;
            char c = mac.charAt(index);
            if (c >= '0' && c <= '9') {
                value = c - '0';
            } else if (c >= 'a' && c <= 'f') {
                value = (c - 'a') + 10;
            } else if (c < 'A' || c > 'F') {
                if (c != ':' && c != '|') {
                    return 0;
                }
                // separators are skipped
                continue;
            } else {
                value = (c - 'A') + 10;
            }
            ret += value << bits;
            bits += 4;
        }
        if (bits == 48) {
            return ret;
        }
        return 0;
    }

    public static String formatMac(long mac) {
        // Accepts only 0 to 2^48-1, written big-endian as lowercase colon-separated hex.
        if (mac < 0 || mac > 281474976710655L) {
            return null;
        }
        return ByteUtils.toHexString(ByteUtils.toBytes(mac, 6, true), null, ":");
    }
}
