package com.amap.location.support.util;

import com.amap.location.support.log.Logger;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtils {
    /**
     * Null is ignored, and any Throwable from close is swallowed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable th) {
                // ignored
            }
        }
    }

    /**
     * Reads 1024-byte chunks until read returns -1, then flushes. Any failure is logged and
     * rethrown, so callers can tell a partial copy from a full one.
     */
    public static void copy(InputStream input, OutputStream output) throws IOException {
        try {
            byte[] buffer = new byte[1024];
            while (true) {
                int len = input.read(buffer);
                if (len >= 0) {
                    output.write(buffer, 0, len);
                } else {
                    output.flush();
                    return;
                }
            }
        } catch (Throwable e) {
            Logger.logError(e);
            throw e;
        }
    }
}
