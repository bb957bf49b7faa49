/*
 * Sends a preload request for a list of ad track ids and returns the result payload. preLoad takes
 * the API client registered as "TapAdSDK" and builds a JSON body from the device id, the config's
 * media id and the track ids. It posts that body to "/ad-config/pre_load" with empty header and
 * parameter maps and unwraps the response's data field.
 */
package com.tapsdk.tapad.service;

import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.ClientRegistry;
import com.tapsdk.tapad.internal.network.ApiClient;
import com.tapsdk.tapad.internal.network.ApiResponse;
import com.tapsdk.tapad.internal.network.exception.ApiException;
import com.tapsdk.tapad.internal.network.type.ParseType;
import com.tapsdk.tapad.internal.utils.DeviceIdProvider;
import com.tapsdk.tapad.model.entities.AdExpoResult;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdPreloader {
    public AdExpoResult preLoad(TapAdConfig config, List<String> trackIdList) throws JSONException, ApiException, IOException, NullPointerException {

        ApiClient apiClient = ClientRegistry.getInstance().getClient("TapAdSDK");

        Map<String, String> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        JSONObject json = new JSONObject();
        // A JSONException here is only printed, so the request still goes out with whatever fields
        // were set before it.
        try {
            json.put("device_id", DeviceIdProvider.INSTANCE.getDeviceId());
            json.put("media_id", config.mMediaId);
            JSONArray trackIdArray = new JSONArray();
            // A null trackIdList fails here with NullPointerException, which the catch below does
            // not handle.
            for (int i = 0; i < trackIdList.size(); i++) {
                trackIdArray.put(trackIdList.get(i));
            }
            json.put("track_id", trackIdArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiResponse<AdExpoResult> response = apiClient.postParsed(new ParseType<ApiResponse<AdExpoResult>>() {
        }, "/ad-config/pre_load", headers, params, json);

        // requireNonNull turns a null response into NullPointerException. A non-null response with
        // null data still returns null.
        return Objects.requireNonNull(response).data;
    }
}
