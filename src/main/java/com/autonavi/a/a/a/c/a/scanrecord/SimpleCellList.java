/*
 * Encodes simple cells, each a header, a name string and a flag byte, as a one-byte count followed
 * by the cells in order, with no trailer. toBytes allocates exactly sizeInBytes in little-endian
 * order before writeTo fills it. CellSet.toSimpleCellList is one producer of these lists.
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

public class SimpleCellList extends ArrayList<SimpleCellList.SimpleCell> {
    public SimpleCellList() {
    }

    public byte[] toBytes() {
        ByteBuffer buffer = ByteBuffer.allocate(this.sizeInBytes());
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.writeTo(buffer);
        return buffer.array();
    }

    public void writeTo(ByteBuffer buffer) {
        buffer.put((byte) this.size());
        // An empty list stops after the count byte 0x00. With no trailer, this gives the same
        // bytes as letting the loop run zero times.
        if (this.size() == 0) {
            return;
        }
        SimpleCell cell;
        for (Iterator iterator = this.iterator(); iterator.hasNext(); cell.writeTo(buffer)) {
            cell = (SimpleCell) iterator.next();
        }
    }

    @JSONField(serialize = false)
    public int sizeInBytes() {
        if (this.size() == 0) {
            return 1;
        }
        SimpleCell cell;
        int size = 1;
        // For example, cells of 10 and 14 bytes give 1 + 10 + 14 = 25.
        for (Iterator iterator = this.iterator(); iterator.hasNext(); size += cell.sizeInBytes()) {
            cell = (SimpleCell) iterator.next();
        }
        return size;
    }

    @Override
    public String toString() {
        return ByteCodec.getInstance().encode(this.toBytes());
    }

    public static class SimpleCell {
        private MacAddress header;
        private String name;
        private byte flag;

        public SimpleCell() {
            this.header = new MacAddress();
            this.name = "";
            this.flag = 0;
        }

        /**
         * Stores the reference as given. CellSet.CellEntry.toSimpleCell passes its own header, so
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
            // Header bytes + StringCodec's size for the name + 1 flag byte, matching writeTo field
            // for field.
            return this.header.sizeInBytes() + StringCodec.stringSize(this.name, LocationReport.charset) + 1;
        }
    }
}
