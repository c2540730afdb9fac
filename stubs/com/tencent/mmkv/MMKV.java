/*
 * Small working replacement for Tencent's MMKV key-value store (com.tencent.mmkv.MMKV). The served
 * com.tencent:mmkv carries a native library built for Android devices only, which can't load on the
 * JVM that runs the app here. Written from the app's callers (BaseApplication, MmkvExt.kt), with only
 * the members they call; it keeps the values persistently in the app's SharedPreferences.
 */
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class MMKV {
    private static final String DEFAULT_ID = "mmkv.default";

    private static Context appContext;

    private final SharedPreferences prefs;

    private MMKV(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** Sets the store up; returns the directory the values are kept in. */
    public static String initialize(Context context) {
        appContext = context.getApplicationContext();
        // Returns the SharedPreferences folder, not the MMKV root directory that the real
        // initialize returns.
        return new File(appContext.getDataDir(), "shared_prefs").getAbsolutePath();
    }

    public static MMKV defaultMMKV() {
        if (appContext == null) {
            throw new IllegalStateException("MMKV.initialize(context) has not been called");
        }
        return new MMKV(appContext.getSharedPreferences(DEFAULT_ID, Context.MODE_PRIVATE));
    }

    public String decodeString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public float decodeFloat(String key, float defaultValue) {
        return prefs.getFloat(key, defaultValue);
    }

    public int decodeInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public long decodeLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public boolean encode(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }

    public boolean encode(String key, float value) {
        return prefs.edit().putFloat(key, value).commit();
    }

    public boolean encode(String key, int value) {
        return prefs.edit().putInt(key, value).commit();
    }

    public boolean encode(String key, long value) {
        return prefs.edit().putLong(key, value).commit();
    }

    public boolean encode(String key, boolean value) {
        return prefs.edit().putBoolean(key, value).commit();
    }
}
