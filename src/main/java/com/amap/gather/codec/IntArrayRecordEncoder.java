package com.amap.gather.codec;

import com.a.a.a_2;
import com.google.flatbuffers.Table;

public final class IntArrayRecordEncoder extends Table {
    public static void startRecord(a_2 stringTable) {
        stringTable.f(2);
    }

    public static void writeIntTag0(a_2 stringTable, int value) {
        stringTable.c(0, value, 0);
    }

    public static void writeIntTag1(a_2 stringTable, int value) {
        stringTable.c(1, value, 0);
    }

    /**
     * Elements are handed to e from last to first, so values[0] goes last. A null array throws
     * NullPointerException at values.length. An empty one skips the loop.
     */
    public static int writeIntArray(a_2 stringTable, int[] values) {
        stringTable.a(4, values.length, 4);
        for (int length = values.length - 1; length >= 0; length--) {
            stringTable.e(values[length]);
        }
        return stringTable.b();
    }

    public static int finishRecord(a_2 stringTable) {
        return stringTable.e();
    }
}
