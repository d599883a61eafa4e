/*
 * Gzip compression and decompression of whole byte arrays in memory; both return null for null or
 * empty input after a debug log, rethrow any stream failure, and close their streams in finally
 * blocks.
 */
package com.amap.location.support.util;

import com.amap.location.support.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZipUtils {
    public static byte[] compress(byte[] data) throws Exception {
        GZIPOutputStream gos = null;
        ByteArrayOutputStream bos = null;
        if (data == null || data.length == 0) {
            Logger.debug("GZipUtils", "compress input bytes is null");
            return null;
        }
        byte[] toByteArray;
        try {
            bos = new ByteArrayOutputStream();
            gos = new GZIPOutputStream(bos);
            gos.write(data);
            // finish writes the remaining deflated data and the gzip trailer into bos; reading bos
            // before it would give a truncated stream.
            gos.finish();
            toByteArray = bos.toByteArray();
        } catch (Exception e) {
            throw e;
        } finally {
            IoUtils.closeQuietly(bos);
            IoUtils.closeQuietly(gos);
        }
        return toByteArray;
    }

    public static byte[] decompress(byte[] data) throws Exception {
        GZIPInputStream ungzip = null;
        ByteArrayInputStream bais = null;
        ByteArrayOutputStream baos = null;
        if (data == null || data.length == 0) {
            Logger.debug("GZipUtils", "decompress input bytes is null");
            return null;
        }
        byte[] result;
        try {
            bais = new ByteArrayInputStream(data);
            // The GZIPInputStream constructor reads the header, so input that is not gzip throws
            // here before any copying.
            ungzip = new GZIPInputStream(bais);
            baos = new ByteArrayOutputStream();
            // copy rethrows read errors, so corrupt data past the header throws.
            IoUtils.copy(ungzip, baos);
            baos.flush();
            // Returns the fully inflated bytes; flush on a ByteArrayOutputStream has no effect.
            result = baos.toByteArray();
        } catch (Exception e) {
            throw e;
        } finally {
            IoUtils.closeQuietly(bais);
            IoUtils.closeQuietly(ungzip);
            IoUtils.closeQuietly(baos);
        }
        return result;
    }
}
