/*
 * Static logging front end that forwards each call to a single installed LogSink and drops
 * messages while none is installed. The variants that take a Throwable first render it with
 * stackTraceToString. errorWithCause and infoWithCause then emit at debug, and debugWithCause and
 * debugCause emit at warn.
 */
package com.amap.location.support.log;

import com.amap.location.support.SupportRegistry;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

public class Logger {
  /**
   * volatile, so a sink installed on one thread is seen by logging calls on other threads.
   */
  private static volatile LogSink sink;

  public static void setSink(LogSink logSink) {
    // null is ignored, so once a sink is set it can be replaced but never removed.
    if (logSink != null) {
      sink = logSink;
    }
  }

  public static void info(String tag, String msg) {
    if (sink != null) {
      sink.info(tag, msg);
    }
  }

  public static void infoFlagged(String tag, String msg, boolean flag) {
    if (sink != null) {
      sink.infoFlagged(tag, msg, flag);
    }
  }

  public static void debug(String tag, String msg) {
    if (sink != null) {
      sink.debug(tag, msg);
    }
  }

  public static void errorWithCause(String tag, Throwable t) {
    if (sink != null) {
      sink.debug(tag, stackTraceToString(t));
    }
  }

  public static void warn(String tag, String msg) {
    if (sink != null) {
      sink.warn(tag, msg);
    }
  }

  public static void error(String tag, String msg) {
    if (sink != null) {
      sink.error(tag, msg);
    }
  }

  public static void infoWithCause(String tag, String msg, Throwable t) {
    debug(tag, msg + " " + stackTraceToString(t));
  }

  public static void debugWithCause(String tag, String msg, Throwable t) {
    warn(tag, msg + " " + stackTraceToString(t));
  }

  public static void debugCause(String tag, Throwable t) {
    warn(tag, stackTraceToString(t));
  }

  public static void logError(Throwable t) {
    // Logs only when the registry's debug switch is on and a throwable was given.
    if (SupportRegistry.debugEnabled) {
      if (t != null) {
        error("ERROR", stackTraceToString(t));
      }
    }
  }

  public static String stackTraceToString(Throwable t) {
    if (t == null) {
      return "exception in null";
    }
    // Unknown-host failures are reported by message only
    for (Throwable cause = t; cause != null; cause = cause.getCause()) {
      // The whole cause chain is checked. An IOException wrapping UnknownHostException("x") yields
      // just "x", which is null if that exception had no message.
      if (cause instanceof UnknownHostException) {
        return cause.getMessage();
      }
    }
    StringWriter stringWriter = new StringWriter();
    PrintWriter printWriter = new PrintWriter(stringWriter);
    t.printStackTrace(printWriter);
    printWriter.flush();
    return stringWriter.toString();
  }
}
