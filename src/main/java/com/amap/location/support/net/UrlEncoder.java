/*
 * Percent-encodes a string for URLs, leaving ASCII letters, digits, _-!.~'()* and any
 * caller-supplied extra characters as they are. It alternates between copying a run of safe
 * characters and encoding a run of unsafe ones, writing each UTF-8 byte of that run as % plus two
 * uppercase hex digits. When nothing needs encoding, the input object itself is returned, and null
 * gives null.
 */
package com.amap.location.support.net;

import com.amap.location.support.log.Logger;

public class UrlEncoder {
  private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

  public static String encode(String input) {
    return encodeExcept(input, null);
  }

  public static String encodeExcept(String input, String extraSafeChars) {
    if (input == null) {
      return null;
    }
    StringBuilder output = null;
    int length = input.length();
    int index = 0;
    while (index < length) {
      int start = index;
      while (start < length) {
        char ch = input.charAt(start);
        if (!isUnreserved(ch, extraSafeChars)) {
          break;
        }
        start++;
      }
      if (start == length) {
        // No unsafe character anywhere, so the input is returned without allocating a builder.
        if (index == 0) {
          return input;
        }
        return output.append(input, index, length).toString();
      }
      if (output == null) {
        output = new StringBuilder();
      }
      if (start > index) {
        output.append(input, index, start);
      }
      // Collect the run of characters that need percent-encoding
      int end = start + 1;
      while (end < length) {
        char ch = input.charAt(end);
        if (isUnreserved(ch, extraSafeChars)) {
          break;
        }
        end++;
      }
      index = end;
      // Encoding the whole run at once keeps a surrogate pair together. "é" gives %C3%A9, and a
      // space gives %20 rather than '+'.
      String substring = input.substring(start, end);
      try {
        byte[] bytes = substring.getBytes("UTF-8");
        for (byte b : bytes) {
          output.append('%');
          // b & 0xF0 promotes to an int in 0..240, so the shift yields 0..15 with no sign issue;
          // for byte 0xC3 it gives 'C' and then '3'.
          output.append(HEX_DIGITS[(b & 0xF0) >> 4]);
          output.append(HEX_DIGITS[b & 0xF]);
        }
      } catch (Exception e) {
        Logger.logError(e);
      }
    }
    // Reached when the input ends with an unsafe run, or when it is empty and output stayed null.
    return output != null ? output.toString() : input;
  }

  private static boolean isUnreserved(char ch, String extraSafeChars) {
    return (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9')
        || "_-!.~'()*".indexOf(ch) != -1 || (extraSafeChars != null && extraSafeChars.indexOf(ch) != -1);
  }
}
