/*
 * Packs nine scalar readings into one FlatBuffers table on a builder the caller supplies.
 * encodeAccuracy opens the table, hands each argument to a one-line writer that binds it to a
 * fixed field slot, and closes the table with finishMessage, returning the table's offset in the
 * builder. A caller can also call the writers one by one between its own startTable(9) and
 * finishMessage. Parameter order differs from slot order: mt is slot 0, azimuth 1, altitude 2,
 * force 3, speed 4, longitude 5, hz 6, quality 7 and heading 8.
 */
package com.amap.gather.codec;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class GnssAccuracyEncoder extends Table {

  /**
   * Writes a table with nine fields in one go, widest values first.
   */
  public static int encodeAccuracy(FlatBufferBuilder stringTable, byte mt, int azimuth, float altitude, float force, float speed, int longitude, byte hz, byte quality, float heading) {
    // The builder rejects startTable while another table or vector is still open on it, so any
    // nested objects must be finished before this call.
    stringTable.startTable(9);
    GnssAccuracyEncoder.writeFloatField8(stringTable, heading);
    GnssAccuracyEncoder.writeIntField5(stringTable, longitude);
    GnssAccuracyEncoder.writeFloatField4(stringTable, speed);
    GnssAccuracyEncoder.writeFloatField3(stringTable, force);
    GnssAccuracyEncoder.writeFloatField2(stringTable, altitude);
    GnssAccuracyEncoder.writeIntField1(stringTable, azimuth);
    // The builder pads each value to its own size. Writing all 4-byte fields before the bytes lets
    // the three bytes sit together without gaps, whereas a byte followed by a float could cost up
    // to 3 padding bytes.
    GnssAccuracyEncoder.writeByteField7(stringTable, quality);
    GnssAccuracyEncoder.writeByteField6(stringTable, hz);
    GnssAccuracyEncoder.writeByteField0(stringTable, mt);
    return GnssAccuracyEncoder.finishMessage(stringTable);
  }

  public static void writeByteField0(FlatBufferBuilder stringTable, byte value) {
    // A value equal to the default 0 is left out of the buffer unless the builder forces defaults,
    // and readers then get 0 from the absent slot.
    stringTable.addByte(0, value, 0);
  }

  public static void writeIntField1(FlatBufferBuilder stringTable, int value) {
    stringTable.addInt(1, value, 0);
  }

  public static void writeFloatField2(FlatBufferBuilder stringTable, float value) {
    stringTable.addFloat(2, value, 0.0);
  }

  public static void writeFloatField3(FlatBufferBuilder stringTable, float value) {
    stringTable.addFloat(3, value, 0.0);
  }

  public static void writeFloatField4(FlatBufferBuilder stringTable, float value) {
    stringTable.addFloat(4, value, 0.0);
  }

  public static void writeIntField5(FlatBufferBuilder stringTable, int value) {
    stringTable.addInt(5, value, 0);
  }

  public static void writeByteField6(FlatBufferBuilder stringTable, byte value) {
    stringTable.addByte(6, value, 0);
  }

  public static void writeByteField7(FlatBufferBuilder stringTable, byte value) {
    stringTable.addByte(7, value, 0);
  }

  public static void writeFloatField8(FlatBufferBuilder stringTable, float value) {
    stringTable.addFloat(8, value, 0.0);
  }

  public static int finishMessage(FlatBufferBuilder stringTable) {
    return stringTable.endTable();
  }
}
