/*
 * Parses a URL query string into a map of decoded parameter names and values.
 */
package com.lormeren.smartads.helper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class URLHelper {

    /**
     * Each &-separated part is decoded as UTF-8; a part without '=' maps to an empty value, a
     * repeated name keeps its last value, and an empty query yields one entry with empty name and
     * value.
     */
    public static Map<String, String> decodeQueryString(String query) throws UnsupportedEncodingException {
        Map<String, String> queryMap = new HashMap<>();
        String[] parts = query.split("&");
        for (String part : parts) {
            // Split only at the first '=' so values may contain '='
            String[] keyValue = part.split("=", 2);
            String parameterName = URLDecoder.decode(keyValue[0], "UTF-8");
            String parameterValue = "";
            if (keyValue.length > 1) {
                parameterValue = URLDecoder.decode(keyValue[1], "UTF-8");
            }
            queryMap.put(parameterName, parameterValue);
        }
        return queryMap;
    }


}
