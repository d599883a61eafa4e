/*
 * Packs two offset slots into a FlatBuffers table in one call and returns its offset. sc goes to
 * slot 0 and bias to slot 1.
 */
package com.amap.gather.codec;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class GnssTimeEncoder extends Table {

  /**
   * Writes a table with two fields in one go.
   */
  public static int encodeTime(FlatBufferBuilder stringTable, int sc, int bias) {
    stringTable.startTable(2);
    // Both slots use addOffset, so each value must be a position this builder already wrote.
    GnssTimeEncoder.writeIntField1(stringTable, bias);
    GnssTimeEncoder.writeIntField0(stringTable, sc);
    return GnssTimeEncoder.finishMessage(stringTable);
  }

  public static void writeIntField0(FlatBufferBuilder stringTable, int value) {
    stringTable.addOffset(0, value, 0);
  }

  public static void writeIntField1(FlatBufferBuilder stringTable, int value) {
    stringTable.addOffset(1, value, 0);
  }

  public static int finishMessage(FlatBufferBuilder stringTable) {
    return stringTable.endTable();
  }
}
