package com.amap.gather.codec;

import com.a.a.a_2;
import com.google.flatbuffers.Table;

/**
 * Field ids 0 to 3 match the count of four. The two longs are ids 0 and 1, and the ints are ids 2
 * and 3.
 */
public final class GnssHeaderEncoder extends Table {

  /**
   * Starts a table with four fields.
   */
  public static void startMessage(a_2 stringTable) {
    stringTable.f(4);
  }

  public static void writeLongField0(a_2 stringTable, long value) {
    stringTable.a(0, value, 0L);
  }

  public static void writeLongField1(a_2 stringTable, long value) {
    stringTable.a(1, value, 0L);
  }

  public static void writeIntField2(a_2 stringTable, int value) {
    stringTable.c(2, value, 0);
  }

  /**
   * Writes the array as a vector, last element first.
   */
  public static int writePackedInts(a_2 stringTable, int[] values) {
    // A null array throws NullPointerException on length. An empty array passes 0 and writes
    // nothing in the loop.
    stringTable.a(4, values.length, 4);
    for (int i = values.length - 1; i >= 0; i--) {
      stringTable.e(values[i]);
    }
    return stringTable.b();
  }

  public static void writeIntField3(a_2 stringTable, int value) {
    stringTable.c(3, value, 0);
  }

  public static int finishMessage(a_2 stringTable) {
    return stringTable.e();
  }
}
