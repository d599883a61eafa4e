/*
 * Builds one FlatBuffers table with 13 scalar slots: bytes in slots 0 to 2, ints in slots 3 to 12.
 * encodeRecord opens the table, writes every slot through the per-slot writers and closes it with
 * finishRecord, returning the table's offset within the builder. The writers and finishRecord can
 * also be called one at a time, between a caller's own startTable(13) and finishRecord. Because
 * each writer passes 0 as the default, a zero value is not stored unless the builder forces
 * defaults, and a reader sees 0 either way.
 */
package com.amap.gather.codec;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class WifiRecordEncoder extends Table {
    /**
     * The ten ints are written from slot 12 down to slot 3, then the three bytes from slot 2 down
     * to slot 0. Putting the 4-byte values before the 1-byte ones keeps alignment padding small,
     * and readers still find each value by its slot. The builder must have no table or vector
     * open, since startTable refuses nested construction. Example: field3 = 0 leaves slot 3 out,
     * while field3 = 5 stores it.
     */
    public static int encodeRecord(FlatBufferBuilder stringTable, byte field0, byte field1, byte field2, int field3, int field4, int field5, int field6, int field7, int field8, int field9, int field10, int field11, int field12) {
        stringTable.startTable(13);
        writeIntField12(stringTable, field12);
        writeIntField11(stringTable, field11);
        writeIntField10(stringTable, field10);
        writeIntField9(stringTable, field9);
        writeIntField8(stringTable, field8);
        writeIntField7(stringTable, field7);
        writeIntField6(stringTable, field6);
        writeIntField5(stringTable, field5);
        writeIntField4(stringTable, field4);
        writeIntField3(stringTable, field3);
        writeByteField2(stringTable, field2);
        writeByteField1(stringTable, field1);
        writeByteField0(stringTable, field0);
        return finishRecord(stringTable);
    }

    /**
     * Byte fields go through addByte and int fields through addInt, each with 0 as the third
     * argument.
     */
    public static void writeByteField0(FlatBufferBuilder stringTable, byte value) {
        stringTable.addByte(0, value, 0);
    }

    public static void writeByteField1(FlatBufferBuilder stringTable, byte value) {
        stringTable.addByte(1, value, 0);
    }

    public static void writeByteField2(FlatBufferBuilder stringTable, byte value) {
        stringTable.addByte(2, value, 0);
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

    public static void writeIntField6(FlatBufferBuilder stringTable, int value) {
        stringTable.addInt(6, value, 0);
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

    public static void writeIntField11(FlatBufferBuilder stringTable, int value) {
        stringTable.addInt(11, value, 0);
    }

    public static void writeIntField12(FlatBufferBuilder stringTable, int value) {
        stringTable.addInt(12, value, 0);
    }

    /**
     * Returns the offset endTable produces for the table begun with startTable(13). Each
     * startTable needs exactly one matching call here.
     */
    public static int finishRecord(FlatBufferBuilder stringTable) {
        return stringTable.endTable();
    }
}
