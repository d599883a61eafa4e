/*
 * Destination that Logger forwards to, with one method per level plus a flagged info variant.
 */
package com.amap.location.support.log;

public interface LogSink {
  void info(String tag, String msg);

  void infoFlagged(String tag, String msg, boolean flag);

  void debug(String tag, String msg);

  void warn(String tag, String msg);

  void error(String tag, String msg);
}
