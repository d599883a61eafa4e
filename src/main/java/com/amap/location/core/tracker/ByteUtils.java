/*
 * Finds the iBeacon record in a BLE scan's manufacturer data and reads fields from it.
 * findBeaconData returns the 23-byte record under company id 0x4C that starts with 0x02, 0x15.
 * formatUuid, getMajor, getMinor and getTxPower then read fixed offsets of that record, using
 * toHex and combineBytes to convert the bytes. ratioScore is a separate numeric curve over two
 * ints, and the class keeps no state beyond its hex digit table.
 */
package com.amap.location.core.tracker;

import android.util.SparseArray;

public class ByteUtils {
    private static final byte[] HEX_DIGITS = "0123456789ABCDEF".getBytes();


    /**
     * Writes two uppercase characters per byte, high nibble first. The mask after the shift drops
     * sign extension, so byte 0xAB (-85) gives "AB". Null gives null.
     */
    public static String toHex(byte[] paramArrayOfByte) {
        if (paramArrayOfByte == null) {
            return null;
        }
        byte[] arrayOfByte = new byte[2 * paramArrayOfByte.length];
        for (int i = 0; i < paramArrayOfByte.length; i++) {
            arrayOfByte[(i * 2)] = HEX_DIGITS[((paramArrayOfByte[i] >> 4) & 0xF)];
            arrayOfByte[(i * 2 + 1)] = HEX_DIGITS[(paramArrayOfByte[i] & 0xF)];
        }
        return new String(arrayOfByte);
    }


    /**
     * A negative length, or a range that runs past the end of the source, throws.
     */
    public static byte[] copyRange(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
        byte[] arrayOfByte = new byte[paramInt2];
        System.arraycopy(paramArrayOfByte, paramInt1, arrayOfByte, 0, paramInt2);
        return arrayOfByte;
    }


    /**
     * Hex-encodes bytes 2 to 17, which follow the 0x02, 0x15 prefix, and splits the 32 characters
     * 8-4-4-4-12 with dashes. The input needs at least 18 bytes.
     */
    public static String formatUuid(byte[] paramArrayOfByte) {
        byte[] arrayOfByte = new byte[16];
        System.arraycopy(paramArrayOfByte, 2, arrayOfByte, 0, 16);
        String str = toHex(arrayOfByte);
        String str1 = str.substring(0, 8) + "-";
        String str2 = str1 + str.substring(8, 12);
        String str3 = str2 + "-";
        String str4 = str3 + str.substring(12, 16);
        String str5 = str4 + "-";
        String str6 = str5 + str.substring(16, 20);
        String str7 = str6 + "-";
        return str7 + str.substring(20, 32);
    }


    /**
     * If either int is zero the result is -1, which also avoids the division by zero. Otherwise d
     * = paramInt2 / paramInt1. Below 1 the score is d^10, so 1 and 2 give 0.5^10 ≈ 0.00098. From 1
     * upward it is 0.111 + 0.89976·d^7.7095, so equal ints give 1.01076.
     */
    public static double ratioScore(int paramInt1, int paramInt2) {
        if ((paramInt2 == 0) || (paramInt1 == 0)) {
            return -1.0D;
        }
        double d = paramInt2 * 1.0D / paramInt1;
        if (d < 1.0D) {
            return Math.pow(d, 10.0D);
        }
        return 0.111D + 0.89976D * Math.pow(d, 7.7095D);
    }


    /**
     * Returns the signed byte at offset 22, so 0xC5 reads as -59.
     */
    public static int getTxPower(byte[] paramArrayOfByte) {
        return paramArrayOfByte[22];
    }


    /**
     * Reads offsets 20 and 21 with the first byte high, giving an unsigned value from 0 to 65535.
     * getMajor reads 18 and 19 the same way.
     */
    public static int getMinor(byte[] paramArrayOfByte) {
        return combineBytes(paramArrayOfByte[20], paramArrayOfByte[21]);
    }


    public static int getMajor(byte[] paramArrayOfByte) {
        return combineBytes(paramArrayOfByte[18], paramArrayOfByte[19]);
    }


    public static int combineBytes(byte paramByte1, byte paramByte2) {
        // Both bytes are read as unsigned: 0x12, 0x34 give 4660, and 0xFF, 0x00 give 65280.
        return ((paramByte1 & 0xFF) << 8) + (paramByte2 & 0xFF);
    }


    /**
     * 从 BLE 广播数据中取出 iBeacon MSD（Manufacturer Specific Data）
     */
    public static byte[] findBeaconData(BleScanResult scanResult) {

        //获取厂商数据数组
        SparseArray<byte[]> msd = scanResult.getManufacturerData();
        if (msd == null || msd.size() == 0) {
            return null;
        }
        //循环遍历查找 iBeacon 数据段
        for (int i = 0, c = msd.size(); i < c; ++i) {
            int id = msd.keyAt(i);            //厂商 id
            byte[] record = msd.get(id);    //MSD
            if (id == 0x4C) {    //76 iBeacon 固定厂商 id
                // check iBeacon
                if (record != null && record.length == 23 && record[0] == 0x02 && record[1] == 0x15) {
                    // The first record that passes the id, length and prefix checks wins. Any
                    // other record under 0x4C is skipped and the loop goes on.
                    return record;
                }
            }
        }

        return null;
    }
}
