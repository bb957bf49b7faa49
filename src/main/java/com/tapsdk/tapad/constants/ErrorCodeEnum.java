/*
 * Fixed SDK error codes, each a negative int with a short English text; ApiClient failures carry
 * these codes in ApiException and SdkException.
 */
package com.tapsdk.tapad.constants;

public enum ErrorCodeEnum {
    COMMON_UNKOWN_ERROR(-1, "unknown error"),
    COMMON_NET_ERROR(-2, "network error"),
    COMMON_PARAM_INTERERROR(-3, "parameter or internal error");

    private final int code;
    private final String desc;

    ErrorCodeEnum(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
