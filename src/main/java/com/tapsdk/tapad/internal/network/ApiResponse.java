/*
 * Turns a JSON response into a success flag, false when the key is missing, and a data object
 * parsed by ResponseParser into the given class, or null when there is no data key.
 */
package com.tapsdk.tapad.internal.network;

import com.tapsdk.tapad.internal.network.util.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口响应：success 标记与 data 数据
 */
public final class ApiResponse<T> {
    public final boolean success;
    public final T data;

    ApiResponse(JSONObject json, Class<T> dataGson) throws JSONException {
        this.success = json.optBoolean("success");
        // has is true for a JSON null value as well, and getJSONObject then throws JSONException.
        this.data = json.has("data") ? ResponseParser.parseObject(json.getJSONObject("data"), dataGson) : null;
    }
}
