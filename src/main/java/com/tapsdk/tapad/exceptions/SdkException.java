/*
 * Checked exception that carries a numeric code, detail text and the server's request id beside
 * its message.
 */
package com.tapsdk.tapad.exceptions;

public class SdkException extends Exception {
    public final int code;
    public final String detail;
    public final String requestId;

    public SdkException(int code, String message, String detail, String requestId) {
        super(message);
        this.code = code;
        this.detail = detail;
        this.requestId = requestId;
    }
}
