/*
 * Encodes a list of fixed-shape records. The layout is a two-byte count, then for each record its
 * header, the id's raw bytes in LocationReport.charset with no length prefix, two ints, a flag
 * byte and two more ints. toBytes sizes a little-endian buffer from sizeInBytes first, so writeTo
 * and sizeInBytes must list the same fields.
 */
package com.autonavi.a.a.a.c.a.scanrecord;

import com.alibaba.fastjson.annotation.JSONField;
import com.autonavi.net.codec.ByteCodec;
import com.autonavi.protocol.message.LocationReport;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;

public class RecordList extends ArrayList<RecordList.Record> {
    public RecordList() {
    }

    public byte[] toBytes() {
        ByteBuffer buffer = ByteBuffer.allocate(this.sizeInBytes());
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.writeTo(buffer);
        return buffer.array();
    }

    public void writeTo(ByteBuffer buffer) {
        // Unlike the cell lists, the count takes two bytes; only the low 16 bits of size() are
        // kept.
        buffer.putShort((short) this.size());
        Iterator<Record> iterator = this.iterator();
        Record record;
        while (iterator.hasNext()) {
            record = iterator.next();
            record.writeTo(buffer);
        }
    }

    @JSONField(serialize = false)
    public int sizeInBytes() {
        // 2 for the count plus the size of each record.
        int size = 2;
        Iterator<Record> iterator = this.iterator();
        Record record;
        while (iterator.hasNext()) {
            record = iterator.next();
            size += record.sizeInBytes();
        }
        return size;
    }

    @Override
    public String toString() {
        return ByteCodec.getInstance().encode(this.toBytes());
    }

    public static class Record {
        private MacAddress header;
        private String id;
        private int firstValue;
        private int secondValue;
        private byte flag;
        private int thirdValue;
        private int fourthValue;

        public Record() {
            this.header = new MacAddress();
            // The id is written without a length, so a reader needs to know its byte length in
            // advance; the default is 32 characters.
            this.id = "00000000000000000000000000000000";
            this.firstValue = 0;
            this.secondValue = 0;
            this.flag = 0;
            this.thirdValue = 0;
            this.fourthValue = 0;
        }

        public void writeTo(ByteBuffer buffer) {
            this.header.writeTo(buffer);
            buffer.put(this.id.getBytes(LocationReport.charset));
            buffer.putInt(this.firstValue);
            buffer.putInt(this.secondValue);
            // The flag byte sits between the second and third ints, so the ints after it are not
            // 4-byte aligned within the record.
            buffer.put(this.flag);
            buffer.putInt(this.thirdValue);
            buffer.putInt(this.fourthValue);
        }

        @JSONField(serialize = false)
        public int sizeInBytes() {
            // The id is encoded again here, so its length matches what writeTo emits. The fixed
            // part is 4 + 4 + 1 + 4 + 4 = 17 bytes; with a charset that maps these digits to one
            // byte each, a default record is header + 32 + 17 bytes.
            return this.header.sizeInBytes() + this.id.getBytes(LocationReport.charset).length + 4 + 4 + 1 + 4 + 4;
        }
    }
}
