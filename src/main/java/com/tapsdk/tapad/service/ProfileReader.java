/*
 * Reads the current user profile as JSON text by reflection on a class looked up by name. It
 * returns "" when that class, its methods or a current profile are unavailable.
 */
package com.tapsdk.tapad.service;

import com.tapsdk.tapad.internal.utils.TapADLogger;

import java.lang.reflect.Method;

class ProfileReader {
    public static String getProfileJson() {
        String profileJson = "";
        try {
            Class<?> clazz = Class.forName("com.taptap.sdk.Profile");
            Method getCurrentProfileMethod = clazz.getDeclaredMethod("getCurrentProfile");
            getCurrentProfileMethod.setAccessible(true);
            // A null profile makes the instance call below throw, and the Throwable catch turns
            // that into "".
            Object profile = getCurrentProfileMethod.invoke(null);

            Method json = clazz.getDeclaredMethod("toJsonString");
            json.setAccessible(true);
            profileJson = (String) json.invoke(profile);
        } catch (Throwable e) {
            TapADLogger.e(e.getMessage());
        }
        return profileJson;
    }
}
