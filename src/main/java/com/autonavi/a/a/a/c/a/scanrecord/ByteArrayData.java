/*
 * Holds a byte array and frames it as a little-endian two-byte length followed by the bytes;
 * toByteArray sizes its buffer with getEncodedLength before write fills it.
 */
package com.autonavi.a.a.a.c.a.scanrecord;

import com.alibaba.fastjson.annotation.JSONField;
import com.autonavi.net.codec.ByteCodec;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteArrayData {
    private byte[] data = new byte[0];

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] toByteArray() {
        ByteBuffer buffer = ByteBuffer.allocate(getEncodedLength());
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        write(buffer);
        return buffer.array();
    }

    public void write(ByteBuffer buffer) {
        buffer.putShort((short)data.length);
        buffer.put(data);
    }

    @JSONField(serialize = false)
    public int getEncodedLength() {
        return 2 + data.length;
    }

    @Override
    public String toString() {
        // Returns the codec's text form of the whole framed array, length prefix included.
        return ByteCodec.getInstance().encode(toByteArray());
    }
}
