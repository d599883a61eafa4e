/*
 * Holds the outcome of one HTTP exchange as public fields and offers two helpers. getHeader reads
 * a response header, and readBody drains a stream into a byte array, using that header lookup to
 * decide whether to gunzip.
 */
package com.amap.location.support.net;

import com.amap.location.support.log.Logger;
import com.amap.location.support.util.IoUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class HttpResponse {
  public int statusCode;
  public byte[] data;
  public Map<String, List<String>> responseHeaders;
  public Exception error;
  public int flags;
  public InputStream stream;

  public String getHeader(String headerName) {
    // The header is looked up by the exact key given. When it has several values the last one
    // wins, and a missing map, key or empty list gives null.
    List<String> values = this.responseHeaders == null ? null : this.responseHeaders.get(headerName);
    if ((values != null) && (!values.isEmpty())) {
      String value = values.get(values.size() - 1);
      return value;
    }
    return null;
  }

  public byte[] readBody(InputStream inputStream, boolean decompress) {
    if (inputStream == null) {
      return null;
    }
    InputStream stream = inputStream;
    if (decompress && this.responseHeaders != null) {
      String encoding = getHeader("Content-Encoding");
      if ((encoding != null) && (encoding.contains("gzip"))) {
        // If the gzip header can't be read, the error is logged and the stream is read undecoded.
        try {
          stream = new GZIPInputStream(inputStream);
        } catch (IOException e) {
          Logger.logError(e);
        }
      }
    }
    BufferedInputStream bufferedStream = new BufferedInputStream(stream);
    byte[] temp = new byte[512];
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    try {
      int bytesRead;
      while ((bytesRead = bufferedStream.read(temp)) != -1) {
        buffer.write(temp, 0, bytesRead);
      }
      return buffer.toByteArray();
    } catch (IOException e) {
      Logger.logError(e);
    } finally {
      // Closing the buffered wrapper also closes the streams it wraps, so the caller's stream is
      // closed whether reading succeeds or fails.
      IoUtils.closeQuietly(bufferedStream);
    }
    return null;
  }
}
