/*
 * Joins two strings with a separator and leaves out a null or empty part.
 */
package com.amap.location.geocode.util;

public class StringEncoder {

  /** a and b joined by separator; an empty part is left out with its separator. */
  public static String join(String a, String b, String separator) {
    if (a == null || a.isEmpty()) {
      // When both parts are empty or null, b comes back as given: join("", null) gives null, and
      // join(null, "") gives "".
      return b;
    }
    if (b == null || b.isEmpty()) {
      return a;
    }
    return a + separator + b;
  }
}
