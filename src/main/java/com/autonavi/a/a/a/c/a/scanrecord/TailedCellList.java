/*
 * Encodes tailed cells, each a header, a name string and a flag byte, as a one-byte count, the
 * cells in order and a two-byte trailer. An empty list is only the count byte. sizeInBytes applies
 * the same empty rule and adds 2 for the trailer, so toBytes can allocate the exact little-endian
 * buffer before writeTo fills it.
 */
package com.autonavi.a.a.a.c.a.scanrecord;

import com.alibaba.fastjson.annotation.JSONField;
import com.autonavi.net.codec.ByteCodec;
import com.autonavi.protocol.message.LocationReport;
import com.autonavi.cipher.engine.codec.StringCodec;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;

public class TailedCellList extends ArrayList<TailedCellList.TailedCell> {
    /**
     * This class has no setter for the trailer, so through its own methods it stays 0 and every
     * non-empty list ends with the bytes 00 00.
     */
    private short trailer;

    public TailedCellList() {
        this.trailer = 0;
    }

    public byte[] toBytes() {
        ByteBuffer buffer = ByteBuffer.allocate(this.sizeInBytes());
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.writeTo(buffer);
        return buffer.array();
    }

    public void writeTo(ByteBuffer buffer) {
        buffer.put((byte) this.size());
        // For an empty list the trailer is skipped, giving the single byte 0x00.
        if (this.size() == 0) {
            return;
        }
        TailedCell cell;
        for (Iterator iterator = this.iterator(); iterator.hasNext(); cell.writeTo(buffer)) {
            cell = (TailedCell) iterator.next();
        }
        buffer.putShort(this.trailer);
    }

    @JSONField(serialize = false)
    public int sizeInBytes() {
        if (this.size() == 0) {
            return 1;
        }
        TailedCell cell;
        int size = 1;
        for (Iterator iterator = this.iterator(); iterator.hasNext(); size += cell.sizeInBytes()) {
            cell = (TailedCell) iterator.next();
        }
        // For example, one 15-byte cell gives 1 + 15 + 2 = 18.
        return size + 2;
    }

    @Override
    public String toString() {
        return ByteCodec.getInstance().encode(this.toBytes());
    }

    public static class TailedCell {
        private MacAddress header;
        private String name;
        private byte flag;

        public TailedCell() {
            this.header = new MacAddress();
            this.name = "";
            this.flag = 0;
        }

        /**
         * Stores the reference as given. CellSet.CellEntry.toTailedCell passes its own header, so
         * both objects share one MacAddress.
         */
        public void setHeader(MacAddress header) {
            this.header = header;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setFlag(byte flag) {
            this.flag = flag;
        }

        public void writeTo(ByteBuffer buffer) {
            this.header.writeTo(buffer);
            StringCodec.writeString(this.name, buffer, LocationReport.charset);
            buffer.put(this.flag);
        }

        @JSONField(serialize = false)
        public int sizeInBytes() {
            // Header bytes + StringCodec's size for the name + 1 flag byte. The trailer is counted
            // by the list, not by the cell.
            return this.header.sizeInBytes() + StringCodec.stringSize(this.name, LocationReport.charset) + 1;
        }

    }
}
