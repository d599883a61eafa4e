/*
 * Routes the support logging interface into a file-backed LogWriter and silences the HTTP
 * library's log listener. init runs once: it configures the writer with the enabled, console and
 * verbose flags off and a directory under the SD card path, then registers a LogSink that forwards
 * each level to the writer. Only prioritized infoFlagged messages also reach Android logcat,
 * encoded with StringEncoder, and only after setDebug(true).
 */
package com.amap.android.location.nlp;

import android.util.Log;

import com.amap.location.diagnostics.log.LogWriter;
import com.amap.location.support.SupportRegistry;
import com.amap.location.support.log.LogSink;
import com.amap.location.support.util.FileUtils;
import com.amap.location.support.util.StringEncoder;
import com.autonavi.net.core.log.NetLog;

public class NlpLogBridge {
  private static boolean initialized;

  private static boolean debugEnabled;

  private static LogWriter logger;

  private static LogWriter.Config logConfig;

  static {
    // The static initializer creates the writer and its config before init, so init only has to
    // fill in the settings.
    logger = new LogWriter();
    logConfig = new LogWriter.Config();
  }

  public static void init() {
    // Calls after the first completed init return early, so the sink and the net listener are
    // registered once.
    if (initialized) {
      return;
    }

    logConfig.verbose = false;
    logConfig.console = false;
    logConfig.enabled = false;
    logConfig.dir = FileUtils.getSdcardPath() + "/nlp";
    logConfig.maxFileSize = 300001;
    logger.configure(logConfig);

    SupportRegistry.register(new LogSink() {
      @Override
      public void info(String component, String message) {
        if (logger != null) {
          logger.info(component, message);
        }
      }

      @Override
      public void infoFlagged(String component, String message, boolean priority) {
        if (logger != null) {
          // Non-priority messages go through plain info, so the flagged writer call is made only
          // for priority messages.
          if (priority) {
            logger.infoFlagged(component, message, priority);
          } else {
            logger.info(component, message);
          }
        }
        if (debugEnabled) {
          if (priority) {
            // The tag wraps the component name; component "Net" gives the tag "@simple_Net@".
            Log.i("@simple_" + component + "@", StringEncoder.encode(message));
          }
        }
      }

      @Override
      public void debug(String component, String message) {
        if (logger != null) {
          logger.debug(component, message);
        }
      }

      @Override
      public void warn(String component, String message) {
        if (logger != null) {
          logger.warn(component, message);
        }
      }

      @Override
      public void error(String component, String message) {
        if (logger != null) {
          logger.error(component, message);
        }
      }
    });

    // Every method of this listener is empty, so the HTTP library's log output is dropped at all
    // levels.
    NetLog.setListener(new NetLog.Listener() {
      @Override
      public void verbose(String component, String message) {
      }

      @Override
      public void info(String component, String message) {
      }

      @Override
      public void debug(String component, String message) {
      }

      @Override
      public void warn(String component, String message) {
      }

      @Override
      public void error(String component, String message) {
      }
    });

    initialized = true;
  }

  public static void setDebug(boolean enabled) {
    // debugEnabled is read on each infoFlagged call, so a change takes effect immediately, whether
    // or not init has run.
    debugEnabled = enabled;
  }
}
