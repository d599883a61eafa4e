/*
 * Packs a byte and an int into a 2-slot FlatBuffers table and returns its offset. The int slot
 * goes through addOffset, so weekNumber is read as a position this builder already holds.
 */
package com.amap.gather.codec;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class GnssEpochEncoder extends Table {

  /**
   * Writes a table with two fields in one go.
   */
  public static int encodeEpoch(FlatBufferBuilder stringTable, byte epoch, int weekNumber) {
    stringTable.startTable(2);
    // The 4-byte slot goes before the byte, so the byte adds no padding.
    GnssEpochEncoder.writeIntField1(stringTable, weekNumber);
    GnssEpochEncoder.writeByteField0(stringTable, epoch);
    return GnssEpochEncoder.finishMessage(stringTable);
  }

  public static void writeByteField0(FlatBufferBuilder stringTable, byte value) {
    stringTable.addByte(0, value, 0);
  }

  public static void writeIntField1(FlatBufferBuilder stringTable, int value) {
    stringTable.addOffset(1, value, 0);
  }

  public static int finishMessage(FlatBufferBuilder stringTable) {
    return stringTable.endTable();
  }
}
