/*
 * Writes each line to logcat and appends it to a file, as the current Config says, and rotates the
 * file by size. The config is swapped whole through a volatile field and each write reads it once,
 * so a concurrent configure never mixes old and new fields. Writes are serialized, so lines and
 * rotations never interleave.
 */
package com.amap.location.diagnostics.log;

import android.util.Log;

import com.amap.location.support.util.ByteUtils;
import com.amap.location.support.util.FileUtils;

import java.io.File;

/**
 * Writes log lines to a file in the configured folder (when enabled) and to logcat (when console
 * is set). Debug lines are kept only when verbose. A file that reaches
 * maxFileSize is renamed to its ".old" copy and a new one begun.
 */
public class LogWriter {

    public static class Config {
        public boolean verbose;
        public boolean console;
        public boolean enabled;
        public String dir;
        public int maxFileSize;
    }

    /**
     * The defaults leave every switch off and dir null, so nothing is written until configure is
     * called.
     */
    private volatile Config config = new Config();

    public void configure(Config config) {
        this.config = config;
    }

    public void info(String tag, String message) {
        write("I", tag, message);
    }

    /**
     * A line the caller marks as important; it is written like any info line.
     */
    public void infoFlagged(String tag, String message, boolean flagged) {
        write("I", tag, message);
    }

    public void debug(String tag, String message) {
        write("D", tag, message);
    }

    public void warn(String tag, String message) {
        write("W", tag, message);
    }

    public void error(String tag, String message) {
        write("E", tag, message);
    }

    private synchronized void write(String level, String tag, String message) {
        Config current = config;
        if ("D".equals(level) && !current.verbose) {
            return;
        }
        if (current.console) {
            // String.valueOf passes a null message to logcat as the text "null" instead of null.
            Log.println("D".equals(level) ? Log.DEBUG : "W".equals(level) ? Log.WARN
                    : "E".equals(level) ? Log.ERROR : Log.INFO, tag, String.valueOf(message));
        }
        if (!current.enabled || current.dir == null) {
            return;
        }
        File folder = new File(current.dir);
        File file = new File(folder, "nlp.log");
        // A missing file has length 0, so a rotation happens only once the file exists and has
        // reached maxFileSize.
        if (file.length() >= current.maxFileSize) {
            file.renameTo(new File(folder, "nlp.log.old"));
        }
        // This comes after the size check, so the first write into a new folder still works.
        folder.mkdirs();
        // A failed write never stops the caller.
        FileUtils.writeFile(ByteUtils.formatTime(System.currentTimeMillis(), "MM-dd HH:mm:ss.SSS")
                + " " + level + "/" + tag + ": " + message + "\n", file, true);
    }
}
