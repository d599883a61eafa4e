/*
 * Builds one FlatBuffers table with 11 scalar slots: bytes in slots 0 and 1, ints in slots 2 to 5
 * and 7 to 10, and a long in slot 6. encodeRecord opens the table, writes all slots through the
 * per-slot writers and closes it with finishRecord, returning the table's offset. The writers can
 * also be called on their own, between a caller's startTable(11) and finishRecord. A value equal
 * to its default (0 or 0L) is omitted unless the builder forces defaults, and readers then get the
 * default back.
 */
package com.amap.gather.codec;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class LocationRecordEncoder extends Table {
    /**
     * field6 is written first because it is the only 8-byte value, then the 4-byte ints, then the
     * 1-byte bytes, which keeps alignment padding low. The slot numbers, not this order, fix where
     * a reader finds each value. Nothing else may be under construction in the builder when this
     * starts, since startTable rejects nesting.
     */
    public static int encodeRecord(FlatBufferBuilder stringTable, byte field0, byte field1, int field2, int field3, int field4, int field5, long field6, int field7, int field8, int field9, int field10) {
        stringTable.startTable(11);
        writeLongField6(stringTable, field6);
        writeIntField10(stringTable, field10);
        writeIntField9(stringTable, field9);
        writeIntField8(stringTable, field8);
        writeIntField7(stringTable, field7);
        writeIntField5(stringTable, field5);
        writeIntField4(stringTable, field4);
        writeIntField3(stringTable, field3);
        writeIntField2(stringTable, field2);
        writeByteField1(stringTable, field1);
        writeByteField0(stringTable, field0);
        return finishRecord(stringTable);
    }

    public static void writeByteField0(FlatBufferBuilder stringTable, byte value) {
        stringTable.addByte(0, value, 0);
    }

    public static void writeByteField1(FlatBufferBuilder stringTable, byte value) {
        stringTable.addByte(1, value, 0);
    }

    public static void writeIntField2(FlatBufferBuilder stringTable, int value) {
        stringTable.addInt(2, value, 0);
    }

    public static void writeIntField3(FlatBufferBuilder stringTable, int value) {
        stringTable.addInt(3, value, 0);
    }

    public static void writeIntField4(FlatBufferBuilder stringTable, int value) {
        stringTable.addInt(4, value, 0);
    }

    public static void writeIntField5(FlatBufferBuilder stringTable, int value) {
        stringTable.addInt(5, value, 0);
    }

    public static void writeLongField6(FlatBufferBuilder stringTable, long value) {
        stringTable.addLong(6, value, 0L);
    }

    public static void writeIntField7(FlatBufferBuilder stringTable, int value) {
        stringTable.addInt(7, value, 0);
    }

    public static void writeIntField8(FlatBufferBuilder stringTable, int value) {
        stringTable.addInt(8, value, 0);
    }

    public static void writeIntField9(FlatBufferBuilder stringTable, int value) {
        stringTable.addInt(9, value, 0);
    }

    public static void writeIntField10(FlatBufferBuilder stringTable, int value) {
        stringTable.addInt(10, value, 0);
    }

    /**
     * Closes the table opened by startTable and returns its offset, to be stored by a parent table
     * or passed to the builder's finish.
     */
    public static int finishRecord(FlatBufferBuilder stringTable) {
        return stringTable.endTable();
    }
}
