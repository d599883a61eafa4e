/*
 * Small I/O helpers for reading a whole file or stream as UTF-8 text and for closing resources
 * while ignoring failures.
 */
package com.amap.ice.gather;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {
    /**
     * Accepts null and swallows any Throwable from close, so it can sit in a finally block without
     * masking the result being returned.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Throwable e) {

        }

    }

    /**
     * Returns null when the file cannot be opened or read, and the stream is closed either way.
     */
    public static String readFileToString(File file) {
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(file);
            return readStreamToString(stream);
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(stream);
        }
    }

    /**
     * Does not close the stream; the caller owns it.
     */
    public static String readStreamToString(InputStream stream) throws IOException {
        InputStreamReader reader = new InputStreamReader(stream, "utf-8");
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[1024];

        int bytes;
        while((bytes = reader.read(buffer)) >= 0) {
            builder.append(buffer, 0, bytes);
        }

        return builder.toString();
    }
}
