/*
 * Helper for closing streams in cleanup code without a try block.
 */
package com.autonavi.foundation.network.common.io;

import java.io.Closeable;
import java.io.IOException;

public class CloseUtils {

    /**
     * Closes quietly: a null argument and a failing close are both ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                // Only IOException is caught; a RuntimeException from close still propagates.
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
