package com.amap.gather.codec;

import com.a.a.a_2;
import com.google.flatbuffers.Table;

public final class TimestampRecordEncoder extends Table {
    /**
     * Both longs (field 4, then field 0) are written before the ints (3, 2, 1), so the order
     * follows value width rather than index.
     */
    public static int encodeRecord(a_2 stringTable, long field0, int field1, int field2, int field3, long field4) {
        stringTable.f(5);
        writeLongField4(stringTable, field4);
        writeLongField0(stringTable, field0);
        writeIntField3(stringTable, field3);
        writeIntField2(stringTable, field2);
        writeIntField1(stringTable, field1);
        return finishRecord(stringTable);
    }

    public static void writeLongField0(a_2 stringTable, long value) {
        stringTable.a(0, value, 0L);
    }

    public static void writeIntField1(a_2 stringTable, int value) {
        stringTable.b(1, value, 0);
    }

    /**
     * Field 2 goes through c, while int fields 1 and 3 go through b.
     */
    public static void writeIntField2(a_2 stringTable, int value) {
        stringTable.c(2, value, 0);
    }

    public static void writeIntField3(a_2 stringTable, int value) {
        stringTable.b(3, value, 0);
    }

    public static void writeLongField4(a_2 stringTable, long value) {
        stringTable.a(4, value, 0L);
    }

    public static int finishRecord(a_2 stringTable) {
        return stringTable.e();
    }
}
