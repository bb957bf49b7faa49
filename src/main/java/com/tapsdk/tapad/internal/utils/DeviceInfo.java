/*
 * Static readers of device and app facts, each asking an Android API at call time with no caching.
 * Most take a Context, but getPhysicalMemory reads SdkContext.context, which must be set first.
 * getAppVersion and getImei catch failures and return an empty string, and the other readers have
 * no catch.
 */
package com.tapsdk.tapad.internal.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.tapsdk.tapad.SdkContext;
import com.tapsdk.tapad.TapAdConfig;

import java.util.Locale;

/** Device and app facts, read from Android's own APIs. */
public class DeviceInfo {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppVersion(Context context) {
        try {
            // Flags 0 asks for the basic PackageInfo; an unset versionName comes back as null, and
            // only a failed lookup gives an empty string.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Index 0 is the width and index 1 the height, both in pixels from the current display
        // metrics.
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /** "" where the device refuses the IMEI or has none. */
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // API 26 (O) and later use getImei, older versions getDeviceId; a missing phone-state
            // permission throws SecurityException, which the catch turns into an empty string.
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? manager.getImei() : manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId(Context context, TapAdConfig config) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getLanguage() {
        // Language code of the default locale, read at each call, e.g. "en".
        return Locale.getDefault().getLanguage();
    }

    public static boolean isTablet(Context context) {
        // Keeps only the size bits: LARGE (3) and XLARGE (4) give true, while NORMAL (2), SMALL
        // (1) and UNDEFINED (0) give false.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    /** Total memory of the device in bytes. */
    public static long getPhysicalMemory() {
        ActivityManager manager = (ActivityManager) SdkContext.context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        return info.totalMem;
    }
}
