/*
 * Packs two longs and one offset into a 3-slot FlatBuffers table in one call. It also offers a
 * helper that writes an int vector. Any vector must be built before encodeIonosphere, since the
 * builder cannot start one while the table is open.
 */
package com.amap.gather.codec;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class GnssIonosphereEncoder extends Table {

  /**
   * Writes a table with three fields in one go, widest values first.
   */
  public static int encodeIonosphere(FlatBufferBuilder stringTable, long alpha, long beta, int tow) {
    stringTable.startTable(3);
    GnssIonosphereEncoder.writeLongField1(stringTable, beta);
    GnssIonosphereEncoder.writeLongField0(stringTable, alpha);
    // tow goes to slot 2 through addOffset, so it must be a position from this builder, such as
    // the value writePackedInts returns.
    GnssIonosphereEncoder.writeIntField2(stringTable, tow);
    return GnssIonosphereEncoder.finishMessage(stringTable);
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
    // An empty array gives an empty vector, and a null one throws at values.length.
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
