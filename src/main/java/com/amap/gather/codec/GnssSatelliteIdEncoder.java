/*
 * Builds a FlatBuffers table with a single offset slot, usually pointing at an int vector. A
 * caller writes the vector with writePackedInts, then calls startMessage, writeIntField0 with that
 * vector's offset, and finishMessage.
 */
package com.amap.gather.codec;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class GnssSatelliteIdEncoder extends Table {

  /**
   * Starts a table with one field.
   */
  public static void startMessage(FlatBufferBuilder stringTable) {
    stringTable.startTable(1);
  }

  public static void writeIntField0(FlatBufferBuilder stringTable, int value) {
    stringTable.addOffset(0, value, 0);
  }

  /**
   * Writes the array as a vector, last element first.
   */
  public static int writePackedInts(FlatBufferBuilder stringTable, int[] values) {
    // Elements go in last to first so they read back in order. Each one is converted as an offset
    // relative to its position.
    stringTable.startVector(4, values.length, 4);
    for (int i = values.length - 1; i >= 0; i--) {
      stringTable.addOffset(values[i]);
    }
    return stringTable.endVector();
  }

  public static int finishMessage(FlatBufferBuilder stringTable) {
    return stringTable.endTable();
  }
}
