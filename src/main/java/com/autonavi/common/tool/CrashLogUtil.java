/*
 * Records uncaught exceptions as log files and uploads them later. initCrashLog installs one
 * default uncaught-exception handler that calls record and then the handler that was there before.
 * It stores the controller in a volatile field the handler reads at crash time, and starts a
 * thread running uploadLogs. uploadLogs merges every .log file into upload.tmp and hands it, with
 * the list of logs, to an upload object from UploadFileFactory, which deletes or flags the logs by
 * outcome.
 */
package com.autonavi.common.tool;

import com.autonavi.common.tool.upload.uploadfile.BaseUploadFile;
import com.autonavi.common.tool.upload.uploadfile.UploadFileFactory;
import com.autonavi.common.tool.util.LogUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The crash log: each uncaught exception is written to a file of the controller's folder (while
 * it allows) before the previous handler runs; the logs earlier runs left are uploaded on a
 * background thread at start and deleted once taken.
 */
public class CrashLogUtil {
    /**
     * Null until the first non-null initCrashLog; the handler reads it on every crash, so a later
     * init swaps the controller without installing a second handler.
     */
    private static volatile IDumpDataSourceControler controller;

    public static synchronized void initCrashLog(IDumpDataSourceControler controler) {
        if (controler == null) {
            return;
        }
        // Only the first call installs the handler; later calls skip this block, so previous is
        // never this class's own handler and a crash is not recorded twice.
        if (controller == null) {
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable error) {
                    record(thread, error);
                    if (previous != null) {
                        previous.uncaughtException(thread, error);
                    }
                }
            });
        }
        // Set after the handler is in place and under the class lock, so two concurrent init calls
        // can't both see null and install two handlers.
        controller = controler;
        // Every successful call starts its own upload thread, even when the handler already
        // existed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                uploadLogs(controler);
            }
        }, "CrashLogUpload").start();
    }

    /**
     * Notes an upload failure at the end of each log; the logs stay for the next start.
     */
    public static void appendUploadFlag(File[] files, String flag) {
        // Each file is opened in append mode separately; a failure on one is logged and the rest
        // are still flagged. Flagged logs keep their .log name, so uploadLogs picks them up again,
        // flag text included.
        for (File file : files) {
            try (FileWriter out = new FileWriter(file, true)) {
                out.write("\n" + flag + "\n");
            } catch (IOException e) {
                LogUtil.logE("append flag failed: " + e);
            }
        }
    }

    private static void record(Thread thread, Throwable error) {
        IDumpDataSourceControler current = controller;
        // With dumping disabled, the crash passes straight to the previous handler and no file is
        // written.
        if (current == null || !current.isDumpEnabled()) {
            return;
        }
        StringWriter text = new StringWriter();
        error.printStackTrace(new PrintWriter(text));
        File dir = current.getDumpDir();
        // The result of mkdirs is not checked; if the folder can't be made, the FileWriter below
        // fails and only a logcat line is left.
        dir.mkdirs();
        // Named after the current millisecond and given the .log suffix that uploadLogs filters
        // on.
        try (FileWriter out = new FileWriter(new File(dir, "crash_" + System.currentTimeMillis() + ".log"))) {
            out.write("thread: " + thread.getName() + "\n" + text);
        } catch (IOException e) {
            LogUtil.logE("crash log not written: " + e);
        }
    }

    /**
     * The logs go up as one file, each under a line with its name.
     */
    private static void uploadLogs(IDumpDataSourceControler current) {
        // The .log filter keeps upload.tmp, which lives in the same folder, out of the list;
        // listFiles gives null when the folder is missing or unreadable.
        File[] logs = current.getDumpDir().listFiles((dir, name) -> name.endsWith(".log"));
        if (logs == null || logs.length == 0) {
            return;
        }
        File upload = new File(current.getDumpDir(), "upload.tmp");
        // Example: crash_1.log and crash_2.log give one file of two sections, each a line "==
        // crash_1.log" or "== crash_2.log" followed by that log's text.
        try (FileWriter out = new FileWriter(upload)) {
            for (File log : logs) {
                out.write("== " + log.getName() + "\n"
                        + new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) + "\n");
            }
        } catch (IOException e) {
            LogUtil.logE("crash logs not read: " + e);
            // Nothing is uploaded or deleted when a log can't be read, so all the logs wait for
            // the next start.
            return;
        }
        BaseUploadFile file = new UploadFileFactory().createUploadFile(upload, logs, current);
        // When the factory returns null nothing is uploaded, and the logs and upload.tmp stay
        // where they are.
        if (file != null) {
            file.uploadFile();
        }
    }
}
