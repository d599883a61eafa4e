/*
 * Builds one FlatBuffers table with five slots: longs in 0 and 4, ints in 1 and 3, and an offset
 * reference in slot 2. encodeRecord opens the table, writes all five slots and closes it,
 * returning the table's offset for a parent table or for finish.
 */
package com.amap.gather.codec;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class TimestampRecordEncoder extends Table {
    /**
     * Both longs go in before the ints to keep padding low. Because slot 2 is added with
     * addOffset, field2 must be an offset this same builder returned for an object finished before
     * this call. Nothing can be built while the table is open. A value of 0 in any slot leaves
     * that slot out.
     */
    public static int encodeRecord(FlatBufferBuilder stringTable, long field0, int field1, int field2, int field3, long field4) {
        stringTable.startTable(5);
        writeLongField4(stringTable, field4);
        writeLongField0(stringTable, field0);
        writeIntField3(stringTable, field3);
        writeIntField2(stringTable, field2);
        writeIntField1(stringTable, field1);
        return finishRecord(stringTable);
    }

    public static void writeLongField0(FlatBufferBuilder stringTable, long value) {
        stringTable.addLong(0, value, 0L);
    }

    public static void writeIntField1(FlatBufferBuilder stringTable, int value) {
        stringTable.addInt(1, value, 0);
    }

    /**
     * Field 2 goes through addOffset, while int fields 1 and 3 go through addInt.
     */
    public static void writeIntField2(FlatBufferBuilder stringTable, int value) {
        stringTable.addOffset(2, value, 0);
    }

    public static void writeIntField3(FlatBufferBuilder stringTable, int value) {
        stringTable.addInt(3, value, 0);
    }

    public static void writeLongField4(FlatBufferBuilder stringTable, long value) {
        stringTable.addLong(4, value, 0L);
    }

    public static int finishRecord(FlatBufferBuilder stringTable) {
        return stringTable.endTable();
    }
}
