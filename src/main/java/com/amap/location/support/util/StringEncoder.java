/*
 * encode and decode are inverses: decode(encode(s)) gives back s for well-formed text.
 */
package com.amap.location.support.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Reversible text encoding for values written to preferences, cache files and logs: Base64 of the
 * UTF-8 bytes. Null stays null.
 */
public class StringEncoder {
    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        // NO_WRAP keeps the output on one line with no line breaks. Example: "ab" becomes "YWI=".
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String encoded) {
        if (encoded == null) {
            return null;
        }
        try {
            return new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
