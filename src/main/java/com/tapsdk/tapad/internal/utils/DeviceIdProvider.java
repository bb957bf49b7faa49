/*
 * getDeviceId answers from memory once it has an id. Otherwise it sets SpHelper up from
 * SdkContext.context when needed, reads the stored id, and stores a new random UUID when that
 * value is missing or empty. synchronized stops two concurrent first calls from making two ids.
 */
package com.tapsdk.tapad.internal.utils;

import com.tapsdk.tapad.SdkContext;
import com.tapsdk.tapad.internal.storage.SpHelper;

import java.util.UUID;

/** A random device id made on first use and kept in the preference store. */
public enum DeviceIdProvider {
    INSTANCE;

    private static final String SP_NAME = "TapAdDevice";
    private static final String SP_KEY_DEVICE_ID = "device_id";

    private String deviceId;

    public synchronized String getDeviceId() {
        if (deviceId != null) {
            return deviceId;
        }
        if (!SpHelper.isInitialized()) {
            SpHelper.init(SdkContext.context);
        }
        SpHelper sp = SpHelper.getInstance(SP_NAME);
        String stored = sp.getString(SP_KEY_DEVICE_ID, "");
        if (stored == null || stored.length() == 0) {
            stored = UUID.randomUUID().toString();
            sp.putString(SP_KEY_DEVICE_ID, stored);
        }
        deviceId = stored;
        return deviceId;
    }
}
