/*
 * Writes a string as a one-byte length followed by its bytes. stringSize returns the space that
 * write will take. A null string is written as a single zero byte, the same as an empty string.
 */
package com.autonavi.cipher.engine.codec;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class StringCodec {
    public static void writeString(String value, ByteBuffer buffer, Charset charset) {
        if (null == value) {
            buffer.put((byte)0);
        } else {
            byte[] bytes = value.getBytes(charset);
            // Only the low 8 bits of the length are stored.
            buffer.put((byte)bytes.length);
            buffer.put(bytes);
        }
    }

    public static int stringSize(String value, Charset charset) {
        return null == value ? 1 : 1 + value.getBytes(charset).length;
    }
}
