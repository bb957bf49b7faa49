/*
 * Asks the server to verify a reward for an ad. verifyReward builds a JSON body from the request's
 * user id, the ad's track id and an optional extra value, then posts it to
 * "/ad-config/reward_verify" through the "TapAdSDK" client. The function passed after the post
 * maps each response to its data field. The config argument is not read.
 */
package com.tapsdk.tapad.service;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.ClientRegistry;
import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.internal.network.ApiClient;
import com.tapsdk.tapad.internal.network.ApiResponse;
import com.tapsdk.tapad.internal.network.type.ParseType;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.RewardResult;

import e.a.r0.o;
import e.a.x;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardVerifier {
    public x<RewardResult> verifyReward(AdRequest request, AdInfo adInfo, TapAdConfig config) {

        ApiClient apiClient = ClientRegistry.getInstance().getClient("TapAdSDK");


        JSONObject json = new JSONObject();
        try {
            json.put("user_id", request.userId);
            json.put("track_id", adInfo.trackId);
            // extra is sent only when it is non-empty, so a null or "" extra1 leaves the key out.
            if (request.extra1 != null && request.extra1.length() > 0) {
                json.put("extra", request.extra1);
            }

        } catch (JSONException e) {
            // Only printed, so the post still goes out with the fields set so far.
            e.printStackTrace();
        }

        return apiClient.postParsedObservableJson(new ParseType<ApiResponse<RewardResult>>() {}, "/ad-config/reward_verify", json)
                .h3(new o<ApiResponse<RewardResult>, RewardResult>() {
                    @Override
                    public RewardResult a(ApiResponse<RewardResult> rewardResultApiResponse) throws Exception {
                        // data is passed on as it is and may be null.
                        return rewardResultApiResponse.data;
                    }
                });
    }
}
