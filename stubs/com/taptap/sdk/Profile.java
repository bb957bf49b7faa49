package com.taptap.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the sign-in service's profile class, which ProfileReader looks up under this name.
 * The sign-in service is not rebuilt: this holds the signed-in profile, none until signIn is
 * called, and gives it as JSON.
 */
public class Profile {
    private static volatile Profile currentProfile;

    private final String openid;

    private Profile(String openid) {
        this.openid = openid;
    }

    /** Signs in the user with this open id; null signs out. */
    public static void signIn(String openid) {
        currentProfile = openid == null ? null : new Profile(openid);
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public String toJsonString() throws JSONException {
        return new JSONObject().put("openid", openid).toString();
    }
}
