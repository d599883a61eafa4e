package com.amap.gather.codec;

import com.a.a.a_2;
import com.google.flatbuffers.Table;

/**
 * Holds one field, id 0, plus a vector writer. Raise the count at start before adding field 1.
 */
public final class GnssSatelliteIdEncoder extends Table {

  /**
   * Starts a table with one field.
   */
  public static void startMessage(a_2 stringTable) {
    stringTable.f(1);
  }

  public static void writeIntField0(a_2 stringTable, int value) {
    stringTable.c(0, value, 0);
  }

  /**
   * Writes the array as a vector, last element first.
   */
  public static int writePackedInts(a_2 stringTable, int[] values) {
    // A null array throws NullPointerException here. An empty array passes a length of 0 and skips
    // the loop.
    stringTable.a(4, values.length, 4);
    for (int i = values.length - 1; i >= 0; i--) {
      stringTable.e(values[i]);
    }
    return stringTable.b();
  }

  public static int finishMessage(a_2 stringTable) {
    return stringTable.e();
  }
}
