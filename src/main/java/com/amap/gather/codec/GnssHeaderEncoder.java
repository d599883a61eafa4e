/*
 * Builds a 4-slot FlatBuffers table step by step. Slots 0 and 1 hold longs, and slots 2 and 3 hold
 * offsets. A caller builds any int vector with writePackedInts first, then calls startMessage, the
 * slot writers and finishMessage. That order is required because the builder cannot open a vector
 * inside a table.
 */
package com.amap.gather.codec;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class GnssHeaderEncoder extends Table {

  /**
   * Starts a table with four fields.
   */
  public static void startMessage(FlatBufferBuilder stringTable) {
    stringTable.startTable(4);
  }

  public static void writeLongField0(FlatBufferBuilder stringTable, long value) {
    stringTable.addLong(0, value, 0L);
  }

  public static void writeLongField1(FlatBufferBuilder stringTable, long value) {
    stringTable.addLong(1, value, 0L);
  }

  public static void writeIntField2(FlatBufferBuilder stringTable, int value) {
    stringTable.addOffset(2, value, 0);
  }

  /**
   * Writes the array as a vector, last element first.
   */
  public static int writePackedInts(FlatBufferBuilder stringTable, int[] values) {
    // Elements are pushed last to first so they read back in array order. Each element is
    // converted as an offset relative to its position.
    stringTable.startVector(4, values.length, 4);
    for (int i = values.length - 1; i >= 0; i--) {
      stringTable.addOffset(values[i]);
    }
    return stringTable.endVector();
  }

  public static void writeIntField3(FlatBufferBuilder stringTable, int value) {
    stringTable.addOffset(3, value, 0);
  }

  public static int finishMessage(FlatBufferBuilder stringTable) {
    return stringTable.endTable();
  }
}
