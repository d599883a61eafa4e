/*
 * Encodes a set of entries, each made of a header, a name string, a flag byte and two 16-bit
 * fields. The layout is a one-byte count, the entries in order and a two-byte trailer,
 * little-endian when produced by toBytes. An empty set is just the zero count byte with no
 * trailer, and sizeInBytes mirrors that rule so the preallocated buffer fits exactly. The set can
 * be turned into a TailedCellList or a SimpleCellList, which keep each entry's header, name and
 * flag but drop code, extra and the trailer.
 */
package com.autonavi.a.a.a.c.a.scanrecord;

import com.alibaba.fastjson.annotation.JSONField;
import com.autonavi.net.codec.ByteCodec;
import com.autonavi.net.codec.UnsignedUtil;
import com.autonavi.protocol.message.LocationReport;
import com.autonavi.cipher.engine.codec.StringCodec;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;

public class CellSet extends ArrayList<CellSet.CellEntry> {
    /**
     * Stored as a short that holds 0..65535 as unsigned bits; it is written only when the set is
     * non-empty.
     */
    private short trailer;

    public CellSet() {
        this.trailer = 0;
    }

    public void setTrailer(int trailer) {
        // Clamps the value like setCode: 70000 becomes 65535 and -1 becomes 0, so the cast to
        // short never yields a different unsigned value.
        if (trailer > 65535) {
            trailer = 65535;
        }
        this.trailer = (short) ((trailer < 0) ? 0 : trailer);
    }

    public byte[] toBytes() {
        ByteBuffer buffer = ByteBuffer.allocate(this.sizeInBytes());
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.writeTo(buffer);
        return buffer.array();
    }

    public void writeTo(ByteBuffer buffer) {
        buffer.put((byte) this.size());
        // The early return omits the trailer for an empty set, so the whole encoding is the single
        // byte 0x00.
        if (this.size() == 0) {
            return;
        }
        CellEntry cell;
        for (Iterator iterator = this.iterator(); iterator.hasNext(); cell.writeTo(buffer)) {
            cell = (CellEntry) iterator.next();
        }
        buffer.putShort(this.trailer);
    }

    @JSONField(serialize = false)
    public int sizeInBytes() {
        if (this.size() == 0) {
            return 1;
        }
        CellEntry cell;
        int size = 1;
        for (Iterator iterator = this.iterator(); iterator.hasNext(); size += cell.sizeInBytes()) {
            cell = (CellEntry) iterator.next();
        }
        // Count byte + entries + 2-byte trailer. For example, two entries of 20 and 25 bytes give
        // 1 + 45 + 2 = 48.
        return size + 2;
    }

    @Override
    public String toString() {
        return ByteCodec.getInstance().encode(this.toBytes());
    }

    public TailedCellList toTailedCellList() {
        TailedCellList cells = new TailedCellList();
        CellEntry cell;
        // Each TailedCell receives the same MacAddress object, not a copy, so later changes to a
        // header show in both lists. The new list's trailer stays at its default of 0.
        for (Iterator iterator = this.iterator(); iterator.hasNext(); cells.add(cell.toTailedCell())) {
            cell = (CellEntry) iterator.next();
        }
        return cells;
    }

    public SimpleCellList toSimpleCellList() {
        SimpleCellList cells = new SimpleCellList();
        CellEntry cell;
        for (Iterator iterator = this.iterator(); iterator.hasNext(); cells.add(cell.toSimpleCell())) {
            cell = (CellEntry) iterator.next();
        }
        return cells;
    }

    /**
     * Entry layout: header, the name through StringCodec in LocationReport.charset, flag, code,
     * extra. sizeInBytes adds 5 fixed bytes (1 + 2 + 2) to the header and string sizes.
     */
    public static class CellEntry {
        private MacAddress header;
        private String name;
        private byte flag;
        private short code;
        private short extra;

        public CellEntry() {
            this.header = new MacAddress();
            this.name = "";
            this.flag = 0;
            this.code = 0;
            this.extra = 0;
        }

        public MacAddress getHeader() {
            return this.header;
        }

        public void setHeader(MacAddress header) {
            this.header = header;
        }

        public String getName() {
            return this.name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public byte getFlag() {
            return this.flag;
        }

        public void setFlag(byte flag) {
            this.flag = flag;
        }

        public int getCode() {
            return UnsignedUtil.toUnsignedInt(this.code);
        }

        public void setCode(int code) {
            // The value is clamped to 0..65535 before the cast: 70000 is stored as 65535 (FF FF)
            // and -3 as 0.
            if (code > 65535) {
                code = 65535;
            }
            this.code = (short) ((code < 0) ? 0 : code);
        }

        public short getExtra() {
            return this.extra;
        }

        /**
         * extra is stored exactly as given, with no clamping, unlike code.
         */
        public void setExtra(short extra) {
            this.extra = extra;
        }

        public void writeTo(ByteBuffer buffer) {
            this.header.writeTo(buffer);
            StringCodec.writeString(this.name, buffer, LocationReport.charset);
            buffer.put(this.flag);
            buffer.putShort(this.code);
            buffer.putShort(this.extra);
        }

        @JSONField(serialize = false)
        public int sizeInBytes() {
            return this.header.sizeInBytes() + StringCodec.stringSize(this.name, LocationReport.charset) + 1 + 2 + 2;
        }

        public TailedCellList.TailedCell toTailedCell() {
            TailedCellList.TailedCell cell = new TailedCellList.TailedCell();
            cell.setHeader(this.getHeader());
            cell.setFlag(this.getFlag());
            cell.setName(this.getName());
            return cell;
        }

        public SimpleCellList.SimpleCell toSimpleCell() {
            SimpleCellList.SimpleCell cell = new SimpleCellList.SimpleCell();
            cell.setHeader(this.getHeader());
            cell.setFlag(this.getFlag());
            cell.setName(this.getName());
            return cell;
        }

    }
}
