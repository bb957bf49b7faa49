/*
 * Opens private SharedPreferences by name from a context stored by init. getInstance returns null
 * until init has run, so callers check isInitialized first. Each call builds a new wrapper, and
 * putString uses apply, so the write reaches disk later.
 */
package com.tapsdk.tapad.internal.storage;

import android.content.Context;
import android.content.SharedPreferences;

/** SharedPreferences of one name, once init has been given a context. */
public class SpHelper {
    /**
     * Volatile, so a context set on one thread is seen by getInstance on another.
     */
    private static volatile Context appContext;

    private final SharedPreferences preferences;

    private SpHelper(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static void init(Context context) {
        // Keeps the application context rather than an Activity, and falls back to the given
        // context when that is null.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static boolean isInitialized() {
        return appContext != null;
    }

    public static SpHelper getInstance(String name) {
        Context context = appContext;
        return context == null ? null : new SpHelper(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
