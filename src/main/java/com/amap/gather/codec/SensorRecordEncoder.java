package com.amap.gather.codec;

import com.a.a.a_2;
import com.google.flatbuffers.Table;

/**
 * Encodes one record of 10 values: two bytes (fields 0–1) and eight ints (fields 2–9).
 */
public final class SensorRecordEncoder extends Table {
    /**
     * Ints are written from index 9 down to 2, then byte 1 and byte 0. Keep this order for new
     * fields.
     */
    public static int encodeRecord(a_2 stringTable, byte field0, byte field1, int field2, int field3, int field4, int field5, int field6, int field7, int field8, int field9) {
        // 10 is the highest field index (9) plus one.
        stringTable.f(10);
        writeIntField9(stringTable, field9);
        writeIntField8(stringTable, field8);
        writeIntField7(stringTable, field7);
        writeIntField6(stringTable, field6);
        writeIntField5(stringTable, field5);
        writeIntField4(stringTable, field4);
        writeIntField3(stringTable, field3);
        writeIntField2(stringTable, field2);
        writeByteField1(stringTable, field1);
        writeByteField0(stringTable, field0);
        return finishRecord(stringTable);
    }

    public static void writeByteField0(a_2 stringTable, byte value) {
        stringTable.a(0, value, 0);
    }

    public static void writeByteField1(a_2 stringTable, byte value) {
        stringTable.a(1, value, 0);
    }

    public static void writeIntField2(a_2 stringTable, int value) {
        stringTable.b(2, value, 0);
    }

    public static void writeIntField3(a_2 stringTable, int value) {
        stringTable.b(3, value, 0);
    }

    public static void writeIntField4(a_2 stringTable, int value) {
        stringTable.b(4, value, 0);
    }

    public static void writeIntField5(a_2 stringTable, int value) {
        stringTable.b(5, value, 0);
    }

    public static void writeIntField6(a_2 stringTable, int value) {
        stringTable.b(6, value, 0);
    }

    public static void writeIntField7(a_2 stringTable, int value) {
        stringTable.b(7, value, 0);
    }

    public static void writeIntField8(a_2 stringTable, int value) {
        stringTable.b(8, value, 0);
    }

    public static void writeIntField9(a_2 stringTable, int value) {
        stringTable.b(9, value, 0);
    }

    public static int finishRecord(a_2 stringTable) {
        return stringTable.e();
    }
}
