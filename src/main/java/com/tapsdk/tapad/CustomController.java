package com.tapsdk.tapad;

/** What the embedding app allows the SDK to read; an app overrides these to change it. */
public class CustomController {
    /**
     * By default phone state may be read and the app gives no IMEI of its own.
     */
    public boolean isCanUsePhoneState() {
        return true;
    }

    public String getDevImei() {
        return "";
    }
}
