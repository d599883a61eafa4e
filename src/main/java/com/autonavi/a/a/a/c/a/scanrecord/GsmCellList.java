/*
 * A list of GSM cell entries serialized as a count byte and nine little-endian bytes per entry;
 * toCellEntryList converts it to the seven-byte CellEntryList form by dropping each entry's timing
 * advance.
 */
package com.autonavi.a.a.a.c.a.scanrecord;

import com.alibaba.fastjson.annotation.JSONField;
import com.autonavi.net.codec.ByteCodec;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class GsmCellList extends ArrayList<GsmCellList.GsmCellEntry> {
    public byte[] toByteArray() {
        ByteBuffer buffer = ByteBuffer.allocate(getEncodedLength());
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        write(buffer);
        return buffer.array();
    }

    public void write(ByteBuffer buffer) {
        // One byte holds the count, so it equals the list size only up to 255 entries.
        buffer.put((byte)size());
        for (GsmCellEntry cell : this) {
            cell.write(buffer);
        }
    }

    @JSONField(serialize = false)
    public int getEncodedLength() {
        // Count byte plus nine bytes per entry: two entries give 19 bytes.
        int length = 1;
        for (GsmCellEntry cell : this) {
            length += cell.getEncodedLength();
        }

        return length;
    }

    /**
     * Entries keep their order; two entries now encode to 1 + 2 * 7 = 15 bytes instead of 19.
     */
    public CellEntryList toCellEntryList() {
        CellEntryList cellEntryList = new CellEntryList();
        for (GsmCellEntry gsmCellEntry : this) {
            cellEntryList.add(gsmCellEntry.toCellEntry());
        }

        return cellEntryList;
    }

    @Override
    public String toString() {
        return ByteCodec.getInstance().encode(toByteArray());
    }

    /**
     * Its fields have getters but no setters in this class; write puts lac as a short, cid as an
     * int, the signal byte, then the timing advance as a short.
     */
    public static class GsmCellEntry {
        private int lac = 0;
        private int cid = 0;
        private byte signal = 0;
        private short timingAdvance = 0;

        public int getLac() {
            return this.lac;
        }

        public int getCid() {
            return this.cid;
        }

        public byte getSignal() {
            return this.signal;
        }

        public void write(ByteBuffer buffer) {
            buffer.putShort((short)this.lac);
            buffer.putInt(this.cid);
            buffer.put(this.signal);
            buffer.putShort(this.timingAdvance);
        }

        public CellEntryList.CellEntry toCellEntry() {
            CellEntryList.CellEntry entry = new CellEntryList.CellEntry();
            entry.setLac(getLac());
            entry.setCid(getCid());
            entry.setSignal(getSignal());

            return entry;
        }

        @JSONField(serialize = false)
        public int getEncodedLength() {
            return 2 + 4 + 1 + 2;
        }
    }
}
