/*
 * Static helpers for raw Bluetooth advertising bytes: hex encoding, range copying, UUID
 * formatting, reads at fixed offsets, a distance estimate from signal strength, and lookup of one
 * kind of payload in a parsed BleScanResult.
 */
package com.amap.provider.ble;

import android.util.SparseArray;

public class ScanRecordUtils {
    private static final byte[] HEX_CHARS = "0123456789ABCDEF".getBytes();

    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        } else {
            byte[] hexChars = new byte[bytes.length * 2];

            for (int j = 0; j < bytes.length; ++j) {
                // The mask after the shift drops sign extension, so the byte 0xAB gives A then B;
                // the output is upper case, two characters per byte.
                hexChars[j * 2] = HEX_CHARS[(bytes[j] >> 4 & 15)];
                hexChars[j * 2 + 1] = HEX_CHARS[bytes[j] & 15];
            }

            return new String(hexChars);
        }
    }

    public static byte[] copyRange(byte[] src, int pos, int length) {
        // Throws when length is negative or pos+length passes the end of src; BleScanResult relies
        // on this to stop at malformed fields.
        byte[] buffer = new byte[length];
        System.arraycopy(src, pos, buffer, 0, length);
        return buffer;
    }

    public static String formatUuid(byte[] bytes) {
        byte[] buffer = new byte[16];
        // Skips the first two bytes and so needs at least 18; bytes 2..17 are formatted in order,
        // without the reversal that BleScanResult applies.
        System.arraycopy(bytes, 2, buffer, 0, 16);
        String hexStr = toHexString(buffer);
        String uuid = hexStr.substring(0, 8) + "-";
        uuid += hexStr.substring(8, 12);
        uuid += "-";
        uuid += hexStr.substring(12, 16);
        uuid += "-";
        uuid += hexStr.substring(16, 20);
        uuid += "-";
        uuid += hexStr.substring(20, 32);
        return uuid;
    }

    public static double estimateDistance(int power, int rssi) {
        // Zero in either input returns -1. With power -59, an rssi of -59 gives ratio 1 and
        // 0.89976+0.111 = 1.01076, while an rssi of -70 gives a ratio of about 1.186 and a result
        // of about 3.47.
        if (rssi != 0 && power != 0) {
            double dr = rssi * 1.0D / power;
            return dr < 1.0D ? Math.pow(dr, 10.0D) : 0.89976D * Math.pow(dr, 7.7095D) + 0.111D;
        } else {
            return -1.0D;
        }
    }

    public static int getMeasuredPower(byte[] scanRecord) {
        // Returned as a signed byte; the record must be at least 23 bytes long.
        return scanRecord[22];
    }

    public static int getMinor(byte[] scanRecord) {
        return combineBytes(scanRecord[20], scanRecord[21]);
    }

    public static int getMajor(byte[] scanRecord) {
        return combineBytes(scanRecord[18], scanRecord[19]);
    }

    public static byte[] extractBeaconData(BleScanResult result) {
        SparseArray<byte[]> serviceData = result.getServiceData();
        if (serviceData != null && serviceData.size() != 0) {
            int count = serviceData.size();

            for (int i = 0; i < count; ++i) {
                int serviceId = serviceData.keyAt(i);
                byte[] data = serviceData.get(serviceId);
                // Returns the first entry keyed 76 whose payload is 23 bytes long and starts with
                // 2, 21; otherwise the method returns null.
                if (serviceId == 76 && data != null && data.length == 23 && data[0] == 2 && data[1] == 21) {
                    return data;
                }
            }

            return null;
        } else {
            return null;
        }
    }

    public static int combineBytes(byte a, byte b) {
        // Both bytes are read as unsigned: (0x01, 0xF4) gives 500, (0xFF, 0x00) gives 65280.
        return ((a & 255) << 8) + (b & 255);
    }
}
