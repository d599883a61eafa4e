/*
 * File helpers: writeFile reports success as a boolean instead of throwing, readLines returns a
 * text file's lines, and two static path strings start as "sdcard/" and can be replaced.
 */
package com.amap.location.support.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
    private static String sdcardPath = "sdcard/";
    private static String defaultPath = "sdcard/";

    public static boolean writeFile(String content, File file, boolean append) {
        // Stays false if opening or writing throws, including for a null content string, which
        // Writer.write rejects; the writer is closed quietly either way.
        boolean result = false;
        if (file == null) {
            return false;
        }
        FileWriter writer = null;
        try {
            writer = new FileWriter(file.getAbsolutePath(), append);
            writer.write(content);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(writer);
        }
        return result;
    }

    public static List<String> readLines(File file) {
        // Never null: a null or missing file yields an empty list, and an IOException mid-read
        // keeps the lines already read.
        List<String> buffer = new ArrayList<>();
        if (file != null) {
            BufferedReader reader = null;
            try {
                if (file.exists()) {
                    reader = new BufferedReader(new FileReader(file));
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        buffer.add(line);
                    }
                }
            } catch (IOException ignored) {
            } finally {
                IoUtils.closeQuietly(reader);
            }
        }
        return buffer;
    }

    public static String getSdcardPath() {
        return sdcardPath;
    }

    /**
     * Stored as given, with no null or trailing-slash check.
     */
    public static void setSdcardPath(String path) {
        sdcardPath = path;
    }

    public static void setDefaultPath(String path) {
        defaultPath = path;
    }
}
