/*
 * Gzip-compresses data, either a whole byte array in memory or by streaming one input into an
 * output in 1024-byte chunks; the array form delegates to the stream form.
 */
package com.autonavi.net.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {

  public static byte[] compress(final byte[] data) throws Exception {
    final ByteArrayInputStream bais = new ByteArrayInputStream(data);
    final ByteArrayOutputStream baos = new ByteArrayOutputStream();

    try {
      // The stream form closes the gzip stream, which writes its trailer, before toByteArray reads
      // the buffer, so the bytes returned are complete.
      compress(bais, baos);
      final byte[] output = baos.toByteArray();
      return output;
    } catch (final Exception e) {
      throw e;
    } finally {
      baos.close();
      bais.close();
    }
  }

  public static void compress(final InputStream is, final OutputStream os) throws Exception {
    GZIPOutputStream gos = null;

    try {
      gos = new GZIPOutputStream(os);

      final byte[] buffer = new byte[1024];
      int len;
      while ((len = is.read(buffer, 0, 1024)) != -1) {
        gos.write(buffer, 0, len);
      }

    } catch (final Exception e) {
      throw e;
    } finally {
      if (gos != null) {
        // Closing finishes the gzip trailer and also closes the caller's output stream; the input
        // stream stays open.
        gos.close();
      }
    }
  }
}
