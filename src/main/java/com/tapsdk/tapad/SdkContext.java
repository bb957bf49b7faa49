/*
 * Holds the static Context that the cache, device and package helpers read.
 */
package com.tapsdk.tapad;

import android.content.Context;

public class SdkContext {
    public static Context context;
}
