/*
 * Low-level byte helpers: big-endian integer reads, hex-to-bit-string conversion, GZIP compression
 * and decompression, and a variable-length integer format whose reader and writer match. The read
 * methods take an absolute index and throw if fewer bytes remain than they need.
 */
package com.autonavi.cipher.engine.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class BinaryUtil {
    public static byte readByte(byte[] buf, int index) {
        return buf[index];
    }

    /**
     * Returns null rather than an empty array when length is 0.
     */
    public static byte[] copyBytes(byte[] buf, int index, int length) {
        if (0 == length) {
            return null;
        } else {
            byte[] bytes = new byte[length];
            System.arraycopy(buf, index, bytes, 0, length);
            return bytes;
        }
    }

    public static short readShort(byte[] buf, int index) {
        byte[] bytes = new byte[2];
        System.arraycopy(buf, index, bytes, 0, 2);
        // Reads big-endian, so bytes {0x01, 0x02} give 258.
        return (short) bytesToLong(bytes, 2);
    }

    public static int readInt(byte[] buf, int index) {
        byte[] bytes = new byte[4];
        System.arraycopy(buf, index, bytes, 0, 4);
        // The long holds the unsigned value and the int cast restores the sign, so FF FF FF FF
        // gives -1.
        return (int) bytesToLong(bytes, 4);
    }

    public static long readLong(byte[] buf, int index) {
        byte[] bytes = new byte[8];
        System.arraycopy(buf, index, bytes, 0, 8);
        return bytesToLong(bytes, 8);
    }

    public static long bytesToLong(byte[] bytes, int size) {
        long value = 0L;

        for(int i = 0; i < size; ++i) {
            // The last byte is the least significant. Masking with 255 stops negative bytes from
            // sign-extending.
            value += (long)(bytes[size - i - 1] & 255) << i * 8;
        }

        return value;
    }

    /**
     * Each hex digit becomes four bits, left-padded with zeros, so A3 gives 10100011. A character
     * that is not a hex digit throws NumberFormatException.
     */
    public static String hexToBinaryString(String hexString) {
        StringBuilder allField = new StringBuilder();

        for(int i = 0; i < hexString.length(); ++i) {
            String binStr = Integer.toBinaryString(Integer.parseInt(hexString.substring(i, i + 1), 16));

            for(int j = 4 - binStr.length(); j > 0; --j) {
                allField.append("0");
            }

            allField.append(binStr);
        }

        return allField.toString();
    }

    public static byte[] gzipCompress(byte[] msgContent) throws IOException {
        byte[] buffer = new byte[1024];
        ByteArrayInputStream in = new ByteArrayInputStream(msgContent);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzipOut = new GZIPOutputStream(out);

        // Copies the input in 1 KB chunks. The GZIP stream must be closed before the output is
        // read, because closing it writes the trailer.
        for(int n = 0;
            (n = in.read(buffer, 0, buffer.length)) != -1;
            gzipOut.write(buffer, 0, n)) {
        }

        gzipOut.close();
        byte[] result = out.toByteArray();
        out.close();
        in.close();
        return result;
    }

    public static byte[] gzipDecompress(byte[] msgContent) throws IOException {
        ByteArrayInputStream in = new ByteArrayInputStream(msgContent);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPInputStream gzipin = new GZIPInputStream(in);

        byte[] buffer;
        int n;
        for(buffer = new byte[1024];
            (n = gzipin.read(buffer, 0, buffer.length)) != -1;
            out.write(buffer, 0, n)) {
        }

        gzipin.close();
        out.flush();
        buffer = out.toByteArray();
        out.close();
        in.close();
        return buffer;
    }

    // Reads 7-bit groups, most significant first, until a byte with the high bit set ends the value.
    public static int readVarint(ByteBuffer bodyBuf) {
        byte b = bodyBuf.get();

        int result;
        // Example: bytes 0x01, 0x85 give 1, then 128 OR 5 = 133. Reading stops at 0x85 because its
        // high bit is set.
        for(result = b & 127; (b & 128) == 0; result |= b & 127) {
            result <<= 7;
            b = bodyBuf.get();
        }

        return result;
    }

    // Writes 7-bit groups, most significant first; the last byte carries the high bit.
    public static void writeVarint(ByteBuffer contentBuff, int id) {
        // Groups fill the 8-byte scratch array from the end backward, so the most significant
        // group is written first. The unsigned shift means a negative id ends after five groups.
        byte[] varIntBuff = new byte[8];
        int value = id;
        int index = 7;

        while ((value & -128) != 0) {
            varIntBuff[index] = (byte)(value & 127);
            value >>>= 7;
            --index;
        }

        varIntBuff[index] = (byte)(value & 127);
        // Sets the high bit on the last byte to mark the end, so 133 is written as 0x01, 0x85.
        varIntBuff[7] = (byte)(varIntBuff[7] | -128);

        for(; index <= 7; ++index) {
            contentBuff.put(varIntBuff[index]);
        }

    }

    public static int toUnsigned(byte b) {
        return b & 255;
    }
}
