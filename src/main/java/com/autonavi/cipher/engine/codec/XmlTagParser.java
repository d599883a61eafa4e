/*
 * Returns the trimmed text of the first <tag ... </tag span. Returns null when either marker is
 * missing or the arguments are null or empty. The content is assumed to start one character after
 * the tag name, so <id>42</id> gives 42.
 */
package com.autonavi.cipher.engine.codec;

public class XmlTagParser {
    public static String extractTagContent(String sourceText, String tagName) {
        if (sourceText != null && tagName != null && !tagName.isEmpty()) {
            String result = null;
            int startIndex = sourceText.indexOf("<" + tagName);
            int endIndex = sourceText.indexOf("</" + tagName, startIndex);
            if (startIndex >= 0 && endIndex >= 0) {
                result = sourceText.substring(startIndex + tagName.length() + 1 + 1, endIndex).trim();
            }

            return result;
        } else {
            return null;
        }
    }
}
