/*
 * Byte and value helpers: fixed-width byte encoding, hex text, timestamp formatting through one
 * cached SimpleDateFormat, splitting and joining a long as two ints, and clamping.
 */
package com.amap.location.support.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ByteUtils {
    private static String lastPattern;
    private static SimpleDateFormat dateFormat;

    /**
     * Keeps the low size bytes of value, and reverse puts the most significant byte first. For
     * example, 0x0102 with size 2 gives {0x01,0x02} with reverse and {0x02,0x01} without.
     */
    public static byte[] toBytes(long value, int size, boolean reverse) {
        if (size < 0 || size > 8) {
            throw new IllegalArgumentException("width 应该在 0-8 之间");
        }
        byte[] result = new byte[size];
        int i = 0;
        if (reverse) {
            while (i < size) {
                result[i] = (byte) ((value >> ((size - i - 1) * 8)) & 255);
                i++;
            }
        } else {
            while (i < size) {
                result[i] = (byte) ((value >> (i * 8)) & 255);
                i++;
            }
        }
        return result;
    }

    /**
     * Writes two lowercase hex digits per byte, each led by prefix, with delimiter only between
     * bytes, so {0x0A,0xFF} with no prefix and ":" gives "0a:ff". Null or empty input returns
     * null.
     */
    public static String toHexString(byte[] value, String prefix, String delimiter) {
        StringBuilder sb = new StringBuilder();
        String hex;
        if (value != null && value.length > 0) {
            for (int i = 0; i < value.length; i++) {
                hex = Integer.toHexString(value[i] & 255);
                if (prefix != null && prefix.length() > 0) {
                    sb.append(prefix);
                }
                if (hex.length() < 2) {
                    sb.append("0");
                }
                sb.append(hex);
                if (delimiter != null && delimiter.length() > 0 && i < value.length - 1) {
                    sb.append(delimiter);
                }
            }
            return sb.toString();
        } else {
            return null;
        }
    }

    public static String formatTime(long timestamp, String pattern) {
        // The formatter and its pattern are shared statics and SimpleDateFormat is not
        // thread-safe, so the whole call holds the class lock.
        synchronized (ByteUtils.class) {
            long value = timestamp;
            String fmt = pattern;
            if (fmt == null || fmt.length() == 0) {
                fmt = "yyyy-MM-dd HH:mm:ss:SSS";
            }
            if (dateFormat == null) {
                try {
                    dateFormat = new SimpleDateFormat(fmt, Locale.CHINA);
                    lastPattern = fmt;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (!fmt.equals(lastPattern)) {
                dateFormat.applyPattern(fmt);
                lastPattern = fmt;
            }
            if (value <= 0) {
                value = System.currentTimeMillis();
            }
            // If construction threw, dateFormat stays null, "NULL" is returned and the next call
            // retries.
            String result = dateFormat == null ? "NULL" : dateFormat.format(value);
            return result;
        }
    }

    public static int[] toIntArray(long value) {
        return new int[]{(int) (value >> 32), (int) value};
    }

    public static int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        return value > max ? max : value;
    }

    /**
     * Masking lo stops sign extension: combineInts(1, -1) is 0x1FFFFFFFF, and toIntArray splits
     * that back into {1, -1}.
     */
    public static long combineInts(int hi, int lo) {
        return ((long) lo & 4294967295L) | (((long) hi) << 32);
    }

    public static long clampLong(long value, long min, long max) {
        if (value < min) {
            return min;
        }
        return value > max ? max : value;
    }
}
