package com.tapsdk.tapad.internal.utils;

public class HttpHeaders {
    private static final HttpHeaders INSTANCE = new HttpHeaders();

    private HttpHeaders() {
    }

    public static HttpHeaders getInstance() {
        return INSTANCE;
    }

    /** The device's shared User-Agent, "" when the system gives none. */
    public String getUserAgent() {
        return System.getProperty("http.agent", "");
    }

    public boolean shouldAppendSuffix(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public String getUserAgentFor(String url) {
        return shouldAppendSuffix(url) ? getUserAgent() : "";
    }
}
