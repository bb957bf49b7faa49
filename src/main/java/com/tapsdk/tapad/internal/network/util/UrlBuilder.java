package com.tapsdk.tapad.internal.network.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class UrlBuilder {
    /** Adds the params to the url as a URL-encoded query; null or empty params leave it as it is. */
    public static String build(String url, Map<String, String> params) throws UnsupportedEncodingException {
        if (params == null || params.isEmpty()) {
            return url;
        }
        // Joins with '&' when the url already has a query, so build("/a?x=1", {q: "a b"}) gives
        // "/a?x=1&q=a+b".
        StringBuilder builder = new StringBuilder(url).append(url.contains("?") ? '&' : '?');
        boolean first = true;
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (!first) {
                builder.append('&');
            }
            first = false;
            // Pairs follow the map's iteration order. A null key or value makes URLEncoder throw
            // NullPointerException.
            builder.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return builder.toString();
    }
}
