/*
 * Writes one FlatBuffers table of 13 scalar fields into a caller's FlatBufferBuilder and returns
 * the table's offset. Fields can be added one at a time between begin and finish, or all at once
 * through encode. Each setter writes to a fixed slot index, from flag at 0 to timeout at 12, with
 * default 0. FlatBufferBuilder leaves out a field whose value equals that default unless defaults
 * are forced, so a reader sees 0 either way. begin must not be called while another table or
 * vector is open in the same builder.
 */
package com.amap.location.support.codec;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class ProtoEncoder extends Table {
  public static int encode(FlatBufferBuilder builder, byte flag, int size, int count, byte kind, int offset, int length, int status, int port, long time, int sequence, int extra, int retry, int timeout) {
    builder.startTable(13);
    // Fields go in by size so the builder inserts little alignment padding: the 8-byte time first,
    // then the 4-byte ints, then the two single bytes. Slot numbers, not this call order, decide
    // the layout that readers see.
    setTime(builder, time);
    setTimeout(builder, timeout);
    setRetry(builder, retry);
    setExtra(builder, extra);
    setSequence(builder, sequence);
    setPort(builder, port);
    setStatus(builder, status);
    setLength(builder, length);
    setOffset(builder, offset);
    setCount(builder, count);
    setSize(builder, size);
    setKind(builder, kind);
    setFlag(builder, flag);
    return finish(builder);
  }

  public static void begin(FlatBufferBuilder builder) {
    builder.startTable(13);
  }

  public static void setFlag(FlatBufferBuilder builder, byte value) {
    builder.addByte(0, value, 0);
  }

  public static void setSize(FlatBufferBuilder builder, int value) {
    builder.addInt(1, value, 0);
  }

  public static void setCount(FlatBufferBuilder builder, int value) {
    builder.addInt(2, value, 0);
  }

  public static void setKind(FlatBufferBuilder builder, byte value) {
    builder.addByte(3, value, 0);
  }

  public static void setOffset(FlatBufferBuilder builder, int value) {
    builder.addInt(4, value, 0);
  }

  public static void setLength(FlatBufferBuilder builder, int value) {
    builder.addInt(5, value, 0);
  }

  public static void setStatus(FlatBufferBuilder builder, int value) {
    builder.addInt(6, value, 0);
  }

  public static void setPort(FlatBufferBuilder builder, int value) {
    builder.addInt(7, value, 0);
  }

  public static void setTime(FlatBufferBuilder builder, long value) {
    builder.addLong(8, value, 0L);
  }

  public static void setSequence(FlatBufferBuilder builder, int value) {
    builder.addInt(9, value, 0);
  }

  public static void setExtra(FlatBufferBuilder builder, int value) {
    builder.addInt(10, value, 0);
  }

  public static void setRetry(FlatBufferBuilder builder, int value) {
    builder.addInt(11, value, 0);
  }

  public static void setTimeout(FlatBufferBuilder builder, int value) {
    builder.addInt(12, value, 0);
  }

  public static int finish(FlatBufferBuilder builder) {
    return builder.endTable();
  }
}
