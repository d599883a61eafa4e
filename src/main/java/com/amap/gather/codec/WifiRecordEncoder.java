package com.amap.gather.codec;

import com.a.a.a_2;
import com.google.flatbuffers.Table;

/**
 * Encodes one record of 13 values: three bytes (fields 0–2) and ten ints (fields 3–12).
 */
public final class WifiRecordEncoder extends Table {
    /**
     * Writes go in descending field index, all ints before the three bytes. Keep that order when
     * adding a field. Returns the int from finishRecord unchanged.
     */
    public static int encodeRecord(a_2 stringTable, byte field0, byte field1, byte field2, int field3, int field4, int field5, int field6, int field7, int field8, int field9, int field10, int field11, int field12) {
        // 13 is one more than the highest field index written below (12). Raise it together with
        // any new field index.
        stringTable.f(13);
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
     * Byte fields go through the a overload and int fields through b, each with 0 as the third
     * argument.
     */
    public static void writeByteField0(a_2 stringTable, byte value) {
        stringTable.a(0, value, 0);
    }

    public static void writeByteField1(a_2 stringTable, byte value) {
        stringTable.a(1, value, 0);
    }

    public static void writeByteField2(a_2 stringTable, byte value) {
        stringTable.a(2, value, 0);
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

    public static void writeIntField10(a_2 stringTable, int value) {
        stringTable.b(10, value, 0);
    }

    public static void writeIntField11(a_2 stringTable, int value) {
        stringTable.b(11, value, 0);
    }

    public static void writeIntField12(a_2 stringTable, int value) {
        stringTable.b(12, value, 0);
    }

    public static int finishRecord(a_2 stringTable) {
        return stringTable.e();
    }
}
