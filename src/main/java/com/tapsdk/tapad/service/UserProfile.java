/*
 * Singleton that extracts the "openid" field from the profile JSON produced by ProfileReader.
 */
package com.tapsdk.tapad.service;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile {

    //<editor-fold desc="Singleton">
    private UserProfile() {

    }

    static class InstanceHolder {
        public static UserProfile INSTANCE = new UserProfile();
    }

    public static UserProfile getInstance() {
        return InstanceHolder.INSTANCE;
    }
    //</editor-fold>

    public String getOpenId() {
        // Stays "" when the key is absent, and also when the profile text is "" or not valid JSON,
        // because the JSONException from parsing is swallowed.
        String openid = "";
        try {
            JSONObject jsonObject = new JSONObject(ProfileReader.getProfileJson());
            if (jsonObject.has("openid")) {
                openid = jsonObject.getString("openid");
            }
        } catch (JSONException e) {

        }
        return openid;
    }
}
