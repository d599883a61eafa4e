/*
 * Builds a 14-slot FlatBuffers table in separate steps, with no one-call encoder. Its helpers also
 * write the vectors the table's slots can point to. A caller first builds every vector it needs
 * with writePackedInts1 to 6 or writePackedBytes, because the builder cannot start a vector while
 * a table is open. It then calls startMessage, the slot writers, and finishMessage. Slots 0 and 1
 * hold longs directly. Slots 2 to 13 go through addOffset, so each expects a position returned
 * earlier by this builder, such as a vector's offset.
 */
package com.amap.gather.codec;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class GnssClockEncoder extends Table {

  /**
   * Starts a table with 14 fields.
   */
  public static void startMessage(FlatBufferBuilder stringTable) {
    // This must come after all vectors are written and before any slot writer. Each slot writer
    // needs this open table, and finishMessage closes it.
    stringTable.startTable(14);
  }

  public static void writeLongField0(FlatBufferBuilder stringTable, long value) {
    // A zero long matches the default and is skipped unless the builder forces defaults.
    stringTable.addLong(0, value, 0L);
  }

  public static void writeLongField1(FlatBufferBuilder stringTable, long value) {
    stringTable.addLong(1, value, 0L);
  }

  public static void writeIntField2(FlatBufferBuilder stringTable, int value) {
    // The slot stores the distance from itself to the target, not the raw number. An offset from
    // writePackedBytes, for example, points the slot at that byte vector.
    stringTable.addOffset(2, value, 0);
  }

  public static void writeIntField3(FlatBufferBuilder stringTable, int value) {
    stringTable.addOffset(3, value, 0);
  }

  /**
   * Writes the array as a vector, last element first.
   */
  public static int writePackedInts1(FlatBufferBuilder stringTable, int[] values) {
    // The arguments are 4-byte elements, the element count, and 4-byte alignment. The builder
    // fills its buffer from the back, so pushing the last element first leaves the elements in
    // array order. An empty array gives an empty vector. A null array throws NullPointerException
    // at values.length.
    stringTable.startVector(4, values.length, 4);
    for (int i = values.length - 1; i >= 0; i--) {
      // Each element is treated as an offset to an object already in this builder and converted to
      // a relative position. As a result, the stored numbers differ from the input ints.
      stringTable.addOffset(values[i]);
    }
    return stringTable.endVector();
  }

  public static void writeIntField4(FlatBufferBuilder stringTable, int value) {
    stringTable.addOffset(4, value, 0);
  }

  public static void writeIntField5(FlatBufferBuilder stringTable, int value) {
    stringTable.addOffset(5, value, 0);
  }

  public static int writePackedInts2(FlatBufferBuilder stringTable, int[] values) {
    stringTable.startVector(4, values.length, 4);
    for (int i = values.length - 1; i >= 0; i--) {
      stringTable.addOffset(values[i]);
    }
    return stringTable.endVector();
  }

  public static void writeIntField6(FlatBufferBuilder stringTable, int value) {
    stringTable.addOffset(6, value, 0);
  }

  public static int writePackedInts3(FlatBufferBuilder stringTable, int[] values) {
    stringTable.startVector(4, values.length, 4);
    for (int i = values.length - 1; i >= 0; i--) {
      stringTable.addOffset(values[i]);
    }
    return stringTable.endVector();
  }

  public static void writeIntField7(FlatBufferBuilder stringTable, int value) {
    stringTable.addOffset(7, value, 0);
  }

  public static int writePackedInts4(FlatBufferBuilder stringTable, int[] values) {
    stringTable.startVector(4, values.length, 4);
    for (int i = values.length - 1; i >= 0; i--) {
      stringTable.addOffset(values[i]);
    }
    return stringTable.endVector();
  }

  public static void writeIntField8(FlatBufferBuilder stringTable, int value) {
    stringTable.addOffset(8, value, 0);
  }

  public static int writePackedInts5(FlatBufferBuilder stringTable, int[] values) {
    stringTable.startVector(4, values.length, 4);
    for (int i = values.length - 1; i >= 0; i--) {
      stringTable.addOffset(values[i]);
    }
    return stringTable.endVector();
  }

  public static void writeIntField9(FlatBufferBuilder stringTable, int value) {
    stringTable.addOffset(9, value, 0);
  }

  public static int writePackedBytes(FlatBufferBuilder stringTable, byte[] values) {
    // Unlike the int helpers, this writes raw 1-byte values with 1-byte alignment, so for {1, 2,
    // 3} the loop pushes 3, 2, 1 and readers see 1, 2, 3.
    stringTable.startVector(1, values.length, 1);
    for (int i = values.length - 1; i >= 0; i--) {
      stringTable.addByte(values[i]);
    }
    return stringTable.endVector();
  }

  public static void writeIntField10(FlatBufferBuilder stringTable, int value) {
    stringTable.addOffset(10, value, 0);
  }

  public static void writeIntField11(FlatBufferBuilder stringTable, int value) {
    stringTable.addOffset(11, value, 0);
  }

  public static int writePackedInts6(FlatBufferBuilder stringTable, int[] values) {
    stringTable.startVector(4, values.length, 4);
    for (int i = values.length - 1; i >= 0; i--) {
      stringTable.addOffset(values[i]);
    }
    return stringTable.endVector();
  }

  public static void writeIntField12(FlatBufferBuilder stringTable, int value) {
    stringTable.addOffset(12, value, 0);
  }

  public static void writeIntField13(FlatBufferBuilder stringTable, int value) {
    stringTable.addOffset(13, value, 0);
  }

  public static int finishMessage(FlatBufferBuilder stringTable) {
    // This returns the table's offset, which a parent table's addOffset or the builder's finish
    // can use.
    return stringTable.endTable();
  }
}
