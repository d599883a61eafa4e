package com.amap.gather.codec;

import com.a.a.a_2;
import com.google.flatbuffers.Table;

/**
 * Field ids used here run from 0 to 13, one below the count passed at start. Adding a field with
 * id 14 or higher means raising that count.
 */
public final class GnssClockEncoder extends Table {

  /**
   * Starts a table with 14 fields.
   */
  public static void startMessage(a_2 stringTable) {
    stringTable.f(14);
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

  public static void writeIntField3(a_2 stringTable, int value) {
    stringTable.c(3, value, 0);
  }

  /**
   * Writes the array as a vector, last element first.
   */
  public static int writePackedInts1(a_2 stringTable, int[] values) {
    // A null array throws NullPointerException on length. An empty array skips the loop and passes
    // a length of 0.
    stringTable.a(4, values.length, 4);
    for (int i = values.length - 1; i >= 0; i--) {
      stringTable.e(values[i]);
    }
    return stringTable.b();
  }

  public static void writeIntField4(a_2 stringTable, int value) {
    stringTable.c(4, value, 0);
  }

  public static void writeIntField5(a_2 stringTable, int value) {
    stringTable.c(5, value, 0);
  }

  /**
   * Same body as writePackedInts1. No field id is passed, so the number in the name ties the
   * vector to no field.
   */
  public static int writePackedInts2(a_2 stringTable, int[] values) {
    stringTable.a(4, values.length, 4);
    for (int i = values.length - 1; i >= 0; i--) {
      stringTable.e(values[i]);
    }
    return stringTable.b();
  }

  public static void writeIntField6(a_2 stringTable, int value) {
    stringTable.c(6, value, 0);
  }

  public static int writePackedInts3(a_2 stringTable, int[] values) {
    stringTable.a(4, values.length, 4);
    for (int i = values.length - 1; i >= 0; i--) {
      stringTable.e(values[i]);
    }
    return stringTable.b();
  }

  public static void writeIntField7(a_2 stringTable, int value) {
    stringTable.c(7, value, 0);
  }

  public static int writePackedInts4(a_2 stringTable, int[] values) {
    stringTable.a(4, values.length, 4);
    for (int i = values.length - 1; i >= 0; i--) {
      stringTable.e(values[i]);
    }
    return stringTable.b();
  }

  public static void writeIntField8(a_2 stringTable, int value) {
    stringTable.c(8, value, 0);
  }

  public static int writePackedInts5(a_2 stringTable, int[] values) {
    stringTable.a(4, values.length, 4);
    for (int i = values.length - 1; i >= 0; i--) {
      stringTable.e(values[i]);
    }
    return stringTable.b();
  }

  public static void writeIntField9(a_2 stringTable, int value) {
    stringTable.c(9, value, 0);
  }

  /**
   * Passes 1 where the int vectors pass 4, in step with the one-byte element width. The elements
   * still go in from last to first.
   */
  public static int writePackedBytes(a_2 stringTable, byte[] values) {
    stringTable.a(1, values.length, 1);
    for (int i = values.length - 1; i >= 0; i--) {
      stringTable.b(values[i]);
    }
    return stringTable.b();
  }

  public static void writeIntField10(a_2 stringTable, int value) {
    stringTable.c(10, value, 0);
  }

  public static void writeIntField11(a_2 stringTable, int value) {
    stringTable.c(11, value, 0);
  }

  public static int writePackedInts6(a_2 stringTable, int[] values) {
    stringTable.a(4, values.length, 4);
    for (int i = values.length - 1; i >= 0; i--) {
      stringTable.e(values[i]);
    }
    return stringTable.b();
  }

  public static void writeIntField12(a_2 stringTable, int value) {
    stringTable.c(12, value, 0);
  }

  public static void writeIntField13(a_2 stringTable, int value) {
    stringTable.c(13, value, 0);
  }

  /**
   * Call this only after startMessage and the field writes for this table.
   */
  public static int finishMessage(a_2 stringTable) {
    return stringTable.e();
  }
}
