package com.amap.gather.codec;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class IntArrayRecordEncoder extends Table {
    public static void startRecord(FlatBufferBuilder stringTable) {
        stringTable.startTable(2);
    }

    public static void writeIntTag0(FlatBufferBuilder stringTable, int value) {
        stringTable.addOffset(0, value, 0);
    }

    public static void writeIntTag1(FlatBufferBuilder stringTable, int value) {
        stringTable.addOffset(1, value, 0);
    }

    /**
     * Elements are handed to addOffset from last to first, so values[0] goes last. A null array throws
     * NullPointerException at values.length. An empty one skips the loop.
     */
    public static int writeIntArray(FlatBufferBuilder stringTable, int[] values) {
        stringTable.startVector(4, values.length, 4);
        for (int length = values.length - 1; length >= 0; length--) {
            stringTable.addOffset(values[length]);
        }
        return stringTable.endVector();
    }

    public static int finishRecord(FlatBufferBuilder stringTable) {
        return stringTable.endTable();
    }
}
