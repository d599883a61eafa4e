/*
 * Decompresses the response body on the fly when the Content-Encoding header mentions gzip, and
 * otherwise returns the plain stream.
 */
package com.amap.location.net.response;

import com.autonavi.b.http.response.StringResultTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class GzipResponse extends StringResultTask
{
  @Override
  public InputStream getStream()
  {
    String contentEncoding = getHeader("Content-Encoding");
    if (contentEncoding != null && contentEncoding.contains("gzip")) {
      // If the GZIP header cannot be read, the raw stream from the superclass is returned instead.
      try
      {
        return new GZIPInputStream(super.getStream());
      }
      catch (IOException e) {
      }
      return super.getStream();
    }
    return super.getStream();
  }
}
