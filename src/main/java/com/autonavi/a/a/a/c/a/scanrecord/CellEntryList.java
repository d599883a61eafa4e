/*
 * A list of cell entries serialized as one count byte followed by seven little-endian bytes per
 * entry; getEncodedLength sizes the buffer and write then fills it in list order.
 */
package com.autonavi.a.a.a.c.a.scanrecord;

import com.alibaba.fastjson.annotation.JSONField;
import com.autonavi.net.codec.ByteCodec;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class CellEntryList extends ArrayList<CellEntryList.CellEntry> {
    public byte[] toByteArray() {
        ByteBuffer buffer = ByteBuffer.allocate(getEncodedLength());
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        write(buffer);
        return buffer.array();
    }

    public void write(ByteBuffer buffer) {
        // The count takes a single byte, so it matches the number of entries only while the list
        // holds at most 255 of them.
        buffer.put((byte)size());
        for (CellEntry entry : this) {
            entry.write(buffer);
        }
    }

    @JSONField(serialize = false)
    public int getEncodedLength() {
        // Starts at one for the count byte; three entries give 1 + 3 * 7 = 22 bytes.
        int length = 1;
        for (CellEntry entry : this) {
            length += entry.getEncodedLength();
        }

        return length;
    }

    @Override
    public String toString() {
        return ByteCodec.getInstance().encode(toByteArray());
    }

    /**
     * One cell: write puts lac as a two-byte short, cid as a four-byte int and signal as one byte,
     * seven bytes in all.
     */
    public static class CellEntry {
        private int lac = 0;
        private int cid = 0;
        private byte signal = 0;

        public int getLac() {
            return lac;
        }

        public void setLac(int lac) {
            this.lac = lac;
        }

        public int getCid() {
            return cid;
        }

        public void setCid(int cid) {
            this.cid = cid;
        }

        public byte getSignal() {
            return signal;
        }

        public void setSignal(byte signal) {
            this.signal = signal;
        }

        public void write(ByteBuffer buffer) {
            buffer.putShort((short)lac);
            buffer.putInt(cid);
            buffer.put(signal);
        }

        @JSONField(serialize = false)
        public int getEncodedLength() {
            return 2 + 4 + 1;
        }
    }
}
