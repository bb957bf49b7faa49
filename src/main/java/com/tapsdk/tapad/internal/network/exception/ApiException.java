/*
 * Checked exception for a failed ApiClient call; code may be an HTTP status such as 404, or 9999
 * when unreachable.
 */
package com.tapsdk.tapad.internal.network.exception;

public class ApiException extends Exception {
    public final int code;
    public final String desc;
    public final String requestId;

    public ApiException(int code, String message, String desc, String requestId) {
        super(message);
        this.code = code;
        this.desc = desc;
        this.requestId = requestId;
    }
}
