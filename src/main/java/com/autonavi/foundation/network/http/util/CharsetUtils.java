/*
 * Reads the response charset from a header map like the one HttpURLConnection.getHeaderFields
 * returns.
 */
package com.autonavi.foundation.network.http.util;

import java.util.List;
import java.util.Map;

public class CharsetUtils {

    /**
     * The charset parameter of the Content-Type header (name matched in any case), or UTF-8 when
     * there is none.
     */
    public static String getCharset(Map<String, List<String>> headers) {
        if (headers != null) {
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                // A null key, like the status line's, doesn't match, and a null value list is
                // skipped.
                if ("content-type".equalsIgnoreCase(header.getKey()) && header.getValue() != null) {
                    for (String value : header.getValue()) {
                        for (String param : value.split(";")) {
                            String[] pair = param.trim().split("=", 2);
                            if (pair.length == 2 && "charset".equalsIgnoreCase(pair[0].trim())) {
                                // The first match wins. Example: text/html; Charset="GBK" splits
                                // at the semicolon, the pair is Charset and "GBK", and removing
                                // the quotes gives GBK.
                                return pair[1].trim().replace("\"", "");
                            }
                        }
                    }
                }
            }
        }
        return "UTF-8";
    }
}
