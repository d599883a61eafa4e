/*
 * String helpers: getting the text between a tag and its closing tag, joining arrays or lists with
 * a separator, and null-or-empty checks. The tag search is plain substring matching, not XML
 * parsing.
 */
package com.autonavi.cipher.engine.codec;

import java.util.List;

public class TextUtil {
    public static String extractTag(String source, String searchTag) {
        return extractTagOrDefault(source, searchTag, "");
    }

    /**
     * Takes the text after the first > that follows <tag and before </tag, then trims it. Example:
     * <a x>hi</a> with tag a gives hi. A null source, a missing marker, or text that is blank
     * after trimming returns the default. The tag name matches as a prefix, so tag a also finds
     * <ab.
     */
    public static String extractTagOrDefault(String source, String searchTag, String defaultValue) {
        if (source == null) {
            return defaultValue;
        } else {
            int start = source.indexOf("<" + searchTag);
            int end = source.indexOf(">", start);
            int finish = source.indexOf("</" + searchTag);
            if (start >= 0 && end >= 0 && finish >= 0) {
                String value = source.substring(end + 1, finish).trim();
                return "".equals(value) ? defaultValue : value;
            } else {
                return defaultValue;
            }
        }
    }

    public static String join(Object[] items, String separator) {
        if (items == null) {
            return "";
        } else {
            // A null separator joins items with nothing between them. A null item after the first
            // is written as an empty string.
            if (separator == null) {
                separator = "";
            }

            StringBuilder builder = new StringBuilder();
            if (items.length > 0) {
                builder.append(items[0]);
            }

            for(int i = 1; i < items.length; ++i) {
                Object item = items[i];
                if (item == null) {
                    item = "";
                }

                builder.append(separator).append(item);
            }

            return builder.toString();
        }
    }

    /**
     * Follows the same rules as the array version.
     */
    public static String join(List<String> items, String separator) {
        if (items == null) {
            return "";
        } else {
            if (separator == null) {
                separator = "";
            }

            StringBuilder builder = new StringBuilder();
            if (items.size() > 0) {
                builder.append(items.get(0));
            }

            for(int i = 1; i < items.size(); ++i) {
                String item = items.get(i);
                if (item == null) {
                    item = "";
                }

                builder.append(separator).append(item);
            }

            return builder.toString();
        }
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }
}
